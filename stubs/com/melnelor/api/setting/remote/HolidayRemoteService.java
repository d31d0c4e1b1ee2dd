/*
 * Stand-in for the settings service (com.melnelor.api.setting), another service that cannot be had.
 */
package com.melnelor.api.setting.remote;

import com.melnelor.api.setting.dto.HolidayScheduleDTO;

import java.util.Date;

/**
 * 节假日：工作时间计算
 */
public interface HolidayRemoteService {

	HolidayScheduleDTO getHolidayScheduleByName(String name);

	/**
	 * 两个时间之间的工作时间（毫秒）
	 */
	Long calculateWorkTime4time(Date start, Date end, String holidayScheduleId, String workDateLineScheduleId);

	/**
	 * 从开始时间起经过若干个工作日后的时间
	 */
	Date calculateDueDate4Date(Date start, double workDays, String holidayScheduleId, String workDateLineScheduleId);
}
