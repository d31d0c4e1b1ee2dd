/*
 * Stores and serves named SQL configurations with their filters, front-end options, sort options,
 * back-end variables, output field mappings and relations to other configurations, all kept
 * through JPA with the shared EntityManager. Reads build a full SqlConfigDTO tree in
 * listSqlConfigDTO, which batch-loads each child kind by configuration id and recurses into
 * related configurations. The by-id and by-name results are cached, and the public methods that
 * change configuration rows clear both caches. Configurations also arrive by XML or zipped .bml
 * import and by rollback to a logged snapshot, both writing rows with Hibernate replicate so
 * stored ids are kept. Execution logs feed paged searches and per-name or per-day statistics, and
 * export writes the same tables out to an XML-based file.
 */
package com.melnelor.data.sql.services.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.melnelor.api.data.sql.DataSqlEnum;
import com.melnelor.api.data.sql.dto.QueryParamDTO;
import com.melnelor.api.data.sql.dto.SqlConfigDTO;
import com.melnelor.api.data.sql.dto.SqlFieldDTO;
import com.melnelor.api.data.sql.dto.SqlFilterDTO;
import com.melnelor.api.data.sql.dto.SqlOptionDTO;
import com.melnelor.api.data.sql.dto.SqlOrderDTO;
import com.melnelor.api.data.sql.dto.SqlVariableDTO;
import com.melnelor.common.db.criteria.JpaQuery;
import com.melnelor.common.db.criteria.QueryContext;
import com.melnelor.common.db.criteria.QueryFilter;
import com.melnelor.common.db.criteria.QueryResult;
import com.melnelor.common.db.dao.SessionFactoryManager;
import com.melnelor.common.util.BeanUtil;
import com.melnelor.common.util.DateUtil;
import com.melnelor.common.util.DbUtil;
import com.melnelor.common.util.IoUtil;
import com.melnelor.common.util.JsonUtil;
import com.melnelor.common.util.LogUtil;
import com.melnelor.common.util.ParseUtil;
import com.melnelor.common.util.PathUtil;
import com.melnelor.common.util.StringUtil;
import com.melnelor.common.util.XmlUtil;
import com.melnelor.common.util.data.Field;
import com.melnelor.data.sql.entities.QSqlConfigEntity;
import com.melnelor.data.sql.entities.QSqlConfigLogEntity;
import com.melnelor.data.sql.entities.QSqlConfigRelationEntity;
import com.melnelor.data.sql.entities.QSqlExecuteEntity;
import com.melnelor.data.sql.entities.QSqlFieldEntity;
import com.melnelor.data.sql.entities.QSqlFilterEntity;
import com.melnelor.data.sql.entities.QSqlLogEntity;
import com.melnelor.data.sql.entities.QSqlOptionEntity;
import com.melnelor.data.sql.entities.QSqlOrderEntity;
import com.melnelor.data.sql.entities.QSqlVariableEntity;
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
import com.melnelor.data.sql.helper.SqlConfigHelper;
import com.melnelor.data.sql.services.SqlConfigService;
import com.melnelor.data.sql.util.SqlUtil;
import com.querydsl.core.Tuple;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.hibernate.ReplicationMode;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;
import org.springframework.web.multipart.MultipartFile;

@Service
@Transactional
public class SqlConfigServiceImpl implements SqlConfigService {
    /**
     * Shared JPA EntityManager behind the JpaQuery builders and the find and merge calls;
     * saveEntityBatch also unwraps its Hibernate Session to call replicate.
     */
    @Autowired
    EntityManager em;
    /**
     * Querydsl metamodel roots, one per table, used by all query builders below; they are only
     * read here, so the same path objects serve every call.
     */
    private static QSqlConfigEntity QSqlConfig = QSqlConfigEntity.sqlConfigEntity;
    private static QSqlFilterEntity QSqlFilter = QSqlFilterEntity.sqlFilterEntity;
    private static QSqlOptionEntity QSqlOption = QSqlOptionEntity.sqlOptionEntity;
    private static QSqlOrderEntity QSqlOrder = QSqlOrderEntity.sqlOrderEntity;
    private static QSqlVariableEntity QSqlVariable = QSqlVariableEntity.sqlVariableEntity;
    private static QSqlConfigRelationEntity QSqlConfigRelation = QSqlConfigRelationEntity.sqlConfigRelationEntity;
    private static QSqlFieldEntity QSqlField = QSqlFieldEntity.sqlFieldEntity;
    private static QSqlExecuteEntity QSqlExecute = QSqlExecuteEntity.sqlExecuteEntity;
    private static QSqlLogEntity QSqlLog = QSqlLogEntity.sqlLogEntity;
    private static QSqlConfigLogEntity QSqlConfigLog = QSqlConfigLogEntity.sqlConfigLogEntity;

    /**
     * Supplies dist.dataSql.type, the suffix that getSqlConfigDTOByName appends to pick the
     * variant of a configuration written for the current database.
     */
    @Autowired
    private Environment env;
    // region sql配置相关

    @Override
    @Cacheable(value = "sqlConfigById")
    public SqlConfigDTO getSqlConfigDTOById(String sqlConfigId) {
        // The single entity is wrapped in a list so it goes through the same listSqlConfigDTO
        // assembly as batch reads; null comes back when no row has this id.
        SqlConfigEntity entity = getSqlConfig(sqlConfigId);
        if (entity == null) {
            return null;
        }
        List<SqlConfigEntity> list = new ArrayList<>();
        list.add(entity);

        List<SqlConfigDTO> dtoList = listSqlConfigDTO(list);
        if (dtoList.size() > 0) {
            return dtoList.get(0);
        }
        return null;
    }

    /**
     * Cached by the name as the caller passed it, because the cache key is taken from the argument
     * before the suffix is added below; with type t, a call for report looks up report_t, and with
     * the property blank or absent it looks up report itself.
     */
    @Override
    @Cacheable(value = "sqlConfigByName")
    public SqlConfigDTO getSqlConfigDTOByName(String sqlConfigName) {
        String type = env.getProperty("dist.dataSql.type");
        if (StringUtil.isNotBlank(type)) {
            sqlConfigName = sqlConfigName + "_" + type;    //加上类型，相同方法名区分不同数据库
        }

        SqlConfigEntity entity = getSqlConfigByName(sqlConfigName);
        if (entity == null) {
            return null;
        }
        List<SqlConfigEntity> list = new ArrayList<>();
        list.add(entity);

        List<SqlConfigDTO> dtoList = listSqlConfigDTO(list);
        if (dtoList.size() > 0) {
            return dtoList.get(0);
        }
        return null;
    }

    /**
     * Batch forms of the two single lookups, without caching; ids or names with no row are simply
     * absent from the result, and no suffix is added to names.
     */
    @Override
    public List<SqlConfigDTO> listSqlConfigDTOByIds(String... sqlConfigIds) {
        List<SqlConfigEntity> list = listSqlConfigByIds(sqlConfigIds);
        return listSqlConfigDTO(list);
    }

    @Override
    public List<SqlConfigDTO> listSqlConfigDTOByNames(String... sqlConfigNames) {
        List<SqlConfigEntity> list = listSqlConfigByNames(sqlConfigNames);
        return listSqlConfigDTO(list);
    }

    /**
     * Starts assembly with an empty map of loaded configurations, which the recursive overload
     * fills and passes down so that a configuration reached twice is built once.
     */
    private List<SqlConfigDTO> listSqlConfigDTO(List<SqlConfigEntity> sqlConfigs) {
        return listSqlConfigDTO(sqlConfigs, new HashMap<>());
    }

