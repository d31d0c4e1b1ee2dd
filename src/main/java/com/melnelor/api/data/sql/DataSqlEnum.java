package com.melnelor.api.data.sql;

/**
 * SQL 配置的常量：配置类型、关联类型和执行状态
 */
public class DataSqlEnum {

	/** 配置类型：查询语句 */
	public static final String ConfigType_Query_Default = "Query_Default";

	/** 配置类型：查询存储过程 */
	public static final String ConfigType_Query_Procedure = "Query_Procedure";

	/** 配置类型：执行语句 */
	public static final String ConfigType_Execute_Default = "Execute_Default";

	/** 配置类型：执行存储过程 */
	public static final String ConfigType_Execute_Procedure = "Execute_Procedure";

	/** 关联类型：子查询 */
	public static final String RelationType_Child = "child";

	/** 关联类型：前置选项 */
	public static final String RelationType_Before = "before";

	/** 关联类型：参数配置 */
	public static final String RelationType_Param = "param";

	/** 执行状态：成功 */
	public static final String Execute_Success = "成功";

	/** 执行状态：失败 */
	public static final String Execute_Fail = "失败";
}
