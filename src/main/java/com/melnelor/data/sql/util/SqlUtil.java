/*
 * Helps run JPA and Hibernate queries: it binds named or positional parameters, maps type names to
 * Hibernate types, reads result rows as maps and assembles SQL text from a configuration. The
 * JPA-level setParameters and setParameter overloads check whether the query is a Hibernate Query
 * and, if so, hand off to the Hibernate overloads. Those overloads bind byte arrays with a binary
 * type, and for named parameters they expand other arrays and collections into parameter lists.
 * mixSql joins the main SQL with the selected filter SQL, gathers option names from the caller and
 * from the chosen filters and orders, then fills or erases the option markers.
 */
package com.melnelor.data.sql.util;

import com.melnelor.api.data.sql.dto.SqlConfigDTO;
import com.melnelor.api.data.sql.dto.SqlFilterDTO;
import com.melnelor.api.data.sql.dto.SqlOptionDTO;
import com.melnelor.api.data.sql.dto.SqlOrderDTO;
import com.melnelor.common.util.ParseUtil;
import com.melnelor.common.util.StringUtil;
import com.melnelor.common.util.TypeUtil;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.stream.IntStream;

import javax.persistence.PersistenceException;
import javax.persistence.Query;

import org.hibernate.query.internal.NativeQueryImpl;
import org.hibernate.transform.Transformers;
import org.hibernate.type.BinaryType;
import org.hibernate.type.StandardBasicTypes;
import org.hibernate.type.Type;
import org.hibernate.type.WrapperBinaryType;

public class SqlUtil {
	
	/**
	 * A null query or null map skips binding entirely; otherwise each entry is bound under its
	 * key.
	 */
	public static void setParameters(Query query,Map<String,Object> args) {
		if(query == null || args == null) {
			return;
		}
		if(query instanceof org.hibernate.query.Query) {
			setParameters((org.hibernate.query.Query<?>)query,args);
		}else {
			Object value = null;
			for(String key:args.keySet()) {
				value = args.get(key);
				query.setParameter(key, value);
			}
		}
		
	}

	/**
	 * Binds args[i] at position i, so positions start at 0.
	 */
	public static void setParameters(Query query,Object[] args) {
		if(query == null || args == null) {
			return;
		}
		if(query instanceof org.hibernate.query.Query) {
			setParameters((org.hibernate.query.Query<?>)query,args);
		}else {
			for(int i=0;i<args.length;i++) {
				query.setParameter(i, args[i]);
			}
		}
	}
	
	/**
	 * pos starts at -1 and is incremented before use, so the first element is bound at 0, in the
	 * collection's iteration order.
	 */
	public static void setParameters(Query query,Collection<?> args) {
		if(query == null || args == null) {
			return;
		}
		if(query instanceof org.hibernate.query.Query) {
			setParameters((org.hibernate.query.Query<?>)query,args);
		}else {
			int pos = -1;
			for(Object arg:args) {
				pos++;
				query.setParameter(pos, arg);
			}
		}
	}
	
	public static void setParameters(org.hibernate.query.Query<?> query,Map<String,Object> args) {
		if(query == null || args == null) {
			return;
		}
		Object value = null;
		for(String key:args.keySet()) {
			value = args.get(key);
			setParameter(query,key,value);
		}
	}

	public static void setParameters(org.hibernate.query.Query<?> query,Object[] args) {
		if(query == null || args == null) {
			return;
		}
		for(int i=0;i<args.length;i++) {
			setParameter(query,i,args[i]);
		}
	}
	
	public static void setParameters(org.hibernate.query.Query<?> query,Collection<?> args) {
		if(query == null || args == null) {
			return;
		}
		int pos = -1;
		for(Object arg:args) {
			pos++;
			setParameter(query,pos,arg);
		}
	}
		
	public static void setParameter(Query query,String name,Object value) {
		if(query instanceof org.hibernate.query.Query) {
			setParameter((org.hibernate.query.Query<?>)query,name,value);
		}else {
			query.setParameter(name, value);
		}
	}
	
