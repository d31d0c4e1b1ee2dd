/*
 * Maps one row of DC_SQL_CFG_REL, which links one SQL configuration to another by their IDs, with
 * a relation type and a sort number. Both ends are plain 40-character string columns rather than
 * JPA associations, so loading a relation loads neither configuration.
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
@Table(name="DC_SQL_CFG_REL",indexes = {
	 @Index(name = "DCI_SQL_CFG_REL_CFGID", columnList = "F_SQL_CFG_ID"), 
	 @Index(columnList = "ID,F_SQL_CFG_ID")
})
public class SqlConfigRelationEntity implements DistSerializable {

	private static final long serialVersionUID = 7771552799448229605L;
	
	@Id
	@GeneratedValue(generator = "uuid")
	@GenericGenerator(name = "uuid", strategy = "uuid")
	@Column(name="ID",length=40, nullable=false, unique=true)
	private String id;
	
	// Declared not null and indexed alone and with ID, so finding all relations of one config can
	// use the index.
	@Column(name = "F_SQL_CFG_ID", length = 40, nullable = false)
	private String sqlConfigId;
	
	@Column(name = "F_REL_SQL_CFG_ID", length = 40, nullable = false)
	private String relateSqlConfigId;
	
	// Free text of up to 30 characters; nothing here checks which values are stored.
	@Column(name = "F_REL_TYPE", length = 30, nullable = false)
	private String relationType;
	
	// The column is declared not null, so set a sort number before saving; an Integer left unset
	// stays null rather than becoming zero.
	@Column(name = "F_SORTNO", nullable = false)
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
