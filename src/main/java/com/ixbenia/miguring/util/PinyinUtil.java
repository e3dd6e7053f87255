/*
 * Turns Chinese text into lowercase pinyin without tone marks, writing ü as v, and copies every
 * other character unchanged; the input is trimmed first.
 */
package com.ixbenia.miguring.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public final class PinyinUtil {
	/**
	 * 将文字转为汉语拼音
	 * 
	 * @param chineseLanguage 要转成拼音的中文
	 */
	public static String toPinyin(String chineseLanguage) {
		// A null argument throws NullPointerException here.
		char[] cl_chars = chineseLanguage.trim().toCharArray();  
		String hanyupinyin = "";
		HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();  
		defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);  
		defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);  
		defaultFormat.setVCharType(HanyuPinyinVCharType.WITH_V); 
		try  {  
			for(int i=0; i<cl_chars.length; i++)  
			{  
				// Only characters from U+4E00 to U+9FA5 are converted. For a character with
				// several readings, only the first one returned by PinyinHelper is used.
				if(Character.toString(cl_chars[i]).matches("[\\u4E00-\\u9FA5]+")){  
					String[] temp = PinyinHelper.toHanyuPinyinStringArray(cl_chars[i], defaultFormat);  
					hanyupinyin += temp[0];
				}  
				else{  
					hanyupinyin += Character.toString(cl_chars[i]);  
				}  
			}   
		} catch (BadHanyuPinyinOutputFormatCombination e1)  
		{  
			// On a format error, the pinyin built so far is returned without the rest of the text.
			e1.printStackTrace();  
		}  
		return hanyupinyin;
	}
}
