/*
 * Turns the stored colour theme into an activity style. loadTheme reads a number from the "theme"
 * preferences and maps it to a ThemeType. applyTheme picks that theme's pair of styles and chooses
 * between them using the "wabg" and "night" flags in "setting_infos". getThemeColor turns the same
 * number into a colour. applyTheme has to run before the activity builds its views, as Base does
 * in onCreate.
 */
package com.lanvora.calculator.util;

import android.app.Activity;
import android.content.Context;

import com.lanvora.calculator.R;
import com.lanvora.calculator.secure.EncryptedPreferences;

public class ThemeHelper {

    public enum ThemeType {
        /**
         * Each constant's number is the value stored in preferences and also its index into
         * THEME_COLORS, so both orders must match.
         */
        RED(0),
        BROWN(1),
        BLUE(2),
        BLUE_GREY(3),
        YELLOW(4),
        DEEP_PURPLE(5),
        PINK(6),
        GREEN(7),
        DEFAULT(8),
        ORANGE(9),
        YAGREE(10),
        HBlack(11);

        private int mValue;

        ThemeType(int value) {
            mValue = value;
        }

        /**
         * This is a linear search. Any unknown number, such as −1 or 12, falls back to DEFAULT.
         */
        public static ThemeType mapValueToTheme(int value) {
            for (ThemeType theme : ThemeType.values()) {
                if (value == theme.getIntValue()) {
                    return theme;
                }
            }
            return DEFAULT;
        }

        static ThemeType getDefault() {
            return DEFAULT;
        }

        public int getIntValue() {
            return mValue;
        }
    }

    public static void applyTheme(Activity activity, ThemeType theme) {
        EncryptedPreferences prefs = new EncryptedPreferences(activity, "setting_infos", Context.MODE_PRIVATE);

        final int bg = prefs.getInt("wabg", 0);

        if (activity == null) {
            return;
        }

        int themeNormal = 0;
        int themeWithActionBar = 0;

        // Each of the 12 constants has a case, so both style ids are set for any of them.
        switch (theme) {
            case RED:
                themeNormal = R.style.RedTheme;
                themeWithActionBar = R.style.RedTheme8;
                break;
            case BROWN:
                themeNormal = R.style.BrownTheme;
                themeWithActionBar = R.style.BrownTheme8;
                break;
            case BLUE:
                themeNormal = R.style.BlueTheme;
                themeWithActionBar = R.style.BlueTheme8;
                break;
            case BLUE_GREY:
                themeNormal = R.style.BlueGreyTheme;
                themeWithActionBar = R.style.BlueGreyTheme8;
                break;
            case YELLOW:
                themeNormal = R.style.YellowTheme;
                themeWithActionBar = R.style.YellowTheme8;
                break;
            case DEEP_PURPLE:
                themeNormal = R.style.DeepPurpleTheme;
                themeWithActionBar = R.style.DeepPurpleTheme8;
                break;
            case PINK:
                themeNormal = R.style.PinkTheme;
                themeWithActionBar = R.style.PinkTheme8;
                break;
            case GREEN:
                themeNormal = R.style.GreenTheme;
                themeWithActionBar = R.style.GreenTheme8;
                break;
            case DEFAULT:
                themeNormal = R.style.DefaultTheme;
                themeWithActionBar = R.style.DefaultTheme8;
                break;
            case ORANGE:
                themeNormal = R.style.OrangeTheme;
                themeWithActionBar = R.style.OrangeTheme8;
                break;
            case YAGREE:
                themeNormal = R.style.YaGreeTheme;
                themeWithActionBar = R.style.YaGreeTheme8;
                break;
            case HBlack:
                themeNormal = R.style.BlackTheme;
                themeWithActionBar = R.style.BlackTheme8;
                break;
        }

        // A "wabg" value of 1 takes precedence: the action-bar variant is used and "night" is not
        // read. Otherwise a "night" value of 1 selects NightTheme for every colour, and any other
        // value selects the colour's normal style.
        if (bg == 1) {
            activity.setTheme(themeWithActionBar);
        } else {
            final int night = prefs.getInt("night", 0);

            if (night == 1) {
                activity.setTheme(R.style.NightTheme);
            } else {
                activity.setTheme(themeNormal);
            }
        }
    }

    public static ThemeType loadTheme(Context context) {
        EncryptedPreferences prefs = new EncryptedPreferences(context, "theme", Context.MODE_PRIVATE);
        // The key comes from a string resource. When nothing is stored, the default 8 maps to
        // DEFAULT; ThemePrefs writes to this same "theme" file.
        return ThemeType.mapValueToTheme(prefs.getInt(context.getResources().getString(R.string.change_theme_key), 8));
    }

    /** The colours of the themes, in ThemeType order (the swatch order of the theme dialogs). */
    private static final int[] THEME_COLORS = {
            R.color.red, R.color.brown, R.color.blue, R.color.blue_grey,
            R.color.yellow, R.color.deep_purple, R.color.pink, R.color.green,
            R.color.qgreen, R.color.orange, R.color.ya_green, R.color.hblack
    };

    /** The colour of the theme chosen through ThemePrefs. */
    public static int getThemeColor(Context context) {
        // The theme's number is its index into THEME_COLORS. mapValueToTheme keeps it within 0 to
        // 11, and DEFAULT (8) gives qgreen.
        return context.getResources().getColor(THEME_COLORS[loadTheme(context).getIntValue()]);
    }
}
