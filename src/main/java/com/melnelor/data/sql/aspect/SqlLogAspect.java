/*
 * Records audit logs around two groups of controller calls using Spring AOP around-advice. For SQL
 * query and execute calls, it builds a log entity before the call, but only when a SQL config
 * resolves and has record-logging on. After the call it stamps the end time and a success or
 * failure state, then saves the log in a finally block. For SQL config save and remove calls, it
 * snapshots the config and its relations into a config log before the call and saves it after the
 * call returns. Both builders catch every exception and return null, and null means nothing is
 * saved.
 */
package com.melnelor.data.sql.aspect;

import com.melnelor.api.data.sql.DataSqlEnum;
import com.melnelor.api.data.sql.dto.QueryParamDTO;
import com.melnelor.api.data.sql.dto.SqlConfigDTO;
import com.melnelor.common.security.core.DistSecurityContextHolder;
import com.melnelor.common.security.vo.UserVO;
import com.melnelor.common.util.BeanUtil;
import com.melnelor.common.util.DateUtil;
import com.melnelor.common.util.LogUtil;
import com.melnelor.common.util.ParseUtil;
import com.melnelor.common.util.net.IpUtil;
import com.melnelor.data.sql.entities.SqlConfigEntity;
import com.melnelor.data.sql.entities.SqlConfigLogEntity;
import com.melnelor.data.sql.entities.SqlConfigRelationEntity;
import com.melnelor.data.sql.entities.SqlFieldEntity;
import com.melnelor.data.sql.entities.SqlFilterEntity;
import com.melnelor.data.sql.entities.SqlLogEntity;
import com.melnelor.data.sql.entities.SqlOptionEntity;
import com.melnelor.data.sql.entities.SqlOrderEntity;
import com.melnelor.data.sql.entities.SqlVariableEntity;
import com.melnelor.data.sql.services.SqlConfigService;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@Aspect
@Component
public class SqlLogAspect {
    @Autowired
    private SqlConfigService sqlConfigService;

    /**
     * Matches every method of both controllers, whatever the return type or arguments.
     */
    @Pointcut("execution(* com.melnelor.data.sql.controller.SqlQueryController.*(..)) || execution(* com.melnelor.data.sql.controller.SqlExecuteController.*(..))")
    public void sqlLog() {
    }

    /**
     * 方法执行前后增强
     */
    @Around(value = "sqlLog()")
    public Object doAround(ProceedingJoinPoint joinPoint) throws Throwable {
        // The same argument array is passed unchanged to proceed below.
        Object[] args = joinPoint.getArgs();//获取参数
        //存储日志
        SqlLogEntity sqlLog = getSqlLog(joinPoint);
        try {
            Object result = joinPoint.proceed(args);
            if (sqlLog != null) {
                sqlLog.setEndTime(DateUtil.getSysTime());
                sqlLog.setState(DataSqlEnum.Execute_Success);
            }
            return result;
        } catch (Exception ex) {
            if (sqlLog != null) {
                sqlLog.setErrorMessage(ex.toString());
                sqlLog.setState(DataSqlEnum.Execute_Fail);
            }
            // Rethrown so the caller sees the original exception; logging does not change the
            // outcome.
            throw ex;
        } finally {
            if (sqlLog != null) {
                // Saves on both success and failure; the end time is set only on the success path.
                sqlConfigService.saveSqlLog(sqlLog);
            }
        }
    }

