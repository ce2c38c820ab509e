/*
 * Robolectric tests that push the calculator's tools to their boundaries: tax brackets and
 * negative pay in Gerensds and GerensdsR, BMI and body-fat bands in BmiR, the input checks in Bmi,
 * the capital-amount formatter, the radix keys in SysActivity and saving speech in Stts. Each
 * screen is built bare with Robolectric.buildActivity instead of being opened from the main
 * screen. Result screens are read from the extras of the intent the input screen starts, or built
 * from an intent made by hand. Typing, reading and clicking go through ToolsTest's static helpers.
 */
package com.lanvora.calculator;

import static com.lanvora.calculator.ChineseAmountFormatter.formatAmount;
import static com.lanvora.calculator.ToolsTest.click;
import static com.lanvora.calculator.ToolsTest.text;
import static com.lanvora.calculator.ToolsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.speech.tts.TextToSpeech;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

/** The rules the tools rest on, edge by edge. */
@RunWith(RobolectricTestRunner.class)
public class ToolRulesTest {

    /**
     * Types the salary, presses calculate and returns the "gs" and "sh" extras joined by "|"; by
     * the expected values, gs is the tax and sh the take-home pay. getNextStartedActivity removes
     * the intent from the queue, so each call reads only what its own click started.
     */
    private static String tax(Gerensds g, String salary) {
        type(g, R.id.etShuiqianNum, salary);
        click(g, R.id.btnJisuan);
        Intent i = shadowOf(g).getNextStartedActivity();
        return i.getStringExtra("gs") + "|" + i.getStringExtra("sh");
    }

