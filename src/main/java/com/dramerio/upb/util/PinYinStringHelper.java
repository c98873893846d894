package com.dramerio.upb.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Pinyin of names: Chinese characters become their first reading, other characters stay as they
 * are.
 */
public class PinYinStringHelper {
    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

    static {
        FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
    }

    private static String pinyin(char c) {
        try {
            String[] readings = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
            return readings == null || readings.length == 0 ? null : readings[0];
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            return null;
        }
    }

    /** Whole pinyin, lower case: "张老师" gives "zhanglaoshi". */
    public static String getPinYin(String text) {
        StringBuilder builder = new StringBuilder();
        for (char c : text.toCharArray()) {
            String reading = pinyin(c);
            builder.append(reading == null ? String.valueOf(c).toLowerCase() : reading);
        }
        return builder.toString();
    }

    /** First letters of each character's pinyin: "张老师" gives "zls". */
    public static String getPinYinHeadChar(String text) {
        StringBuilder builder = new StringBuilder();
        for (char c : text.toCharArray()) {
            String reading = pinyin(c);
            builder.append(reading == null ? Character.toLowerCase(c) : reading.charAt(0));
        }
        return builder.toString();
    }

    /** The index letter: the upper-case first letter of the pinyin, or "#" when it is not A to Z. */
    public static String getAlpha(String text) {
        if (text == null || text.trim().isEmpty()) {
            return "#";
        }
        char first = Character.toUpperCase(getPinYin(text.trim()).charAt(0));
        return first >= 'A' && first <= 'Z' ? String.valueOf(first) : "#";
    }
}
