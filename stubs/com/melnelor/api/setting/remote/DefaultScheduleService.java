/*
 * Stand-in for the settings service (com.melnelor.api.setting), another service that cannot be had:
 * one default schedule named 系统默认, work days Monday to Friday from 09:00 to 17:00, no holidays.
 */
package com.melnelor.api.setting.remote;

import com.melnelor.api.setting.dto.HolidayScheduleDTO;
import com.melnelor.api.setting.dto.WorkDateLineScheduleContainer;
import com.melnelor.api.setting.dto.WorkDateLineScheduleDTO;

import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.Date;

import org.springframework.stereotype.Service;

@Service
public class DefaultScheduleService implements HolidayRemoteService, WorkDateLineRemoteService {

	private static final String DEFAULT_NAME = "系统默认";
	private static final String DEFAULT_ID = "default";
	private static final LocalTime WORK_START = LocalTime.of(9, 0);
	private static final LocalTime WORK_END = LocalTime.of(17, 0);
	private static final long DAY_WORK_TIME = Duration.between(WORK_START, WORK_END).toMillis();

	@Override
	public HolidayScheduleDTO getHolidayScheduleByName(String name) {
		return DEFAULT_NAME.equals(name) ? new HolidayScheduleDTO(DEFAULT_ID) : null;
	}

	@Override
	public WorkDateLineScheduleDTO getWorkDateLineScheduleByName(String name) {
		return DEFAULT_NAME.equals(name) ? new WorkDateLineScheduleDTO(DEFAULT_ID) : null;
	}

	@Override
	public WorkDateLineScheduleContainer getWorkDateLineScheduleContainer(String id) {
		return new WorkDateLineScheduleContainer(DAY_WORK_TIME);
	}

	@Override
	public Long calculateWorkTime4time(Date start, Date end, String holidayScheduleId, String workDateLineScheduleId) {
		LocalDateTime from = toLocal(start);
		LocalDateTime to = toLocal(end);
		long total = 0;
		for (LocalDate day = from.toLocalDate(); !day.isAfter(to.toLocalDate()); day = day.plusDays(1)) {
			if (isWorkDay(day)) {
				LocalDateTime begin = max(from, day.atTime(WORK_START));
				LocalDateTime finish = min(to, day.atTime(WORK_END));
				if (begin.isBefore(finish)) {
					total += Duration.between(begin, finish).toMillis();
				}
			}
		}
		return total;
	}

	@Override
	public Date calculateDueDate4Date(Date start, double workDays, String holidayScheduleId, String workDateLineScheduleId) {
		if (start == null) {
			return null;
		}
		long remaining = Math.round(workDays * DAY_WORK_TIME);
		LocalDateTime cursor = toLocal(start);
		while (true) {
			LocalDate day = cursor.toLocalDate();
			LocalDateTime begin = max(cursor, day.atTime(WORK_START));
			LocalDateTime finish = day.atTime(WORK_END);
			if (isWorkDay(day) && begin.isBefore(finish)) {
				long available = Duration.between(begin, finish).toMillis();
				if (remaining <= available) {
					return Date.from(begin.plus(Duration.ofMillis(remaining)).atZone(ZoneId.systemDefault()).toInstant());
				}
				remaining -= available;
			}
			cursor = day.plusDays(1).atStartOfDay();
		}
	}

	private static boolean isWorkDay(LocalDate day) {
		return day.getDayOfWeek() != DayOfWeek.SATURDAY && day.getDayOfWeek() != DayOfWeek.SUNDAY;
	}

	private static LocalDateTime toLocal(Date date) {
		return LocalDateTime.ofInstant(date.toInstant(), ZoneId.systemDefault());
	}

	private static LocalDateTime max(LocalDateTime a, LocalDateTime b) {
		return a.isAfter(b) ? a : b;
	}

	private static LocalDateTime min(LocalDateTime a, LocalDateTime b) {
		return a.isBefore(b) ? a : b;
	}
}
