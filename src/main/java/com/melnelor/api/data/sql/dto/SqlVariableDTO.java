/*
 * Defines one variable of a config: a name and its SQL fragment, the llike and rlike strings,
 * dtype and otype type strings, a sortNo position, and the owning config's id.
 */
package com.melnelor.api.data.sql.dto;

/**
 * SQL 配置：变量定义
 */
public class SqlVariableDTO {

	private String id;
	private String name;
	private String sql;
	/**
	 * llike and rlike are stored as plain strings, and this class applies neither of them to any
	 * value.
	 */
	private String llike;
	private String rlike;
	/**
	 * dtype and otype are free-form strings, and this class checks neither against any fixed set.
	 */
	private String dtype;
	private String otype;
	private Integer sortNo;
	/**
	 * This is a back-reference to the owner by id only, matching the pattern used by the other
	 * part DTOs.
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

	public String getLlike() {
		return llike;
	}

	public void setLlike(String llike) {
		this.llike = llike;
	}

	public String getRlike() {
		return rlike;
	}

	public void setRlike(String rlike) {
		this.rlike = rlike;
	}

	public String getDtype() {
		return dtype;
	}

	public void setDtype(String dtype) {
		this.dtype = dtype;
	}

	public String getOtype() {
		return otype;
	}

	public void setOtype(String otype) {
		this.otype = otype;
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