	/**
	 * The byte-array test must come before the isArray branch. A byte[] is also an array and would
	 * otherwise be expanded into a list of single bytes. For example, new byte[]{1,2} is bound as
	 * one binary value, while new int[]{1,2} becomes the list [1,2]. Byte[] uses WrapperBinaryType
	 * and byte[] uses BinaryType.
	 */
	public static void setParameter(org.hibernate.query.Query<?> query,String name,Object value) {
		if(value == null) {
			query.setParameter(name, value);
		}else if(value.getClass().getName().equals(byte[].class.getName()) || value.getClass().getName().equals(Byte[].class.getName())){
			query.setParameter(name, value, value instanceof Byte[] ? WrapperBinaryType.INSTANCE : BinaryType.INSTANCE);
		}else if(value.getClass().isArray()) {
			// Reflection copies each element, so primitive arrays such as int[] arrive as boxed
			// Object[] elements.
			query.setParameterList(name, IntStream.range(0, Array.getLength(value)).mapToObj(i -> Array.get(value, i)).toArray());
		}else if(value instanceof Collection) {
			query.setParameterList(name, (Collection<?>)value);
		}else {
			query.setParameter(name, value);
		}
	}
	
	/**
	 * Unlike the named variant, arrays other than byte arrays and collections are not expanded
	 * here; they are passed to setParameter unchanged.
	 */
	public static void setParameter(org.hibernate.query.Query<?> query,int position,Object value) {
		if(value == null) {
			query.setParameter(position, value);
		}else if(value.getClass().getName().equals(byte[].class.getName()) || value.getClass().getName().equals(Byte[].class.getName())){
			query.setParameter(position, value, value instanceof Byte[] ? WrapperBinaryType.INSTANCE : BinaryType.INSTANCE);
		}else {
			query.setParameter(position, value);
		}
	}
	
	/**
	 * Matching is exact and case-sensitive, so "Integer", an unknown name or null all yield
	 * STRING.
	 */
	public static Type getHibernateType(String dataType) {
		if("nstring".equals(dataType)) {
			return StandardBasicTypes.NSTRING;
		}else if("string".equals(dataType)) {
			return StandardBasicTypes.STRING;
		}else if("integer".equals(dataType)) {
			return StandardBasicTypes.INTEGER;
		}else if("long".equals(dataType)) {
			return StandardBasicTypes.LONG;
		}else if("double".equals(dataType)) {
			return StandardBasicTypes.DOUBLE;
		}else if("float".equals(dataType)) {
			return StandardBasicTypes.FLOAT;
		}else if("date".equals(dataType)) {
			return StandardBasicTypes.DATE;
		}else if("timestamp".equals(dataType)) {
			return StandardBasicTypes.TIMESTAMP;
		}else if("time".equals(dataType)) {
			return StandardBasicTypes.TIME;
		}else if("binary".equals(dataType)) {
			return StandardBasicTypes.BINARY;
		}else {
			return StandardBasicTypes.STRING;
		}
	}
	
