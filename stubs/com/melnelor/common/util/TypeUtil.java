/*
 * Small working replacement of the maker's common library (com.melnelor.common), which cannot be had.
 */
package com.melnelor.common.util;

import java.sql.Types;

/**
 * 数据类型（dtype）对应的 Java 类型和 JDBC 类型；default 和未知类型没有对应
 */
public class TypeUtil {

	public static String getJavaType(String dtype) {
		if (dtype == null) {
			return null;
		}
		switch (dtype) {
		case "string":
		case "nstring":
			return String.class.getName();
		case "integer":
			return Integer.class.getName();
		case "long":
			return Long.class.getName();
		case "double":
			return Double.class.getName();
		case "float":
			return Float.class.getName();
		case "date":
			return java.sql.Date.class.getName();
		case "timestamp":
			return java.sql.Timestamp.class.getName();
		case "time":
			return java.sql.Time.class.getName();
		case "binary":
			return byte[].class.getName();
		case "array":
			return String[].class.getName();
		default:
			return null;
		}
	}

	public static Integer getJdbcType(String dtype) {
		if (dtype == null) {
			return null;
		}
		switch (dtype) {
		case "string":
			return Types.VARCHAR;
		case "nstring":
			return Types.NVARCHAR;
		case "integer":
			return Types.INTEGER;
		case "long":
			return Types.BIGINT;
		case "double":
			return Types.DOUBLE;
		case "float":
			return Types.FLOAT;
		case "date":
			return Types.DATE;
		case "timestamp":
			return Types.TIMESTAMP;
		case "time":
			return Types.TIME;
		case "binary":
			return Types.VARBINARY;
		default:
			return null;
		}
	}
}
