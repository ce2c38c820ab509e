/*
 * Speaks typed text through Android's TextToSpeech engine and can write the same text to a WAV
 * file on external storage. onCreate starts the engine, restores the last spoken text from
 * encrypted preferences and wires the speak, save and back controls. The engine reports readiness
 * later through onInit, which picks Chinese or falls back to US English and updates the status
 * label. Speaking also stores the text via saveText, so loadText can put it back on the next
 * launch. Saving needs write permission and names the file with a minute timestamp, and onDestroy
 * shuts the engine down.
 */
package com.lanvora.calculator;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvora.calculator.secure.EncryptedPreferences;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class Stts extends BaseActivity implements TextToSpeech.OnInitListener {

    private Button speakButton;
    private Button saveButton;
    TextView phoneBrandText;

    TextView ttsStatusText;
    TextView saveStatusText;
    private EditText inputText;
    private TextToSpeech tts;
    /**
     * Built once when the activity is created; the trailing slash lets saveToFile append the file
     * name directly.
     */
    String outputDir = Environment.getExternalStorageDirectory().getAbsolutePath()+"/Android/LanvoRaCalculator/tts语音/";
    RelativeLayout backLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tts);
        // The engine starts asynchronously and calls back onInit on this activity, so the status
        // text set below can be replaced there.
        tts = new TextToSpeech(this, this);
        inputText = ((EditText) this.findViewById(R.id.speechTextView));
        phoneBrandText = (TextView) findViewById(R.id.phone_brand);
        ttsStatusText = (TextView) findViewById(R.id.cts);
        saveStatusText = (TextView) findViewById(R.id.saves);

        loadText();
        String manufacturer = Build.BRAND;
        String phoneModel = Build.MODEL;
        phoneBrandText.setText("你的手机型号为："+manufacturer+" "+phoneModel);


        speakButton = (Button) this.findViewById(R.id.speechButton);
        saveButton = (Button) this.findViewById(R.id.save);
        backLayout = (RelativeLayout) findViewById(R.id.back);
        // Default shown until onInit runs; it is overwritten with the unsupported state if the
        // engine fails or lacks Chinese.
        ttsStatusText.setText("[支持]");
        ttsStatusText.setTextColor(Color.parseColor("#2BC154"));
        speakButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank input shows a prompt and neither speaks nor stores anything.
                if (inputText.getText().toString().equals("")){
                    // 输入为空时提示
                    showShortToast("为空,请输入内容");
                }else {
                    // QUEUE_FLUSH drops whatever is still queued or playing, so each tap speaks
                    // only the current text, which is then persisted for the next launch.
                    Stts.this.tts.speak(inputText.getText().toString(), TextToSpeech.QUEUE_FLUSH, null);
                    saveText();
                }

            }
        });

        saveButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                String speechText = inputText.getText().toString();
                if (inputText.getText().toString().equals("")){
                    // 输入为空时提示
                    showShortToast("为空,请输入内容");
                    saveButton.setText("为空,请输入内容");
                    saveStatusText.setText("为空,请输入内容");
                }else {
                    // With permission granted the file is written now; otherwise the system
                    // permission dialog is shown and this tap saves nothing.
                    if (ContextCompat.checkSelfPermission(Stts.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        saveToFile();
                    } else {
                        ActivityCompat.requestPermissions(Stts.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2233);
                    }
                }

            }
        });


        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    public void saveToFile(){
        File pathOutFile = new File(outputDir);

        if (!pathOutFile.exists()) {
            // 文件夹不存在，创建后重新执行方法
            if (pathOutFile.mkdirs()) {
                // The second call finds the folder and takes the write branch; if mkdirs returns
                // false, nothing is written and no message appears.
                saveToFile();
            }
        } else {
            HashMap<String, String> params = new HashMap();
            // The spoken text itself doubles as the utterance id.
            params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, inputText.getText().toString());
            // The file name has minute resolution, so a second save within the same minute reuses
            // the same path.
            // Success is reported only when the engine took the request.
            if (tts.synthesizeToFile(inputText.getText().toString(),params, outputDir+timestamp()+".wav") == TextToSpeech.SUCCESS) {
                saveStatusText.setText("文件保存成功:"+outputDir+timestamp()+".wav");
                Toast.makeText(Stts.this, outputDir+timestamp()+".wav文件保存成功", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * 生成用作文件名的时间戳
     *
     * @return 格式为yyyyMMddHHmm的当前时间
     */
    public static String timestamp() {
        return formatTimestamp();
    }

    public static String formatTimestamp() {
        // The pattern gives 12 digits, year down to minute, in the device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
        return sdf.format(new Date(System.currentTimeMillis()));
    }



    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            // Locale.PRC selects simplified Chinese for mainland China; the result code says
            // whether the engine has that voice data.
            int result = tts.setLanguage(Locale.PRC);
            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                // The engine started but Chinese lacks data or support: US English is the fallback.
                tts.setLanguage(Locale.US);
                ttsStatusText.setText("[不支持]");
                ttsStatusText.setTextColor(Color.parseColor("#888888"));
            }
        } else {
            // A failed start means no speech at all.
            ttsStatusText.setText("[不支持]");
            ttsStatusText.setTextColor(Color.parseColor("#888888"));
        }
    }


    public void saveText(){
        String text = inputText.getText().toString();
        // Same file and key that loadText reads; apply() writes in the background.
        EncryptedPreferences prefs = new EncryptedPreferences(this.getApplicationContext(), "tts", Context.MODE_PRIVATE);
        EncryptedPreferences.EncryptedEditor editor = prefs.createEditor();
        editor.putString("tts", text);
        editor.apply();
    }

    public void loadText(){
        EncryptedPreferences prefs = new EncryptedPreferences(this.getApplicationContext(), "tts", Context.MODE_PRIVATE);
        // Empty string when nothing was stored yet; the cursor is then placed after the last
        // character.
        this.inputText.setText(prefs.getString("tts",""));
        this.inputText.setSelection(inputText.getText().length());
    }



    @Override
    protected void onDestroy() {
        // Releases the engine's resources before the activity goes away.
        if (tts != null) {
            this.tts.shutdown(); // Don't forget to shutdown tts!
        }
        super.onDestroy();
    }
}