    /**
     * The method name picks how the config is found. executeSqlConfig takes the config id as its
     * first argument. Query methods take either a QueryParamDTO first, or an id first and the DTO
     * second. A config name in the DTO wins over the id: with args ("id1", dto named "q"), the
     * config is looked up by "q" and sqlConfigId becomes that config's id.
     */
    private SqlLogEntity getSqlLog(ProceedingJoinPoint joinPoint) {
        try {
            // RequestContextHolder yields null outside a request-bound thread; the cast call then
            // throws and the outer catch returns null.
            HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
            String methodName = joinPoint.getSignature().getName();
            Object[] args = joinPoint.getArgs();//获取参数
            //初始化SQL配置ID
            String sqlConfigId = null;
            SqlLogEntity sqlLog = null;
            SqlConfigEntity sqlConfigEntity = null;
            if ("executeSqlConfig".equals(methodName)) {//SQL执行
                sqlConfigId = args[0].toString();
                sqlConfigEntity = sqlConfigService.getSqlConfig(sqlConfigId);
            } else {//SQL查询
                QueryParamDTO sqlParam = null;
                if (args[0] instanceof QueryParamDTO) {
                    sqlParam = (QueryParamDTO) args[0];
                } else {
                    sqlParam = (QueryParamDTO) args[1];
                    sqlConfigId = (String) args[0];
                }
                if (sqlParam.getSqlConfigName() != null) {
                    sqlConfigEntity = sqlConfigService.getSqlConfigByName(sqlParam.getSqlConfigName());
                    if (sqlConfigEntity != null) {
                        sqlConfigId = sqlConfigEntity.getId();
                    }
                } else if (sqlConfigId != null) {
                    sqlConfigEntity = sqlConfigService.getSqlConfig(sqlConfigId);
                }
            }
            // No log is built when no config resolves or its record-log flag reads as false.
            if (sqlConfigEntity == null || ParseUtil.getBoolean(sqlConfigEntity.getRecordLog(), false).equals(false))
                return null;
            if (sqlConfigId != null) {//存在SQLConfigId可以进行记录
                sqlLog = new SqlLogEntity(sqlConfigId, DateUtil.getSysTime());
                // The whole argument array is serialized, including the id and the DTO.
                sqlLog.setParams(BeanUtil.serialize(args));
                sqlLog.setClientIp(IpUtil.getIpAddrByRequest(request));
                // Resolving the local host can throw; the outer catch then drops the whole log.
                sqlLog.setServeIp(InetAddress.getLocalHost().getHostAddress());
                UserVO userDTO = null;
                // A failed user lookup is only logged, and the entry is kept without login or user
                // name.
                try {//用户未登录时返回Null
                    userDTO = DistSecurityContextHolder.getCurrentUser(request);
                } catch (Exception e) {
                    LogUtil.error("getCurrentUser报错:" + e.getMessage());
                }

                if (userDTO != null) {
                    sqlLog.setLoginName(userDTO.getLoginName());
                    sqlLog.setUserName(userDTO.getUserName());
                }

                StringBuffer url = request.getRequestURL();
                // Set before the delete below, because the delete mutates this same StringBuffer.
                sqlLog.setUrl(URLDecoder.decode(url.toString(), "UTF-8"));
                sqlLog.setContextPath(url.delete(url.length() - request.getRequestURI().length() + request.getContextPath().length(), url.length()).toString());
            }
            return sqlLog;
        } catch (Exception ex) {
            LogUtil.error("SqlLogAspect.getSqlLog报错:" + ex.getMessage());
            return null;
        }
    }


    /*************************** SQL Config ********************************************/

    @Pointcut("execution(* com.melnelor.data.sql.controller.SqlConfigController.save*(..)) || execution(* com.melnelor.data.sql.controller.SqlConfigController.remove*(..))")
    public void sqlConfigUpdateLog() {
    }

    /**
     * 方法执行前后增强
     */
    @Around(value = "sqlConfigUpdateLog()")
    public Object doSqlConfigAround(ProceedingJoinPoint joinPoint) throws Throwable {
        // No try/finally here, so a config log is saved only when the target returns normally. It
        // is built before proceed, so it records the config as it stood before the change.
        Object[] args = joinPoint.getArgs();//获取参数
        SqlConfigLogEntity sqlConfigLog = getSqlConfigLog(joinPoint);
        Object result = joinPoint.proceed(args);
        if (sqlConfigLog != null) {
            sqlConfigService.saveSqlConfigLog(sqlConfigLog);
        }
        return result;
    }

    /**
     * Keys are the five save methods for child items; a hit selects the generic reflective branch
     * in getSqlConfigLog, and the value is the label that follows the add or edit prefix.
     */
    private static final Map<String, String> saveMap = new HashMap<>();
    /**
     * Keys are the matching remove methods; a hit routes to getSqlConfigId for the owner lookup.
     */
    private static final Map<String, String> removeMap = new HashMap<>();
    /**
     * Maps a relation type to its label; an unknown type yields null, which string concatenation
     * writes as "null".
     */
    private static final Map<String, String> relationMap = new HashMap<>();

    static {
        saveMap.put("saveSqlFilter", "过滤参数");
        saveMap.put("saveSqlOption", "可选条件");
        saveMap.put("saveSqlOrder", "排序字段");
        saveMap.put("saveSqlVariable", "变量参数");
        saveMap.put("saveSqlField", "输出字段");

        removeMap.put("removeSqlFilterByIds", "过滤参数");
        removeMap.put("removeSqlOptionByIds", "可选条件");
        removeMap.put("removeSqlOrderByIds", "排序字段");
        removeMap.put("removeSqlVariableByIds", "变量参数");
        removeMap.put("removeSqlFieldByIds", "输出字段");

        relationMap.put(DataSqlEnum.RelationType_Child, "子查询");
        relationMap.put(DataSqlEnum.RelationType_Before, "前置选项");
        relationMap.put(DataSqlEnum.RelationType_Param, "参数配置");
    }


