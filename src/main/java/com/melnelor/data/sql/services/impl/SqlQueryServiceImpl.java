/*
 * Runs configurable SQL queries and stored procedures described by SqlConfigDTO records, which are
 * resolved by name or id through SqlConfigService. A default query runs its "before" statements,
 * merges request parameters with values produced by nested parameter configs, keeps only non-blank
 * values that match a configured filter or variable, builds the SQL with SqlUtil.mixSql plus an
 * order clause, and pages it through a Hibernate native query. Child configs are then queried in
 * batches keyed on parent columns and merged into the parent rows. Fields are renamed and
 * converted, and computed columns are added: time-limit strings from holiday and work-schedule
 * services, and JavaScript results. Procedure configs bind positional in/out parameters on a JDBC
 * CallableStatement, and query results can also be written out as an XLS workbook.
 */
package com.melnelor.data.sql.services.impl;

import com.melnelor.api.data.sql.DataSqlEnum;
import com.melnelor.api.data.sql.dto.OrderParamDTO;
import com.melnelor.api.data.sql.dto.QueryParamDTO;
import com.melnelor.api.data.sql.dto.SqlConfigDTO;
import com.melnelor.api.data.sql.dto.SqlFieldDTO;
import com.melnelor.api.data.sql.dto.SqlFilterDTO;
import com.melnelor.api.data.sql.dto.SqlOrderDTO;
import com.melnelor.api.data.sql.dto.SqlVariableDTO;
import com.melnelor.api.setting.dto.HolidayScheduleDTO;
import com.melnelor.api.setting.dto.TaskLimitTimeDTO;
import com.melnelor.api.setting.dto.WorkDateLineScheduleContainer;
import com.melnelor.api.setting.dto.WorkDateLineScheduleDTO;
import com.melnelor.api.setting.remote.HolidayRemoteService;
import com.melnelor.api.setting.remote.WorkDateLineRemoteService;
import com.melnelor.common.db.criteria.QueryResult;
import com.melnelor.common.db.dao.SessionFactoryManager;
import com.melnelor.common.script.JSEngine;
import com.melnelor.common.script.JSResult;
import com.melnelor.common.util.CollectionUtil;
import com.melnelor.common.util.DateUtil;
import com.melnelor.common.util.IoUtil;
import com.melnelor.common.util.JsonUtil;
import com.melnelor.common.util.ParseUtil;
import com.melnelor.common.util.StringUtil;
import com.melnelor.common.util.data.Result;
import com.melnelor.data.sql.services.SqlConfigService;
import com.melnelor.data.sql.services.SqlExecuteService;
import com.melnelor.data.sql.services.SqlQueryService;
import com.melnelor.data.sql.util.SqlUtil;

import java.io.OutputStream;
import java.lang.reflect.Array;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.stream.Collectors;

import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.jdbc.Work;
import org.hibernate.query.NativeQuery;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Holds no per-request state apart from the injected services and the shared InLimit value. Every
 * database call opens its own Hibernate session from the factory registered under the config's
 * repository name and closes it in a finally block.
 */
@Service
public class SqlQueryServiceImpl implements SqlQueryService {

    /**
     * Resolves configs by name or id, records each executeSqlConfig call, and supplies the field
     * list used as the export header.
     */
    @Autowired
    private SqlConfigService sqlConfigService;
    @Autowired
    private SqlExecuteService sqlExecuteService;

    /**
     * Gives holiday-aware due dates and work-time spans for the limit-time columns, using the
     * holiday schedule named "系统默认".
     */
    @Autowired
    HolidayRemoteService holidayService;

    /**
     * Supplies the work-day schedule, also looked up by the name "系统默认", and its container, whose
     * total work time per day converts work time into days.
     */
    @Autowired
    WorkDateLineRemoteService workDateLineRemoteService;

    /**
     * Largest number of parent key values sent in one child query. For example, 1,950 parent rows
     * with keys are fetched in three child queries of 800, 800 and 350 values. It is public and
     * mutable, so a change affects every later call.
     */
    public static int InLimit = 800; // sql 的 in 查询每批的最大数量

    //执行查询语句并且返回分页数据集
    @Override
    public QueryResult<?> pageQuery ( QueryParamDTO sqlParam ) {
        // An unknown name is reported as a RuntimeException that carries the requested name, and
        // nothing runs. Otherwise the shared pageQuery(SqlConfigDTO, QueryParamDTO) path does all
        // the work.
        SqlConfigDTO sqlConfig = sqlConfigService.getSqlConfigDTOByName ( sqlParam.getSqlConfigName ());
        if (sqlConfig == null) {
            throw new RuntimeException ( "SqlConfig不存在！" + sqlParam.getSqlConfigName () );
        }
        return pageQuery (sqlConfig, sqlParam);
    }

    //执行查询语句并且返回分页数据集
    @Override
    public QueryResult<?> pageQueryById ( String sqlConfigId, QueryParamDTO sqlParam) {
        // Differs from pageQuery by name only in how the config is resolved. The query, paging and
        // count follow the same shared path.
        SqlConfigDTO sqlConfig = sqlConfigService.getSqlConfigDTOById ( sqlConfigId );
        if (sqlConfig == null) {
            throw new RuntimeException ( "SqlConfig不存在！" + sqlParam.getSqlConfigName () );
        }
        return pageQuery (sqlConfig, sqlParam);
    }

    //执行查询语句并且返回集合
    @Override
    public List<?> listQuery ( QueryParamDTO sqlParam ) {
        // Resolves by name and then hands off to listQuery(SqlConfigDTO, ...), which returns every
        // matching row, or one page if a page size is set or maxSize forces one.
        SqlConfigDTO sqlConfig = sqlConfigService.getSqlConfigDTOByName ( sqlParam.getSqlConfigName ());
        if (sqlConfig == null) {
            throw new RuntimeException ( "SqlConfig不存在！" + sqlParam.getSqlConfigName () );
        }
        return listQuery (sqlConfig, sqlParam);
    }

    //执行查询语句并且返回集合
    @Override
    public List<?> listQueryById ( String sqlConfigId, QueryParamDTO sqlParam ) {
        // Resolves the config by id. The listing rules are those of listQuery(SqlConfigDTO, ...).
        SqlConfigDTO sqlConfig = sqlConfigService.getSqlConfigDTOById ( sqlConfigId );
        if (sqlConfig == null) {
            throw new RuntimeException ( "SqlConfig不存在！" + sqlParam.getSqlConfigName () );
        }
        return listQuery (sqlConfig, sqlParam);
    }

    //执行查询语句并且返回第一条记录
    @Override
    public Object firstQuery ( QueryParamDTO sqlParam ) {
        // Resolves by name. firstQuery(SqlConfigDTO, ...) then limits the query to one row.
        SqlConfigDTO sqlConfig = sqlConfigService.getSqlConfigDTOByName ( sqlParam.getSqlConfigName ());
        if (sqlConfig == null) {
            throw new RuntimeException ( "SqlConfig不存在！" + sqlParam.getSqlConfigName () );
        }
        return firstQuery (sqlConfig, sqlParam);
    }

    //执行存储过程查询并返回输出参数
    @Override
    public Map<String, Object> procedureQuery ( QueryParamDTO sqlParam ) {
        // Resolves by name, then runs the config as a stored procedure if its type is the
        // procedure query type.
        SqlConfigDTO sqlConfig = sqlConfigService.getSqlConfigDTOByName ( sqlParam.getSqlConfigName ());
        if (sqlConfig == null) {
            throw new RuntimeException ( "SqlConfig不存在！" + sqlParam.getSqlConfigName () );
        }
        return procedureQuery (sqlConfig, sqlParam);
    }

    //执行存储过程查询并返回输出参数
    @Override
    public Map<String, Object> procedureQueryById ( String sqlConfigId, QueryParamDTO sqlParam ) {
        // Resolves the config by id. The procedure is run as in procedureQuery by name.
        SqlConfigDTO sqlConfig = sqlConfigService.getSqlConfigDTOById ( sqlConfigId );
        if (sqlConfig == null) {
            throw new RuntimeException ( "SqlConfig不存在！" + sqlParam.getSqlConfigName () );
        }
        return procedureQuery (sqlConfig, sqlParam);
    }

    @Override
    public QueryResult<?> pageQuery ( SqlConfigDTO sqlConfig, QueryParamDTO sqlParam ) {
        // For any config type other than the default query, the result comes back empty, with
        // neither rows nor total set.
        QueryResult<Map<String, Object>> qr = new QueryResult<> ();
        if (sqlConfig.getType ().equals ( DataSqlEnum.ConfigType_Query_Default )) {

            // The before statements run ahead of the select so that any data they write or prepare
            // is visible to it.
            sqlExecute ( sqlConfig, sqlParam );  //执行前置sql语句
            List<Map<String, Object>> list = searchList ( sqlConfig, sqlParam );
            qr.setRows ( list );
            // The count runs after searchList on purpose. searchList merges config-derived
            // parameters into sqlParam's own params map, and may cap the page size to maxSize. The
            // count query then sees the same parameters and paging state as the rows.
            Long totalCount = getTotalCount ( sqlConfig, sqlParam, list );
            qr.setTotal ( totalCount );
        }
        return qr;
    }

    @Override
    public List<?> listQuery ( SqlConfigDTO sqlConfig, QueryParamDTO sqlParam ) {
        // Returns null, not an empty list, when the config is not a default query.
        if (sqlConfig.getType ().equals ( DataSqlEnum.ConfigType_Query_Default )) {
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>> ();
            sqlExecute ( sqlConfig, sqlParam );  //执行前置sql语句
            list = searchList ( sqlConfig, sqlParam );
            return list;
        }
        return null;
    }

