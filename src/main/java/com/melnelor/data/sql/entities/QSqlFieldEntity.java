package com.melnelor.data.sql.entities;

import com.querydsl.core.annotations.Generated;
import com.querydsl.core.types.Path;
import com.querydsl.core.types.PathMetadata;
import com.querydsl.core.types.PathMetadataFactory;
import com.querydsl.core.types.dsl.EntityPathBase;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.StringPath;

/**
 * QSqlFieldEntity is a Querydsl query type for SqlFieldEntity
 */
@Generated("com.querydsl.codegen.DefaultEntitySerializer")
public class QSqlFieldEntity extends EntityPathBase<SqlFieldEntity> {

	private static final long serialVersionUID = 424939763L;

	public static final QSqlFieldEntity sqlFieldEntity = new QSqlFieldEntity("sqlFieldEntity");

	public final StringPath dtype = createString("dtype");

	public final StringPath id = createString("id");

	public final StringPath jsScript = createString("jsScript");

	public final NumberPath<Integer> sortNo = createNumber("sortNo", Integer.class);

	public final StringPath sourceName = createString("sourceName");

	public final StringPath sqlConfigId = createString("sqlConfigId");

	public final StringPath targetName = createString("targetName");

	public final StringPath title = createString("title");

	public QSqlFieldEntity(String variable) {
		super(SqlFieldEntity.class, PathMetadataFactory.forVariable(variable));
	}

	public QSqlFieldEntity(Path<? extends SqlFieldEntity> path) {
		super(path.getType(), path.getMetadata());
	}

	public QSqlFieldEntity(PathMetadata metadata) {
		super(SqlFieldEntity.class, metadata);
	}

}
