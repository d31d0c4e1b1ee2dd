/*
 * Converts SQL-config records to and from dom4j XML. Each *2Elements method appends one wrapper
 * child under the given root and one child per item, serialized by XmlUtil.object2Element. Each
 * element2* method finds that wrapper by name and rebuilds a fresh entity per child through
 * XmlUtil.element2Object. Writers take entities for configs and relations but DTOs for filters,
 * variables, options, orders and fields, while every reader returns entities, so a round trip
 * turns DTO data into entity objects. Tag names must match exactly between each writer and reader
 * pair, and all methods are static with no shared state.
 */
package com.melnelor.data.sql.helper;

import com.melnelor.api.data.sql.dto.SqlFieldDTO;
import com.melnelor.api.data.sql.dto.SqlFilterDTO;
import com.melnelor.api.data.sql.dto.SqlOptionDTO;
import com.melnelor.api.data.sql.dto.SqlOrderDTO;
import com.melnelor.api.data.sql.dto.SqlVariableDTO;
import com.melnelor.common.util.XmlUtil;
import com.melnelor.data.sql.entities.SqlConfigEntity;
import com.melnelor.data.sql.entities.SqlConfigRelationEntity;
import com.melnelor.data.sql.entities.SqlFieldEntity;
import com.melnelor.data.sql.entities.SqlFilterEntity;
import com.melnelor.data.sql.entities.SqlOptionEntity;
import com.melnelor.data.sql.entities.SqlOrderEntity;
import com.melnelor.data.sql.entities.SqlVariableEntity;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;

/**
 * 辅助方法
 *
 * 
 */
public class SqlConfigHelper {
	/**
	 * Returns rootElement rather than the new wrapper, so several writers can be chained on one
	 * root. An empty list still leaves an empty "sqlConfigs" wrapper, and a null list throws
	 * NullPointerException in the loop. Calling twice on the same root adds two wrappers.
	 */
	public static Element sqlConfig2Elements(Element rootElement, List<SqlConfigEntity> datas) {
		Element sqlElement = rootElement.addElement("sqlConfigs");
		for (SqlConfigEntity data : datas) {
			XmlUtil.object2Element(sqlElement, data, "sqlConfig");
		}
		return rootElement;
	}

	/**
	 * Uses hyphenated tags ("sql-filters"/"sql-filter"), unlike the camel-case config tags;
	 * element2SqlFilterEntitys reads these exact names back into SqlFilterEntity.
	 */
	public static Element sqlFilters2Elements(Element rootElement, List<SqlFilterDTO> datas) {
		Element sqlElement = rootElement.addElement("sql-filters");
		for (SqlFilterDTO data : datas) {
			XmlUtil.object2Element(sqlElement, data, "sql-filter");
		}
		return rootElement;
	}

	public static Element sqlVariables2Elements(Element rootElement, List<SqlVariableDTO> datas) {
		Element sqlElement = rootElement.addElement("sql-variables");
		for (SqlVariableDTO data : datas) {
			XmlUtil.object2Element(sqlElement, data, "sql-variable");
		}
		return rootElement;
	}

	public static Element sqlOptions2Elements(Element rootElement, List<SqlOptionDTO> datas) {
		Element sqlElement = rootElement.addElement("sql-options");
		for (SqlOptionDTO data : datas) {
			XmlUtil.object2Element(sqlElement, data, "sql-option");
		}
		return rootElement;
	}

	/**
	 * Order DTOs written here come back as SqlOrderEntity through element2SqlOrderEntitys, which
	 * looks for the same "sql-orders"/"sql-order" names.
	 */
	public static Element sqlOrders2Elements(Element rootElement, List<SqlOrderDTO> datas) {
		Element sqlElement = rootElement.addElement("sql-orders");
		for (SqlOrderDTO data : datas) {
			XmlUtil.object2Element(sqlElement, data, "sql-order");
		}
		return rootElement;
	}

	public static Element sqlFields2Elements(Element rootElement, List<SqlFieldDTO> datas) {
		Element sqlElement = rootElement.addElement("sql-fields");
		for (SqlFieldDTO data : datas) {
			XmlUtil.object2Element(sqlElement, data, "sql-field");
		}
		return rootElement;
	}

	/**
	 * Relations are written as entities, and element2SqlConfigRelationEntitys reads the same
	 * "sql-relations"/"sql-relation" tags back.
	 */
	public static Element sqlConfigRelations2Elements(Element rootElement, List<SqlConfigRelationEntity> datas) {
		Element sqlElement = rootElement.addElement("sql-relations");
		for (SqlConfigRelationEntity data : datas) {
			XmlUtil.object2Element(sqlElement, data, "sql-relation");
		}
		return rootElement;
	}

