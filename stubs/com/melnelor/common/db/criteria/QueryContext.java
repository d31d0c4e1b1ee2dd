/*
 * Small working replacement of the maker's common library (com.melnelor.common), which cannot be had.
 */
package com.melnelor.common.db.criteria;

import com.melnelor.common.util.ParseUtil;
import com.melnelor.common.util.StringUtil;
import com.querydsl.core.Tuple;
import com.querydsl.core.types.EntityPath;
import com.querydsl.core.types.Expression;
import com.querydsl.core.types.Operation;
import com.querydsl.core.types.Ops;
import com.querydsl.core.types.OrderSpecifier;
import com.querydsl.core.types.Path;
import com.querydsl.core.types.Predicate;
import com.querydsl.core.types.dsl.BooleanExpression;
import com.querydsl.core.types.dsl.Expressions;
import com.querydsl.core.types.dsl.StringPath;
import com.querydsl.jpa.impl.JPAQuery;

import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.BeanWrapperImpl;

/**
 * 一个 QueryDSL JPA 查询：条件逐个加在同一个查询上，结果可取为实体、复制成其他类或按列名取为 Map
 */
public class QueryContext<T> {

	private final JPAQuery<T> query;
	private final Expression<?>[] columns;

	QueryContext(JPAQuery<T> query, Expression<?>... columns) {
		this.query = query;
		this.columns = columns;
	}

	public QueryContext<T> from(EntityPath<?>... sources) {
		query.from(sources);
		return this;
	}

	public QueryContext<T> innerJoin(EntityPath<?> target) {
		query.innerJoin(target);
		return this;
	}

	public QueryContext<T> on(Predicate... conditions) {
		query.on(conditions);
		return this;
	}

	public QueryContext<T> where(Predicate... conditions) {
		query.where(conditions);
		return this;
	}

	/**
	 * 搜索文本不为空时，任一路径模糊匹配该文本
	 */
	public QueryContext<T> where(QueryFilter filter, StringPath... paths) {
		if (filter != null && StringUtil.isNotBlank(filter.getSearchText()) && paths.length > 0) {
			String text = "%" + filter.getSearchText().trim() + "%";
			BooleanExpression[] likes = new BooleanExpression[paths.length];
			for (int i = 0; i < paths.length; i++) {
				likes[i] = paths[i].like(text);
			}
			query.where(Expressions.anyOf(likes));
		}
		return this;
	}

	public QueryContext<T> orderBy(OrderSpecifier<?>... orders) {
		query.orderBy(orders);
		return this;
	}

	public QueryContext<T> groupBy(Expression<?>... expressions) {
		query.groupBy(expressions);
		return this;
	}

	public QueryContext<T> limit(Integer limit) {
		if (limit != null) {
			query.limit(limit);
		}
		return this;
	}

	public QueryContext<T> distinct() {
		query.distinct();
		return this;
	}

	public QueryContext<T> page(QueryFilter filter) {
		if (filter != null && filter.getPageSize() != null && filter.getPageSize() > 0) {
			int pageIndex = filter.getPageIndex() == null || filter.getPageIndex() < 1 ? 1 : filter.getPageIndex();
			query.offset((long) (pageIndex - 1) * filter.getPageSize()).limit(filter.getPageSize());
		}
		return this;
	}

	public T first() {
		return query.fetchFirst();
	}

	public <R> R first(Class<R> cls) {
		return ParseUtil.parseValue(cls, first());
	}

	public List<T> toList() {
		return query.fetch();
	}

	public <R> List<R> toList(Class<R> cls) {
		return ParseUtil.parseList(cls, toList());
	}

	public List<Map<String, Object>> toListMap() {
		List<Map<String, Object>> result = new ArrayList<>();
		for (T row : toList()) {
			Object[] values = row instanceof Tuple ? ((Tuple) row).toArray() : new Object[] { row };
			Map<String, Object> map = new HashMap<>();
			for (int i = 0; i < columns.length; i++) {
				put(map, columns[i], values[i]);
			}
			result.add(map);
		}
		return result;
	}

	public <R> QueryResult<R> toQueryResult(Class<R> cls) {
		QueryResult<R> result = new QueryResult<>();
		result.setRows(toList(cls));
		result.setTotal(query.fetchCount());
		return result;
	}

	public QueryResult<Map<String, Object>> toQueryResultMap() {
		QueryResult<Map<String, Object>> result = new QueryResult<>();
		result.setRows(toListMap());
		result.setTotal(query.fetchCount());
		return result;
	}

	// an entity spreads its properties into the map; any other column is keyed by its alias or its path name
	private static void put(Map<String, Object> map, Expression<?> column, Object value) {
		if (column instanceof EntityPath) {
			if (value != null) {
				BeanWrapperImpl entity = new BeanWrapperImpl(value);
				for (PropertyDescriptor property : entity.getPropertyDescriptors()) {
					if (property.getReadMethod() != null && !"class".equals(property.getName())) {
						map.put(property.getName(), entity.getPropertyValue(property.getName()));
					}
				}
			}
		} else if (column instanceof Operation && ((Operation<?>) column).getOperator() == Ops.ALIAS) {
			map.put(((Path<?>) ((Operation<?>) column).getArg(1)).getMetadata().getName(), value);
		} else if (column instanceof Path) {
			map.put(((Path<?>) column).getMetadata().getName(), value);
		} else {
			map.put(column.toString(), value);
		}
	}
}