    // sqlConfigMap holds the configurations loaded so far: a relation back to one of them reuses it
    private List<SqlConfigDTO> listSqlConfigDTO(List<SqlConfigEntity> sqlConfigs, Map<String, SqlConfigDTO> sqlConfigMap) {
        List<SqlConfigDTO> sqlConfigDTOs = new ArrayList<>();
        // Null or empty input returns an empty list before any query, which also ends the
        // recursion when a level has no relations left to load.
        if (CollectionUtils.isEmpty(sqlConfigs)) {
            return sqlConfigDTOs;
        }
        // First pass turns each entity into its DTO and registers it by id in sqlConfigMap, so the
        // child rows loaded next can find their owner; the collected ids allow one query per child
        // kind rather than one per configuration.
        String[] sqlConfigIds = new String[sqlConfigs.size()];
        for (int i = 0; i < sqlConfigs.size(); i++) {
            SqlConfigEntity sqlConfig = sqlConfigs.get(i);
            sqlConfigIds[i] = sqlConfig.getId();

            SqlConfigDTO sqlConfigDTO = ParseUtil.parseValue(SqlConfigDTO.class, sqlConfig);
            sqlConfigMap.put(sqlConfig.getId(), sqlConfigDTO);
            sqlConfigDTOs.add(sqlConfigDTO);
        }

        // Each child query covers all ids at once and is sorted by sortNo, so appending in query
        // order keeps every configuration's own list in sortNo order; a list stays null when its
        // configuration has no rows of that kind.
        List<SqlFilterDTO> filters = listSqlFilterByConfigs(sqlConfigIds);
        for (SqlFilterDTO filter : filters) {
            SqlConfigDTO sqlConfig = sqlConfigMap.get(filter.getSqlConfigId());
            if (sqlConfig.getFilters() == null) {
                sqlConfig.setFilters(new ArrayList<>());
            }
            sqlConfig.getFilters().add(filter);
        }

        List<SqlOptionDTO> options = listSqlOptionByConfigs(sqlConfigIds);
        for (SqlOptionDTO option : options) {
            SqlConfigDTO sqlConfig = sqlConfigMap.get(option.getSqlConfigId());
            if (sqlConfig.getOptions() == null) {
                sqlConfig.setOptions(new ArrayList<>());
            }
            sqlConfig.getOptions().add(option);
        }

        List<SqlOrderDTO> orders = listSqlOrderByConfigs(sqlConfigIds);
        for (SqlOrderDTO order : orders) {
            SqlConfigDTO sqlConfig = sqlConfigMap.get(order.getSqlConfigId());
            if (sqlConfig.getOrders() == null) {
                sqlConfig.setOrders(new ArrayList<>());
            }
            sqlConfig.getOrders().add(order);
        }

        List<SqlVariableDTO> vars = listSqlVariableByConfigs(sqlConfigIds);
        for (SqlVariableDTO var : vars) {
            SqlConfigDTO sqlConfig = sqlConfigMap.get(var.getSqlConfigId());
            if (sqlConfig.getVars() == null) {
                sqlConfig.setVars(new ArrayList<>());
            }
            sqlConfig.getVars().add(var);
        }

        List<SqlFieldDTO> fields = listSqlFieldByConfigs(sqlConfigIds);
        for (SqlFieldDTO field : fields) {
            SqlConfigDTO sqlConfig = sqlConfigMap.get(field.getSqlConfigId());
            if (sqlConfig.getFields() == null) {
                sqlConfig.setFields(new ArrayList<>());
            }
            // Fields pass through ParseUtil.parseValue into a SqlFieldDTO before being attached,
            // while the other child kinds are attached as the query returned them.
            SqlFieldDTO dto = ParseUtil.parseValue(SqlFieldDTO.class, field);
            sqlConfig.getFields().add(dto);
        }

        // Related configurations are resolved in two groups: targets already in sqlConfigMap are
        // reused, the rest are loaded by one recursive call; relateSqlConfigIds keeps one slot per
        // relation so it lines up with relations by index.
        Map<String, SqlConfigDTO> relateSqlConfigDTOMap = new HashMap<>();
        List<SqlConfigRelationEntity> relations = listSqlConfigRelationByConfigs(sqlConfigIds);
        String[] relateSqlConfigIds = new String[relations.size()];
        for (int i = 0; i < relations.size(); i++) {
            SqlConfigRelationEntity relation = relations.get(i);

            // A target already built, whether in this call or higher up the recursion, is reused
            // and its slot blanked so the recursive load is not asked for that id, which keeps a
            // cycle such as A child of B and B child of A from loading either configuration again.
            if (sqlConfigMap.containsKey(relation.getRelateSqlConfigId())) {
                SqlConfigDTO relateSqlConfig = sqlConfigMap.get(relation.getRelateSqlConfigId());
                relateSqlConfigDTOMap.put(relateSqlConfig.getId(), relateSqlConfig);
                relateSqlConfigIds[i] = "";
            } else {
                relateSqlConfigIds[i] = relation.getRelateSqlConfigId();
            }
        }
        // The same sqlConfigMap is passed down, so related configurations get their own children
        // and relations filled before being attached; a cycle of relations leaves DTOs that
        // reference each other, which matters to any code that walks or serializes the tree.
        List<SqlConfigDTO> relateSqlConfigList = listSqlConfigDTO(listSqlConfigByIds(relateSqlConfigIds), sqlConfigMap);
        for (SqlConfigDTO relateSqlConfig : relateSqlConfigList) {
            relateSqlConfigDTOMap.put(relateSqlConfig.getId(), relateSqlConfig);
        }
        // Second pass attaches each target by relation type: Child goes to childs, Before to
        // befores, Param to params, and other types are ignored; one target DTO instance may sit
        // in several lists.
        for (SqlConfigRelationEntity relation : relations) {
            SqlConfigDTO sqlConfig = sqlConfigMap.get(relation.getSqlConfigId());
            SqlConfigDTO relateSqlConfig = relateSqlConfigDTOMap.get(relation.getRelateSqlConfigId());

            if (relation.getRelationType().equals(DataSqlEnum.RelationType_Child)) {
                if (sqlConfig.getChilds() == null) {
                    sqlConfig.setChilds(new ArrayList<>());
                }
                sqlConfig.getChilds().add(relateSqlConfig);
            } else if (relation.getRelationType().equals(DataSqlEnum.RelationType_Before)) {
                if (sqlConfig.getBefores() == null) {
                    sqlConfig.setBefores(new ArrayList<>());
                }
                sqlConfig.getBefores().add(relateSqlConfig);
            } else if (relation.getRelationType().equals(DataSqlEnum.RelationType_Param)) {
                if (sqlConfig.getParams() == null) {
                    sqlConfig.setParams(new ArrayList<>());
                }
                sqlConfig.getParams().add(relateSqlConfig);
            }
        }
        return sqlConfigDTOs;
    }

    /**
     * Plain primary-key lookup that returns null when no row has the id, as EntityManager.find
     * does.
     */
    @Override
    public SqlConfigEntity getSqlConfig(String sqlConfigId) {
        SqlConfigEntity sqlConfig = em.find(SqlConfigEntity.class, sqlConfigId);
        return sqlConfig;
    }

    /**
     * Uncached name lookup with no database-type suffix added; if several rows share the name, the
     * first one the query returns is used.
     */
    @Override
    public SqlConfigEntity getSqlConfigByName(String sqlConfigName) {
        SqlConfigEntity sqlConfig = JpaQuery.select(em, QSqlConfig).from(QSqlConfig)
                .where(QSqlConfig.name.eq(sqlConfigName))
                .first();
        return sqlConfig;
    }

    /**
     * createTime is set only when it is still null and modifyTime on every save; both
     * configuration caches are cleared after the method so later lookups rebuild their DTOs.
     */
    @Override
    @CacheEvict(cacheNames = {"sqlConfigById", "sqlConfigByName"}, allEntries = true)
    public SqlConfigEntity saveSqlConfig(SqlConfigEntity sqlConfig) {
        if (sqlConfig.getCreateTime() == null) {
            sqlConfig.setCreateTime(DateUtil.getSysTime());
        }
        sqlConfig.setModifyTime(DateUtil.getSysTime());

        // Callers such as xml2config take the id from this returned managed instance, not from the
        // argument they passed in.
        sqlConfig = em.merge(sqlConfig);
        return sqlConfig;
    }

    /**
     * Distinct non-empty groupPath values across all configurations.
     */
    @Override
    public List<String> getGroupPaths() {
        return JpaQuery.select(em, QSqlConfig.groupPath).from(QSqlConfig)
                .where(QSqlConfig.groupPath.isNotEmpty())
                .distinct()
                .toList();
    }

    /**
     * A null or empty id array returns an empty list without running a query; otherwise the
     * matching rows, with unknown ids ignored.
     */
    @Override
    public List<SqlConfigEntity> listSqlConfigByIds(String... sqlConfigIds) {
        List<SqlConfigEntity> list = null;
        if (sqlConfigIds != null && sqlConfigIds.length > 0) {
            list = JpaQuery.select(em, QSqlConfig).from(QSqlConfig)
                    .where(QSqlConfig.id.in(sqlConfigIds))
                    .toList();
        }
        if (list == null) {
            list = new ArrayList<>(0);
        }
        return list;
    }

    /**
     * Collection form with the same empty-input rule; exportSqlConfig reaches it through
     * Arrays.asList.
     */
    @Override
    public List<SqlConfigEntity> listSqlConfigByIds(Collection<String> sqlConfigIds) {
        List<SqlConfigEntity> list = null;
        if (sqlConfigIds != null && sqlConfigIds.size() > 0) {
            list = JpaQuery.select(em, QSqlConfig).from(QSqlConfig)
                    .where(QSqlConfig.id.in(sqlConfigIds))
                    .toList();
        }
        if (list == null) {
            list = new ArrayList<>();
        }
        return list;
    }

    /**
     * Exact name match with no database-type suffix, unlike getSqlConfigDTOByName.
     */
    @Override
    public List<SqlConfigEntity> listSqlConfigByNames(String... sqlConfigNames) {
        List<SqlConfigEntity> list = null;
        if (sqlConfigNames != null && sqlConfigNames.length > 0) {
            list = JpaQuery.select(em, QSqlConfig).from(QSqlConfig)
                    .where(QSqlConfig.name.in(sqlConfigNames))
                    .toList();
        }
        if (list == null) {
            list = new ArrayList<>();
        }
        return list;
    }

    /**
     * Child rows of every kind are deleted first and the configuration rows last; relations are
     * removed where these configurations are the owner (sqlConfigId), while relations from other
     * configurations that point at them stay. Null or empty input does nothing.
     */
    @Override
    @CacheEvict(cacheNames = {"sqlConfigById", "sqlConfigByName"}, allEntries = true)
    public void removeSqlConfigByIds(String... sqlConfigIds) {
        if (sqlConfigIds != null && sqlConfigIds.length > 0) {
            removeSqlFilterByConfigs(sqlConfigIds);
            removeSqlOptionByConfigs(sqlConfigIds);
            removeSqlOrderByConfigs(sqlConfigIds);
            removeSqlVariableByConfigs(sqlConfigIds);
            removeSqlConfigRelationByConfigs(sqlConfigIds);
            removeSqlFieldByConfigs(sqlConfigIds);

            JpaQuery.delete(em, QSqlConfig).where(QSqlConfig.id.in(sqlConfigIds)).execute();
        }
    }

    /**
     * Paged search matching the QueryFilter's terms against name, desc, nick and groupPath, oldest
     * createTime first.
     */
    @Override
    public QueryResult<SqlConfigDTO> searchSqlConfig(QueryFilter filter) {
        QueryResult<SqlConfigDTO> qr = JpaQuery.select(em, QSqlConfig).from(QSqlConfig)
                .where(filter, QSqlConfig.name, QSqlConfig.desc, QSqlConfig.nick, QSqlConfig.groupPath)
                .orderBy(QSqlConfig.createTime.asc())
                .page(filter)
                .toQueryResult(SqlConfigDTO.class);
        return qr;
    }

