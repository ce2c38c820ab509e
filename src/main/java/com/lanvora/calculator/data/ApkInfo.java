/*
 * Plain holder, filled by ApkInfoReader, for one app's package name, icon id and drawable, label
 * and version; toString lists every field for logging.
 */
package com.lanvora.calculator.data;

import android.graphics.drawable.Drawable;

/**
 * apk 相关信息
 */
public class ApkInfo {

	public String packageName;  //包名
	public int iconId;    // icon id
	public Drawable iconDrawable;
	public String programName; // 程序名称
	public int versionCode;  // int 版本号
	public String versionName; // 版本名称

	@Override
	public String toString() {
		return "ApkInfo [packageName=" + packageName + ", iconId=" + iconId
				+ ", iconDrawable=" + iconDrawable + ", programName="
				+ programName + ", versionCode=" + versionCode
				+ ", versionName=" + versionName + "]";
	}
	
	
}
