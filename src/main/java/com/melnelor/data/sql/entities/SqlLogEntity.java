/*
 * Maps one run of a SQL config to a row in the DC_SQL_LOG table. The row stores the start and end
 * timestamps, the elapsed time and state as text, error text and parameters as large objects, and
 * request details such as URL, context path, client and server IPs and the user's names. A new
 * entry can be built from just a config id and a begin time, with the remaining fields set
 * afterwards.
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

/**
 * The table has two indexes: a named one on FK_SQL_CFG_ID for lookups by config, and an unnamed
 * composite one on ID plus FK_SQL_CFG_ID.
 */
@Entity
@Table(name="DC_SQL_LOG",indexes = {
	 @Index(name = "DC_SQL_LOG_CFGID", columnList = "FK_SQL_CFG_ID"), 
	 @Index(columnList = "ID,FK_SQL_CFG_ID")
	})
public class SqlLogEntity implements DistSerializable {

	// A fixed serialVersionUID keeps the serialized form compatible across recompiles that would
	// otherwise change the computed value.
	private static final long serialVersionUID = 3164406245379062195L;
	
	// Hibernate's uuid strategy fills this String id when the entity is first persisted, so a
	// newly built log entry has a null id until then. length=40 leaves room for the generated
	// value.
	@Id
    @GeneratedValue(generator = "uuid")
    @GenericGenerator(name = "uuid", strategy = "uuid")
	@Column(name="ID", length=40, nullable=false, unique=true)
	private String id;
	
	@Column(name="FK_SQL_CFG_ID", length=40)
	private String sqlConfigId;
	
	// TIMESTAMP keeps both date and time of day, which matters when begin and end fall within the
	// same second or minute.
	@Temporal(TemporalType.TIMESTAMP)
    @Column(name = "F_BEGINTIME")
	private Date beginTime;
	
	@Temporal(TemporalType.TIMESTAMP)
    @Column(name = "F_ENDTIME")
	private Date endTime;
	
	// Elapsed time is stored as text of up to 20 characters, not as a number, so this class does
	// no arithmetic on it.
	@Column(name="F_ELAPSETIME", length=20)
	private String elapseTime;
	
	@Column(name="F_STATE", length=20)
	private String state;
	
	// @Lob maps the error message and params to large-object columns, so their length is not
	// capped the way the length-bounded columns are.
	@Lob
	@Column(name = "F_ERRORMESSAGE")
	private String errorMessage;
	
	@Lob
	@Column(name = "F_PARAMS")
	private String params;
	
	@Column(name="F_URL", length=500)
	private String url;
	
	@Column(name="F_CONTEXTPATH", length=200)
	private String contextPath;
	
	@Column(name="F_CLIENTIP", length=50)
	private String clientIp;
	
	@Column(name="F_SERVEIP", length=50)
	private String serveIp;
	
	@Column(name="F_LOGINNAME", length=100)
	private String loginName;
	
	@Column(name="F_USERNAME", length=100)
	private String userName;
	
	// JPA requires a public or protected no-argument constructor so the provider can create
	// instances when loading rows.
	public SqlLogEntity() {}
	
	// Sets only the config id and start time. The end time, state and the other fields stay null
	// until a setter fills them.
	public SqlLogEntity(String sqlConfigId, Date beginTime) {
		this.sqlConfigId=sqlConfigId;
		this.beginTime=beginTime;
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

	public Date getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(Date beginTime) {
		this.beginTime = beginTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	public String getElapseTime() {
		return elapseTime;
	}

	public void setElapseTime(String elapseTime) {
		this.elapseTime = elapseTime;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getParams() {
		return params;
	}

	public void setParams(String params) {
		this.params = params;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getContextPath() {
		return contextPath;
	}

	public void setContextPath(String contextPath) {
		this.contextPath = contextPath;
	}

	public String getClientIp() {
		return clientIp;
	}

	public void setClientIp(String clientIp) {
		this.clientIp = clientIp;
	}

	public String getServeIp() {
		return serveIp;
	}

	public void setServeIp(String serveIp) {
		this.serveIp = serveIp;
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
