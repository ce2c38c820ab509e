/*
 * Runs a red-packet mini game over a RedPacketTest view. Each click on a packet pauses the
 * animation and reuses one AlertDialog.Builder to show a win or loss message. Each of its buttons
 * resumes the animation. Wins add to totalMoney, which is loaded from and written back to the
 * "config" preferences under "money". Separate buttons copy a code or promo text to the clipboard
 * and try to launch the Alipay app by package name.
 */
package com.lanvora.calculator;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lanvora.calculator.view.RedPacketResult;
import com.lanvora.calculator.view.RedPacketTest;

public class Hb extends BaseActivity implements View.OnClickListener {
	private RedPacketTest redPacketView;
	/**
	 * One builder is shared by every packet click; each click sets the title, message and buttons
	 * again before show.
	 */
	AlertDialog.Builder dialogBuilder;
	private RelativeLayout getHbLayout;
	private ImageButton closeButton;
	private Button openButton, copyButton;
	/**
	 * Running total of winnings, restored from "money" in onCreate and written back after ordinary
	 * wins and on reset.
	 */
	float totalMoney;
	SharedPreferences prefs = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hb);
		prefs = getSharedPreferences("config", MODE_PRIVATE);
		// Defaults to 0 when nothing has been saved yet.
		totalMoney = prefs.getFloat("money", 0);
		redPacketView = (RedPacketTest) findViewById(R.id.red_packets_view1);
		dialogBuilder = new AlertDialog.Builder(this);
		getHbLayout = (RelativeLayout) findViewById(R.id.gethb);
		openButton = (Button) findViewById(R.id.open);
		openButton.setOnClickListener(this);
		copyButton = (Button) findViewById(R.id.copyn);
		copyButton.setOnClickListener(this);
		closeButton = (ImageButton) findViewById(R.id.b);
		closeButton.setOnClickListener(this);
		// The animation starts before the layout is shown, and the layout is visible from the
		// first frame.
		this.startRedPackets();
		getHbLayout.setVisibility(View.VISIBLE);
	}

	private void startRedPackets() {
		redPacketView.start();
		// 设置拆开红包时的回调事件
		redPacketView.setOnRedPacketClickListener(new RedPacketTest.OnRedPacketClickListener() {

			@Override
			public void onRedPacketClick(RedPacketResult redPacketResult) {
				// 当红包被拆开的时候执行的逻辑
				redPacketView.pause(); // 暂停
				// With cancelling off, a button press is the only way to close the dialog, and
				// every button resumes the animation.
				dialogBuilder.setCancelable(false); // 不允许点Dialog以外的地方
				dialogBuilder.setTitle("红包提醒");

				dialogBuilder.setPositiveButton("继续抢红包", (dialog, which) -> redPacketView.resume());
				dialogBuilder
						.setNeutralButton(
								"清零",
								(dialog, which) -> {
									redPacketView.resume();
									// Resets the total in memory and in the preferences.
									totalMoney = 0;
									prefs.edit().putFloat("money", totalMoney)
											.commit();
									showShortToast("已清零");
								});
				// 如果中奖
				if (redPacketResult.won) {
					dialogBuilder.setNegativeButton(
							"领取红包",
							(dialog, which) -> {
								redPacketView.resume();
								getHbLayout.setVisibility(View.VISIBLE);
							});
					// The total is updated before the message is built so the message shows the
					// new sum.
					totalMoney = totalMoney + redPacketResult.amount;
					// These three amounts get a different message. In this branch the new total
					// stays in memory and reaches prefs on the next ordinary win or reset.
					if (redPacketResult.amount == 82.5
							|| redPacketResult.amount == 67.5
							|| redPacketResult.amount == 75) {
						dialogBuilder
								.setMessage("恭喜你，抢到了一只萌妹纸，请前去当地大街上随机抱走领取\n"
										+ "中奖金额累计:" + totalMoney + "元(仅供娱乐)");

					} else {
						dialogBuilder.setMessage("恭喜你，抢到了" + redPacketResult.amount
								+ "元！(仅供娱乐)\n" + "中奖金额累计:" + totalMoney + "元(仅供娱乐)");
						prefs.edit().putFloat("money", totalMoney).commit();
					}
				} else {
					dialogBuilder.setMessage("很遗憾，下次继续努力！\n新年快乐，天天开心");
				}

				// Posting defers show to the view's message queue, so the dialog opens after this
				// click callback returns.
				redPacketView.post(new Runnable() {
					@Override
					public void run() {
						// 显示对话框
						dialogBuilder.show();
					}
				});
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The cases share this one listener, registered in onCreate for the three buttons.
		switch (v.getId()) {
		case R.id.open:
			copyToClipboard("打开支付宝首页搜“123456789”领红包，领到大红包的小伙伴赶紧使用哦！");
			openAlipay();
			break;
		case R.id.b:
			getHbLayout.setVisibility(View.GONE);
			break;
		case R.id.copyn:
			copyToClipboard("123456789");
			showAlipayDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * The icon, title and message are fixed; only the positive button launches the app.
	 */
	private void showAlipayDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.hb);
		builder.setTitle("温馨提示:");
		builder.setMessage("是否现在打开支付宝？");
		builder.setPositiveButton("打开",
				(dialog, which) -> {
					openAlipay();
					dialog.dismiss();
				});
		builder.setNegativeButton("我自己来",
				(dialog, which) -> dialog.dismiss());
		builder.show();
	}

	private void copyToClipboard(String copy) {
		ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		clipboardManager.setText(copy);
	}

	/**
	 * If the package is not installed, getLaunchIntentForPackage returns null and the resulting
	 * exception from startActivity lands in the catch. The "starting" toast is shown first in
	 * either case.
	 */
	private void openAlipay() {
		try {
			showShortToast("正在启动支付宝");
			PackageManager packageManager = this.getPackageManager();
			// 要启动的应用程序包名,此处为支付宝
			Intent intent = packageManager.getLaunchIntentForPackage("com.eg.android.AlipayGphone");
			startActivity(intent);
		} catch (Exception e) {
			showShortToast("您没有安装支付宝？");
			e.printStackTrace();
		}
	}

	/**
	 * Overrides the BaseActivity helper and uses the application context, so the toast does not
	 * depend on this activity's window.
	 */
	@Override
	public void showShortToast(String text) {
		Toast.makeText(getApplicationContext(), text, 888).show();
	}

}
