package com.melnelor.data.sql.entities;

import com.querydsl.core.annotations.Generated;
import com.querydsl.core.types.Path;
import com.querydsl.core.types.PathMetadata;
import com.querydsl.core.types.PathMetadataFactory;
import com.querydsl.core.types.dsl.DateTimePath;
import com.querydsl.core.types.dsl.EntityPathBase;
import com.querydsl.core.types.dsl.StringPath;

import java.util.Date;

/**
 * QSqlConfigLogEntity is a Querydsl query type for SqlConfigLogEntity
 */
@Generated("com.querydsl.codegen.DefaultEntitySerializer")
public class QSqlConfigLogEntity extends EntityPathBase<SqlConfigLogEntity> {

	private static final long serialVersionUID = -1751830629L;

	public static final QSqlConfigLogEntity sqlConfigLogEntity = new QSqlConfigLogEntity("sqlConfigLogEntity");

	public final StringPath configInfo = createString("configInfo");

	public final StringPath configRelation = createString("configRelation");

	public final DateTimePath<Date> createTime = createDateTime("createTime", Date.class);

	public final StringPath description = createString("description");

	public final StringPath id = createString("id");

	public final StringPath loginName = createString("loginName");

	public final StringPath sqlConfigId = createString("sqlConfigId");

	public final StringPath userName = createString("userName");

	public QSqlConfigLogEntity(String variable) {
		super(SqlConfigLogEntity.class, PathMetadataFactory.forVariable(variable));
	}

	public QSqlConfigLogEntity(Path<? extends SqlConfigLogEntity> path) {
		super(path.getType(), path.getMetadata());
	}

	public QSqlConfigLogEntity(PathMetadata metadata) {
		super(SqlConfigLogEntity.class, metadata);
	}

}
