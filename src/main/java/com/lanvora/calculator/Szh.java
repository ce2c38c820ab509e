package com.lanvora.calculator;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Amount in Chinese capitals. The typed amount goes through ChineseAmountFormatter.formatAmount and
 * its text, including its over-16-digit message, is shown as returned.
 */
public class Szh extends BaseActivity implements View.OnClickListener {
    private RelativeLayout backLayout;
    private EditText amountInput;
    private TextView resultText;
    private Button convertButton;
    private Button copyButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.szh);
        backLayout = (RelativeLayout) findViewById(R.id.back);
        amountInput = (EditText) findViewById(R.id.zh_input);
        resultText = (TextView) findViewById(R.id.zh_result);
        convertButton = (Button) findViewById(R.id.zh_convert);
        copyButton = (Button) findViewById(R.id.zh_copy);
        backLayout.setOnClickListener(this);
        convertButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.zh_convert:
                String amount = amountInput.getText().toString().trim();
                if (amount.length() == 0) {
                    showShortToast("请输入金额");
                    return;
                }
                // Text that is not a number makes the formatter throw.
                try {
                    resultText.setText(ChineseAmountFormatter.formatAmount(amount));
                } catch (NumberFormatException e) {
                    showShortToast("您的输入不合法，请重新输入！");
                }
                break;
            case R.id.zh_copy:
                String text = resultText.getText().toString();
                if (text.length() == 0) {
                    showShortToast("没有需要复制的");
                } else {
                    ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setText(text);
                    showShortToast("已复制" + text + "到剪贴板");
                }
                break;
            default:
                break;
        }
    }
}
