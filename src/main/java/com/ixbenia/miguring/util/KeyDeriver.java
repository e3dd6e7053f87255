/*
 * Builds an 8-character string from fixed positions of a seed and an initial key, after checking
 * that both are non-empty and long enough; SimpleException reports input that fails these checks.
 */
package com.ixbenia.miguring.util;

import com.ixbenia.miguring.error.SimpleException;

/**
 * <p>该类用来根据seed和初始key进行密钥的派生</p>
 */
public final class KeyDeriver {
	
	
	/**
	 * <p>提取seed
	 * <p>1.得到seed中的第3，第24，第7，第21,第11个字符进行组装
	 * <p>2.得到initKey中的第5，第2	，第7个字符进行组装
	 * <p>3.第1步与第2步中得到的字符串进行连接
	 * @param initKey 初始密钥
	 * @param seed
	 * @return 8位字节所组装的字符串
	 * @throws SimpleException 参数为空或长度不足时
	 */
	public static String deriveKey(String initKey,String seed) throws SimpleException{
		if(initKey == null || initKey.equals("") || seed == null || seed.equals("")){
			throw new SimpleException("initKey and seed shouldn't blank!");
		}
		if(seed.length() < 32){
			throw new SimpleException("seed length is too short!"
					+"should greater or enqual to 32");
		}
		if(initKey.length() < 8){
			throw new SimpleException("initKey length is too short!"
					+"should greater or enqual to 8");
		}
		// The documented positions are 1-based, while these indices are 0-based. Seed
		// "ABCDEFGHIJKLMNOPQRSTUVWXYZ012345" gives "CXGUK", initKey "abcdefgh" gives "ebg", and
		// the result is "CXGUKebg".
		char [] seedArray = new char []{
				seed.charAt(2),
				seed.charAt(23),
				seed.charAt(6),
				seed.charAt(20),
				seed.charAt(10)
		};
		
		char [] initKeyArray = new char []{
				initKey.charAt(4),
				initKey.charAt(1),
				initKey.charAt(6)
		};
		return new String(seedArray) + new String(initKeyArray);
	}
}