    @Override
    public Object firstQuery ( SqlConfigDTO sqlConfig, QueryParamDTO sqlParam ) {
        if (sqlConfig.getType ().equals ( DataSqlEnum.ConfigType_Query_Default )) {
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>> ();
            sqlExecute ( sqlConfig, sqlParam );  //执行前置sql语句
            // Overwrites the caller's paging so that only the first row of the first page is
            // fetched. The caller's QueryParamDTO keeps page 1, size 1 afterwards.
            sqlParam.setPageIndex ( 1 );
            sqlParam.setPageSize ( 1 );
            list = searchList ( sqlConfig, sqlParam );
            return list.size () > 0 ? list.get ( 0 ) : null;
        }
        return null;
    }

    @Override
    public Map<String, Object> procedureQuery ( SqlConfigDTO sqlConfig, QueryParamDTO sqlParam ) {
        Map<String, Object> map = new HashMap<> ();
        // Only the procedure-query type is run. Any other type yields an empty map.
        if (sqlConfig.getType ().equals ( DataSqlEnum.ConfigType_Query_Procedure )) {
            map = procedureQuery ( sqlConfig, sqlParam.getParams () );
        }
        return map;
    }

    //执行前置sql语句
    private void sqlExecute ( SqlConfigDTO sqlConfig, QueryParamDTO sqlParam ) {
        // Before statements run in list order. Entries whose type is neither plain execute nor
        // procedure execute are skipped without error.
        if (sqlConfig.getBefores () != null) {
            for (SqlConfigDTO dto : sqlConfig.getBefores ()) {
                if (dto.getType ().equals ( DataSqlEnum.ConfigType_Execute_Default )) {
                    sqlExecuteService.executeSql ( dto, sqlParam );
                } else if (dto.getType ().equals ( DataSqlEnum.ConfigType_Execute_Procedure )) {
                    sqlExecuteService.callProcedure ( dto, sqlParam );
                }
            }
        }

    }

    private List<Map<String, Object>> searchList ( SqlConfigDTO sqlConfig, QueryParamDTO sqlParam ) {
        // args is the caller's own map, so the config parameters added below stay in sqlParam and
        // are reused by getTotalCount. When the request has no params, a new map is installed on
        // sqlParam for the same reason.
        Map<String, Object> args = sqlParam.getParams ();                           //先获取前台参数
        // Snapshot of the request values taken before config parameters are merged. Nested
        // parameter configs and child queries receive this snapshot rather than the merged map.
        Map<String, Object> orginalArgs = new HashMap<> ();
        if (args != null) {
            orginalArgs.putAll ( args );
        } else {
            args = new HashMap<> ();
            sqlParam.setParams ( args );
        }

        // Each nested parameter config contributes one Object[] per result column. These arrays
        // overwrite request values that have the same key.
        args.putAll ( getConfigParam ( sqlConfig, orginalArgs ) );                      //再获取后台参数
        String sql = "";
        String endSql = "";
        // Chooses the ORDER BY with a fixed priority. Orders sent in the request win. Next comes
        // an "orderlist" parameter naming configured orders. Last comes the config's default
        // sqlOrder.
        String orderSql = buildOrderSql ( sqlParam.getOrders () );
        String confOrders = null;
        if (args != null) {
            // "orderlist" is read before buildArgs, because buildArgs drops every key that no
            // filter or variable declares.
            confOrders = ParseUtil.getString ( args.get ( "orderlist" ), null );
        }
        // After this step args holds only configured filter and variable names with usable values.
        // mixSql receives its key set as the list of active conditions.
        args = buildArgs ( sqlConfig, args );
        if (StringUtil.isEmpty ( orderSql )) {
            if (confOrders == null || confOrders.length () == 0) {
                sql = SqlUtil.mixSql ( sqlConfig, args.keySet (), args.keySet (), null );
                endSql = sqlConfig.getSqlOrder () == null ? "" : sqlConfig.getSqlOrder ();
            } else {
                // The lowercased list is mapped back to the configured order names. For "Date,
                // name" and configured orders "name" and "date", both are kept, in config order:
                // name, then date.
                List<String> orderlist = getStringList ( confOrders.toLowerCase () );
                orderlist = buildOrderArgs ( sqlConfig, orderlist );
                sql = SqlUtil.mixSql ( sqlConfig, args.keySet (), args.keySet (), orderlist );
                endSql = getOrderSql ( sqlConfig, orderlist );

            }
        } else {
            sql = SqlUtil.mixSql ( sqlConfig, args.keySet (), args.keySet (), null );
            endSql = orderSql;
        }
        sql = sql + " " + endSql;

        //判断是否control属性为true   如果为true，并且condition没有参数值，则返回空列表，不进行查询
        if (sqlConfig.getControl () != null && args != null) {
            if (sqlConfig.getControl ().equals ( true ) && args.isEmpty ()) {
                return new ArrayList<> ();
            }
        }
        //判断最大条数是否达到
        if (sqlConfig.getMaxSize () != null) {
            if (sqlParam.getPageSize () == null || sqlParam.getPageSize () > sqlConfig.getMaxSize ()) {
                sqlParam.setPageSize ( sqlConfig.getMaxSize () );
            }
        }

        // Runs the paged select with the filtered args as named parameters.
        List<Map<String, Object>> list = sqlAsMap ( sqlConfig.getRepositoryName (), sql, sqlParam.getPageIndex (), sqlParam.getPageSize (), args );
        Map<String, List<Map<String, Object>>> childrenMap = new HashMap<> ();
        // Children are merged only when there are parent rows and child configs. Parent keys are
        // upper-cased first, so child key columns can be found under their upper-case names.
        if (!CollectionUtil.isEmptys ( list ) && !CollectionUtil.isEmptys ( sqlConfig.getChilds () )) {
            upperMapList ( list );
            for (SqlConfigDTO childConfig : sqlConfig.getChilds ()) {
                // Children get the unmerged request snapshot, so their variable values come from
                // what the client sent.
                List<Map<String, Object>> childList = listChild ( list, childConfig, orginalArgs );
                if (!CollectionUtil.isEmptys ( childList )) {
                    upperMapList ( childList );
                    // Child rows are also kept by child config name. handleFuction later reads the
                    // "getProjectSuspend" entry from this map to add up suspension time.
                    childrenMap.put ( childConfig.getName (), childList );
                    // appendField returns a new list of new maps. The result must be reassigned.
                    // Child columns overwrite parent columns that have the same upper-case name.
                    list = appendField ( list, childList, childConfig );
                }
            }

        }
        // Upper-cases every key, including merged child columns. This way field source names and
        // function column names match only in upper case.
        upperMapList ( list );
        formatResult ( sqlConfig, sqlParam, list, childrenMap ); //格式化result方法


        return list;
    }

    //格式化result方法
    private void formatResult ( SqlConfigDTO sqlConfig, QueryParamDTO sqlParam, List<Map<String, Object>> list, Map<String, List<Map<String, Object>>> childrenMap ) {
        // Functions and scripts run first, while the source columns still exist. The renaming loop
        // below removes source keys and could otherwise hide them from these computations.
        handleFuction ( sqlConfig, list, sqlParam, childrenMap );
        if (!CollectionUtil.isEmptys ( list )) {
            if (!CollectionUtil.isEmptys ( sqlConfig.getFields () )) {
                for (SqlFieldDTO sqlFieldDTO : sqlConfig.getFields ()) {
                    // Only plain fields with a target name are renamed. For source "F_NAME",
                    // target "name" and toUpper true, the value moves to "NAME" after
                    // SqlUtil.getValue converts it by the field's dtype.
                    if (!"function".equals ( sqlFieldDTO.getDtype () ) && !"jsScript".equals ( sqlFieldDTO.getDtype () ) && !StringUtil.isBlank ( sqlFieldDTO.getTargetName () )) {
                        for (Map<String, Object> map : list) {
                            Object value = map.get ( sqlFieldDTO.getSourceName () );
                            // A missing or null source value leaves the row unchanged. No target
                            // key is added.
                            if (value == null) continue;
                            map.remove ( sqlFieldDTO.getSourceName () );
                            if (sqlParam.getToUpper () != null && sqlParam.getToUpper ().equals ( Boolean.TRUE )) {
                                map.put ( sqlFieldDTO.getTargetName ().toUpperCase (), SqlUtil.getValue ( value, sqlFieldDTO.getDtype () ) );
                            } else if (sqlParam.getToUpper () != null && sqlParam.getToUpper ().equals ( Boolean.FALSE )) {
                                map.put ( sqlFieldDTO.getTargetName ().toLowerCase (), SqlUtil.getValue ( value, sqlFieldDTO.getDtype () ) );
                            } else {
                                map.put ( sqlFieldDTO.getTargetName (), SqlUtil.getValue ( value, sqlFieldDTO.getDtype () ) );
                            }

                        }
                    }

                }
            }
            // toUpper false lower-cases every key at the end, computed columns included. toUpper
            // null keeps the upper-case keys, with renamed targets in their configured case.
            if (sqlParam.getToUpper () != null && sqlParam.getToUpper ().equals ( Boolean.FALSE )) {
                lowerMapList ( list );
            }
        }
    }