    /**
     * Candidate configurations whose type is one of types, with sqlConfigId itself left out,
     * matched on name, desc and nick but not groupPath, newest first.
     */
    @Override
    public QueryResult<SqlConfigDTO> searchSqlConfigWithType(QueryFilter filter, String sqlConfigId, String... types) {
        QueryResult<SqlConfigDTO> qr = JpaQuery.select(em, QSqlConfig).from(QSqlConfig)
                .where(QSqlConfig.type.in(types),
                        QSqlConfig.id.notIn(sqlConfigId)
                )
                .where(filter, QSqlConfig.name, QSqlConfig.desc, QSqlConfig.nick)
                .orderBy(QSqlConfig.createTime.desc())
                .page(filter)
                .toQueryResult(SqlConfigDTO.class);
        return qr;
    }

    // endregion sql配置相关

    // region 下拉选项相关

    @Override
    public SqlFilterEntity getSqlFilterById(String sqlFilterId) {
        SqlFilterEntity sqlFilter = em.find(SqlFilterEntity.class, sqlFilterId);
        return sqlFilter;
    }

    /**
     * A filter name is matched together with its owning configuration id; the first matching row
     * comes back as a DTO.
     */
    @Override
    public SqlFilterDTO getSqlFilterByName(String sqlConfigId, String sqlFilterName) {
        SqlFilterDTO sqlFilter = JpaQuery.select(em, QSqlFilter).from(QSqlFilter)
                .where(QSqlFilter.sqlConfigId.eq(sqlConfigId),
                        QSqlFilter.name.eq(sqlFilterName))
                .first(SqlFilterDTO.class);
        return sqlFilter;
    }

    /**
     * Writes to any child table clear both configuration caches, because cached SqlConfigDTOs
     * carry these rows inside them.
     */
    @Override
    @CacheEvict(cacheNames = {"sqlConfigById", "sqlConfigByName"}, allEntries = true)
    public SqlFilterEntity saveSqlFilter(SqlFilterEntity sqlFilter) {
        sqlFilter = em.merge(sqlFilter);
        return sqlFilter;
    }

    /**
     * Filters of all given configurations in one query, ordered by sortNo, the order
     * listSqlConfigDTO keeps when attaching them.
     */
    @Override
    public List<SqlFilterDTO> listSqlFilterByConfigs(String... sqlConfigIds) {
        List<SqlFilterDTO> list = JpaQuery.select(em, QSqlFilter).from(QSqlFilter)
                .where(QSqlFilter.sqlConfigId.in(sqlConfigIds))
                .orderBy(QSqlFilter.sortNo.asc())
                .toList(SqlFilterDTO.class);
        return list;
    }

    /**
     * Null or empty input runs no delete, which rollBackFilter relies on when nothing needs
     * removing.
     */
    @Override
    @CacheEvict(cacheNames = {"sqlConfigById", "sqlConfigByName"}, allEntries = true)
    public void removeSqlFilterByIds(String... sqlFilterIds) {
        if (sqlFilterIds != null && sqlFilterIds.length > 0) {
            JpaQuery.delete(em, QSqlFilter).where(QSqlFilter.id.in(sqlFilterIds)).execute();
        }
    }

    @Override
    @CacheEvict(cacheNames = {"sqlConfigById", "sqlConfigByName"}, allEntries = true)
    public void removeSqlFilterByConfigs(String... sqlConfigIds) {
        if (sqlConfigIds != null && sqlConfigIds.length > 0) {
            JpaQuery.delete(em, QSqlFilter).where(QSqlFilter.sqlConfigId.in(sqlConfigIds)).execute();
        }
    }

    // endregion 下拉选项相关

    // region 前台参数
    @Override
    public SqlOptionEntity getSqlOptionById(String sqlOptionId) {
        SqlOptionEntity sqlOption = em.find(SqlOptionEntity.class, sqlOptionId);
        return sqlOption;
    }

    /**
     * Same owner-plus-name match as getSqlFilterByName, for front-end options.
     */
    @Override
    public SqlOptionDTO getSqlOptionByName(String sqlConfigId, String sqlOptionName) {
        SqlOptionDTO sqlOption = JpaQuery.select(em, QSqlOption).from(QSqlOption)
                .where(QSqlOption.sqlConfigId.eq(sqlConfigId),
                        QSqlOption.name.eq(sqlOptionName))
                .first(SqlOptionDTO.class);
        return sqlOption;
    }

    @Override
    @CacheEvict(cacheNames = {"sqlConfigById", "sqlConfigByName"}, allEntries = true)
    public SqlOptionEntity saveSqlOption(SqlOptionEntity sqlOption) {
        sqlOption = em.merge(sqlOption);
        return sqlOption;
    }

    /**
     * Ordered by sortNo, the order in which options are attached to the DTO and written out on
     * export.
     */
    @Override
    public List<SqlOptionDTO> listSqlOptionByConfigs(String... sqlConfigIds) {
        List<SqlOptionDTO> list = JpaQuery.select(em, QSqlOption).from(QSqlOption)
                .where(QSqlOption.sqlConfigId.in(sqlConfigIds))
                .orderBy(QSqlOption.sortNo.asc())
                .toList(SqlOptionDTO.class);
        return list;
    }

    @Override
    @CacheEvict(cacheNames = {"sqlConfigById", "sqlConfigByName"}, allEntries = true)
    public void removeSqlOptionByIds(String... sqlOptionIds) {
        if (sqlOptionIds != null && sqlOptionIds.length > 0) {
            JpaQuery.delete(em, QSqlOption).where(QSqlOption.id.in(sqlOptionIds)).execute();
        }
    }

    @Override
    @CacheEvict(cacheNames = {"sqlConfigById", "sqlConfigByName"}, allEntries = true)
    public void removeSqlOptionByConfigs(String... sqlConfigIds) {
        if (sqlConfigIds != null && sqlConfigIds.length > 0) {
            JpaQuery.delete(em, QSqlOption).where(QSqlOption.sqlConfigId.in(sqlConfigIds)).execute();
        }
    }
    // endregion 前台参数

    // region 多表分页排序功能
    @Override
    public SqlOrderEntity getSqlOrderById(String sqlOrderId) {
        SqlOrderEntity sqlOrder = em.find(SqlOrderEntity.class, sqlOrderId);
        return sqlOrder;
    }

    @Override
    public SqlOrderDTO getSqlOrderByName(String sqlConfigId, String sqlOrderName) {
        SqlOrderDTO sqlOrder = JpaQuery.select(em, QSqlOrder).from(QSqlOrder)
                .where(QSqlOrder.sqlConfigId.eq(sqlConfigId),
                        QSqlOrder.name.eq(sqlOrderName))
                .first(SqlOrderDTO.class);
        return sqlOrder;
    }

    @Override
    @CacheEvict(cacheNames = {"sqlConfigById", "sqlConfigByName"}, allEntries = true)
    public SqlOrderEntity saveSqlOrder(SqlOrderEntity sqlOrder) {
        sqlOrder = em.merge(sqlOrder);
        return sqlOrder;
    }

    @Override
    public List<SqlOrderDTO> listSqlOrderByConfigs(String... sqlConfigIds) {
        List<SqlOrderDTO> list = JpaQuery.select(em, QSqlOrder).from(QSqlOrder)
                .where(QSqlOrder.sqlConfigId.in(sqlConfigIds))
                .orderBy(QSqlOrder.sortNo.asc())
                .toList(SqlOrderDTO.class);
        return list;
    }

    @Override
    @CacheEvict(cacheNames = {"sqlConfigById", "sqlConfigByName"}, allEntries = true)
    public void removeSqlOrderByIds(String... sqlOrderIds) {
        if (sqlOrderIds != null && sqlOrderIds.length > 0) {
            JpaQuery.delete(em, QSqlOrder).where(QSqlOrder.id.in(sqlOrderIds)).execute();
        }
    }

    @Override
    @CacheEvict(cacheNames = {"sqlConfigById", "sqlConfigByName"}, allEntries = true)
    public void removeSqlOrderByConfigs(String... sqlConfigIds) {
        if (sqlConfigIds != null && sqlConfigIds.length > 0) {
            JpaQuery.delete(em, QSqlOrder).where(QSqlOrder.sqlConfigId.in(sqlConfigIds)).execute();
        }
    }

    // endregion 多表分页排序功能

    // region 后台参数
    @Override
    public SqlVariableEntity getSqlVariableById(String sqlVariableId) {
        SqlVariableEntity sqlVariable = em.find(SqlVariableEntity.class, sqlVariableId);
        return sqlVariable;
    }

    /**
     * Variables are matched by owner and name; listField later replaces each variable's :name
     * placeholder in the SQL text.
     */
    @Override
    public SqlVariableDTO getSqlVariableByName(String sqlConfigId, String sqlVariableName) {
        SqlVariableDTO sqlVariable = JpaQuery.select(em, QSqlVariable).from(QSqlVariable)
                .where(QSqlVariable.sqlConfigId.eq(sqlConfigId),
                        QSqlVariable.name.eq(sqlVariableName))
                .first(SqlVariableDTO.class);
        return sqlVariable;
    }

    @Override
    @CacheEvict(cacheNames = {"sqlConfigById", "sqlConfigByName"}, allEntries = true)
    public SqlVariableEntity saveSqlVariable(SqlVariableEntity sqlVariable) {
        sqlVariable = em.merge(sqlVariable);
        return sqlVariable;
    }

    @Override
    public List<SqlVariableDTO> listSqlVariableByConfigs(String... sqlConfigIds) {
        List<SqlVariableDTO> list = JpaQuery.select(em, QSqlVariable).from(QSqlVariable)
                .where(QSqlVariable.sqlConfigId.in(sqlConfigIds))
                .orderBy(QSqlVariable.sortNo.asc())
                .toList(SqlVariableDTO.class);
        return list;
    }

