/*
 * Shows the saved calculation history as a list, newest first, with usage statistics above it, and
 * lets the user edit, copy, delete or clear entries and open backup and restore. loadList and
 * refreshStats share one cursor field: each call closes the old query and opens a new one, and the
 * list adapter and every tap handler read from whichever cursor is current. A tap first reads its
 * row through that cursor, then opens a menu of actions. onCreate and onResume both bind the views
 * and reload the list, so changes made in other screens show on return.
 */
package com.lanvora.calculator;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvora.calculator.c.HistoryDao;
import com.lanvora.calculator.circle.AutoNumber;
import com.lanvora.calculator.data.BackupManager;
import com.lanvora.calculator.data.SaveRestore;
import com.lanvora.calculator.menu.PopupMenu;
import com.lanvora.calculator.secure.EncryptedPreferences;
import com.lanvora.calculator.widget.CustomDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class History_List extends BaseActivity implements OnClickListener {
	/**
	 * The first visible row at the last scroll step that changed it; onScroll compares against it
	 * to detect movement in either direction.
	 */
	private int lastFirstVisibleItem = 0;
	/**
	 * The tap handlers move this cursor to the tapped row and later read columns at that position,
	 * so replacing it between a tap and a menu choice changes which row is read.
	 */
	private Cursor cursor;
	private ListView listView;
	private Button dataDeleteButton, backButton;
	private boolean isScrolling = false;
	/**
	 * The dialog view most recently inflated by buildDeleteAllDialog or buildDeleteDialog; callers
	 * look up its buttons right after showing it.
	 */
	private View dialogContent;
	public HistoryDao historyDao;
	RelativeLayout backLayout, deleteAllLayout, moreLayout;
	/**
	 * Static, so the double-tap window is shared by every instance of this screen.
	 */
	private static long lastClickTime;

	EncryptedPreferences prefs;
	EncryptedPreferences.EncryptedEditor editor;
	AutoNumber daysText, hoursText, minutesText, clickCountText, calcCountText,
			recordCountText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The title feature has to be requested before setContentView adds content to the window.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history_list);
		prefs = new EncryptedPreferences(this, "config", MODE_PRIVATE);
		editor = prefs.createEditor();

		bindViews();
		loadList();
		setupMoreMenu();

		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
									int position, long arg3) {
				// A second tap within 500 ms of the last recorded one opens the editor for the row
				// directly; otherwise the action menu opens.
				if (isDoubleClick()) {
					cursor.moveToPosition(position);
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("UID", cursor.getString(0));
					intent.setClass(History_List.this, Update_His.class);
					intent.putExtras(bundle);
					History_List.this.startActivity(intent);
				} else {
					String ids = null;
					try {
						cursor.moveToPosition(position);
						ids = cursor.getString(0);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Column 0 holds the row id and column 3 the remark; the first menu entry gets
					// one label for an empty remark and the other label otherwise.
					if (cursor.getString(3).equals("")) {
						showEntryMenu(ids, "备注");
					} else {
						showEntryMenu(ids, "编辑");
					}
				}

			}
		});
		listView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
										   int position, long arg3) {
				String ids = null;
				try {
					cursor.moveToPosition(position);
					ids = cursor.getString(0);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (cursor.getString(3).equals("")) {
					showEntryMenu(ids, "备注");
				} else {
					showEntryMenu(ids, "编辑");
				}
				return true;
			}

		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
				switch (scrollState) {
					case SCROLL_STATE_FLING:
						//当屏幕停止滚动时为0；当屏幕滚动且用户使用的触碰或手指还在屏幕上时为1；由于用户的操作，屏幕产生惯性滑动时为2
						isScrolling = true;
						break;
					case SCROLL_STATE_IDLE:
						isScrolling = false;
						// Once scrolling stops at either end of the list, the more button
						// reappears.
						if (listView.getLastVisiblePosition() == (listView.getCount() - 1)) {
							moreLayout.setVisibility(View.VISIBLE);
						}
						if (listView.getFirstVisiblePosition() == 0) {
							moreLayout.setVisibility(View.VISIBLE);
						}
						break;
					case SCROLL_STATE_TOUCH_SCROLL:
						isScrolling = true;
						break;
					default:
						break;
				}
			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (isScrolling) {
					// Any change of the first visible row while the user drags or flings hides the
					// more button.
					if (firstVisibleItem < lastFirstVisibleItem) {
						moreLayout.setVisibility(View.GONE);
					} else if (firstVisibleItem > lastFirstVisibleItem) {
						moreLayout.setVisibility(View.GONE);
					} else {
						// The row did not change, so lastFirstVisibleItem is left as it was.
						return;
					}
					lastFirstVisibleItem = firstVisibleItem;
				}

			}
		});

	}


	private void setupMoreMenu() {
		final PopupMenu popupMenu = new PopupMenu(this, moreLayout);
		popupMenu.inflate(R.menu.popup_menu);
		popupMenu.setOnItemClickListener(new PopupMenu.OnItemClickListener() {
			@Override
			public void onItemClick(View v, int position) {
				switch (position) {
					case 0: // Item 1
						final CustomDialog dialog = new CustomDialog(
								History_List.this);
						dialog.setTitle("提示:备份操作");
						dialog.setContent(currentTime() + recordCountLabel(),
								"备注+时间(默认已显示)");
						dialog.setNegativeButton("取消", new OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
						dialog.setPositiveButton("确定", new OnClickListener() {
							@Override
							public void onClick(View v) {
								// Backup notes of 33 or more characters are rejected, and the
								// toast shows the current length.
								if (dialog.getInputText().length() >= 33) {
									showShortToast("请将新备注缩短至时间前6个字当前:" + dialog.getInputText().length());
								} else {
									showShortToast(dialog.getInputText());
									// The note typed in the dialog is passed to the backup, which
									// runs only after the length check passes.
									new BackupManager(History_List.this).backupAll(dialog.getInputText().toString(),
											History_List.this);
									dialog.dismiss();
								}

							}
						});
						dialog.setCancelable(false);
						dialog.show();

						break;
					case 1: // Item 2
						startActivity(new Intent().setClass(History_List.this, SaveRestore.class));
						break;

				}
			}
		});
		moreLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// The popup opens only when external storage write permission is already granted;
				// otherwise the permission is requested and the popup waits.
				if (ContextCompat.checkSelfPermission(History_List.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
						!= PackageManager.PERMISSION_GRANTED) {
					ActivityCompat.requestPermissions(History_List.this,
							new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
							2233);
				} else {
					popupMenu.show();
				}

			}
		});

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// requestCode is not checked, so any grant re-runs the more button's click, which now
		// finds the permission and shows the popup.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			moreLayout.performClick();
		} else {
			Toast.makeText(History_List.this, "权限被拒绝", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Example: lastClickTime starts at 0, so a tap at 1000 gives a large difference, records 1000
	 * and returns false; a tap at 1300 gives 300 and returns true without updating; a tap at 1600
	 * gives 600 and returns false, recording 1600.
	 */
	public static boolean isDoubleClick() {
		long time = System.currentTimeMillis();// 当前系统的时间
		long timeD = time - lastClickTime;// 当前时间与上次的时间差
		if (0 <= timeD && timeD <= 500) {// 说明时间差在0.5秒内
			return true;
		} else {
			lastClickTime = time;
			return false;
		}
	}

	/**
	 * Called from both onCreate and onResume, so the same listeners are set again on every resume.
	 */
	private void bindViews() {
		dataDeleteButton = findViewById(R.id.dataDelete);
		backButton = findViewById(R.id.backh);
		backLayout = findViewById(R.id.back);
		deleteAllLayout = findViewById(R.id.deleteall);
		moreLayout = findViewById(R.id.more);
		bindClickListeners();

	}

	private void bindClickListeners() {
		dataDeleteButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		backLayout.setOnClickListener(this);
		deleteAllLayout.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.dataDelete:
			case R.id.deleteall:
				confirmClear();
				break;
			// 后退
			case R.id.backh:
			case R.id.back:
				finish();
				History_List.this
						.overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
				break;
		}
	}

	@Override
	protected void onResume() {
		// Reloading here makes edits done in Update_His appear when the user comes back.
		bindViews();
		loadList();
		super.onResume();
	}

	/**
	 * 查询数据库表信息并装载到ListView上
	 */
	private void loadList() {
		listView = (ListView) findViewById(R.id.ListView1);
		LinearLayout empty = (LinearLayout) this.findViewById(R.id.empty);

		historyDao = new HistoryDao(this);
		// The previous query, the one the list's adapter holds, is closed before it is replaced.
		if (cursor != null) {
			cursor.close();
		}
		// refreshStats runs next and replaces this cursor with a fresh query, so the adapter below
		// is built on the cursor refreshStats opened.
		cursor = historyDao.queryAllDescending();
		Integer length = cursor.getCount();
		refreshStats();
		// With no rows the empty view is shown and the adapter is removed, so the list draws
		// nothing.
		if (length.equals(0)) {
			empty.setVisibility(View.VISIBLE);
			listView.setAdapter(null);
		} else {
			empty.setVisibility(View.GONE);
			if ("REMARK".equals("")) {
				SimpleCursorAdapter adapter = new SimpleCursorAdapter(this,
						R.layout.list_row, cursor, new String[]{"EQUATION",
						"RESULT", "DATETIME"}, new int[]{R.id.equation,
						R.id.result, R.id.date});
				this.listView.setAdapter(adapter);
			} else {
				SimpleCursorAdapter adapter = new SimpleCursorAdapter(this,
						R.layout.list_row, cursor, new String[]{"EQUATION",
						"RESULT", "REMARK", "DATETIME"}, new int[]{
						R.id.equation, R.id.result, R.id.remark, R.id.date});
				this.listView.setAdapter(adapter);
			}

		}

	}

	/**
	 * Closes the cursor field without a null check, so it may only run once loadList has assigned
	 * a cursor.
	 */
	public void refreshStats() {
		Handler handler = new Handler();
		daysText = (AutoNumber) findViewById(R.id.d);
		hoursText = (AutoNumber) findViewById(R.id.h);
		minutesText = (AutoNumber) findViewById(R.id.m);
		clickCountText = (AutoNumber) findViewById(R.id.cc);
		calcCountText = (AutoNumber) findViewById(R.id.c);
		recordCountText = (AutoNumber) findViewById(R.id.cout);
		historyDao = new HistoryDao(this);
		cursor.close();
		cursor = historyDao.queryAllDescending();
		Integer length = cursor.getCount();
		// The record count comes from the row count of the new query, while the click and
		// calculation counts come from the config preferences.
		recordCountText.setText(length + "", TextView.BufferType.NORMAL, handler);
		clickCountText
				.setText(prefs.getInt("click", 0) + "", TextView.BufferType.NORMAL, handler);
		calcCountText
				.setText(prefs.getInt("cal", 0) + "", TextView.BufferType.NORMAL, handler);

		// A stored date that fails to parse in this format throws, and the catch then leaves the
		// three time counters unchanged.
		try {
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			Date endDate = formatter.parse(currentTime());
			// With no stored date the current time is used, which makes the elapsed time zero.
			Date startDate = formatter.parse(prefs.getString("date",
					currentTime()));

			// Example: a difference of 90,061,000 ms gives day 1, a remainder of 3,661,000 gives
			// hour 1, and a remainder of 61,000 gives minute 1.
			long diff = (endDate.getTime() - startDate.getTime());
			long day = diff / (1000 * 60 * 60 * 24);
			long dayRemainder = diff - day * (1000 * 60 * 60 * 24);

			long hour = dayRemainder / (1000 * 60 * 60);
			long hourRemainder = dayRemainder - hour * (1000 * 60 * 60);

			long minute = hourRemainder / (1000 * 60);

			daysText.setText(day + "", TextView.BufferType.NORMAL, handler);
			hoursText.setText(hour + "", TextView.BufferType.NORMAL, handler);
			minutesText.setText(minute + "", TextView.BufferType.NORMAL,
					handler);

		} catch (Exception e) {
		}
	}

	/**
	 * Same pattern that refreshStats uses to parse, so its own output always parses back.
	 */
	public String currentTime() {
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());
		return formatter.format(curDate);
	}

	/**
	 * Counts the rows through a query of its own, closed after the count, so the cursor field
	 * keeps its position.
	 */
	public String recordCountLabel() {
		Cursor count = historyDao.queryAllDescending();
		Integer length = count.getCount();
		count.close();
		return "(" + length + "行)";
	}

	public void confirmClear() {

		// Row count and column 1 are read from the shared cursor at its current position.
		Integer length = cursor.getCount();
		if (length.equals(0)) {
			Toast.makeText(this, "当前没有记录！", Toast.LENGTH_SHORT).show();
		} else {
			String equation = cursor.getString(1);
			// A single row whose equation is the fixed welcome text is refused, so clearing never
			// removes only that default row.
			if (length.equals(1) && equation.equals("么么哒")) {
				Toast.makeText(this, "当前记录是默认的，不能清空！", Toast.LENGTH_SHORT).show();
			} else {
				final AlertDialog dialog = buildDeleteAllDialog(History_List.this)
						.show();
				// Tapping outside does not close it; only the two buttons wired below do.
				dialog.setCanceledOnTouchOutside(false);
				((Button) dialogContent.findViewById(R.id.das))
						.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								// Deleting the database file removes every row at once. loadList
								// runs next and replaces historyDao, so insertWelcome writes
								// through the new DAO; the second loadList shows the welcome row.
								deleteDatabase("history.db");
								loadList();
								historyDao.insertWelcome();
								loadList();
								dialog.dismiss();
							}
						});
				((Button) dialogContent.findViewById(R.id.dac))
						.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
			}
		}
	}

	/**
	 * Overwrites dialogContent with the delete-all layout so the caller can find its confirm and
	 * cancel buttons.
	 */
	protected AlertDialog.Builder buildDeleteAllDialog(History_List context) {
		LayoutInflater inflater = getLayoutInflater();
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		dialogContent = inflater.inflate(R.layout.delectall, null);
		builder.setView(dialogContent);
		return builder;
	}

	/**
	 * Same as buildDeleteAllDialog but for the single-row delete layout.
	 */
	protected AlertDialog.Builder buildDeleteDialog(History_List context) {
		LayoutInflater inflater = getLayoutInflater();
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		dialogContent = inflater.inflate(R.layout.delect, null);
		builder.setView(dialogContent);
		return builder;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key event of a press closes the screen; auto-repeated events are ignored.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			History_List.this
					.overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
		}
		return false;
	}

	/**
	 * The title and copy actions read columns 1 and 2 at the cursor's current position, not by
	 * id. The cursor must still point at the tapped row when an item is picked, so loadList
	 * must not replace it first.
	 */
	private void showEntryMenu(final String id, String firstItemLabel) {
		final ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		final CustomDialog dialog = new CustomDialog(this);
		// The title joins the equation and result columns at the cursor's current position.
		dialog.setTitle(cursor.getString(1) + cursor.getString(2));
		List<String> menus = new ArrayList<>();
		menus.add(firstItemLabel);
		menus.add("复制算式");
		menus.add("复制结果");
		menus.add("复制(算式+结果)");
		menus.add("删除该行");
		menus.add("清空所有");
		dialog.setItems(menus, new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
									int position, long l) {
				// Any exception from an action becomes a toast and a log entry; the menu is
				// dismissed either way.
				try {
					switch (position) {
						case 0: {
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putString("UID", cursor.getString(0));
							intent.setClass(History_List.this, Update_His.class);
							intent.putExtras(bundle);
							History_List.this.startActivity(intent);
							break;
						}
						case 1: {
							// Commas and "=" are removed before copying, so "1,234+5=" becomes
							// "1234+5". An empty result is only reported, not copied.
							String name = cursor.getString(1).replace("=", "")
									.replace(",", "");
							if (name.equals("")) {
								showShortToast("没有算式");
								break;
							}
							clipboard.setText(name);
							showShortToast("已复制算式：" + name);
							break;
						}
						case 2: {
							// Only commas are removed from the result, so "1,234" is copied as
							// "1234".
							String name = cursor.getString(2).replace(",", "");
							if (name.equals("")) {
								showShortToast("没有结果");
								break;
							}
							clipboard.setText(name);
							showShortToast("已复制结果：" + name);
							break;
						}
						case 3: {
							// Example: equation "1,000+2=" and result "1,002" are copied as
							// "1000+2=1002"; the "=" stays here.
							String name = (cursor.getString(1) + cursor.getString(2))
									.replace(",", "");
							if (name.equals("")) {
								showShortToast("没有结果");
								break;
							}
							clipboard.setText(name);
							showShortToast("已复制算式+结果：" + name);
							break;
						}
						case 4: {
							final AlertDialog dialog = buildDeleteDialog(History_List.this)
									.show();
							dialog.setCanceledOnTouchOutside(false);
							((Button) dialogContent.findViewById(R.id.dsd))
									.setOnClickListener(new OnClickListener() {
										public void onClick(View v) {
											// Deletes by the id captured at tap time, not by the
											// cursor position, then reloads the list.
											historyDao.deleteById(Integer.parseInt(id));
											Toast.makeText(History_List.this, "该记录删除成功！",
													Toast.LENGTH_SHORT).show();
											dialog.dismiss();
											loadList();
										}
									});
							((Button) dialogContent.findViewById(R.id.dc))
									.setOnClickListener(new OnClickListener() {
										public void onClick(View v) {
											dialog.dismiss();
										}
									});
							break;
						}
						case 5: {
							confirmClear();
							break;
						}
						default:
					}
				} catch (Exception e) {
					showShortToast("操作失败" + e);
					Log.e(TAG, e.getMessage());
				}
				dialog.dismiss();
			}
		});
		dialog.setNegativeButton("取消", null);
		dialog.show();
	}

}
