package com.lanvora.calculator;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvora.calculator.data.ApkInfo;
import com.lanvora.calculator.data.ApkInfoReader;

/**
 * 关于: the app's name and the installed version.
 */
public class About extends BaseActivity {

    private TextView nameText;
    private TextView versionText;
    private RelativeLayout backLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);

        nameText = (TextView) findViewById(R.id.about_name);
        versionText = (TextView) findViewById(R.id.about_version);
        backLayout = (RelativeLayout) findViewById(R.id.back);

        ApkInfo apkInfo = new ApkInfoReader(this).readApkInfo();
        nameText.setText(apkInfo.programName);
        versionText.setText("版本 " + apkInfo.versionName);

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
