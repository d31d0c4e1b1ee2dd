/*
 * Small working replacement of the maker's common library (com.melnelor.common), which cannot be had.
 */
package com.melnelor.common.util;

import org.slf4j.LoggerFactory;

public class LogUtil {

	public static void error(String message) {
		LoggerFactory.getLogger(LogUtil.class).error(message);
	}

	public static void error(Object source, String message) {
		LoggerFactory.getLogger(source instanceof Class ? (Class<?>) source : source.getClass()).error(message);
	}
}