    /**
     * Replaces each element in place with a new HashMap, so the list must support set. If two keys
     * differ only by case, HashMap iteration order decides which value survives.
     */
    private void upperMapList ( List<Map<String, Object>> list ) {
        if (!CollectionUtil.isEmptys ( list )) {
            for (int i = 0; i < list.size (); i++) {
                Map<String, Object> map = list.get ( i );
                Map<String, Object> resultMap = new HashMap<> ();
                Set<String> sets = map.keySet ();
                for (String key : sets) {
                    resultMap.put ( key.toUpperCase (), map.get ( key ) );
                }
                list.set ( i, resultMap );
            }
        }
    }

    /**
     * Mirror of upperMapList. It replaces each row in place with a copy whose keys are
     * lower-cased.
     */
    private void lowerMapList ( List<Map<String, Object>> list ) {
        if (!CollectionUtil.isEmptys ( list )) {
            for (int i = 0; i < list.size (); i++) {
                Map<String, Object> map = list.get ( i );
                Map<String, Object> resultMap = new HashMap<> ();
                Set<String> sets = map.keySet ();
                for (String key : sets) {
                    resultMap.put ( key.toLowerCase (), map.get ( key ) );
                }
                list.set ( i, resultMap );
            }
        }
    }

    /**
     * Adds computed columns to every row. There are two "function" targets, taskLimitTime and
     * flowLimitTime, plus "jsScript" fields. The target key's case follows sqlParam.toUpper, as in
     * field renaming.
     */
    private void handleFuction ( SqlConfigDTO sqlConfig, List<Map<String, Object>> list, QueryParamDTO sqlParam, Map<String, List<Map<String, Object>>> childrenMap ) {
        if (!CollectionUtil.isEmptys ( list )) {
            if (!CollectionUtil.isEmptys ( sqlConfig.getFields () )) {
                for (SqlFieldDTO sqlFieldDTO : sqlConfig.getFields ()) {
                    if ("function".equals ( sqlFieldDTO.getDtype () )) {
                        if ("taskLimitTime".equals ( sqlFieldDTO.getTargetName () )) {
                            // The source name must list exactly seven upper-case column names, in
                            // this order: project id, due time, timed flag, time limit, create
                            // time, task id, process state. Any other count skips this field.
                            String[] sour = sqlFieldDTO.getSourceName ().split ( "," );
                            if (sour == null || sour.length != 7) {
                                continue;
                            }
                            List<TaskLimitTimeDTO> taskList = new ArrayList<TaskLimitTimeDTO> ();
                            for (Map<String, Object> one : list) {
                                TaskLimitTimeDTO dto = new TaskLimitTimeDTO ();
                                dto.setProjectId ( ParseUtil.getLong ( one.get ( sour[0] ), null ) );
                                dto.setProjectDueTime ( ParseUtil.getDate ( one.get ( sour[1] ), null ) );
                                dto.setTimed ( ParseUtil.getInteger ( one.get ( sour[2] ), null ) );
                                dto.setTimeLimit ( ParseUtil.getInteger ( one.get ( sour[3] ), null ) );
                                dto.setCreateTime ( ParseUtil.getDate ( one.get ( sour[4] ), null ) );
                                dto.setTaskId ( ParseUtil.getString ( one.get ( sour[5] ), null ) );
                                dto.setProcessState ( ParseUtil.getString ( one.get ( sour[6] ), null ) );
                                taskList.add ( dto );
                            }
                            // Results are keyed by project id. Rows that share a project id all
                            // receive the string computed for the last of them.
                            Map<Long, String> result = listTaskLimitTime ( taskList, childrenMap );
                            for (Map<String, Object> one : list) {
                                Long pid = ParseUtil.getLong ( one.get ( sour[0] ), 0L );
                                if (sqlParam.getToUpper () != null && sqlParam.getToUpper ().equals ( Boolean.TRUE )) {
                                    one.put ( sqlFieldDTO.getTargetName ().toUpperCase (), result.get ( pid ) );
                                } else if (sqlParam.getToUpper () != null && sqlParam.getToUpper ().equals ( Boolean.FALSE )) {
                                    one.put ( sqlFieldDTO.getTargetName ().toLowerCase (), result.get ( pid ) );
                                } else {
                                    one.put ( sqlFieldDTO.getTargetName (), result.get ( pid ) );
                                }

                            }
                        } else if ("flowLimitTime".equals ( sqlFieldDTO.getTargetName () )) {
                            // Needs at least project id, due time and process state columns. A
                            // fourth column, if present, supplies the time limit used in the
                            // limit-milliseconds part of the string.
                            String[] sour = sqlFieldDTO.getSourceName ().split ( "," );
                            if (sour == null || sour.length < 3) {
                                continue;
                            }
                            List<TaskLimitTimeDTO> taskList = new ArrayList<TaskLimitTimeDTO> ();
                            for (Map<String, Object> one : list) {
                                TaskLimitTimeDTO dto = new TaskLimitTimeDTO ();
                                dto.setProjectId ( ParseUtil.getLong ( one.get ( sour[0] ), null ) );
                                dto.setProjectDueTime ( ParseUtil.getDate ( one.get ( sour[1] ), null ) );
                                dto.setProcessState ( ParseUtil.getString ( one.get ( sour[2] ), null ) );
                                if (sour.length > 3) {
                                    dto.setTimeLimit ( ParseUtil.getInteger ( one.get ( sour[3] ), null ) );
                                }

                                taskList.add ( dto );
                            }
                            Map<Long, String> result = listFlowLimitTime ( taskList, childrenMap );
                            for (Map<String, Object> one : list) {
                                Long pid = ParseUtil.getLong ( one.get ( sour[0] ), 0L );
                                if (sqlParam.getToUpper () != null && sqlParam.getToUpper ().equals ( Boolean.TRUE )) {
                                    one.put ( sqlFieldDTO.getTargetName ().toUpperCase (), result.get ( pid ) );
                                } else if (sqlParam.getToUpper () != null && sqlParam.getToUpper ().equals ( Boolean.FALSE )) {
                                    one.put ( sqlFieldDTO.getTargetName ().toLowerCase (), result.get ( pid ) );
                                } else {
                                    one.put ( sqlFieldDTO.getTargetName (), result.get ( pid ) );
                                }
                            }
                        }
                    }else if ("jsScript".equals ( sqlFieldDTO.getDtype () ) && sqlFieldDTO.getJsScript ()!= null){

                        for (Map<String, Object> one : list) {
                            Map args = new HashMap<> ();
                            // Each row is handed to the script as "row", with every value turned
                            // into a string, where ParseUtil's default is "". The script's message
                            // text becomes the column value.
                            Map newMap = one.entrySet().stream().collect(Collectors.toMap(e -> e.getKey(), e-> ParseUtil.getString(e.getValue(),"")));
                            args.put ( "row", newMap );
                            String rs = executeScript ( sqlFieldDTO.getJsScript (), args );
                            if (sqlParam.getToUpper () != null && sqlParam.getToUpper ().equals ( Boolean.TRUE )) {
                                one.put ( sqlFieldDTO.getTargetName ().toUpperCase (),  rs);
                            } else if (sqlParam.getToUpper () != null && sqlParam.getToUpper ().equals ( Boolean.FALSE )) {
                                one.put ( sqlFieldDTO.getTargetName ().toLowerCase (), rs);
                            } else {
                                one.put ( sqlFieldDTO.getTargetName (), rs);
                            }
                        }
                    }

                }
            }
        }
    }

    /**
     * Builds a "_"-separated limit-time string per project. Untimed tasks get three "不计时" parts.
     * Closed tasks get the "已结案" form. Other tasks get the getTime layout measured against a due
     * date recomputed from the create time, the time limit and suspension time.
     */
    public Map<Long, String> listTaskLimitTime ( List<TaskLimitTimeDTO> taskList, Map<String, List<Map<String, Object>>> childrenMap ) {
        Map<Long, String> result = new HashMap<> ();

        // If either schedule named "系统默认" is missing, its id stays null and null is passed on to
        // the remote calculations.
        HolidayScheduleDTO holidaySchedule = holidayService.getHolidayScheduleByName ( "系统默认" );
        String holidayScheduleId = null;
        if (holidaySchedule != null) {
            holidayScheduleId = holidaySchedule.getId ();
        }

        WorkDateLineScheduleDTO workDateLineSchedule = workDateLineRemoteService.getWorkDateLineScheduleByName ( "系统默认" );
        String workDateLineScheduleId = null;
        if (workDateLineSchedule != null) {
            workDateLineScheduleId = workDateLineSchedule.getId ();
        }

        for (TaskLimitTimeDTO dto : taskList) {
            Date currentDate = DateUtil.getSysTime ();
            Date dueTime = dto.getProjectDueTime (); // 记入dueTime
            //先设置结果值
            String time = "不计时_不计时_不计时";
            // Only tasks with timed flag 1 and a non-null limit are measured. Every other task
            // keeps the untimed string.
            if (dto.getTimed () != null && dto.getTimed ().intValue () == 1 && dto.getTimeLimit () != null) {
                Long workTimes = 0L;

                //求暂停时间段之和
                Long times = getSuspendTime ( holidayScheduleId, workDateLineScheduleId, dto.getProjectId (), dto.getTaskId (), childrenMap );

                WorkDateLineScheduleContainer workDateLineScheduleContainer = workDateLineRemoteService.getWorkDateLineScheduleContainer ( workDateLineScheduleId );
                // Converts suspended work time into fractional work days. For example, 14,400,000
                // suspended with a total work time of 28,800,000 per day gives 0.5, so a 3-day
                // limit becomes 3.5 days from the create time.
                Double workDays = (double)times / workDateLineScheduleContainer.getTotalWorkTime ();

                dueTime = holidayService.calculateDueDate4Date ( dto.getCreateTime (), (dto.getTimeLimit ().intValue () + workDays), holidayScheduleId, workDateLineScheduleId );

                if ("结案".equals ( dto.getProcessState () )) {
                    time = "已结案_已结案_";
                } else {
                    // workTimes starts at 0. getTime replaces it with the remaining work time, but
                    // only when the due date is still ahead.
                    time = getTime (workTimes,dto.getTimeLimit (), currentDate, dueTime, holidayScheduleId, workDateLineScheduleId, workDateLineScheduleContainer);
                }
            }
            result.put ( dto.getProjectId (), time );
        }
        return result;
    }

