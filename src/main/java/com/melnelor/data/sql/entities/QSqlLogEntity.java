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
 * QSqlLogEntity is a Querydsl query type for SqlLogEntity
 */
@Generated("com.querydsl.codegen.DefaultEntitySerializer")
public class QSqlLogEntity extends EntityPathBase<SqlLogEntity> {

	private static final long serialVersionUID = -563013315L;

	public static final QSqlLogEntity sqlLogEntity = new QSqlLogEntity("sqlLogEntity");

	public final DateTimePath<Date> beginTime = createDateTime("beginTime", Date.class);

	public final StringPath clientIp = createString("clientIp");

	public final StringPath contextPath = createString("contextPath");

	public final StringPath elapseTime = createString("elapseTime");

	public final DateTimePath<Date> endTime = createDateTime("endTime", Date.class);

	public final StringPath errorMessage = createString("errorMessage");

	public final StringPath id = createString("id");

	public final StringPath loginName = createString("loginName");

	public final StringPath params = createString("params");

	public final StringPath serveIp = createString("serveIp");

	public final StringPath sqlConfigId = createString("sqlConfigId");

	public final StringPath state = createString("state");

	public final StringPath url = createString("url");

	public final StringPath userName = createString("userName");

	public QSqlLogEntity(String variable) {
		super(SqlLogEntity.class, PathMetadataFactory.forVariable(variable));
	}

	public QSqlLogEntity(Path<? extends SqlLogEntity> path) {
		super(path.getType(), path.getMetadata());
	}

	public QSqlLogEntity(PathMetadata metadata) {
		super(SqlLogEntity.class, metadata);
	}

}
