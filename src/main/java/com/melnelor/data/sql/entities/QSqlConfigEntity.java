package com.melnelor.data.sql.entities;

import com.querydsl.core.annotations.Generated;
import com.querydsl.core.types.Path;
import com.querydsl.core.types.PathMetadata;
import com.querydsl.core.types.PathMetadataFactory;
import com.querydsl.core.types.dsl.BooleanPath;
import com.querydsl.core.types.dsl.DateTimePath;
import com.querydsl.core.types.dsl.EntityPathBase;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.StringPath;

import java.util.Date;

/**
 * QSqlConfigEntity is a Querydsl query type for SqlConfigEntity
 */
@Generated("com.querydsl.codegen.DefaultEntitySerializer")
public class QSqlConfigEntity extends EntityPathBase<SqlConfigEntity> {

	private static final long serialVersionUID = 1545798927L;

	public static final QSqlConfigEntity sqlConfigEntity = new QSqlConfigEntity("sqlConfigEntity");

	public final BooleanPath control = createBoolean("control");

	public final DateTimePath<Date> createTime = createDateTime("createTime", Date.class);

	public final StringPath desc = createString("desc");

	public final StringPath groupPath = createString("groupPath");

	public final StringPath id = createString("id");

	public final NumberPath<Integer> maxSize = createNumber("maxSize", Integer.class);

	public final DateTimePath<Date> modifyTime = createDateTime("modifyTime", Date.class);

	public final StringPath name = createString("name");

	public final StringPath nick = createString("nick");

	public final BooleanPath published = createBoolean("published");

	public final BooleanPath recordLog = createBoolean("recordLog");

	public final StringPath repositoryName = createString("repositoryName");

	public final StringPath sqlMain = createString("sqlMain");

	public final StringPath sqlOrder = createString("sqlOrder");

	public final StringPath type = createString("type");

	public QSqlConfigEntity(String variable) {
		super(SqlConfigEntity.class, PathMetadataFactory.forVariable(variable));
	}

	public QSqlConfigEntity(Path<? extends SqlConfigEntity> path) {
		super(path.getType(), path.getMetadata());
	}

	public QSqlConfigEntity(PathMetadata metadata) {
		super(SqlConfigEntity.class, metadata);
	}

}
