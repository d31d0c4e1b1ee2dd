/*
 * Small working replacement of the maker's common library (com.melnelor.common), which cannot be had.
 */
package com.melnelor.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.beans.BeanUtils;
import org.springframework.core.convert.support.DefaultConversionService;

/**
 * 类型转换：按属性名复制对象（实体与 DTO 互转），按类型名转换值
 */
public class ParseUtil {

	private static final String[] datePatterns = { "yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "HH:mm:ss" };

	public static <T> T parseValue(Class<T> cls, Object source) {
		if (source == null) {
			return null;
		}
		T target = BeanUtils.instantiateClass(cls);
		BeanUtils.copyProperties(source, target);
		return target;
	}

	public static <T> List<T> parseList(Class<T> cls, List<?> sources) {
		List<T> result = new ArrayList<>();
		if (sources != null) {
			for (Object source : sources) {
				result.add(parseValue(cls, source));
			}
		}
		return result;
	}

	/**
	 * 把值转换成给定类名的类型；类名为空时值不变
	 */
	public static Object parseValue(Object value, String javaTypeName) {
		if (value == null || javaTypeName == null) {
			return value;
		}
		try {
			Class<?> cls = Class.forName(javaTypeName);
			if (Date.class.isAssignableFrom(cls)) {
				Date date = getDate(value, null);
				return date == null ? null : cls.getConstructor(long.class).newInstance(date.getTime());
			}
			if (cls == String.class && value instanceof Date) {
				return DateUtil.formatDateTime((Date) value);
			}
			if (cls == byte[].class && value instanceof String) {
				return ((String) value).getBytes();
			}
			return DefaultConversionService.getSharedInstance().convert(value, cls);
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static String getString(Object value, String defaultValue) {
		return value == null ? defaultValue : String.valueOf(value);
	}

	public static Long getLong(Object value, Long defaultValue) {
		if (value instanceof Number) {
			return ((Number) value).longValue();
		}
		try {
			return value == null ? defaultValue : Long.valueOf(value.toString().trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public static Integer getInteger(Object value, Integer defaultValue) {
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		try {
			return value == null ? defaultValue : Integer.valueOf(value.toString().trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public static Boolean getBoolean(Object value, Boolean defaultValue) {
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		if (value instanceof Number) {
			return ((Number) value).intValue() != 0;
		}
		if (value == null || StringUtil.isBlank(value.toString())) {
			return defaultValue;
		}
		String text = value.toString().trim();
		return "true".equalsIgnoreCase(text) || "1".equals(text);
	}

	public static Date getDate(Object value, Date defaultValue) {
		if (value instanceof Date) {
			return (Date) value;
		}
		if (value instanceof Number) {
			return new Date(((Number) value).longValue());
		}
		if (value instanceof LocalDateTime) {
			return Date.from(((LocalDateTime) value).atZone(ZoneId.systemDefault()).toInstant());
		}
		if (value instanceof LocalDate) {
			return Date.from(((LocalDate) value).atStartOfDay(ZoneId.systemDefault()).toInstant());
		}
		if (value == null || StringUtil.isBlank(value.toString())) {
			return defaultValue;
		}
		String text = value.toString().trim();
		for (String pattern : datePatterns) {
			try {
				SimpleDateFormat format = new SimpleDateFormat(pattern);
				format.setLenient(false);
				return format.parse(text);
			} catch (ParseException e) {
				// try the next pattern
			}
		}
		return defaultValue;
	}

	/**
	 * 逗号分隔的列表
	 */
	public static String[] getStringArray(String text, String[] defaultValue) {
		if (StringUtil.isBlank(text)) {
			return defaultValue;
		}
		String[] items = text.split(",");
		for (int i = 0; i < items.length; i++) {
			items[i] = items[i].trim();
		}
		return items;
	}
}
