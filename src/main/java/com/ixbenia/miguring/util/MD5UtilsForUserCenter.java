/*
 * Produces lowercase hex MD5 digests, for a string through Utils.md5 and for a file by streaming
 * its contents. Both return null instead of throwing when reading or encoding fails.
 */
package com.ixbenia.miguring.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 与用户中心约定的MD5：小写十六进制。字符串按UTF-8取字节；文件按内容计算，读取失败返回null。
 */
public final class MD5UtilsForUserCenter {

	public static String getMD5String(String s) {
		try {
			// UnsupportedEncodingException is an IOException, which is what this catch covers.
			return Utils.md5(s.getBytes("UTF-8"));
		} catch (IOException e) {
			return null;
		}
	}

	public static String getFileMD5String(File file) {
		InputStream in = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			// Reads 8 KB at a time, so large files are hashed without loading them whole.
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				digest.update(buffer, 0, len);
			}
			byte[] md = digest.digest();
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < md.length; i++) {
				int v = md[i] & 0xff;
				// Single-digit bytes get a leading zero so each byte is two characters: 0x0a
				// becomes "0a", and the result is always 32 characters.
				if (v < 16) {
					sb.append('0');
				}
				sb.append(Integer.toHexString(v));
			}
			return sb.toString();
		} catch (IOException e) {
			return null;
		} catch (NoSuchAlgorithmException e) {
			return null;
		} finally {
			// Closing runs on every path; a failed close is ignored because the result is already
			// decided.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
