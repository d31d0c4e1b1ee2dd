/*
 * Small working replacement of the maker's common library (com.melnelor.common), which cannot be had.
 */
package com.melnelor.common.db.criteria;

import java.util.List;

/**
 * 查询结果：一页数据和总条数
 */
public class QueryResult<T> {

	private List<T> rows;
	private Long total;

	public List<T> getRows() {
		return rows;
	}

	public void setRows(List<T> rows) {
		this.rows = rows;
	}

	public Long getTotal() {
		return total;
	}

	public void setTotal(Long total) {
		this.total = total;
	}
}
