/*
 * Converts a whole number typed on an on-screen keypad between binary, octal, decimal and
 * hexadecimal. The string field inputValue holds the typed digits, edits rewrite the EditText from
 * it, and digit keys that are not valid in the current radix are ignored. A radix key calls
 * setRadix, which parses inputValue with the old radix, formats it in the new one and relabels the
 * screen; saveState then writes the result line, input and mode label to the "systeminfo"
 * preferences. onCreate ends with restoreState, which reloads those values and lets
 * parseRadixLabel derive currentRadix from the saved mode label. Background, night mode and
 * vibration come from the "setting_infos" preferences.
 */
package com.lanvora.calculator;

import android.app.WallpaperManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvora.calculator.radix.Radix;
import com.lanvora.calculator.secure.EncryptedPreferences;

import java.lang.reflect.Method;

public class SysActivity extends BaseActivity {

    // 主题底色
    int wallpaperMode;
    // 内置存储文件
    EncryptedPreferences infoPrefs;
    EncryptedPreferences settingsPrefs;
    EncryptedPreferences.EncryptedEditor infoEditor;
    EncryptedPreferences.EncryptedEditor settingsEditor;
    /**
     * Decides which digit keys are accepted and which radix parseInt uses; restoreState resets it
     * from the saved mode label.
     */
    private Radix.Base currentRadix = Radix.Base.TEN;
    /**
     * Source of truth for the typed number; restoreState makes it non-null before any key can be
     * pressed, and edits write it back into inputEdit.
     */
    private String inputValue;
    // 输入框
    private EditText inputEdit;
    // 当前默认10进制数
    private TextView modeText;
    // 输入字数统计
    private TextView charCountText;
    // 底部转化显示结果
    private TextView resultText;
    // 进制转化
    private TextView convertLabel;
    // 按钮显示标题
    private TextView baseText;
    // 震动
    int vibrateEnabled;
    private Vibrator vibrator;
    int topPadding;
    private LinearLayout rootLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before setContentView, so this stays above the
        // layout call.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sys);

        // 内置存储文件
        infoPrefs = new EncryptedPreferences(this, "systeminfo", Context.MODE_PRIVATE);
        infoEditor = infoPrefs.createEditor();
        settingsPrefs = new EncryptedPreferences(this, "setting_infos", Context.MODE_PRIVATE);
        // Two separate stores: "systeminfo" keeps this screen's conversion state, while
        // "setting_infos" supplies the wabg, night and v settings read in onResume and
        // vibrateOnPress.
        settingsEditor = settingsPrefs.createEditor();

        vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);

        rootLayout = ((LinearLayout) this.findViewById(R.id.sbg));

        // 获取按钮
        Button btnA = (Button) this.findViewById(R.id.btn_A);
        Button btnB = (Button) this.findViewById(R.id.btn_B);
        Button btnC = (Button) this.findViewById(R.id.btn_C);
        Button btnD = (Button) this.findViewById(R.id.btn_D);
        Button btnE = (Button) this.findViewById(R.id.btn_E);
        Button btnF = (Button) this.findViewById(R.id.btn_F);
        Button btn0 = (Button) this.findViewById(R.id.btn_0);
        Button btn1 = (Button) this.findViewById(R.id.btn_1);
        Button btn2 = (Button) this.findViewById(R.id.btn_2);
        Button btn3 = (Button) this.findViewById(R.id.btn_3);
        Button btn4 = (Button) this.findViewById(R.id.btn_4);
        Button btn5 = (Button) this.findViewById(R.id.btn_5);
        Button btn6 = (Button) this.findViewById(R.id.btn_6);
        Button btn7 = (Button) this.findViewById(R.id.btn_7);
        Button btn8 = (Button) this.findViewById(R.id.btn_8);
        Button btn9 = (Button) this.findViewById(R.id.btn_9);
        Button btnClear = (Button) this.findViewById(R.id.btn_c);
        Button btnDel = (Button) this.findViewById(R.id.btn_del);
        Button btnTwo = (Button) this.findViewById(R.id.btn_two);
        Button btnEight = (Button) this.findViewById(R.id.btn_eight);
        Button btnTen = (Button) this.findViewById(R.id.btn_ten);
        Button btnSixteen = (Button) this.findViewById(R.id.btn_sixteen);
        inputEdit = (EditText) this.findViewById(R.id.editText);
        // Input comes only from the on-screen keys, so the system keyboard is suppressed before
        // the field is used.
        disableSoftKeyboard();
        modeText = (TextView) this.findViewById(R.id.tv);
        resultText = (TextView) this.findViewById(R.id.tvv);
        charCountText = (TextView) this.findViewById(R.id.ti);
        // The watcher refreshes the character count after each change to the field, including
        // those made by setText from the key handlers.
        inputEdit.addTextChangedListener(textWatcher);
        convertLabel = (TextView) this.findViewById(R.id.cu);
        baseText = (TextView) this.findViewById(R.id.t);
        Button backButton = (Button) findViewById(R.id.back);
        Button copyButton = (Button) findViewById(R.id.copy);

        //设置光标
        inputEdit.setSelection(inputEdit.length());

        // 添加点击事件
        btnA.setOnClickListener(buttonClickListener);
        btnB.setOnClickListener(buttonClickListener);
        btnC.setOnClickListener(buttonClickListener);
        btnD.setOnClickListener(buttonClickListener);
        btnE.setOnClickListener(buttonClickListener);
        btnF.setOnClickListener(buttonClickListener);
        btn0.setOnClickListener(buttonClickListener);
        btn1.setOnClickListener(buttonClickListener);
        btn2.setOnClickListener(buttonClickListener);
        btn3.setOnClickListener(buttonClickListener);
        btn4.setOnClickListener(buttonClickListener);
        btn5.setOnClickListener(buttonClickListener);
        btn6.setOnClickListener(buttonClickListener);
        btn7.setOnClickListener(buttonClickListener);
        btn8.setOnClickListener(buttonClickListener);
        btn9.setOnClickListener(buttonClickListener);
        btnClear.setOnClickListener(buttonClickListener);
        btnDel.setOnClickListener(buttonClickListener);
        btnEight.setOnClickListener(buttonClickListener);
        btnTen.setOnClickListener(buttonClickListener);
        btnTwo.setOnClickListener(buttonClickListener);
        btnSixteen.setOnClickListener(buttonClickListener);
        // Tapping the field itself copies its contents, handled in the same listener as the keys.
        inputEdit.setOnClickListener(buttonClickListener);
        backButton.setOnClickListener(buttonClickListener);
        copyButton.setOnClickListener(buttonClickListener);

        // 恢复状态
        restoreState();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // 背景
        wallpaperMode = settingsPrefs.getInt("wabg", wallpaperMode);
        // Value 1 shows the system wallpaper behind the layout; anything else gives white,
        // replaced by the night colour when night is 1.
        if (wallpaperMode == 1){
            WallpaperManager manager = WallpaperManager.getInstance(this);
            Drawable drawable = manager.getDrawable();
            rootLayout.setBackgroundDrawable(drawable);
        }else {
            rootLayout.setBackgroundColor(Color.WHITE);

            if (settingsPrefs.getInt("night",0) == 1){
                rootLayout.setBackgroundResource(R.color.nightcolor);
            }
        }

        // Translucent status and navigation bars are only requested in wallpaper mode, so the
        // wallpaper shows behind them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (wallpaperMode == 1){
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            }

            rootLayout.setPadding(0, topPadding, 0, 0);

        }
    }



    View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            switch (v.getId()) {
                case R.id.btn_0:
                    // Zero is not appended to empty input, which keeps leading zeros out: empty
                    // plus 0 stays empty, while "1" plus 0 becomes "10".
                    if (!"".equals(inputValue)) {
                        appendDigit("0");
                    }
                    vibrateOnPress();
                    break;
                case R.id.btn_1:
                    // 1 is a valid digit in all four radixes, so it has no check.
                    appendDigit("1");
                    vibrateOnPress();
                    break;
                case R.id.btn_2:
                    // Digits 2 to 7 are refused only in binary; 8 and 9 are refused in binary and
                    // octal; A to F are accepted only in hexadecimal.
                    if (currentRadix != Radix.Base.TWO) {
                        appendDigit("2");
                    }
                    vibrateOnPress();
                    break;
                case R.id.btn_3:
                    if (currentRadix != Radix.Base.TWO) {
                        appendDigit("3");
                    }
                    vibrateOnPress();
                    break;
                case R.id.btn_4:
                    if (currentRadix != Radix.Base.TWO) {
                        appendDigit("4");
                    }
                    vibrateOnPress();
                    break;
                case R.id.btn_5:
                    if (currentRadix != Radix.Base.TWO) {
                        appendDigit("5");
                    }
                    vibrateOnPress();
                    break;
                case R.id.btn_6:
                    if (currentRadix != Radix.Base.TWO) {
                        appendDigit("6");
                    }
                    vibrateOnPress();
                    break;
                case R.id.btn_7:
                    if (currentRadix != Radix.Base.TWO) {
                        appendDigit("7");
                    }
                    vibrateOnPress();
                    break;
                case R.id.btn_8:
                    if (currentRadix != Radix.Base.TWO &&
                            currentRadix != Radix.Base.EIGHT) {
                        appendDigit("8");
                    }
                    vibrateOnPress();
                    break;
                case R.id.btn_9:
                    if (currentRadix != Radix.Base.TWO &&
                            currentRadix != Radix.Base.EIGHT) {
                        appendDigit("9");
                    }
                    vibrateOnPress();
                    break;
                case R.id.btn_A:
                    if (currentRadix == Radix.Base.SIXTEEN) {
                        appendDigit("A");
                    }
                    vibrateOnPress();
                    break;
                case R.id.btn_B:
                    if (currentRadix == Radix.Base.SIXTEEN) {
                        appendDigit("B");
                    }
                    vibrateOnPress();
                    break;
                case R.id.btn_C:
                    if (currentRadix == Radix.Base.SIXTEEN) {
                        appendDigit("C");
                    }
                    vibrateOnPress();
                    break;
                case R.id.btn_D:
                    if (currentRadix == Radix.Base.SIXTEEN) {
                        appendDigit("D");
                    }
                    vibrateOnPress();
                    break;
                case R.id.btn_E:
                    if (currentRadix == Radix.Base.SIXTEEN) {
                        appendDigit("E");
                    }
                    vibrateOnPress();
                    break;
                case R.id.btn_F:
                    if (currentRadix == Radix.Base.SIXTEEN) {
                        appendDigit("F");
                    }
                    vibrateOnPress();
                    break;
                case R.id.btn_c:
                    inputValue = "";
                    inputEdit.setText(inputValue);
                    vibrateOnPress();
                    break;
                case R.id.btn_del:
                    vibrateOnPress();
                    // Delete on empty input does nothing beyond the vibration already given.
                    if (inputValue.length() == 0) {
                    } else {
                        // Drops the last character, e.g. "1A" becomes "1".
                        inputValue = inputValue.substring(0,
                                inputValue.length() - 1);
                        inputEdit.setText(inputValue);
                        if (inputValue.length() == 0) {
                            inputEdit.setText("");
                        }
                    }
                    break;
                case R.id.btn_two:
                    // setRadix() runs before saveState() so the saved state holds the converted
                    // value and the new mode label.
                    setRadix(Radix.Base.TWO);
                    saveState();
                    vibrateOnPress();
                    break;
                case R.id.btn_ten:
                    setRadix(Radix.Base.TEN);
                    vibrateOnPress();
                    saveState();
                    break;
                case R.id.btn_eight:
                    setRadix(Radix.Base.EIGHT);
                    vibrateOnPress();
                    saveState();
                    break;
                case R.id.btn_sixteen:
                    setRadix(Radix.Base.SIXTEEN);
                    vibrateOnPress();
                    saveState();
                    break;
                case R.id.back:
                    // finish() only schedules the close, so the vibration below still runs.
                    finish();
                    //震动
                    vibrateOnPress();
                    break;
                case R.id.copy:
                    vibrateOnPress();
                    ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    String text = inputEdit.getText().toString();
                    // Empty text gives a toast instead of an empty clipboard entry.
                    if (text.equals("")){
                        Toast.makeText(getApplicationContext(), "没有需要复制的", Toast.LENGTH_SHORT).show();
                    }else {
                        cmb.setText(text);
                        Toast.makeText(getApplicationContext(), "已复制"+text+"到剪贴板", Toast.LENGTH_SHORT).show();
                    }

                    break;
                case R.id.editText:
                    ClipboardManager cmpClipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    String cmptext = inputEdit.getText().toString();
                    // Unlike the copy button, an empty field ends here without vibrating.
                    if (cmptext.equals("")){
                        Toast.makeText(getApplicationContext(), "没有需要复制的", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    cmpClipboard.setText(cmptext);
                    vibrateOnPress();
                    Toast.makeText(getApplicationContext(), "已复制"+cmptext+"到剪贴板", 800).show();
                    Toast.makeText(getApplicationContext(), "试着左滑 一下吧", 80).show();
                    // Puts the cursor back at the end after the tap moved it.
                    inputEdit.setSelection(inputEdit.length());
                    break;

            }
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        private int selectionStart;
        private int selectionEnd;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Captures the cursor position, then re-applies it with this watcher detached so this
            // watcher does not see that call.
            selectionStart = inputEdit.getSelectionStart();
            selectionEnd = inputEdit.getSelectionEnd();

            inputEdit.removeTextChangedListener(textWatcher);
            inputEdit.setSelection(selectionStart);
            inputEdit.addTextChangedListener(textWatcher);

            charCountText.setText("当前字数为"+ String.valueOf(inputEdit.getText().length()) + "个");
        }
    };





    /**
     * 判断当前进制模式
     */
    private Radix.Base parseRadixLabel() {
        // The mode label is the persisted form of the radix; this maps it back.
        String s = modeText.getText().toString();
        // With no saved label or no saved input the radix falls back to decimal; a recognised
        // label then overrides that, and an unrecognised non-empty one leaves currentRadix
        // unchanged. Example: a first launch gives an empty label, so decimal.
        if (s.equals("") || inputValue.equals("")) {
            currentRadix = Radix.Base.TEN;
        }
        if (s.equals("二进制")) {
            currentRadix = Radix.Base.TWO;
        }
        if (s.equals("八进制")) {
            currentRadix = Radix.Base.EIGHT;
        }
        if (s.equals("十进制")) {
            currentRadix = Radix.Base.TEN;
        }
        if (s.equals("十六进制")) {
            currentRadix = Radix.Base.SIXTEEN;
        }
        return currentRadix;
    }


    private void vibrateOnPress() {
        // Re-read on every press so the setting takes effect without reopening the screen;
        // vibrates 100 ms only when it is 1 and the device has a vibrator.
        vibrateEnabled = settingsPrefs.getInt("v", vibrateEnabled);
        if (vibrateEnabled == 1) {
            if (vibrator.hasVibrator()) {
                vibrator.vibrate(100);
            }
        }
    }

    protected void appendDigit(String s) {
        // No validity check here; the callers filter digits by radix before calling.
        inputValue = inputValue + s;
        inputEdit.setText(inputValue);
    }


    /**
     * Returns 0 when the radix is unchanged and 1 otherwise, including on failure; labels are
     * updated first and the conversion follows.
     */
    protected int setRadix(Radix.Base newRadix) {
        try {

            // baseText names the target radix; its text is read back below for the result line.
            if (newRadix.equals(Radix.Base.TWO)) {
                baseText.setText("二进制");
            }
            if (newRadix.equals(Radix.Base.EIGHT)) {
                baseText.setText("八进制");
            }
            if (newRadix.equals(Radix.Base.TEN)) {
                baseText.setText("十进制");
            }
            if (newRadix.equals(Radix.Base.SIXTEEN)) {
                baseText.setText("十六进制");
            }

            String newRadixLabel = baseText.getText().toString();

            // radixLabel still sees the old currentRadix here, so the line reads old→new, e.g.
            // 十进制→二进制 when switching from decimal to binary.
            resultText.setText(radixLabel() + "→" + newRadixLabel);//底部结果显示数
            resultText.setTextColor(getThemeTextColor());
            // Choosing the active radix only refreshes the labels; inputValue and the mode label
            // stay as they are.
            if (newRadix == currentRadix) {
                return 0;
            }
            // Convert the current input value to the passed in radix
            if (!"".equals(inputValue)) {
                // Reached only for non-empty input; empty input skips conversion but the mode
                // still switches below. From decimal the text is parsed with base 10, e.g. "10"
                // becomes "1010" in binary, "12" in octal and "a" in hex; toHexString yields
                // lowercase letters while the keypad enters uppercase, and parseInt accepts both.
                if (currentRadix == Radix.Base.TEN) {
                    switch (newRadix) {
                        case TWO:
                            inputValue = Integer.toBinaryString(Integer
                                    .parseInt(inputValue));
                            inputEdit.setText(inputValue);
                            break;
                        case EIGHT:
                            inputValue = Integer.toOctalString(Integer
                                    .parseInt(inputValue));
                            inputEdit.setText(inputValue);
                            break;
                        case SIXTEEN:
                            inputValue = Integer.toHexString(Integer
                                    .parseInt(inputValue));
                            inputEdit.setText(inputValue);
                            break;
                        case TEN:
                            break;
                    }
                } else {
                    // From other radixes the digits are parsed with the old radix's value, e.g.
                    // hexadecimal "FF" becomes "255" in decimal or "11111111" in binary.
                    // Same-radix cases never reach here because of the early return.
                    switch (newRadix) {
                        case TWO:
                            inputValue = Integer.toBinaryString(Integer.parseInt(
                                    inputValue, currentRadix.value));
                            inputEdit.setText(inputValue);
                            break;
                        case EIGHT:
                            inputValue = Integer.toOctalString(Integer.parseInt(
                                    inputValue, currentRadix.value));
                            inputEdit.setText(inputValue);
                            break;
                        case SIXTEEN:
                            inputValue = Integer.toHexString(Integer.parseInt(
                                    inputValue, currentRadix.value));
                            inputEdit.setText(inputValue);
                            break;
                        case TEN:
                            inputValue = Integer.valueOf(inputValue,
                                    currentRadix.value).toString();
                            inputEdit.setText(inputValue);
                            break;
                    }
                }
            }
            // Set only after a successful conversion, so a failed parse keeps filtering keys by
            // the old radix.
            currentRadix = newRadix;

            // modeText is what saveState stores and parseRadixLabel reads back after a restart.
            switch (newRadix) {
                case TWO:
                    modeText.setText("二进制");
                    break;
                case EIGHT:
                    modeText.setText("八进制");
                    break;
                case TEN:
                    modeText.setText("十进制");
                    break;
                case SIXTEEN:
                    modeText.setText("十六进制");
                    break;
            }
        } catch (Exception e) {
            // A parse failure, e.g. decimal "2147483648" just above the int range, shows an error
            // in red; inputValue, currentRadix and modeText stay unchanged.
            resultText.setText("转化错误");
            resultText.setTextColor(Color.RED);
            return 1;
        }
        return 1;
    }

    /**
     * 获取进制字符串
     */
    private String radixLabel() {

        // Writes the current radix's name into convertLabel and returns it; convertLabel is also
        // used by restoreState to carry the saved input.
        if (currentRadix.equals(Radix.Base.TWO)) {
            convertLabel.setText("二进制");
        }
        if (currentRadix.equals(Radix.Base.EIGHT)) {
            convertLabel.setText("八进制");
        }
        if (currentRadix.equals(Radix.Base.TEN)) {
            convertLabel.setText("十进制");
        }
        if (currentRadix.equals(Radix.Base.SIXTEEN)) {
            convertLabel.setText("十六进制");
        }
        return convertLabel.getText().toString();
    }


    // 保存状态
    public void saveState() {
        // Short keys shared with restoreState; renaming any of them loses previously saved state.
        String resultKey = "zs";
        String inputKey = "ns";
        String modeKey = "ds";

        String result = resultText.getText().toString();
        String inputText = inputEdit.getText().toString();
        String modeLabel = modeText.getText().toString();

        infoEditor.putString(resultKey, result);
        infoEditor.putString(inputKey, inputText);
        infoEditor.putString(modeKey, modeLabel);
        // commit() writes synchronously, so the state is stored before the click handler returns.
        infoEditor.commit();
    }

    // 恢复状态
    public void restoreState() {

        String resultKey = "zs";
        String inputKey = "ns";
        String modeKey = "ds";

        // Each value is null until saveState has run once.
        String result = infoPrefs.getString(resultKey, null);//第二个参数为默认值
        String inputText = infoPrefs.getString(inputKey, null);
        String modeLabel = infoPrefs.getString(modeKey, null);

        // setText(null) shows an empty text, so a first launch leaves these fields blank.
        resultText.setText(result);
        // Routing the saved input through convertLabel turns a null value into an empty string, so
        // inputValue is never null for the key handlers.
        convertLabel.setText(inputText);

        inputValue = convertLabel.getText().toString();
        inputEdit.setText(inputValue);
        modeText.setText(modeLabel);

        // Must run after both modeText and inputValue are set, because it reads both.
        parseRadixLabel();

    }





    /**
     * 解决sdk3.0+禁用 EditText软键盘
     */
    private void disableSoftKeyboard() {
        // Up to API 10 the field simply takes no typed input; newer versions keep the field usable
        // but hide the keyboard.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            inputEdit.setInputType(InputType.TYPE_NULL);
        } else {
            this.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            try {
                Class<EditText> cls = EditText.class;
                // Looked up by reflection so the call can be attempted even where the method is
                // absent; any failure only prints the stack trace and leaves the hidden-keyboard
                // mode as the sole measure.
                Method setSoftInputShownOnFocus = cls.getMethod(
                        "setShowSoftInputOnFocus", boolean.class);
                setSoftInputShownOnFocus.setAccessible(true);
                setSoftInputShownOnFocus.invoke(inputEdit, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
