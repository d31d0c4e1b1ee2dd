/*
 * Maps one row of DC_SQL_FIELD, which describes one result field of a SQL configuration: source
 * and target names, a title, a script text, a data type and a sort order. The config link is a
 * plain string column, so the fields of a config are found by querying FK_SQL_CFG_ID, which is
 * indexed.
 */
package com.melnelor.data.sql.entities;

import com.melnelor.common.util.data.DistSerializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Index;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

@Entity
@Table(name="DC_SQL_FIELD",indexes = {
		@Index(name="DCI_SQL_FIELD_CFGID", columnList = "FK_SQL_CFG_ID"), 
		@Index(columnList="ID,FK_SQL_CFG_ID")
})
public class SqlFieldEntity implements DistSerializable {

	private static final long serialVersionUID = -5442143936418092586L;
	
	@Id
	@GeneratedValue(generator = "uuid")
	@GenericGenerator(name = "uuid", strategy = "uuid")
	@Column(name="ID",length=40, nullable=false, unique=true)
	private String id;
	
	// Required and up to 200 characters, while targetName and title may stay null.
	@Column(name = "F_SRC_NAME", length = 200, nullable = false)
	private String sourceName;
	
	@Column(name = "F_TGT_NAME", length = 200)
	private String targetName;
	
	@Column(name = "F_TITLE", length = 200)
	private String title;
	
	// Capped at 1000 characters by the column. Unlike the @Lob columns of other entities in this
	// package, longer scripts will not fit the column width.
	@Column(name = "F_JS_SCRIPT", length = 1000)
	private String jsScript;
	
	// Required and up to 20 characters; the mapping places no limit on which values are stored.
	@Column(name = "F_DTYPE", length = 20, nullable = false)
	private String dtype;
	
	// Declared not null in the table, so it must be set before saving.
	@Column(name = "F_SORTNO", nullable = false)
	private Integer sortNo;
	
	@Column(name = "FK_SQL_CFG_ID", length = 40)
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
