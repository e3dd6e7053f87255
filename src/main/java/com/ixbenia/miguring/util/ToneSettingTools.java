/*
 * Converts tone-setting data between forms: a list of contacts into a quoted, comma-separated id
 * string, and three flags for call, SMS and alarm tones to and from a "1|0|1" style string. The
 * two flag methods use the same order and format.
 */
package com.ixbenia.miguring.util;

import com.ixbenia.miguring.model.ContactModel;

import java.util.List;

public class ToneSettingTools {

    /**
     * 
     * 拼接成员Ids
     * 
     * @param contactList
     *            ContactModel的集合
     */
    public static String translateContactIds(List<ContactModel> contactList) {
        String ids = null;
        // A null or empty list yields null, not an empty string.
        if (null == contactList || contactList.isEmpty()) { return ids; }
        StringBuffer idsBuffer = new StringBuffer();
        int size = contactList.size();
        ContactModel model;
        for (int i = 0; i < size; i++) {
            model = contactList.get(i);
            // Example: contacts with ids 5 and 9 give "'5','9'"; the comma is left off after the
            // last id.
            idsBuffer.append("'");
            idsBuffer.append(model.getContactId());
            idsBuffer.append("'");
            if (i < size - 1) {
                idsBuffer.append(",");
            }
        }
        ids = idsBuffer.toString();
        return ids;
    }

    /**
     * 
     * 功能：转换设置类型，将String转换为对应的boolean类型值
     * 
     * @param toneTypes
     *            设置类型（比如：1|1|1 代表所有设置为：来电铃声|短信铃声|闹钟铃声）
     */
    public static boolean[] traSetTypesToBooleans(String toneTypes) {
        // Starts all false, so bad input returns three false flags rather than null.
        boolean[] types = new boolean[3];
        String[] typeArr;
        if (MiguRingUtils.isEmpty(toneTypes)) { return types; }
        typeArr = toneTypes.split("\\|");
        // Input without exactly three parts, such as "1|1", gives all false; a trailing "|" is
        // dropped by split and also fails.
        if (typeArr.length != 3) { return types; }
        String str;
        for (int i = 0; i < 3; i++) {
            str = typeArr[i];
            // Only "1" sets a flag; any other value, such as "0" or "2", leaves it false.
            if ("1".equals(str)) {
                types[i] = true;
            }
        }
        return types;
    }

    /**
     * 
     * 功能：转换设置类型，生成对应的String
     * 
     * @param isSetPhone
     *            是否设置来电铃声
     * @param isSetSms
     *            是否设置短信铃声
     * @param isSetAlarm
     *            是否设置闹钟铃声
     */
    public static String traSetTypesToString(boolean isSetPhone,
            boolean isSetSms, boolean isSetAlarm) {
        StringBuffer sb = new StringBuffer();
        // Example: true, false, true gives "1|0|1", which traSetTypesToBooleans turns back into
        // the same flags.
        sb.append(isSetPhone ? 1 : 0).append("|").append(isSetSms ? 1 : 0)
                .append("|").append(isSetAlarm ? 1 : 0);
        return sb.toString();
    }
}
