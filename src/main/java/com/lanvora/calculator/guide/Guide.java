/*
 * Welcome screen that sets up the app's stored state and asks for storage permission. onCreate
 * opens two encrypted preference files, writes default settings, records a welcome history entry,
 * creates storage folders and speaks a welcome message after a delay. The button finishes the
 * screen once write permission for external storage is held; otherwise it requests that
 * permission. onRequestPermissionsResult repeats the folder creation and the finishing step when
 * the permission is granted. The "wabg" and "night" defaults written here are the values
 * ThemeHelper.applyTheme reads from "setting_infos".
 */
package com.lanvora.calculator.guide;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvora.calculator.R;
import com.lanvora.calculator.c.HistoryDao;
import com.lanvora.calculator.secure.EncryptedPreferences;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Guide extends Base {

    EncryptedPreferences.EncryptedEditor settingsEditor;
    EncryptedPreferences.EncryptedEditor configEditor;
    EncryptedPreferences settingsPrefs;
    EncryptedPreferences configPrefs;

    public HistoryDao historyDao;

    private Button guideButton;
    TextView hiText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to come before any content is set, so it precedes
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide);

        hiText = (TextView) findViewById(R.id.hi);
        settingsPrefs = new EncryptedPreferences(this, "setting_infos", Context.MODE_PRIVATE);
        settingsEditor = settingsPrefs.createEditor();

        configPrefs = new EncryptedPreferences(this, "config", Context.MODE_PRIVATE);
        configEditor = configPrefs.createEditor();

        guideButton = (Button) findViewById(R.id.guidedo);
        // The button stays disabled until initDefaults has written every default and re-enables
        // it; both happen synchronously within onCreate.
        guideButton.setEnabled(false);
        initDefaults();

        // The Handler posts to the main thread, and the welcome is spoken 1668 ms later through
        // Base's TextToSpeech engine.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                speakWelcome();
            }
        }, 1668);

        guideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ContextCompat.checkSelfPermission(Guide.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    speak("欢迎使用！");
                    (new Handler()).postDelayed(new Runnable() {
                        public void run() {
                            Guide.this.finish();
                        }
                    }, 888);
                } else {

                    // 2233 is the request code; onRequestPermissionsResult does not check it and
                    // only looks at the first result.
                    ActivityCompat.requestPermissions(Guide.this, new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    }, 2233);
                    Guide.this.showToast("请允许");
                }
            }
        });
    }

    /**
     * Runs on every creation of this activity, so each value below overwrites whatever was stored
     * before. "wabg" 0 and "night" 0 make ThemeHelper apply the normal style of the chosen colour.
     */
    private void initDefaults() {
        historyDao = new HistoryDao(this);
        historyDao.insertWelcome();
        ensureDirectories();

        // 默认设置
        settingsEditor.putInt("speech", 1).commit();
        settingsEditor.putInt("re_speech", 0).commit();
        settingsEditor.putInt("piano", 0).commit();
        settingsEditor.putInt("v", 1).commit();
        settingsEditor.putInt("night", 0).commit();
        settingsEditor.putInt("chth", 8).commit();
        settingsEditor.putInt("chbg", 0).commit();
        settingsEditor.putInt("qian", 1).commit();
        settingsEditor.putInt("wabg", 0).commit();
        settingsEditor.putInt("bn", 10).commit();

        configEditor.putInt("good", 0).commit();
        // Stores when this screen set things up, in the form produced by currentDateTime.
        configEditor.putString("date", currentDateTime()).commit();

        guideButton.setEnabled(true);
    }

    /**
     * 获取当前日期
     *
     * @return 当前日期
     */
    public String currentDateTime() {
        // Uses the device's default locale and time zone, with a 24-hour clock.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(new Date());
    }

    /**
     * 确保存储目录存在
     */
    private void ensureDirectories() {
        // Both folders sit under the root of external storage. mkdirs also creates missing parent
        // folders, and its boolean result is not checked.
        String ttsDirectory = Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/Android/LanvoRaCalculator/tts语音/";
        String backupDirectory = Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/Android/LanvoRaCalculator/backup/";
        File tts = new File(ttsDirectory);
        File backup = new File(backupDirectory);
        if (!tts.exists()) {
            tts.mkdirs();
        }
        if (!backup.exists()) {
            backup.mkdirs();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults array is treated as a refusal. On a grant the folders are created
        // again, because the attempt in initDefaults may have run before permission was held.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            ensureDirectories();
            speak("欢迎使用！");
            (new Handler()).postDelayed(new Runnable() {
                public void run() {
                    Guide.this.finish();
                }
            }, 888);
        } else {
            Toast.makeText(this, "权限被拒绝", Toast.LENGTH_LONG).show();
        }
    }
}
