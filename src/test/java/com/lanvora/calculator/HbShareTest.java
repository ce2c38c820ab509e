/*
 * Robolectric tests that open the red-packet, share and comfort screens from the main activity and
 * check what each one draws, stores, shows and launches. fromMenu clicks a row in the left-menu
 * fragment, checks that the recorded intent targets the expected class, and builds that activity
 * from the intent through create, start and resume. draw renders a view into a bitmap so two
 * frames can be compared pixel for pixel. idle, message and click drive the paused main looper and
 * the latest alert dialog. Every test starts from setUp's fresh main activity with its looper
 * already drained.
 */
package com.lanvora.calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;
import com.lanvora.calculator.comfort.ComfortActivity;
import com.lanvora.calculator.comfort.LineChartConfigurer;
import com.lanvora.calculator.view.RedPacketResult;
import com.lanvora.calculator.view.RedPacketTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HbShareTest {
    private MainActivity main;

    @Before
    public void setUp() {
        main = AppTestSupport.startMain();
        // Drains tasks posted during startup so menu rows and fragments exist before a test clicks
        // them.
        ShadowLooper.idleMainLooper();
    }

    private <T extends Activity> T fromMenu(int row, Class<T> cls) {
        // The menu rows belong to the fragment's view, not the activity content, so the lookup
        // goes through the fragment manager; the fragment must be attached or getView fails.
        main.getSupportFragmentManager().findFragmentById(R.id.main_left_fragment).getView()
                .findViewById(row).performClick();
        // performClick only records the intent, since Robolectric never starts activities by
        // itself; reading it here also removes it from the queue.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static Bitmap draw(View v) {
        // The view must already be laid out, because createBitmap rejects a zero width or height.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    private static void idle(int ms) {
        // Moves the main looper clock forward by ms and runs every delayed task that falls due,
        // which is what makes animations advance between two draws.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    private static String message() {
        // Reads the most recently shown alert dialog, so a dialog must have appeared before this
        // is called.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Idling after the click lets posted work such as dismissal or resuming the animation run
        // before the test asserts.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Native graphics make draw produce real pixels; without it the bitmaps would not show
     * movement and the sameAs checks would prove nothing.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void redPacketsFallAndATouchedOneOpens() {
        RedPacketTest rain = fromMenu(R.id.tohb, Hb.class).findViewById(R.id.red_packets_view1);
        Bitmap before = draw(rain);
        idle(500);
        // A different frame after 500 ms shows the packets moved by themselves.
        assertFalse(before.sameAs(draw(rain)));
        // Tapping a grid every 16 px over the whole view makes sure at least one touch lands on a
        // packet wherever the packets are.
        for (int y = 0; y < rain.getHeight(); y += 16) {
            for (int x = 0; x < rain.getWidth(); x += 16) {
                rain.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
            }
        }
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("红包提醒", shadowOf(dialog).getTitle().toString());
        // Either outcome passes; the message text is also passed as the assertion message so a
        // failure shows what appeared.
        assertTrue(message(), message().contains("中奖金额累计") || message().contains("下次继续努力"));
        Bitmap paused = draw(rain);
        idle(500);
        // An unchanged frame after 500 ms shows the rain stays paused while the dialog is open;
        // the check after the positive button shows it moves again.
        assertTrue(paused.sameAs(draw(rain)));
        click(AlertDialog.BUTTON_POSITIVE);
        idle(500);
        assertFalse(paused.sameAs(draw(rain)));
    }

    @Test
    public void specialPrizesAreNotSavedAndClearResetsTheTotal() throws Exception {
        Hb hb = fromMenu(R.id.tohb, Hb.class);
        SharedPreferences prefs = hb.getSharedPreferences("config", 0);
        // The listener is a private field, so the test reads it by reflection and feeds chosen
        // results, skipping hit-testing so the prize amounts are exact.
        Field f = RedPacketTest.class.getDeclaredField("onRedPacketClickListener");
        f.setAccessible(true);
        RedPacketTest.OnRedPacketClickListener listener =
                (RedPacketTest.OnRedPacketClickListener) f.get(hb.findViewById(R.id.red_packets_view1));
        listener.onRedPacketClick(new RedPacketResult(true, 5.5f));
        ShadowLooper.idleMainLooper();
        assertTrue(message().contains("抢到了5.5元"));
        // "money" holds the saved running total; -1 as the default proves the key was actually
        // written.
        assertEquals(5.5f, prefs.getFloat("money", -1), 0);
        // These three amounts produce the special message and leave the saved total at 5.5, so
        // they are never added to the stored value.
        for (float prize : new float[] { 82.5f, 67.5f, 75f }) {
            listener.onRedPacketClick(new RedPacketResult(true, prize));
            ShadowLooper.idleMainLooper();
            assertTrue(message().contains("萌妹纸"));
            assertEquals(5.5f, prefs.getFloat("money", -1), 0);
        }
        listener.onRedPacketClick(new RedPacketResult(false, 0));
        ShadowLooper.idleMainLooper();
        assertTrue(message().contains("下次继续努力"));
        // The in-memory total still counts every prize: 5.5 + 82.5 + 67.5 + 75 = 230.5, and the
        // miss adds nothing; the tolerance absorbs float rounding.
        assertEquals(230.5f, hb.totalMoney, 0.001);
        // The neutral button resets both the saved and the in-memory total and confirms it with a
        // toast.
        click(AlertDialog.BUTTON_NEUTRAL);
        assertEquals(0f, prefs.getFloat("money", -1), 0);
        assertEquals(0f, hb.totalMoney, 0);
        assertEquals("已清零", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void alipayButtonsCopyTheirTextsAndStartAlipay() {
        Hb hb = fromMenu(R.id.tohb, Hb.class);
        ClipboardManager clip = (ClipboardManager) hb.getSystemService(Context.CLIPBOARD_SERVICE);
        // Before any package is registered, this button copies the instructions and reports the
        // app as not installed.
        hb.findViewById(R.id.open).performClick();
        assertTrue(clip.getText().toString().startsWith("打开支付宝首页搜“123456789”"));
        assertEquals("您没有安装支付宝？", ShadowToast.getTextOfLatestToast());
        // Registering the activity with a MAIN/LAUNCHER filter makes the package count as
        // installed and launchable for the rest of the test.
        ComponentName alipay = new ComponentName("com.eg.android.AlipayGphone", "com.eg.android.AlipayGphone.Main");
        shadowOf(hb.getPackageManager()).addActivityIfNotPresent(alipay);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(hb.getPackageManager()).addIntentFilterForActivity(alipay, launcher);
        hb.findViewById(R.id.copyn).performClick();
        assertEquals("123456789", clip.getText().toString());
        assertEquals("是否现在打开支付宝？", message());
        click(AlertDialog.BUTTON_POSITIVE);
        // The positive button of the confirm dialog starts exactly the registered component.
        assertEquals(alipay, shadowOf(hb).getNextStartedActivity().getComponent());
        hb.findViewById(R.id.b).performClick();
        // The b button hides the gethb panel.
        assertEquals(View.GONE, hb.findViewById(R.id.gethb).getVisibility());
    }

    @Test
    public void accelerometerFeedsOneChartSeriesPerAxisWhileResumed() throws Exception {
        // The sensor is added before ComfortActivity is created so the activity finds an
        // accelerometer when it registers its listener.
        SensorManager sensors = (SensorManager) main.getSystemService(Context.SENSOR_SERVICE);
        Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accel);
        main.findViewById(R.id.mcom).performClick();
        ActivityController<ComfortActivity> comfort =
                Robolectric.buildActivity(ComfortActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        LineData data = ((LineChart) comfort.get().findViewById(R.id.chart)).getData();
        // Three events with x = i, y = -i and z = 9.8 feed each axis its own series.
        for (int i = 1; i <= 3; i++) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accel).setValues(new float[] { i, -i, 9.8f }).setTimestamp(i).build());
        }
        for (int axis = 0; axis < 3; axis++) {
            // Three events give four entries per series, so each series already holds one entry
            // before any event arrives; clearChart later returns to that single entry.
            assertEquals(4, data.getDataSetByIndex(axis).getEntryCount());
        }
        comfort.pause();
        // Pausing unregisters the activity, and resuming registers it again, which is why the next
        // event still adds a fifth entry.
        assertFalse(shadowOf(sensors).hasListener(comfort.get()));
        comfort.resume();
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accel).setValues(new float[] { 0, 0, 0 }).setTimestamp(9).build());
        assertEquals(5, data.getDataSetByIndex(2).getEntryCount());
        Field f = ComfortActivity.class.getDeclaredField("chartConfigurer");
        f.setAccessible(true);
        ((LineChartConfigurer) f.get(comfort.get())).clearChart();
        assertEquals(1, ((LineChart) comfort.get().findViewById(R.id.chart)).getData().getDataSetByIndex(2).getEntryCount());
        comfort.get().findViewById(R.id.back).performClick();
        // The back button finishes the comfort screen.
        assertTrue(comfort.get().isFinishing());
    }

    @Test
    public void shareRowsReachTheirServices() {
        Share share = fromMenu(R.id.share, Share.class);
        share.findViewById(R.id.shareqq).performClick();
        ShadowLooper.idleMainLooper();
        // The first two rows write shareicon.png into Share.shareDir before handing off; with no
        // target app in the test, the toast reports failure.
        assertTrue(new File(Share.shareDir, "shareicon.png").length() > 0);
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
        // Deleting the icon here proves the second row writes it again rather than reusing the
        // first copy.
        new File(Share.shareDir, "shareicon.png").delete();
        share.findViewById(R.id.shareqzon).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(new File(Share.shareDir, "shareicon.png").length() > 0);
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
        share.findViewById(R.id.sharewxq).performClick();
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
        share.findViewById(R.id.sharemore).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        // The sharemore row wraps a text intent in a chooser, and the inner intent travels in
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent text = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).contains("@青果计算器"));
        share.findViewById(R.id.shareqrcode).performClick();
        AlertDialog qr = ShadowAlertDialog.getLatestAlertDialog();
        qr.findViewById(R.id.ok).performClick();
        // The dialog's ok view dismisses the QR dialog.
        assertFalse(qr.isShowing());
        share.findViewById(R.id.rate).performClick();
        assertEquals("http://a.25pp.com/pro", shadowOf(share).getNextStartedActivity().getDataString());
        share.findViewById(R.id.donat).performClick();
        assertEquals("com.lanvora.calculator.donate.Donate",
                shadowOf(share).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shareResultsReachTheListenersAndQQAndQzoneAskForStorage() {
        Share share = fromMenu(R.id.share, Share.class);
        // Each case holds a request code, a result code and the expected toast; -1 is RESULT_OK, 0
        // is RESULT_CANCELED, and any other code such as 5 counts as failure.
        String[][] cases = { { "10103", "-1", "分享成功" }, { "10103", "0", "分享取消" },
                { "10104", "-1", "成功分享到QQ空间" }, { "10104", "5", "分享失败" } };
        for (String[] c : cases) {
            share.onActivityResult(Integer.parseInt(c[0]), Integer.parseInt(c[1]), new Intent());
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        Uri page = Uri.parse("http://example.com/a");
        // For request code 7 the returned URI is opened with a VIEW intent, but only when
        // something resolves it; otherwise a toast reports that no app can open the link.
        share.onActivityResult(7, Activity.RESULT_OK, new Intent().setData(page));
        assertEquals("没有可以打开该链接的应用", ShadowToast.getTextOfLatestToast());
        shadowOf(share.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, page),
                new android.content.pm.ResolveInfo());
        share.onActivityResult(7, Activity.RESULT_OK, new Intent().setData(page));
        assertEquals(page, shadowOf(share).getNextStartedActivity().getData());
        // With storage permission denied, the qzone row asks for it with request code 2233 instead
        // of sharing.
        shadowOf(AppTestSupport.app()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        share.findViewById(R.id.shareqzon).performClick();
        assertEquals(2233, shadowOf(share).getLastRequestedPermission().requestCode);
        ShadowToast.reset();
        share.findViewById(R.id.shareqq).performClick();
        // No toast at all shows the qq row also stopped before attempting to share.
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
