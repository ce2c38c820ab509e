package com.lanvora.calculator.donate;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.lanvora.calculator.BaseActivity;
import com.lanvora.calculator.R;

/**
 * 捐赠: a thank-you page with the payment codes as pictures; nothing is paid or checked here.
 */
public class Donate extends BaseActivity {

    private RelativeLayout backLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.donate);

        backLayout = (RelativeLayout) findViewById(R.id.back);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