    /**
     * Each branch yields a config id and a description made of a Chinese add, edit or delete
     * prefix plus a label. An unmatched method name leaves the id null, so null is returned and
     * nothing is saved.
     */
    private SqlConfigLogEntity getSqlConfigLog(ProceedingJoinPoint joinPoint) {
        try {
            HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
            String methodName = joinPoint.getSignature().getName();
            Object[] args = joinPoint.getArgs();//获取参数
            //初始化SQL配置ID
            String sqlConfigId = null;
            SqlConfigLogEntity sqlConfigLog = null;
            String description = null;
            //获取SqlConfigId
            if ("saveSqlConfig".equals(methodName)) {
                SqlConfigEntity entity = (SqlConfigEntity) args[0];
                sqlConfigId = entity.getId();
                description = "修改基本信息";
            } else if ("saveSqlConfigRelation".equals(methodName)) {
                // Only the first relation is read; an empty array throws, and the catch returns
                // null.
                SqlConfigRelationEntity[] entities = (SqlConfigRelationEntity[]) args[0];
                sqlConfigId = entities[0].getSqlConfigId();
                description = "新增" + relationMap.get(entities[0].getRelationType());
            } else if ("removeSqlConfigRelationByIds".equals(methodName)) {
                String[] ids = (String[]) args[0];
                // The relation can still be looked up here because the removal has not run yet.
                SqlConfigRelationEntity entity = sqlConfigService.getSqlConfigRelationById(ids[0]);
                sqlConfigId = entity.getSqlConfigId();
                description = "删除" + relationMap.get(entity.getRelationType());
            } else if (saveMap.get(methodName) != null) {
                // getDeclaredField sees only fields declared on the argument's own runtime class;
                // an inherited field throws NoSuchFieldException, which ends in a null log.
                Class<?> aClass = args[0].getClass();
                Field field = aClass.getDeclaredField("sqlConfigId");
                field.setAccessible(true);
                sqlConfigId = (String) field.get(args[0]);

                Field idField = aClass.getDeclaredField("id");
                idField.setAccessible(true);
                String id = (String) idField.get(args[0]);
                // A null id is treated as a new item, so the prefix is add; otherwise it is edit.
                if (id != null) {
                    description = "修改" + saveMap.get(methodName);
                } else {
                    description = "新增" + saveMap.get(methodName);
                }
            } else if (removeMap.get(methodName) != null) {
                sqlConfigId = getSqlConfigId(methodName, args);
                description = "删除" + removeMap.get(methodName);
            }

            if (sqlConfigId != null) {//存在SQLConfigId可以进行记录
                sqlConfigLog = new SqlConfigLogEntity(sqlConfigId, DateUtil.getSysTime());

                // Reads the config and its relations from the service before proceed, giving the
                // pre-change state.
                SqlConfigDTO sqlConfigDTO = sqlConfigService.getSqlConfigDTOById(sqlConfigId);
                sqlConfigLog.setConfigInfo(BeanUtil.serialize(sqlConfigDTO));

                List<SqlConfigRelationEntity> relationEntities = sqlConfigService.listSqlConfigRelationByConfigs(sqlConfigId);
                sqlConfigLog.setConfigRelation(BeanUtil.serialize(relationEntities));
                sqlConfigLog.setDescription(description);

                UserVO userDTO = null;
                try {//用户未登录时返回Null
                    userDTO = DistSecurityContextHolder.getCurrentUser(request);
                } catch (Exception e) {
                    LogUtil.error("getCurrentUser报错:" + e.getMessage());
                }

                if (userDTO != null) {
                    sqlConfigLog.setLoginName(userDTO.getLoginName());
                    sqlConfigLog.setUserName(userDTO.getUserName());
                }
            }
            return sqlConfigLog;
        } catch (Exception ex) {
            LogUtil.error("SqlLogAspect.getSqlConfigLog报错:" + ex.getMessage());
            return null;
        }
    }

    /**
     * Only the first id in the array is looked up, and its owning config id stands for the whole
     * batch. An unknown method name returns null, and a missing entity throws inside the caller's
     * try.
     */
    private String getSqlConfigId(String methodName, Object[] args) {
        String sqlConfigId = null;
        String[] ids = (String[]) args[0];
        if ("removeSqlFilterByIds".equals(methodName)) {
            SqlFilterEntity entity = sqlConfigService.getSqlFilterById(ids[0]);
            sqlConfigId = entity.getSqlConfigId();
        } else if ("removeSqlOptionByIds".equals(methodName)) {
            SqlOptionEntity entity = sqlConfigService.getSqlOptionById(ids[0]);
            sqlConfigId = entity.getSqlConfigId();
        } else if ("removeSqlOrderByIds".equals(methodName)) {
            SqlOrderEntity entity = sqlConfigService.getSqlOrderById(ids[0]);
            sqlConfigId = entity.getSqlConfigId();
        } else if ("removeSqlVariableByIds".equals(methodName)) {
            SqlVariableEntity entity = sqlConfigService.getSqlVariableById(ids[0]);
            sqlConfigId = entity.getSqlConfigId();
        } else if ("removeSqlFieldByIds".equals(methodName)) {
            SqlFieldEntity entity = sqlConfigService.getSqlFieldById(ids[0]);
            sqlConfigId = entity.getSqlConfigId();
        }
        return sqlConfigId;
    }

}
