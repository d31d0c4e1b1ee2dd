/*
 * Runs configured SQL statements and stored procedures against a named repository, binding caller
 * values to the variables each SqlConfigDTO declares. Callers pass a config name, an id or a
 * config object. A config either binds one parameter map to its main SQL, or, when it lists child
 * configs in getParams, runs each child as a query and feeds the resulting rows into a JDBC batch
 * of the main SQL. Parameter names are matched to declared variable names ignoring case, and
 * values are converted by SqlUtil.getValue using each variable's dtype.
 */
package com.melnelor.data.sql.services.impl;

import com.melnelor.api.data.sql.dto.QueryParamDTO;
import com.melnelor.api.data.sql.dto.SqlConfigDTO;
import com.melnelor.api.data.sql.dto.SqlVariableDTO;
import com.melnelor.common.db.dao.SessionFactoryManager;
import com.melnelor.common.util.IoUtil;
import com.melnelor.common.util.TypeUtil;
import com.melnelor.data.sql.services.SqlConfigService;
import com.melnelor.data.sql.services.SqlExecuteService;
import com.melnelor.data.sql.services.SqlQueryService;
import com.melnelor.data.sql.util.SqlUtil;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.jdbc.Work;
import org.hibernate.query.NativeQuery;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring service; the two injected services below are its only shared state, so one instance can
 * serve concurrent callers.
 */
@Service
public class SqlExecuteServiceImpl implements SqlExecuteService {
    /**
     * Resolves SqlConfigDTO objects by name or id for the lookup entry points.
     */
    @Autowired
    private SqlConfigService sqlConfigService;
    /**
     * Runs child configs as queries whose rows become batch arguments for the parent config.
     */
    @Autowired
    private SqlQueryService sqlQueryService;

    @Override
    public void executeSql(QueryParamDTO sqlParam) {
        SqlConfigDTO sqlConfig = sqlConfigService.getSqlConfigDTOByName(sqlParam.getSqlConfigName());
        // A missing config is reported as a RuntimeException carrying the requested name.
        if (sqlConfig == null) {
            throw new RuntimeException("SqlConfig不存在！" + sqlParam.getSqlConfigName());
        } else {
            this.executeSql(sqlConfig, sqlParam);
        }
    }

    @Override
    public void executeSqlById(String sqlConfigId, QueryParamDTO sqlParam) {
        SqlConfigDTO sqlConfig = sqlConfigService.getSqlConfigDTOById(sqlConfigId);
        if (sqlConfig == null) {
            throw new RuntimeException("SqlConfig不存在！" + sqlParam.getSqlConfigName());
        } else {
            this.executeSql(sqlConfig, sqlParam);
        }
    }

    @Override
    public void executeSql(SqlConfigDTO sqlConfig, QueryParamDTO sqlParam) {
        // A non-null child list switches to batch mode: the caller's parameters feed the child
        // queries, not the main statement. An empty list runs nothing at all, while null falls
        // through to a single execution.
        if (sqlConfig.getParams() != null) {
            for (SqlConfigDTO sql : sqlConfig.getParams()) {
                // Unchecked cast: each child query's result is treated as a list of row maps keyed
                // by column name.
                List<Map<String, Object>> list = (List<Map<String, Object>>) sqlQueryService.listQuery(sql, sqlParam);
                executeSqlList(sqlConfig, list);
            }
        } else {
            Map<String, Object> args = buildExecuteSqlArgs(sqlParam.getParams(), sqlConfig);
            this.executeSql(sqlConfig.getRepositoryName(), sqlConfig.getSqlMain(), args);

        }
    }

    @Override
    public void executeSqlList(QueryParamDTO sqlParam, List<Map<String, Object>> argsList) {
        SqlConfigDTO sqlConfig = sqlConfigService.getSqlConfigDTOByName(sqlParam.getSqlConfigName());
        if (sqlConfig == null) {
            throw new RuntimeException("SqlConfig不存在！" + sqlParam.getSqlConfigName());
        } else {
            this.executeSqlList(sqlConfig, argsList);
        }
    }

