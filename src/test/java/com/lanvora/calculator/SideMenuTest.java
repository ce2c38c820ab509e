/*
 * Tests the sliding menu on the main screen and the screens its rows open. `open` keeps the
 * current `MainActivity` and its menu, then empties the started-intent queue, so that later
 * `getNextStartedActivity` calls see only what the menu started. It then clicks `out` to show the
 * menu. `clickMenu` returns the intent a row started, `build` checks that intent's target class
 * and then creates that screen, and `backCloses` checks that the screen's back key finishes it.
 * After a restart, tests call `open` again with the rebuilt main screen, so `main` and `menu`
 * always refer to the live one.
 */
package com.lanvora.calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvora.calculator.donate.Donate;
import com.lanvora.calculator.menu.RippleLayout;
import com.lanvora.calculator.secure.EncryptedPreferences;
import com.myappmenu.slidingmenu.lib.SlidingMenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SideMenuTest {
    private Application app;
    private MainActivity main;
    private SlidingMenu menu;

    @Before
    public void setUp() {
        app = AppTestSupport.app();
        open(AppTestSupport.startMain());
    }

    private void open(MainActivity activity) {
        main = activity;
        menu = main.getSlidingMenu();
        // The empty body is intended: each call pops one recorded intent, and the loop stops when
        // none is left.
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
        main.findViewById(R.id.out).performClick();
        // The menu must be showing, or clicks on its rows would test nothing.
        assertTrue(menu.isMenuShowing());
    }

    private Intent clickMenu(int id) {
        menu.findViewById(id).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    private static <T extends Activity> T build(Intent intent, Class<T> screen) {
        // Fails early with a clear message when the intent targets another screen.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void backCloses(Activity screen) {
        screen.findViewById(R.id.back).performClick();
        assertTrue(screen.isFinishing());
    }

    private EncryptedPreferences settings() {
        return new EncryptedPreferences(app, "setting_infos", 0);
    }

    @Test
    public void menuRowsStartTheirScreens() {
        // `rows` and `screens` are parallel arrays: the row at index i must start `screens[i]`.
        int[] rows = {R.id.help, R.id.qes, R.id.about, R.id.message, R.id.share, R.id.set,
                R.id.donat, R.id.tohb, R.id.bmi, R.id.gs, R.id.jz};
        Class<?>[] screens = {Help.class, Question.class, About.class, Feedback.class, Share.class,
                Set.class, Donate.class, Hb.class, Bmi.class, Gerensds.class, SysActivity.class};
        for (int i = 0; i < rows.length; i++) {
            assertEquals(screens[i].getName(), clickMenu(rows[i]).getComponent().getClassName());
        }
        // Backing out of `Donate` finishes only that screen, while the main screen stays. The `e`
        // row finishes the main screen.
        backCloses(build(clickMenu(R.id.donat), Donate.class));
        assertFalse(main.isFinishing());
        menu.findViewById(R.id.e).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void rateRowOpensTheMarketOnlyWhenSomethingViewsIt() {
        // While nothing resolves the market link, the `up` row falls back to `Share`.
        assertEquals(Share.class.getName(), clickMenu(R.id.up).getComponent().getClassName());

        Uri market = Uri.parse("market://details?id=" + app.getPackageName());
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.example.store";
        store.activityInfo.name = "Store";
        // Once a store resolves the link, `up` opens it with `ACTION_VIEW`, the market data and
        // `FLAG_ACTIVITY_NEW_TASK`, and shows a toast.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, market), store);
        Intent opened = clickMenu(R.id.up);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(market, opened.getData());
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals("五星+好评哟", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nightBoxSwitchesNightModeAndRestarts() {
        // `wabg` is preset to 1 to show that the night box clears it when night mode is turned on.
        settings().createEditor().putInt("wabg", 1).commit();
        CheckBox night = menu.findViewById(R.id.night);
        assertFalse(night.isChecked());
        // Checking the box stores `night` = 1 and `wabg` = 0, and then finishes the main screen
        // for a restart.
        night.performClick();
        assertEquals(1, settings().getInt("night", 0));
        assertEquals(0, settings().getInt("wabg", 1));
        assertTrue(main.isFinishing());
        Intent restart = shadowOf(main).getNextStartedActivity();

        // Reopens the menu on the restarted main screen. `Help` then resolves `colorPrimary` to
        // `nightcolor`, showing that night mode reaches other screens.
        open(build(restart, MainActivity.class));
        Help help = build(clickMenu(R.id.help), Help.class);
        TypedValue primary = new TypedValue();
        help.getTheme().resolveAttribute(android.R.attr.colorPrimary, primary, true);
        assertEquals(app.getColor(R.color.nightcolor), primary.data);
        backCloses(help);

        // The box is read again from the new menu, where it starts checked. Clicking it stores
        // `night` = 0 and restarts the main screen once more.
        night = menu.findViewById(R.id.night);
        assertTrue(night.isChecked());
        night.performClick();
        assertEquals(0, settings().getInt("night", 1));
        assertTrue(main.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void faqHeadersFoldTheirSectionsAndFeedbackOpens() {
        Question faq = build(clickMenu(R.id.qes), Question.class);
        // Each triple is a header, the section it folds and its arrow view.
        int[][] parts = {{R.id.qd, R.id.qsd, R.id.di}, {R.id.qj, R.id.qsj, R.id.ji}, {R.id.qh, R.id.qsh, R.id.hi}};
        for (int[] part : parts) {
            View header = faq.findViewById(part[0]);
            View section = faq.findViewById(part[1]);
            View arrow = faq.findViewById(part[2]);
            assertEquals(View.VISIBLE, section.getVisibility());
            // The first click hides the section and sets the arrow to `green_down`. The second
            // click shows it again with `green_up`.
            header.performClick();
            assertEquals(View.GONE, section.getVisibility());
            assertEquals(R.drawable.green_down, shadowOf(arrow.getBackground()).getCreatedFromResId());
            header.performClick();
            assertEquals(View.VISIBLE, section.getVisibility());
            assertEquals(R.drawable.green_up, shadowOf(arrow.getBackground()).getCreatedFromResId());
        }
        faq.findViewById(R.id.qsg).performClick();
        assertEquals(Feedback.class.getName(), shadowOf(faq).getNextStartedActivity().getComponent().getClassName());
        backCloses(faq);
    }

    @Test
    public void feedbackSendsTypedTextThroughTheChooser() {
        Feedback feedback = build(clickMenu(R.id.message), Feedback.class);
        // An empty text shows a toast and starts nothing.
        feedback.findViewById(R.id.feedback_send).performClick();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(feedback).getNextStartedActivity());

        ((EditText) feedback.findViewById(R.id.feedback_text)).setText("希望加个汇率换算");
        feedback.findViewById(R.id.feedback_send).performClick();
        // Typed text goes out as `ACTION_SEND` with the text in `EXTRA_TEXT`, wrapped in a chooser
        // intent.
        Intent chooser = shadowOf(feedback).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("希望加个汇率换算", send.getStringExtra(Intent.EXTRA_TEXT));
        backCloses(feedback);
    }

    @Test
    public void rippleRedrawsTheLiveRowWhenItEnds() {
        RippleLayout row = (RippleLayout) LayoutInflater.from(main).inflate(R.layout.popup_menu_item, null);
        // The row needs a size before a touch can start the ripple. The touch at (10, 10) lies
        // inside it.
        row.layout(0, 0, 300, 400);
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        boolean[] mesh = {true}; // the row still shows the warped snapshot
        // `drawBitmapMesh` is overridden so each draw reports whether the row still drew the
        // warped snapshot.
        Canvas canvas = new Canvas(Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawBitmapMesh(Bitmap b, int w, int h, float[] v, int vo, int[] c, int co, Paint p) {
                mesh[0] = true;
            }
        };
        boolean redrawn = false;
        // Each pass clears the flag and the invalidation record, advances the looper 1 ms, notes
        // whether the row was invalidated, and then draws. The loop ends on the first draw without
        // a mesh, so `redrawn` tells whether the step that ended the ripple asked for a redraw of
        // the live row.
        while (mesh[0]) {
            mesh[0] = false;
            shadowOf(row).clearWasInvalidated();
            ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
            redrawn = shadowOf(row).wasInvalidated();
            row.draw(canvas);
        }
        assertTrue(redrawn);
    }

    @Test
    public void aboutAndUpdateShowTheInstalledVersion() throws Exception {
        // The version is read from the package manager so the test holds for any build.
        String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        About about = build(clickMenu(R.id.about), About.class);
        assertEquals(app.getString(R.string.app_name), ((TextView) about.findViewById(R.id.about_name)).getText().toString());
        assertEquals("版本 " + version, ((TextView) about.findViewById(R.id.about_version)).getText().toString());
        backCloses(about);

        // `Set` prepares media, so an empty `MediaInfo` is registered before it is built.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        Set set = build(clickMenu(R.id.set), Set.class);
        // With background data on, `setup` opens `Update_App` rather than showing the network
        // toast.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setBackgroundDataSetting(true);
        set.findViewById(R.id.setup).performClick();
        Update_App update = build(shadowOf(set).getNextStartedActivity(), Update_App.class);
        assertEquals("当前版本 " + version, ((TextView) update.findViewById(R.id.update_version)).getText().toString());
        backCloses(update);
    }
}
