/*
 * Reads the running app's own package name, icon, label and version into an ApkInfo. Icon and
 * label come from the app's ApplicationInfo, resolved through the context's Resources. The version
 * comes from the PackageManager entry for that package name.
 */
package com.lanvora.calculator.data;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.util.Log;

/**
 * 读取资源工具类
 *
 */
public class ApkInfoReader {

	// The application associated with this resource manager.
	private final Context context;

	private final Resources res;	// Resources

	public ApkInfoReader(Context  context){
		this.context = context;
		// 获得该程序的Resource对象
		res = this.context.getResources();
	}

	public ApkInfo readApkInfo(){
		ApkInfo apkBean = new ApkInfo();
		// 获得该程序的应用信息
		ApplicationInfo appInfo = context.getApplicationInfo();
		apkBean.packageName = appInfo.packageName;
		apkBean.iconId = appInfo.icon;
		apkBean.iconDrawable = res.getDrawable(apkBean.iconId);
		apkBean.programName = res.getText(appInfo.labelRes).toString();
		// If the package lookup throws NameNotFoundException, the error is only logged, so
		// versionCode stays 0 and versionName stays null in the returned object.
		try {
			// 通过PackageManager获取该程序的信息
			PackageInfo packInfo = context.getPackageManager().getPackageInfo(apkBean.packageName, 0);
			apkBean.versionCode = packInfo.versionCode; // 得到版本信息
			apkBean.versionName = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.d("ResourceUtil", e.toString());
		}
		return apkBean;
	}

}