    @Override
    public void executeSqlList(String configName, List<Map<String, Object>> argsList) {
        SqlConfigDTO sqlConfigDTO = sqlConfigService.getSqlConfigDTOByName(configName);
        // This overload does not check for null, so an unknown name passes null on; that returns
        // quietly for an empty list and otherwise fails when the repository name is read.
        this.executeSqlList(sqlConfigDTO, argsList);
    }

    @Override
    @Transactional
    public void executeSqlList(SqlConfigDTO sqlConfig, List<Map<String, Object>> argsList) {
        // An empty list returns before any session is opened.
        if (argsList.size() <= 0) {
            return;
        }
        SessionFactory sessionFactory = SessionFactoryManager.getSessionFactory(sqlConfig.getRepositoryName());
        // The batch runs on the JDBC connection of a newly opened session through doWork. The
        // finally block closes the session even when the batch throws.
        Session session = sessionFactory.openSession();
        try {
            session.doWork(new Work() {
                @Override
                public void execute(Connection connection) throws SQLException {
                    executeSqlList(connection, argsList, sqlConfig);
                }
            });
        } finally {
            IoUtil.closeQuietly(session);
        }
    }

    @Override
    public void callProcedure(QueryParamDTO sqlParam) {
        SqlConfigDTO sqlConfig = sqlConfigService.getSqlConfigDTOByName(sqlParam.getSqlConfigName());
        if (sqlConfig == null) {
            throw new RuntimeException("SqlConfig不存在！" + sqlParam.getSqlConfigName());
        } else {
            this.callProcedure(sqlConfig, sqlParam);
        }
    }

    @Override
    public void callProcedureById(String sqlConfigId, QueryParamDTO sqlParam) {
        SqlConfigDTO sqlConfig = sqlConfigService.getSqlConfigDTOById(sqlConfigId);
        if (sqlConfig == null) {
            throw new RuntimeException("SqlConfig不存在！" + sqlParam.getSqlConfigName());
        } else {
            this.callProcedure(sqlConfig, sqlParam);
        }
    }

    @Override
    public void callProcedure(SqlConfigDTO sqlConfig, QueryParamDTO sqlParam) {
        // Same split as executeSql: child configs supply rows for a procedure batch, and null
        // falls back to one call with positional arguments.
        if (sqlConfig.getParams() != null) {
            for (SqlConfigDTO sql : sqlConfig.getParams()) {
                List<Map<String, Object>> list = (List<Map<String, Object>>) sqlQueryService.listQuery(sql, sqlParam);
                callProcedureList(sqlConfig, list);
            }
        } else {
            Object[] pArgs = buildProcedureArgs(sqlParam.getParams(), sqlConfig);
            this.callProcedure(sqlConfig.getRepositoryName(), sqlConfig.getSqlMain(), pArgs);

        }
    }

    @Override
    public void callProcedureList(QueryParamDTO sqlParam, List<Map<String, Object>> argsList) {
        SqlConfigDTO sqlConfig = sqlConfigService.getSqlConfigDTOByName(sqlParam.getSqlConfigName());
        if (sqlConfig == null) {
            throw new RuntimeException("SqlConfig不存在！" + sqlParam.getSqlConfigName());
        } else {
            this.callProcedureList(sqlConfig, argsList);
        }
    }

    @Override
    @Transactional
    public void callProcedureList(SqlConfigDTO sqlConfig, List<Map<String, Object>> argsList) {
        if (argsList.size() <= 0) {
            return;
        }
        SessionFactory sessionFactory = SessionFactoryManager.getSessionFactory(sqlConfig.getRepositoryName());
        Session session = sessionFactory.openSession();
        try {
            session.doWork(new Work() {
                @Override
                public void execute(Connection connection) throws SQLException {
                    callProcedureList(connection, argsList, sqlConfig);
                }
            });
        } finally {
            IoUtil.closeQuietly(session);
        }

    }

