/*
 * Stand-in for the settings service (com.melnelor.api.setting), another service that cannot be had.
 */
package com.melnelor.api.setting.remote;

import com.melnelor.api.setting.dto.WorkDateLineScheduleContainer;
import com.melnelor.api.setting.dto.WorkDateLineScheduleDTO;

/**
 * 作息时间
 */
public interface WorkDateLineRemoteService {

	WorkDateLineScheduleDTO getWorkDateLineScheduleByName(String name);

	WorkDateLineScheduleContainer getWorkDateLineScheduleContainer(String id);
}
