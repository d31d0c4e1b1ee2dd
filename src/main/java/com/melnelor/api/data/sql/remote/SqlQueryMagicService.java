package com.melnelor.api.data.sql.remote;

import java.io.OutputStream;

/**
 * SQL 查询：导出
 */
public interface SqlQueryMagicService {

	/**
	 * 查询并导出 Excel 到输出流
	 */
	void exportExcel(String exportFileName, String tableName, String sqlConfigId, String queryParamJson, OutputStream outputStream);
}
