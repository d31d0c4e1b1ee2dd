/*
 * Records one directed link from the config in sqlConfigId to the config in relateSqlConfigId,
 * tagged with a relationType string and a sortNo position.
 */
package com.melnelor.api.data.sql.dto;

/**
 * SQL 配置：关联配置
 */
public class SqlConfigRelationDTO {

	private String id;
	private String sqlConfigId;
	/**
	 * Both ends of the link are stored only as id strings, not as loaded SqlConfigDTO objects.
	 */
	private String relateSqlConfigId;
	private String relationType;
	/**
	 * sortNo is a nullable Integer, so linked entries need not all carry a position.
	 */
	private Integer sortNo;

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

	public String getRelateSqlConfigId() {
		return relateSqlConfigId;
	}

	public void setRelateSqlConfigId(String relateSqlConfigId) {
		this.relateSqlConfigId = relateSqlConfigId;
	}

	public String getRelationType() {
		return relationType;
	}

	public void setRelationType(String relationType) {
		this.relationType = relationType;
	}

	public Integer getSortNo() {
		return sortNo;
	}

	public void setSortNo(Integer sortNo) {
		this.sortNo = sortNo;
	}
}
