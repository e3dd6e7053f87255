package com.ixbenia.miguring.util;

public final class PinyinUtil {
	/**
	 * 将文字转为汉语拼音
	 * 
	 * @param chineseLanguage 要转成拼音的中文
	 */
	public static String toPinyin(String chineseLanguage) {
		char[] cl_chars = chineseLanguage.trim().toCharArray();  
		String hanyupinyin = "";
		a.a.a.a.a_2 defaultFormat = new a.a.a.a.a_2();  
		defaultFormat.a(a.a.a.a.b.b);  
		defaultFormat.a(a.a.a.a.c.b);  
		defaultFormat.a(a.a.a.a.d.b); 
		try  {  
			for(int i=0; i<cl_chars.length; i++)  
			{  
				if(Character.toString(cl_chars[i]).matches("[\\u4E00-\\u9FA5]+")){  
					String[] temp = a.a.a.c.a(cl_chars[i], defaultFormat);  
					hanyupinyin += temp[0];
				}  
				else{  
					hanyupinyin += Character.toString(cl_chars[i]);  
				}  
			}   
		} catch (a.a.a.a.a.a_2 e1)  
		{  
			e1.printStackTrace();  
		}  
		return hanyupinyin;
	}
}
