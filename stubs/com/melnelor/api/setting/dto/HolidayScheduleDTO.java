/*
 * Stand-in for the settings service (com.melnelor.api.setting), another service that cannot be had.
 */
package com.melnelor.api.setting.dto;

public class HolidayScheduleDTO {

	private final String id;

	public HolidayScheduleDTO(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
}
