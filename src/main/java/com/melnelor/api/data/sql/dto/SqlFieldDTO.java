/*
 * Maps one output column of a config's result. It names the sourceName column, gives it a
 * targetName and title, and may attach a jsScript, a dtype and a sortNo, all tied back to its
 * owner by sqlConfigId.
 */
package com.melnelor.api.data.sql.dto;

/**
 * SQL 配置：输出字段映射
 */
public class SqlFieldDTO {

	private String id;
	/**
	 * The source and target names are independent strings. Nothing here requires them to differ or
	 * forces either one to be set.
	 */
	private String sourceName;
	private String targetName;
	private String title;
	/**
	 * The script is held only as text, and this class never runs or parses it.
	 */
	private String jsScript;
	private String dtype;
	private Integer sortNo;
	/**
	 * This is a back-reference to the owning config's id, stored as a String rather than an object
	 * link.
	 */
	private String sqlConfigId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSourceName() {
		return sourceName;
	}

	public void setSourceName(String sourceName) {
		this.sourceName = sourceName;
	}

	public String getTargetName() {
		return targetName;
	}

	public void setTargetName(String targetName) {
		this.targetName = targetName;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getJsScript() {
		return jsScript;
	}

	public void setJsScript(String jsScript) {
		this.jsScript = jsScript;
	}

	public String getDtype() {
		return dtype;
	}

	public void setDtype(String dtype) {
		this.dtype = dtype;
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
