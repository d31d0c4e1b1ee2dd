/*
 * Maps one row of DC_SQL_CFG_LOG, a log record tied to a SQL configuration by its ID. Each record
 * holds large text snapshots plus who acted and when. The provider fills the id on persist. The
 * config link is a bare string column rather than an association, so reading a log never loads the
 * config it points to.
 */
package com.melnelor.data.sql.entities;

import com.melnelor.common.util.data.DistSerializable;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Index;
import javax.persistence.Lob;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.GenericGenerator;

@Entity
@Table(name="DC_SQL_CFG_LOG",indexes = {
	 @Index(name = "DC_SQL_CFG_LOG_CFGID", columnList = "FK_SQL_CFG_ID"), 
	 @Index(columnList = "ID,FK_SQL_CFG_ID")
	})
public class SqlConfigLogEntity implements DistSerializable {

	private static final long serialVersionUID = -2272593837804850879L;
	
	// Both constructors leave this null; Hibernate's uuid strategy assigns a hex string on
	// persist, which fits within the 40-character column.
	@Id
    @GeneratedValue(generator = "uuid")
    @GenericGenerator(name = "uuid", strategy = "uuid")
	@Column(name="ID", length=40, nullable=false, unique=true)
	private String id;
	
	// Same 40-character width as the config table's ID. It is nullable here, and indexed both
	// alone and together with ID.
	@Column(name="FK_SQL_CFG_ID", length=40)
	private String sqlConfigId;
	
	@Temporal(TemporalType.TIMESTAMP)
    @Column(name = "F_CREATETIME")
	private Date createTime;
	
	// Marked @Lob with no length, so the text has no column width limit, unlike the 100-character
	// description and name columns below.
	@Lob
	@Column(name = "F_CONFIG_INFO")
	private String configInfo;
	
	@Lob
	@Column(name = "F_CONFIG_RELATION")
	private String configRelation;
	
	@Column(name="F_DESCRIPTION", length=100)
	private String description;
	
	@Column(name="F_LOGINNAME", length=100)
	private String loginName;
	
	@Column(name="F_USERNAME", length=100)
	private String userName;
	
	// JPA needs this no-argument constructor to build instances when it loads rows.
	public SqlConfigLogEntity() {}
	
	// Sets only the config link and timestamp; the id, both texts and the user fields stay null
	// until set.
	public SqlConfigLogEntity(String sqlConfigId, Date createTime) {
		this.sqlConfigId=sqlConfigId;
		this.createTime=createTime;
	}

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

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public String getConfigInfo() {
		return configInfo;
	}

	public void setConfigInfo(String configInfo) {
		this.configInfo = configInfo;
	}

	public String getConfigRelation() {
		return configRelation;
	}

	public void setConfigRelation(String configRelation) {
		this.configRelation = configRelation;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}	
	
}
