/*
 * Small working replacement of the maker's common library (com.melnelor.common), which cannot be had.
 */
package com.melnelor.common.util;

/**
 * 对象与 JSON 文本互转；List 读成 HashMap 的列表
 */
public class BeanUtil {

	public static String serialize(Object value) {
		return JsonUtil.serialize(value);
	}

	public static <T> T deserialize(String json, Class<T> cls) {
		return JsonUtil.deserialize(json, cls);
	}
}
