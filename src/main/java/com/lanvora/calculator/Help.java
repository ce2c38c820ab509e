package com.lanvora.calculator;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * 帮助: the usage help as text.
 */
public class Help extends BaseActivity {

    private RelativeLayout backLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help);

        backLayout = (RelativeLayout) findViewById(R.id.back);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