    //求暂停时间段之和
    private Long getSuspendTime ( String holidayScheduleId, String workDateLineScheduleId, Long projectId, String taskId, Map<String, List<Map<String, Object>>> childrenMap ) {
        // Adds up the work time of every complete suspension interval for this project and task.
        // It reads the upper-cased child rows of the "getProjectSuspend" child config.
        List<Map<String, Object>> suspendResult = childrenMap.get ( "getProjectSuspend" );
        Long times = 0L;
        if (suspendResult != null) {
            for (Map<String, Object> map : suspendResult) {
                Long pId = ParseUtil.getLong ( map.get ( "F_PROJECTID" ), null );
                Integer tId = ParseUtil.getInteger ( map.get ( "F_TASKID" ), null );
                // Both timestamps must be present. The project id must be equal, and the task id,
                // read as an integer, must equal the given task id string.
                if (map.get ( "F_STARTTIME" ) != null && map.get ( "F_ENDTIME" ) != null && pId.equals ( projectId ) && tId.toString ().equals ( taskId )) {
                    Date startDate = ParseUtil.getDate ( map.get ( "F_STARTTIME" ), null );
                    Date endDate = ParseUtil.getDate ( map.get ( "F_ENDTIME" ), null );
                    Long temp = holidayService.calculateWorkTime4time ( startDate, endDate, holidayScheduleId, workDateLineScheduleId );
                    times = times + temp;
                }
            }
        }
        return times;
    }

    //计算剩余工作时间并拼接结果字符串
    private String getTime (Long workTimes, Integer timeLimit, Date currentDate, Date dueTime, String holidayScheduleId, String workDateLineScheduleId, WorkDateLineScheduleContainer workDateLineScheduleContainer) {
        // Layout: remaining time (or "-1_已超时" once overdue), then the due date text, then the
        // limit in work time, then the remaining work time, then the work time per day, joined by
        // "_". With 28,800,000 per day and 37,800,000 remaining, the first part is "1_1天2时30分".
        String time = "";
        StringJoiner joiner = new StringJoiner ( "_" );
        if(dueTime!= null && currentDate.getTime () < dueTime.getTime ()){
            workTimes = holidayService.calculateWorkTime4time ( currentDate, dueTime, holidayScheduleId, workDateLineScheduleId );
            // Whole work days come from the per-day total. The remainder is split into hours and
            // minutes using millisecond divisors. 9,000,000 left over gives 2 hours and 30
            // minutes.
            int day = (int)Math.floor ( (double)workTimes/workDateLineScheduleContainer.getTotalWorkTime () );
            long temp = workTimes % workDateLineScheduleContainer.getTotalWorkTime ();
            int hour = (int)Math.floor ( temp / 3600000 );
            int minute = (int)Math.floor ( (temp % 3600000) / 60000 );
            if(day != 0 ) {
                time = day+"_"+day+"天";
            }else {
                time = "0" + "_" + day + "天";
            }
            time = time + hour + "时";
            time = time + minute + "分";
            joiner.add ( time );
            joiner.add ( dueTime + "" );
        }else{
            // When the due date is missing or already passed, workTimes stays at the value passed
            // in, which is 0 from both callers.
            joiner.add ( "-1_已超时" );
            joiner.add ( dueTime + "" );
        }
        long timeCount = 0L;
        // Limit in the same units as workTimes: limit days times work time per day. A null or zero
        // limit reports 0.
        if(timeLimit != null && timeLimit.intValue () !=0) {
            timeCount = timeLimit.intValue () * workDateLineScheduleContainer.getTotalWorkTime ();
        }
        joiner.add ( String.valueOf ( timeCount ) );
        joiner.add ( String.valueOf ( workTimes ) );
        joiner.add ( String.valueOf ( workDateLineScheduleContainer.getTotalWorkTime () ) );
        return joiner.toString ();
    }

    /**
     * Flow variant of listTaskLimitTime. It has no timed flag. Any row with a due date is
     * measured, and the due date is pushed back by the project's total suspension time.
     */
    public Map<Long, String> listFlowLimitTime ( List<TaskLimitTimeDTO> taskList, Map<String, List<Map<String, Object>>> childrenMap ) {
        Map<Long, String> result = new HashMap<> ();

        HolidayScheduleDTO holidaySchedule = holidayService.getHolidayScheduleByName ( "系统默认" );
        String holidayScheduleId = null;
        if (holidaySchedule != null) {
            holidayScheduleId = holidaySchedule.getId ();
        }

        WorkDateLineScheduleDTO workDateLineSchedule = workDateLineRemoteService.getWorkDateLineScheduleByName ( "系统默认" );
        String workDateLineScheduleId = null;
        if (workDateLineSchedule != null) {
            workDateLineScheduleId = workDateLineSchedule.getId ();
        }
        // 获取暂停时间段之和 [projectId:暂停时间段结果之和(long)]
        Map<Long, Long> suspendTimes = getSuspendTimes ( holidayScheduleId, workDateLineScheduleId, childrenMap );
        for (TaskLimitTimeDTO dto : taskList) {
            Date currentDate = DateUtil.getSysTime ();
            Long workTimes = 0L;
            //先设置结果值
            Date dueTime = dto.getProjectDueTime ();// 原dueTime
            String time = "不计时_不计时_不计时";
            // Rows without a due date keep the untimed string.
            if (dueTime != null) {
                WorkDateLineScheduleContainer workDateLineScheduleContainer = workDateLineRemoteService.getWorkDateLineScheduleContainer ( workDateLineScheduleId );
                if ( suspendTimes.get ( dto.getProjectId ()) != null){
                    // Pushes the original due date back by the suspended work days. With
                    // 28,800,000 suspended and 28,800,000 per day, the due date moves one work day
                    // later.
                    Double workDays = (double)suspendTimes.get(dto.getProjectId()) / workDateLineScheduleContainer.getTotalWorkTime ();
                    dueTime = holidayService.calculateDueDate4Date ( dto.getProjectDueTime (), workDays, holidayScheduleId, workDateLineScheduleId );
                }
                // A closed process state reports the "已结案" form instead of remaining time.
                if ("结案".equals ( dto.getProcessState () )) {
                    time = "已结案_已结案_";
                }else{
                    time = getTime (workTimes,dto.getTimeLimit (), currentDate, dueTime, holidayScheduleId, workDateLineScheduleId, workDateLineScheduleContainer);
                }
            }
            result.put ( dto.getProjectId (), time );
        }
        return result;
    }

    /**
     * Totals suspension work time per project across all tasks, from the upper-cased
     * "getProjectSuspend" child rows. A row without a readable project id is counted under 0.
     */
    private Map<Long, Long> getSuspendTimes ( String holidayScheduleId, String workDateLineScheduleId, Map<String, List<Map<String, Object>>> childrenMap ) {
        List<Map<String, Object>> suspendResult = childrenMap.get ( "getProjectSuspend" );
        Map<Long,Long> projectIdTimesMap = new HashMap<> ();
        if (suspendResult != null) {
            for (Map<String, Object> map : suspendResult) {
                Long projectId = ParseUtil.getLong ( map.get ( "F_PROJECTID" ), 0L);  //获取项目id
                // Every project that appears gets an entry, even one with no complete interval.
                // Such projects still go through calculateDueDate4Date with 0 days.
                if (!projectIdTimesMap.containsKey ( projectId )){
                    projectIdTimesMap.put ( projectId, 0L );
                }

                // Intervals missing either end are ignored. They add nothing to the total.
                if (map.get ( "F_STARTTIME" ) != null && map.get ( "F_ENDTIME" ) != null) {
                    Date startDate = ParseUtil.getDate ( map.get ( "F_STARTTIME" ), null );
                    Date endDate = ParseUtil.getDate ( map.get ( "F_ENDTIME" ), null );
                    Long times = holidayService.calculateWorkTime4time ( startDate, endDate, holidayScheduleId, workDateLineScheduleId );
                    Long currentTimes =  projectIdTimesMap.get ( projectId )+ times;
                    projectIdTimesMap.put ( projectId, currentTimes );
                }
            }
        }
        return projectIdTimesMap;
    }

    /**
     * Runs the script in a new engine bound to args and returns the result's message text. Any
     * failure is rethrown unchecked and stops the whole query.
     */
    private String executeScript ( String script, Map<String, Object> args) {
        JSEngine jsEngine = new JSEngine ( args );
        JSResult jsResult = null;
        try {
            jsResult = jsEngine.eval ( script );

        } catch (Exception e) {
            throw new RuntimeException ( e );
        }
        return jsResult.message;
    }