    @Override
    @CacheEvict(cacheNames = {"sqlConfigById", "sqlConfigByName"}, allEntries = true)
    public void removeSqlVariableByIds(String... sqlVariableIds) {
        if (sqlVariableIds != null && sqlVariableIds.length > 0) {
            JpaQuery.delete(em, QSqlVariable).where(QSqlVariable.id.in(sqlVariableIds)).execute();
        }
    }

    @Override
    @CacheEvict(cacheNames = {"sqlConfigById", "sqlConfigByName"}, allEntries = true)
    public void removeSqlVariableByConfigs(String... sqlConfigIds) {
        if (sqlConfigIds != null && sqlConfigIds.length > 0) {
            JpaQuery.delete(em, QSqlVariable).where(QSqlVariable.sqlConfigId.in(sqlConfigIds)).execute();
        }
    }
    // endregion 后台参数

    // region 从属关系
    @Override
    public SqlConfigRelationEntity getSqlConfigRelationById(String sqlConfigRelationId) {
        SqlConfigRelationEntity sqlConfigRelation = em.find(SqlConfigRelationEntity.class, sqlConfigRelationId);
        return sqlConfigRelation;
    }

    @Override
    @CacheEvict(cacheNames = {"sqlConfigById", "sqlConfigByName"}, allEntries = true)
    public SqlConfigRelationEntity saveSqlConfigRelation(SqlConfigRelationEntity sqlConfigRelation) {
        sqlConfigRelation = em.merge(sqlConfigRelation);
        return sqlConfigRelation;
    }

    /**
     * Adds relations for one configuration without repeating targets: existing relations are read
     * for the first element's relation type and owner, and an element is merged only when no
     * existing relation has the same relateSqlConfigId. Elements with another type or owner are
     * still compared against the first element's relations. Null or empty input does nothing.
     */
    @Override
    @CacheEvict(cacheNames = {"sqlConfigById", "sqlConfigByName"}, allEntries = true)
    public void saveSqlConfigRelations(SqlConfigRelationEntity[] sqlConfigRelation) {
        if (sqlConfigRelation == null || sqlConfigRelation.length == 0) {
            return;
        }
        List<SqlConfigRelationEntity> existList = listSqlConfigRelationByConfigsAndType(sqlConfigRelation[0].getRelationType(), sqlConfigRelation[0].getSqlConfigId());
        List<SqlConfigRelationEntity> newList = new ArrayList<>();

        if (existList != null && existList.size() > 0) {
            //是否存在
            for (SqlConfigRelationEntity relation : sqlConfigRelation) {
                boolean flag = false;
                for (SqlConfigRelationEntity entity : existList) {
                    // With existing targets {X, Y} and input targets {Y, Z}, only Z goes into
                    // newList; two input elements with the same new target are both merged,
                    // because input elements are not compared with each other.
                    if (relation.getRelateSqlConfigId().equals(entity.getRelateSqlConfigId())) {
                        flag = true;
                    }
                }
                if (!flag) {
                    newList.add(relation);
                }
            }
            if (newList != null && newList.size() > 0) {
                for (SqlConfigRelationEntity entity : newList) {
                    em.merge(entity);
                }
            }
        } else {
            // With no existing relations of this type, every input element is merged as given.
            for (SqlConfigRelationEntity entity : sqlConfigRelation) {
                em.merge(entity);
            }
        }
    }

    /**
     * The inner join keeps only relations whose target configuration row exists; there is no type
     * filter, so relations of every type for the given owners come back.
     */
    @Override
    public List<SqlConfigRelationEntity> listSqlConfigRelationByConfigs(String... sqlConfigIds) {
        List<SqlConfigRelationEntity> list = JpaQuery.select(em, QSqlConfigRelation).from(QSqlConfigRelation)
                .innerJoin(QSqlConfig).on(QSqlConfigRelation.relateSqlConfigId.eq(QSqlConfig.id))
                .where(QSqlConfigRelation.sqlConfigId.in(sqlConfigIds))
                .toList();
        return list;
    }

    /**
     * Same owners limited to one relation type, compared case-insensitively;
     * saveSqlConfigRelations uses it to find targets already present.
     */
    private List<SqlConfigRelationEntity> listSqlConfigRelationByConfigsAndType(String relationType, String... sqlConfigIds) {
        List<SqlConfigRelationEntity> list = JpaQuery.select(em, QSqlConfigRelation).from(QSqlConfigRelation)
                .where(QSqlConfigRelation.sqlConfigId.in(sqlConfigIds),
                        QSqlConfigRelation.relationType.equalsIgnoreCase(relationType))
                .toList();
        return list;
    }

    /**
     * Each row is a map holding the relation plus the target's name, nick and type, with the same
     * case-insensitive type match.
     */
    @Override
    public List<Map<String, Object>> listSqlConfigRelationByConfigsWithName(String relationType, String... sqlConfigIds) {
        List<Map<String, Object>> list = JpaQuery.select(em, QSqlConfigRelation, QSqlConfig.name, QSqlConfig.nick, QSqlConfig.type).from(QSqlConfigRelation)
                .innerJoin(QSqlConfig).on(QSqlConfigRelation.relateSqlConfigId.eq(QSqlConfig.id))
                .where(QSqlConfigRelation.sqlConfigId.in(sqlConfigIds),
                        QSqlConfigRelation.relationType.equalsIgnoreCase(relationType))
                .toListMap();
        return list;
    }

    @Override
    @CacheEvict(cacheNames = {"sqlConfigById", "sqlConfigByName"}, allEntries = true)
    public void removeSqlConfigRelationByIds(String... sqlConfigRelationIds) {
        if (sqlConfigRelationIds != null && sqlConfigRelationIds.length > 0) {
            JpaQuery.delete(em, QSqlConfigRelation).where(QSqlConfigRelation.id.in(sqlConfigRelationIds)).execute();
        }
    }

    /**
     * Removes relations owned by these configurations; removeSqlConfigByIds calls it while
     * deleting configurations.
     */
    @Override
    @CacheEvict(cacheNames = {"sqlConfigById", "sqlConfigByName"}, allEntries = true)
    public void removeSqlConfigRelationByConfigs(String... sqlConfigIds) {
        if (sqlConfigIds != null && sqlConfigIds.length > 0) {
            JpaQuery.delete(em, QSqlConfigRelation).where(QSqlConfigRelation.sqlConfigId.in(sqlConfigIds)).execute();
        }
    }

    // endregion 从属关系

    // region 对外字段，将数据解析成对外字段
    @Override
    public SqlFieldEntity getSqlFieldById(String sqlFieldId) {
        SqlFieldEntity sqlField = em.find(SqlFieldEntity.class, sqlFieldId);
        return sqlField;
    }

    @Override
    @CacheEvict(cacheNames = {"sqlConfigById", "sqlConfigByName"}, allEntries = true)
    public SqlFieldEntity saveSqlField(SqlFieldEntity sqlField) {
        sqlField = em.merge(sqlField);
        return sqlField;
    }


    /**
     * Upsert keyed on sqlConfigId and sourceName: an existing row lends its id and sortNo so merge
     * updates it, and a null targetName keeps the stored one. Stored A with sortNo 4 and target a,
     * saved again with target b and sortNo 1, ends as target b with sortNo 4. With no match, merge
     * adds a new row.
     */
    private SqlFieldEntity updateSqlField(SqlFieldEntity sqlField) {
        List<SqlFieldEntity> list = listSqlFieldByConfigAndName(sqlField.getSqlConfigId(), sqlField.getSourceName());
        if (!CollectionUtils.isEmpty(list)) {
            sqlField.setId(list.get(0).getId());
            sqlField.setSortNo(list.get(0).getSortNo());
            sqlField.setTargetName(sqlField.getTargetName() != null ? sqlField.getTargetName() : list.get(0).getTargetName());
        }
        sqlField = em.merge(sqlField);
        return sqlField;
    }

    /**
     * Maps output fields from a JSON object whose keys are source names and whose values are
     * target names, for example {"USER_NAME":"userName"}; each kept entry becomes a string-typed
     * field saved through updateSqlField.
     */
    @Override
    @CacheEvict(cacheNames = {"sqlConfigById", "sqlConfigByName"}, allEntries = true)
    public void saveJsonSqlField(String sqlConfigId, String jsonText) {
        JSONObject json = JSON.parseObject(jsonText);

        Integer sortNo = 0;

        for (Map.Entry<String, Object> entry : json.entrySet()) {
            Object value = entry.getValue();
            // Entries whose value ParseUtil.getString renders as the text null, in any letter
            // case, are skipped and take no sort number.
            if (ParseUtil.getString(value, "null").toLowerCase().equals("null")) {
                continue;
            }
            SqlFieldEntity sqlField = new SqlFieldEntity();
            sqlField.setTargetName(String.valueOf(value));
            sqlField.setSourceName(entry.getKey());
            sqlField.setSqlConfigId(sqlConfigId);
            sqlField.setDtype("string");
            // sortNo counts kept entries in the order entrySet returns them, but updateSqlField
            // replaces it with the stored sortNo when the field already exists.
            sqlField.setSortNo(++sortNo);

            updateSqlField(sqlField);
        }
    }

