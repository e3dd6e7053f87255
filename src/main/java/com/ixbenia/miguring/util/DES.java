/*
 * Both public methods build a fresh Cipher through cipher() and differ only in direction.
 * Encryption takes the text's bytes in the given charset and Base64-encodes the output. Decryption
 * Base64-decodes first and rebuilds the text in that charset. A wrong key, charset or input
 * surfaces as the thrown exception.
 */
package com.ixbenia.miguring.util;

import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 与服务器约定的DES加解密：DES/CBC/PKCS5Padding，密钥为KeyDeriver派生的8个字符，
 * 初始向量与密钥相同，密文以Base64文本传输。
 */
public final class DES {

	public static String encryptDES(String encryptString, String encryptKey, String charset) throws Exception {
		byte[] data = cipher(Cipher.ENCRYPT_MODE, encryptKey, charset).doFinal(encryptString.getBytes(charset));
		return Base64.getEncoder().encodeToString(data);
	}

	public static String decryptDES(String decryptString, String decryptKey, String charset) throws Exception {
		// The MIME decoder skips line breaks and other characters outside the Base64 alphabet, so
		// wrapped ciphertext still decodes.
		byte[] data = cipher(Cipher.DECRYPT_MODE, decryptKey, charset).doFinal(Base64.getMimeDecoder().decode(decryptString));
		return new String(data, charset);
	}

	private static Cipher cipher(int mode, String key, String charset) throws Exception {
		byte[] keyBytes = key.getBytes(charset);
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		// The same bytes are the IV, and DES/CBC needs an 8-byte IV. The key must therefore encode
		// to exactly 8 bytes in this charset, or init throws.
		cipher.init(mode, new SecretKeySpec(keyBytes, "DES"), new IvParameterSpec(keyBytes));
		return cipher;
	}
}
