/*
 * Inserts a comma after every three digits of a number's integer part and keeps its sign and
 * fractional part. As a side effect, it records the edit box's text, without commas, in lastInput.
 */
package com.lanvora.calculator.util;

import android.widget.EditText;

public class ThousandsFormatter {
    public static String lastInput = "";

    public static String format(String result, EditText resultEdit) {

        lastInput = resultEdit.getText().toString().trim().replaceAll(",", "");

        boolean minus = false;
        if (result.startsWith("-")) {
            minus = true;
            result = result.substring(1);
        }

        String pointLast = null;
        if (result.indexOf('.') != -1) {
            pointLast = result.substring(result.indexOf('.'));
            result = result.substring(0, result.indexOf('.'));
        }

        StringBuilder stringBuilder = new StringBuilder(result);
        stringBuilder.reverse();
        // i steps by 4 because each comma adds a character. For "-1234567.89", the reversed
        // "7654321" becomes "765,432,1", so the result is "-1,234,567.89"; three digits or fewer
        // get no comma.
        for (int i = 3; i < stringBuilder.length(); i += 4) {
            stringBuilder.insert(i, ',');
        }
        stringBuilder.reverse();

        if (minus) {
            stringBuilder.insert(0, '-');
        }

        if (pointLast != null) {
            stringBuilder.append(pointLast);
        }

        return stringBuilder.toString();
    }
}
