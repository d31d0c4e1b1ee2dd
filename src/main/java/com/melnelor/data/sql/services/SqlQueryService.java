/*
 * Declares query entry points that return paged results, lists, a single first result or procedure
 * output maps. The target is given by QueryParamDTO alone, by an sqlId, or by a SqlConfigDTO. It
 * also inherits the members of SqlQueryMagicService and carries javax.transaction.Transactional at
 * type level.
 */
package com.melnelor.data.sql.services;

import com.melnelor.api.data.sql.dto.QueryParamDTO;
import com.melnelor.api.data.sql.dto.SqlConfigDTO;
import com.melnelor.api.data.sql.remote.SqlQueryMagicService;
import com.melnelor.common.db.criteria.QueryResult;

import java.util.List;
import java.util.Map;

import javax.transaction.Transactional;

/**
 * SQL 查询
 * 
 */
@Transactional
public interface SqlQueryService extends SqlQueryMagicService {

	/**
	 * 分页查询
	 */
	QueryResult<?> pageQuery(QueryParamDTO params);

	QueryResult<?> pageQueryById(String sqlId, QueryParamDTO params);

	/**
	 * 列表查询
	 */
	List<?> listQuery(QueryParamDTO params);

	List<?> listQueryById(String sqlId, QueryParamDTO params);

	/**
	 * 首条查询
	 */
	Object firstQuery(QueryParamDTO params);

	/**
	 * 调用存储过程查询
	 */
	Map<String, Object> procedureQuery(QueryParamDTO params);

	Map<String, Object> procedureQueryById(String sqlId, QueryParamDTO params);

	/**
	 * 分页查询
	 */
	QueryResult<?> pageQuery(SqlConfigDTO config, QueryParamDTO params);

	List<?> listQuery(SqlConfigDTO config, QueryParamDTO params);

	Object firstQuery(SqlConfigDTO config, QueryParamDTO params);

	Map<String, Object> procedureQuery(SqlConfigDTO config, QueryParamDTO params);

	/**
	 * 执行查询语句
	 */
	Object executeSqlConfig(String sqlId, QueryParamDTO params);

	/**
	 * Takes a raw SQL string with a name and an argument map rather than a config; pageIndex and
	 * pageSize are boxed Integer, so null is permitted by the signature.
	 */
	List<Map<String, Object>> sqlAsMap(String name, String sql, Integer pageIndex, Integer pageSize,
			Map<String, Object> args);
}
