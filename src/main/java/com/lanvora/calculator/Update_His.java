package com.lanvora.calculator;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.lanvora.calculator.a.HistoryRecord;
import com.lanvora.calculator.c.HistoryDao;

/**
 * Edits one history row, opened with the extra "UID" (the row's _id). Save writes equation,
 * result and remark back and keeps the row's date.
 */
public class Update_His extends BaseActivity implements OnClickListener {

	private EditText equationText, resultText, remarkText;
	private Button saveButton;
	private RelativeLayout backLayout;
	private HistoryDao historyDao;
	private String uid;
	private String datetime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_his);
		equationText = (EditText) findViewById(R.id.equation);
		resultText = (EditText) findViewById(R.id.result);
		remarkText = (EditText) findViewById(R.id.remark);
		saveButton = (Button) findViewById(R.id.save);
		backLayout = (RelativeLayout) findViewById(R.id.back);
		saveButton.setOnClickListener(this);
		backLayout.setOnClickListener(this);

		uid = getIntent().getExtras().getString("UID");
		historyDao = new HistoryDao(this);
		// Columns: 0 _id, 1 EQUATION, 2 RESULT, 3 REMARK, 4 DATETIME.
		Cursor cursor = historyDao.findById(uid);
		if (cursor.moveToFirst()) {
			equationText.setText(cursor.getString(1));
			resultText.setText(cursor.getString(2));
			remarkText.setText(cursor.getString(3));
			datetime = cursor.getString(4);
		}
		cursor.close();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.save:
				HistoryRecord record = new HistoryRecord();
				record.setEquation(equationText.getText().toString());
				record.setResult(resultText.getText().toString());
				record.setRemark(remarkText.getText().toString());
				record.setDatetime(datetime);
				historyDao.updateRecord(record, Integer.parseInt(uid));
				showShortToast("保存成功");
				finish();
				break;
			case R.id.back:
				finish();
				break;
		}
	}
}