    private long getTotalCount ( SqlConfigDTO sqlConfig, QueryParamDTO sqlParam, List<Map<String, Object>> list ) {
        //调用count(*)值
        Map<String, Object> args = buildArgs ( sqlConfig, sqlParam.getParams () );
        // The count SQL carries no order clause. Only the filter conditions matter.
        String sql = SqlUtil.mixSql ( sqlConfig, args == null ? null : args.keySet (), args == null ? null : args.keySet (), null );
        //判断是否control属性为true   如果为true，并且condition没有参数值，则返回0，不进行查询
        if (sqlConfig.getControl () != null && args != null) {
            if (sqlConfig.getControl ().equals ( true ) && args.isEmpty ()) {
                return 0;
            }
        }
        Long totalCount;
        // With paging on, the full query is wrapped as a count subquery. Without paging, the
        // fetched rows are all the rows, so their number is the total. For example, pageSize 0 and
        // 37 rows gives 37.
        if (sqlParam.getPageSize () != null && sqlParam.getPageSize () > 0) {
            sql = "select count(1) from (" + sql + ") t ";
            Object objCount = SQLUnique ( sqlConfig.getRepositoryName (), sql, args );
            // A null count result is read as 0.
            totalCount = (long)ParseUtil.getInteger ( objCount, 0 );
        } else {
            totalCount = list == null ? 0 : (long)list.size ();
        }
        return totalCount;
    }

    /**
     * Runs each nested parameter config and turns its result columns into arrays keyed by column
     * name. Three rows with DEPT_ID give "DEPT_ID" mapped to an Object[3], ready to be bound as a
     * multi-value parameter.
     */
    public Map<String, Object> getConfigParam ( SqlConfigDTO sqlConfig, Map<String, Object> args ) {
        Map<String, Object> res = new HashMap<> ();
        List<SqlConfigDTO> paramConfigList = sqlConfig.getParams ();
        if (paramConfigList == null || paramConfigList.size () == 0) {
            return res;
        }
        for (SqlConfigDTO paramConfig : paramConfigList) {
            // searchByConfig adds to the args map it is given. Values from one parameter config
            // are therefore visible to the later ones.
            List<Map<String, Object>> ls = searchByConfig ( paramConfig, args );
            if (ls == null || ls.size () == 0) {
                continue;
            }
            // Column names come from the first row. A later row lacking a column leaves null in
            // that slot.
            for (String key : ls.get ( 0 ).keySet ()) {
                Object[] objects = new Object[ls.size ()];
                Integer i = 0;
                while (i < ls.size ()) {
                    objects[i] = ls.get ( i ).get ( key );
                    i++;
                }
                res.put ( key, objects );
            }
        }
        return res;
    }

    /**
     * Joins the SQL of each configured order whose name exactly matches a key, in key order. Keys
     * "name", "date" give " order by <name sql>,<date sql>". No keys, or no match, falls back to
     * the default sqlOrder.
     */
    public String getOrderSql ( SqlConfigDTO sqlConfig, Collection<String> orderKeys ) {
        if (orderKeys == null || orderKeys.size () == 0) return sqlConfig.getSqlOrder ();
        StringBuffer ordersql = new StringBuffer ();
        for (String key : orderKeys) {
            for (SqlOrderDTO sqlOrderDTO : sqlConfig.getOrders ()) {
                if (sqlOrderDTO.getName ().equals ( key )) {

                    ordersql.append ( ordersql.length () > 0 ? "," : "" );
                    ordersql.append ( sqlOrderDTO.getSql () );
                }
            }
        }
        if (ordersql.length () > 0) {
            return String.format ( " order by %s", ordersql.toString () );
        }
        return sqlConfig.getSqlOrder ();
    }

    /**
     * Maps lowercase requested names back to configured order names, matching case-insensitively.
     * The output follows the config's order list, not the request's order, and unknown names are
     * dropped.
     */
    public List<String> buildOrderArgs ( SqlConfigDTO sqlConfig, Collection<String> orderlist ) {
        if (orderlist == null || orderlist.size () == 0) {
            return new ArrayList<> ();
        }
        List<String> result = new ArrayList<> ();
        for (SqlOrderDTO sqlOrderDTO : sqlConfig.getOrders ()) {
            String lkey = sqlOrderDTO.getName ().toLowerCase ();
            if (!orderlist.contains ( lkey )) {
                continue;
            } else {
                result.add ( sqlOrderDTO.getName () );

            }
        }
        return result;
    }

    //特殊处理逗号分割的字符串
    protected List<String> getStringList ( String text ) {
        if (text == null || text.length () == 0) {
            return new ArrayList<> ();
        }
        List<String> list = new ArrayList<> ();
        String[] arr = ParseUtil.getStringArray ( text, null );
        for (String item : arr) {
            if (item != null && item.trim ().length () != 0) {
                list.add ( item.trim () );
            }
        }

        return list;
    }

    //只能验证不能为空的
    public Map<String, Object> buildArgs ( SqlConfigDTO sqlConfig, Map<String, Object> args ) {
        Map<String, Object> result = new HashMap<> ();
        if (args == null || args.size () == 0) {
            return result;
        }
        Map<String, Object> args1 = new HashMap<> ();
        for (String key : args.keySet ()) {
            Object value = args.get ( key );
            // Null values, blank strings, empty arrays and empty collections are treated as
            // absent. The matching condition then stays out of the SQL.
            if (value == null
                    || (value instanceof String && StringUtil.isBlank ( (String)value ))
                    || (value.getClass ().isArray () && Array.getLength ( value ) == 0)
                    || (value instanceof Collection && ((Collection)value).size () == 0)) {
                continue;
            }
            args1.put ( key.toLowerCase (), value );
        }
        if (sqlConfig.getFilters () != null) {
            // Filters are applied first, then variables. A variable with the same name as a filter
            // replaces the filter's value. Variable names are trimmed when stored.
            for (SqlFilterDTO sqlFilterDTO : sqlConfig.getFilters ()) {
                String lkey = sqlFilterDTO.getName ().toLowerCase ();
                if (!args1.containsKey ( lkey )) {
                    continue;
                }
                Object value = args1.get ( lkey );
                value = getFilterValue ( value, sqlFilterDTO );
                result.put ( sqlFilterDTO.getName (), value );
            }
        }
        if (sqlConfig.getVars () != null) {
            for (SqlVariableDTO sqlVariableDTO : sqlConfig.getVars ()) {
                String lkey = sqlVariableDTO.getName ().toLowerCase ();
                if (!args1.containsKey ( lkey )) {
                    continue;
                }
                Object value = args1.get ( lkey );
                value = getParameterValue ( value, sqlVariableDTO );
                result.put ( sqlVariableDTO.getName ().trim (), value );
            }
        }

        args1.clear ();
        args1 = null;
        return result;
    }

    //生成过滤条件的值
    public Object getFilterValue ( Object value, SqlFilterDTO fp ) {
        // Converts by the filter's dtype first. The llike prefix and rlike suffix are added only
        // for untyped, "string" or "default" filters. A "%" rlike turns "ab" into "ab%".
        value = SqlUtil.getValue ( value, fp.getDtype () );
        if (value == null) {
            return value;
        }
        if (fp.getDtype () != null && fp.getDtype ().length () != 0 && !fp.getDtype ().equals ( "string" ) && !fp.getDtype ().equals ( "default" )) {
        } else {
            if (StringUtil.isNotEmpty ( fp.getLlike () )) {
                value = fp.getLlike () + value.toString ();
            }
            if (StringUtil.isNotEmpty ( fp.getRlike () )) {
                value = value.toString () + fp.getRlike ();
            }
        }
        return value;
    }

    //生成参数的值
    public Object getParameterValue ( Object value, SqlVariableDTO fp ) {
        // Same rules as getFilterValue, applied to variables.
        value = SqlUtil.getValue ( value, fp.getDtype () );
        if (value == null) {
            return value;
        }
        if (fp.getDtype () != null && fp.getDtype ().length () != 0 && !fp.getDtype ().equals ( "string" ) && !fp.getDtype ().equals ( "default" )) {
        } else {
            if (StringUtil.isNotEmpty ( fp.getLlike () )) {
                value = fp.getLlike () + value.toString ();
            }
            if (StringUtil.isNotEmpty ( fp.getRlike () )) {
                value = value.toString () + fp.getRlike ();
            }
        }
        return value;
    }

    /**
     * Builds the clause from client-sent orders. Each name is checked, and the direction comes
     * from isAsc. [a asc, b desc] gives " order by a asc , b desc ".
     */
    protected String buildOrderSql ( List<OrderParamDTO> orders ) {
        String orderSql = "";
        if (orders != null && orders.size () > 0) {
            orderSql = " order by " + checkOrderName ( orders.get ( 0 ).getName () ) + (orders.get ( 0 ).isAsc () ? " asc " : " desc ");

            Integer i = 1;
            while (i < orders.size ()) {
                orderSql = orderSql + "," + checkOrderName ( orders.get ( i ).getName () ) + (orders.get ( i ).isAsc () ? " asc " : " desc ");
                i++;
            }
        }
        return orderSql;
    }

    /**
     * Names are pasted into the SQL text, so only letters, digits, '_', '.', '$' and '#' are
     * accepted. A blank name or any other character, such as a space or a parenthesis, throws.
     */
    private String checkOrderName ( String name ) {
        if (name == null || name.trim ().isEmpty ()) {
            throw new RuntimeException ( "排序字段无效！" + name );
        }
        String trimmed = name.trim ();
        for (int i = 0; i < trimmed.length (); i++) {
            char c = trimmed.charAt ( i );
            if (!Character.isLetterOrDigit ( c ) && c != '_' && c != '.' && c != '$' && c != '#') {
                throw new RuntimeException ( "排序字段无效！" + name );
            }
        }
        return trimmed;
    }

