/*
 * Small working replacement of the maker's common library (com.melnelor.common), which cannot be had.
 */
package com.melnelor.common.db.criteria;

import com.querydsl.core.Tuple;
import com.querydsl.core.types.EntityPath;
import com.querydsl.core.types.Expression;
import com.querydsl.jpa.impl.JPADeleteClause;
import com.querydsl.jpa.impl.JPAQuery;

import javax.persistence.EntityManager;

/**
 * QueryDSL JPA 查询的入口
 */
public class JpaQuery {

	public static <T> QueryContext<T> select(EntityManager em, Expression<T> expression) {
		return new QueryContext<>(new JPAQuery<>(em).select(expression), expression);
	}

	public static QueryContext<Tuple> select(EntityManager em, Expression<?>... expressions) {
		return new QueryContext<>(new JPAQuery<>(em).select(expressions), expressions);
	}

	public static JPADeleteClause delete(EntityManager em, EntityPath<?> entity) {
		return new JPADeleteClause(em, entity);
	}
}
