package com.melnelor.api.data.sql.remote;

import com.melnelor.common.util.data.Result;

import java.util.List;
import java.util.Map;

/**
 * SQL 执行：进程内调用
 */
public interface SqlExecuteRemoteService {

	/**
	 * 按配置名称执行语句，每行参数执行一次
	 */
	Result executeSqlList(String configName, List<Map<String, Object>> list);
}