	/**
	 * Returns an empty list, never null, when no "sqlConfigs" wrapper exists. dom4j
	 * element(String) returns only the first matching child, so a second wrapper left by a
	 * repeated write is ignored.
	 */
	public static List<SqlConfigEntity> element2SqlConfigEntitys(Element rootElement) {
		List<SqlConfigEntity> result = new ArrayList<>();
		Element sqlElement = rootElement.element("sqlConfigs");
		if (sqlElement == null) {
			return result;
		}
		// elements(name) returns only direct children with this tag, in document order, so
		// children with other names are skipped.
		List<Element> elements = sqlElement.elements("sqlConfig");
		for (Element elm : elements) {
			SqlConfigEntity entity = new SqlConfigEntity();
			// A fresh instance is handed to element2Object and its result is cast back; if that
			// result were not a SqlConfigEntity the cast would throw ClassCastException.
			entity = (SqlConfigEntity) XmlUtil.element2Object(elm, entity);
			result.add(entity);
		}
		return result;
	}

	public static List<SqlFilterEntity> element2SqlFilterEntitys(Element rootElement) {
		List<SqlFilterEntity> result = new ArrayList<>();
		Element sqlElement = rootElement.element("sql-filters");
		if (sqlElement == null) {
			return result;
		}
		List<Element> elements = sqlElement.elements("sql-filter");
		for (Element elm : elements) {
			SqlFilterEntity entity = new SqlFilterEntity();
			entity = (SqlFilterEntity) XmlUtil.element2Object(elm, entity);
			result.add(entity);
		}
		return result;
	}

	/**
	 * Same lookup as the other readers: with no "sql-variables" wrapper the result is empty,
	 * otherwise there is one SqlVariableEntity per "sql-variable" child.
	 */
	public static List<SqlVariableEntity> element2SqlVariableEntitys(Element rootElement) {
		List<SqlVariableEntity> result = new ArrayList<>();
		Element sqlElement = rootElement.element("sql-variables");
		if (sqlElement == null) {
			return result;
		}
		List<Element> elements = sqlElement.elements("sql-variable");
		for (Element elm : elements) {
			SqlVariableEntity entity = new SqlVariableEntity();
			entity = (SqlVariableEntity) XmlUtil.element2Object(elm, entity);
			result.add(entity);
		}
		return result;
	}

	public static List<SqlOptionEntity> element2SqlOptionEntitys(Element rootElement) {
		List<SqlOptionEntity> result = new ArrayList<>();
		Element sqlElement = rootElement.element("sql-options");
		if (sqlElement == null) {
			return result;
		}
		List<Element> elements = sqlElement.elements("sql-option");
		for (Element elm : elements) {
			SqlOptionEntity entity = new SqlOptionEntity();
			entity = (SqlOptionEntity) XmlUtil.element2Object(elm, entity);
			result.add(entity);
		}
		return result;
	}

	public static List<SqlOrderEntity> element2SqlOrderEntitys(Element rootElement) {
		List<SqlOrderEntity> result = new ArrayList<>();
		Element sqlElement = rootElement.element("sql-orders");
		if (sqlElement == null) {
			return result;
		}
		List<Element> elements = sqlElement.elements("sql-order");
		for (Element elm : elements) {
			SqlOrderEntity entity = new SqlOrderEntity();
			entity = (SqlOrderEntity) XmlUtil.element2Object(elm, entity);
			result.add(entity);
		}
		return result;
	}

	public static List<SqlFieldEntity> element2SqlFieldEntitys(Element rootElement) {
		List<SqlFieldEntity> result = new ArrayList<>();
		Element sqlElement = rootElement.element("sql-fields");
		if (sqlElement == null) {
			return result;
		}
		List<Element> elements = sqlElement.elements("sql-field");
		for (Element elm : elements) {
			SqlFieldEntity entity = new SqlFieldEntity();
			entity = (SqlFieldEntity) XmlUtil.element2Object(elm, entity);
			result.add(entity);
		}
		return result;
	}

	/**
	 * Pairs with sqlConfigRelations2Elements; returns an empty list when "sql-relations" is
	 * missing.
	 */
	public static List<SqlConfigRelationEntity> element2SqlConfigRelationEntitys(Element rootElement) {
		List<SqlConfigRelationEntity> result = new ArrayList<>();
		Element sqlElement = rootElement.element("sql-relations");
		if (sqlElement == null) {
			return result;
		}
		List<Element> elements = sqlElement.elements("sql-relation");
		for (Element elm : elements) {
			SqlConfigRelationEntity entity = new SqlConfigRelationEntity();
			entity = (SqlConfigRelationEntity) XmlUtil.element2Object(elm, entity);
			result.add(entity);
		}
		return result;
	}
}
