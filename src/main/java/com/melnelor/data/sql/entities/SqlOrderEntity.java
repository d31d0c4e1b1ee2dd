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
 * 排序配置对象
 * 
 */
@Entity
@Table(name = "DC_SQL_ODR", indexes = {
		@Index(name = "DCI_SQL_ODR_NCFGID", columnList = "FK_SQL_CFG_ID,F_NAME", unique = true),
		@Index(name = "DCI_SQL_ODR_CFGID", columnList = "FK_SQL_CFG_ID"), @Index(columnList = "ID,FK_SQL_CFG_ID"),
		@Index(columnList = "ID,FK_SQL_CFG_ID,F_NAME") })
public class SqlOrderEntity implements DistSerializable {

	// Keep this value fixed, or serialized copies written by other builds no longer match this
	// class.
	private static final long serialVersionUID = -5923420054254074894L;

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
	@Column(name = "F_SQL", length = 500, nullable = false)
	private String sql;

	/** 参数 */
	@Column(name = "F_OPTIONS", length = 200)
	private String options;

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
		// Required and at most 50 characters; it must be unique within one sqlConfigId, because
		// DCI_SQL_ODR_NCFGID is a unique index on config and name, so a second order with the same
		// name under the same config fails on insert.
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
		// Required here and limited to 500 characters.
		this.sql = sql;
	}

	/**
	 * @return the options
	 */
	public String getOptions() {
		return options;
	}

	/**
	 * @param options the options to set
	 */
	public void setOptions(String options) {
		// Optional and limited to 200 characters.
		this.options = options;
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
		// Required: a null sortNo is rejected by the NOT NULL column when the row is written.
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
		// Several indexes on this table start with this column, so lookups by config can use them.
		this.sqlConfigId = sqlConfigId;
	}
}
