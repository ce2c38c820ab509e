/*
 * End-to-end Robolectric tests: each one starts the main screen, presses one tool's button and
 * drives the screen that opens, and then its result screen where there is one. Control passes
 * screen to screen through next, which pops the intent the last screen started, checks its target
 * class and builds that activity from it, so extras arrive as in a real launch. type, text and
 * click work on views by id and are also used by ToolRulesTest, and clip reads the clipboard.
 * Several tests build a fresh instance of a screen at the end to check that it restores the last
 * inputs.
 */
package com.lanvora.calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Environment;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Each tool of the main screen, opened from its button as a user opens it. */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    /** Starts the app, clicks the button and builds the screen from the started intent. */
    static <T extends Activity> T open(int button, Class<T> cls) {
        // AppTestSupport.startMain supplies the main screen; if the click opens any other class
        // than cls, next fails.
        MainActivity main = AppTestSupport.startMain();
        View b = main.findViewById(button);
        b.performClick();
        return next(main, cls);
    }

    static <T extends Activity> T next(Activity from, Class<T> cls) {
        // This takes the intent off the queue, so a later call sees only newer launches. A click
        // that started nothing leaves i null and fails here.
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void click(Activity a, int id) {
        View v = a.findViewById(id);
        v.performClick();
    }

    static String clip() {
        // Reads the clipboard text the copy buttons left there.
        ClipboardManager cm = (ClipboardManager) AppTestSupport.app().getSystemService(Context.CLIPBOARD_SERVICE);
        return cm.getText().toString();
    }

    @Test
    public void incomeTax() {
        Gerensds in = open(R.id.mos, Gerensds.class);
        type(in, R.id.etShuiqianNum, "10000");
        assertEquals("10000", text(in, R.id.etShebaoBase));
        assertEquals("10000", text(in, R.id.etYiliaoBase));
        assertEquals("10000", text(in, R.id.etZhufangBase));
        type(in, R.id.etYanglao, "5");
        // Button one restores the defaults: the typed pension rate of 5 goes back to 8, with a
        // toast.
        click(in, R.id.one);
        assertEquals("8", text(in, R.id.etYanglao));
        assertEquals("已恢复到默认值！", ShadowToast.getTextOfLatestToast());
        // A blank medical rate blocks the calculation with a toast, moves focus to that field and
        // starts no result screen.
        type(in, R.id.etYiliao, "");
        click(in, R.id.btnJisuan);
        assertEquals("请输入医疗保险缴费比例！", ShadowToast.getTextOfLatestToast());
        assertTrue(in.findViewById(R.id.etYiliao).isFocused());
        assertNull(shadowOf(in).getNextStartedActivity());
        type(in, R.id.etYiliao, "2");
        click(in, R.id.btnJisuan);
        // Rates of 8, 2, 0.2 and 12% on a 10000 base give 800 + 200 + 20 + 1200 = 2220. The
        // taxable amount is 10000 − 2220 − 5000 = 2780, taxed at 3% = 83.4, which leaves 10000 −
        // 2220 − 83.4 = 7696.6.
        GerensdsR r = next(in, GerensdsR.class);
        assertEquals("7696.6", text(r, R.id.rsh));
        assertEquals("83.4", text(r, R.id.rgs));
        assertEquals("5000", text(r, R.id.rq));
        assertEquals("800|200|20|1200", text(r, R.id.ryalr) + "|" + text(r, R.id.rylr) + "|"
                + text(r, R.id.rsyr) + "|" + text(r, R.id.rzfr));
        assertEquals("养老保险金8%|医疗保险金2%|失业保险金0.2%|住房公积金12%", text(r, R.id.ryalb) + "|"
                + text(r, R.id.rylb) + "|" + text(r, R.id.rsyb) + "|" + text(r, R.id.rzfb));
        // A positive take-home shows in green; negativeTakeHomeIsFlagged checks red for a negative
        // one.
        assertEquals(Color.parseColor("#43CD80"), ((TextView) r.findViewById(R.id.rsh)).getCurrentTextColor());
        // A fresh Gerensds restores the salary, bases and rates entered above.
        Gerensds again = Robolectric.buildActivity(Gerensds.class).setup().get();
        assertEquals("10000", text(again, R.id.etShuiqianNum));
        assertEquals("10000", text(again, R.id.etZhufangBase));
        assertEquals("0.2", text(again, R.id.etShiye));
    }

    /** Records the ring's progress arc and texts (the first arc is the full background ring). */
    static class RingCanvas extends Canvas {
        final List<Float> sweeps = new ArrayList<>();
        final List<String> texts = new ArrayList<>();

        @Override
        public void drawArc(RectF oval, float start, float sweep, boolean center, Paint paint) {
            sweeps.add(sweep);
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            texts.add(text);
        }
    }

    static RingCanvas drawRing(Activity a) {
        // A new recorder each time, so the lists hold only this one draw.
        RingCanvas c = new RingCanvas();
        a.findViewById(R.id.circle).draw(c);
        return c;
    }

    @Test
    public void bmi() {
        Bmi in = open(R.id.mob, Bmi.class);
        type(in, R.id.bname, "张三");
        // 175 cm and 70 kg give 70 / 1.75² = 22.857, shown as 22.86. For a 30-year-old man, 27.43
        // + 6.9 − 5.4 − 10.8 = 18.1% body fat.
        type(in, R.id.bheight, "175");
        type(in, R.id.bweight, "70");
        type(in, R.id.bage, "30");
        View button = in.findViewById(R.id.bjs);
        // Scrolls the calculate button into view and checks that it can be shown at full height.
        button.requestRectangleOnScreen(new Rect(0, 0, button.getWidth(), button.getHeight()), true);
        Rect shown = new Rect();
        assertTrue(button.getLocalVisibleRect(shown) && shown.height() == button.getHeight());
        click(in, R.id.bjs);
        BmiR r = next(in, BmiR.class);
        assertEquals("22.86", text(r, R.id.r));
        assertEquals("正常", text(r, R.id.rb));
        assertEquals("张三先生", text(r, R.id.ru));
        assertEquals("70Kg", text(r, R.id.rw));
        assertEquals("18.1%", text(r, R.id.tz));
        assertEquals("偏重", text(r, R.id.tby));
        // Runs the tasks posted to the main looper before the ring is drawn.
        ShadowLooper.idleMainLooper();
        RingCanvas ring = drawRing(r);
        // 360 × 18 / 100 = 64.8°: the arc follows the whole percent 18, not 18.1 (which would give
        // 65.16), while the label keeps 18.1%.
        assertEquals(360f * 18 / 100, ring.sweeps.get(1), 0.01f);
        assertEquals("[偏重, 18.1%]", ring.texts.toString());
        // Tapping tcp resets the arc to 0. The loop runs posted tasks one at a time, at most 100,
        // until the arc first moves, which must be a partial sweep. Idling then completes it to
        // 64.8 only after at least 800 ms of uptime.
        long t0 = SystemClock.uptimeMillis();
        click(r, R.id.tcp);
        assertEquals(0f, drawRing(r).sweeps.get(1), 0.01f);
        float step = 0;
        for (int k = 0; k < 100 && step == 0; k++) {
            shadowOf(r.getMainLooper()).runOneTask();
            step = drawRing(r).sweeps.get(1);
        }
        assertTrue(step > 0 && step < 64.8f);
        ShadowLooper.idleMainLooper();
        assertEquals(64.8f, drawRing(r).sweeps.get(1), 0.01f);
        assertTrue(SystemClock.uptimeMillis() - t0 >= 800);
        // Tapping the BMI or the body-fat value opens an explanation dialog, checked by its title.
        click(r, R.id.r);
        assertEquals("什么是体重指数？(BMI)", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        click(r, R.id.tz);
        assertEquals("什么是体脂率？(BFR)", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // Each share button must toast that the client is not installed. reset clears the last
        // toast, so a button that shows no toast cannot pass on the previous one's.
        for (int id : new int[] {R.id.sharebmiwx, R.id.sharebmiwxq, R.id.sharebfrwx, R.id.sharebfrwxq}) {
            ShadowToast.reset();
            click(r, id);
            assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
        }
        // The first Bmi screen still works. Choosing female and recalculating gives the female
        // greeting and 27.43 + 6.9 − 5.4 = 28.9% body fat.
        click(in, R.id.bwoman);
        click(in, R.id.bjs);
        BmiR w = next(in, BmiR.class);
        assertEquals("张三女士", text(w, R.id.ru));
        assertEquals("标准中的标准\n女神中的女神", text(w, R.id.rbs));
        assertEquals("28.9%", text(w, R.id.tz));
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void bmiInACommaLocale() {
        Bmi in = open(R.id.mob, Bmi.class);
        type(in, R.id.bname, "张三");
        type(in, R.id.bheight, "175");
        type(in, R.id.bweight, "70");
        type(in, R.id.bage, "30");
        click(in, R.id.bjs);
        BmiR r = next(in, BmiR.class);
        assertEquals("22.86", text(r, R.id.r));
        assertEquals("18.1%", text(r, R.id.tz));
    }

    @Test
    public void radix() {
        SysActivity s = open(R.id.moj, SysActivity.class);
        // In decimal mode the leading 0 is dropped and the A key is ignored, which leaves 255.
        for (int id : new int[] {R.id.btn_0, R.id.btn_2, R.id.btn_5, R.id.btn_A, R.id.btn_5}) {
            click(s, id);
        }
        assertEquals("255", text(s, R.id.editText));
        click(s, R.id.btn_two);
        assertEquals("11111111", text(s, R.id.editText));
        assertEquals("二进制", text(s, R.id.tv));
        assertEquals("十进制→二进制", text(s, R.id.tvv));
        // In binary mode the 2 key is ignored.
        click(s, R.id.btn_2);
        assertEquals("11111111", text(s, R.id.editText));
        click(s, R.id.btn_eight);
        assertEquals("377", text(s, R.id.editText));
        click(s, R.id.btn_sixteen);
        assertEquals("ff", text(s, R.id.editText));
        click(s, R.id.btn_ten);
        assertEquals("255", text(s, R.id.editText));
        click(s, R.id.copy);
        assertEquals("255", clip());
        // The fresh screen restores both the value and the decimal mode shown when the last one
        // closed.
        SysActivity again = Robolectric.buildActivity(SysActivity.class).setup().get();
        assertEquals("255", text(again, R.id.editText));
        assertEquals("十进制", text(again, R.id.tv));
        // Delete drops the last digit and clear empties the field; copying an empty field only
        // toasts.
        click(again, R.id.btn_del);
        assertEquals("25", text(again, R.id.editText));
        click(again, R.id.btn_c);
        assertEquals("", text(again, R.id.editText));
        click(again, R.id.copy);
        assertEquals("没有需要复制的", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void amountInCapitals() {
        Szh z = open(R.id.mzh, Szh.class);
        // An empty input and a lone point are refused with different toasts.
        click(z, R.id.zh_convert);
        assertEquals("请输入金额", ShadowToast.getTextOfLatestToast());
        type(z, R.id.zh_input, ".");
        click(z, R.id.zh_convert);
        assertEquals("您的输入不合法，请重新输入！", ShadowToast.getTextOfLatestToast());
        type(z, R.id.zh_input, "1234.5");
        click(z, R.id.zh_convert);
        assertEquals("壹仟贰佰叁拾肆元伍角", text(z, R.id.zh_result));
        click(z, R.id.zh_copy);
        assertEquals("壹仟贰佰叁拾肆元伍角", clip());
        // 10^8 reads as 壹亿元 with no zeros written. 17 integer digits pass the 16-digit limit, and
        // the result field then repeats the input with the error.
        type(z, R.id.zh_input, "100000000");
        click(z, R.id.zh_convert);
        assertEquals("壹亿元", text(z, R.id.zh_result));
        type(z, R.id.zh_input, "12345678901234567");
        click(z, R.id.zh_convert);
        assertEquals("12345678901234567:超出处理能力(最大支持16位整数)", text(z, R.id.zh_result));
    }

    @Test
    public void textToSpeech() {
        Stts s = open(R.id.mtts, Stts.class);
        // Speaking empty text only toasts. The engine is the instance this screen created during
        // setup.
        click(s, R.id.speechButton);
        assertEquals("为空,请输入内容", ShadowToast.getTextOfLatestToast());
        TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        type(s, R.id.speechTextView, "你好");
        click(s, R.id.speechButton);
        assertEquals("你好", shadowOf(engine).getLastSpokenText());
        // Saving creates the folder under external storage and synthesizes the text into a .wav
        // there, and the saves field reports the full path.
        click(s, R.id.save);
        File dir = new File(Environment.getExternalStorageDirectory(), "Android/LanvoRaCalculator/tts语音");
        assertTrue(dir.isDirectory());
        File wav = shadowOf(engine).getLastSynthesizeToFile();
        assertEquals(dir, wav.getParentFile());
        assertTrue(wav.getName().endsWith(".wav"));
        assertEquals("你好", shadowOf(engine).getLastSynthesizeToFileText());
        assertEquals("文件保存成功:" + wav.getPath(), text(s, R.id.saves));
        ShadowLooper.idleMainLooper();
        // A fresh Stts shows the text typed above, so the text is kept across instances.
        Stts again = Robolectric.buildActivity(Stts.class).setup().get();
        assertEquals("你好", text(again, R.id.speechTextView));
        // Once Chinese (PRC) is reported available, a successful init must switch to it and show
        // the supported marker.
        ShadowTextToSpeech.addLanguageAvailability(Locale.PRC);
        Stts chinese = Robolectric.buildActivity(Stts.class).setup().get();
        engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(Locale.PRC, shadowOf(engine).getCurrentLanguage());
        assertEquals("[支持]", text(chinese, R.id.cts));
    }
}
