package com.melnelor.data.sql.entities;

import com.querydsl.core.annotations.Generated;
import com.querydsl.core.types.Path;
import com.querydsl.core.types.PathMetadata;
import com.querydsl.core.types.PathMetadataFactory;
import com.querydsl.core.types.dsl.EntityPathBase;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.StringPath;

/**
 * QSqlConfigRelationEntity is a Querydsl query type for SqlConfigRelationEntity
 */
@Generated("com.querydsl.codegen.DefaultEntitySerializer")
public class QSqlConfigRelationEntity extends EntityPathBase<SqlConfigRelationEntity> {

	private static final long serialVersionUID = -1114533333L;

	public static final QSqlConfigRelationEntity sqlConfigRelationEntity = new QSqlConfigRelationEntity("sqlConfigRelationEntity");

	public final StringPath id = createString("id");

	public final StringPath relateSqlConfigId = createString("relateSqlConfigId");

	public final StringPath relationType = createString("relationType");

	public final NumberPath<Integer> sortNo = createNumber("sortNo", Integer.class);

	public final StringPath sqlConfigId = createString("sqlConfigId");

	public QSqlConfigRelationEntity(String variable) {
		super(SqlConfigRelationEntity.class, PathMetadataFactory.forVariable(variable));
	}

	public QSqlConfigRelationEntity(Path<? extends SqlConfigRelationEntity> path) {
		super(path.getType(), path.getMetadata());
	}

	public QSqlConfigRelationEntity(PathMetadata metadata) {
		super(SqlConfigRelationEntity.class, metadata);
	}

}