	/**
	 * Native queries get the ALIAS_TO_ENTITY_MAP transformer, so each row becomes a map keyed by
	 * column alias. Other queries return getResultList unchecked, whatever row type it holds.
	 */
	public static List<Map<String,Object>> toListMap(Query query) {
		NativeQueryImpl nQuery = null;
		try {
			nQuery = query.unwrap(NativeQueryImpl.class);
		}catch(PersistenceException e) {
			// not a native query: read by getResultList below
		}
		// Also covers a query that is itself the native implementation.
		if(query instanceof NativeQueryImpl) {
			nQuery = (NativeQueryImpl)query;
		}
		List<Map<String, Object>> list = null;
		if(nQuery != null) {
			list = nQuery.setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP).list();
		}else {
			list = query.getResultList();
		}
        return list;
	}
	
	public static Object getValue(Object value,String dtype) {
		String javaType = TypeUtil.getJavaType(dtype);
		// An Integer bound for a String[] type is first turned into text, so 5 becomes "5" before
		// parsing.
		if(String[].class.getName().equals(javaType) && value instanceof Integer) {
			value = String.valueOf(value);
		}
		value = ParseUtil.parseValue(value, javaType);
		// empty arrays and collections count as no value
		if(value != null && value.getClass().isArray() && Array.getLength(value) == 0) {
			value = null;
		}else if(value != null && value instanceof Collection && ((Collection)value).size() == 0) {
			value = null;
		}
		return value;
	}
	
	/**
	 * Adds each non-blank item trimmed and lowercased, so " Active" becomes "active". This matches
	 * the lowercase comparison in mixSql.
	 */
	private static void appendArray(List<String> list,String[] items,boolean ignoreBlank,boolean ignoreCase) {
		if(list == null || items == null) {
			return;
		}
		for(String item:items) {
			if(StringUtil.isNotBlank(item)) {
				list.add(item.trim().toLowerCase());
			}
		}
	}
	
	/**
	 * Same normalisation as appendArray, applied to a collection.
	 */
	private static void appendList(List<String> list,Collection<String> items,boolean ignoreBlank,boolean ignoreCase) {
		if(list == null || items == null) {
			return;
		}
		for(String item:items) {
			if(StringUtil.isNotBlank(item)) {
				list.add(item.trim().toLowerCase());
			}
		}
	}
	
	public static String mixSql(SqlConfigDTO sqlConfig,Collection<String> filterKeys,Collection<String> optionKeys,Collection<String> orderKeys) {
		StringBuffer sb = new StringBuffer();
		sb.append(sqlConfig.getSqlMain() == null ? "" : sqlConfig.getSqlMain());
		
		List<String> selectedOptionKeys = new ArrayList<String>();
		// Caller-chosen option keys are normalised first; filters and orders add more below.
		appendList(selectedOptionKeys,optionKeys,true,true);
		
		List<SqlFilterDTO> filters = sqlConfig.getFilters();
		if(filterKeys != null && filterKeys.size() > 0 && filters != null && filters.size() > 0) {
			Map<String,SqlFilterDTO> filterMap = new HashMap<String,SqlFilterDTO>();
			for(SqlFilterDTO filter:filters) {
				// Names are lowercased for case-insensitive lookup; with duplicate names, the
				// later filter wins.
				filterMap.put(filter.getName().toLowerCase(), filter);
			}
			SqlFilterDTO filter = null;
			
			// Filter SQL is appended in the caller's key order, each piece preceded by a space.
			// Unknown keys are skipped.
			for(String filterKey:filterKeys) {
				filter = filterMap.get(filterKey.toLowerCase());
				if(filter == null) {
					continue;
				}
				if(StringUtil.isNotBlank(filter.getOptions())) {
					// A filter's options field is a comma-separated list of option names that the
					// filter turns on.
					appendArray(selectedOptionKeys,filter.getOptions().split(","),true,true);
				}
				
				sb.append(" ");
				sb.append(filter.getSql());
			}
		}
		
		List<SqlOrderDTO> orders = sqlConfig.getOrders();
		// Orders add no SQL text of their own; they only switch on their listed options.
		if( orderKeys != null && orderKeys.size() > 0 && orders != null) {
			Map<String,SqlOrderDTO> orderMap = new HashMap<String,SqlOrderDTO>();
			for(SqlOrderDTO order:orders) {
				orderMap.put(order.getName().toLowerCase(), order);
			}
			SqlOrderDTO order = null;
			for(String orderKey:orderKeys) {
				order = orderMap.get(orderKey.toLowerCase());
				if(order == null) {
					continue;
				}
				if(StringUtil.isNotBlank(order.getOptions())) {
					appendArray(selectedOptionKeys,order.getOptions().split(","),true,true);
				}
			}
		}
		
		String sql = sb.toString();
		List<SqlOptionDTO> options = sqlConfig.getOptions();
		if(options != null && options.size() > 0) {
			String placeHolder = null;
			
			// each option is marked in the sql as "??name": selected options are filled in, the rest removed
			for(SqlOptionDTO option:options) {
				// The trailing \b stops the marker "??sort" from matching inside "??sortDesc". The
				// name is inserted into the regex as written.
				placeHolder = "\\?\\?"+option.getName()+"\\b";
				// Selection is checked on the lowercased name, but the marker match itself is
				// case-sensitive.
				if(selectedOptionKeys.contains(option.getName().toLowerCase())) {
					// quoteReplacement keeps any $ or \ in the option SQL literal. For example,
					// "where 1=1 ??active" with option active = "and a=1" selected becomes "where
					// 1=1  and a=1 ".
					sql = sql.replaceAll(placeHolder, Matcher.quoteReplacement(" "+option.getSql()+" "));
				}else {
					// Markers for unselected options are replaced by a single space.
					sql = sql.replaceAll(placeHolder, " ");
				}
			}
		}
		
		return sql;
	}
	
}