    /**
     * Unpaged form. Null page index and size make sqlAsMap return every row.
     */
    private List<Map<String, Object>> sqlAsMap ( String name, String sql, Map<String, Object> args ) {
        return sqlAsMap ( name, sql, null, null, args );
    }

    @Transactional
    public Object SQLUnique ( String name, String sql, Map<String, Object> args ) {
        SessionFactory sessionFactory = SessionFactoryManager.getSessionFactory ( name );
        Session session = sessionFactory.openSession ();
        Object obj = null;
        try {
            NativeQuery<?> query = session.createSQLQuery ( sql );
            SqlUtil.setParameters ( query, args );
            obj = query.uniqueResult ();
        } catch (Exception ex) {
            throw new RuntimeException ( ex );
        } finally {
            IoUtil.closeQuietly ( session );
        }
        return obj;
    }

    @Override
    @Transactional
    public List<Map<String, Object>> sqlAsMap ( String name, String sql, Integer pageIndex, Integer pageSize, Map<String, Object> args ) {
        SessionFactory sessionFactory = SessionFactoryManager.getSessionFactory ( name );
        Session session = sessionFactory.openSession ();
        List<Map<String, Object>> list = null;
        try {
            NativeQuery<?> query = session.createSQLQuery ( sql );
            SqlUtil.setParameters ( query, args );
            if (pageSize != null && pageSize > 0) {
                if (pageIndex == null || pageIndex < 1) pageIndex = 1;
                if (pageSize < 1) pageSize = 1;
                int begin = (pageIndex - 1) * pageSize;
                query.setFirstResult ( begin );
                query.setMaxResults ( pageSize );
            }
            list = SqlUtil.toListMap ( query );

        } catch (Exception ex) {
            throw new RuntimeException ( ex );
        } finally {
            IoUtil.closeQuietly ( session );
        }
        return list;
    }

    @Transactional
    public List<Map<String, Object>> sqlAsMapByCollection ( String name, String sql, Collection<?> args ) {
        SessionFactory sessionFactory = SessionFactoryManager.getSessionFactory ( name );
        Session session = sessionFactory.openSession ();
        List<Map<String, Object>> list = null;
        try {
            NativeQuery<?> query = session.createNativeQuery ( sql );
            SqlUtil.setParameters ( query, args );
            list = SqlUtil.toListMap ( query );
        } catch (Exception ex) {
            throw new RuntimeException ( ex );
        } finally {
            IoUtil.closeQuietly ( session );
        }
        return list;
    }


    /**
     * Fetches a child config's rows for all parent rows. With one key variable, values are sent as
     * a list bound to a parameter named by that variable. With several, a filter named after the
     * joined variables supplies an SQL template that is repeated with OR for each parent row. Work
     * is done in batches of InLimit parent rows.
     */
    protected List<Map<String, Object>> listChild ( List<Map<String, Object>> mainList, SqlConfigDTO childConfig, Map<String, Object> args ) {

        if ((mainList == null || mainList.size () == 0) || (childConfig == null || childConfig.getVars () == null || childConfig.getVars ().size () == 0)) {
            return null;
        }
        mainList = toUpperCase ( mainList );
        String childKey = "";
        int psize = 0;
        // The child key is the variable names joined by "_". Variables "projectId" and "taskId"
        // give "projectId_taskId", which is then looked up among the filters ignoring case.
        for (int i = 0; i < childConfig.getVars ().size (); i++) {
            SqlVariableDTO prop = childConfig.getVars ().get ( i );
            psize++;
            childKey = childKey + "_" + prop.getName ();
        }
        childKey = childKey.substring ( 1 );
        SqlFilterDTO fp = null;
        if (childConfig.getFilters () != null) {
            for (SqlFilterDTO sqlFilterDTO : childConfig.getFilters ()) {
                if (childKey.equalsIgnoreCase ( sqlFilterDTO.getName () )) {
                    fp = sqlFilterDTO;
                    break;
                }
            }

        }
        List<Map<String, Object>> listMap = new ArrayList<> ();
        // Several key variables without a matching filter template give null, so no child rows are
        // merged.
        if (fp == null && psize > 1) return null;

        if (fp == null && psize == 1) {//只有一个键，拼成key in ('')
            // Other child variables take their values from the request snapshot. The key
            // variable's entry is then overwritten by the batch's value list.
            Map<String, Object> iArgs = buildChildArgsMap ( childConfig, args );
            int childIndex = 0;
            while (true) {
                List<Object> vList = new ArrayList<> ();
                // Collects up to InLimit parent values per pass. Rows without the key are skipped
                // but still count toward the batch. The loop stops when a pass collects no values,
                // which happens once mainList is exhausted.
                for (int i = 0; i < InLimit && childIndex < mainList.size (); i++,childIndex++) {
                    Object value = mainList.get ( childIndex ).get ( childKey.toUpperCase () );
                    if (value == null) continue;
                    vList.add ( value );
                }
                if (vList.size () == 0) break;

                Map<String, Object> childArgs = new HashMap<> ();
                childArgs.putAll ( iArgs );
                childArgs.put ( childKey, vList );
                String childSql = SqlUtil.mixSql ( childConfig, null, null, null ) + " " + (childConfig.getSqlOrder () == null ? "" : childConfig.getSqlOrder ());
                List<Map<String, Object>> cList = sqlAsMap ( childConfig.getRepositoryName (), childSql, childArgs );

                if (mainList != null && mainList.size () > 0) {
                    listMap.addAll ( cList );
                }
            }
            return listMap;
        }
        //多个键，按过滤条件模板用 or 拼接
        int childIndex = 0;
        // The template is wrapped in parentheses unless it already starts and ends with one, so
        // each copy combines safely with OR.
        String sqlTemplate = fp.getSql ().trim ();
        if (!sqlTemplate.startsWith ( "(" ) || !sqlTemplate.endsWith ( ")" )) {
            sqlTemplate = "(" + sqlTemplate + ")";
        }

        while (true) {
            StringBuilder sb = new StringBuilder ();
            List<Object> vList = new ArrayList<> ();
            List<Object> temp = new ArrayList<> ();
            for (int i = 0; i < InLimit && childIndex < mainList.size (); i++,childIndex++) { //获取集合对象数组
                temp.clear ();
                Map<String, Object> item = mainList.get ( childIndex );
                for (SqlVariableDTO sqlVariableDTO : childConfig.getVars ()) {
                    Object value = item.get ( sqlVariableDTO.getName ().toUpperCase () );
                    if (value == null) {
                        break;
                    }
                    temp.add ( value );
                }
                // Only parent rows with every key variable present add a template copy. Their
                // values are appended in variable order, matching the template's parameter order.
                if (temp.size () == childConfig.getVars ().size ()) {
                    sb.append ( " or " );
                    sb.append ( sqlTemplate );
                    vList.addAll ( temp );
                }
            }
            if (vList.size () == 0) break;
            // substring(3) drops the leading " or". Two complete rows with template "(T)" give
            // "<child sql>  and ( (T) or (T))", bound with the values of both rows in sequence.
            String childSql = SqlUtil.mixSql ( childConfig, null, null, null ) + "  and (" + sb.toString ().substring ( 3 ) + ")" + (childConfig.getSqlOrder () == null ? "" : childConfig.getSqlOrder ());
            List<Map<String, Object>> cList = sqlAsMapByCollection ( childConfig.getRepositoryName (), childSql, vList );

            if (mainList != null && mainList.size () > 0) {
                listMap.addAll ( cList );
            }
        }
        return listMap;
    }


    /**
     * Returns request values for the child's variables in variable order. Names match
     * case-insensitively, and blank or missing values become null.
     */
    public List<Object> buildChildArgsList ( SqlConfigDTO childConfig, Map<String, Object> args ) {

        List<Object> result = new ArrayList<> ();
        if (args == null || args.size () == 0) {
            return result;
        }
        Map<String, Object> args1 = new HashMap<> ();
        for (String key : args.keySet ()) {
            Object value = args.get ( key );

            if (value == null
                    || (value instanceof String && StringUtil.isBlank ( (String)value ))) {
                continue;
            }
            args1.put ( key.toLowerCase (), value );
        }

        for (SqlVariableDTO sqlVariableDTO : childConfig.getVars ()) {
            result.add ( args1.get ( sqlVariableDTO.getName ().toLowerCase () ) );
        }
        return result;

    }

    /**
     * Same lookup as buildChildArgsList, but the values are keyed by each variable's configured
     * name.
     */
    public Map<String, Object> buildChildArgsMap ( SqlConfigDTO childConfig, Map<String, Object> args ) {

        Map<String, Object> result = new HashMap<> ();
        if (args == null || args.size () == 0) {
            return result;
        }
        Map<String, Object> args1 = new HashMap<> ();
        for (String key : args.keySet ()) {
            Object value = args.get ( key );

            if (value == null
                    || (value instanceof String && StringUtil.isBlank ( (String)value ))) {
                continue;
            }
            args1.put ( key.toLowerCase (), value );
        }

        for (SqlVariableDTO sqlVariableDTO : childConfig.getVars ()) {
            result.put ( sqlVariableDTO.getName (), args1.get ( sqlVariableDTO.getName ().toLowerCase () ) );
        }
        return result;

    }

    /**
     * Returns a new list of new maps with upper-cased keys. The input is left unchanged.
     */
    protected List<Map<String, Object>> toUpperCase ( List<Map<String, Object>> list ) {
        List<Map<String, Object>> result = new ArrayList<> ();
        for (Map<String, Object> item : list) {
            Map<String, Object> map = new HashMap<> ();
            for (String key : item.keySet ()) {
                map.put ( key.toUpperCase (), item.get ( key ) );
            }
            result.add ( map );
        }
        return result;
    }

