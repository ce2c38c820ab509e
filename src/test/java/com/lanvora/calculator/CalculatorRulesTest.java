/*
 * Checks the calculator's key-order rules and its evaluator through the real main screen, and also
 * checks the encrypted preference store. tipAfter blanks the tip view before pressing keys, so an
 * empty tip means every key was taken. result presses equals and reads the input field, where both
 * answers and error messages appear. Keys are named by their labels and pressed through
 * MainActivityTest.tap.
 */
package com.lanvora.calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lanvora.calculator.secure.EncryptedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CalculatorRulesTest {
    private MainActivity main;
    private View screen;

    @Before
    public void setUp() {
        main = AppTestSupport.startMain();
        screen = main.getWindow().getDecorView();
    }

    /** Clears, presses the keys and returns the tip they left ("" when every key was taken). */
    private String tipAfter(String... keys) {
        MainActivityTest.tap(main, "C");
        ((TextView) main.findViewById(R.id.tipp)).setText("");
        MainActivityTest.tap(main, keys);
        return MainActivityTest.text(screen, R.id.tipp);
    }

    /** Clears, presses the keys and "=", and returns the field. */
    private String result(String... keys) {
        MainActivityTest.tap(main, "C");
        MainActivityTest.tap(main, keys);
        MainActivityTest.tap(main, "=");
        return MainActivityTest.text(screen, R.id.input);
    }

    @Test
    public void inputChecksRefuseKeysOutOfOrder() {
        // Each case presses keys until one is refused. The tip names the last accepted key and
        // what may follow it; a leading operator gets a message of its own.
        assertEquals("×  不能作为第一个算符", tipAfter("DEL", "×"));
        assertEquals("(  后应输入：数字、函数、小数点、( 和 -", tipAfter("(", "×"));
        // A minus right after ( starts a negative number, so all three keys are taken.
        assertEquals("", tipAfter("(", "-", "5"));
        assertEquals(")  后应输入：运算符、)", tipAfter("(", "5", ")", "5"));
        assertEquals(".  后应输入：数字、运算符 和 )", tipAfter("5", ".", "("));
        assertEquals("5  后应输入：数字、运算符、小数点 和 )", tipAfter("5", "sin"));
        assertEquals("√  后应输入：数字、小数点 和 (", tipAfter("8", "√", "+"));
        assertEquals("sin  后应输入：数字、小数点 和 )", tipAfter("sin", "×"));
        assertEquals("小数点重复", tipAfter("1", ".", "5", "."));
        // A second decimal point is allowed once an operator starts a new number, so 1.5+2. is
        // accepted.
        assertEquals("", tipAfter("1", ".", "5", "+", "2", "."));
        // Equals with open brackets is refused, and the tip counts the missing closing brackets,
        // two here.
        assertEquals("不能计算，缺少 2 个 )", tipAfter("(", "(", "5", "="));
        assertEquals("√  后应输入：数字、小数点 和 (", tipAfter("8", "√", "="));
        // A refused equals leaves the typed expression in the field.
        assertEquals("8√", MainActivityTest.text(screen, R.id.input));
    }

    @Test
    public void evaluatorOrderAndErrorPaths() {
        // 8√3 takes the third root of 8, giving 2; a zeroth root, as in 8√0, is an error below.
        assertEquals("2", result("8", "√", "3"));
        // Division groups left to right: (8÷2)÷2 = 2, where 8÷(2÷2) would give 8.
        assertEquals("2", result("8", "÷", "2", "÷", "2"));
        // Powers also group left to right here: (2^3)^2 = 64, where right grouping would give 2^9
        // = 512.
        assertEquals("64", result("2", "^", "3", "^", "2"));
        assertEquals("120", result("n!", "5"));
        // 3.5 gives 6, the same as 3!, so the fraction is dropped before the factorial is taken.
        assertEquals("6", result("n!", "3", ".", "5"));
        // 171! is beyond the double range, which 170! (about 7.3e306) still fits in, so it is
        // reported as too large, with the expression quoted.
        assertEquals("\"n!171\": 值太大了，超出范围", result("n!", "1", "7", "1"));
        // Inputs outside a function's domain (log of 0, ln of a negative number, tan of 90
        // degrees, a zeroth root) all give a format error that quotes the expression.
        assertEquals("\"log0\": 函数格式错误", result("log", "0"));
        assertEquals("\"ln(-2)\": 函数格式错误", result("ln", "(", "-", "2", ")"));
        assertEquals("\"tan90\": 函数格式错误", result("tan", "9", "0"));
        assertEquals("\"8√0\": 函数格式错误", result("8", "√", "0"));
        // e followed by a decimal point cannot be parsed. The field shows Error, mem keeps the
        // expression with =, and the next digit replaces the error instead of being added to it.
        assertEquals("Error", result("e", ".", "5"));
        assertEquals("e.5=", MainActivityTest.text(screen, R.id.mem));
        MainActivityTest.tap(main, "7");
        assertEquals("7", MainActivityTest.text(screen, R.id.input));
    }

    @Test
    public void digitBeforeEMultiplies() {
        // 2e is 2 × 2.718281828…, shown rounded to 10 decimal places.
        assertEquals("5.4365636569", result("2", "e"));
    }

    @Test
    public void encryptedPreferencesRoundTripDefaultsAndCiphertext() {
        Context app = AppTestSupport.app();
        // One value of each type is written in a single commit, then read back through a new
        // instance.
        new EncryptedPreferences(app, "t", 0).createEditor().putString("s", "秘密1234").putInt("i", -7)
                .putBoolean("b", true).putFloat("f", 1.5f).putLong("l", 1L << 40).commit();
        EncryptedPreferences p = new EncryptedPreferences(app, "t", 0);
        assertEquals("秘密1234", p.getString("s", null));
        assertEquals(-7, p.getInt("i", 0));
        assertEquals(true, p.getBoolean("b", false));
        assertEquals(1.5f, p.getFloat("f", 0f), 0f);
        assertEquals(1L << 40, p.getLong("l", 0L));
        // A missing key returns the caller's default for every type.
        assertEquals("d", p.getString("x", "d"));
        assertEquals(3, p.getInt("x", 3));
        assertEquals(true, p.getBoolean("x", true));
        assertEquals(2.5f, p.getFloat("x", 2.5f), 0f);
        assertEquals(9L, p.getLong("x", 9L));
        p.createEditor().putInt("i", 8).apply();
        assertEquals(8, new EncryptedPreferences(app, "t", 0).getInt("i", 0));

        // Reading the same file with plain SharedPreferences shows what is stored: five keys, none
        // holding its plain value.
        Map<String, ?> raw = app.getSharedPreferences("t", 0).getAll();
        assertEquals(5, raw.size());
        assertFalse(raw.get("s").toString().contains("秘密"));
        // Every type is stored as an encrypted string. The raw value differs from its text, yet
        // getString decrypts entries that are not strings to that text, so i reads as "8".
        String[] plain = {"i", "8", "b", "true", "f", "1.5", "l", String.valueOf(1L << 40)};
        for (int i = 0; i < plain.length; i += 2) {
            assertNotEquals(plain[i + 1], raw.get(plain[i]));
            assertEquals(plain[i + 1], new EncryptedPreferences(app, "t", 0).getString(plain[i], null));
        }
        MainActivityTest.tap(main, "4", "2", "=");
        // Pressing equals saves the input to the memory preferences, which are encrypted too.
        assertEquals("42", new EncryptedPreferences(app, "memory", 0).getString("input", null));
        assertNotEquals("42", app.getSharedPreferences("memory", 0).getString("input", null));
    }
}