    /**
     * Reads the result columns of the configuration's SQL and adds a field row for each column not
     * yet mapped, leaving existing fields unchanged; new rows continue after the highest stored
     * sortNo, so with stored 1, 2 and 5, two new columns get 6 and 7.
     */
    @Override
    @CacheEvict(cacheNames = {"sqlConfigById", "sqlConfigByName"}, allEntries = true)
    public void initSqlField(String sqlConfigId) {
        SqlConfigDTO sqlConfig = getSqlConfigDTOById(sqlConfigId);

        List<Field> fields = listField(sqlConfig);
        Integer maxSortNo = 0;
        List<SqlFieldDTO> sqlFields = listSqlFieldByConfigs(sqlConfigId);
        Map<String, SqlFieldDTO> sqlFieldMap = new HashMap<>();
        for (SqlFieldDTO sqlField : sqlFields) {
            sqlFieldMap.put(sqlField.getSourceName(), sqlField);
            maxSortNo = Math.max(maxSortNo, sqlField.getSortNo());
        }

        for (Field field : fields) {
            // Column names are compared upper-cased against sourceName, so a stored USER_ID
            // matches a column user_id; a sourceName stored in lower case does not match, and an
            // upper-case row is added beside it.
            if (sqlFieldMap.containsKey(field.getName().toUpperCase())) {
                continue;
            }
            SqlFieldEntity sqlField = new SqlFieldEntity();
            sqlField.setSqlConfigId(sqlConfigId);
            sqlField.setSourceName(field.getName().toUpperCase());
            sqlField.setDtype(field.getType());
            sqlField.setSortNo(++maxSortNo);

            saveSqlField(sqlField);
            // Recording the new field in the map makes a later column with the same upper-cased
            // name, such as one that appears in both the main query and a child, be skipped rather
            // than saved twice.
            sqlFieldMap.put(sqlField.getSourceName(), ParseUtil.parseValue(SqlFieldDTO.class, sqlField));
        }
    }

    /**
     * Collects result columns for a configuration: SqlUtil.mixSql builds the statement with no
     * runtime parameters, each variable placeholder becomes a null literal so the statement can
     * run unbound, and columns of child configurations are appended after the main ones.
     */
    private List<Field> listField(SqlConfigDTO sqlConfig) {
        String sql = SqlUtil.mixSql(sqlConfig, null, null, null);

        if (sqlConfig.getVars() != null) {
            for (SqlVariableDTO sqlVariableDTO : sqlConfig.getVars()) {
                // The pattern is a colon, the name, then a word boundary, so for a variable id,
                // :id is replaced but :idx is left for a variable named idx; the name is used as
                // regex text, so regex characters in a name change what matches.
                sql = sql.replaceAll(":".concat(sqlVariableDTO.getName()).concat("\\b"), "null");
            }
        }

        // The session factory is chosen by repositoryName, so the main configuration and each
        // child are read from their own repositories.
        SessionFactory sessionFactory = SessionFactoryManager.getSessionFactory(sqlConfig.getRepositoryName());
        List<Field> fields = listField(sessionFactory, sql);
        if (sqlConfig.getChilds() != null) {
            Map<String, Field> fieldMap = new HashMap<>();
            // Child columns are gathered in a HashMap keyed by name, so when two children share a
            // column name the later child's Field replaces the earlier one, and the appended child
            // fields come in no fixed order; the recursion reaches children of children.
            for (SqlConfigDTO child : sqlConfig.getChilds()) {
                List<Field> childFields = listField(child);
                for (Field field : childFields) {
                    fieldMap.put(field.getName(), field);
                }
            }
            fields.addAll(fieldMap.values());
        }
        return fields;
    }

    /**
     * Opens a separate Hibernate session, not the EntityManager's, and closes it in finally
     * whether or not reading succeeds; any failure is rethrown unchecked, which rolls back the
     * surrounding transaction.
     */
    private List<Field> listField(SessionFactory sessionFactory, String sql) {
        Session session = null;
        try {
            session = sessionFactory.openSession();
            List<Field> fields = DbUtil.listField(session, sql);
            return fields;
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            IoUtil.closeQuietly(session);
        }
    }


    @Override
    public List<SqlFieldDTO> listSqlFieldByConfigs(String... sqlConfigIds) {
        List<SqlFieldDTO> list = JpaQuery.select(em, QSqlField).from(QSqlField)
                .where(QSqlField.sqlConfigId.in(sqlConfigIds))
                .orderBy(QSqlField.sortNo.asc())
                .toList(SqlFieldDTO.class);
        return list;
    }

    /**
     * A null config id or source name returns an empty list without a query, so updateSqlField
     * then adds a new row instead of updating.
     */
    private List<SqlFieldEntity> listSqlFieldByConfigAndName(String sqlConfigId, String sourceName) {
        if (sqlConfigId == null || sourceName == null) {
            return new ArrayList<>(0);
        }
        List<SqlFieldEntity> list = JpaQuery.select(em, QSqlField).from(QSqlField)
                .where(QSqlField.sqlConfigId.eq(sqlConfigId), QSqlField.sourceName.eq(sourceName))
                .orderBy(QSqlField.sortNo.asc())
                .toList();
        return list;
    }

    @Override
    @CacheEvict(cacheNames = {"sqlConfigById", "sqlConfigByName"}, allEntries = true)
    public void removeSqlFieldByIds(String... sqlFieldIds) {
        if (sqlFieldIds != null && sqlFieldIds.length > 0) {
            JpaQuery.delete(em, QSqlField).where(QSqlField.id.in(sqlFieldIds)).execute();
        }
    }

    @Override
    @CacheEvict(cacheNames = {"sqlConfigById", "sqlConfigByName"}, allEntries = true)
    public void removeSqlFieldByConfigs(String... sqlConfigIds) {
        if (sqlConfigIds != null && sqlConfigIds.length > 0) {
            JpaQuery.delete(em, QSqlField).where(QSqlField.sqlConfigId.in(sqlConfigIds)).execute();
        }
    }
    // endregion 对外字段，将数据解析成对外字段

    // region 保存日志
    @Override
    public SqlLogEntity saveSqlLog(SqlLogEntity sqlLog) {
        // Elapsed time is stored as text in milliseconds and set only when both times are present:
        // begin at 10:00:00.000 and end at 10:00:01.250 give "1250"; the statistics cast this text
        // back to an integer.
        try {
            if (sqlLog.getEndTime() != null && sqlLog.getBeginTime() != null) {
                sqlLog.setElapseTime(String.valueOf(sqlLog.getEndTime().getTime() - sqlLog.getBeginTime().getTime()));
            }
            sqlLog = em.merge(sqlLog);
            return sqlLog;
        } catch (Exception ex) {
            // Failures are logged with their message and turned into a null return instead of
            // reaching the caller.
            LogUtil.error("SqlConfigServiceImpl.saveSqlLog报错：" + ex.getMessage());
            return null;
        }
    }

    @Override
    public SqlConfigLogEntity saveSqlConfigLog(SqlConfigLogEntity sqlConfigLog) {
        // Same log-and-return-null handling as saveSqlLog, with no derived fields.
        try {
            sqlConfigLog = em.merge(sqlConfigLog);
            return sqlConfigLog;
        } catch (Exception ex) {
            LogUtil.error("SqlConfigServiceImpl.saveSqlConfigLog报错：" + ex.getMessage());
            return null;
        }
    }

    // endregion 保存日志

    // region 导入功能

