/*
 * Base activity for the guide screens. onCreate applies the stored theme before super.onCreate,
 * registers the activity with ActivityStack and starts a TextToSpeech engine whose onInit callback
 * picks the language. speak and speakWelcome use that engine, and onDestroy shuts it down and
 * unregisters the activity.
 */
package com.lanvora.calculator.guide;

import android.app.Activity;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.widget.Toast;

import com.lanvora.calculator.R;
import com.lanvora.calculator.util.ActivityStack;
import com.lanvora.calculator.util.DayNightHelper;
import com.lanvora.calculator.util.ThemeHelper;

import java.util.Locale;

public class Base extends Activity implements TextToSpeech.OnInitListener {
    public static String TAG = "Base";
    Toast toast;
    private TextToSpeech tts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 应用主题
        applyThemeFromPrefs();
        // applyThemeFromPrefs runs first so that the theme is already set when the window and its
        // views are created.
        super.onCreate(savedInstanceState);
        ActivityStack.addActivity(this);
        tts = new TextToSpeech(this, this);
        // 设置状态栏颜色
        applyStatusBarColor();
    }

    /**
     * 从偏好设置加载主题
     */
    private void applyThemeFromPrefs() {
        ThemeHelper.applyTheme(this, ThemeHelper.loadTheme(this));
    }

    public void showToast(String msg) {
        if (toast == null) {
            // One Toast is kept and reused, so a new message replaces the text of the current
            // toast instead of queueing another one.
            toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        } else {
            toast.setText(msg);
        }
        toast.show();
    }

    public void speak(String text) {
        // QUEUE_FLUSH drops anything still queued or playing, so only the latest text is heard.
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
    }

    public void speakWelcome() {
        tts.speak("Hi,初次见面,请仔细查看以下操作教程，以便更好的操作体验！",
                TextToSpeech.QUEUE_FLUSH, null);
    }

    protected void applyStatusBarColor() {
        DayNightHelper.setStatusBarColor(this, getResources().getColor(R.color.colorPrimary));
    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {

            // Chinese (PRC) is tried first. If its voice data is missing or the language is
            // unsupported, US English is set instead; other results of setLanguage are left as
            // they are.
            int result = tts.setLanguage(Locale.PRC);
            if (result == TextToSpeech.LANG_MISSING_DATA
                    || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                tts.setLanguage(Locale.US);
            }

        }
    }

    @Override
    protected void onDestroy() {
        // 关闭，释放资源
        if (tts != null) {
            tts.shutdown();
        }
        ActivityStack.removeActivity(this);

        super.onDestroy();
    }
}
