/*
 * Exposes HTTP endpoints for SQL query configurations and their child records: filters, options,
 * orders, variables, field mappings and relations between configurations. The same controller also
 * handles export and import, call logs, call statistics, change logs and rollback. Every endpoint
 * hands its work to the one injected SqlConfigService and holds no other state. The endpoints
 * follow a few shapes: some reads convert a returned entity to a DTO with ParseUtil.parseValue,
 * others pass the service's DTO or map straight through, and write or delete endpoints answer
 * Result.success() once the service call returns. Any exception from the service propagates to the
 * caller instead of becoming a failed Result.
 */
package com.melnelor.data.sql.controller;

import com.melnelor.api.data.sql.dto.SqlConfigDTO;
import com.melnelor.api.data.sql.dto.SqlConfigRelationDTO;
import com.melnelor.api.data.sql.dto.SqlExecuteDTO;
import com.melnelor.api.data.sql.dto.SqlFieldDTO;
import com.melnelor.api.data.sql.dto.SqlFilterDTO;
import com.melnelor.api.data.sql.dto.SqlOptionDTO;
import com.melnelor.api.data.sql.dto.SqlOrderDTO;
import com.melnelor.api.data.sql.dto.SqlVariableDTO;
import com.melnelor.api.data.sql.remote.SqlConfigRemoteService;
import com.melnelor.common.db.criteria.QueryFilter;
import com.melnelor.common.db.criteria.QueryResult;
import com.melnelor.common.util.IoUtil;
import com.melnelor.common.util.ParseUtil;
import com.melnelor.common.util.data.Result;
import com.melnelor.data.sql.entities.SqlConfigEntity;
import com.melnelor.data.sql.entities.SqlConfigRelationEntity;
import com.melnelor.data.sql.entities.SqlFieldEntity;
import com.melnelor.data.sql.entities.SqlFilterEntity;
import com.melnelor.data.sql.entities.SqlOptionEntity;
import com.melnelor.data.sql.entities.SqlOrderEntity;
import com.melnelor.data.sql.entities.SqlVariableEntity;
import com.melnelor.data.sql.services.SqlConfigService;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * Implementing SqlConfigRemoteService lets these same methods serve as the remote interface's
 * implementation. Each method path is joined to the "sqlConfig" prefix, so the first endpoint
 * below is reached at sqlConfig/listAllSqlConfig.
 */
@Tag(name = "组件-SQL配置")
@RestController
@RequestMapping("sqlConfig")
public class SqlConfigController implements SqlConfigRemoteService {

    /**
     * The controller's only collaborator. It is field-injected, so it is set only when Spring
     * creates the bean, and every endpoint depends on it.
     */
    @Autowired
    private SqlConfigService sqlConfigService;

    /**
     * Clients call the path "/listAllSqlConfig", not the method name. Paging and criteria come
     * from the JSON body, and the service's result is returned unchanged.
     */
    @Operation(summary = "获取：searchSqlConfig", description = "获取：查询配置列表")
    @PostMapping(value = "/listAllSqlConfig")
    public QueryResult<SqlConfigDTO> searchSqlConfig(@RequestBody QueryFilter filter) {
        QueryResult<SqlConfigDTO> result = sqlConfigService.searchSqlConfig(filter);
        return result;
    }

    /**
     * The "type" parameter may repeat: ?type=a&type=b binds to ["a","b"]. Both query parameters
     * are required, so Spring rejects a request missing either with a 400 before this runs. The
     * service takes the filter first and the config id and types after it.
     */
    @Operation(summary = "获取：searchSqlConfigWithType", description = "获取：查询配置列表")
    @PostMapping(value = "/searchSqlConfigWithType")
    public QueryResult<SqlConfigDTO> searchSqlConfigWithType(@RequestParam("sqlConfigId") String sqlConfigId,
            @RequestParam("type") String[] types,
            @RequestBody QueryFilter filter) {
        QueryResult<SqlConfigDTO> result = sqlConfigService.searchSqlConfigWithType(filter, sqlConfigId, types);
        return result;
    }

