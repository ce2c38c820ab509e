/*
 * Converts a numeric amount string into uppercase Chinese currency text. formatAmount strips the
 * input, splits it at the decimal point and trims leading zeros. It then turns each part into a
 * digit array with toDigitArray, asks hasWanGroup whether 万 must be written, and joins
 * formatIntegerPart and formatFraction. Up to 16 integer digits and three fraction digits (角, 分,
 * 厘) are written.
 */
package com.lanvora.calculator;

import java.math.BigInteger;

public class ChineseAmountFormatter {


    /**
    * 数字转汉字大写 [零，壹，贰，叁，肆，伍，陆，柒，捌，玖]
    */
       private static final String[] digitChars = new String[]{"零", "壹", "贰",
            "叁", "肆", "伍", "陆", "柒", "捌", "玖"};
    /**
    * 数字位置  [元，拾，佰，仟，万，拾，佰，仟，亿，拾，佰，仟，万，拾，佰，仟]
    */
       private static final String[] unitNames = new String[]{"元", "拾", "佰",
            "仟", "万", "拾", "佰", "仟", "亿", "拾", "佰", "仟", "万", "拾", "佰",
            "仟"};
    /**
    *  小数数位 ["角"，"分"，"厘"]
    */
       private static final String[] fractionUnits = new String[]{"角", "分", "厘"};
    /**
    * 大写金额格式化
    * @param str 待格式化金额
    * @return 简体中文大写
      *
      */
    public static String formatAmount(String str) {
        // 去掉负号与干扰字符
        str = str.replaceAll(",", "");
        // The minus sign is removed, not kept, so "-5" and "5" give the same text.
        str = str.replaceAll("-","");
        // A non-numeric string makes parseDouble throw NumberFormatException. The parsed value is
        // used only to catch zero forms such as "00.00".
        Double res = Double.parseDouble(str);
        if (!str.equals("0") && !str.equals(".0") && !str.equals("0.0")) {
            if (res != 0) {
                String integerPart = "";
                String fraction = "";
                // An index above 0 means digits before the point. Index 0 is the ".5" form, which
                // has no integer part.
                if (str.indexOf(".") > 0) {
                    // 取小数点前面的数
                    integerPart = str.substring(0, str.indexOf("."));
                    // 取小数点后面的数
                    fraction = str.substring(str.indexOf(".") + 1);
                } else if ((str.indexOf(".")) == 0) {
                    integerPart = "";
                    fraction = str.substring(1);
                } else {
                    integerPart = str;
                }
                if (!integerPart.equals("")) {  //  去除整数之前的 0
                    // The round trip through BigInteger drops leading zeros, e.g. "007" becomes
                    // "7", at any length. A zero integer part becomes empty, so only the fraction
                    // is written.
                    integerPart = new BigInteger(integerPart).toString();
                    if (integerPart.equals("0")) {
                        integerPart = "";
                    }
                }
                // A 17-digit integer part returns the input followed by a message instead of text.
                if (integerPart.length() > unitNames.length) { // 判断长度
                    return str + ":超出处理能力(最大支持16位整数)";
                }
                // An empty integer part gives an empty array, so ".5" is written as "伍角" with no
                // 元.
                int[] integers = toDigitArray(integerPart); // 转换成数组
                boolean isWan = hasWanGroup(integerPart);
                int[] fractions = toDigitArray(fraction);
                return formatIntegerPart(integers, isWan)
                        + formatFraction(fractions);
            }
        }
        // Every zero form, such as "0", "0.0" or "000", is written as 零元.
        return digitChars[0] + unitNames[0];
    }
    /**
    *  数字转成数组
    */
    private static int[] toDigitArray(String str) {
        // Each character is parsed as one digit. A non-digit character makes parseInt throw.
        int[] digits = new int[str.length()];
        for (int i = 0; i < str.length(); i++) {
            digits[i] = Integer.parseInt(str.substring(i, i + 1));
        }
        return digits;
    }
    /**
    *  转化整数部分
      * 数字位置  [元，拾，佰，仟，万，拾，佰，仟，亿，拾，佰，仟，万，拾，佰，仟]
    */
    private static String formatIntegerPart(int[] digits, boolean hasWan) {
        StringBuffer sb = new StringBuffer("");
        int length = digits.length;
        // Traced for "1005": 壹仟, nothing for the first zero, 零 for the second zero because 5
        // follows it, then 伍元, giving 壹仟零伍元.
        for (int i = 0; i < length; i++) {
            String unit = "";
            if (digits[i] == 0) {
                // 处理"万"
                if (length - i == 13) {
                    unit = unitNames[4];
                } else if (length - i == 9) {// 处理"亿"
                    unit = unitNames[8];
                } else if ((length - i == 5) && hasWan) {// 处理万位
                    unit = unitNames[4];
                } else if (length - i == 1) {// 处理个位
                    unit = unitNames[0];
                }
                // The length check keeps i + 1 inside the array. 零 is added only once, before the
                // next non-zero digit, so runs of zeros collapse.
                if ((length - i) > 1 && digits[i + 1] != 0) {//若该数非最低位，且下位不为0,则第下位（即百、千、十万位等）是0的话，要加零。
                    unit += digitChars[0];
                }
            }
            //不为0的数字后面添加单位
            if (digits[i] != 0) {
                unit = digitChars[digits[i]] + unitNames[length - i - 1];
            }
            sb.append(unit);
        }
        return sb.toString();
    }
    /**
    * 转化小数部分
    */
    private static String formatFraction(int[] digits) {
        StringBuffer sb = new StringBuffer("");
        for (int i = 0; i < digits.length; i++) {
            // Digits past the third (厘) are dropped without rounding.
            if (i == 3) {// 厘以下的位数不转
                return sb.toString();
            }
            // Zero fraction digits write nothing, not 零. For example, "0.05" becomes 伍分.
            String unit = (digits[i] == 0 ? "" : digitChars[digits[i]]
                    + fractionUnits[i]);
            sb.append(unit);
        }
        return sb.toString();
    }
    /**
     * 是否有万
     */
    private static boolean hasWanGroup(String integerStr) {
        int length = integerStr.length();
        if (length > 4) {
            String subInteger = "";
            // For more than 8 digits, the check reads the four digits of the 万 group. For
            // "100000000" that group is "0000", so no 万 is written.
            if (length > 8) {
                subInteger = integerStr.substring(length - 8, length - 4);
            } else {
                subInteger = integerStr.substring(0, length - 4);
            }
            return Integer.parseInt(subInteger) > 0;
        } else {
            return false;
        }
    }
}