    /**
     * Builds a map keyed by each declared variable name in its declared case. Values come from
     * args matched ignoring case, and are then converted by dtype. Example: vars [UserId], args
     * {"USERID": "5"} gives tmp {"userid": "5"}, then result {"UserId": SqlUtil.getValue("5",
     * dtype)}. Undeclared args are dropped. Declared names missing from args still get an entry,
     * converted from null. With no config or no vars, the result is an empty map.
     */
    protected Map<String, Object> buildExecuteSqlArgs(Map<String, Object> args, SqlConfigDTO sqlConfig) {
        Map<String, Object> result = new HashMap<String, Object>();

        if (sqlConfig == null || sqlConfig.getVars() == null || sqlConfig.getVars().size() == 0) {
            return result;
        }

        Map<String, Object> tmp = new HashMap<String, Object>();
        // A null args map is treated as empty. If two keys differ only in case, whichever the map
        // iterates last overwrites the other.
        for (Map.Entry<String, Object> entry : Objects.requireNonNullElse(args, Map.<String, Object>of()).entrySet()) {
            tmp.put(entry.getKey().toLowerCase(), entry.getValue());
        }

        for (SqlVariableDTO entry : sqlConfig.getVars()) {
            String key = entry.getName();
            Object value = SqlUtil.getValue(tmp.get(key.toLowerCase()), entry.getDtype());
            result.put(key, value);
        }
        return result;
    }


    /**
     * Produces arguments by position in vars order, for 1-based binding by callProcedure. Example:
     * vars [a, B], args {"b": 1} gives [getValue(null, dtypeA), getValue(1, dtypeB)]. It returns
     * null rather than an empty array when there are no vars, which callProcedure treats as no
     * parameters.
     */
    protected Object[] buildProcedureArgs(Map<String, Object> args, SqlConfigDTO sqlConfig) {
        if (sqlConfig == null || sqlConfig.getVars() == null || sqlConfig.getVars().size() == 0) {
            return null;
        }
        Object[] result = new Object[sqlConfig.getVars().size()];
        Map<String, Object> tmp = new HashMap<>();
        for (Map.Entry<String, Object> entry : Objects.requireNonNullElse(args, Map.<String, Object>of()).entrySet()) {
            tmp.put(entry.getKey().toLowerCase(), entry.getValue());
        }
        for (int i = 0; i < result.length; i++) {
            String key = sqlConfig.getVars().get(i).getName();
            Object value = SqlUtil.getValue(tmp.get(key.toLowerCase()), sqlConfig.getVars().get(i).getDtype());
            result[i] = value;
        }
        return result;
    }


    /**
     * Runs one named-parameter statement in its own session and transaction. Any exception rolls
     * back and is rethrown wrapped in RuntimeException; the session is closed either way.
     */
    @Transactional
    public void executeSql(final String name, final String sql, final Map<String, Object> args) {
        SessionFactory sessionFactory = SessionFactoryManager.getSessionFactory(name);
        Session session = sessionFactory.openSession();
        Transaction transaction = session.beginTransaction();
        try {
            NativeQuery<?> query = session.createSQLQuery(sql);
            SqlUtil.setParameters(query, args);
            query.executeUpdate();
            transaction.commit();
        } catch (Exception ex) {
            transaction.rollback();
            throw new RuntimeException(ex);
        } finally {
            IoUtil.closeQuietly(session);
        }
    }

    /**
     * Calls a procedure through a CallableStatement on the session's connection, binding args
     * positionally from index 1 with setObject and no explicit type. No Hibernate transaction is
     * begun or committed here.
     */
    @Transactional
    public void callProcedure(final String name, final String sql, final Object[] args) {
        SessionFactory sessionFactory = SessionFactoryManager.getSessionFactory(name);
        Session session = sessionFactory.openSession();

        try {
            session.doWork(new Work() {
                @Override
                public void execute(Connection connection) throws SQLException {
                    // try-with-resources closes the statement before doWork returns, even if
                    // execution fails.
                    try (CallableStatement cstmt = connection.prepareCall(sql)) {
                        if (args != null && args.length > 0) {
                            for (int i = 0; i < args.length; i++) {
                                cstmt.setObject(i + 1, args[i]);
                            }
                        }
                        cstmt.executeUpdate();
                    }
                }
            });
        } finally {
            IoUtil.closeQuietly(session);
        }
    }

