package com.melnelor.data.sql.entities;

import com.querydsl.core.annotations.Generated;
import com.querydsl.core.types.Path;
import com.querydsl.core.types.PathMetadata;
import com.querydsl.core.types.PathMetadataFactory;
import com.querydsl.core.types.dsl.EntityPathBase;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.StringPath;

/**
 * QSqlFilterEntity is a Querydsl query type for SqlFilterEntity
 */
@Generated("com.querydsl.codegen.DefaultEntitySerializer")
public class QSqlFilterEntity extends EntityPathBase<SqlFilterEntity> {

	private static final long serialVersionUID = -815346491L;

	public static final QSqlFilterEntity sqlFilterEntity = new QSqlFilterEntity("sqlFilterEntity");

	public final StringPath dtype = createString("dtype");

	public final StringPath id = createString("id");

	public final StringPath llike = createString("llike");

	public final StringPath name = createString("name");

	public final StringPath options = createString("options");

	public final StringPath rlike = createString("rlike");

	public final NumberPath<Integer> sortNo = createNumber("sortNo", Integer.class);

	public final StringPath sql = createString("sql");

	public final StringPath sqlConfigId = createString("sqlConfigId");

	public QSqlFilterEntity(String variable) {
		super(SqlFilterEntity.class, PathMetadataFactory.forVariable(variable));
	}

	public QSqlFilterEntity(Path<? extends SqlFilterEntity> path) {
		super(path.getType(), path.getMetadata());
	}

	public QSqlFilterEntity(PathMetadata metadata) {
		super(SqlFilterEntity.class, metadata);
	}

}
