/*
 * Copies the app's databases and shared_prefs folders into per-name backup folders on external
 * storage, and copies them back on restore. All paths are built as strings. The constructor fixes
 * the app-side folders and the backup root. backupAll fills the target paths, then runs the
 * database copy and the prefs copy in turn. The restore methods rebuild the source path from the
 * root, the backup name and the package suffix. Each step reports its outcome with a short Toast
 * and a boolean.
 */
package com.lanvora.calculator.data;

import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BackupManager {
	
	private String databaseSuffix; 
	private String prefsSuffix;
	private String currentBackupDir; 
	private String backupDir;
	private String appDataDir;
	private String databasesDir;
	private String prefsDir;
	private String backupRoot;
	private String backupDatabaseDir;
	private String backupPrefsDir;
	private String backupDatabasePath;
	private String backupPrefsPath;
	private Context context; 
	
	
	//获取SD卡的根目录
	String sdCardRoot = Environment.getExternalStorageDirectory().getAbsolutePath();

	public BackupManager(Context context){
		this.context = context;
		ApkInfoReader apkReader = new ApkInfoReader(context);
		ApkInfo apkBean = apkReader.readApkInfo();
		// The app-side folders sit under the data directory, for example dataDir + "/databases",
		// and restore writes into exactly these folders.
		appDataDir = context.getApplicationInfo().dataDir;
		prefsDir = appDataDir + "/shared_prefs" ;
		databasesDir = appDataDir + "/databases";
		// 检测SDCard是否存在
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			backupDir = "/"+ sdCardRoot +"/Android/LanvoRaCalculator/backup/" + currentTimestamp() + "/";
		} else {
			backupDir = "/com.lanvora.calculator/backup/";
			Toast.makeText(context, "没有检测到SD卡，可能无法备份成功", Toast.LENGTH_SHORT).show();
		}
		backupDir = backupDir+apkBean.packageName;
		backupDatabaseDir = backupDir + "/database";
		backupPrefsDir = backupDir + "/shared_prefs";
		// backupRoot is the same root that backupAll uses when storage is mounted. A backup named
		// "a" for package com.lanvora.calculator therefore lands in backupRoot +
		// "a/com.lanvora.calculator/database", which restoreDatabase rebuilds from the root, the
		// name and databaseSuffix.
		backupRoot = "/" + sdCardRoot + "/Android/LanvoRaCalculator/backup/";  //备份文件基地址
		databaseSuffix = "/"+apkBean.packageName+"/database";
		prefsSuffix= "/"+apkBean.packageName+"/shared_prefs";
	}
	

	/**
	 * 备份数据
	 * @param name 备份之后的名字 
	 * @return true：成功   false:失败
	 */
	public boolean backupAll(String name, Context context){
		// Reads the package name again so the target folders are named after it; the name argument
		// picks the backup subfolder.
		ApkInfoReader apkReader = new ApkInfoReader(context);
		ApkInfo apkBean = apkReader.readApkInfo();
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			currentBackupDir = "/"+ sdCardRoot +"/Android/LanvoRaCalculator/backup/" + name + "/";
		} else {
			currentBackupDir = "/com.lanvora.calculator/backup/";
			Toast.makeText(this.context, "没有检测到SD卡，可能无法备份成功", Toast.LENGTH_SHORT).show();
		}
		currentBackupDir = currentBackupDir + apkBean.packageName;
		backupDatabasePath = currentBackupDir + "/database";
		backupPrefsPath = currentBackupDir + "/shared_prefs";
	
		// The && stops early: if the database copy fails, prefs are not copied and false is
		// returned.
		return backupDatabase(name) && backupPrefs(name);
	}
	
	//获取当前时间
	public String currentTimestamp() {
		// The pattern gives the local date and time down to the second.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return format.format(new Date());
	}
	
	/**
	 * 备份数据库
	 * 
	 * @return  true：成功   false:失败
	 */
	private boolean backupDatabase(String name) {
		try {
			FileCopier.copyDirectory(new File(databasesDir),new File(backupDatabasePath));
		} catch (IOException e) {
			e.printStackTrace();
			showToast("备份数据库文件失败");
			return false;
		}
		showToast("备份数据库文件成功"+":"+backupRoot);
		return true;
	}
	
	/**
	 * 备份配置文件
	 * 
	 * @return  true：成功   false:失败
	 */
	private boolean backupPrefs(String name) {
		try {
			FileCopier.copyDirectory(new File(prefsDir),new File(backupPrefsPath));
		} catch (IOException e) {
			e.printStackTrace();
			showToast("备份配置文件失败");
			return false;
		}
		showToast("备份配置文件成功"+":"+backupRoot);
		return true;
	}
	
	/**
	 * 恢复(设置+数据)
	 * @param dName 数据库所在的备份名
	 * @param sName 配置所在的备份名
	 */
	public boolean restoreAll(String dName,String sName){
		// The database is restored first, and prefs only if that succeeded; the two names may
		// point at different backups.
		return restoreDatabase(dName) && restorePrefs(sName);
	}
	
	
	/**
	 * 恢复数据库
	 * @param dName 备份名
	 */
	public boolean restoreDatabase(String dName){
		return copyWithToast(backupRoot + dName+ databaseSuffix, databasesDir,
				"恢复数据库文件成功", "恢复数据库文件失败");
	}
	
	/**
	 * 恢复配置信息
	 * @param sName 备份名
	 */
	public boolean restorePrefs(String sName){
		return copyWithToast(backupRoot + sName + prefsSuffix, prefsDir,
				"恢复配置文件成功", "恢复配置文件失败");
	}
	
	/**
	 * 显示toast信息
	 * 
	 * @param string
	 */
	private final void showToast(String string) {
		Toast.makeText(context, string, Toast.LENGTH_SHORT).show();
	}
	
	
	/**
	 * Shared by both restore methods. Any IOException from the copy turns into the failure toast
	 * and false; otherwise it shows the success toast and returns true.
	 */
	private final boolean copyWithToast(String sourcePath, String targetPath,
			String successMessage, String failureMessage){
		try {
			FileCopier.copyDirectory(new File(sourcePath), new File(targetPath));
		} catch (IOException e) {
			e.printStackTrace();
			showToast(failureMessage);
			return false;
		}
		showToast(successMessage);
		return true;
	}
}
