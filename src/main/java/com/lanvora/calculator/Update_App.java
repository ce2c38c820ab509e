package com.lanvora.calculator;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvora.calculator.data.ApkInfoReader;

/**
 * 检查更新. There is no update server here: the screen shows the installed version and says that
 * no newer version is known; nothing is asked over the network or downloaded.
 */
public class Update_App extends BaseActivity {

    private TextView versionText;
    private RelativeLayout backLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_app);

        versionText = (TextView) findViewById(R.id.update_version);
        backLayout = (RelativeLayout) findViewById(R.id.back);

        versionText.setText("当前版本 " + new ApkInfoReader(this).readApkInfo().versionName);

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
