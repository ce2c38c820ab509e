/*
 * Shows the figures Gerensds computed, read from the string extras of the launching intent.
 * showResult copies each extra into its TextView. It parses only the after-tax value, to colour it
 * red with a warning when negative and green otherwise. The continue button and the back area both
 * just finish, returning to the input screen.
 */
package com.lanvora.calculator;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class GerensdsR extends BaseActivity {
	private TextView salaryText, netIncomeText, taxAmountText, socialBaseText,
			thresholdText;
	private TextView pensionRateText, medicalRateText,
			unemploymentRateText, housingRateText;
	private RelativeLayout backLayout;
	private Button continueButton;
	private TextView pensionResultText, medicalResultText,
			unemploymentResultText, housingResultText;
	private TextView warningText;
	private TextView medicalBaseText;
	private TextView housingBaseText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// This has to happen before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gerenr);
		salaryText = (TextView) findViewById(R.id.rsq);// 获取传过来的税前工资
		netIncomeText = (TextView) findViewById(R.id.rsh);// 获取传过来的税后工资
		taxAmountText = (TextView) findViewById(R.id.rgs);// 获取传过来的个税
		socialBaseText = (TextView) findViewById(R.id.rsbj);// 获取传过来的社保基数
		medicalBaseText = (TextView) findViewById(R.id.rylj);// 获取传过来的医疗基数
		housingBaseText = (TextView) findViewById(R.id.rzfj);// 获取传过来的住房基数
		pensionRateText = (TextView) findViewById(R.id.ryalb);// 获取传过来的养老保险比例
		medicalRateText = (TextView) findViewById(R.id.rylb);// 获取传过来的医疗保险比例
		unemploymentRateText = (TextView) findViewById(R.id.rsyb);// 获取传过来的失业保险比例
		housingRateText = (TextView) findViewById(R.id.rzfb);// 获取传过来的住房公积金比例
		pensionResultText = (TextView) findViewById(R.id.ryalr);// 获取传过来的养老保险金额
		medicalResultText = (TextView) findViewById(R.id.rylr);// 获取传过来的医疗保险金额
		unemploymentResultText = (TextView) findViewById(R.id.rsyr);// 获取传过来的失业保险金额
		housingResultText = (TextView) findViewById(R.id.rzfr);// 获取传过来的住房公积金金额
		thresholdText = (TextView) findViewById(R.id.rq);// 获取个税起征点
		warningText = (TextView) findViewById(R.id.rf);// 负数警告
		// showResult writes to every view above, so it must run after all of them are found.
		showResult();
		continueButton = (Button) findViewById(R.id.goon);
		// Finishing returns to Gerensds, whose fields still hold the entered values.
		continueButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		backLayout = (RelativeLayout) findViewById(R.id.back);
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * The extras are shown exactly as Gerensds formatted them, and only the after-tax one is
	 * converted to a number.
	 */
	private void showResult() {
		String preTaxSalary = getIntent().getStringExtra("sq");// 税前工资
		String afterTaxSalary = getIntent().getStringExtra("sh");// 税后工资
		String taxAmount = getIntent().getStringExtra("gs");// 应缴个税额
		String thresh = getIntent().getStringExtra("qz"); // 获取个税起征点
		String pensionBase = getIntent().getStringExtra("sbb");// 社保缴费基数
		String medicalBase = getIntent().getStringExtra("ylb");// 医疗缴费基数
		String housingFundBase = getIntent().getStringExtra("zfb"); // 住房公积金缴费基数
		String pensionRate = getIntent().getStringExtra("yal"); // 养老保险比例
		String medicalRate = getIntent().getStringExtra("yl"); // 医疗保险比例
		String unemploymentRate = getIntent().getStringExtra("sy"); // 失业保险比例
		String housingFundRate = getIntent().getStringExtra("zf"); // 住房公积金比例
		String pensionAmount = getIntent().getStringExtra("yalg"); // 养老保险给
		String medicalAmount = getIntent().getStringExtra("ylg"); // 医疗保险给
		String unemploymentAmount = getIntent().getStringExtra("syg"); // 失业保险给
		String housingFundAmount = getIntent().getStringExtra("zfg"); // 住房公积金给
		// This relies on the "sh" extra that Gerensds always puts into the intent.
		double afterTaxValue = Double.parseDouble(afterTaxSalary);
		salaryText.setText(preTaxSalary);
		netIncomeText.setText(afterTaxSalary);
		// A negative result comes from contributions larger than the salary. Nothing here blocks
		// the display; the figures are still shown.
		if (afterTaxValue < 0) {
			warningText.setText("您的税后收入为负数，请检查输入是否正确！");
			netIncomeText.setTextColor(Color.RED);
		} else {
			// The warning text is only set in the negative branch, so otherwise the layout's own
			// text stays.
			netIncomeText.setTextColor(Color.parseColor("#43CD80"));
		}
		thresholdText.setText(thresh);
		taxAmountText.setText(taxAmount);
		socialBaseText.setText(pensionBase);
		medicalBaseText.setText(medicalBase);
		housingBaseText.setText(housingFundBase);
		// Rates arrive as raw percentage text, so "8" becomes a label ending in "8%".
		pensionRateText.setText("养老保险金" + pensionRate + "%");
		medicalRateText.setText("医疗保险金" + medicalRate + "%");
		unemploymentRateText.setText("失业保险金" + unemploymentRate + "%");
		housingRateText.setText("住房公积金" + housingFundRate + "%");
		pensionResultText.setText(pensionAmount);
		medicalResultText.setText(medicalAmount);
		unemploymentResultText.setText(unemploymentAmount);
		housingResultText.setText(housingFundAmount);
	}
}
