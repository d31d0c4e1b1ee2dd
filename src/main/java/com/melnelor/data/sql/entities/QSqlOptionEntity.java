package com.melnelor.data.sql.entities;

import com.querydsl.core.annotations.Generated;
import com.querydsl.core.types.Path;
import com.querydsl.core.types.PathMetadata;
import com.querydsl.core.types.PathMetadataFactory;
import com.querydsl.core.types.dsl.EntityPathBase;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.StringPath;

/**
 * QSqlOptionEntity is a Querydsl query type for SqlOptionEntity
 */
@Generated("com.querydsl.codegen.DefaultEntitySerializer")
public class QSqlOptionEntity extends EntityPathBase<SqlOptionEntity> {

    private static final long serialVersionUID = -1519118334L;

    public static final QSqlOptionEntity sqlOptionEntity = new QSqlOptionEntity("sqlOptionEntity");

    public final StringPath id = createString("id");

    public final StringPath name = createString("name");

    public final NumberPath<Integer> sortNo = createNumber("sortNo", Integer.class);

    public final StringPath sql = createString("sql");

    public final StringPath sqlConfigId = createString("sqlConfigId");

    public QSqlOptionEntity(String variable) {
        super(SqlOptionEntity.class, PathMetadataFactory.forVariable(variable));
    }

    public QSqlOptionEntity(Path<? extends SqlOptionEntity> path) {
        super(path.getType(), path.getMetadata());
    }

    public QSqlOptionEntity(PathMetadata metadata) {
        super(SqlOptionEntity.class, metadata);
    }

}