    /**
     * Runs a parameter config. It merges that config's own nested parameters into args first,
     * which changes the caller's map, then filters, adds the default order, and fetches all rows
     * unpaged.
     */
    public List<Map<String, Object>> searchByConfig ( SqlConfigDTO config, Map<String, Object> args ) {
        if (args == null) {
            args = new HashMap<> ();
        }
        args.putAll ( getConfigParam ( config, args ) );
        args = buildArgs ( config, args );
        String sql = SqlUtil.mixSql ( config, args.keySet (), args.keySet (), null );
        sql = sql + " " + (config.getSqlOrder () == null ? "" : config.getSqlOrder ());
        return sqlAsMap ( config.getRepositoryName (), sql, args );
    }

    /**
     * Joins child rows onto parent rows by the child's key variables, with both sides upper-cased
     * into new lists. One variable joins on its column value. Several join on a composite string
     * built by getKey.
     */
    protected List<Map<String, Object>> appendField ( List<Map<String, Object>> source, List<Map<String, Object>> appendInfo, SqlConfigDTO childConfig ) {
        source = toUpperCase ( source );
        appendInfo = toUpperCase ( appendInfo );
        List<String> keys = new ArrayList<> ();
        String childKey = "";
        int psize = 0;
        for (int i = 0; i < childConfig.getVars ().size (); i++) {
            SqlVariableDTO prop = childConfig.getVars ().get ( i );
            keys.add ( prop.getName ().toUpperCase () );
            psize++;
            childKey = childKey + "_" + prop.getName ();
        }
        childKey = childKey.substring ( 1 );
        if (keys.size () == 1) {
            source = appendField ( source, appendInfo, childKey.toUpperCase () );
        } else {
            source = appendField ( source, appendInfo, keys, childKey );
        }
        return source;
    }


    /**
     * If several child rows share a key, the last one wins. Parent rows with no key or no match
     * are left as they are.
     */
    protected List<Map<String, Object>> appendField ( List<Map<String, Object>> source, List<Map<String, Object>> appendInfo, String keyField ) {

        if (source == null || appendInfo == null || appendInfo.size () == 0) return source;
        Map<Object, Map<String, Object>> keyMap = new HashMap<> ();
        for (Map<String, Object> map : appendInfo) {
            if (!map.containsKey ( keyField )) continue;
            keyMap.put ( map.get ( keyField ), map );
        }
        for (Map<String, Object> map : source) {
            if (!map.containsKey ( keyField )) continue;
            Object key = map.get ( keyField );
            if (!keyMap.containsKey ( key )) {
                continue;
            }
            appendField ( map, keyMap.get ( key ) );
        }
        return source;
    }

    /**
     * Composite keys are compared as strings. Parent (1, 2) matches child ("1", "2") because both
     * become "_1_2".
     */
    protected List<Map<String, Object>> appendField ( List<Map<String, Object>> source, List<Map<String, Object>> appendInfo, List<String> keys, String keyField ) {

        if (source == null || appendInfo == null || appendInfo.size () == 0) return source;
        Map<Object, Map<String, Object>> keyMap = new HashMap<> ();
        for (Map<String, Object> map : appendInfo) {
            String key = getKey ( map, keys );
            keyMap.put ( key, map );
        }
        for (Map<String, Object> map : source) {
            String key = getKey ( map, keys );
            if (!keyMap.containsKey ( key )) {
                continue;
            }
            appendField ( map, keyMap.get ( key ) );
        }
        return source;
    }

    protected Map<String, Object> appendField ( Map<String, Object> source, Map<String, Object> appendInfo ) {
        if (source == null || appendInfo == null || appendInfo.size () == 0) return source;
        // Every child column is copied into the parent row, overwriting parent columns of the same
        // name.
        source.putAll ( appendInfo );
        return source;
    }

    /**
     * Builds "_"-prefixed parts in key order. Missing keys give empty parts: keys [A, B] with only
     * B=2 present give "__2".
     */
    protected String getKey ( Map<String, Object> map, List<String> keys ) {
        if (keys == null || keys.size () == 0) {
            return "";
        }
        StringBuilder sbKey = new StringBuilder ();
        for (String key : keys) {
            sbKey.append ( "_" );
            if (map.containsKey ( key )) {
                sbKey.append ( ParseUtil.getString ( map.get ( key ), "" ) );
            }
        }
        return sbKey.toString ();

    }

    @Transactional
    public Map<String, Object> procedureQuery ( final SqlConfigDTO dsqlConfig, Map<String, Object> args ) {
        final Map<String, Object> result = new HashMap<> ();

        final Map<String, Object> fArgs = new HashMap<> ();
        if (args != null) {
            for (String key : args.keySet ()) {
                fArgs.put ( key.toLowerCase (), args.get ( key ) );
            }
        }
        Session session = null;
        try {
            SessionFactory sessionFactory = SessionFactoryManager.getSessionFactory ( dsqlConfig.getRepositoryName () );
            session = sessionFactory.openSession ();
            // doWork hands over the session's JDBC connection. result is final, so the callback
            // fills it and the outer method returns it.
            session.doWork ( new Work () {
                @Override
                public void execute ( Connection connection ) throws SQLException {
                    procedureQuery ( dsqlConfig, connection, fArgs, result );
                }
            } );
            setOutputMap ( dsqlConfig, result );
            return result;
        } catch (Exception e) {
            throw new RuntimeException ( e );
        } finally {
            IoUtil.closeQuietly ( session );
        }

    }

    /**
     * The config's variables define parameters by position, one per variable. A variable without
     * otype is an input, bound from args after dtype conversion, or null if absent. A variable
     * with otype is an output registered with that value as an integer JDBC type code.
     */
    protected Map<String, Object> procedureQuery ( SqlConfigDTO dsqlConfig, Connection connection, Map<String, Object> args, Map<String, Object> result ) throws SQLException {
        if (result == null) result = new HashMap<> ();
        CallableStatement cstmt = connection.prepareCall ( dsqlConfig.getSqlMain () );
        try {
            List<SqlVariableDTO> paramNameList = dsqlConfig.getVars ();
            Map<Integer, SqlVariableDTO> outMap = new HashMap<> ();
            if (paramNameList != null) {
                for (int i = 0; i < paramNameList.size (); i++) {
                    SqlVariableDTO param = paramNameList.get ( i );
                    if (param.getOtype () == null) {
                        if (args != null && args.containsKey ( param.getName ().toLowerCase () )) {
                            cstmt.setObject ( i + 1, SqlUtil.getValue ( args.get ( param.getName ().toLowerCase () ), param.getDtype () ) );
                        } else {
                            cstmt.setObject ( i + 1, null );
                        }
                    } else {
                        cstmt.registerOutParameter ( i + 1, Integer.parseInt ( param.getOtype () ) );
                        outMap.put ( i + 1, param );
                    }
                }
            }
            // Outputs can only be read after execute, so their positions are remembered in outMap.
            cstmt.execute ();

            for (Map.Entry<Integer, SqlVariableDTO> entry : outMap.entrySet ()) {
                SqlVariableDTO param = entry.getValue ();
                Object obj = cstmt.getObject ( entry.getKey () );
                // An output with dtype "collection" is read as a cursor into a list of row maps,
                // and the cursor is closed afterwards. Other outputs are stored as returned, under
                // the variable's name.
                if ("collection".equalsIgnoreCase ( param.getDtype () )) {
                    ResultSet rst = (ResultSet)obj;
                    try {
                        result.put ( param.getName (), getCollection ( rst ) );
                    } finally {
                        IoUtil.closeQuietly ( rst );
                    }
                } else {
                    result.put ( param.getName (), obj );
                }
            }
        } finally {
            IoUtil.closeQuietly ( cstmt );
        }
        return result;

    }

    /**
     * Reads every remaining row. Column names are upper-cased, CLOB and NCLOB values are read
     * whole into strings, and other values are converted by SqlUtil.getValue as "string".
     */
    protected List<Map<String, Object>> getCollection ( ResultSet rst ) throws SQLException {
        List<Map<String, Object>> data = new ArrayList<> ();
        ResultSetMetaData rsmd = rst.getMetaData ();
        int colCount = rsmd.getColumnCount ();
        while (rst.next ()) {
            Map<String, Object> map = new HashMap<> ();
            for (int i = 0; i < colCount; i++) {
                int colType = rsmd.getColumnType ( i + 1 );
                String colName = rsmd.getColumnName ( i + 1 ).toUpperCase ();
                Object objValue = rst.getObject ( i + 1 );
                if (Types.CLOB == colType || Types.NCLOB == colType) {
                    Clob clob = (Clob)objValue;
                    try {
                        String strValue = clob.getSubString ( 1, (int)clob.length () );
                        map.put ( colName, strValue );
                    } catch (Exception e) {
                        throw new RuntimeException ( e );
                    }
                } else {
                    map.put ( colName, SqlUtil.getValue ( objValue, "string" ) );
                }
            }
            data.add ( map );
        }
        return data;
    }

