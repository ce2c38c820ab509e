/*
 * Reports whether any installed activity can handle an ACTION_VIEW intent for the given URI, by
 * querying the package manager.
 */
package com.lanvora.calculator.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class IntentUtils {
    public static boolean canViewUri(Activity activity, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        return !activity.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }
}
