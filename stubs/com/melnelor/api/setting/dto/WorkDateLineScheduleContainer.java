/*
 * Stand-in for the settings service (com.melnelor.api.setting), another service that cannot be had.
 */
package com.melnelor.api.setting.dto;

/**
 * 作息时间：每个工作日的工作时长（毫秒）
 */
public class WorkDateLineScheduleContainer {

	private final Long totalWorkTime;

	public WorkDateLineScheduleContainer(Long totalWorkTime) {
		this.totalWorkTime = totalWorkTime;
	}

	public Long getTotalWorkTime() {
		return totalWorkTime;
	}
}