    /**
     * Prepares the main SQL once, then binds every declared variable for each row at position i+1,
     * in declaration order. It adds one batch entry per row and executes the batch once at the
     * end. Example: vars [id, name] and rows [{ID:1, name:"a"}, {ID:2, name:"b"}] give two batch
     * entries. "ID" is found ignoring case and then reused from bestKey.
     */
    protected void executeSqlList(Connection connection, List<Map<String, Object>> argsList, SqlConfigDTO config) {
        PreparedStatement ps = null;
        try {
            ps = connection.prepareStatement(config.getSqlMain());
            List<SqlVariableDTO> keyList = config.getVars();

            // Shared across all rows, so a case-insensitive match found in one row is tried first
            // for later rows.
            Map<String, String> bestKey = new HashMap<String, String>();
            // Keyed by variable name; if names repeat, the last declaration's JDBC type wins for
            // all of them.
            Map<String, Integer> typeMap = new HashMap<String, Integer>();
            for (SqlVariableDTO variable : keyList) {
                typeMap.put(variable.getName(), TypeUtil.getJdbcType(variable.getDtype()));
            }
            for (Map<String, Object> map : argsList) {
                for (int i = 0; i < keyList.size(); i++) {
                    String key = keyList.get(i).getName();
                    Object value = getValue(key, map, bestKey);
                    value = SqlUtil.getValue(value, keyList.get(i).getDtype());
                    // Where TypeUtil yields no JDBC type, the driver infers the type from the
                    // value itself.
                    if (typeMap.get(key) != null) {
                        ps.setObject(i + 1, value, typeMap.get(key));
                    } else {
                        ps.setObject(i + 1, value);
                    }
                }
                ps.addBatch();
            }
            ps.executeBatch();
        } catch (RuntimeException re) {
            throw re;
        } catch (Exception re) {
            throw new RuntimeException(re);
        } finally {
            // Close errors are swallowed so the original exception propagates. This includes the
            // null-pointer raised when prepareStatement failed and ps is still null.
            try {
                ps.close();
            } catch (Exception e) {
            }
        }

    }


    /**
     * Procedure counterpart of the batch above. It uses the same binding order, bestKey cache and
     * type handling, but on a CallableStatement.
     */
    protected void callProcedureList(Connection connection, List<Map<String, Object>> argsList, SqlConfigDTO config) {
        CallableStatement cs = null;
        try {
            cs = connection.prepareCall(config.getSqlMain());
            List<SqlVariableDTO> keyList = config.getVars();

            Map<String, String> bestKey = new HashMap<String, String>();
            Map<String, Integer> typeMap = new HashMap<String, Integer>();
            for (SqlVariableDTO variable : keyList) {
                typeMap.put(variable.getName(), TypeUtil.getJdbcType(variable.getDtype()));
            }
            for (Map<String, Object> map : argsList) {
                for (int i = 0; i < keyList.size(); i++) {
                    String key = keyList.get(i).getName();
                    Object value = getValue(key, map, bestKey);
                    value = SqlUtil.getValue(value, keyList.get(i).getDtype());
                    if (typeMap.get(key) != null) {
                        cs.setObject(i + 1, value, typeMap.get(key));
                    } else {
                        cs.setObject(i + 1, value);
                    }
                }
                cs.addBatch();
            }
            cs.executeBatch();
        } catch (RuntimeException re) {
            throw re;
        } catch (Exception re) {
            throw new RuntimeException(re);
        } finally {
            try {
                cs.close();
            } catch (Exception e) {
            }
        }
    }

    // Looks up a value by key, falling back to a case-insensitive match; matched keys are cached in bestKey.
    private Object getValue(String key, Map<String, Object> data, Map<String, String> bestKey) {
        // Lookup order is exact key, then the cached alias, then a linear scan. An absent key and
        // a present key holding null both return null. Example: key "id" with row {"ID": 7} has no
        // exact match and no cache entry. The scan finds "ID", caches id→ID and returns 7.
        if (data.containsKey(key)) {
            return data.get(key);
        } else {
            // The cached alias is used only if this row still contains it, since rows may spell
            // keys differently.
            if (bestKey.containsKey(key) && data.containsKey(bestKey.get(key))) {
                return data.get(bestKey.get(key));
            }
            // When several keys differ only in case, the first one in the row map's iteration
            // order wins and is cached.
            for (String k : data.keySet()) {
                if (key.equalsIgnoreCase(k)) {
                    bestKey.put(key, k);
                    return data.get(k);
                }
            }
            return null;
        }
    }
}
