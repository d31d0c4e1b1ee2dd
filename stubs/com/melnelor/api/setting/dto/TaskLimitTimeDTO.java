/*
 * Stand-in for the settings service (com.melnelor.api.setting), another service that cannot be had.
 */
package com.melnelor.api.setting.dto;

import java.util.Date;

/**
 * 办理时限的计算参数
 */
public class TaskLimitTimeDTO {

	private Long projectId;
	private Date projectDueTime;
	private Integer timed;
	private Integer timeLimit;
	private Date createTime;
	private String taskId;
	private String processState;

	public Long getProjectId() {
		return projectId;
	}

	public void setProjectId(Long projectId) {
		this.projectId = projectId;
	}

	public Date getProjectDueTime() {
		return projectDueTime;
	}

	public void setProjectDueTime(Date projectDueTime) {
		this.projectDueTime = projectDueTime;
	}

	public Integer getTimed() {
		return timed;
	}

	public void setTimed(Integer timed) {
		this.timed = timed;
	}

	public Integer getTimeLimit() {
		return timeLimit;
	}

	public void setTimeLimit(Integer timeLimit) {
		this.timeLimit = timeLimit;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public String getProcessState() {
		return processState;
	}

	public void setProcessState(String processState) {
		this.processState = processState;
	}
}
