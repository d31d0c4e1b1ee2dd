/*
 * Holds one optional SQL condition of a config: a name, its SQL fragment, a sortNo position, and
 * the owning config's id.
 */
package com.melnelor.api.data.sql.dto;

/**
 * SQL 配置：可选条件
 */
public class SqlOptionDTO {

	private String id;
	private String name;
	private String sql;
	private Integer sortNo;
	/**
	 * Only the owner's id string is kept here. The option itself has no link to a SqlConfigDTO
	 * object.
	 */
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
