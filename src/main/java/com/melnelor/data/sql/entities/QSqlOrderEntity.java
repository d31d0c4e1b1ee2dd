package com.melnelor.data.sql.entities;

import com.querydsl.core.annotations.Generated;
import com.querydsl.core.types.Path;
import com.querydsl.core.types.PathMetadata;
import com.querydsl.core.types.PathMetadataFactory;
import com.querydsl.core.types.dsl.EntityPathBase;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.StringPath;

/**
 * QSqlOrderEntity is a Querydsl query type for SqlOrderEntity
 */
@Generated("com.querydsl.codegen.DefaultEntitySerializer")
public class QSqlOrderEntity extends EntityPathBase<SqlOrderEntity> {

    private static final long serialVersionUID = 1696458823L;

    public static final QSqlOrderEntity sqlOrderEntity = new QSqlOrderEntity("sqlOrderEntity");

    public final StringPath id = createString("id");

    public final StringPath name = createString("name");

    public final StringPath options = createString("options");

    public final NumberPath<Integer> sortNo = createNumber("sortNo", Integer.class);

    public final StringPath sql = createString("sql");

    public final StringPath sqlConfigId = createString("sqlConfigId");

    public QSqlOrderEntity(String variable) {
        super(SqlOrderEntity.class, PathMetadataFactory.forVariable(variable));
    }

    public QSqlOrderEntity(Path<? extends SqlOrderEntity> path) {
        super(path.getType(), path.getMetadata());
    }

    public QSqlOrderEntity(PathMetadata metadata) {
        super(SqlOrderEntity.class, metadata);
    }

}
