package com.lanvora.calculator.util;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

public class DayNightHelper {

    /**
     * The window has a status-bar colour only from API 21; on older devices nothing changes.
     */
    public static void setStatusBarColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().setStatusBarColor(color);
        }
    }
}
