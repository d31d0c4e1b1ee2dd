/*
 * Stand-in for the settings service (com.melnelor.api.setting), another service that cannot be had.
 */
package com.melnelor.api.setting.dto;

public class HolidayScheduleDTO {

	private final String id;
	private final String name;

	public HolidayScheduleDTO(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
