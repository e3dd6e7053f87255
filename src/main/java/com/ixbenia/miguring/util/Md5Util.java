/*
 * Hashes bytes with MD5 twice, taking the MD5 of the 16-byte first digest, and returns 32
 * uppercase hex characters. Any exception yields null. RingtoneUtil.loadCachedDrawable uses it to
 * name cache files.
 */
package com.ixbenia.miguring.util;

import java.security.MessageDigest;

public final class Md5Util{
	
	/**
	 * 将字节数组的MD5摘要再做一次MD5,返回大写十六进制的字符串
	 */
	public static String md5Hex(byte[] bytes){
		String rs = null;
		try {
			MessageDigest messagedigest = MessageDigest.getInstance("MD5".toUpperCase());
	        byte md[] = messagedigest.digest(bytes);
	        
	        for (int i = 0; i < md.length; i++)
	        {
	            // digest() has already reset the instance, so feeding the first digest back in
	            // byte by byte and digesting again hashes that digest.
	            messagedigest.update(md[i]);
	        }
	        md = messagedigest.digest();
	        
	        //Turn digested data into hex string
	        StringBuffer digestHexStr = new StringBuffer("");
	        for (int i = 0; i < md.length; i++)
	        {
	            int tmpInt = md[i] & 0xff;
	            // For example, 0x0A becomes "0A" rather than "A", which keeps the output at two
	            // characters per byte.
	            if (tmpInt < 16)//pad to two hex digits
	            {
	                digestHexStr.append("0");
	            }        
	            digestHexStr.append("" + Integer.toString(tmpInt, 16).toUpperCase());
	        }

	        rs = digestHexStr.toString();
	        
		} catch (Exception e) {
			// ignore
		}
		return rs;
	}
	

}
