/*
 * Exposes SQL queries over HTTP under the sqlQuery path: paged, list, first-row and
 * stored-procedure queries, either from a request body or from a stored configuration chosen by
 * ID, plus an Excel export. It also implements the remote query contract for callers outside HTTP.
 * Nearly every method only forwards to the injected SqlQueryService. The export is the exception:
 * it sets the download headers and builds the file name with addExt, then lets the service write
 * the workbook straight into the response output stream.
 */
package com.melnelor.data.sql.controller;

import com.melnelor.api.data.sql.dto.QueryParamDTO;
import com.melnelor.api.data.sql.remote.SqlQueryRemoteService;
import com.melnelor.common.db.criteria.QueryResult;
import com.melnelor.common.util.CryptUtil;
import com.melnelor.common.util.DateUtil;
import com.melnelor.common.util.LogUtil;
import com.melnelor.common.util.StringUtil;
import com.melnelor.data.sql.services.SqlQueryService;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Tag(name = "组件-SQL查询")
@RestController
@RequestMapping(value = "sqlQuery")
public class SqlQueryController implements SqlQueryRemoteService {

	/**
	 * Shared by every method here; the queries themselves are built and run in this service.
	 */
	@Autowired
	private SqlQueryService sqlQueryService;

	/**
	 * 分页列表
	 * 
	 * @param sqlParam
	 * @param toUpper  查询结果是否大写：true大写，false小写
	 * @return
	 */
	@Operation(summary = "查询：分页列表", description = "查询：分页列表")
	@PostMapping(value = "/pageQuery")
	public QueryResult<?> pageQuery(@RequestBody QueryParamDTO sqlParam,
			@Parameter(description = "查询结果是否大写，true大写，false小写，空不变", name = "toUpper", required = false) @RequestParam(value = "toUpper", required = false) Boolean toUpper) {
		// The toUpper request parameter is optional, so when it is absent null is passed to the
		// DTO before the query runs.
		sqlParam.setToUpper(toUpper);
		QueryResult<?> result = sqlQueryService.pageQuery(sqlParam);

		return result;
	}

	/**
	 * 分页列表(通过名称)
	 * 
	 * @param name
	 * @param sqlParam
	 * @return
	 */
	public QueryResult<?> pageQueryByName(String name, QueryParamDTO sqlParam) {
		// Writes the name into the caller's DTO, so the same object carries the configuration name
		// when it is reused after this call.
		sqlParam.setSqlConfigName(name);
		return sqlQueryService.pageQuery(sqlParam);
	}

	/**
	 * 分页列表(通过ID)
	 * 
	 * @param sqlConfigId
	 * @param sqlParam
	 * @return
	 */
	@Operation(summary = "查询(通过ID)：分页列表", description = "查询(通过ID)：分页列表")
	@PostMapping(value = "/pageQuery/{sqlConfigId}")
	public QueryResult<?> pageQueryById(@Parameter(description = "配置ID", name = "sqlConfigId", required = true) @PathVariable(required = true) String sqlConfigId, @RequestBody QueryParamDTO sqlParam) {
		// The path ID picks the stored configuration, and the body supplies the parameters for it.
		QueryResult<?> result = sqlQueryService.pageQueryById(sqlConfigId, sqlParam);

		return result;
	}

	/**
	 * 列表
	 * 
	 * @param sqlParam
	 * @return
	 */
	@Operation(summary = "查询：列表", description = "查询：列表")
	@PostMapping(value = "/listQuery")
	public List<?> listQuery(@RequestBody QueryParamDTO sqlParam) {
		List<?> result = sqlQueryService.listQuery(sqlParam);

		return result;
	}

	/**
	 * 列表(通过ID)
	 * 
	 * @param sqlParam
	 * @return
	 */
	@Operation(summary = "查询：列表", description = "查询：列表")
	@PostMapping(value = "/listQuery/{sqlConfigId}")
	public List<?> listQueryById(@Parameter(description = "配置ID", name = "sqlConfigId", required = true) @PathVariable(required = true) String sqlConfigId, @RequestBody QueryParamDTO sqlParam) {
		List<?> result = sqlQueryService.listQueryById(sqlConfigId, sqlParam);

		return result;
	}

	/**
	 * 首条
	 * 
	 * @param sqlParam
	 * @return
	 */
	@Operation(summary = "查询：首条", description = "查询：首条")
	@PostMapping(value = "/firstQuery")
	public Object firstQuery(@RequestBody QueryParamDTO sqlParam) {
		Object result = sqlQueryService.firstQuery(sqlParam);

		return result;
	}

	/**
	 * 存储过程
	 * 
	 * @param sqlParam
	 * @return
	 */
	@Operation(summary = "查询：存储过程", description = "查询：存储过程")
	@PostMapping(value = "/procedureQuery")
	public Map<String, Object> procedureQuery(@RequestBody QueryParamDTO sqlParam) {
		Map<String, Object> result = sqlQueryService.procedureQuery(sqlParam);

		return result;
	}