    @Test
    public void taxBracketsMeetAtTheirEdges() {
        Gerensds g = Robolectric.buildActivity(Gerensds.class).setup().get();
        // Zeroing all four contribution rates makes the taxable amount the salary less the 5000
        // allowance, so each pair below checks the progressive scale alone.
        for (int id : new int[] {R.id.etYanglao, R.id.etYiliao, R.id.etShiye, R.id.etZhufang}) {
            type(g, id, "0");
        }
        assertEquals("0|5000", tax(g, "5000"));
        // Worked edges: 8000 leaves 3000 taxed at 3% = 90. 8001 taxes the extra 1 at 10%, giving
        // 90.1. 17000 leaves 12000, so 90 + 9000×10% = 990. Each later line adds a whole band at
        // 20%, 25%, 30%, 35% and then 45%; for 1005000 that is 20840 + 920000×45% = 434840.
        assertEquals("90|7910", tax(g, "8000"));
        assertEquals("90.1|7910.9", tax(g, "8001"));
        assertEquals("990|16010", tax(g, "17000"));
        assertEquals("3590|26410", tax(g, "30000"));
        assertEquals("6090|33910", tax(g, "40000"));
        assertEquals("12090|47910", tax(g, "60000"));
        assertEquals("20840|64160", tax(g, "85000"));
        assertEquals("434840|570160", tax(g, "1005000"));
        // A non-numeric salary must toast and start nothing; since the earlier intents were
        // already taken, the assertNull sees only this click.
        type(g, R.id.etShuiqianNum, "abc");
        click(g, R.id.btnJisuan);
        assertEquals("您的输入不合法，请及时纠正重新输入！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(g).getNextStartedActivity());
    }

    @Test
    public void negativeTakeHomeIsFlagged() {
        Gerensds g = Robolectric.buildActivity(Gerensds.class).setup().get();
        // The salary goes in first because typing it fills the three base fields (see incomeTax);
        // the bases are then overwritten with 10000.
        type(g, R.id.etShuiqianNum, "100");
        for (int id : new int[] {R.id.etShebaoBase, R.id.etYiliaoBase, R.id.etZhufangBase}) {
            type(g, id, "10000");
        }
        // The default rates on a 10000 base take 800 + 200 + 20 + 1200 = 2220, so take-home is 100
        // − 2220 = −2120 and the tax shows 0.
        click(g, R.id.btnJisuan);
        GerensdsR r = Robolectric.buildActivity(GerensdsR.class, shadowOf(g).getNextStartedActivity()).setup().get();
        assertEquals("-2120", text(r, R.id.rsh));
        assertEquals("0", text(r, R.id.rgs));
        assertEquals("您的税后收入为负数，请检查输入是否正确！", text(r, R.id.rf));
        assertEquals(Color.RED, ((TextView) r.findViewById(R.id.rsh)).getCurrentTextColor());
    }

    /**
     * Builds BmiR straight from string extras: the BMI, the gender in "m", a name, the weight in
     * "wo" and the age. This skips Bmi's input checks, so band edges can be set exactly.
     */
    private static BmiR result(String bmi, String gender, String age) {
        Intent i = new Intent(AppTestSupport.app(), BmiR.class).putExtra("bmi", bmi).putExtra("m", gender)
                .putExtra("user", "A").putExtra("wo", "60").putExtra("age", age);
        return Robolectric.buildActivity(BmiR.class, i).setup().get();
    }

    @Test
    public void bmiBandsByGender() {
        // 18.5, 24, 28 and 30 each open a new band, while 18.45 and 23.99 sit just below an edge.
        String[] bmis = {"18.45", "18.5", "23.99", "24", "28", "30", "40"};
        String male = "", female = "";
        for (String b : bmis) {
            male += text(result(b, "男", "30"), R.id.rb) + ",";
            female += text(result(b, "女", "30"), R.id.rb) + ",";
        }
        // The two genders get the same bands and differ only in the underweight label, which has
        // an extra suffix for men.
        assertEquals("偏瘦 排骨型,正常,正常,偏重,肥胖(轻度),肥胖(中度),肥胖(重度),", male);
        assertEquals("偏瘦,正常,正常,偏重,肥胖(轻度),肥胖(中度),肥胖(重度),", female);
    }

    private static String fat(String bmi, String gender, String age) {
        BmiR r = result(bmi, gender, age);
        return text(r, R.id.tz) + " " + text(r, R.id.tby);
    }

    @Test
    public void bodyFatBandsByGenderAndAge() {
        // Every expected value fits 1.2×BMI + 0.23×age − 5.4, less 10.8 for men, to one decimal;
        // for example, 21.6 + 3.91 − 16.2 = 9.31. The band also turns on age: 9.5% at 18 is placed
        // lower than 9.3% at 17, and the same shift shows for women.
        assertEquals("9.3% 理想", fat("18", "男", "17"));
        assertEquals("9.5% 偏瘦", fat("18", "男", "18"));
        assertEquals("19.4% 偏重", fat("22", "男", "40"));
        assertEquals("24% 肥胖", fat("22", "男", "60"));
        // By that fit, BMI 100 would give 110.7, but the result is shown capped at 100%.
        assertEquals("100% 严重肥胖", fat("100", "男", "30"));
        assertEquals("20.1% 理想", fat("18", "女", "17"));
        assertEquals("20.3% 正常", fat("18", "女", "18"));
        assertEquals("32.5% 偏重", fat("22", "女", "50"));
        assertEquals("39.6% 肥胖", fat("26", "女", "60"));
    }

    @Test
    public void bmiInputNeedsEveryFieldAsANumber() {
        Bmi b = Robolectric.buildActivity(Bmi.class).setup().get();
        // Each step clears one fault and meets the next check: the empty name first, then the
        // non-numeric height, then the blank age. No step may start BmiR.
        click(b, R.id.bjs);
        assertEquals("请输入姓名！", ShadowToast.getTextOfLatestToast());
        type(b, R.id.bname, "A");
        type(b, R.id.bheight, "abc");
        type(b, R.id.bweight, "60");
        type(b, R.id.bage, "30");
        click(b, R.id.bjs);
        assertEquals("您的输入不合法，请重新输入！", ShadowToast.getTextOfLatestToast());
        type(b, R.id.bheight, "160");
        type(b, R.id.bage, "");
        click(b, R.id.bjs);
        assertEquals("请输入年龄！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(b).getNextStartedActivity());
    }

    @Test
    public void amountZerosAndGroups() {
        // A run of zeros inside the number reads as a single 零, also across a 万 or 亿 group (20500,
        // 100010000). Trailing zeros write nothing.
        assertEquals("壹仟零伍元", formatAmount("1005"));
        assertEquals("壹拾元", formatAmount("10"));
        assertEquals("贰万零伍佰元", formatAmount("20500"));
        assertEquals("壹拾万零伍佰元", formatAmount("100500"));
        assertEquals("壹亿零壹万元", formatAmount("100010000"));
        // 10^12 reads as 壹万亿 and 10^15 as 壹仟万亿, the top of the 16 integer digits that
        // amountInCapitals shows as the limit.
        assertEquals("壹万亿元", formatAmount("1000000000000"));
        assertEquals("壹仟万亿元", formatAmount("1000000000000000"));
        // When the integer part is zero, no 元 is written. Only three decimals (角, 分, 厘) are read,
        // so .1234 drops its 4.
        assertEquals("伍分", formatAmount("0.05"));
        assertEquals("壹角贰分叁厘", formatAmount(".1234"));
        // Leading zeros, grouping commas and a minus sign are dropped before reading, and a zero
        // value reads 零元.
        assertEquals("柒元", formatAmount("007"));
        assertEquals("壹仟元", formatAmount("1,000"));
        assertEquals("伍元", formatAmount("-5"));
        assertEquals("零元", formatAmount("0.0"));
    }

    @Test
    public void radixKeysConversionAndError() {
        SysActivity s = Robolectric.buildActivity(SysActivity.class).setup().get();
        click(s, R.id.btn_1);
        // The 1 survives the switch to octal; there 8, 9 and F are ignored and 7 is appended,
        // giving 17.
        click(s, R.id.btn_eight);
        for (int id : new int[] {R.id.btn_8, R.id.btn_9, R.id.btn_F, R.id.btn_7}) {
            click(s, id);
        }
        assertEquals("17", text(s, R.id.editText));
        // Octal 17 is 15, which shows in hex as a lowercase f. The A key appends in upper case,
        // yet fA = 250 still converts to 11111010 and back to 250.
        click(s, R.id.btn_sixteen);
        click(s, R.id.btn_A);
        assertEquals("fA", text(s, R.id.editText));
        click(s, R.id.btn_two);
        assertEquals("11111010", text(s, R.id.editText));
        click(s, R.id.btn_ten);
        assertEquals("250", text(s, R.id.editText));
        click(s, R.id.btn_c);
        for (int i = 0; i < 10; i++) {
            click(s, R.id.btn_9);
        }
        // Ten nines fail to convert: the status turns red, and both the digits and the decimal
        // mode stay unchanged. After one delete, 999999999 converts to hex 3b9ac9ff.
        click(s, R.id.btn_two);
        assertEquals("转化错误", text(s, R.id.tvv));
        assertEquals(Color.RED, ((TextView) s.findViewById(R.id.tvv)).getCurrentTextColor());
        assertEquals("9999999999", text(s, R.id.editText));
        assertEquals("十进制", text(s, R.id.tv));
        click(s, R.id.btn_del);
        click(s, R.id.btn_sixteen);
        assertEquals("3b9ac9ff", text(s, R.id.editText));
    }

    @Test
    public void ttsSaveAsksForPermissionAndRefusesEmptyText() {
        Stts s = Robolectric.buildActivity(Stts.class).setup().get();
        // The engine is taken right after setup, so the checks below look at the instance this
        // screen created.
        TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        click(s, R.id.save);
        assertEquals("为空,请输入内容", text(s, R.id.saves));
        type(s, R.id.speechTextView, "你好");
        // With storage permission denied, saving must ask for it with request code 2233 and write
        // no file.
        shadowOf(AppTestSupport.app()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(s, R.id.save);
        assertEquals(2233, shadowOf(s).getLastRequestedPermission().requestCode);
        assertNull(shadowOf(engine).getLastSynthesizeToFile());
    }
}
