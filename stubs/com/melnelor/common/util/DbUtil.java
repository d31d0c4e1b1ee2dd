/*
 * Small working replacement of the maker's common library (com.melnelor.common), which cannot be had.
 */
package com.melnelor.common.util;

import com.melnelor.common.util.data.Field;

import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.hibernate.Session;

/**
 * 数据库元数据
 */
public class DbUtil {

	/**
	 * 查询结果的列：列名和数据类型（dtype）
	 */
	public static List<Field> listField(Session session, String sql) {
		return session.doReturningWork(connection -> {
			try (Statement statement = connection.createStatement()) {
				statement.setMaxRows(1);
				ResultSetMetaData metaData = statement.executeQuery(sql).getMetaData();
				List<Field> fields = new ArrayList<>();
				for (int i = 1; i <= metaData.getColumnCount(); i++) {
					fields.add(new Field(metaData.getColumnLabel(i), getDtype(metaData.getColumnType(i))));
				}
				return fields;
			}
		});
	}

	private static String getDtype(int jdbcType) {
		switch (jdbcType) {
		case Types.TINYINT:
		case Types.SMALLINT:
		case Types.INTEGER:
			return "integer";
		case Types.BIGINT:
			return "long";
		case Types.DECIMAL:
		case Types.NUMERIC:
		case Types.DOUBLE:
			return "double";
		case Types.FLOAT:
		case Types.REAL:
			return "float";
		case Types.DATE:
			return "date";
		case Types.TIMESTAMP:
			return "timestamp";
		case Types.TIME:
			return "time";
		case Types.BINARY:
		case Types.VARBINARY:
		case Types.LONGVARBINARY:
		case Types.BLOB:
			return "binary";
		default:
			return "string";
		}
	}
}
