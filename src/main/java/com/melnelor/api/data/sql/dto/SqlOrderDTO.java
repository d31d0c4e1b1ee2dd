/*
 * Defines one sortable field of a config: its name, the SQL to use for it, a free-form options
 * string, a sortNo position, and the owning config's id.
 */
package com.melnelor.api.data.sql.dto;

/**
 * SQL 配置：排序字段
 */
public class SqlOrderDTO {

	private String id;
	private String name;
	private String sql;
	/**
	 * options is a single String with no structure imposed by this class.
	 */
	private String options;
	private Integer sortNo;
	private String sqlConfigId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSql() {
		return sql;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

	public String getOptions() {
		return options;
	}

	public void setOptions(String options) {
		this.options = options;
	}

	public Integer getSortNo() {
		return sortNo;
	}

	public void setSortNo(Integer sortNo) {
		this.sortNo = sortNo;
	}

	public String getSqlConfigId() {
		return sqlConfigId;
	}

	public void setSqlConfigId(String sqlConfigId) {
		this.sqlConfigId = sqlConfigId;
	}
}