    @Override
    @CacheEvict(cacheNames = {"sqlConfigById", "sqlConfigByName"}, allEntries = true)
    public void importXmlFile(MultipartFile... files) {

        // Each uploaded file is handled by its extension, compared exactly: .bml goes to
        // importBmlFile and anything else, .BML included, is parsed as XML. A failure in any file
        // throws, and since the whole call is one transaction, files already imported in it are
        // rolled back as well.
        for (MultipartFile file : files) {
            String fileName = file.getOriginalFilename();
            String ext = PathUtil.getFileExt(fileName);
            if (ext.equals(".bml")) {
                try {
                    importBmlFile(file.getInputStream(), fileName);
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            } else {
                SAXReader reader = new SAXReader();
                try {
                    // 禁止解析外部实体
                    reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                    // Each config element at any depth of the document is imported through
                    // xml2config, in document order.
                    Element root = reader.read(file.getInputStream()).getRootElement();
                    List list = root.selectNodes("//config");
                    for (Iterator iterator = list.iterator(); iterator.hasNext(); ) {
                        Element ele = (Element) iterator.next();
                        xml2config(ele);
                    }
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    /**
     * Builds one configuration from a config element: name and dbname fill name and
     * repositoryName, description is optional, and the trimmed text of sql is the main SQL. An
     * element without sql, or whose name already exists, is skipped, so importing the same file
     * twice adds no configuration the second time.
     */
    private void xml2config(Element eleConfig) {
        SqlConfigEntity sqlConfig = new SqlConfigEntity();
        sqlConfig.setName(eleConfig.attribute("name").getValue());
        sqlConfig.setRepositoryName(eleConfig.attribute("dbname").getValue());
        sqlConfig.setDesc(eleConfig.attributeValue("description"));
        Element eleSql = eleConfig.element("sql");
        if (eleSql != null) {
            sqlConfig.setSqlMain(eleSql.getTextTrim());
            // The kind is chosen from the upper-cased text: a leading INSERT, UPDATE or DELETE
            // marks a plain execute, otherwise the word CALL anywhere marks a procedure, otherwise
            // it is a query. "{call p(?)}" becomes a procedure, while "SELECT RECALL_NO FROM T"
            // stays a query because CALL there has no word boundary on either side; (?s) lets the
            // match span line breaks.
            if (eleSql.getTextTrim().toUpperCase().startsWith("INSERT")
                    || eleSql.getTextTrim().toUpperCase().startsWith("UPDATE")
                    || eleSql.getTextTrim().toUpperCase().startsWith("DELETE")) {
                sqlConfig.setType(DataSqlEnum.ConfigType_Execute_Default);
            } else if (eleSql.getTextTrim().toUpperCase().matches("(?s).*\\bCALL\\b.*")) {
                sqlConfig.setType(DataSqlEnum.ConfigType_Execute_Procedure);
            } else {
                sqlConfig.setType(DataSqlEnum.ConfigType_Query_Default);
            }
        } else {
            return;
        }

        // The name check comes before anything is saved, so a skipped config leaves no partial
        // rows; the name is compared exactly, without a database-type suffix.
        if (getSqlConfigByName(sqlConfig.getName()) != null) {
            return; //名称已存在
        }
        Element eleEndsql = eleConfig.element("endsql");
        if (eleEndsql != null) {
            sqlConfig.setSqlOrder(eleEndsql.getTextTrim());
        }
        // Saved through saveSqlConfig so the timestamps are set; the returned instance supplies
        // the id that every child row below stores as sqlConfigId.
        sqlConfig = saveSqlConfig(sqlConfig);

        Integer sortNo = 0;

        //保存后台参数
        for (Iterator iterator = eleConfig.selectNodes("params/param").iterator(); iterator.hasNext(); ) {
            Element eleParam = (Element) iterator.next();
            SqlVariableEntity sqlVariable = new SqlVariableEntity();
            sqlVariable.setName(eleParam.attributeValue("name"));
            sqlVariable.setDtype(eleParam.attributeValue("dtype"));
            // dtype defaults to string and is trimmed and lower-cased, so " Number " becomes
            // "number"; params are numbered 1, 2, 3 in document order.
            sqlVariable.setDtype(sqlVariable.getDtype() == null ? "string" : sqlVariable.getDtype().trim().toLowerCase());
            sqlVariable.setOtype(eleParam.attributeValue("otype"));
            sqlVariable.setSqlConfigId(sqlConfig.getId());
            sqlVariable.setSortNo(++sortNo);
            saveSqlVariable(sqlVariable);
        }
        // sortNo restarts at zero for each child kind, so each kind is numbered from 1 on its own.
        sortNo = 0;

        //保存下拉选项
        Element filterSql = eleConfig.element("filter");

        //保存下拉选项
        if (filterSql != null) {
            List ls = filterSql.selectNodes("properties");

            for (Iterator it = ls.iterator(); it.hasNext(); ) {
                Element properties = (Element) it.next();
                Attribute atb = properties.attribute("parameter");
                // Filter properties without a non-blank parameter attribute are skipped and use up
                // no sort number.
                if (atb != null && atb.getValue().trim().length() > 0) {
                    SqlFilterEntity sqlFilter = new SqlFilterEntity();
                    sqlFilter.setName(atb.getValue());
                    sqlFilter.setSql(properties.getTextTrim());
                    sqlFilter.setLlike(properties.attributeValue("llike"));
                    // llike, rlike and options default to empty strings and dtype to string;
                    // unlike params, the filter dtype is lower-cased but not trimmed.
                    sqlFilter.setLlike(sqlFilter.getLlike() == null ? "" : sqlFilter.getLlike());
                    sqlFilter.setRlike(properties.attributeValue("rlike"));
                    sqlFilter.setRlike(sqlFilter.getRlike() == null ? "" : sqlFilter.getRlike());
                    sqlFilter.setDtype(properties.attributeValue("dtype"));
                    sqlFilter.setDtype(sqlFilter.getDtype() == null ? "string" : sqlFilter.getDtype().toLowerCase());
                    sqlFilter.setOptions(properties.attributeValue("options"));
                    sqlFilter.setOptions(sqlFilter.getOptions() == null ? "" : sqlFilter.getOptions());
                    sqlFilter.setSqlConfigId(sqlConfig.getId());
                    sqlFilter.setSortNo(++sortNo);
                    saveSqlFilter(sqlFilter);
                }
            }
        }
        sortNo = 0;

        //保存前台参数
        Element optionsEle = eleConfig.element("options");

        //保存前台参数
        if (optionsEle != null) {
            List ls = optionsEle.selectNodes("option");

            for (Iterator it = ls.iterator(); it.hasNext(); ) {
                Element optEle = (Element) it.next();
                // Options take their name attribute as given, with no blank check, so every option
                // element is saved.
                SqlOptionEntity sqlOption = new SqlOptionEntity();
                sqlOption.setName(optEle.attributeValue("name"));
                sqlOption.setSql(optEle.getTextTrim());
                sqlOption.setSqlConfigId(sqlConfig.getId());
                sqlOption.setSortNo(++sortNo);
                saveSqlOption(sqlOption);
            }
        }

        sortNo = 0;
        //保存前台排序参数
        Element orderEle = eleConfig.element("ordersql");

        //保存前台排序参数
        if (orderEle != null) {
            List ls = orderEle.selectNodes("order");

            for (Iterator it = ls.iterator(); it.hasNext(); ) {
                Element optEle = (Element) it.next();
                Attribute atb = optEle.attribute("name");

                // Orders, like filters, need a non-blank name attribute; their options attribute
                // has no default and stays null when absent.
                if (atb != null && atb.getValue().trim().length() > 0) {
                    SqlOrderEntity sqlOrder = new SqlOrderEntity();
                    sqlOrder.setName(atb.getValue());
                    sqlOrder.setOptions(optEle.attributeValue("options"));
                    sqlOrder.setSql(optEle.getTextTrim());
                    sqlOrder.setSqlConfigId(sqlConfig.getId());
                    sqlOrder.setSortNo(++sortNo);
                    saveSqlOrder(sqlOrder);
                }
            }
        }
    }
    // endregion 导入功能

    // region 保存执行参数

    @Override
    public SqlExecuteEntity saveSqlExecute(String sqlConfigId, QueryParamDTO sqlParam) {
        // Reuses the first stored execute row for this configuration, if there is one, and
        // replaces its params with the QueryParamDTO serialized to JSON text; otherwise a new row
        // is created for the configuration.
        SqlExecuteEntity sqlExecute = listSqlExecuteByConfigs(sqlConfigId);
        if (sqlExecute == null) {
            sqlExecute = new SqlExecuteEntity();
            sqlExecute.setSqlConfigId(sqlConfigId);
        }
        sqlExecute.setParams(JsonUtil.serialize(sqlParam));
        sqlExecute = em.merge(sqlExecute);
        return sqlExecute;
    }

    /**
     * Returns one entity, the first row whose sqlConfigId is among the given ids, not a list.
     */
    @Override
    public SqlExecuteEntity listSqlExecuteByConfigs(String... sqlConfigIds) {
        SqlExecuteEntity sqlExecute = JpaQuery.select(em, QSqlExecute).from(QSqlExecute)
                .where(QSqlExecute.sqlConfigId.in(sqlConfigIds))
                .first();
        return sqlExecute;
    }

    // endregion 保存执行参数

    // region sql配置执行日志相关
    @Override
    public QueryResult<Map<String, Object>> searchSqlLog(String state, QueryFilter filter) {
        // Each log row is joined to its configuration for name and type; results are maps, newest
        // beginTime first.
        QueryContext<Tuple> queryContext = JpaQuery.select(em, QSqlLog, QSqlConfig.name, QSqlConfig.type).from(QSqlLog)
                .innerJoin(QSqlConfig).on(QSqlLog.sqlConfigId.eq(QSqlConfig.id));
        // The state condition is added only when StringUtil.isNotEmpty accepts state; otherwise
        // logs of every state are searched.
        if (StringUtil.isNotEmpty(state)) {
            queryContext.where(QSqlLog.state.eq(state));
        }
        QueryResult<Map<String, Object>> qr = queryContext
                .where(filter, QSqlConfig.name, QSqlConfig.desc, QSqlConfig.nick)
                .orderBy(QSqlLog.beginTime.desc())
                .page(filter)
                .toQueryResultMap();
        return qr;
    }

    /**
     * Top-ranking configurations over a period under three keys: totalCount for executions,
     * totalFailCount for failed executions and totalConsume for the longest successful run, each
     * filled by getTotalStatisticsList.
     */
    @Override
    public Map<String, Object> getTotalStatistics(Integer ranking, Date beginDate, Date endDate) {
        Map<String, Object> map = new HashMap<>();
        map.put("totalCount", getTotalStatisticsList("getTotalCount", ranking, beginDate, endDate));//总次数
        map.put("totalFailCount", getTotalStatisticsList("getTotalFailCount", ranking, beginDate, endDate));//失败次数
        map.put("totalConsume", getTotalStatisticsList("getTotalConsume", ranking, beginDate, endDate));//耗时
        return map;
    }

    @Override
    public Map<String, Object> getOneStatistics(String configName, Date beginDate, Date endDate) {
        Map<String, Object> map = new HashMap<>();
        map.put("oneCount", getOneStatisticsList("getOneCount", configName, beginDate, endDate));//总次数
        map.put("oneFailCount", getOneStatisticsList("getOneFailCount", configName, beginDate, endDate));//失败次数
        map.put("oneConsume", getOneStatisticsList("getOneConsume", configName, beginDate, endDate));//耗时
        return map;
    }

    /**
     * An unrecognized name returns an empty list. Each query joins logs to configurations, keeps
     * logs whose beginTime lies between beginDate and endDate inclusive, groups by configuration
     * name and returns at most ranking rows, largest value first, as maps keyed F_NAME with CNT or
     * EXPENDTIME.
     */
    public List<Map<String, Object>> getTotalStatisticsList(String name, Integer ranking, Date beginDate, Date endDate) {
        List<Map<String, Object>> result = new ArrayList<>();
        if ("getTotalCount".equals(name)) {
            result = JpaQuery.select(em, QSqlConfig.name.as("F_NAME"), QSqlConfig.name.count().as("CNT")).from(QSqlLog)
                    .innerJoin(QSqlConfig).on(QSqlLog.sqlConfigId.eq(QSqlConfig.id))
                    .where(QSqlLog.beginTime.between(beginDate, endDate))
                    .groupBy(QSqlConfig.name)
                    .orderBy(QSqlConfig.name.count().desc())
                    .limit(ranking)
                    .toListMap();
        } else if ("getTotalFailCount".equals(name)) {
            result = JpaQuery.select(em, QSqlConfig.name.as("F_NAME"), QSqlConfig.name.count().as("CNT")).from(QSqlLog)
                    .innerJoin(QSqlConfig).on(QSqlLog.sqlConfigId.eq(QSqlConfig.id))
                    .where(QSqlLog.beginTime.between(beginDate, endDate))
                    .where(QSqlLog.state.eq(DataSqlEnum.Execute_Fail))
                    .groupBy(QSqlConfig.name)
                    .orderBy(QSqlConfig.name.count().desc())
                    .limit(ranking)
                    .toListMap();
        } else if ("getTotalConsume".equals(name)) {
            // EXPENDTIME is the largest elapseTime among successful runs after casting the stored
            // text to an integer, so runs of 1250 and 980 ms give 1250; failed runs are left out.
            result = JpaQuery.select(em, QSqlConfig.name.as("F_NAME"), QSqlLog.elapseTime.castToNum(Integer.class).max().as("EXPENDTIME")).from(QSqlLog)
                    .innerJoin(QSqlConfig).on(QSqlLog.sqlConfigId.eq(QSqlConfig.id))
                    .where(QSqlLog.beginTime.between(beginDate, endDate))
                    .where(QSqlLog.state.eq(DataSqlEnum.Execute_Success))
                    .groupBy(QSqlConfig.name)
                    .orderBy(QSqlLog.elapseTime.castToNum(Integer.class).max().desc())
                    .limit(ranking)
                    .toListMap();
        }
        return result;
    }

    /**
     * Per-day series for one configuration name: each row holds YEAR, MONTH, DAY and either CNT or
     * EXPENDTIME, in ascending date order, and days without logs have no row; an unrecognized name
     * returns an empty list.
     */
    public List<Map<String, Object>> getOneStatisticsList(String name, String configName, Date beginDate, Date endDate) {
        List<Map<String, Object>> result = new ArrayList<>();
        if ("getOneCount".equals(name)) {
            result = JpaQuery.select(em, QSqlLog.beginTime.year().as("YEAR"), QSqlLog.beginTime.month().as("MONTH"), QSqlLog.beginTime.dayOfMonth().as("DAY"), QSqlLog.beginTime.count().as("CNT")).from(QSqlLog)
                    .innerJoin(QSqlConfig).on(QSqlLog.sqlConfigId.eq(QSqlConfig.id))
                    .where(QSqlLog.beginTime.between(beginDate, endDate))
                    .where(QSqlConfig.name.eq(configName))
                    .groupBy(QSqlLog.beginTime.year(), QSqlLog.beginTime.month(), QSqlLog.beginTime.dayOfMonth())
                    .orderBy(QSqlLog.beginTime.year().asc(),QSqlLog.beginTime.month().asc(),QSqlLog.beginTime.dayOfMonth().asc())
                    .toListMap();
        } else if ("getOneFailCount".equals(name)) {
            result = JpaQuery.select(em, QSqlLog.beginTime.year().as("YEAR"), QSqlLog.beginTime.month().as("MONTH"), QSqlLog.beginTime.dayOfMonth().as("DAY"), QSqlLog.beginTime.count().as("CNT")).from(QSqlLog)
                    .innerJoin(QSqlConfig).on(QSqlLog.sqlConfigId.eq(QSqlConfig.id))
                    .where(QSqlLog.beginTime.between(beginDate, endDate))
                    .where(QSqlConfig.name.eq(configName))
                    .where(QSqlLog.state.eq(DataSqlEnum.Execute_Fail))
                    .groupBy(QSqlLog.beginTime.year(), QSqlLog.beginTime.month(), QSqlLog.beginTime.dayOfMonth())
                    .orderBy(QSqlLog.beginTime.year().asc(),QSqlLog.beginTime.month().asc(),QSqlLog.beginTime.dayOfMonth().asc())
                    .toListMap();
        } else if ("getOneConsume".equals(name)) {
            result = JpaQuery.select(em, QSqlLog.beginTime.year().as("YEAR"), QSqlLog.beginTime.month().as("MONTH"), QSqlLog.beginTime.dayOfMonth().as("DAY"), QSqlLog.elapseTime.castToNum(Integer.class).max().as("EXPENDTIME")).from(QSqlLog)
                    .innerJoin(QSqlConfig).on(QSqlLog.sqlConfigId.eq(QSqlConfig.id))
                    .where(QSqlLog.beginTime.between(beginDate, endDate))
                    .where(QSqlConfig.name.eq(configName))
                    .where(QSqlLog.state.eq(DataSqlEnum.Execute_Success))
                    .groupBy(QSqlLog.beginTime.year(), QSqlLog.beginTime.month(), QSqlLog.beginTime.dayOfMonth())
                    .orderBy(QSqlLog.beginTime.year().asc(),QSqlLog.beginTime.month().asc(),QSqlLog.beginTime.dayOfMonth().asc())
                    .toListMap();
        }
        if (!CollectionUtils.isEmpty(result)) {
            for (Map map : result) {
                if (map.get("YEAR") != null) {
                    // BEGINTIME joins the parts as year-month-day with month and day zero-padded,
                    // so MONTH 3 and DAY 7 end in -03-07; rows without YEAR get no BEGINTIME.
                    map.put("BEGINTIME", map.get("YEAR").toString() + "-" + String.format("%02d", map.get("MONTH")) + "-" + String.format("%02d", map.get("DAY")));
                }
            }
        }
        return result;
    }

    /**
     * Paged change history of one configuration, searchable by user name and description, newest
     * first.
     */
    @Override
    public QueryResult<Map<String, Object>> searchSqlConfigLog(String sqlConfigId, QueryFilter filter) {
        QueryResult<Map<String, Object>> qr = JpaQuery.select(em, QSqlConfigLog).from(QSqlConfigLog)
                .where(QSqlConfigLog.sqlConfigId.eq(sqlConfigId))
                .where(filter, QSqlConfigLog.userName, QSqlConfigLog.description)
                .orderBy(QSqlConfigLog.createTime.desc())
                .page(filter)
                .toQueryResultMap();
        return qr;
    }

    /**
     * Restores a configuration to a snapshot kept in a config log row, where configInfo holds a
     * serialized SqlConfigDTO and configRelation the serialized relation list; the main row is
     * overwritten, then for each child kind the rows present now but absent from the snapshot are
     * deleted and the snapshot's rows are written back with their stored ids.
     */
    @Override
    @CacheEvict(cacheNames = {"sqlConfigById", "sqlConfigByName"}, allEntries = true)
    public void rollBackSqlConfig(String sqlConfigLogId) {
        SqlConfigLogEntity entity = em.find(SqlConfigLogEntity.class, sqlConfigLogId);
        // The current state is read before anything changes; it only supplies the ids to delete.
        SqlConfigDTO newSqlConfigDTO = getSqlConfigDTOById(entity.getSqlConfigId());
        SqlConfigDTO oldSqlConfigDTO = BeanUtil.deserialize(entity.getConfigInfo(), SqlConfigDTO.class);

        rollBackBasic(oldSqlConfigDTO);
        // requireNonNullElse turns a null child list on either side into an empty list, so a
        // snapshot without filters deletes all current filters and writes none.
        rollBackFilter(Objects.requireNonNullElse(oldSqlConfigDTO.getFilters(), List.of()), Objects.requireNonNullElse(newSqlConfigDTO.getFilters(), List.of()));
        rollBackVariable(Objects.requireNonNullElse(oldSqlConfigDTO.getVars(), List.of()), Objects.requireNonNullElse(newSqlConfigDTO.getVars(), List.of()));
        rollBackOption(Objects.requireNonNullElse(oldSqlConfigDTO.getOptions(), List.of()), Objects.requireNonNullElse(newSqlConfigDTO.getOptions(), List.of()));
        rollBackOrder(Objects.requireNonNullElse(oldSqlConfigDTO.getOrders(), List.of()), Objects.requireNonNullElse(newSqlConfigDTO.getOrders(), List.of()));
        rollBackField(Objects.requireNonNullElse(oldSqlConfigDTO.getFields(), List.of()), Objects.requireNonNullElse(newSqlConfigDTO.getFields(), List.of()));
        // Current relations come from listSqlConfigRelationByConfigs, which leaves out relations
        // whose target configuration no longer exists, so those are neither compared nor deleted
        // here.
        rollBackConfigRelation(BeanUtil.deserialize(entity.getConfigRelation(), List.class), listSqlConfigRelationByConfigs(entity.getSqlConfigId()));
    }

    /**
     * The snapshot's main fields overwrite the stored row through merge, matched by the id the
     * snapshot carries.
     */
    private void rollBackBasic(SqlConfigDTO oldSqlConfigDTO) {
        SqlConfigEntity oldSqlConfig = ParseUtil.parseValue(SqlConfigEntity.class, oldSqlConfigDTO);
        em.merge(oldSqlConfig);
    }

    /**
     * Ids are compared pair by pair: with current filters {a, b, c} and snapshot filters {a, b}, c
     * is deleted and a and b are replicated from the snapshot, restoring their stored values or
     * recreating them if removed since.
     */
    private void rollBackFilter(List<SqlFilterDTO> oldDTOList, List<SqlFilterDTO> newDTOList) {
        List<String> ids = newDTOList.stream()
                .filter(item -> {
                    boolean exist = false;
                    for (SqlFilterDTO dto : oldDTOList) {
                        if (dto.getId().equals(item.getId())) {
                            exist = true;
                        }
                    }
                    return !exist;
                })
                .map(item -> item.getId())
                .collect(Collectors.toList());
        removeSqlFilterByIds(ids.toArray(new String[ids.size()]));

        // saveEntityBatch replicates with OVERWRITE, so rows keep the snapshot's ids whether or
        // not they still exist.
        List<SqlFilterEntity> entities = ParseUtil.parseList(SqlFilterEntity.class, oldDTOList);
        saveEntityBatch(entities);
    }

    /**
     * Same delete-then-replicate steps as rollBackFilter, applied to back-end variables.
     */
    private void rollBackVariable(List<SqlVariableDTO> oldDTOList, List<SqlVariableDTO> newDTOList) {
        List<String> ids = newDTOList.stream()
                .filter(item -> {
                    boolean exist = false;
                    for (SqlVariableDTO dto : oldDTOList) {
                        if (dto.getId().equals(item.getId())) {
                            exist = true;
                        }
                    }
                    return !exist;
                })
                .map(item -> item.getId())
                .collect(Collectors.toList());
        removeSqlVariableByIds(ids.toArray(new String[ids.size()]));

        List<SqlVariableEntity> entities = ParseUtil.parseList(SqlVariableEntity.class, oldDTOList);
        saveEntityBatch(entities);
    }

    private void rollBackOption(List<SqlOptionDTO> oldDTOList, List<SqlOptionDTO> newDTOList) {
        List<String> ids = newDTOList.stream()
                .filter(item -> {
                    boolean exist = false;
                    for (SqlOptionDTO dto : oldDTOList) {
                        if (dto.getId().equals(item.getId())) {
                            exist = true;
                        }
                    }
                    return !exist;
                })
                .map(item -> item.getId())
                .collect(Collectors.toList());
        removeSqlOptionByIds(ids.toArray(new String[ids.size()]));

        List<SqlOptionEntity> entities = ParseUtil.parseList(SqlOptionEntity.class, oldDTOList);
        saveEntityBatch(entities);
    }

    private void rollBackOrder(List<SqlOrderDTO> oldDTOList, List<SqlOrderDTO> newDTOList) {
        List<String> ids = newDTOList.stream()
                .filter(item -> {
                    boolean exist = false;
                    for (SqlOrderDTO dto : oldDTOList) {
                        if (dto.getId().equals(item.getId())) {
                            exist = true;
                        }
                    }
                    return !exist;
                })
                .map(item -> item.getId())
                .collect(Collectors.toList());
        removeSqlOrderByIds(ids.toArray(new String[ids.size()]));

        List<SqlOrderEntity> entities = ParseUtil.parseList(SqlOrderEntity.class, oldDTOList);
        saveEntityBatch(entities);
    }

    /**
     * Same delete-then-replicate steps as rollBackFilter, applied to output fields.
     */
    private void rollBackField(List<SqlFieldDTO> oldDTOList, List<SqlFieldDTO> newDTOList) {
        List<String> ids = newDTOList.stream()
                .filter(item -> {
                    boolean exist = false;
                    for (SqlFieldDTO dto : oldDTOList) {
                        if (dto.getId().equals(item.getId())) {
                            exist = true;
                        }
                    }
                    return !exist;
                })
                .map(item -> item.getId())
                .collect(Collectors.toList());
        removeSqlFieldByIds(ids.toArray(new String[ids.size()]));

        List<SqlFieldEntity> entities = ParseUtil.parseList(SqlFieldEntity.class, oldDTOList);
        saveEntityBatch(entities);
    }

    /**
     * The relation snapshot arrives as a list of maps from generic deserialization; each map is
     * copied into a fastjson JSONObject and converted to a SqlConfigRelationEntity before the same
     * delete-then-replicate steps. A null list on either side skips relation rollback.
     */
    private void rollBackConfigRelation(List<HashMap> oldList, List<SqlConfigRelationEntity> newList) {
        if (oldList == null || newList == null) {
            return;
        }
        List<SqlConfigRelationEntity> oldEntityList = oldList.stream()
                .map(item -> {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.putAll(item);
                    SqlConfigRelationEntity entity = jsonObject.toJavaObject(SqlConfigRelationEntity.class);
                    return entity;
                })
                .collect(Collectors.toList());
        List<String> ids = newList.stream()
                .filter(item -> {
                    boolean exist = false;
                    for (SqlConfigRelationEntity dto : oldEntityList) {
                        if (dto.getId().equals(item.getId())) {
                            exist = true;
                        }
                    }
                    return !exist;
                })
                .map(item -> item.getId())
                .collect(Collectors.toList());
        removeSqlConfigRelationByIds(ids.toArray(new String[ids.size()]));

        saveEntityBatch(oldEntityList);
    }
    // endregion sql配置执行日志相关

    // region 导出功能

    @Override
    public File exportSqlConfig(String[] sqlConfigIds) {
        // Builds one XML document whose root holds every section for the given ids, writes it to a
        // file, and packages it through XmlUtil.getBmlFile under the default name, or under the
        // configuration's own name when exactly one id is exported.
        Document document = XmlUtil.createDocument();
        Element root = document.addElement("root");
        root = writeToRoot(root, sqlConfigIds);
        File file = XmlUtil.xml2File(document, "数据服务.xml");
        String fileName = "数据服务.bml";
        if (sqlConfigIds.length == 1) {
            fileName = getName(root);
        }
        File bmlFile = XmlUtil.getBmlFile(file, fileName);
        return bmlFile;
    }

    /**
     * Reads the name child of the first sqlConfig element under sqlConfigs, the layout
     * SqlConfigHelper.sqlConfig2Elements writes.
     */
    private String getName(Element root) {
        List<Element> sqlConfigElements = root.element("sqlConfigs").elements("sqlConfig");
        String name = sqlConfigElements.get(0).elementText("name");
        return name;
    }

    /**
     * Each SqlConfigHelper call adds one section for one table, in the order configurations,
     * filters, variables, options, orders, fields, relations; saveBatch turns a root back into
     * entities with the matching element2 methods.
     */
    private Element writeToRoot(Element root, String[] sqlConfigIds) {
        root = SqlConfigHelper.sqlConfig2Elements(root, listSqlConfigByIds(Arrays.asList(sqlConfigIds)));
        root = SqlConfigHelper.sqlFilters2Elements(root, listSqlFilterByConfigs(sqlConfigIds));
        root = SqlConfigHelper.sqlVariables2Elements(root, listSqlVariableByConfigs(sqlConfigIds));
        root = SqlConfigHelper.sqlOptions2Elements(root, listSqlOptionByConfigs(sqlConfigIds));
        root = SqlConfigHelper.sqlOrders2Elements(root, listSqlOrderByConfigs(sqlConfigIds));
        root = SqlConfigHelper.sqlFields2Elements(root, listSqlFieldByConfigs(sqlConfigIds));
        root = SqlConfigHelper.sqlConfigRelations2Elements(root, listSqlConfigRelationByConfigs(sqlConfigIds));
        return root;
    }
    // endregion 导出功能

    // region 导入功能

    private void importBmlFile(InputStream inputStream, String fileName) {
        // Saves the upload to a file, unzips it and imports each .xml file lying directly in the
        // unzipped folder; subfolders are skipped, not searched, and the extension is compared
        // exactly. The unzipped folder is deleted in finally even when an import fails.
        File bmlFile = XmlUtil.getBmlFile(inputStream, fileName);
        File unFile = XmlUtil.getUnZipFile(bmlFile);
        File[] files = unFile.listFiles();
        InputStream xmlInputStream = null;
        try {
            for (File file : files) {
                String ext = PathUtil.getFileExt(file.getName());
                if (file.isDirectory()) {
                    continue;
                }
                if (ext.equals(".xml")) {
                    xmlInputStream = new FileInputStream(file);
                    importSqlConfig(xmlInputStream);
                    // Each stream is closed right after its import; finally closes the last stream
                    // again, which covers the case where importSqlConfig throws before this line.
                    IoUtil.closeQuietly(xmlInputStream);
                }
            }
        } catch (FileNotFoundException e) {
            throw new RuntimeException(e);
        } finally {
            if (xmlInputStream != null) {
                IoUtil.closeQuietly(xmlInputStream);
            }
            IoUtil.deleteQuietly(unFile);
        }
    }

    /**
     * Reads the whole document and hands its root to saveBatch.
     */
    private void importSqlConfig(InputStream inputStream) {
        Document document = XmlUtil.readDocument(inputStream);
        Element root = document.getRootElement();
        saveBatch(root);
    }

    /**
     * All sections are converted before anything is written, so a conversion failure stops this
     * file's import before any of its rows change; configurations are written first and relations
     * last.
     */
    private void saveBatch(Element root) {
        List<SqlConfigEntity> sqlConfigEntitys = SqlConfigHelper.element2SqlConfigEntitys(root);
        List<SqlFilterEntity> sqlFilterEntities = SqlConfigHelper.element2SqlFilterEntitys(root);
        List<SqlVariableEntity> sqlVariableEntities = SqlConfigHelper.element2SqlVariableEntitys(root);
        List<SqlOptionEntity> sqlOptionEntities = SqlConfigHelper.element2SqlOptionEntitys(root);
        List<SqlOrderEntity> sqlOrderEntities = SqlConfigHelper.element2SqlOrderEntitys(root);
        List<SqlFieldEntity> sqlFieldEntities = SqlConfigHelper.element2SqlFieldEntitys(root);
        List<SqlConfigRelationEntity> sqlConfigRelationEntities = SqlConfigHelper.element2SqlConfigRelationEntitys(root);

        saveEntityBatch(sqlConfigEntitys);
        saveEntityBatch(sqlFilterEntities);
        saveEntityBatch(sqlVariableEntities);
        saveEntityBatch(sqlOptionEntities);
        saveEntityBatch(sqlOrderEntities);
        saveEntityBatch(sqlFieldEntities);
        saveEntityBatch(sqlConfigRelationEntities);
    }

    /**
     * Each entity goes through the Hibernate Session behind the EntityManager with replicate and
     * ReplicationMode.OVERWRITE, which writes it under its given id, overwriting any row that
     * already holds that id; the list may hold any mapped entity type.
     */
    private void saveEntityBatch(List<?> entities) {
        for (Object object : entities) {
            em.unwrap(Session.class).replicate(object, ReplicationMode.OVERWRITE);
        }
    }

    // endregion 导入功能
}
