/*
 * Stand-in for the settings service (com.melnelor.api.setting), another service that cannot be had.
 */
package com.melnelor.api.setting.dto;

public class WorkDateLineScheduleDTO {

	private final String id;

	public WorkDateLineScheduleDTO(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
}