    /**
     * The body binds straight to the entity class. The service's saved entity is converted to
     * SqlConfigDTO, so the response has the DTO's shape rather than the entity's.
     */
    @Operation(summary = "保存：saveSqlConfig", description = "保存：查询配置")
    @PostMapping(value = "/saveSqlConfig")
    public SqlConfigDTO saveSqlConfig(@RequestBody SqlConfigEntity sqlConfig) {
        return ParseUtil.parseValue(SqlConfigDTO.class, sqlConfigService.saveSqlConfig(sqlConfig));
    }

    /**
     * Spring adds the leading slash, so this is reached as sqlConfig/getGroupPaths.
     */
    @GetMapping("getGroupPaths")
    @Operation(summary = "获取所有分组")
    public List<String> getGroupPaths() {
        return sqlConfigService.getGroupPaths();
    }

    /**
     * Converts whatever entity the service returns into a DTO. The next endpoint instead returns
     * the DTO the service builds itself.
     */
    @RequestMapping(value = "/getSqlConfigById", method = RequestMethod.GET)
    @Operation(summary = "获取：getSqlConfig", description = "获取：查询配置")
    public SqlConfigDTO getSqlConfig(@RequestParam("id") String id) {
        return ParseUtil.parseValue(SqlConfigDTO.class, sqlConfigService.getSqlConfig(id));
    }

    /**
     * The service builds and returns the DTO directly; no ParseUtil conversion happens here.
     */
    @RequestMapping(value = "/getSqlConfigDTOById", method = RequestMethod.GET)
    @Operation(summary = "获取：getSqlConfigDTOById", description = "获取：根据id查询配置DTO")
    public SqlConfigDTO getSqlConfigDTOById(@RequestParam("id") String id) {
        return sqlConfigService.getSqlConfigDTOById(id);
    }

    /**
     * Looks the configuration up by its name instead of its id.
     */
    @RequestMapping(value = "/getSqlConfigDTOByName", method = RequestMethod.GET)
    @Operation(summary = "获取：getSqlConfigDTOByName", description = "获取：根据name查询配置DTO")
    public SqlConfigDTO getSqlConfigDTOByName(@RequestParam("name") String name) {
        return sqlConfigService.getSqlConfigDTOByName(name);
    }

    /**
     * Expects a JSON array body such as ["id1","id2"]. Success is reported only because the
     * service call returned without throwing.
     */
    @RequestMapping(value = "/removeSqlConfigByIds", method = RequestMethod.POST)
    @Operation(summary = "删除：removeSqlConfigByIds", description = "删除：查询配置")
    public Result removeSqlConfigByIds(@Parameter(description = "ids") @RequestBody String[] ids) {
        sqlConfigService.removeSqlConfigByIds(ids);
        return Result.success();
    }

    /**
     * Filters, options, orders, variables and field mappings each repeat one set of endpoints: get
     * by id with entity-to-DTO conversion, save returning the entity, list by config id, get by
     * config id and name, and delete by ids or by parent config ids.
     */
    @RequestMapping(value = "/getSqlFilterById", method = RequestMethod.GET)
    @Operation(summary = "获取：getSqlFilterById", description = "获取：过滤参数")
    public SqlFilterDTO getSqlFilterById(@RequestParam("id") String id) {
        return ParseUtil.parseValue(SqlFilterDTO.class, sqlConfigService.getSqlFilterById(id));
    }

    /**
     * Unlike saveSqlConfig, this returns the entity the service gives back without converting it
     * to a DTO.
     */
    @PostMapping(value = "/saveSqlFilter")
    @Operation(summary = "保存：saveSqlFilter", description = "保存：过滤参数")
    public SqlFilterEntity saveSqlFilter(@RequestBody SqlFilterEntity sqlFilter) {
        return sqlConfigService.saveSqlFilter(sqlFilter);
    }

    /**
     * Takes the parent configuration's id and returns the service's DTO list unchanged.
     */
    @RequestMapping(value = "/listSqlFilterByConfigs", method = RequestMethod.GET)
    @Operation(summary = "获取：listSqlFilterByConfigs", description = "获取：过滤参数")
    public List<SqlFilterDTO> listSqlFilterByConfigs(@RequestParam("sqlConfigId") String sqlConfigId) {
        return sqlConfigService.listSqlFilterByConfigs(sqlConfigId);
    }

