/*
 * Describes one stored SQL configuration as a single object graph. It holds the main and order SQL
 * text and descriptive attributes, the config's own filters, options, sort fields, variables and
 * output fields, and three further lists of nested SqlConfigDTO instances. Every getter returns
 * the exact reference its setter stored, with no copying, so lists and dates are shared with
 * whoever supplied them.
 */
package com.melnelor.api.data.sql.dto;

import java.util.Date;
import java.util.List;

/**
 * SQL 配置：主语句及其过滤参数、可选条件、排序字段、变量、输出字段和关联配置
 */
public class SqlConfigDTO {

	/**
	 * The id is a plain String here, and this class does nothing to check or fill it in.
	 */
	private String id;
	private String name;
	private String nick;
	private String type;
	private String desc;
	private String repositoryName;
	/**
	 * The main statement and the order clause are kept as two separate strings and are never
	 * combined in this class.
	 */
	private String sqlMain;
	private String sqlOrder;
	/**
	 * java.util.Date is mutable, and the getters hand out the stored instance, so changing a
	 * returned date also changes this config.
	 */
	private Date createTime;
	private Date modifyTime;
	/**
	 * These flags are Boolean wrappers, so a config loaded without them reports null rather than
	 * false.
	 */
	private Boolean control;
	private Boolean published;
	/**
	 * maxSize is an Integer that may be null. This class puts no bounds on its value.
	 */
	private Integer maxSize;
	private String groupPath;
	private Boolean recordLog;
	/**
	 * These five lists hold the config's own parts. Each element type carries a sqlConfigId,
	 * though this class never sets it or checks that it matches id.
	 */
	private List<SqlFilterDTO> filters;
	private List<SqlOptionDTO> options;
	private List<SqlOrderDTO> orders;
	private List<SqlVariableDTO> vars;
	private List<SqlFieldDTO> fields;
	/**
	 * childs, befores and params all hold whole SqlConfigDTO objects. This lets a config nest
	 * others to any depth, and each nested config can have lists of its own.
	 */
	private List<SqlConfigDTO> childs;
	private List<SqlConfigDTO> befores;
	private List<SqlConfigDTO> params;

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

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getRepositoryName() {
		return repositoryName;
	}

	public void setRepositoryName(String repositoryName) {
		this.repositoryName = repositoryName;
	}

	public String getSqlMain() {
		return sqlMain;
	}

	public void setSqlMain(String sqlMain) {
		this.sqlMain = sqlMain;
	}

	public String getSqlOrder() {
		return sqlOrder;
	}

	public void setSqlOrder(String sqlOrder) {
		this.sqlOrder = sqlOrder;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public Date getModifyTime() {
		return modifyTime;
	}

	public void setModifyTime(Date modifyTime) {
		this.modifyTime = modifyTime;
	}

	public Boolean getControl() {
		return control;
	}

	public void setControl(Boolean control) {
		this.control = control;
	}

	public Boolean getPublished() {
		return published;
	}

	public void setPublished(Boolean published) {
		this.published = published;
	}

	public Integer getMaxSize() {
		return maxSize;
	}

	public void setMaxSize(Integer maxSize) {
		this.maxSize = maxSize;
	}

	public String getGroupPath() {
		return groupPath;
	}

	public void setGroupPath(String groupPath) {
		this.groupPath = groupPath;
	}

	public Boolean getRecordLog() {
		return recordLog;
	}

	public void setRecordLog(Boolean recordLog) {
		this.recordLog = recordLog;
	}

	public List<SqlFilterDTO> getFilters() {
		return filters;
	}

	public void setFilters(List<SqlFilterDTO> filters) {
		this.filters = filters;
	}

	public List<SqlOptionDTO> getOptions() {
		return options;
	}

	public void setOptions(List<SqlOptionDTO> options) {
		this.options = options;
	}

	public List<SqlOrderDTO> getOrders() {
		return orders;
	}

	public void setOrders(List<SqlOrderDTO> orders) {
		this.orders = orders;
	}

	public List<SqlVariableDTO> getVars() {
		return vars;
	}

	public void setVars(List<SqlVariableDTO> vars) {
		this.vars = vars;
	}

	public List<SqlFieldDTO> getFields() {
		return fields;
	}

	public void setFields(List<SqlFieldDTO> fields) {
		this.fields = fields;
	}

	public List<SqlConfigDTO> getChilds() {
		return childs;
	}

	public void setChilds(List<SqlConfigDTO> childs) {
		this.childs = childs;
	}

	public List<SqlConfigDTO> getBefores() {
		return befores;
	}

	public void setBefores(List<SqlConfigDTO> befores) {
		this.befores = befores;
	}

	public List<SqlConfigDTO> getParams() {
		return params;
	}

	public void setParams(List<SqlConfigDTO> params) {
		this.params = params;
	}
}
