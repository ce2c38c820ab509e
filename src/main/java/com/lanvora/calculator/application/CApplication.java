/*
 * At process start, swaps the MONOSPACE system font for the bundled calculator font, then
 * registers the crash reporter.
 */
package com.lanvora.calculator.application;

import android.app.Application;

import com.pgyersdk.crash.PgyCrashManager;

public class CApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        FontReplacer.replaceSystemFont(this, "MONOSPACE","fonts/CalculatorFont.ttf");
        PgyCrashManager.register(this);
    }
}
