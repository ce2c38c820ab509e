/*
 * Checks how each screen chooses its style from three stored values: the theme number in
 * `ThemePrefs`, plus `wabg` and `night` in "setting_infos". `settings` writes all three before a
 * screen or helper reads them. `NORMAL`, `BAR` and `COLORS` are parallel tables indexed by theme
 * number 0–11. In them, `wabg` = 1 selects the `BAR` style, otherwise `night` = 1 selects
 * `NightTheme`, and otherwise `NORMAL` is used. The last test covers `ThemePrefs` itself and where
 * it stores the theme.
 */
package com.lanvora.calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Resources;
import android.util.TypedValue;

import com.lanvora.calculator.guide.Guide;
import com.lanvora.calculator.secure.EncryptedPreferences;
import com.lanvora.calculator.util.ThemeHelper;
import com.lanvora.calculator.util.ThemePrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class ThemeTest {
    /**
     * Index is the stored theme number. For example, 1 is `BrownTheme`, 5 is `DeepPurpleTheme` and
     * 8 is `DefaultTheme`, which matches the picks in `SetTest`.
     */
    private static final int[] NORMAL = {R.style.RedTheme, R.style.BrownTheme, R.style.BlueTheme,
            R.style.BlueGreyTheme, R.style.YellowTheme, R.style.DeepPurpleTheme, R.style.PinkTheme,
            R.style.GreenTheme, R.style.DefaultTheme, R.style.OrangeTheme, R.style.YaGreeTheme, R.style.BlackTheme};
    /**
     * These are used when `wabg` is 1. They keep the same order and colour as `NORMAL`, but
     * `windowActionBar` is set.
     */
    private static final int[] BAR = {R.style.RedTheme8, R.style.BrownTheme8, R.style.BlueTheme8,
            R.style.BlueGreyTheme8, R.style.YellowTheme8, R.style.DeepPurpleTheme8, R.style.PinkTheme8,
            R.style.GreenTheme8, R.style.DefaultTheme8, R.style.OrangeTheme8, R.style.YaGreeTheme8, R.style.BlackTheme8};
    /**
     * The colour for each index; for example, 8 gives `qgreen`.
     */
    private static final int[] COLORS = {R.color.red, R.color.brown, R.color.blue, R.color.blue_grey,
            R.color.yellow, R.color.deep_purple, R.color.pink, R.color.green, R.color.qgreen,
            R.color.orange, R.color.ya_green, R.color.hblack};
    private Application app;
    private String key;

    @Before
    public void setUp() {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
        AppTestSupport.prepareDevice();
        AppTestSupport.skipFirstRun();
        app = AppTestSupport.app();
        key = app.getString(R.string.change_theme_key);
    }

    private void settings(int theme, int wabg, int night) {
        ThemePrefs.putValue(app, key, theme);
        new EncryptedPreferences(app, "setting_infos", 0).createEditor()
                .putInt("wabg", wabg).putInt("night", night).commit();
    }

    private int setTheme(MainActivity main) {
        main.findViewById(R.id.set).performClick();
        Intent i = shadowOf(main).getNextStartedActivity();
        // `create()` alone is enough, since the style is already applied by then.
        return Robolectric.buildActivity(Set.class, i).create().get().getThemeResId();
    }

    private int guideTheme() {
        return Robolectric.buildActivity(Guide.class).create().get().getThemeResId();
    }

    @Test
    public void screensAndGuideOpenInTheChosenStyle() {
        MainActivity main = AppTestSupport.launch().get();
        settings(3, 0, 0);
        assertEquals(R.style.BlueGreyTheme, setTheme(main));
        settings(3, 0, 1);
        assertEquals(R.style.NightTheme, setTheme(main));
        // Settings are written again right before each screen is built, so each check reads
        // exactly the values it names.
        settings(3, 0, 1);
        assertEquals(R.style.NightTheme, guideTheme());
        settings(3, 1, 0);
        assertEquals(R.style.BlueGreyTheme8, setTheme(main));
        settings(3, 1, 0);
        assertEquals(R.style.BlueGreyTheme8, guideTheme());
    }

    private static TypedValue attr(Resources.Theme theme, int attr) {
        TypedValue v = new TypedValue();
        theme.resolveAttribute(attr, v, true);
        return v;
    }

    @Test
    public void themeHelperPicksNormalActionBarOrNightStyleInTheThemeColour() {
        Activity a = Robolectric.buildActivity(Activity.class).create().get();
        int[][] wabgNight = {{0, 0}, {1, 0}, {0, 1}, {1, 1}};
        for (int t = 0; t < 12; t++) {
            for (int[] wn : wabgNight) {
                settings(t, wn[0], wn[1]);
                ThemeHelper.applyTheme(a, ThemeHelper.loadTheme(a));
                // For example, with t = 3: `wabg` 1 and `night` 1 give `BlueGreyTheme8`, `wabg` 0
                // and `night` 1 give `NightTheme`, and both 0 give `BlueGreyTheme`.
                int expected = wn[0] == 1 ? BAR[t] : wn[1] == 1 ? R.style.NightTheme : NORMAL[t];
                assertEquals(t + "/" + wn[0] + wn[1], expected, a.getThemeResId());
            }
            int colour = app.getColor(COLORS[t]);
            // The colour follows only the theme number, even while the last written settings have
            // both `wabg` and `night` on.
            assertEquals(colour, ThemeHelper.getThemeColor(a));
            for (int style : new int[] {NORMAL[t], BAR[t]}) {
                Resources.Theme theme = app.getResources().newTheme();
                theme.applyStyle(style, true);
                // Both styles for one theme share `colorPrimary`. Only the `BAR` style has a
                // non-zero `windowActionBar`.
                assertEquals(colour, attr(theme, android.R.attr.colorPrimary).data);
                assertEquals(style == BAR[t] ? 1 : 0, attr(theme, android.R.attr.windowActionBar).data == 0 ? 0 : 1);
            }
        }
        Resources.Theme night = app.getResources().newTheme();
        night.applyStyle(R.style.NightTheme, true);
        // The night style's background is distinct from its `themeColor`.
        assertNotEquals(attr(night, android.R.attr.windowBackground).data, attr(night, R.attr.themeColor).data);
        // An out-of-range number such as 42 falls back to `DEFAULT` and `DefaultTheme`.
        settings(42, 0, 0);
        assertEquals(ThemeHelper.ThemeType.DEFAULT, ThemeHelper.loadTheme(a));
        ThemeHelper.applyTheme(a, ThemeHelper.loadTheme(a));
        assertEquals(R.style.DefaultTheme, a.getThemeResId());
    }

    @Test
    public void themePrefsRoundTripsEachType() {
        ThemePrefs.putValue(app, "s", "红");
        ThemePrefs.putValue(app, "i", 7);
        ThemePrefs.putValue(app, "b", true);
        ThemePrefs.putValue(app, "f", 1.5f);
        ThemePrefs.putValue(app, "l", 1L << 40);
        ThemePrefs.putValue(app, "d", 2.5);
        assertEquals("红", ThemePrefs.getValue(app, "s", ""));
        assertEquals(7, ThemePrefs.getValue(app, "i", 0));
        assertEquals(true, ThemePrefs.getValue(app, "b", false));
        assertEquals(1.5f, ThemePrefs.getValue(app, "f", 0f));
        assertEquals(1L << 40, ThemePrefs.getValue(app, "l", 0L));
        // A double comes back only as text: read with a string default, 2.5 gives "2.5".
        assertEquals("2.5", ThemePrefs.getValue(app, "d", ""));
        assertEquals(9, ThemePrefs.getValue(app, "missing", 9));
        // The type read follows the default's type. An int key read with a `Double` or null
        // default gives null.
        assertNull(ThemePrefs.getValue(app, "i", 2.0));
        assertNull(ThemePrefs.getValue(app, "i", null));
        ThemePrefs.putValue(app, key, 4);
        assertEquals(ThemeHelper.ThemeType.YELLOW, ThemeHelper.loadTheme(app));
        // `ThemePrefs` keeps the theme in the encrypted "theme" store, where 4 stands for
        // `YELLOW`.
        assertEquals(4, new EncryptedPreferences(app, "theme", 0).getInt(key, 8));
    }
}