    /**
     * The name is looked up inside one configuration, so the same filter name can be requested
     * under different config ids. Both parameters are required.
     */
    @RequestMapping(value = "/getSqlFilterByName", method = RequestMethod.GET)
    @Operation(summary = "获取：getSqlFilterByName", description = "获取：过滤参数")
    public SqlFilterDTO getSqlFilterByName(@RequestParam("sqlConfigId") String sqlConfigId,
            @RequestParam("name") String name) {
        return sqlConfigService.getSqlFilterByName(sqlConfigId, name);
    }

    @RequestMapping(value = "/removeSqlFilterByIds", method = RequestMethod.POST)
    @Operation(summary = "删除：removeSqlFilterByIds", description = "删除：过滤参数")
    public Result removeSqlFilterByIds(@Parameter(description = "ids") @RequestBody String[] ids) {
        sqlConfigService.removeSqlFilterByIds(ids);
        return Result.success();
    }

    /**
     * The body holds parent configuration ids, not filter ids, so every filter under those
     * configurations is passed for removal.
     */
    @RequestMapping(value = "/removeSqlFilterByConfigs", method = RequestMethod.POST)
    @Operation(summary = "删除：removeSqlFilterByConfigs", description = "删除：过滤参数")
    public Result removeSqlFilterByConfigs(@Parameter(description = "sqlConfigIds") @RequestBody String[] sqlConfigIds) {
        sqlConfigService.removeSqlFilterByConfigs(sqlConfigIds);
        return Result.success();
    }

    /**
     * Same shape as getSqlFilterById: the entity from the service is converted to SqlOptionDTO.
     */
    @RequestMapping(value = "/getSqlOptionById", method = RequestMethod.GET)
    @Operation(summary = "获取：getSqlOptionById", description = "获取：可选条件")
    public SqlOptionDTO getSqlOptionById(@RequestParam("id") String id) {
        return ParseUtil.parseValue(SqlOptionDTO.class, sqlConfigService.getSqlOptionById(id));
    }

    /**
     * Returns the saved entity from the service as-is.
     */
    @PostMapping(value = "/saveSqlOption")
    @Operation(summary = "保存：saveSqlOption", description = "保存：可选条件")
    public SqlOptionEntity saveSqlOption(@RequestBody SqlOptionEntity sqlOption) {
        return sqlConfigService.saveSqlOption(sqlOption);
    }

    @RequestMapping(value = "/listSqlOptionByConfigs", method = RequestMethod.GET)
    @Operation(summary = "获取：listSqlOptionByConfigs", description = "获取：可选条件")
    public List<SqlOptionDTO> listSqlOptionByConfigs(@RequestParam("sqlConfigId") String sqlConfigId) {
        return sqlConfigService.listSqlOptionByConfigs(sqlConfigId);
    }

    /**
     * The option is resolved by name within the given configuration.
     */
    @RequestMapping(value = "/getSqlOptionByName", method = RequestMethod.GET)
    @Operation(summary = "获取：getSqlOptionByName", description = "获取：可选条件")
    public SqlOptionDTO getSqlOptionByName(@RequestParam("sqlConfigId") String sqlConfigId,
            @RequestParam("name") String name) {
        return sqlConfigService.getSqlOptionByName(sqlConfigId, name);
    }

    @RequestMapping(value = "/removeSqlOptionByIds", method = RequestMethod.POST)
    @Operation(summary = "删除：removeSqlOptionByIds", description = "删除：可选条件")
    public Result removeSqlOptionByIds(@Parameter(description = "ids") @RequestBody String[] ids) {
        sqlConfigService.removeSqlOptionByIds(ids);
        return Result.success();
    }

    /**
     * Removal keyed by parent configuration ids, like removeSqlFilterByConfigs.
     */
    @RequestMapping(value = "/removeSqlOptionByConfigs", method = RequestMethod.POST)
    @Operation(summary = "删除：removeSqlOptionByConfigs", description = "删除：可选条件")
    public Result removeSqlOptionByConfigs(@Parameter(description = "sqlConfigIds") @RequestBody String[] sqlConfigIds) {
        sqlConfigService.removeSqlOptionByConfigs(sqlConfigIds);
        return Result.success();
    }

