package com.melnelor.data.sql.entities;

import com.querydsl.core.annotations.Generated;
import com.querydsl.core.types.Path;
import com.querydsl.core.types.PathMetadata;
import com.querydsl.core.types.PathMetadataFactory;
import com.querydsl.core.types.dsl.EntityPathBase;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.StringPath;

/**
 * QSqlVariableEntity is a Querydsl query type for SqlVariableEntity
 */
@Generated("com.querydsl.codegen.DefaultEntitySerializer")
public class QSqlVariableEntity extends EntityPathBase<SqlVariableEntity> {

    private static final long serialVersionUID = -1797466551L;

    public static final QSqlVariableEntity sqlVariableEntity = new QSqlVariableEntity("sqlVariableEntity");

    public final StringPath dtype = createString("dtype");

    public final StringPath id = createString("id");

    public final StringPath llike = createString("llike");

    public final StringPath name = createString("name");

    public final StringPath otype = createString("otype");

    public final StringPath rlike = createString("rlike");

    public final NumberPath<Integer> sortNo = createNumber("sortNo", Integer.class);

    public final StringPath sql = createString("sql");

    public final StringPath sqlConfigId = createString("sqlConfigId");

    public QSqlVariableEntity(String variable) {
        super(SqlVariableEntity.class, PathMetadataFactory.forVariable(variable));
    }

    public QSqlVariableEntity(Path<? extends SqlVariableEntity> path) {
        super(path.getType(), path.getMetadata());
    }

    public QSqlVariableEntity(PathMetadata metadata) {
        super(SqlVariableEntity.class, metadata);
    }

}
