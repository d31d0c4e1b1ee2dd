/*
 * Small working replacement of the maker's common library (com.melnelor.common), which cannot be had.
 */
package com.melnelor.common.util.data;

/**
 * 查询结果的一列：列名和数据类型（dtype）
 */
public class Field {

	private final String name;
	private final String type;

	public Field(String name, String type) {
		this.name = name;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}
}
