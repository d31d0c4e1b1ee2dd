/*
 * Bundles one query request: the name of the SQL config to run, named parameter values, paging, a
 * list of OrderParamDTO sort keys, and a result-case flag. The getters return the same map and
 * list objects the setters stored, so a caller that changes them changes this request.
 */
package com.melnelor.api.data.sql.dto;

import java.util.List;
import java.util.Map;

/**
 * 查询参数：配置名称、参数、分页、排序和结果大小写
 */
public class QueryParamDTO {

	private String sqlConfigName;
	private Map<String, Object> params;
	/**
	 * Paging fields are Integer rather than int, so a request can leave them unset as null instead
	 * of zero.
	 */
	private Integer pageIndex;
	private Integer pageSize;
	private List<OrderParamDTO> orders;
	/**
	 * As a Boolean wrapper, this flag has three states (null, true and false) that callers must
	 * tell apart.
	 */
	private Boolean toUpper;

	public String getSqlConfigName() {
		return sqlConfigName;
	}

	public void setSqlConfigName(String sqlConfigName) {
		this.sqlConfigName = sqlConfigName;
	}

	public Map<String, Object> getParams() {
		return params;
	}

	public void setParams(Map<String, Object> params) {
		this.params = params;
	}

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

	public List<OrderParamDTO> getOrders() {
		return orders;
	}

	public void setOrders(List<OrderParamDTO> orders) {
		this.orders = orders;
	}

	public Boolean getToUpper() {
		return toUpper;
	}

	public void setToUpper(Boolean toUpper) {
		this.toUpper = toUpper;
	}
}
