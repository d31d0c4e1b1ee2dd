package com.melnelor.data.sql.entities;

import com.querydsl.core.annotations.Generated;
import com.querydsl.core.types.Path;
import com.querydsl.core.types.PathMetadata;
import com.querydsl.core.types.PathMetadataFactory;
import com.querydsl.core.types.dsl.EntityPathBase;
import com.querydsl.core.types.dsl.StringPath;

/**
 * QSqlExecuteEntity is a Querydsl query type for SqlExecuteEntity
 */
@Generated("com.querydsl.codegen.DefaultEntitySerializer")
public class QSqlExecuteEntity extends EntityPathBase<SqlExecuteEntity> {

	private static final long serialVersionUID = -1044293202L;

	public static final QSqlExecuteEntity sqlExecuteEntity = new QSqlExecuteEntity("sqlExecuteEntity");

	public final StringPath id = createString("id");

	public final StringPath params = createString("params");

	public final StringPath sqlConfigId = createString("sqlConfigId");

	public QSqlExecuteEntity(String variable) {
		super(SqlExecuteEntity.class, PathMetadataFactory.forVariable(variable));
	}

	public QSqlExecuteEntity(Path<? extends SqlExecuteEntity> path) {
		super(path.getType(), path.getMetadata());
	}

	public QSqlExecuteEntity(PathMetadata metadata) {
		super(SqlExecuteEntity.class, metadata);
	}

}
