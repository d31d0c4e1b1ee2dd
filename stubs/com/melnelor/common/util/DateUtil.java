/*
 * Small working replacement of the maker's common library (com.melnelor.common), which cannot be had.
 */
package com.melnelor.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	public static Date getSysTime() {
		return new Date();
	}

	public static String formatDateTime(Date date) {
		return date == null ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}
}
