/*
 * Tests the settings screen `Set` under Robolectric, checking that each control stores its value
 * in the encrypted "setting_infos" preferences and that the main calculator screen acts on it.
 * `setUp` launches `MainActivity`, clicks its settings key and builds `Set` from the started
 * intent. The fields `main`, `mainCtl`, `set` and `prefs` are shared by every test and get
 * replaced whenever a screen is rebuilt. `backToMain` is the required step between changing a
 * setting and pressing calculator keys: it finishes `Set`, pauses and resumes the main screen,
 * then runs its delayed tasks. Dialog tests always act on the most recent `AlertDialog` that
 * Robolectric recorded.
 */
package com.lanvora.calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.lanvora.calculator.secure.EncryptedPreferences;
import com.lanvora.calculator.util.ThemePrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SetTest {
    private ActivityController<MainActivity> mainCtl;
    private MainActivity main;
    private Set set;
    private EncryptedPreferences prefs;

    @Before
    public void setUp() {
        // Registers an empty `MediaInfo` for every data source, because `ShadowMediaPlayer`
        // rejects sources it has no info for. It must run before the launch, which can prepare
        // media.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
        AppTestSupport.prepareDevice();
        AppTestSupport.skipFirstRun();
        // The controller is kept so tests can drive the main screen's lifecycle later, for example
        // the pause and resume in `backToMain`.
        mainCtl = AppTestSupport.launch();
        main = mainCtl.get();
        set = openSet();
        // Reads the same store and mode that the screens write to. Each `getInt` reads the current
        // state, so one instance serves the whole test.
        prefs = new EncryptedPreferences(main, "setting_infos", 0);
        // as after the guide's defaults: no wallpaper background
        sw(R.id.wabg).setChecked(false);
    }

    private Set openSet() {
        main.findViewById(R.id.set).performClick();
        // Pops the intent recorded by the click, so `Set` is built with whatever that intent
        // carries.
        Intent i = shadowOf(main).getNextStartedActivity();
        // `setup()` runs create, start, resume and the following steps, so the returned screen
        // already has its views and listeners in place.
        return Robolectric.buildActivity(Set.class, i).setup().get();
    }

    private Switch sw(int id) {
        return (Switch) set.findViewById(id);
    }

    private void click(int id) {
        set.findViewById(id).performClick();
    }

    /** Leaves Set and lets the main screen resume and run its delayed tasks. */
    private void backToMain() {
        click(R.id.back);
        assertTrue(set.isFinishing());
        // Makes the main screen go through `onResume` again after the settings change, before any
        // key is pressed.
        mainCtl.pause().resume();
        // Advances the simulated clock by two seconds so that tasks the main screen posted with a
        // delay actually run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private void keys(int... ids) {
        for (int id : ids) main.findViewById(id).performClick();
    }

    private String field() {
        return ((TextView) main.findViewById(R.id.input)).getText().toString();
    }

    @Test
    public void switchesStoreTheirKeysAndMainScreenAndSoundFollow() {
        // `ids` and `keys` are parallel arrays. The switch at index i stores under `keys[i]`; for
        // example, `va` writes "v".
        int[] ids = {R.id.speech, R.id.re_speech, R.id.piano, R.id.va, R.id.qian, R.id.codq, R.id.wabg};
        String[] keys = {"speech", "re_speech", "piano", "v", "qian", "codq", "wabg"};
        for (int i = 0; i < ids.length; i++) {
            sw(ids[i]).setChecked(true);
            // The default of -1 tells a missing key apart from a stored 0.
            assertEquals(keys[i], 1, prefs.getInt(keys[i], -1));
            sw(ids[i]).setChecked(false);
            assertEquals(keys[i], 0, prefs.getInt(keys[i], -1));
        }
        // After the loop `speech` is off, and `piano` is enabled only while `speech` is on.
        assertFalse(sw(R.id.piano).isEnabled());
        sw(R.id.speech).setChecked(true);
        assertTrue(sw(R.id.piano).isEnabled());
        // Preloads `night` = 1 to show that turning `wabg` on clears it, so the two are not left
        // on together.
        prefs.createEditor().putInt("night", 1).commit();
        sw(R.id.wabg).setChecked(true);
        assertEquals(0, prefs.getInt("night", -1));
        sw(R.id.wabg).setChecked(false);

        sw(R.id.speech).setChecked(false);
        // Case with speech and `qian` off: the view `vc` is hidden, 1234×1 = 1234 shows ungrouped
        // as "1234", and no key sound plays.
        backToMain();
        assertEquals(View.GONE, main.findViewById(R.id.vc).getVisibility());
        keys(R.id.one, R.id.two, R.id.three, R.id.four, R.id.mul, R.id.one, R.id.equal);
        assertEquals("1234", field());
        assertFalse(shadowOf(main.soundService.soundPool).wasResourcePlayed(R.raw.num1));

        // Reopened because `backToMain` finished the previous `Set`.
        set = openSet();
        sw(R.id.speech).setChecked(true);
        sw(R.id.va).setChecked(true);
        sw(R.id.qian).setChecked(true);
        backToMain();
        assertEquals(View.VISIBLE, main.findViewById(R.id.vc).getVisibility());
        // `c` clears the last result first. With `qian` on, the same 1234×1 shows as "1,234", and
        // with speech on, pressing 1 plays `num1`.
        keys(R.id.c, R.id.one, R.id.two, R.id.three, R.id.four, R.id.mul, R.id.one, R.id.equal);
        assertEquals("1,234", field());
        assertTrue(shadowOf(main.soundService.soundPool).wasResourcePlayed(R.raw.num1));
    }

    @Test
    public void decimalPlacesChoiceLimitsTheNextResult() {
        click(R.id.bao);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = d.findViewById(R.id.blend_dialog_nextview);
        // The list holds "-1" followed by "0" to "20", which is 22 entries. Position p therefore
        // stands for p − 1.
        assertEquals(22, list.getCount());
        assertEquals("-1", list.getAdapter().getItem(0));
        assertEquals("20", list.getAdapter().getItem(21));
        // Position 0 is -1, shown as the unlimited label and stored in `bn` as -1.
        list.performItemClick(null, 0, 0);
        assertEquals("不限", ((TextView) set.findViewById(R.id.bnum)).getText().toString());
        assertEquals(-1, prefs.getInt("bn", 0));
        click(R.id.bao);
        list = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.blend_dialog_nextview);
        // Position 3 maps to 3 − 1 = 2 places, so the label becomes "2位" and `bn` becomes 2. The
        // choice also dismisses the dialog.
        list.performItemClick(null, 3, 3);
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("2位", ((TextView) set.findViewById(R.id.bnum)).getText().toString());
        assertEquals(2, prefs.getInt("bn", 0));
        backToMain();
        // 10 ÷ 3 = 3.333…, which under `bn` = 2 shows as "3.33".
        keys(R.id.one, R.id.zero, R.id.divide, R.id.three, R.id.equal);
        assertEquals("3.33", field());
    }

    @Test
    public void layoutStyleRecreatesMainWithTheOtherDelKey() {
        click(R.id.buju);
        // Item 1 of the layout dialog stores `buju` = 1 and changes the `bdel` label.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("C-÷-×-DEL", ((TextView) set.findViewById(R.id.bdel)).getText().toString());
        assertEquals(1, prefs.getInt("buju", 0));
        backToMain();
        // Returning from `Set` after a layout change finishes the main screen and starts a fresh
        // one, which is rebuilt here from that restart intent.
        assertTrue(main.isFinishing());
        Intent restart = shadowOf(main).getNextStartedActivity();
        main = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // With `buju` = 1 the layout shows the `bksps` key and hides `bksp`.
        assertEquals(View.VISIBLE, main.findViewById(R.id.bksps).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.bksp).getVisibility());
        // `bn` is written directly and `Set` is reopened, so the labels checked here are read from
        // preferences rather than kept from the earlier screen.
        prefs.createEditor().putInt("bn", -1).commit();
        set = openSet();
        assertEquals("不限", ((TextView) set.findViewById(R.id.bnum)).getText().toString());
        assertEquals("C-÷-×-DEL", ((TextView) set.findViewById(R.id.bdel)).getText().toString());
    }

    @Test
    public void themeChoiceIsStoredAndRestartsInIt() {
        // The theme number lives under this key in `ThemePrefs`. Every read below passes 8 as the
        // default.
        String key = set.getString(R.string.change_theme_key);
        click(R.id.theme);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        GridView grid = (GridView) shadowOf(d).getView();
        // One cell per theme, 12 in all.
        assertEquals(12, grid.getCount());
        // Only the current theme's cell, here 8, carries the `ic_done_white` check mark. Cell 0
        // has none.
        assertNull(((ImageView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.img_2)).getDrawable());
        ImageView mark = grid.getAdapter().getView(8, null, grid).findViewById(R.id.img_2);
        assertEquals(R.drawable.ic_done_white, shadowOf(mark.getDrawable()).getCreatedFromResId());
        // Passes cell 8's view as the recycled view for position 0. The adapter must clear the
        // mark, or a stale check would show on the wrong cell.
        View reused = grid.getAdapter().getView(0, grid.getAdapter().getView(8, null, grid), grid);
        assertNull(((ImageView) reused.findViewById(R.id.img_2)).getDrawable());
        // Picking cell 1 stores 1 and finishes `Set`. The restarted `Set` opens in `BrownTheme`,
        // with `brown_round` on `vtheme`.
        grid.performItemClick(null, 1, 1);
        assertEquals(1, ThemePrefs.getValue(set, key, 8));
        assertTrue(set.isFinishing());
        set = Robolectric.buildActivity(Set.class, shadowOf(set).getNextStartedActivity()).setup().get();
        assertEquals(R.style.BrownTheme, set.getThemeResId());
        assertEquals(R.drawable.brown_round,
                shadowOf(((ImageView) set.findViewById(R.id.vtheme)).getDrawable()).getCreatedFromResId());

        // With `night` on, picking a theme first opens a night-mode question. The theme stays 1
        // until that dialog is answered.
        prefs.createEditor().putInt("night", 1).commit();
        click(R.id.theme);
        grid = (GridView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        grid.performItemClick(null, 5, 5);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("夜间模式:", shadowOf(ask).getTitle().toString());
        assertEquals(1, ThemePrefs.getValue(set, key, 8));
        // The positive answer turns `night` off and stores theme 5. The looper is idled so the
        // posted work runs before the checks.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, prefs.getInt("night", 1));
        assertEquals(5, ThemePrefs.getValue(set, key, 8));
        set = Robolectric.buildActivity(Set.class, shadowOf(set).getNextStartedActivity()).setup().get();
        // Theme 5 restarts `Set` in `DeepPurpleTheme`.
        assertEquals(R.style.DeepPurpleTheme, set.getThemeResId());
    }

    @Test
    public void leavingSettingsShutsItsSpeechEngineDown() {
        main.findViewById(R.id.set).performClick();
        ActivityController<Set> screen = Robolectric.buildActivity(Set.class, shadowOf(main).getNextStartedActivity()).setup();
        // Takes the engine that `Set` created while it was set up, so its shutdown can be checked
        // after `destroy()`.
        TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        screen.pause().stop().destroy();
        assertTrue(shadowOf(engine).isShutdown());
    }

    private Intent next() {
        return shadowOf(set).getNextStartedActivity();
    }

    private String latestTitle() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    @Test
    public void otherRowsOpenTheirTargets() {
        // Before any `onInit` call the dialog shows one title. After `onInit(SUCCESS)` it shows
        // the other title, with a message naming the engine.
        click(R.id.checktts);
        assertEquals("你当前设备[支持]:", latestTitle());
        set.onInit(TextToSpeech.SUCCESS);
        click(R.id.checktts);
        assertEquals("你当前设备[不支持]:", latestTitle());
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("谷歌文字转语音引擎"));

        click(R.id.setcal);
        assertTrue(next().hasCategory(Intent.CATEGORY_APP_CALCULATOR));
        click(R.id.setshare);
        assertEquals(Share.class.getName(), next().getComponent().getClassName());
        click(R.id.setabout);
        assertEquals(About.class.getName(), next().getComponent().getClassName());

        ConnectivityManager cm = (ConnectivityManager) set.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With background data on and the default active network, `setup` opens `Update_App`.
        shadowOf(cm).setBackgroundDataSetting(true);
        click(R.id.setup);
        assertEquals(Update_App.class.getName(), next().getComponent().getClassName());
        // With no active network, `setup` starts nothing and shows a toast. `setapp` also shows a
        // toast of its own.
        shadowOf(cm).setActiveNetworkInfo(null);
        click(R.id.setup);
        assertNull(next());
        assertEquals("网络连接异常，请稍后重试", ShadowToast.getTextOfLatestToast());
        click(R.id.setapp);
        assertEquals("没有网络", ShadowToast.getTextOfLatestToast());

        // `exit` starts the home screen, finishes the main screen and kills the process, which
        // `ShadowProcess` records.
        click(R.id.exit);
        assertTrue(next().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(main.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        click(R.id.back);
        assertTrue(set.isFinishing());
    }

    @Test
    public void rateRowTakesMarketThenWebThenErrorDialog() {
        // Makes `startActivity` throw when no activity resolves the intent, so each fallback in
        // the rate row can be reached.
        shadowOf(main.getApplication()).checkActivities(true);
        // With nothing able to view either link, no intent is started and the error dialog
        // appears.
        click(R.id.setlike);
        assertNull(next());
        assertEquals("很抱歉，出现以下问题！", latestTitle());

        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://a.25pp.com/pro"));
        // Once only the web link resolves, the rate row falls back to it and shows a toast.
        shadowOf(set.getPackageManager()).addResolveInfoForIntent(web, browser());
        click(R.id.setlike);
        assertEquals(web.getData(), next().getData());
        assertEquals("正在为你转到应用市场下载地址", ShadowToast.getTextOfLatestToast());

        Uri market = Uri.parse("market://details?id=com.lanvora.calculator");
        // Once the market link resolves too, it is preferred over the web link.
        shadowOf(set.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, market), browser());
        click(R.id.setlike);
        assertEquals(market, next().getData());
        assertEquals("请给我五星好评吧", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Builds a minimal match for `addResolveInfoForIntent`. Only the package and activity names
     * are filled in.
     */
    private static ResolveInfo browser() {
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new android.content.pm.ActivityInfo();
        ri.activityInfo.packageName = "com.example.store";
        ri.activityInfo.name = "View";
        return ri;
    }
}
