/*
 * Small working replacement of the maker's common library (com.melnelor.common), which cannot be had.
 */
package com.melnelor.common.util;

public class StringUtil {

	public static boolean isEmpty(String text) {
		return text == null || text.isEmpty();
	}

	public static boolean isNotEmpty(String text) {
		return !isEmpty(text);
	}

	public static boolean isBlank(String text) {
		return text == null || text.trim().isEmpty();
	}

	public static boolean isNotBlank(String text) {
		return !isBlank(text);
	}
}
