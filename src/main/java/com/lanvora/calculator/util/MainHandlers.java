package com.lanvora.calculator.util;

import android.os.Handler;
import android.os.Looper;

public class MainHandlers {
    /**
     * A Handler on the main looper: what is posted to it runs on the UI thread.
     */
    public static Handler getHandler() {
        return new Handler(Looper.getMainLooper());
    }
}
