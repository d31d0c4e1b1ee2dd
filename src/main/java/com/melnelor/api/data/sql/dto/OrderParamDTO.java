/*
 * Holds one sort key for a query: a field name and a primitive asc flag that reads false when
 * never set.
 */
package com.melnelor.api.data.sql.dto;

/**
 * 排序参数：字段名和升序
 */
public class OrderParamDTO {

	private String name;
	private boolean asc;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isAsc() {
		return asc;
	}

	public void setAsc(boolean asc) {
		this.asc = asc;
	}
}
