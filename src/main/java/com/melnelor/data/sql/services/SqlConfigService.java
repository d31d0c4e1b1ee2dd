/*
 * Declares the service contract for SQL query configurations and their child records (filters,
 * options, orders, variables, relations and fields), plus logs, execution records, statistics, XML
 * import and file export. Lookups come in entity-returning and DTO-returning forms. Child records
 * are listed or removed by owning config ids. Most list and remove methods take varargs, so one
 * call may pass zero, one or many ids. Behavior on unknown ids or empty arguments is left to the
 * implementations.
 */
package com.melnelor.data.sql.services;

import com.melnelor.api.data.sql.dto.QueryParamDTO;
import com.melnelor.api.data.sql.dto.SqlConfigDTO;
import com.melnelor.api.data.sql.dto.SqlFieldDTO;
import com.melnelor.api.data.sql.dto.SqlFilterDTO;
import com.melnelor.api.data.sql.dto.SqlOptionDTO;
import com.melnelor.api.data.sql.dto.SqlOrderDTO;
import com.melnelor.api.data.sql.dto.SqlVariableDTO;
import com.melnelor.common.db.criteria.QueryFilter;
import com.melnelor.common.db.criteria.QueryResult;
import com.melnelor.data.sql.entities.SqlConfigEntity;
import com.melnelor.data.sql.entities.SqlConfigLogEntity;
import com.melnelor.data.sql.entities.SqlConfigRelationEntity;
import com.melnelor.data.sql.entities.SqlExecuteEntity;
import com.melnelor.data.sql.entities.SqlFieldEntity;
import com.melnelor.data.sql.entities.SqlFilterEntity;
import com.melnelor.data.sql.entities.SqlLogEntity;
import com.melnelor.data.sql.entities.SqlOptionEntity;
import com.melnelor.data.sql.entities.SqlOrderEntity;
import com.melnelor.data.sql.entities.SqlVariableEntity;

import java.io.File;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.web.multipart.MultipartFile;

/**
 * SQL 配置对象
 * 
 */
public interface SqlConfigService {

	SqlConfigDTO getSqlConfigDTOById(String id);

	SqlConfigDTO getSqlConfigDTOByName(String name);

	List<SqlConfigDTO> listSqlConfigDTOByIds(String... ids);

	List<SqlConfigDTO> listSqlConfigDTOByNames(String... names);

	SqlConfigEntity getSqlConfig(String id);

	SqlConfigEntity getSqlConfigByName(String name);

	SqlConfigEntity saveSqlConfig(SqlConfigEntity sqlConfig);

	List<String> getGroupPaths();

	/**
	 * Overloaded with the Collection form below: an array or a comma list of ids picks this
	 * varargs version, and a List or Set picks the Collection one.
	 */
	List<SqlConfigEntity> listSqlConfigByIds(String... ids);

	List<SqlConfigEntity> listSqlConfigByIds(Collection<String> ids);

	List<SqlConfigEntity> listSqlConfigByNames(String... names);

	void removeSqlConfigByIds(String... ids);

	QueryResult<SqlConfigDTO> searchSqlConfig(QueryFilter filter);

	/**
	 * The types varargs must come last in Java, so the filter and sqlConfigId are fixed leading
	 * arguments.
	 */
	QueryResult<SqlConfigDTO> searchSqlConfigWithType(QueryFilter filter, String sqlConfigId, String... types);

	SqlFilterEntity getSqlFilterById(String id);

	SqlFilterDTO getSqlFilterByName(String configId, String name);

	SqlFilterEntity saveSqlFilter(SqlFilterEntity sqlFilter);

	List<SqlFilterDTO> listSqlFilterByConfigs(String... configIds);

	void removeSqlFilterByIds(String... ids);

	void removeSqlFilterByConfigs(String... configIds);

	SqlOptionEntity getSqlOptionById(String id);

	SqlOptionDTO getSqlOptionByName(String configId, String name);

