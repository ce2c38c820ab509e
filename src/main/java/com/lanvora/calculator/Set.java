/*
 * Settings screen for a calculator. onCreate reads integer flags from the encrypted preferences
 * file "setting_infos", shows them in switches and labels, and every later change is written back
 * through one shared editor and committed at once. Switch changes arrive in onCheckedChanged,
 * while row taps arrive in onClick, which opens the decimal, layout or theme dialogs or starts
 * other screens. The theme index is stored separately through ThemePrefs, with 8 as the default.
 * It is read in onResume to refresh the icon and in the theme picker, and picking a new theme
 * saves it and relaunches through restartActivity. A TextToSpeech engine created in onCreate
 * reports to onInit, which relabels support status, and onDestroy releases it along with the
 * MediaPlayer.
 */
package com.lanvora.calculator;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvora.calculator.secure.EncryptedPreferences;
import com.lanvora.calculator.b.ColorAdapter;
import com.lanvora.calculator.b.ColorItem;
import com.lanvora.calculator.util.ActivityStack;
import com.lanvora.calculator.util.IntentUtils;
import com.lanvora.calculator.util.PackageUtils;
import com.lanvora.calculator.util.ThemePrefs;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 高级设置界面
 * 
 */
public class Set extends BaseActivity implements TextToSpeech.OnInitListener,
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	/**
	 * Created in onCreate with this activity as its init listener, so onInit runs once the engine
	 * is ready; shut down in onDestroy.
	 */
	private TextToSpeech tts;
	private RelativeLayout backRow, calcRow, shareRow, likeRow, updateRow,
			aboutRow, decimalRow, themeRow, appRow, layoutRow, exitRow;
	private TextView decimalCountText, ttsStatusText, layoutStyleText;
	private Switch speechSwitch, reSpeechSwitch, shortcutSwitch,
			thousandsSwitch, whiteBgSwitch, pianoSwitch, vibrateSwitch;
	/**
	 * Values cached from preferences in onCreate. For the on/off flags 1 means on and 0 off.
	 * decimalPlaces runs from -1 (unlimited) to 20, and layoutStyle is 0 or 1, matching the two
	 * layout labels.
	 */
	private int speechEnabled, pianoEnabled, vibrateEnabled, reSpeechEnabled,
			thousandsEnabled, whiteBgEnabled,decimalPlaces, layoutStyle;
	private ActivityManager activityManager;
	/**
	 * Short key-tone clip, played as a preview when its switch is turned on and released in
	 * onDestroy.
	 */
	private MediaPlayer piano;

	private Vibrator vibrator;

	/**
	 * Every preference read and write in this class goes through this pair, and each put is
	 * followed by its own commit, so a toggle is saved immediately.
	 */
	EncryptedPreferences prefs;
	EncryptedPreferences.EncryptedEditor prefsEditor;
	private ListView decimalList;
	/**
	 * Holds the strings "-1" through "20" (22 entries), so list position p holds value p - 1;
	 * filled once in onCreate and reused by every decimal dialog.
	 */
	private ArrayList<String> decimalOptions = new ArrayList<String>();
	private ArrayAdapter<String> decimalAdapter;

	ImageView themeIcon;

	

	/** Called when the activity is first created. */
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so this comes ahead of
		// setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 无标题
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set);
		prefs = new EncryptedPreferences(this, "setting_infos",
				Context.MODE_PRIVATE);
		// One editor is created here and reused by every handler and dialog below.
		prefsEditor = prefs.createEditor();

		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		piano = new MediaPlayer();

		piano = MediaPlayer.create(this, R.raw.piano1);// 获取音符

		speechSwitch = (Switch) findViewById(R.id.speech);
		reSpeechSwitch = (Switch) findViewById(R.id.re_speech);
		vibrateSwitch = (Switch) findViewById(R.id.va);
		thousandsSwitch = (Switch) findViewById(R.id.qian);
		pianoSwitch = (Switch) findViewById(R.id.piano);
		shortcutSwitch = (Switch) findViewById(R.id.codq);
		whiteBgSwitch = (Switch) findViewById(R.id.wabg);
		speechSwitch.setOnCheckedChangeListener(this);
		reSpeechSwitch.setOnCheckedChangeListener(this);
		pianoSwitch.setOnCheckedChangeListener(this);
		vibrateSwitch.setOnCheckedChangeListener(this);
		thousandsSwitch.setOnCheckedChangeListener(this);
		shortcutSwitch.setOnCheckedChangeListener(this);
		whiteBgSwitch.setOnCheckedChangeListener(this);

		// When a key is absent, every on/off flag defaults to 1 (on), decimal places to 10 and
		// layout to 0.
		speechEnabled = prefs.getInt("speech", 1);// 1代表可用
		reSpeechEnabled = prefs.getInt("re_speech", 1);// 1代表可用
		pianoEnabled = prefs.getInt("piano", 1);// 1代表可用
		vibrateEnabled = prefs.getInt("v", 1);// 1代表可用
		decimalPlaces = prefs.getInt("bn", 10);
		layoutStyle = prefs.getInt("buju", 0);
		thousandsEnabled = prefs.getInt("qian", 1);
		whiteBgEnabled = prefs.getInt("wabg", 1);

		backRow = (RelativeLayout) findViewById(R.id.back);

		decimalRow = (RelativeLayout) findViewById(R.id.bao);
		decimalCountText = (TextView) findViewById(R.id.bnum);

		layoutRow = (RelativeLayout) findViewById(R.id.buju);// 更改布局
		layoutStyleText = (TextView) findViewById(R.id.bdel);

		ttsStatusText = (TextView) findViewById(R.id.checktts);
		// The label starts as supported, green and underlined. onClick compares this exact text to
		// choose which dialog to show, so changing the string here or in onInit changes that
		// choice.
		ttsStatusText.setText("[支持]");
		ttsStatusText.setTextColor(Color.parseColor("#2BC154"));
		ttsStatusText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		ttsStatusText.getPaint().setAntiAlias(true);

		tts = new TextToSpeech(this, this);

		// 可以选择的小数位数
		for (int i = -1; i <= 20; i++) {
			decimalOptions.add("" + String.valueOf(i));
		}

		// 设置监听
		backRow.setOnClickListener(this);
		decimalRow.setOnClickListener(this);

		// Listeners are already attached, so each setChecked(true) that changes a switch calls
		// onCheckedChanged, which commits the same value again; for the key-tone switch that also
		// plays the clip. With speech off, the key-tone switch is greyed out, matching the speech
		// branch of onCheckedChanged.
		if (speechEnabled == 1)
			speechSwitch.setChecked(true);
		else
			pianoSwitch.setEnabled(false);
		if (reSpeechEnabled == 1)
			reSpeechSwitch.setChecked(true);
		if (pianoEnabled == 1)
			pianoSwitch.setChecked(true);
		if (vibrateEnabled == 1)
			vibrateSwitch.setChecked(true);
		if (thousandsEnabled == 1)
			thousandsSwitch.setChecked(true);

		// The shortcut flag is read inline with a default of 1 rather than cached in a field.
		if (prefs.getInt("codq", 1) == 1)
			shortcutSwitch.setChecked(true);

		// 白底
		if (whiteBgEnabled == 1)
			whiteBgSwitch.setChecked(true);

		// -1 is shown as unlimited; any other value gets the unit suffix, e.g. 10 becomes "10位".
		if (decimalPlaces == -1) {
			decimalCountText.setText("不限");
		} else {
			decimalCountText.setText(decimalPlaces + "位");
		}
			// Value 1 shows the "C-÷-×-DEL" label and any other value shows the other one; the
			// order matches the items in showLayoutDialog, where index i is stored.
			if (layoutStyle == 1)
				layoutStyleText.setText("C-÷-×-DEL");
			else
				layoutStyleText.setText("C-DEL-÷-×");

		calcRow = (RelativeLayout) findViewById(R.id.setcal);// 其它计算器
		shareRow = (RelativeLayout) findViewById(R.id.setshare);// 跟朋友说
		likeRow = (RelativeLayout) findViewById(R.id.setlike);// 给个好评
		updateRow = (RelativeLayout) findViewById(R.id.setup);// 检查更新
		aboutRow = (RelativeLayout) findViewById(R.id.setabout);// 关于
		themeRow = (RelativeLayout) findViewById(R.id.theme);// 更改主题
		appRow = (RelativeLayout) findViewById(R.id.setapp);// 推荐推荐
		exitRow = (RelativeLayout) findViewById(R.id.exit);// 退出应用
		themeIcon = (ImageView) findViewById(R.id.vtheme);

		layoutRow.setOnClickListener(this);

		appRow.setOnClickListener(this);// 推荐应用

		// exit row
		exitRow.setOnClickListener(this);// 退出

		calcRow.setOnClickListener(this);
		shareRow.setOnClickListener(this);
		likeRow.setOnClickListener(this);
		updateRow.setOnClickListener(this);
		aboutRow.setOnClickListener(this);
		themeRow.setOnClickListener(this);

		// Tapping the status label opens a dialog that explains the engine support result.
		ttsStatusText.setOnClickListener(this);
	}

	/**
	 * Each branch stores 1 or 0 under its own key and commits. Most branches read the switch's
	 * isChecked(), which equals check here because the event belongs to that switch.
	 */
	public void onCheckedChanged(CompoundButton btn, boolean check) {
		switch (btn.getId()) {
		case R.id.codq:
			// 外部快捷键
			if (shortcutSwitch.isChecked()) {
				prefsEditor.putInt("codq", 1).commit();
			} else {
				prefsEditor.putInt("codq", 0).commit();
			}
			break;
		case R.id.piano:
			// 按键音
			if (pianoSwitch.isChecked()) {
				prefsEditor.putInt("piano", 1).commit();
				// The clip is played only when the switch is turned on, as an audible preview.
				piano.start();
			} else {
				prefsEditor.putInt("piano", 0).commit();
			}
			break;
		case R.id.qian:
			// 千分位
			if (check) {
				prefsEditor.putInt("qian", 1).commit();
			} else {
				prefsEditor.putInt("qian", 0).commit();
			}
			break;
		case R.id.re_speech:
			// 读取结果
			if (reSpeechSwitch.isChecked()) {
				prefsEditor.putInt("re_speech", 1).commit();
			} else {
				prefsEditor.putInt("re_speech", 0).commit();
			}
			break;
		case R.id.speech:
			// 语音朗读
			if (speechSwitch.isChecked()) {
				// The speech switch gates the key-tone switch: key tone can be changed only while
				// speech is on.
				prefsEditor.putInt("speech", 1).commit();
				pianoSwitch.setEnabled(true);
			} else {
				prefsEditor.putInt("speech", 0).commit();
				pianoSwitch.setEnabled(false);
			}
			break;
		case R.id.va:
			// 手机震动
			if (vibrateSwitch.isChecked()) {
				prefsEditor.putInt("v", 1).commit();
				// A 100 ms vibration preview is given only on devices that report a vibrator.
				if (vibrator.hasVibrator())
					vibrator.vibrate(100);
			} else {
				prefsEditor.putInt("v", 0).commit();
			}
			break;
		case R.id.wabg:
			// 白底黑字
			if (whiteBgSwitch.isChecked()) {
				// Turning the white background on also clears the "night" flag; turning it off
				// leaves "night" as it was.
				prefsEditor.putInt("night", 0).commit();// 关闭夜间模式
				prefsEditor.putInt("wabg", 1).commit();
			} else {
				prefsEditor.putInt("wabg", 0).commit();
			}
			break;
		default:
			break;
		}

	}

	@SuppressLint("MissingPermission")
	public void onClick(View v) {
		// The click is routed by view id; each of these rows had this activity set as its click
		// listener in onCreate.
		int id = v.getId();

		if (id == R.id.checktts) {
			// 语音引擎
			String ttsStatus = ttsStatusText.getText().toString();

			// The label text comes from onInit, so the dialog reflects the engine check only once
			// that callback has run; before then it still reads as supported.
			if (ttsStatus.equals("[支持]")) {
				new AlertDialog.Builder(this)
						.setTitle("你当前设备" + ttsStatus + ":")
						.setMessage("很幸运,支持")
						.setPositiveButton("好的", null).show();
			} else {
				new AlertDialog.Builder(this)
						.setTitle("你当前设备" + ttsStatus + ":")
						.setMessage(
								"你可以试试使用以下语音引擎:\n\n"
										+ "1, 谷歌文字转语音引擎\n\n" + "2,科大讯飞语音引擎\n\n"
										+ "3,百度度秘语音引擎\n\n" + "4,其他语音引擎")
						.setPositiveButton("好的", null).show();
			}
		} else if (id == R.id.bao) {
			// 设置保留位数
			showDecimalDialog(this);
		} else if (id == R.id.buju) {
			// 布局样式
			showLayoutDialog();
		} else if (id == R.id.exit) {
			// 退出
			Intent i = new Intent(Intent.ACTION_MAIN);
			// The home screen is brought to the front first; then ActivityStack.exitApp runs, and
			// ActivityManager is asked to kill background processes for this package.
			i.addCategory(Intent.CATEGORY_HOME);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			ActivityStack.exitApp();
			activityManager.killBackgroundProcesses("com.lanvora.calculator");
		} else if (id == R.id.setabout) {
			// 关于
			Intent about = new Intent(this, About.class);
			startActivity(about);
		} else if (id == R.id.setapp) {
			// 应用推荐
			ConnectivityManager connectivity = (ConnectivityManager) this
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo info = connectivity.getActiveNetworkInfo();

			// A no-network toast is shown when there is no active network or background data is
			// turned off.
			if (info == null || !connectivity.getBackgroundDataSetting()) {
				Toast.makeText(this, "没有网络", 100).show();
			}
		} else if (id == R.id.setcal) {
			// 其他计算器
			Intent intent = new Intent(Intent.ACTION_MAIN);
			// The system picks whichever installed app declares the calculator category.
			intent.addCategory(Intent.CATEGORY_APP_CALCULATOR);
			startActivity(intent);
		} else if (id == R.id.setlike) {
			// 给个好评
			Uri uri = Uri.parse(String.format("market://details?id=%s",
					PackageUtils.getPackageInfo(this).packageName));

			// The store link is opened only when some app can handle it. Otherwise a web page is
			// opened instead, and if startActivity throws, for example because no browser is
			// installed, an error dialog is shown.
			if (IntentUtils.canViewUri(this, uri)) {
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				Toast.makeText(getApplicationContext(), "请给我五星好评吧", Toast.LENGTH_SHORT).show();
			} else {
				try {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					Uri content_url = Uri.parse("http://a.25pp.com/pro");
					intent.setData(content_url);
					startActivity(intent);
					Toast.makeText(getApplicationContext(),
							"无法打开应用市场,可能是因为没有安装市场应用", Toast.LENGTH_SHORT).show();
					Toast.makeText(getApplicationContext(),
							"正在为你转到应用市场下载地址", Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					new AlertDialog.Builder(this)
							.setIcon(R.drawable.error)
							.setTitle("很抱歉，出现以下问题！")
							.setMessage("您的手机里没有安装任何市场应用以及浏览器。请用电脑端进行安装！")
							.setPositiveButton("知道啦", null).show();
					e.printStackTrace();
				}
			}
		} else if (id == R.id.setshare) {
			// 跟朋友说
			Intent intent = new Intent(this, Share.class);
			startActivity(intent);
		} else if (id == R.id.setup) {
			// 检查更新
			ConnectivityManager connectivity = (ConnectivityManager) this
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo info = connectivity.getActiveNetworkInfo();

			// The update screen opens only with an active network and background data enabled;
			// otherwise an error toast is shown.
			if (info != null && connectivity.getBackgroundDataSetting()) {
				Intent update = new Intent(this, Update_App.class);
				startActivity(update);
			} else {
				Toast.makeText(this, "网络连接异常，请稍后重试", 100).show();// 异常
			}
		} else if (id == R.id.back) {
			// top row
			finish();
		} else if (id == R.id.theme) {
			// 更改主题
			applyTheme();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The order of this array must match the one in applyTheme, because the stored theme
		// index, default 8, picks the drawable directly and must lie between 0 and 11. Refreshing
		// it on resume keeps the icon current after returning from other screens.
		final Integer[] colors = {R.drawable.red_round, R.drawable.brown_round,
				R.drawable.blue_round, R.drawable.blue_grey_round,
				R.drawable.yellow_round, R.drawable.deep_purple_round,
				R.drawable.pink_round, R.drawable.green_round,
				R.drawable.qgreen_round, R.drawable.orange_round,
				R.drawable.ya_green_round, R.drawable.hblack_round };
		Integer currentColorIndex = (Integer) ThemePrefs.getValue(Set.this,
				getResources().getString(R.string.change_theme_key), 8);
		themeIcon.setImageResource(colors[currentColorIndex]);

	}

	@Override
	protected void onDestroy() {
		// The engine and the clip are released before super.onDestroy, while this activity still
		// owns them.
		tts.shutdown();
		piano.release();
		super.onDestroy();
	}

	public void applyTheme() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("更换主题");
		// 主题图标
		final Integer[] colors = {R.drawable.red_round, R.drawable.brown_round,
				R.drawable.blue_round, R.drawable.blue_grey_round,
				R.drawable.yellow_round, R.drawable.deep_purple_round,
				R.drawable.pink_round, R.drawable.green_round,
				R.drawable.qgreen_round, R.drawable.orange_round,
				R.drawable.ya_green_round, R.drawable.hblack_round };
		// 颜色名称
		final String[] colorsDesString = { "姨妈红", "古铜棕", "知乎蓝", "低调灰",
				"伊藤橙", "基佬紫", "哔哩粉", "森林绿", "青果绿", "鲜果橙", "水鸭青", "商务黑" };
		// 颜色值
		final Integer[] colorsDes = { R.color.red, R.color.brown, R.color.blue,
				R.color.blue_grey, R.color.yellow, R.color.deep_purple,
				R.color.pink, R.color.green, R.color.qgreen, R.color.orange,
				R.color.ya_green, R.color.hblack };
		List<ColorItem> items = new ArrayList<ColorItem>();

		for (int i = 0; i < colors.length; i++) {
			ColorItem item = new ColorItem();
			item.setImageResId(colors[i]);
			item.setName(colorsDesString[i]);
			item.setColor(colorsDes[i]);
			items.add(item);
		}
		ColorAdapter adapter = new ColorAdapter(this, items);
		Integer currentColorIndex = (Integer) ThemePrefs.getValue(this,
				getResources().getString(R.string.change_theme_key), 8);
		// The current theme is highlighted, using the same key and default of 8 as onResume.
		adapter.setSelectedPosition(currentColorIndex);
		View view = LayoutInflater.from(Set.this).inflate(
				R.layout.colors_panel_layout, null);

		GridView gridview = (GridView) view;
		gridview.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);

		gridview.setCacheColorHint(Color.TRANSPARENT);
		gridview.setAdapter(adapter);

		builder.setView(gridview);
		// The dialog is shown first so its reference exists for the item listener, which needs it
		// to dismiss.
		final AlertDialog dialog = builder.show();
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				onThemeChosen(dialog, position);
			}
		});
	}

	/**
	 * Tapping the current theme only closes the picker. With the night flag set to 1, a
	 * confirmation dialog is shown; otherwise the index is saved and the activity relaunches
	 * without animation. Example: current theme 8, tap 2 with night 0, and 2 is stored before the
	 * restart.
	 */
	private void onThemeChosen(AlertDialog dialog, int position) {
		int currentColorIndex = (Integer) ThemePrefs.getValue(this,
				getResources().getString(R.string.change_theme_key), 8);
		if (position != currentColorIndex) {
			int night = prefs.getInt("night", 0);
			if (night == 1) {
				showNightDialog(position);// 当前主题是夜间模式
			} else {
				ThemePrefs.putValue(Set.this,
						getResources().getString(R.string.change_theme_key), position);
				// The restart is issued before dismiss, so the saved index is already in place
				// when the new instance reads it in onResume.
				restartActivity(false);
				dialog.dismiss();
			}
		} else {
			dialog.dismiss();
		}
	}

	/**
	 * Relaunches using the current intent, so its existing extras carry over; "anim" records the
	 * flag. When activityTransition is false, transitions are set to none on both the finish and the
	 * start.
	 */
	public void restartActivity(boolean activityTransition) {
		Intent intent = getIntent();
		intent.putExtra("anim", activityTransition);
		if (!activityTransition) {
			overridePendingTransition(0, 0);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		}
		finish();

		if (!activityTransition) {
			overridePendingTransition(0, 0);
		}
		startActivity(intent);
	}

	/**
	 * Confirming clears the night flag, saves the chosen index and relaunches; keeping night mode
	 * changes neither value.
	 */
	private void showNightDialog(final int theme) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.error);
		builder.setTitle("夜间模式:");
		builder.setMessage("当前为夜间模式，你要更换当前主题吗？");
		// 确定更换
		builder.setPositiveButton("确定更换",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						prefsEditor.putInt("night", 0).commit();
						ThemePrefs.putValue(Set.this,
								getResources().getString(R.string.change_theme_key),
								theme);
						restartActivity(false);
						dialog.dismiss();
					}
				});
		// 保持夜间
		builder.setNegativeButton("保持夜间",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						dialog.dismiss();
					}
				});
		builder.show();
	}

	// 小数点位数
	private void showDecimalDialog(final Context context) {
		
		View view = LayoutInflater.from(Set.this).inflate(
				R.layout.blend_dialog_preview_layout, null);
		((TextView) view.findViewById(R.id.blend_dialog_title))
				.setText("小数点后保留位数(-1代表不限制)");
		
		final TextView cancel = (TextView) view
				.findViewById(R.id.blend_dialog_cancle_btn);
		cancel.setText("取消");
		// A new list and adapter are built each time the dialog opens, but both wrap the same
		// decimalOptions list.
		decimalList = (ListView) view.findViewById(R.id.blend_dialog_nextview);

		decimalList.setFadingEdgeLength(0);
		decimalAdapter = new ArrayAdapter<String>(context,
				R.layout.blend_dialog_list_item, decimalOptions);
		decimalList.setAdapter(decimalAdapter);
		// Scrolls by list position; position p shows value p - 1, so 10 stored places scrolls to
		// position 11.
		decimalList.smoothScrollToPosition(decimalPlaces + 1);

		final AlertDialog dialog = new AlertDialog.Builder(context,
				R.style.blend_theme_dialog).setView(view).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		dialog.setCanceledOnTouchOutside(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		decimalList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The chosen string is parsed back to an int. Position 0 gives -1, shown as
				// unlimited, and position 5 gives 4, shown as "4位". The field is also updated so
				// the next dialog scrolls to the new value.
				int selectedDecimalPlaces = Integer
						.parseInt(decimalOptions.get(position));
				prefsEditor.putInt("bn", selectedDecimalPlaces).commit();
				decimalPlaces = selectedDecimalPlaces;
				if (selectedDecimalPlaces == -1) {
					decimalCountText.setText("不限");
				} else {
					decimalCountText.setText(decimalOptions.get(position)
							+ "位");
				}

				dialog.dismiss();
			}
		});
	}

	public void onInit(int status) {// 语音引擎
		// A failed start, missing data or an unsupported Chinese locale switches the label to
		// "[不支持]" and grey.
		if (status == TextToSpeech.SUCCESS) {
			// The Chinese (PRC) locale is tried first, and its result decides whether the label
			// stays supported.
			int result = tts.setLanguage(Locale.PRC);

			if (result == TextToSpeech.LANG_MISSING_DATA
					|| result == TextToSpeech.LANG_NOT_SUPPORTED) {
				ttsStatusText.setText("[不支持]");
				ttsStatusText.setTextColor(Color.parseColor("#888888"));
				ttsStatusText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
				ttsStatusText.getPaint().setAntiAlias(true);
			} else {
				tts.setLanguage(Locale.US);
			}
		} else {
			ttsStatusText.setText("[不支持]");
			ttsStatusText.setTextColor(Color.parseColor("#888888"));
		}
	}

	private void showLayoutDialog() {
		// The stored layout index, falling back to the cached field, preselects the item; picking
		// item i stores i and updates the label at once.
		int selected = prefs.getInt("buju", layoutStyle);
		final String[] items = new String[] { "C-DEL-÷-×", "C-÷-×-DEL" };

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle("选择布局样式");
		builder.setSingleChoiceItems(items, selected,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int i) {

						layoutStyleText.setText(items[i]);

						prefsEditor.putInt("buju", i).commit();
						dialog.dismiss();
					}
				}

		);
		AlertDialog ad = builder.create();

		ad.show();
	}
}
