/*
 * Computes the lowercase hexadecimal MD5 of a string, taking its bytes in the platform default
 * charset.
 */
package com.priterel.nowbook.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.logging.Logger;

public class HashUtil
{
	public static String SALT = "SALT_PLACEHOLDER";
	private static Logger LOGGER = Logger.getLogger(HashUtil.class.getName());
	
	/**
	 * 生成字符串消息摘要
	 * 
	 * @param info
	 * @return info信息字符串md5以后的16进制表示的小写字母的字符串
	 * @throws NoSuchAlgorithmException
	 */
	public static String md5Hex(String info) throws NoSuchAlgorithmException
	{
	     /** 获得MD5摘要算法的 MessageDigest 对象 */
		MessageDigest mdInst = MessageDigest.getInstance("MD5");
		/** 使用指定的字节更新摘要 */
		mdInst.update(info.getBytes());
		/** 获得密文 */
		byte[] md = mdInst.digest();
		/** 把密文转换成十六进制的字符串形式 */
		int j = md.length;
		StringBuffer str = new StringBuffer("");
		for (int i = 0; i < j; i++)
		{
			// Bytes are signed, so adding 256 maps -1 to 255. Values under 16 get a leading zero
			// so each byte gives two digits, e.g. 10 becomes "0a".
			int v = md[i];
			if (v < 0)
			{
				v += 256;
			}
			if (v < 16)
			{
				str.append("0");
			}
			str.append(Integer.toHexString(v));
		}
		return str.toString();
	}

}
