/*
 * Small working replacement of the maker's common library (com.melnelor.common), which cannot be had.
 */
package com.melnelor.common.db.criteria;

/**
 * 查询条件：页码（从 1 开始）、每页条数和一个搜索文本
 */
public class QueryFilter {

	private Integer pageIndex;
	private Integer pageSize;
	private String searchText;

	public Integer getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(Integer pageIndex) {
		this.pageIndex = pageIndex;
	}

	public Integer getPageSize() {
		return pageSize;
	}

	public void setPageSize(Integer pageSize) {
		this.pageSize = pageSize;
	}

	public String getSearchText() {
		return searchText;
	}

	public void setSearchText(String searchText) {
		this.searchText = searchText;
	}
}
