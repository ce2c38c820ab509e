package com.lanvora.calculator;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

/**
 * 意见反馈: the typed text goes to the system's send chooser, as Share's text share does.
 */
public class Feedback extends BaseActivity {

    private EditText contentText;
    private Button sendButton;
    private RelativeLayout backLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback);

        contentText = (EditText) findViewById(R.id.feedback_text);
        sendButton = (Button) findViewById(R.id.feedback_send);
        backLayout = (RelativeLayout) findViewById(R.id.back);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = contentText.getText().toString();
                if (text.equals("")) {
                    // 内容为空时提示
                    showShortToast("请输入反馈内容");
                } else {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, text);
                    startActivity(Intent.createChooser(intent, getResources().getString(R.string.app_name)));
                }
            }
        });

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
