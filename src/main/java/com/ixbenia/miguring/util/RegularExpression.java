/*
 * Static checks that test input strings against regular expressions, plus one method that strips a
 * file name down to allowed characters. Each call compiles its pattern anew. Most methods need the
 * whole string to match.
 */
package com.ixbenia.miguring.util;

import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegularExpression {
	/**
	 * Passes only 11 digits that start with 1; a null argument throws NullPointerException from
	 * Pattern.matcher.
	 */
	public static boolean isMobile(String strMoible) {
		String strPattern = "1[0-9]{10}";
		Pattern p = Pattern.compile(strPattern);
		Matcher m = p.matcher(strMoible);
		return m.matches();
	}

	public static boolean isEmail(final String strEmail) {
		String strPattern = "^[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$";
		Pattern p = Pattern.compile(strPattern);
		Matcher m = p.matcher(strEmail);
		return m.matches();
	}

	/**
	 * 检测是否有特殊符号 \ ! # % ' ? ; & ` < > $ " @ ~ * ^ [ ]
	 * 
	 * @param name
	 * @return
	 */
	public static boolean isCheckSpecialTag(final String name) {
		// find() returns true when any single listed symbol appears anywhere in the name.
		String strPattern = "[\\\\!#%'?;&`<>$\"@~*^\\[\\]]";
		Pattern p = Pattern.compile(strPattern);
		Matcher m = p.matcher(name);
		return m.find();
	}

	// 匹配字母数字的6-15位
	public static boolean isCheckPwd(final String strCheckPwd) {
		String strPattern = "[A-Za-z0-9]{6,15}";
		Pattern p = Pattern.compile(strPattern);
		Matcher m = p.matcher(strCheckPwd);
		return m.matches();
	}

	// 匹配汉字，字母，数字，下划线的2-30位
	public static boolean isCheckNickName(final String nickName) {
		String strPattern = "[A-Za-z0-9\u4e00-\u9fa5\\_]{2,30}";
		Pattern p = Pattern.compile(strPattern);
		Matcher m = p.matcher(nickName);
		return m.matches();
	}

	// 匹配汉字的2-10位
	public static boolean isCheckName(final String realName) {
		String strPattern = "[\u4e00-\u9fa5]{2,10}";
		Pattern p = Pattern.compile(strPattern);
		Matcher m = p.matcher(realName);
		return m.matches();
	}

	// 匹配字母和中文的1-20位
	public static boolean isCheckChinese(final String str) {
		String strPattern = "[A-Za-z\u4e00-\u9fa5]{1,20}";
		Pattern p = Pattern.compile(strPattern);
		Matcher m = p.matcher(str);
		return m.matches();
	}

	// 匹配字母，汉字，数字，括号，竖线，空格的1-48位
	public static boolean isCheckDiyToneName(final String toneName) {
		// Inside a character class the parentheses and pipe are literal, so letters, digits, CJK
		// characters, whitespace, "(", ")" and "|" are allowed.
		String strPattern = "[(A-Za-z0-9\u4e00-\u9fa5\\s)|()]{1,48}";
		Pattern p = Pattern.compile(strPattern);
		Matcher m = p.matcher(toneName);
		return m.matches();
	}

	public static boolean isCheckIdCard(final String idcard) {
		// Only the length is checked; the characters are not validated.
		return idcard.length() == 15 || idcard.length() == 18;
	}

	/**
	 * 去除文件名中的非法字符，以空格或数字开头时加上"铃声"前缀
	 * 
	 * @param fileName
	 * @return
	 */
	public static String removeIllegalChar(final String fileName) {
		if (fileName != null) {
			String strPattern = "[^a-zA-Z0-9\\s\u4e00-\u9fa5]";
			// Example: "12 abc!" loses "!" and becomes "12 abc"; trim also removes surrounding
			// spaces.
			String endString = fileName.replaceAll(strPattern, "").trim();
			int index = 0;
			// Counts the leading run of digits and spaces; for "12 abc" the index stops at 3.
			while (index < endString.length()) {
				char charAt = endString.charAt(index);
				if (charAt == ' '
						|| Character.isDigit(charAt)) {

				} else {
					break;
				}
				index++;
			}

			// Any leading digit or space gives the prefix, so "12 abc" returns "铃声12 abc".
			if (index != 0) {
				Log.d("index", index + "");
				endString = "铃声" + endString;
			}
			return endString;
		}
		// A null name gives an empty string rather than null.
		return "";
	}
}
