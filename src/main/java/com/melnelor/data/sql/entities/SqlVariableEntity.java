package com.melnelor.data.sql.entities;

import com.melnelor.common.util.data.DistSerializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Index;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * SQL: 变量定义
 *
 * 
 */
@Entity
@Table(name = "DC_SQL_VAR", indexes = {
		@Index(name = "DCI_SQL_VAR_NCFGID", columnList = "FK_SQL_CFG_ID,F_NAME", unique = true),
		@Index(name = "DCI_SQL_VAR_CFGID", columnList = "FK_SQL_CFG_ID"), @Index(columnList = "ID,FK_SQL_CFG_ID"),
		@Index(columnList = "ID,FK_SQL_CFG_ID,F_NAME") })
public class SqlVariableEntity implements DistSerializable {

	// Keep this value fixed, or serialized copies written by other builds no longer match this
	// class.
	private static final long serialVersionUID = -5442143936418092586L;

	/** 主键ID */
	@Id
	@GeneratedValue(generator = "uuid")
	@GenericGenerator(name = "uuid", strategy = "uuid")
	@Column(name = "ID", length = 40, unique = true, nullable = false)
	private String id;

	/** 名称 */
	@Column(name = "F_NAME", length = 50, nullable = false)
	private String name;

	/** SQL 语句 */
	@Column(name = "F_SQL", length = 500)
	private String sql;

	/** 左边模糊 */
	@Column(name = "F_LLIKE", length = 20)
	private String llike;

	/** 右边模糊 */
	@Column(name = "F_RLIKE", length = 20)
	private String rlike;

	/** 数据类型 */
	@Column(name = "F_DTYPE", length = 20, nullable = false)
	private String dtype;

	/** 选择类型 */
	@Column(name = "F_OTYPE", length = 20)
	private String otype;

	/** 排序 */
	@Column(name = "F_SORTNO", nullable = false)
	private Integer sortNo;

	/** SqlConfig 对象 ID */
	@Column(name = "FK_SQL_CFG_ID", length = 40)
	private String sqlConfigId;

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		// Required and at most 50 characters; DCI_SQL_VAR_NCFGID makes the name unique per
		// sqlConfigId, so a duplicate name under one config fails on insert.
		this.name = name;
	}

	/**
	 * @return the sql
	 */
	public String getSql() {
		return sql;
	}

	/**
	 * @param sql the sql to set
	 */
	public void setSql(String sql) {
		// Unlike the order entity, sql is optional here, but it is still limited to 500
		// characters.
		this.sql = sql;
	}

	/**
	 * @return the llike
	 */
	public String getLlike() {
		return llike;
	}

	/**
	 * @param llike the llike to set
	 */
	public void setLlike(String llike) {
		// Optional and at most 20 characters.
		this.llike = llike;
	}

	/**
	 * @return the rlike
	 */
	public String getRlike() {
		return rlike;
	}

	/**
	 * @param rlike the rlike to set
	 */
	public void setRlike(String rlike) {
		// Optional and at most 20 characters.
		this.rlike = rlike;
	}

	/**
	 * @return the dtype
	 */
	public String getDtype() {
		return dtype;
	}

	/**
	 * @param dtype the dtype to set
	 */
	public void setDtype(String dtype) {
		// Required and at most 20 characters; a null dtype is rejected when the row is written.
		this.dtype = dtype;
	}

	/**
	 * @return the otype
	 */
	public String getOtype() {
		return otype;
	}

	/**
	 * @param otype the otype to set
	 */
	public void setOtype(String otype) {
		// Optional and at most 20 characters.
		this.otype = otype;
	}

	/**
	 * @return the sortNo
	 */
	public Integer getSortNo() {
		return sortNo;
	}

	/**
	 * @param sortNo the sortNo to set
	 */
	public void setSortNo(Integer sortNo) {
		// Required: a null sortNo is rejected by the NOT NULL column.
		this.sortNo = sortNo;
	}

	/**
	 * @return the sqlConfigId
	 */
	public String getSqlConfigId() {
		return sqlConfigId;
	}

	/**
	 * @param sqlConfigId the sqlConfigId to set
	 */
	public void setSqlConfigId(String sqlConfigId) {
		// Indexed together with name, so config and name together identify one variable.
		this.sqlConfigId = sqlConfigId;
	}
}