    /**
     * Same shape as getSqlFilterById: the entity from the service is converted to SqlOrderDTO.
     */
    @RequestMapping(value = "/getSqlOrderById", method = RequestMethod.GET)
    @Operation(summary = "获取：getSqlOrderById", description = "获取：排序字段")
    public SqlOrderDTO getSqlOrderById(@RequestParam("id") String id) {
        return ParseUtil.parseValue(SqlOrderDTO.class, sqlConfigService.getSqlOrderById(id));
    }

    /**
     * Returns the saved entity unchanged; callers receive entity fields, not DTO fields.
     */
    @PostMapping(value = "/saveSqlOrder")
    @Operation(summary = "保存：saveSqlOrder", description = "保存：排序字段")
    public SqlOrderEntity saveSqlOrder(@RequestBody SqlOrderEntity sqlOrder) {
        return sqlConfigService.saveSqlOrder(sqlOrder);
    }

    @RequestMapping(value = "/listSqlOrderByConfigs", method = RequestMethod.GET)
    @Operation(summary = "获取：listSqlOrderByConfigs", description = "获取：排序字段")
    public List<SqlOrderDTO> listSqlOrderByConfigs(@RequestParam("sqlConfigId") String sqlConfigId) {
        return sqlConfigService.listSqlOrderByConfigs(sqlConfigId);
    }

    @RequestMapping(value = "/getSqlOrderByName", method = RequestMethod.GET)
    @Operation(summary = "获取：getSqlOrderByName", description = "获取：排序字段")
    public SqlOrderDTO getSqlOrderByName(@RequestParam("sqlConfigId") String sqlConfigId,
            @RequestParam("name") String name) {
        return sqlConfigService.getSqlOrderByName(sqlConfigId, name);
    }

    @RequestMapping(value = "/removeSqlOrderByIds", method = RequestMethod.POST)
    @Operation(summary = "删除：removeSqlOrderByIds", description = "删除：排序字段")
    public Result removeSqlOrderByIds(@Parameter(description = "ids") @RequestBody String[] ids) {
        sqlConfigService.removeSqlOrderByIds(ids);
        return Result.success();
    }

    /**
     * Removal keyed by parent configuration ids.
     */
    @RequestMapping(value = "/removeSqlOrderByConfigs", method = RequestMethod.POST)
    @Operation(summary = "删除：removeSqlOrderByConfigs", description = "删除：排序字段")
    public Result removeSqlOrderByConfigs(@Parameter(description = "sqlConfigIds") @RequestBody String[] sqlConfigIds) {
        sqlConfigService.removeSqlOrderByConfigs(sqlConfigIds);
        return Result.success();
    }

    /**
     * Same shape as getSqlFilterById: the entity from the service is converted to SqlVariableDTO.
     */
    @RequestMapping(value = "/getSqlVariableById", method = RequestMethod.GET)
    @Operation(summary = "获取：getSqlVariableById", description = "获取：变量")
    public SqlVariableDTO getSqlVariableById(@RequestParam("id") String id) {
        return ParseUtil.parseValue(SqlVariableDTO.class, sqlConfigService.getSqlVariableById(id));
    }

    @PostMapping(value = "/saveSqlVariable")
    @Operation(summary = "保存：saveSqlVariable", description = "保存：变量")
    public SqlVariableEntity saveSqlVariable(@RequestBody SqlVariableEntity sqlVariable) {
        return sqlConfigService.saveSqlVariable(sqlVariable);
    }

    @RequestMapping(value = "/listSqlVariableByConfigs", method = RequestMethod.GET)
    @Operation(summary = "获取：listSqlVariableByConfigs", description = "获取：变量")
    public List<SqlVariableDTO> listSqlVariableByConfigs(@RequestParam("sqlConfigId") String sqlConfigId) {
        return sqlConfigService.listSqlVariableByConfigs(sqlConfigId);
    }

    /**
     * The variable is resolved by name within the given configuration; both parameters are
     * required.
     */
    @RequestMapping(value = "/getSqlVariableByName", method = RequestMethod.GET)
    @Operation(summary = "获取：getSqlVariableByName", description = "获取：变量")
    public SqlVariableDTO getSqlVariableByName(@RequestParam("sqlConfigId") String sqlConfigId,
            @RequestParam("name") String name) {
        return sqlConfigService.getSqlVariableByName(sqlConfigId, name);
    }

