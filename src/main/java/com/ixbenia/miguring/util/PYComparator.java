/*
 * Orders SortEntry items by their keys after converting each key to pinyin with HanziToPinyin.
 * Keys whose converted text starts with a Latin letter sort before all others, which fall into the
 * "#" group. Within each group the comparison ignores case and works on the converted text.
 */
package com.ixbenia.miguring.util;

import java.util.Comparator;
import java.util.regex.Pattern;

public class PYComparator implements Comparator<SortEntry> {
    public static String ACTIVITY_TAG = "PYComparator";


    private int compare(String a, String b) {
        a = HanziToPinyin.convertPinyin(a);
        b = HanziToPinyin.convertPinyin(b);
        String aBeginWith = getInitialLetter(a);
        String bBeginWith = getInitialLetter(b);
        if (aBeginWith.equalsIgnoreCase("#") && bBeginWith.equalsIgnoreCase("#")) {
            return a.compareToIgnoreCase(b);
        }
        if (aBeginWith.equalsIgnoreCase("#") && !bBeginWith.equalsIgnoreCase("#")) {
            return 1;
        }
        if (!aBeginWith.equalsIgnoreCase("#") && bBeginWith.equalsIgnoreCase("#")) {
            return -1;
        }
        return a.compareToIgnoreCase(b);
    }

    /**
     * Returns the upper-cased first letter after trimming, so "zhang" gives "Z". An empty key, or
     * one starting with a digit, symbol or any other non-Latin character, gives "#".
     */
    public static String getInitialLetter(String pinyin) {
        if (MiguRingUtils.isEmpty(pinyin)) {
            return "#";
        }
        char tmp = pinyin.trim().substring(0, 1).charAt(0);
        String tmp2 = "" + tmp;
        Pattern pattern = Pattern.compile("^[A-Za-z]+$");
        if (pattern.matcher(tmp2).matches()) {
            tmp2 = tmp2.toUpperCase();
        } else {
            tmp2 = "#";
        }
        return tmp2;
    }

    @Override
    public int compare(SortEntry lhs, SortEntry rhs) {
        String a = lhs.getKey();
        String b = rhs.getKey();
        return compare(a, b);
    }
}
