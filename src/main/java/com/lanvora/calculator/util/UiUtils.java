package com.lanvora.calculator.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

public class UiUtils {
    /**
     * Shows the text as a short toast.
     */
    public static void showMessage(Activity activity, String text) {
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Views the uri when some app can; otherwise says that nothing can open it.
     */
    public static void handleResultUri(Activity activity, Uri uri) {
        if (IntentUtils.canViewUri(activity, uri)) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } else {
            showMessage(activity, "没有可以打开该链接的应用");
        }
    }
}
