/*
 * Declares statement execution and stored-procedure calls, all returning void. The target is given
 * by the QueryParamDTO alone, an sqlId, a SqlConfigDTO or, for one executeSqlList overload, a
 * config name. The *List forms take argsList, a list of argument maps, in place of a single
 * parameter set.
 */
package com.melnelor.data.sql.services;

import com.melnelor.api.data.sql.dto.QueryParamDTO;
import com.melnelor.api.data.sql.dto.SqlConfigDTO;

import java.util.List;
import java.util.Map;

/**
 * 直接执行 SQL 语句
 * 
 */
public interface SqlExecuteService {

	void executeSql(QueryParamDTO params);

	void executeSqlById(String sqlId, QueryParamDTO params);

	void executeSql(SqlConfigDTO config, QueryParamDTO params);

	void executeSqlList(QueryParamDTO params, List<Map<String, Object>> argsList);

	void executeSqlList(String configName, List<Map<String, Object>> argsList);

	void executeSqlList(SqlConfigDTO config, List<Map<String, Object>> argsList);

	void callProcedure(QueryParamDTO params);

	void callProcedureById(String sqlId, QueryParamDTO params);

	void callProcedure(SqlConfigDTO config, QueryParamDTO params);

	void callProcedureList(QueryParamDTO params, List<Map<String, Object>> argsList);

	void callProcedureList(SqlConfigDTO config, List<Map<String, Object>> argsList);
}