    @RequestMapping(value = "/removeSqlVariableByIds", method = RequestMethod.POST)
    @Operation(summary = "删除：removeSqlVariableByIds", description = "删除：变量")
    public Result removeSqlVariableByIds(@Parameter(description = "ids") @RequestBody String[] ids) {
        sqlConfigService.removeSqlVariableByIds(ids);
        return Result.success();
    }

    /**
     * Removal keyed by parent configuration ids.
     */
    @RequestMapping(value = "/removeSqlVariableByConfigs", method = RequestMethod.POST)
    @Operation(summary = "删除：removeSqlVariableByConfigs", description = "删除：变量")
    public Result removeSqlVariableByConfigs(@Parameter(description = "sqlConfigIds") @RequestBody String[] sqlConfigIds) {
        sqlConfigService.removeSqlVariableByConfigs(sqlConfigIds);
        return Result.success();
    }

    /**
     * Same shape as getSqlFilterById: the entity from the service is converted to SqlFieldDTO.
     */
    @RequestMapping(value = "/getSqlFieldById", method = RequestMethod.GET)
    @Operation(summary = "获取：getSqlFieldById", description = "获取：数组字段映射")
    public SqlFieldDTO getSqlFieldById(@RequestParam("id") String id) {
        return ParseUtil.parseValue(SqlFieldDTO.class, sqlConfigService.getSqlFieldById(id));
    }

    @PostMapping(value = "/saveSqlField")
    @Operation(summary = "保存：saveSqlField", description = "保存：数组字段映射")
    public SqlFieldEntity saveSqlField(@RequestBody SqlFieldEntity sqlField) {
        return sqlConfigService.saveSqlField(sqlField);
    }

    /**
     * The whole request body arrives as one raw String and is not parsed here. Parsing and storing
     * it under the config id from the query string is left to the service.
     */
    @PostMapping(value = "/saveJsonSqlField")
    @Operation(summary = "保存：saveJsonSqlField", description = "保存：JSON数组字段映射")
    public Result saveJsonSqlField(@RequestParam("sqlConfigId") String sqlConfigId,
            @RequestBody String jsonText) {
        sqlConfigService.saveJsonSqlField(sqlConfigId, jsonText);
        return Result.success();
    }

    /**
     * Only the configuration id is sent. Success is returned once the service call finishes, and
     * no field data comes back in the response.
     */
    @RequestMapping(value = "/initSqlField", method = RequestMethod.GET)
    @Operation(summary = "初始化：initSqlField", description = "初始化：数组字段映射")
    public Result initSqlField(@RequestParam("sqlConfigId") String sqlConfigId) {
        sqlConfigService.initSqlField(sqlConfigId);
        return Result.success();
    }

    @RequestMapping(value = "/listSqlFieldByConfigs", method = RequestMethod.GET)
    @Operation(summary = "获取：listSqlFieldByConfigs", description = "获取：数组字段映射")
    public List<SqlFieldDTO> listSqlFieldByConfigs(@RequestParam("sqlConfigId") String sqlConfigId) {
        return sqlConfigService.listSqlFieldByConfigs(sqlConfigId);
    }

    /**
     * Field mappings are removed by their own ids.
     */
    @RequestMapping(value = "/removeSqlFieldByIds", method = RequestMethod.POST)
    @Operation(summary = "删除：removeSqlFieldByIds", description = "删除：数组字段映射")
    public Result removeSqlFieldByIds(@Parameter(description = "ids") @RequestBody String[] ids) {
        sqlConfigService.removeSqlFieldByIds(ids);
        return Result.success();
    }

    @RequestMapping(value = "/removeSqlFieldByConfigs", method = RequestMethod.POST)
    @Operation(summary = "删除：removeSqlFieldByConfigs", description = "删除：数组字段映射")
    public Result removeSqlFieldByConfigs(@Parameter(description = "sqlConfigIds") @RequestBody String[] sqlConfigIds) {
        sqlConfigService.removeSqlFieldByConfigs(sqlConfigIds);
        return Result.success();
    }

