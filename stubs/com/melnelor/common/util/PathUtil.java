/*
 * Small working replacement of the maker's common library (com.melnelor.common), which cannot be had.
 */
package com.melnelor.common.util;

public class PathUtil {

	/**
	 * 文件扩展名（带点，小写），没有时为空串
	 */
	public static String getFileExt(String fileName) {
		int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
		return dot < 0 ? "" : fileName.substring(dot).toLowerCase();
	}
}
