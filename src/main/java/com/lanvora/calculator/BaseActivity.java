package com.lanvora.calculator;

import com.lanvora.calculator.guide.Base;
import com.lanvora.calculator.util.ThemeHelper;

/**
 * The base of the app's screens: guide/Base's theme, speech and toast, plus what the screens call.
 */
public class BaseActivity extends Base {

    public void showShortToast(String text) {
        showToast(text);
    }

    public int getThemeTextColor() {
        return ThemeHelper.getThemeColor(this);
    }
}