	SqlOptionEntity saveSqlOption(SqlOptionEntity sqlOption);

	List<SqlOptionDTO> listSqlOptionByConfigs(String... configIds);

	void removeSqlOptionByIds(String... ids);

	void removeSqlOptionByConfigs(String... configIds);

	SqlOrderEntity getSqlOrderById(String id);

	/**
	 * Orders are looked up by config plus name; SqlOrderEntity has a unique index on
	 * (FK_SQL_CFG_ID, F_NAME), so at most one stored order matches a given pair.
	 */
	SqlOrderDTO getSqlOrderByName(String configId, String name);

	SqlOrderEntity saveSqlOrder(SqlOrderEntity sqlOrder);

	List<SqlOrderDTO> listSqlOrderByConfigs(String... configIds);

	void removeSqlOrderByIds(String... ids);

	void removeSqlOrderByConfigs(String... configIds);

	SqlVariableEntity getSqlVariableById(String id);

	/**
	 * As with orders, SqlVariableEntity's unique (FK_SQL_CFG_ID, F_NAME) index allows at most one
	 * variable per config and name.
	 */
	SqlVariableDTO getSqlVariableByName(String configId, String name);

	SqlVariableEntity saveSqlVariable(SqlVariableEntity sqlVariable);

	List<SqlVariableDTO> listSqlVariableByConfigs(String... configIds);

	void removeSqlVariableByIds(String... ids);

	void removeSqlVariableByConfigs(String... configIds);

	SqlConfigRelationEntity getSqlConfigRelationById(String id);

	SqlConfigRelationEntity saveSqlConfigRelation(SqlConfigRelationEntity sqlRelation);

	/**
	 * Takes a plain array rather than varargs, so callers must build the array explicitly.
	 */
	void saveSqlConfigRelations(SqlConfigRelationEntity[] data);

	List<SqlConfigRelationEntity> listSqlConfigRelationByConfigs(String... configIds);

	/**
	 * relationType comes first because the configIds varargs must be the last parameter.
	 */
	List<Map<String, Object>> listSqlConfigRelationByConfigsWithName(String relationType, String... configIds);

	void removeSqlConfigRelationByIds(String... ids);

	void removeSqlConfigRelationByConfigs(String... configIds);

	SqlFieldEntity getSqlFieldById(String id);

	SqlFieldEntity saveSqlField(SqlFieldEntity sqlField);

	void saveJsonSqlField(String sqlConfigId, String jsonText);

	void initSqlField(String sqlId);

	List<SqlFieldDTO> listSqlFieldByConfigs(String... configIds);

	void removeSqlFieldByIds(String... ids);

	void removeSqlFieldByConfigs(String... configIds);

	SqlLogEntity saveSqlLog(SqlLogEntity sqlLog);

	SqlConfigLogEntity saveSqlConfigLog(SqlConfigLogEntity sqlConfigLog);

	void importXmlFile(MultipartFile... files);

	SqlExecuteEntity saveSqlExecute(String sqlConfigId, QueryParamDTO params);

	SqlExecuteEntity listSqlExecuteByConfigs(String... configIds);

	QueryResult<Map<String, Object>> searchSqlLog(String state, QueryFilter filter);

	/**
	 * ranking is a boxed Integer, so null is allowed at the type level; the dates bound the
	 * statistics window.
	 */
	Map<String, Object> getTotalStatistics(Integer ranking, Date startDate, Date endDate);

	Map<String, Object> getOneStatistics(String configName, Date startDate, Date endDate);

	QueryResult<Map<String, Object>> searchSqlConfigLog(String sqlId, QueryFilter filter);

	/**
	 * Takes the id of a config log entry, not of the config itself.
	 */
	void rollBackSqlConfig(String sqlConfigLogId);

	/**
	 * Takes a String[] rather than varargs, and returns a File.
	 */
	File exportSqlConfig(String[] ids);
}
