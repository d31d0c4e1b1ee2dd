/*
 * Exposes SQL execution over HTTP under the sqlExecute path. It runs ad hoc SQL or stored
 * procedures described in a request body, runs a stored configuration chosen by its ID, and,
 * through the remote service contract it implements, runs a named configuration over a list of row
 * maps. Each handler passes its arguments unchanged to the injected SqlExecuteService and returns
 * a success Result once that call returns.
 */
package com.melnelor.data.sql.controller;

import com.melnelor.api.data.sql.dto.QueryParamDTO;
import com.melnelor.api.data.sql.remote.SqlExecuteRemoteService;
import com.melnelor.common.util.data.Result;
import com.melnelor.data.sql.services.SqlExecuteService;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Tag(name = "组件-SQL执行")
@RestController
@RequestMapping(value = "sqlExecute")
public class SqlExecuteController implements SqlExecuteRemoteService {

	/**
	 * Shared by every handler; the handlers add no logic of their own, so behaviour changes belong
	 * in this service.
	 */
	@Autowired
	private SqlExecuteService sqlExecuteService;

	/**
	 * 执行：sql
	 * 
	 * @param sqlParam
	 * @return
	 */
	@Operation(summary = "执行：sql", description = "执行：sql")
	@PostMapping(value = "/executeSql")
	public Result executeSql(@RequestBody QueryParamDTO sqlParam) {
		// Any exception thrown by the service propagates out of the handler, so the success Result
		// below is built only when execution finishes without throwing.
		sqlExecuteService.executeSql(sqlParam);

		return Result.success();
	}

	/**
	 * 执行(通过ID)：sql
	 * 
	 * @param sqlConfigId
	 * @param sqlParam
	 * @return
	 */
	@Operation(summary = "执行(通过ID)：sql", description = "执行(通过ID)：sql")
	@PostMapping(value = "/executeSql/{sqlConfigId}")
	public Result executeSqlById(@Parameter(description = "配置ID", name = "sqlConfigId", required = true) @PathVariable(required = true) String sqlConfigId, @RequestBody QueryParamDTO sqlParam) {
		// The configuration ID comes from the URL path and the parameters from the body; both
		// reach the service as received.
		sqlExecuteService.executeSqlById(sqlConfigId, sqlParam);

		return Result.success();
	}

	/**
	 * 执行：存储过程
	 * 
	 * @param sqlParam
	 * @return
	 */
	@Operation(summary = "执行：存储过程", description = "执行：存储过程")
	@PostMapping(value = "/callProcedure")
	public Result callProcedure(@RequestBody QueryParamDTO sqlParam) {
		sqlExecuteService.callProcedure(sqlParam);

		return Result.success();
	}

	/**
	 * 执行(通过ID)：存储过程
	 * 
	 * @param sqlConfigId
	 * @param sqlParam
	 * @return
	 */
	@Operation(summary = "执行(通过ID)：存储过程", description = "执行(通过ID)：存储过程")
	@PostMapping(value = "/callProcedure/{sqlConfigId}")
	public Result callProcedureById(@Parameter(description = "配置ID", name = "sqlConfigId", required = true) @PathVariable(required = true) String sqlConfigId, @RequestBody QueryParamDTO sqlParam) {
		sqlExecuteService.callProcedureById(sqlConfigId, sqlParam);

		return Result.success();
	}

	/**
	 * Serves the remote service contract rather than a mapping declared in this class; the config
	 * name and the row list go to the service unchanged, including when the list is empty.
	 */
	@Override
	public Result executeSqlList(String configName, List<Map<String, Object>> list) {
		sqlExecuteService.executeSqlList(configName, list);

		return Result.success();
	}

}