	/**
	 * 存储过程(通过ID)
	 * 
	 * @param sqlConfigId
	 * @param sqlParam
	 * @return
	 */
	@Operation(summary = "查询(通过ID)：存储过程", description = "查询(通过ID)：存储过程")
	@PostMapping(value = "/procedureQuery/{sqlConfigId}")
	public Map<String, Object> procedureQueryById(@Parameter(description = "配置ID", name = "sqlConfigId", required = true) @PathVariable(required = true) String sqlConfigId, @RequestBody QueryParamDTO sqlParam) {
		Map<String, Object> result = sqlQueryService.procedureQueryById(sqlConfigId, sqlParam);

		return result;
	}

	/**
	 * 执行SQL查询配置
	 * 
	 * @param sqlConfigId
	 * @param sqlParam
	 * @return
	 */
	@Operation(summary = "执行：SQL查询配置", description = "执行：SQL查询配置")
	@PostMapping(value = "/executeSqlConfig")
	public Object executeSqlConfig(@RequestParam("sqlConfigId") String sqlConfigId, @RequestBody QueryParamDTO sqlParam) {
		// Unlike the other by-ID handlers, this one reads sqlConfigId from a query parameter
		// rather than from the path.
		return sqlQueryService.executeSqlConfig(sqlConfigId, sqlParam);
	}

	@Override
	public List<Map<String, Object>> sqlAsMap(String dsname, String encodesql, Integer pageIndex, Integer pageSize, Map<String, Object> args) {
		// The SQL arrives encoded and is decrypted here, so the service always receives plain SQL
		// text along with the paging values and arguments.
		return this.sqlQueryService.sqlAsMap(dsname, CryptUtil.decrypt(encodesql), pageIndex, pageSize, args);
	}

	@Override
	public QueryResult<?> pageQuery(QueryParamDTO sqlParam) {
		// Remote-contract version of paging: unlike the HTTP pageQuery above, it leaves the DTO's
		// toUpper setting untouched.
		return this.sqlQueryService.pageQuery(sqlParam);
	}

	@Operation(summary = "查询：并导出Excel", description = "查询：并导出Excel")
	@GetMapping(value = "/exportExcel")
	public void exportExcel(
			@Parameter(description = "导出文件名", name = "exportFileName", required = true) @RequestParam(value = "exportFileName", required = true) String exportFileName,
			@Parameter(description = "表名", name = "tableName", required = false) @RequestParam(value = "tableName", required = false) String tableName,
			@Parameter(description = "配置ID", name = "sqlConfigId", required = false) @RequestParam(value = "sqlConfigId", required = false) String sqlConfigId,
			@Parameter(description = "查询参数", name = "queryParamJson", required = true) @RequestParam(value = "queryParamJson", required = true) String queryParamJson, HttpServletRequest request,
			HttpServletResponse response) {
		try {
			// The headers must be set before the output stream is obtained and written, because
			// they cannot change once the response is committed.
			response.setContentType("application/vnd.ms-excel;charset=utf-8");
			response.setHeader("Content-disposition", "attachment;filename=" + this.addExt(exportFileName));

			// The service receives the raw exportFileName, not the extended name used in the
			// header.
			this.sqlQueryService.exportExcel(exportFileName, tableName, sqlConfigId, queryParamJson, response.getOutputStream());
		} catch (Exception e) {
			// Only the message is logged, then the exception is rethrown wrapped, so a failed
			// export still reaches the caller as an error.
			LogUtil.error(this, e.getMessage());
			throw new RuntimeException(e);
		}
	}

	private String addExt(String exportFileName) {
		// A null or empty name gets a default name built from the current date-time, always with
		// an .xls extension.
		if (StringUtil.isEmpty(exportFileName)) {
			exportFileName = "导出数据" + DateUtil.formatDateTime(new Date()) + ".xls";
		} else {
			// The whole name is lowercased before the check, so "Report.XLSX" becomes
			// "report.xlsx" and keeps its extension, while "Data" becomes "data.xls".
			exportFileName = exportFileName.toLowerCase();
			if (!exportFileName.endsWith(".xls") && !exportFileName.endsWith(".xlsx")) {
				exportFileName += ".xls";
			}
		}
		try {
			// getBytes() encodes with the platform default charset, and those bytes are then read
			// back as ISO-8859-1, one character per byte, so non-ASCII names go into the header
			// byte for byte.
			exportFileName = new String(exportFileName.getBytes(), "iso-8859-1");// 进行编码转换
		} catch (UnsupportedEncodingException e) {
			// If the conversion fails, the error is logged and the unconverted name is returned.
			LogUtil.error(this, e.getMessage());
		}
		return exportFileName;
	}

}