    /**
     * Applies the config's plain field renames to procedure output. Keys of row lists inside
     * collection outputs are renamed, and top-level scalar outputs are renamed in result itself.
     */
    private void setOutputMap ( SqlConfigDTO dsqlConfig, Map<String, Object> result ) {

        if (!result.isEmpty () && (dsqlConfig.getFields () != null && dsqlConfig.getFields ().size () > 0)) {
            // Iterates a copy of the keys, because the scalar branch removes and adds entries in
            // result while looping.
            for (String key : new ArrayList<> ( result.keySet () )) {
                Object object = result.get ( key );
                if (object == null) continue;
                if (object instanceof Collection) {
                    List<Map<String, Object>> list = (List<Map<String, Object>>)object;
                    for (SqlFieldDTO sqlFieldDTO : dsqlConfig.getFields ()) {
                        if (!"function".equals ( sqlFieldDTO.getDtype () ) && !"jsScript".equals ( sqlFieldDTO.getDtype () ) && !StringUtil.isBlank ( sqlFieldDTO.getTargetName () )) {
                            for (Map<String, Object> map : list) {
                                Object value = map.get ( sqlFieldDTO.getSourceName () );
                                if (value == null || sqlFieldDTO.getTargetName () == null) continue;
                                map.remove ( sqlFieldDTO.getSourceName () );
                                map.put ( sqlFieldDTO.getTargetName (), SqlUtil.getValue ( value, sqlFieldDTO.getDtype () ) );
                            }
                        }

                    }
                } else {
                    for (SqlFieldDTO sqlFieldDTO : dsqlConfig.getFields ()) {
                        if (!"function".equals ( sqlFieldDTO.getDtype () ) && !"jsScript".equals ( sqlFieldDTO.getDtype () ) && !StringUtil.isBlank ( sqlFieldDTO.getTargetName () )) {
                            Object value = result.get ( sqlFieldDTO.getSourceName () );
                            if (value == null || sqlFieldDTO.getTargetName () == null) continue;
                            result.remove ( sqlFieldDTO.getSourceName () );
                            result.put ( sqlFieldDTO.getTargetName (), SqlUtil.getValue ( value, sqlFieldDTO.getDtype () ) );
                        }
                    }
                }
            }
        }
    }

    //执行sql配置语句
    @Override
    public Object executeSqlConfig ( String sqlConfigId, QueryParamDTO sqlParam ) {
        // Resolves by id and dispatches on the config type: default queries page, procedure
        // queries return outputs, and execute types return a success Result. An unrecognized type
        // returns null.
        Object object = null;
        SqlConfigDTO sqlConfig = sqlConfigService.getSqlConfigDTOById ( sqlConfigId );
        if (sqlConfig == null) {
            throw new RuntimeException ( "SqlConfig不存在！" + sqlConfigId );
        }
        if (sqlConfig.getType ().equals ( DataSqlEnum.ConfigType_Query_Default )) {
            object = pageQuery ( sqlConfig, sqlParam );
        } else if (sqlConfig.getType ().equals ( DataSqlEnum.ConfigType_Query_Procedure )) {
            object = procedureQuery ( sqlConfig, sqlParam );
        } else if (sqlConfig.getType ().equals ( DataSqlEnum.ConfigType_Execute_Default )) {
            sqlExecuteService.executeSql ( sqlConfig, sqlParam );
            object = Result.success ();
        } else if (sqlConfig.getType ().equals ( DataSqlEnum.ConfigType_Execute_Procedure )) {
            sqlExecuteService.callProcedure ( sqlConfig, sqlParam );
            object = Result.success ();
        }
        // The execution is recorded only after the dispatch returns. A failing query throws before
        // the record is saved.
        sqlConfigService.saveSqlExecute ( sqlConfigId, sqlParam );
        return object;
    }

    /**
     * excel导出
     *
     * @param exportFileName
     * @param tableName
     * @param sqlConfigId
     */
    @Override
    public void exportExcel ( String exportFileName, String tableName, String sqlConfigId, String queryParamJson, OutputStream outputStream ) {

        // The query parameters arrive as JSON. The config is resolved by id when one is given,
        // otherwise by the name inside the JSON. Paging in that JSON therefore limits the exported
        // rows.
        QueryParamDTO queryParam = JsonUtil.deserialize ( queryParamJson, QueryParamDTO.class );
        QueryResult<Map<String, Object>> queryResult = null;
        SqlConfigDTO sqlConfigDTO = null;
        if (sqlConfigId != null){
            queryResult = (QueryResult<Map<String, Object>>)pageQueryById ( sqlConfigId, queryParam );
            sqlConfigDTO = sqlConfigService.getSqlConfigDTOById ( sqlConfigId );
        }else{
            queryResult = (QueryResult<Map<String, Object>>)pageQuery ( queryParam );
            sqlConfigDTO = sqlConfigService.getSqlConfigDTOByName ( queryParam.getSqlConfigName () );
        }
        //1.0 表名为空，则设置为"table"，存入map中
        Map<String, List<Map<String, Object>>> exportData = new HashMap<> ();
        // All rows go into one sheet, named by tableName or "table" when it is empty.
        exportData.put ( StringUtil.isEmpty ( tableName ) ? "table" : tableName, queryResult.getRows () );

        //2.0 根据sqlconfigId 获取sqlField字段 作为导出表头
        List<SqlFieldDTO> columnList = sqlConfigService.listSqlFieldByConfigs ( sqlConfigDTO.getId () );
        // The header comes from the config's field list. Cells are filled by each field's target
        // name, the key formatResult writes when toUpper is unset.
        exportExcel ( exportData, columnList, exportFileName, outputStream );
    }

    private void exportExcel ( Map<String, List<Map<String, Object>>> exportData, List<SqlFieldDTO> columnList, String exportFileName, OutputStream ouputStream ) {
        try {
            List<SqlFieldDTO> columns = new ArrayList<> ();
            // Only fields with a title become columns. A titled field without matching row values
            // yields blank cells.
            for (SqlFieldDTO entity : columnList) {
                if (entity.getTitle () != null) {
                    columns.add ( entity );
                }
            }
            HSSFWorkbook wb = new HSSFWorkbook ();
            HSSFCellStyle headerStyle = createCommonCellStyle ( wb, IndexedColors.GREY_25_PERCENT.getIndex () );
            HSSFCellStyle dataStyle = createCommonCellStyle ( wb, IndexedColors.WHITE.getIndex () );
            // One sheet per map entry. Each sheet has the header in row 0 and data from row 1 on.
            for (String sheetName : exportData.keySet ()) {
                List<Map<String, Object>> list = exportData.get ( sheetName );
                Sheet sheet = wb.createSheet ( sheetName );
                Row titleRow = sheet.createRow ( 0 );
                int cellIndex = 0;
                int rowIndex = 1;
                for (SqlFieldDTO column : columns) {
                    sheet.autoSizeColumn ( cellIndex );
                    // Widens each column to 2.5 times its current width, for example 2,000 units
                    // becomes 5,000.
                    sheet.setColumnWidth ( cellIndex, sheet.getColumnWidth ( cellIndex ) * 25 / 10 );
                    // Row heights are in twentieths of a point, so 600 gives 30-point rows for
                    // both the header and the data.
                    titleRow.setHeight ( (short)600 );
                    Cell cell = titleRow.createCell ( cellIndex++ );
                    cell.setCellStyle ( headerStyle );
                    cell.setCellValue ( column.getTitle () );
                }
                for (Map<String, Object> map : list) {
                    cellIndex = 0;
                    Row row = sheet.createRow ( rowIndex++ );
                    row.setHeight ( (short)600 );
                    for (SqlFieldDTO column : columns) {
                        Cell cell = row.createCell ( cellIndex++ );
                        cell.setCellStyle ( dataStyle );
                        // Values are written as text. Missing or null values become "".
                        cell.setCellValue ( ParseUtil.getString ( map.get ( column.getTargetName () ), "" ) );
                    }
                }
            }
            if (exportFileName == null || exportFileName.length () == 0) {
                exportFileName = "exportFile.xls";
            }
            if (!exportFileName.trim ().endsWith ( "xls" )) {
                exportFileName = exportFileName + ".xls";
            }
            // The workbook is written, flushed and closed on the caller's stream. The caller
            // cannot write to it afterwards, and any failure is rethrown unchecked.
            wb.write ( ouputStream );
            ouputStream.flush ();
            ouputStream.close ();
        } catch (Exception ex) {
            throw new RuntimeException ( ex );
        }
    }

    /**
     * Creates a centered, wrapped, thin-bordered style with a solid fill. The fill colour is set
     * only when the index is non-zero.
     */
    private static HSSFCellStyle createCommonCellStyle ( HSSFWorkbook wb, short index ) {
        HSSFCellStyle cellStyle = wb.createCellStyle ();
        cellStyle.setVerticalAlignment ( VerticalAlignment.CENTER );
        cellStyle.setAlignment ( HorizontalAlignment.CENTER );
        cellStyle.setWrapText ( true );
        cellStyle.setFillPattern ( FillPatternType.SOLID_FOREGROUND );
        cellStyle.setBottomBorderColor ( IndexedColors.BLACK.index );
        cellStyle.setBorderBottom ( BorderStyle.THIN );
        cellStyle.setBorderLeft ( BorderStyle.THIN );
        cellStyle.setBorderTop ( BorderStyle.THIN );
        cellStyle.setBorderRight ( BorderStyle.THIN );
        if (index != 0) {
            cellStyle.setFillForegroundColor ( index );
        }
        // Each style gets its own bold 12-point font. Header and data cells are therefore both
        // bold and differ only in fill colour.
        HSSFFont headerFont = wb.createFont ();
        headerFont.setBold ( true );
        headerFont.setFontName ( "黑体" );
        headerFont.setFontHeightInPoints ( (short)12 );
        cellStyle.setFont ( headerFont );
        return cellStyle;
    }
}
