package com.lanvora.calculator;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * BMI input screen. It computes BMI = weight / (height in m)² and hands it to BmiR with the
 * gender, name, weight and age, all as strings.
 */
public class Bmi extends BaseActivity {
    private RelativeLayout backLayout;
    private EditText nameInput;
    private RadioButton maleButton;
    private EditText heightInput;
    private EditText weightInput;
    private EditText ageInput;
    private Button calculateButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bmi);
        backLayout = (RelativeLayout) findViewById(R.id.back);
        nameInput = (EditText) findViewById(R.id.bname);
        maleButton = (RadioButton) findViewById(R.id.bman);
        heightInput = (EditText) findViewById(R.id.bheight);
        weightInput = (EditText) findViewById(R.id.bweight);
        ageInput = (EditText) findViewById(R.id.bage);
        calculateButton = (Button) findViewById(R.id.bjs);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        calculateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calculate();
            }
        });
    }

    /**
     * Stops at the first empty field with a toast. Height, weight and age must parse as numbers and
     * the height must be above 0, or nothing is started.
     */
    private void calculate() {
        String name = nameInput.getText().toString().trim();
        String height = heightInput.getText().toString().trim();
        String weight = weightInput.getText().toString().trim();
        String age = ageInput.getText().toString().trim();
        if (name.length() == 0) {
            showShortToast("请输入姓名！");
            return;
        }
        if (height.length() == 0) {
            showShortToast("请输入身高！");
            return;
        }
        if (weight.length() == 0) {
            showShortToast("请输入体重！");
            return;
        }
        if (age.length() == 0) {
            showShortToast("请输入年龄！");
            return;
        }
        double bmi;
        try {
            double h = Double.parseDouble(height) / 100;
            double w = Double.parseDouble(weight);
            Double.parseDouble(age);
            if (h <= 0) {
                throw new NumberFormatException(height);
            }
            bmi = w / (h * h);
        } catch (NumberFormatException e) {
            showShortToast("您的输入不合法，请重新输入！");
            return;
        }
        // "#.##" keeps at most two decimals, with a dot in every locale since BmiR parses it: 70 kg
        // at 175 cm gives 22.86.
        DecimalFormat df = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
        Intent intent = new Intent(this, BmiR.class);
        intent.putExtra("bmi", df.format(bmi));
        intent.putExtra("m", maleButton.isChecked() ? "男" : "女");
        intent.putExtra("user", name);
        intent.putExtra("wo", weight);
        intent.putExtra("age", age);
        startActivity(intent);
    }
}
