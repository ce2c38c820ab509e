/*
 * Robolectric tests for the calculator's main screen: keypad arithmetic and errors, number
 * formatting, speech, result and input popups, clipboard, the history row menu, theme choice, the
 * sliding menu and the buttons that open other screens. tap presses keypad buttons by their
 * visible label, searching the view tree under cbg. set writes integer settings into the encrypted
 * "setting_infos" preferences, and a test can change them midway because the activity reads them
 * again on later calculations. tts is the TextToSpeech instance the activity created at startup,
 * so spoken-text checks read from it.
 */
package com.lanvora.calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.lanvora.calculator.c.HistoryDao;
import com.lanvora.calculator.comfort.ComfortActivity;
import com.lanvora.calculator.secure.EncryptedPreferences;
import com.lanvora.calculator.util.ThemePrefs;
import com.lanvora.calculator.widget.CustomDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Matches a stamp such as yyyy-MM-dd HH:mm:ss written with digits only.
     */
    private static final String DATE = "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d";
    private MainActivity main;
    private TextToSpeech tts;

    @Before
    public void setUp() {
        main = AppTestSupport.startMain();
        // Taken right after startup, so this is the speech engine the activity created.
        tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        ShadowLooper.idleMainLooper();
    }

    /** Presses the keypad keys by their labels (the first button of the screen with that label). */
    static void tap(MainActivity a, String... labels) {
        for (String label : labels) {
            find(a.findViewById(R.id.cbg), label).performClick();
        }
    }

    private static Button find(View v, String label) {
        // Depth-first search that returns the first match in child order, or null, in which case
        // tap fails with a NullPointerException.
        if (v instanceof Button && ((Button) v).getText().toString().equals(label)) {
            return (Button) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            Button b = find(((ViewGroup) v).getChildAt(i), label);
            if (b != null) {
                return b;
            }
        }
        return null;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void set(String key, int value) {
        new EncryptedPreferences(AppTestSupport.app(), "setting_infos", 0).createEditor().putInt(key, value).commit();
    }

    private void tap(String... labels) {
        tap(main, labels);
    }

    private String field(int id) {
        return text(main.getWindow().getDecorView(), id);
    }

    private String clip() {
        return ((ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString();
    }

    private PopupWindow popup() {
        return shadowOf(AppTestSupport.app()).getLatestPopupWindow();
    }

    private void click(int id) {
        main.findViewById(id).performClick();
    }

    private void back() {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private String started() {
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    /** Taps a history row and picks an item of its menu. */
    private void pick(int row, int item) {
        ((ListView) main.findViewById(R.id.ListView2)).performItemClick(null, row, row);
        // Each pick opens a fresh row menu, so the menu is always the latest dialog.
        CustomDialog menu = (CustomDialog) ShadowDialog.getLatestDialog();
        ((ListView) menu.findViewById(R.id.dialog_list)).performItemClick(null, item, item);
    }

    @Test
    public void keypadCalculatesAndKeepsHistory() {
        set("re_speech", 1);
        tap("1", "2", "+", "3", "×", "4", "=");
        // Multiplication binds first: 12 + 3×4 = 12 + 12 = 24.
        assertEquals("24", field(R.id.input));
        assertEquals("12+3×4=", field(R.id.mem));
        assertEquals("24", shadowOf(tts).getLastSpokenText());
        assertEquals(main.getColor(R.color.qgreen), ((TextView) main.findViewById(R.id.input)).getCurrentTextColor());
        TextView mem = main.findViewById(R.id.mem);
        float full = mem.getTextSize();
        // The memory line shrinks its text for long content and returns to the full size for short
        // content.
        mem.setText("9".repeat(300));
        assertTrue(mem.getTextSize() < full);
        mem.setText("1=");
        assertEquals(full, mem.getTextSize(), 0f);
        ListView list = main.findViewById(R.id.ListView2);
        assertEquals(1, list.getAdapter().getCount());
        Cursor row = (Cursor) list.getAdapter().getItem(0);
        // Columns 1 to 3 are equation, result and remark; the remark starts empty.
        assertEquals("12+3×4=|24|", row.getString(1) + "|" + row.getString(2) + "|" + row.getString(3));
        assertTrue(row.getString(4).matches(DATE));

        tap("sin", "3", "0", "=");
        // Degrees by default: sin 30° = 0.5. The 角度制 key switches to radians, its label then reads
        // 弧度制, and sin(30 rad) ≈ -0.9880316241 is shown to ten decimals.
        assertEquals("0.5", field(R.id.input));
        tap("角度制", "sin", "3", "0", "=");
        assertEquals("弧度制", field(R.id.drg));
        assertEquals("-0.9880316241", field(R.id.input));

        tap("8", "÷", "0", "=");
        // Division by zero shows the quoted expression with the error and speaks only the error.
        assertEquals("\"8÷0\": 零不能作除数", field(R.id.input));
        assertEquals("零不能作除数", shadowOf(tts).getLastSpokenText());
        // An operator right after × is refused, so the input stays 3× and the tip lists what may
        // follow.
        tap("3", "×", "+");
        assertEquals("3×", field(R.id.input));
        assertEquals("×  后应输入：数字、函数、小数点 和 (", field(R.id.tipp));
        tap("C");
        assertEquals("0|", field(R.id.input) + "|" + field(R.id.mem));
        tap("5", ")");
        assertEquals("不需要  )", field(R.id.tipp));
        tap("+", "6", "DEL");
        assertEquals("5+", field(R.id.input));
        // A long press on backspace clears the field and the memory line, just like C.
        main.findViewById(R.id.bksp).performLongClick();
        assertEquals("0|", field(R.id.input) + "|" + field(R.id.mem));

        set("bn", 2);
        set("qian", 1);
        // bn = 2 rounds to two decimals and qian = 1 adds thousands separators: 1234.5678 becomes
        // 1,234.57, and 1234.57 once qian is 0.
        tap("1", "2", "3", "4", ".", "5", "6", "7", "8", "=");
        assertEquals("1,234.57", field(R.id.input));
        set("qian", 0);
        tap("1", "2", "3", "4", ".", "5", "6", "7", "8", "=");
        assertEquals("1234.57", field(R.id.input));
    }

    @Test
    public void resultsAreSpokenInChineseWhereTheEngineHasIt() {
        ShadowTextToSpeech.addLanguageAvailability(Locale.PRC);
        // When the engine reports Locale.PRC available, a successful init switches speech to that
        // locale.
        main.onInit(TextToSpeech.SUCCESS);
        assertEquals(Locale.PRC, shadowOf(tts).getCurrentLanguage());
    }

    @Test
    public void fieldAndMemoryLineAreSavedOnPauseAndRestored() {
        ActivityController<MainActivity> first = AppTestSupport.launch();
        tap(first.get(), "7", "×", "8", "=", "+", "1");
        // Pausing saves the field and memory line, and a new launch restores them, with the result
        // 56 kept as the start of "56+1".
        first.pause().stop().destroy();
        View again = AppTestSupport.launch().get().getWindow().getDecorView();
        assertEquals("56+1", text(again, R.id.input));
        assertEquals("7×8=", text(again, R.id.mem));
    }

    @Test
    public void resultPopupInputPopupAndCopy() {
        set("re_speech", 0);
        tap("1", "2", "3", "4", ".", "5", "=");
        // With re_speech = 0 nothing is spoken.
        assertTrue(shadowOf(tts).getSpokenTextList().isEmpty());
        click(R.id.hi);
        View pop = popup().getContentView();
        // The popup spells the amount in uppercase Chinese money numerals: 1234.5 gives
        // 壹仟贰佰叁拾肆元伍角.
        assertEquals("壹仟贰佰叁拾肆元伍角", text(pop, R.id.show));
        pop.findViewById(R.id.spe).performClick();
        assertEquals("壹仟贰佰叁拾肆元伍角", shadowOf(tts).getLastSpokenText());
        pop.findViewById(R.id.zco).performClick();
        assertEquals("壹仟贰佰叁拾肆元伍角", clip());
        // Copying from the popup also closes it.
        assertFalse(popup().isShowing());
        EditText input = main.findViewById(R.id.input);
        input.setText("-5");
        click(R.id.hi);
        // A negative amount gets 负, a whole amount ends in 整, and non-numeric input shows 不是数字.
        assertEquals("负伍元整", text(popup().getContentView(), R.id.show));
        input.setText("2π");
        click(R.id.hi);
        assertEquals("不是数字", text(popup().getContentView(), R.id.show));

        input.setText("1,234");
        click(R.id.input);
        pop = popup().getContentView();
        // Tapping the input shows its text and a count of 4 for "1,234", so the commas are not
        // counted.
        assertEquals("1,234|当前字数为：4个", text(pop, R.id.snum) + "|" + text(pop, R.id.stn));
        pop.findViewById(R.id.zco).performClick();
        // The input popup copies the digits without separators, while the copy button with codq =
        // 1 keeps them.
        assertEquals("1234", clip());
        set("codq", 1);
        click(R.id.copy);
        assertEquals("1,234", clip());
        assertEquals("已复制结果1,234到剪贴板", ShadowToast.getTextOfLatestToast());
        input.setText("");
        click(R.id.copy);
        // With an empty field the copy button only toasts, leaving the clipboard as it was.
        assertEquals("没有需要复制的|1,234", ShadowToast.getTextOfLatestToast() + "|" + clip());
    }

    @Test
    public void historyRowMenu() {
        // Two calculations give rows 1+2=3 and 4×5=20; position 0 is the older row, with UID "1".
        tap("1", "+", "2", "=", "4", "×", "5", "=");
        ListView list = main.findViewById(R.id.ListView2);
        list.performItemClick(null, 0, 0);
        CustomDialog menu = (CustomDialog) ShadowDialog.getLatestDialog();
        ListView items = menu.findViewById(R.id.dialog_list);
        assertEquals("备注", items.getAdapter().getItem(0));
        menu.findViewById(R.id.dialog_negative).performClick();
        assertFalse(menu.isShowing());
        // The menu's list still handles a click after its dialog is dismissed, opening the edit
        // screen for the row.
        items.performItemClick(null, 0, 0);
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(Update_His.class.getName(), edit.getComponent().getClassName());
        assertEquals("1", edit.getStringExtra("UID"));
        pick(0, 1);
        assertEquals("23", field(R.id.input));
        pick(0, 2);
        assertEquals("20", field(R.id.input));
        // Items 3, 4 and 5 copy the equation without "=", the result, and the whole line; item 8
        // puts the row back into the memory line and field.
        pick(0, 3);
        assertEquals("1+2", clip());
        pick(0, 4);
        assertEquals("3", clip());
        pick(0, 5);
        assertEquals("1+2=3", clip());
        pick(0, 8);
        assertEquals("1+2=|3", field(R.id.mem) + "|" + field(R.id.input));

        // Item 6 deletes the row after dsd confirms; item 7 clears all after das confirms, leaving
        // a default row remarked 默认 and stamped with the current time.
        pick(0, 6);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dsd).performClick();
        assertEquals(1, list.getAdapter().getCount());
        pick(0, 7);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.das).performClick();
        assertEquals(1, list.getAdapter().getCount());
        Cursor rows = new HistoryDao(main).queryAllAscending();
        assertEquals(1, rows.getCount());
        rows.moveToFirst();
        assertEquals("么么哒|默认", rows.getString(1) + "|" + rows.getString(3));
        assertTrue(rows.getString(4).matches(DATE));
        rows.close();
        // Resuming the activity reloads the list, so the next clear acts on the default row and is
        // refused.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        ShadowLooper.idleMainLooper();
        pick(0, 7);
        assertEquals("当前记录是默认的，不能清空！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void themeDialogStoresTheColourAndRecreates() {
        String key = main.getString(R.string.change_theme_key);
        click(R.id.theme);
        GridView grid = (GridView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        // Twelve colours; picking position 1 stores 1, sets brown as the theme colour, finishes
        // and restarts MainActivity, and the new launch uses BrownTheme.
        assertEquals(12, grid.getAdapter().getCount());
        grid.performItemClick(null, 1, 1);
        assertEquals(1, ThemePrefs.getValue(main, key, 8));
        assertEquals(main.getResources().getColor(R.color.brown), main.getThemeColor());
        assertTrue(main.isFinishing());
        assertEquals(MainActivity.class.getName(), started());
        assertEquals(R.style.BrownTheme, AppTestSupport.launch().get().getThemeResId());

        set("night", 1);
        click(R.id.theme);
        grid = (GridView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        grid.performItemClick(null, 5, 5);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("夜间模式:", shadowOf(ask).getTitle());
        assertEquals(1, ThemePrefs.getValue(main, key, 8));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(5, ThemePrefs.getValue(main, key, 8));
        // Reading with a default of 1 proves the 0 was actually written.
        assertEquals(0, new EncryptedPreferences(main, "setting_infos", 0).getInt("night", 1));
    }

    @Test
    public void slidingMenuBackKeyAndScreenButtons() {
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_left_fragment) instanceof LMenuFragment);
        // The out button opens the sliding menu, and the first back closes it; with the menu
        // closed, one back only toasts and the next starts the home screen.
        click(R.id.out);
        assertTrue(main.getSlidingMenu().isMenuShowing());
        back();
        assertFalse(main.getSlidingMenu().isMenuShowing());
        back();
        assertEquals("再按一次返回桌面", ShadowToast.getTextOfLatestToast());
        back();
        assertTrue(shadowOf(main).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        click(R.id.input);
        back();
        // Back also closes the input popup and the result popup.
        assertFalse(popup().isShowing());
        click(R.id.hi);
        back();
        assertFalse(popup().isShowing());

        // Parallel arrays pair each button with the screen it starts, so their order and length
        // must match.
        int[] ids = {R.id.his, R.id.set, R.id.mos, R.id.mob, R.id.moj, R.id.mcom, R.id.mtts, R.id.mzh};
        Class<?>[] screens = {History_List.class, Set.class, Gerensds.class, Bmi.class, SysActivity.class,
                ComfortActivity.class, Stts.class, Szh.class};
        for (int i = 0; i < ids.length; i++) {
            click(ids[i]);
            assertEquals(screens[i].getName(), started());
        }
    }
}