    /**
     * The relation entity from the service is converted to SqlConfigRelationDTO.
     */
    @RequestMapping(value = "/getSqlConfigRelationById", method = RequestMethod.GET)
    @Operation(summary = "获取：getSqlConfigRelationById", description = "获取：查询配置关联")
    public SqlConfigRelationDTO getSqlConfigRelationById(@RequestParam("id") String id) {
        return ParseUtil.parseValue(SqlConfigRelationDTO.class, sqlConfigService.getSqlConfigRelationById(id));
    }

    /**
     * Returns loose maps rather than DTOs, so the keys are whatever the service puts in. The
     * service takes the relation type first and the config id second, the reverse of the request
     * parameters.
     */
    @RequestMapping(value = "/listSqlConfigRelationByConfigs", method = RequestMethod.GET)
    @Operation(summary = "获取：listSqlConfigRelationByConfigs", description = "获取：查询配置关联")
    public List<Map<String, Object>> listSqlConfigRelationByConfigs(@RequestParam("sqlConfigId") String sqlConfigId,
            @RequestParam("relationType") String relationType) {
        return sqlConfigService.listSqlConfigRelationByConfigsWithName(relationType, sqlConfigId);
    }

    /**
     * The body is a JSON array, so several relations are saved in a single request.
     */
    @PostMapping(value = "/saveSqlConfigRelation")
    @Operation(summary = "保存：saveSqlConfigRelation", description = "保存：查询配置关联")
    public Result saveSqlConfigRelation(@RequestBody SqlConfigRelationEntity[] sqlConfigRelations) {
        sqlConfigService.saveSqlConfigRelations(sqlConfigRelations);
        return Result.success();
    }

    @RequestMapping(value = "/removeSqlConfigRelationByIds", method = RequestMethod.POST)
    @Operation(summary = "删除：removeSqlConfigRelationByIds", description = "删除：查询配置关联")
    public Result removeSqlConfigRelationByIds(@Parameter(description = "ids") @RequestBody String[] ids) {
        sqlConfigService.removeSqlConfigRelationByIds(ids);
        return Result.success();
    }

    /**
     * Removal keyed by parent configuration ids.
     */
    @RequestMapping(value = "/removeSqlConfigRelationByConfigs", method = RequestMethod.POST)
    @Operation(summary = "删除：removeSqlConfigRelationByConfigs", description = "删除：查询配置关联")
    public Result removeSqlConfigRelationByConfigs(
            @Parameter(description = "sqlConfigIds") @RequestBody String[] sqlConfigIds) {
        sqlConfigService.removeSqlConfigRelationByConfigs(sqlConfigIds);
        return Result.success();
    }

    /**
     * The service builds the export file, and its name becomes the download name. The ids come
     * from repeated "sqlConfigIds" query parameters and are required.
     */
    @Operation(summary = "导出配置")
    @GetMapping("/exportSqlConfig")
    public void exportSqlConfig(
            @Parameter(name = "sqlConfigIds", description = "配置id", required = true) @RequestParam(value = "sqlConfigIds", required = true) String[] sqlConfigIds,
            final HttpServletRequest request,
            final HttpServletResponse response) {
        File file = sqlConfigService.exportSqlConfig(sqlConfigIds);

        String fileName = file.getName();

        OutputStream os = null;
        try {
            // Headers are set before the output stream is taken and written, because once the body
            // starts the headers can no longer change.
            response.setCharacterEncoding("UTF-8");
            // The file name is URL-encoded as UTF-8 so non-ASCII characters survive in the header.
            // URLEncoder turns spaces into '+', so "a b.xml" arrives as "a+b.xml".
            response.setHeader("Content-Disposition", "attachment;filename=" + URLEncoder.encode(fileName, "UTF-8"));
            os = response.getOutputStream();
            IoUtil.write(file, os);
        } catch (IOException e) {
            // Wraps the checked IOException so the method needs no throws clause; the finally
            // block below still runs.
            throw new RuntimeException(e);
        } finally {
            // Runs on success and on failure. The stream is closed without masking the original
            // exception, and the exported file is deleted, so each export file lasts only for its
            // request.
            IoUtil.closeQuietly(os);
            IoUtil.deleteQuietly(file);
        }
    }

