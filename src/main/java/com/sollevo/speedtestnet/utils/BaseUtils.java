/*
 * Static helpers that read the app's version name, show a short toast, and close an activity only
 * when exit is requested twice within two seconds.
 */
package com.sollevo.speedtestnet.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.Toast;

@SuppressLint("NewApi")
public class BaseUtils {

	public BaseUtils() {

	}

	public static String getVersion(Context context) {// 获取版本号
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(),
					0);
			return info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			// Returns an empty string instead of null when the package lookup fails.
			return "";
		}
	}

	public static void toast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Shared by all callers; starting at 0 means the first call always only shows the toast.
	 */
	public static long mLastTime = 0;

	public static void doubleBackExit(Activity ac) {
		long mTime = System.currentTimeMillis();
		// For example, calls at t=10000 and t=11500 differ by 1500 ms, so the second call finishes
		// the activity and exits; a gap above 2000 ms restarts the window.
		if ((mTime - mLastTime) > 2000) {
			mLastTime = mTime;
			toast(ac, "再次点击退出程序");
		} else {
			ac.finish();
			System.exit(0);
		}
	}
}
