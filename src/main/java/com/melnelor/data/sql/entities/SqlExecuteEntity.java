/*
 * Maps one row of DC_SQL_EXE, which holds a parameter text for a SQL configuration referenced by
 * its ID. It has no timestamps or user fields: only the id, the config link and the params.
 */
package com.melnelor.data.sql.entities;

import com.melnelor.common.util.data.DistSerializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Index;
import javax.persistence.Lob;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

@Entity
@Table(name="DC_SQL_EXE",indexes = {
	 @Index(name = "DC_SQL_EXE_CFGID", columnList = "FK_SQL_CFG_ID"), 
	 @Index(columnList = "ID,FK_SQL_CFG_ID")
	})
public class SqlExecuteEntity implements DistSerializable {

	private static final long serialVersionUID = -6294167320641821134L;
	
	@Id
    @GeneratedValue(generator = "uuid")
    @GenericGenerator(name = "uuid", strategy = "uuid")
	@Column(name="ID", length=40, nullable=false, unique=true)
	private String id;
	
	// A nullable plain string, indexed alone and with ID, so rows for one config can be found by
	// this column without a join.
	@Column(name="FK_SQL_CFG_ID", length=40)
	private String sqlConfigId;
	
	// Stored as a large object with no length, so the mapping puts no width limit on the parameter
	// text.
	@Lob
	@Column(name="PARAMS")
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
