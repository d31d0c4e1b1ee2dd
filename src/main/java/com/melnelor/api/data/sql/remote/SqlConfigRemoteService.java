/*
 * Declares one lookup that turns an array of config ids into a list of SqlConfigDTO objects.
 */
package com.melnelor.api.data.sql.remote;

import com.melnelor.api.data.sql.dto.SqlConfigDTO;

import java.util.List;

/**
 * SQL 配置：进程内调用
 */
public interface SqlConfigRemoteService {

	List<SqlConfigDTO> listSqlConfigDTOByIds(String[] ids);
}
