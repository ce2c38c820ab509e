package com.lanvora.calculator;

/**
 * Holds the log tag MainActivity writes its history-menu failures under.
 */
public class BaseFragActivity {
    public static String TAG = "BaseFragActivity";
}