    /**
     * The multipart part is named "file" and may hold several uploads. The whole array goes to the
     * service in one call.
     */
    @Operation(summary = "导入：XML配置文件", description = "导入：XML配置文件")
    @RequestMapping(value = "/importXmlFile", method = RequestMethod.POST)
    public Result importXmlFile(@RequestParam("file") MultipartFile[] files) {
        sqlConfigService.importXmlFile(files);
        return Result.success();
    }

    /**
     * Despite the list-style name, this returns a single SqlExecuteDTO converted from the
     * service's result.
     */
    @Operation(summary = "获取：SQL执行参数", description = "获取：SQL执行参数")
    @RequestMapping(value = "/listSqlExecuteByConfigs", method = RequestMethod.GET)
    public SqlExecuteDTO listSqlExecuteByConfigs(@RequestParam("sqlConfigId") String sqlConfigId) {
        return ParseUtil.parseValue(SqlExecuteDTO.class, sqlConfigService.listSqlExecuteByConfigs(sqlConfigId));
    }

    /**
     * "state" is optional; when absent it reaches the service as null. Paging and criteria come
     * from the body.
     */
    @Operation(summary = "获取：SQL日志列表", description = "获取：SQL日志列表")
    @PostMapping("/listAllSqlLog")
    public QueryResult<Map<String, Object>> listAllSqlLog(@RequestParam(value = "state", required = false) String state,
            @RequestBody QueryFilter filter) {
        return sqlConfigService.searchSqlLog(state, filter);
    }

    /**
     * All three parameters are required. The service takes rownum first and then the dates, a
     * different order from the request parameters.
     */
    @Operation(summary = "获取：所有查询配置调用统计情况", description = "获取：所有查询配置调用统计情况")
    @RequestMapping(value = "/getTotalStatistics", method = RequestMethod.GET)
    public Map<String, Object> getTotalStatistics(@RequestParam("beginDate") Date beginDate,
            @RequestParam("endDate") Date endDate,
            @RequestParam("rownum") Integer rownum) {
        return sqlConfigService.getTotalStatistics(rownum, beginDate, endDate);
    }

    /**
     * Identifies the configuration by name, not id. The service receives the name first, then the
     * begin and end dates.
     */
    @Operation(summary = "获取：单个查询配置调用统计情况", description = "获取：单个查询配置调用统计情况")
    @RequestMapping(value = "/getOneStatistics", method = RequestMethod.GET)
    public Map<String, Object> getOneStatistics(@RequestParam("beginDate") Date beginDate,
            @RequestParam("endDate") Date endDate,
            @RequestParam("configName") String configName) {
        return sqlConfigService.getOneStatistics(configName, beginDate, endDate);
    }

    /**
     * The config id is required in the query string, and the filter in the body controls paging of
     * the change-log entries.
     */
    @Operation(summary = "获取：配置修改日志", description = "获取：配置修改日志")
    @PostMapping(value = "/listAllSqlConfigLog")
    public QueryResult<Map<String, Object>> listAllSqlConfigLog(
            @RequestParam(value = "sqlConfigId", required = true) String sqlConfigId,
            @RequestBody QueryFilter filter) {
        return sqlConfigService.searchSqlConfigLog(sqlConfigId, filter);
    }

    /**
     * Has no mapping annotation here, so it is reached through the remote interface or a direct
     * call, and passes the service's DTO list straight through.
     */
    public List<SqlConfigDTO> listSqlConfigDTOByIds(String[] ids) {
        return sqlConfigService.listSqlConfigDTOByIds(ids);
    }

    /**
     * Takes the id of a change-log entry, not a configuration id. The service uses that entry to
     * restore the configuration.
     */
    @Operation(summary = "还原：版本", description = "还原：版本")
    @PostMapping(value = "/rollBackSqlConfig")
    public Result rollBackSqlConfig(@RequestParam(value = "sqlConfigLogId", required = true) String sqlConfigLogId) {
        sqlConfigService.rollBackSqlConfig(sqlConfigLogId);
        return Result.success();
    }
}
