/*
 * Runs a salary calculator screen. It takes a pre-tax monthly salary, four contribution
 * percentages, three contribution bases and a tax threshold, and keeps them in
 * EncryptedPreferences under "IncomeTax" between visits. calculate checks the fields in a fixed
 * order and stops at the first empty one. It then works out each contribution, the taxable income
 * and a banded tax, and passes everything as string extras to GerensdsR. Typing a salary copies it
 * into the three base fields. Inputs are loaded once in onCreate and saved on back or after a
 * successful calculation.
 */
package com.lanvora.calculator;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvora.calculator.secure.EncryptedPreferences;

import java.text.DecimalFormat;

public class Gerensds extends BaseActivity {
	private RelativeLayout backLayout;
	private RelativeLayout resetLayout;
	/**
	 * Its text is mirrored into the three base fields by the watcher registered in onCreate.
	 */
	private EditText preTaxSalaryInput;
	private EditText pensionRateInput, medicalRateInput, unemploymentRateInput,
			housingFundRateInput;
	private EditText pensionBaseInput, medicalBaseInput, housingFundBaseInput,
			taxThresholdInput;
	private TextView resultLabel;
	private Button calculateButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature has to be requested before setContentView adds the content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gerensds);
		backLayout = (RelativeLayout) findViewById(R.id.back);
		preTaxSalaryInput = (EditText) findViewById(R.id.etShuiqianNum);
		// The watcher is attached before the base fields are looked up. It only touches them when
		// the text changes, and the first change comes from loadInput, after they are assigned.
		preTaxSalaryInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each salary edit overwrites all three bases, so a base the user changed by hand
				// is replaced the next time the salary is edited.
				pensionBaseInput.setText(preTaxSalaryInput.getText());
				medicalBaseInput.setText(preTaxSalaryInput.getText());
				housingFundBaseInput.setText(preTaxSalaryInput.getText());
			}
		});
		pensionRateInput = (EditText) findViewById(R.id.etYanglao);
		medicalRateInput = (EditText) findViewById(R.id.etYiliao);
		unemploymentRateInput = (EditText) findViewById(R.id.etShiye);
		housingFundRateInput = (EditText) findViewById(R.id.etZhufang);

		pensionBaseInput = (EditText) findViewById(R.id.etShebaoBase);
		medicalBaseInput = (EditText) findViewById(R.id.etYiliaoBase);
		housingFundBaseInput = (EditText) findViewById(R.id.etZhufangBase);
		taxThresholdInput = (EditText) findViewById(R.id.etQizhengdianBase);
		// loadInput sets the salary first, which fires the watcher, and then the saved bases, so
		// stored bases replace the copied salary.
		loadInput();
		// Puts the cursor after the restored salary text.
		preTaxSalaryInput.setSelection(preTaxSalaryInput.length());
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saving before finish keeps the current inputs for the next visit.
				saveInput();
				finish();
			}
		});
		resetLayout = (RelativeLayout) findViewById(R.id.one);
		resetLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetDefaults();
			}
		});
		calculateButton = (Button) findViewById(R.id.btnJisuan);
		calculateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				calculate();
			}
		});
	}
	/**
	 * Each field is checked for emptiness in turn; the first empty one gets a toast and focus, and
	 * the method returns. Only then are all nine values parsed and used.
	 */
	private void calculate(){
		resultLabel = (TextView) findViewById(R.id.ce);
		String preTaxSalaryStr = preTaxSalaryInput.getText().toString();
		if (preTaxSalaryStr.length() <= 0) {
			Toast.makeText(getApplicationContext(), "请输入税前月薪！",
					Toast.LENGTH_SHORT).show();
			preTaxSalaryInput.requestFocus();
			return;
		}
		String pensionRateStr = pensionRateInput.getText().toString();
		if (pensionRateStr.length() <= 0) {
			Toast.makeText(getApplicationContext(), "请输入养老保险缴费比例！",
					Toast.LENGTH_SHORT).show();
			pensionRateInput.requestFocus();
			return;
		}
		String medicalRateStr = medicalRateInput.getText().toString();
		if (medicalRateStr.length() <= 0) {
			Toast.makeText(getApplicationContext(), "请输入医疗保险缴费比例！",
					Toast.LENGTH_SHORT).show();
			medicalRateInput.requestFocus();
			return;
		}
		// Only this field is trimmed before its check. For the other fields a whitespace-only
		// value passes the check, fails in parseDouble and ends in the catch below.
		String unemploymentRateStr = unemploymentRateInput.getText().toString()
				.trim();
		if (unemploymentRateStr.length() <= 0) {
			Toast.makeText(getApplicationContext(), "请输入失业保险缴费比例！",
					Toast.LENGTH_SHORT).show();
			unemploymentRateInput.requestFocus();
			return;
		}
		String housingFundRateStr = housingFundRateInput.getText().toString();	
		if (housingFundRateStr.length() <= 0) {
			Toast.makeText(getApplicationContext(), "请输入住房公积金缴费比例！",
					Toast.LENGTH_SHORT).show();
			housingFundRateInput.requestFocus();
			return;
		}
		String pensionBaseStr = pensionBaseInput.getText().toString();
		if (pensionBaseStr.length() <= 0) {
			Toast.makeText(getApplicationContext(), "请输入社保缴费基数！",
					Toast.LENGTH_SHORT).show();
			pensionBaseInput.requestFocus();
			return;
		}
		String medicalBaseStr = medicalBaseInput.getText().toString();
		if (medicalBaseStr.length() <= 0) {
			Toast.makeText(getApplicationContext(), "请输入医疗缴费基数！",
					Toast.LENGTH_SHORT).show();
			medicalBaseInput.requestFocus();
			return;
		}
		String housingFundBaseStr = housingFundBaseInput.getText().toString();
		if (housingFundBaseStr.length() <= 0) {
			Toast.makeText(getApplicationContext(), "请输入住房公积金缴费基数！",
					Toast.LENGTH_SHORT).show();
			housingFundBaseInput.requestFocus();
			return;
		}
		String taxThresholdStr = taxThresholdInput.getText().toString();
		if (taxThresholdStr.length() <= 0) {
			Toast.makeText(getApplicationContext(), "请输入个人所得税起征点！",
					Toast.LENGTH_SHORT).show();
			taxThresholdInput.requestFocus();
			return;
		}
		// A NumberFormatException from any parse goes to the catch. No value is range-checked, so
		// zero or negative rates and bases are used as given.
		try {
			double preTaxSalary = Double.parseDouble(preTaxSalaryStr);
			double pensionRate = Double.parseDouble(pensionRateStr);
			double medicalRate = Double.parseDouble(medicalRateStr);
			double unemploymentRate = Double.parseDouble(unemploymentRateStr);
			double housingFundRate = Double.parseDouble(housingFundRateStr);
			double pensionBase = Double.parseDouble(pensionBaseStr);
			double medicalBase = Double.parseDouble(medicalBaseStr);
			double housingFundBase = Double.parseDouble(housingFundBaseStr);

			double taxThreshold = Double.parseDouble(taxThresholdStr);

			String pensionAmountStr = null;
			String medicalAmountStr = null;
			String unemploymentAmountStr = null;
			String housingFundAmountStr = null;

			// "#.##" keeps at most two decimals and drops trailing zeros, so 800.0 prints as "800"
			// and 83.4 as "83.4".
			DecimalFormat decimalFormat = new DecimalFormat("#.##"); // 保留小数点后两位

			// Rates are percentages: a base of 10000 at 8 gives 800.
			double pension = pensionBase * pensionRate / 100;
			pensionAmountStr = decimalFormat.format(pension);

			double medicare = medicalBase * medicalRate / 100;
			medicalAmountStr = decimalFormat.format(medicare);

			// 失业保险按社保缴费基数计算
			double unemployment = (pensionBase * unemploymentRate / 100);
			unemploymentAmountStr = decimalFormat.format(unemployment);

			double housingFund = (housingFundBase * housingFundRate / 100);
			housingFundAmountStr = decimalFormat.format(housingFund);

			// Salary minus the four contributions. With salary and all bases at 10000 and the
			// default rates: 10000 - 800 - 200 - 20 - 1200 = 7780.
			double preTaxtemp = (preTaxSalary - pension - medicare - unemployment - housingFund);

			double tax = 0;
			// At or below the threshold the tax stays 0.
			if (preTaxtemp > taxThreshold) {
				double income = preTaxtemp - taxThreshold; // 应缴纳税款的收入
				// Each band applies its rate to the whole taxable income and subtracts a deduction
				// so the bands meet at their edges. At 3000, both 3000 * 0.03 and 3000 * 0.1 - 210
				// give 90. For 7780 with a 5000 threshold, income is 2780 and tax is 83.4.
				if (income <= 3000) {
					tax = income * 0.03;
				} else if (income > 3000 && income <= 12000) {
					tax = income * 0.1 - 210;
				} else if (income > 12000 && income <= 25000) {
					tax = income * 0.2 - 1410;
				} else if (income > 25000 && income <= 35000) {
					tax = income * 0.25 - 2660;
				} else if (income > 35000 && income <= 55000) {
					tax = income * 0.3 - 4410;
				} else if (income > 55000 && income <= 80000) {
					tax = income * 0.35 - 7160;
				} else if (income > 80000) {
					tax = income * 0.45 - 15160;
				}
			}
			// For the example above this is 7780 - 83.4 = 7696.6. It goes negative when
			// contributions exceed the salary, which GerensdsR flags.
			double afterTaxSalary = preTaxtemp - tax;

			DecimalFormat df = new DecimalFormat("#.##");
			String afterTaxSalaryStr = df.format(afterTaxSalary);
			String taxStr = decimalFormat.format(tax);

			// 把内容传到下一个Activity
			Intent intent = new Intent(this, GerensdsR.class);
			intent.putExtra("sq", preTaxSalaryStr); // 税前工资
			intent.putExtra("sbb", pensionBaseStr); // 社保缴费基数
			intent.putExtra("ylb", medicalBaseStr); // 医疗缴费基数
			intent.putExtra("zfb", housingFundBaseStr); // 住房公积金缴费基数
			intent.putExtra("qz", taxThresholdStr); // 个人所得税起征点
			intent.putExtra("sh", afterTaxSalaryStr); // 税后工资
			intent.putExtra("gs", taxStr); // 应缴个税额
			// 以下为比例
			intent.putExtra("yal", pensionRateStr); // 养老保险比例
			intent.putExtra("yl", medicalRateStr); // 医疗保险比例
			intent.putExtra("zf", housingFundRateStr); // 住房公积金比例
			intent.putExtra("sy", unemploymentRateStr); // 失业保险比例
			// 以下为个人承担金额
			intent.putExtra("yalg", pensionAmountStr); // 养老保险给
			intent.putExtra("ylg", medicalAmountStr); // 医疗保险给
			intent.putExtra("zfg", housingFundAmountStr); // 住房公积金给
			intent.putExtra("syg", unemploymentAmountStr); // 失业保险给
			// saveInput comes after the launch and inside the try, so inputs are stored only when
			// parsing succeeded.
			startActivityForResult(intent, 0);
			saveInput();

		} catch (Exception ex) {
			ex.printStackTrace();
			Toast.makeText(this, "您的输入不合法，请及时纠正重新输入！", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Restores the same defaults loadInput uses for missing keys. Salary and bases are left as
	 * they are.
	 */
	private void resetDefaults() {
		pensionRateInput.setText("8");// 养老保险比例
		medicalRateInput.setText("2");// 医疗保险比例
		unemploymentRateInput.setText("0.2");// 失业保险比例
		housingFundRateInput.setText("12");// 住房公积金比例
		taxThresholdInput.setText("5000");// 个人所得税起征点
		Toast.makeText(this, "已恢复到默认值！", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Stores the raw text of all nine fields, empty or not, without any parsing.
	 */
	public void saveInput() {
		String preTaxSalaryInputStr = preTaxSalaryInput.getText().toString();
		String pensionRateInputStr = pensionRateInput.getText().toString();
		String medicalRateInputStr = medicalRateInput.getText().toString();
		String unemploymentRateInputStr = unemploymentRateInput.getText()
				.toString();
		String housingFundRateInputStr = housingFundRateInput.getText()
				.toString();
		String taxThresholdInputStr = taxThresholdInput.getText().toString();

		String pensionBaseInputStr = pensionBaseInput.getText().toString();
		String medicalBaseInputStr = medicalBaseInput.getText().toString();
		String housingFundBaseInputStr = housingFundBaseInput.getText()
				.toString();

		// These keys pair with loadInput and are separate from the intent keys. Here "gs" holds
		// the threshold, while in the intent it holds the tax.
		EncryptedPreferences.EncryptedEditor editor = new EncryptedPreferences(this, "IncomeTax",
				MODE_PRIVATE).createEditor();
		editor.putString("sq", preTaxSalaryInputStr);
		editor.putString("yal", pensionRateInputStr);
		editor.putString("yl", medicalRateInputStr);
		editor.putString("sy", unemploymentRateInputStr);
		editor.putString("zf", housingFundRateInputStr);
		editor.putString("gs", taxThresholdInputStr);
		editor.putString("sbj", pensionBaseInputStr);
		editor.putString("ylj", medicalBaseInputStr);
		editor.putString("zfj", housingFundBaseInputStr);
		editor.commit();
	}

	/**
	 * A default applies only when its key is absent. Salary and the three bases have no default,
	 * so on a first visit they stay unset.
	 */
	public void loadInput() {
		EncryptedPreferences sp = new EncryptedPreferences(this, "IncomeTax",
				MODE_PRIVATE);
		preTaxSalaryInput.setText(sp.getString("sq", null));
		pensionRateInput.setText(sp.getString("yal", "8"));
		medicalRateInput.setText(sp.getString("yl", "2"));
		unemploymentRateInput.setText(sp.getString("sy", "0.2"));
		housingFundRateInput.setText(sp.getString("zf", "12"));
		taxThresholdInput.setText(sp.getString("gs", "5000"));
		pensionBaseInput.setText(sp.getString("sbj", null));
		medicalBaseInput.setText(sp.getString("ylj", null));
		housingFundBaseInput.setText(sp.getString("zfj", null));
	}
}
