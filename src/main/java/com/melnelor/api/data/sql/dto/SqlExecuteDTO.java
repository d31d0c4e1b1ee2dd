/*
 * Stores the last parameter set used to run one config, keyed by sqlConfigId.
 */
package com.melnelor.api.data.sql.dto;

/**
 * SQL 配置：最近一次执行的参数
 */
public class SqlExecuteDTO {

	private String id;
	private String sqlConfigId;
	/**
	 * The parameters are held as one String, unlike the Map that QueryParamDTO carries.
	 */
	private String params;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSqlConfigId() {
		return sqlConfigId;
	}

	public void setSqlConfigId(String sqlConfigId) {
		this.sqlConfigId = sqlConfigId;
	}

	public String getParams() {
		return params;
	}

	public void setParams(String params) {
		this.params = params;
	}
}
