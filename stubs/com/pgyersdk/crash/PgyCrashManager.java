/*
 * Stand-in for the Pgyer SDK's com.pgyersdk.crash.PgyCrashManager (a crash-report service, not
 * rebuilt): register(Context) is where the app signs up for crash reports; nothing is sent here.
 */
package com.pgyersdk.crash;

import android.content.Context;

public class PgyCrashManager {

    /**
     * Empty body; the Pgyer SDK installs a crash handler here.
     */
    public static void register(Context context) {
    }
}
