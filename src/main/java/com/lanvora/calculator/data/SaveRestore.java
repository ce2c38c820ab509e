/*
 * Activity that lists backup folders and lets the user restore, preview or delete one; in preview
 * it shows the rows of that backup's history table with copy and delete actions. showDirectory
 * fills two parallel lists, displayNames and filePaths, indexed by list position. Tapping a folder
 * opens showBackupMenu, which leads to confirmRestore (run through BackupManager) or to
 * showPreview. showPreview opens the backup database into the shared database and cursor fields,
 * which showRecordMenu and deleteRecord then use. The visibility of previewLayout marks preview
 * mode, and the title text carries the previewed backup name for the restore and delete buttons.
 */
package com.lanvora.calculator.data;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.lanvora.calculator.BaseActivity;
import com.lanvora.calculator.R;
import com.lanvora.calculator.widget.CustomDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SaveRestore extends BaseActivity implements OnClickListener {

	private TextView warningText;

	private TextView pathText;

	private TextView titleText;

	private TextView emptyText;

	private RelativeLayout backLayout;

	Button restoreButton;

	Button deleteButton;

	Button newBackupButton;

	LinearLayout previewLayout;

	private ListView listView;

	/**
	 * Opened by showPreview and closed by deleteRecord; the delete flow reopens it through
	 * showPreview.
	 */
	private SQLiteDatabase database = null;

	/**
	 * Holds the rows of the previewed history table, newest first. Its position is set by the
	 * preview list click before showRecordMenu reads it.
	 */
	private Cursor cursor = null;

	/**
	 * Labels shown in the folder list; filePaths holds the matching path at the same index.
	 */
	private ArrayList<String> displayNames = null;

	private ArrayList<String> filePaths = null;
	
	String sdCardPath = Environment.getExternalStorageDirectory().getAbsolutePath();

	/**
	 * The same root that BackupManager builds, so each entry listed here is one backup name.
	 */
	private String backupRoot = "/" + sdCardPath + "/Android/LanvoRaCalculator/backup/";  //备份文件基地址

	/**
	 * Appended after the root and the backup name to reach the folder that holds history.db.
	 */
	String databaseSuffix = "/com.lanvora.calculator/database"; //备份中数据库目录的相对路径


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.save);
		listView = (ListView) findViewById(R.id.list);
		warningText = (TextView) findViewById(R.id.warning);
		pathText = (TextView) findViewById(R.id.mPath);
		titleText = (TextView) findViewById(R.id.title);
		emptyText = (TextView) findViewById(R.id.kong);
		restoreButton = (Button) findViewById(R.id.res);
		previewLayout = (LinearLayout) findViewById(R.id.pv);
		deleteButton = (Button) findViewById(R.id.del);
		newBackupButton = (Button) findViewById(R.id.newbackup);
		backLayout = (RelativeLayout) findViewById(R.id.back);
		backLayout.setOnClickListener(this);
		restoreButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		newBackupButton.setOnClickListener(this);
		showDirectory(backupRoot);
	}
	
	
	private void showDirectory(String directoryPath) {
		
		titleText.setText("备份与恢复");
		pathText.setText("备份记录");
		previewLayout.setVisibility(View.GONE);
		newBackupButton.setVisibility(View.VISIBLE);
		displayNames = new ArrayList<String>();
		filePaths = new ArrayList<String>();
		File directoryFile = new File(directoryPath);
		File[] files = directoryFile.listFiles();
		// Away from the root, two navigation rows come first, pointing at the root and at the
		// parent folder, and the real entries follow them.
		if (!directoryPath.equals(backupRoot)) {
			displayNames.add("Back To " + backupRoot);
			filePaths.add(backupRoot);
			displayNames.add("Back to ../");
			filePaths.add(directoryFile.getParent());
		}
		// 目录不存在时 listFiles 返回 null
		if (files != null) {
			for (File file : files) {
				displayNames.add(file.getName());
				filePaths.add(file.getPath());
			}
		}
		findViewById(R.id.list);
		// The footer reuses the warning text from the layout and shows it in small type under the
		// list.
		TextView text = new TextView(this);
		text.setText(warningText.getText().toString());
		text.setTextSize(10);
		text.setPadding(10, 10, 10, 10);
		FileListAdapter fileListAdapter = new FileListAdapter(SaveRestore.this,
				R.layout.save_list_row, displayNames);
		if (fileListAdapter.getCount() == 0) {
			listView.setVisibility(View.GONE);
			// With no backups at all, the list is hidden and the empty text is shown instead.
			emptyText.setVisibility(View.VISIBLE);
		} else {
			emptyText.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			// The footer is added only once, because showDirectory and showPreview run again on
			// the same ListView after deletes and Back presses.
			if (listView.getFooterViewsCount() == 0) {
				listView.addFooterView(text, null, false);
			}
			listView.setAdapter(fileListAdapter);
			fileListAdapter.notifyDataSetChanged();
			listView.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The footer was added as not selectable and sits after the entries, so
					// position indexes filePaths directly.
					File fileTemp = new File(filePaths.get(position));
					// Only readable entries open the menu; otherwise a dialog asks for permission,
					// and its button just closes it.
					if (fileTemp.canRead()) {
						showBackupMenu(fileTemp.getName());
					} else {
						new AlertDialog.Builder(SaveRestore.this)
								.setTitle("警告")
								.setMessage("权限不足~请允许权限")
								.setPositiveButton("ok",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												return;
											}
										}).show();
					}
				}

			});
		}
	}


	@Override
	public void onClick(View v) {

		// In preview the title is "预览数据" + backup name, so stripping the prefix yields the name
		// for the restore and delete buttons.
		String selectName = titleText.getText().toString().replace("预览数据", "");
		switch (v.getId()) {
		case R.id.res: //恢复
			// This button restores data only (flag 1).
			confirmRestore(selectName, 1);
			break;
		case R.id.del:  //删除
			final CustomDialog dialog = new CustomDialog(SaveRestore.this);
			dialog.setTitle("提示");
			dialog.setMessage("你确定要删除【" + selectName + "】吗？\n此操作不可逆,请谨慎！");
			dialog.setNegativeButton("取消", new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.setPositiveButton("删除", new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The name is read again at confirm time; after deleting, the view returns to
					// the backup list.
					String name = titleText.getText().toString().replace("预览数据", "");
					deletePath(backupRoot + name);
					showDirectory(backupRoot);
					dialog.dismiss();
				}
			});
			dialog.setCancelable(true);
			dialog.show();
			break;
			
		case R.id.back:  //返回按钮
			// Back leaves preview for the list; from the list it closes the activity.
			if(previewLayout.getVisibility() == View.VISIBLE){
				showDirectory(backupRoot);
			}
			else {
				SaveRestore.this.finish();
			}
			
			break;
		case R.id.newbackup: //新建备份
			// New backups are not made here; the activity closes and a toast points to the history
			// page.
			SaveRestore.this.finish();
			showShortToast("请在历史记录页面点击+按钮选择备份");
			break;
		default:
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if(previewLayout.getVisibility() == View.VISIBLE){
				showDirectory(backupRoot);
			}
			else {
				SaveRestore.this.finish();
			}
			// Returning true consumes Back, so the default finish does not also run.
			return true;
		}
		return super.onKeyDown(keyCode, keyEvent);
	}
	
	public static void deletePath(String thePath) {
        deleteRecursively(new File(thePath));
    }

    /**
     * Deletes the files, recurses into subfolders, then removes the folder itself. A null, missing
     * or non-directory argument is left as it is.
     */
    public static void deleteRecursively(File file) {
        if (file == null || !file.exists() || !file.isDirectory())
            return;
        for (File f : file.listFiles()) {
            if (f.isFile()) {
                f.delete();
            } else if (f.isDirectory())
                deleteRecursively(f);
        }
        file.delete();
    }

	/**
	 * Adapter over the display names. getView reads displayNames directly, which is the same list
	 * that showDirectory passes in as items.
	 */
	class FileListAdapter extends ArrayAdapter {

		private Context context;
		private List<String> items;

		@Override
		public Object getItem(int pos) {
			return getItemAt(pos);
		}

		public FileListAdapter(Context context, int textViewResourceId,
				List<String> items) {
			super(context, textViewResourceId, items);
			this.items = items;
			this.context = context;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		public String getItemAt(int position) {
			return items.get(position);
		}

		private class ViewHolder {
			TextView label;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			ViewHolder holder;
			// New rows are inflated once and keep their TextView in a ViewHolder tag, so recycled
			// rows skip findViewById.
			if (v == null) {
				holder = new ViewHolder();
				LayoutInflater vi = LayoutInflater.from(context);
				v = vi.inflate(R.layout.save_list_row, null);
				holder.label = (TextView) v.findViewById(R.id.title);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}
			String name = displayNames.get(position);

			if (name != null) {
				holder.label.setText(displayNames.get(position));
			}
			return v;
		}
		public long getItemId(int position) {
			return position;
		}
	}
	
	private void showBackupMenu(final String name) {
        final CustomDialog dialog = new CustomDialog(this);
        dialog.setTitle(name);
        List<String> list = new ArrayList<String>();
        list.add("恢复(数据+设置)");
        list.add("恢复(仅数据)");
        list.add("恢复(仅设置)");
        list.add("查看/预览");
        list.add("删除");
        // Menu positions 0 to 2 map to restore flags 0 to 2; 3 opens the preview, and 4 asks
        // before deleting the whole backup folder.
        dialog.setItems(list, new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try{
				switch (position) {
				case 0: //恢复(数据+设置)
					confirmRestore(name, 0);
					break;
				case 1: //恢复(仅数据)
					confirmRestore(name, 1);
					break;
				case 2: //恢复(仅设置)
					confirmRestore(name, 2);
					break;
				case 3: //查看/预览
					// For backup "a" this is backupRoot +
					// "a/com.lanvora.calculator/database/history.db".
					String dbPath = backupRoot + name + databaseSuffix + "/" + "history.db";
					File dbFile = new File(dbPath);
					// Checked first because showPreview opens the file with openOrCreateDatabase,
					// which would create an empty database at a missing path.
					if(!dbFile.exists()){
						showShortToast("读取数据文件错误,或已经删除/不存在");
						break;
					}
					
					showPreview(dbFile,name);
					break;
				case 4: //删除
					final CustomDialog dialog = new CustomDialog(SaveRestore.this);
					dialog.setTitle("提示");
					dialog.setMessage("你确定要删除【" + name + "】吗？\n此操作不可逆,请谨慎！");
					dialog.setNegativeButton("取消", new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					dialog.setPositiveButton("删除", new OnClickListener() {
						@Override
						public void onClick(View v) {
							deletePath(backupRoot + name);
							showDirectory(backupRoot);
							dialog.dismiss();
						}
					});
					dialog.setCancelable(true);
					dialog.show();
					break;

				default:
					break;
				}
				}catch(Exception e){
					showShortToast("操作失败"+e);
				}
				// The menu closes after every choice; a confirmation dialog opened from it stays
				// up on its own.
				dialog.dismiss();
			
			}
		});
        dialog.setNegativeButton("取消", null);
        dialog.show();
	}
	
	/**
	 * 恢复前确认弹窗
	 * @param fileName  back文件名
	 * @param flag  0：数据+设置   1:仅数据  2:仅设置
	 */
	private void confirmRestore(final String fileName,final int flag) {
		final CustomDialog dialog = new CustomDialog(SaveRestore.this);
		dialog.setTitle("提示");
		dialog.setMessage("确定恢复[" + fileName + "]？\n恢复会覆盖原有记录,请谨慎！");
		dialog.setNegativeButton("取消", new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setPositiveButton("恢复", new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each confirmed restore builds a fresh BackupManager; flag 0 passes the same name
				// as both the data source and the settings source.
				if(flag==0){
					new BackupManager(SaveRestore.this).restoreAll(fileName, fileName);
				}else
				if(flag==1){
					new BackupManager(SaveRestore.this).restoreDatabase(fileName);
				}else
				if(flag==2){
					new BackupManager(SaveRestore.this).restorePrefs(fileName);
				}
				dialog.dismiss();
			}
		});
		dialog.setCancelable(true);
		dialog.show();
	}
	
	/**
	 * 预览界面展示
	 * @param dbFile 数据库文件的路径
	 * @param name 文件名
	 */
	private void showPreview(File dbFile,String name) {
		final String fileName = name;
		findViewById(R.id.list);

		TextView text = new TextView(this);
		text.setText(warningText.getText().toString());

		text.setTextSize(10);
		text.setPadding(10, 10, 10, 10);

		// Showing previewLayout switches Back and the back button to return to the list.
		titleText.setText("预览数据"  + name);
		pathText.setText("本地存档记录");
		previewLayout.setVisibility(View.VISIBLE);
		newBackupButton.setVisibility(View.GONE);
		listView = (ListView) findViewById(R.id.list);

		database = SQLiteDatabase.openOrCreateDatabase(
				dbFile, null);
		// An empty column array selects every column. The code then treats column 0 as the row id
		// and columns 1 and 2 as equation and result text, ordered by _id descending.
		cursor = database.query("history", new String[] {}, null, null, null,
				null, "_id desc");

		if (cursor.getCount() == 0) {
			listView.setVisibility(View.GONE);
			emptyText.setVisibility(View.VISIBLE);
		} else {
			emptyText.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			if (listView.getFooterViewsCount() == 0) {
				listView.addFooterView(text, null, false);
			}

			// SimpleCursorAdapter needs an _id column in the cursor, which the all-column query
			// includes along with the four mapped columns.
			SimpleCursorAdapter dataAdapter = new SimpleCursorAdapter(SaveRestore.this,
					R.layout.main_list_row, cursor, new String[] {
							"EQUATION", "RESULT", "REMARK", "DATETIME" },
					new int[] { R.id.equation, R.id.result, R.id.remark,
							R.id.date });

			listView.setAdapter(dataAdapter);
			dataAdapter.notifyDataSetChanged();
			listView.setOnItemClickListener(new OnItemClickListener() {
				
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					String deleteID = null;
					try {
						// Moving the shared cursor here is what lets showRecordMenu read the
						// tapped row's columns.
						cursor.moveToPosition(position);
						// Get the ID
						deleteID = cursor.getString(0);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					showRecordMenu(deleteID,fileName);
				}
			});

		}
	}
	
	/**
	 * The clipboard used is android.content.ClipboardManager, whose setText is deprecated, hence
	 * the warning suppression.
	 */
	@SuppressWarnings("deprecation")
	private void showRecordMenu(final String id,final String fileName) {
		 final ClipboardManager clipboard = (ClipboardManager)
			        getSystemService(CLIPBOARD_SERVICE);
        final CustomDialog dialog = new CustomDialog(SaveRestore.this);
        // The title joins the tapped row's columns 1 and 2, read from the cursor that was just
        // positioned.
        dialog.setTitle(cursor.getString(1) + cursor.getString(2));
        List<String> list = new ArrayList<String>();
        list.add("复制算式");
        list.add("复制结果");
        list.add("复制(算式+结果)");
        list.add("删除该行");
        // Positions 0 to 2 copy text to the clipboard, and 3 asks before deleting the row.
        dialog.setItems(list, new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long itemId) {
				try{
				switch (position) {
				case 0: //复制算式
					// Copying the equation drops "=" and ",", so "1,000+2=" becomes "1000+2"; an
					// empty result only shows a toast.
					String strEq = cursor.getString(1).replace("=", "").replace(",", "");
					if(strEq.equals("")){
						SaveRestore.this.showShortToast("没有算式");
						break;
					}
					clipboard.setText(strEq);
					SaveRestore.this.showShortToast("已复制算式：" + strEq);
					break;
				case 1: //复制结果
					// The result text drops commas only, so "1,000" becomes "1000".
					String strResult = cursor.getString(2).replace(",", "");
					if(strResult.equals("")){
						SaveRestore.this.showShortToast("没有结果");
						break;
					}
					clipboard.setText(strResult);
					SaveRestore.this.showShortToast("已复制结果：" + strResult);
					break;
				case 2: //复制算式+结果
					// Both columns are joined first and then commas are removed, so "12+3=" and
					// "15" give "12+3=15".
					String strAll = cursor.getString(1)+cursor.getString(2);
					strAll = strAll.replace(",", "");
					if(strAll.equals("")){
						SaveRestore.this.showShortToast("没有结果");
						break;
					}
					clipboard.setText(strAll);
					SaveRestore.this.showShortToast("已复制算式+结果：" + strAll);
					break;
				case 3: //删除
					final CustomDialog dialog = new CustomDialog(SaveRestore.this);
					dialog.setTitle("提示");
					dialog.setMessage("你确定要删除这条记录吗？\n此操作不可逆,请谨慎！");
					dialog.setNegativeButton("取消", new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					dialog.setPositiveButton("删除", new OnClickListener() {
						@Override
						public void onClick(View v) {
							// deleteRecord closes the database, so showPreview is rerun on the
							// same file to reopen it and requery the list.
							deleteRecord(Integer.parseInt(id));
							String dbPath = backupRoot + fileName + databaseSuffix + "/" + "history.db";
							File dbFile = new File(dbPath);
							showPreview(dbFile,fileName);
							dialog.dismiss();
						}
					});
					dialog.setCancelable(true);
					dialog.show();
					break;

				default:
					break;
				}
				}catch(Exception e){
					SaveRestore.this.showShortToast("操作失败"+e);
				}
				dialog.dismiss();
			
			}
		});
        dialog.setNegativeButton("取消", null);
        dialog.show();
	}
	
	public void deleteRecord(Integer id) {
		// The id goes into the SQL text directly; because it arrives as an Integer, only a number
		// reaches the statement. Errors from execSQL are dropped and the database is always
		// closed, so the next use needs showPreview to reopen it.
		String sql = "delete from history where _id in (" + id + ")";
		try {
			database.execSQL(sql);
		} catch (Exception ex) {
			// 删除失败时忽略
		} finally {
			database.close();
		}
	}

}
