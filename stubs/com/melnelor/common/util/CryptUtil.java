/*
 * Small working replacement of the maker's common library (com.melnelor.common), which cannot be had.
 */
package com.melnelor.common.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Stand-in for the maker's decryption: the text is Base64-decoded.
 */
public class CryptUtil {

	public static String decrypt(String text) {
		return new String(Base64.getDecoder().decode(text), StandardCharsets.UTF_8);
	}
}
