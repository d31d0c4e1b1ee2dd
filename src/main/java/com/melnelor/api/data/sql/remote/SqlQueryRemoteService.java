package com.melnelor.api.data.sql.remote;

import com.melnelor.api.data.sql.dto.QueryParamDTO;
import com.melnelor.common.db.criteria.QueryResult;

import java.util.List;
import java.util.Map;

/**
 * SQL 查询：进程内调用
 */
public interface SqlQueryRemoteService {

	/**
	 * 在指定数据源执行 SQL（Base64 编码）并返回分页数据集
	 */
	List<Map<String, Object>> sqlAsMap(String dsname, String encodesql, Integer pageIndex, Integer pageSize, Map<String, Object> args);

	/**
	 * 分页查询
	 */
	QueryResult<?> pageQuery(QueryParamDTO sqlParam);
}
