/*
 * Sorts SortBean entries for a letter index: entries whose word is "#" go after all others, and
 * the rest compare by word and, on a tie, by pinyin.
 */
package com.dramerio.upb.util;

import com.dramerio.upb.module.video.bean.SortBean;

import java.util.Comparator;

/**
 * Orders names by their index letter, "#" last, then by pinyin.
 */
public class SortComparator implements Comparator<SortBean> {
    @Override
    public int compare(SortBean a, SortBean b) {
        boolean aOther = "#".equals(a.word);
        boolean bOther = "#".equals(b.word);
        // Only one side is "#", so it decides alone: "#" against "B" gives 1, which puts "#"
        // after.
        if (aOther != bOther) {
            return aOther ? 1 : -1;
        }
        int byWord = a.word.compareTo(b.word);
        return byWord != 0 ? byWord : a.pinyin.compareTo(b.pinyin);
    }
}
