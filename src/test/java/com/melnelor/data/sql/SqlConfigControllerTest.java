/*
 * Exercises the /sqlConfig endpoints that manage SQL configurations and their parts over HTTP:
 * search and paging, saving with timestamps, the five part kinds with their sort order, relations
 * between configurations, cascade removal, field generation from result columns, and one
 * in-process call through the remote service bean. Each test saves its own configurations and
 * checks results through the same endpoints or directly in the tables with JDBC. The part and
 * relation helpers build the bodies the save endpoints accept.
 */
package com.melnelor.data.sql;

import static org.assertj.core.api.Assertions.assertThat;

import com.melnelor.api.data.sql.DataSqlEnum;
import com.melnelor.api.data.sql.dto.SqlConfigDTO;
import com.melnelor.api.data.sql.remote.SqlConfigRemoteService;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class SqlConfigControllerTest extends ApiTestBase {

	private static final String QUERY = DataSqlEnum.ConfigType_Query_Default;

	@Autowired
	private SqlConfigRemoteService sqlConfigRemoteService;

	/**
	 * Keeps the names in row order, so assertions can check order as well as membership.
	 */
	private static List<Object> names(List<Map<String, Object>> rows) {
		return rows.stream().map(row -> row.get("name")).collect(Collectors.toList());
	}

	@Test
	void listAllSqlConfigPagesTheTextMatchesInCreationOrder() {
		saveConfig("listFirst", QUERY, "select 1", "desc", "the zeta report");
		saveConfig("listSecond", QUERY, "select 1", "nick", "zeta");
		saveConfig("listThird", QUERY, "select 1", "groupPath", "zeta/group");
		saveConfig("listOther", QUERY, "select 1");

		// "zeta" appears in desc, nick and groupPath of three configurations but not in listOther;
		// pages are 1-based, so page 1 of size 2 holds the first two created and page 2 the third.
		Map<String, Object> first = post("/sqlConfig/listAllSqlConfig", map("searchText", "zeta", "pageIndex", 1, "pageSize", 2));
		Map<String, Object> second = post("/sqlConfig/listAllSqlConfig", map("searchText", "zeta", "pageIndex", 2, "pageSize", 2));

		// total counts every match, 3, although page one holds only 2 rows.
		assertThat(first.get("total")).isEqualTo(3);
		assertThat(names(rows(first))).containsExactly("listFirst", "listSecond");
		assertThat(names(rows(second))).containsExactly("listThird");
	}

	@Test
	void searchSqlConfigWithTypeKeepsTheTypesAndLeavesOutTheGivenConfiguration() {
		String self = saveConfig("typedSelf", QUERY, "select 1");
		saveConfig("typedQuery", QUERY, "select 1");
		saveConfig("typedExecute", DataSqlEnum.ConfigType_Execute_Default, "delete from nothing");
		saveConfig("typedProcedure", DataSqlEnum.ConfigType_Query_Procedure, "{call p(?)}");

		// type is repeated to send a list; the procedure type is not in it and sqlConfigId
		// excludes the configuration itself, so of the four "typed" names only two remain.
		Map<String, Object> page = post("/sqlConfig/searchSqlConfigWithType?sqlConfigId=" + self + "&type=" + QUERY
				+ "&type=" + DataSqlEnum.ConfigType_Execute_Default, map("searchText", "typed"));

		assertThat(names(rows(page))).containsExactlyInAnyOrder("typedQuery", "typedExecute");
	}

	@Test
	void saveSqlConfigSetsTimesAndAModificationKeepsTheCreationTime() {
		String id = saveConfig("savedTimes", QUERY, "select 1", "groupPath", "groupA");
		saveConfig("savedTimesToo", QUERY, "select 1", "groupPath", "groupA");
		saveConfig("savedNoGroup", QUERY, "select 1");
		saveConfig("savedBlankGroup", QUERY, "select 1", "groupPath", "");
		// Read back so the server-set times can be compared; a fresh save gives createTime and
		// modifyTime the same value.
		Map<String, Object> saved = get("/sqlConfig/getSqlConfigById?id=" + id);

		saved.put("nick", "changed");
		// The posted record carries its id, so this save updates it instead of adding a new
		// configuration.
		Map<String, Object> modified = post("/sqlConfig/saveSqlConfig", saved);

		assertThat(saved.get("createTime")).isNotNull().isEqualTo(saved.get("modifyTime"));
		assertThat(modified.get("createTime")).isEqualTo(saved.get("createTime"));
		assertThat(modified.get("modifyTime")).isNotEqualTo(saved.get("modifyTime"));
		assertThat(get("/sqlConfig/getSqlConfigById?id=" + id)).containsEntry("nick", "changed");
		// Group paths come back distinct and without the null and empty values stored by
		// savedNoGroup and savedBlankGroup.
		assertThat(rest.getForObject("/sqlConfig/getGroupPaths", List.class)).contains("groupA").doesNotHaveDuplicates()
				.doesNotContainNull().doesNotContain("");
	}

	@Test
	void eachPartIsSavedReadListedInSortOrderAndRemoved() {
		String id = saveConfig("parts", QUERY, "select 1");
		// All five kinds share the endpoint names save, list...ByConfigs, get...ById,
		// get...ByName, remove...ByIds and remove...ByConfigs.
		for (String part : new String[] { "SqlFilter", "SqlOption", "SqlOrder", "SqlVariable", "SqlField" }) {
			boolean field = part.equals("SqlField");
			// late is saved first with sortNo 2 and early second with sortNo 1, so the expected
			// order early, late shows listing sorts by sortNo.
			String late = (String) post("/sqlConfig/save" + part, part(field, "late", 2, id)).get("id");
			String early = (String) post("/sqlConfig/save" + part, part(field, "early", 1, id)).get("id");

			List<Map<String, Object>> listed = list("/sqlConfig/list" + part + "ByConfigs?sqlConfigId=" + id);
			assertThat(listed).extracting(row -> row.get("id")).as(part).containsExactly(early, late);
			assertThat(get("/sqlConfig/get" + part + "ById?id=" + late)).as(part).containsEntry("sortNo", 2);
			// Field bodies carry sourceName and no name, so the lookup by name is checked only for
			// the other four kinds.
			if (!field) {
				assertThat(get("/sqlConfig/get" + part + "ByName?sqlConfigId=" + id + "&name=late")).as(part).containsEntry("id", late);
			}

			// remove...ByIds takes part ids, remove...ByConfigs configuration ids.
			post("/sqlConfig/remove" + part + "ByIds", new String[] { early });
			assertThat(list("/sqlConfig/list" + part + "ByConfigs?sqlConfigId=" + id)).as(part).hasSize(1);
			post("/sqlConfig/remove" + part + "ByConfigs", new String[] { id });
			assertThat(list("/sqlConfig/list" + part + "ByConfigs?sqlConfigId=" + id)).as(part).isEmpty();
		}
	}

	/**
	 * Fields are keyed by sourceName; the other kinds take a name and a placeholder SQL fragment.
	 */
	private static Map<String, Object> part(boolean field, String name, int sortNo, String sqlConfigId) {
		return field ? map("sourceName", name, "dtype", "string", "sortNo", sortNo, "sqlConfigId", sqlConfigId)
				: map("name", name, "sql", "and 1 = 1", "dtype", "string", "sortNo", sortNo, "sqlConfigId", sqlConfigId);
	}

	@Test
	@SuppressWarnings("unchecked")
	void theConfigurationDtoHoldsItsPartsInSortOrderAndItsRelationsByTypeAndShowsTheNextChange() {
		String id = saveConfig("whole", QUERY, "select 1");
		String child = saveConfig("wholeChild", QUERY, "select 2");
		String before = saveConfig("wholeBefore", DataSqlEnum.ConfigType_Execute_Default, "update nothing set a = 1");
		String param = saveConfig("wholeParam", QUERY, "select 3");
		post("/sqlConfig/saveSqlFilter", part(false, "second", 2, id));
		post("/sqlConfig/saveSqlOrder", part(false, "byName", 1, id));
		post("/sqlConfig/saveSqlVariable", part(false, "var", 1, id));
		post("/sqlConfig/saveSqlOption", part(false, "opt", 1, id));
		post("/sqlConfig/saveSqlField", part(true, "SRC", 1, id));
		// Relations are posted as an array; one relation of each of the three types is saved.
		post("/sqlConfig/saveSqlConfigRelation", new Object[] { relation(id, child, DataSqlEnum.RelationType_Child) });
		post("/sqlConfig/saveSqlConfigRelation", new Object[] { relation(id, before, DataSqlEnum.RelationType_Before) });
		post("/sqlConfig/saveSqlConfigRelation", new Object[] { relation(id, param, DataSqlEnum.RelationType_Param) });
		// Read once before the sortNo 1 filter exists, so the next read shows the DTO reflects a
		// later change.
		assertThat(get("/sqlConfig/getSqlConfigDTOById?id=" + id).get("filters")).asList().hasSize(1);

		post("/sqlConfig/saveSqlFilter", part(false, "first", 1, id));
		Map<String, Object> byId = get("/sqlConfig/getSqlConfigDTOById?id=" + id);
		Map<String, Object> byName = get("/sqlConfig/getSqlConfigDTOByName?name=whole");

		// first was saved after second but has the lower sortNo, so it comes first.
		assertThat(names((List<Map<String, Object>>) byId.get("filters"))).containsExactly("first", "second");
		for (String parts : new String[] { "orders", "vars", "options", "fields" }) {
			assertThat(byId.get(parts)).as(parts).asList().hasSize(1);
		}
		// Relations are split by type into childs, befores and params, each holding the related
		// configurations.
		assertThat(names((List<Map<String, Object>>) byId.get("childs"))).containsExactly("wholeChild");
		assertThat(names((List<Map<String, Object>>) byId.get("befores"))).containsExactly("wholeBefore");
		assertThat(names((List<Map<String, Object>>) byId.get("params"))).containsExactly("wholeParam");
		// The DTO by name must equal the DTO by id.
		assertThat(byName).isEqualTo(byId);
	}

	private static Map<String, Object> relation(String sqlConfigId, String relateSqlConfigId, String relationType) {
		return map("sqlConfigId", sqlConfigId, "relateSqlConfigId", relateSqlConfigId, "relationType", relationType, "sortNo", 1);
	}

	@Test
	void removeSqlConfigByIdsRemovesTheConfigurationAndAllItsParts() {
		String id = saveConfig("removed", QUERY, "select 1");
		String child = saveConfig("removedChild", QUERY, "select 1");
		for (String part : new String[] { "SqlFilter", "SqlOption", "SqlOrder", "SqlVariable", "SqlField" }) {
			post("/sqlConfig/save" + part, part(part.equals("SqlField"), "p", 1, id));
		}
		post("/sqlConfig/saveSqlConfigRelation", new Object[] { relation(id, child, DataSqlEnum.RelationType_Child) });

		post("/sqlConfig/removeSqlConfigByIds", new String[] { id });

		// The removed id yields an empty body, read here as a null string.
		assertThat(rest.getForObject("/sqlConfig/getSqlConfigDTOById?id=" + id, String.class)).isNull();
		// The relation table keys its rows by F_SQL_CFG_ID, the part tables by FK_SQL_CFG_ID.
		for (String table : new String[] { "DC_SQL_FLT", "DC_SQL_OPT", "DC_SQL_ODR", "DC_SQL_VAR", "DC_SQL_FIELD", "DC_SQL_CFG_REL" }) {
			String column = table.equals("DC_SQL_CFG_REL") ? "F_SQL_CFG_ID" : "FK_SQL_CFG_ID";
			assertThat(jdbc.queryForObject("select count(*) from " + table + " where " + column + " = ?", Integer.class, id)).as(table).isZero();
		}
		// Removal deletes the relation rows only; the related configuration remains.
		assertThat(get("/sqlConfig/getSqlConfigById?id=" + child)).containsEntry("name", "removedChild");
	}

	@Test
	void saveJsonSqlFieldUpdatesAnExistingSourceName() {
		String id = saveConfig("jsonFields", QUERY, "select 1");

		// The body maps sourceName to targetName; the second post changes A and leaves B, so a
		// matching sourceName is updated rather than duplicated and absent ones are kept.
		post("/sqlConfig/saveJsonSqlField?sqlConfigId=" + id, "{\"A\":\"first\",\"B\":\"second\"}");
		post("/sqlConfig/saveJsonSqlField?sqlConfigId=" + id, "{\"A\":\"changed\"}");

		assertThat(list("/sqlConfig/listSqlFieldByConfigs?sqlConfigId=" + id)).extracting(row -> row.get("sourceName") + "=" + row.get("targetName"))
				.containsExactly("A=changed", "B=second");
	}

	@Test
	void initSqlFieldAddsTheResultColumnsOfTheConfigurationAndItsChildrenAndKeepsFieldsThere() {
		// These tables are created with if not exists, so repeated runs against the same database
		// reuse them.
		jdbc.execute("create table if not exists init_main (id int, title varchar(20), created datetime)");
		jdbc.execute("create table if not exists init_child (id int, amount decimal(10,2))");
		// ??opt refers to the option saved below under the name opt; the child's :id is the
		// integer variable saved for it.
		String id = saveConfig("initMain", QUERY, "select id, title, created from init_main where 1 = 1 ??opt");
		String child = saveConfig("initChild", QUERY, "select id, amount from init_child where id in (:id)");
		post("/sqlConfig/saveSqlOption", map("name", "opt", "sql", "and id > 0", "sortNo", 1, "sqlConfigId", id));
		post("/sqlConfig/saveSqlVariable", map("name", "id", "dtype", "integer", "sortNo", 1, "sqlConfigId", child));
		post("/sqlConfig/saveSqlConfigRelation", new Object[] { relation(id, child, DataSqlEnum.RelationType_Child) });
		// TITLE already has a field with its own targetName, to show that generation leaves it as
		// it is.
		post("/sqlConfig/saveSqlField", map("sourceName", "TITLE", "targetName", "kept", "dtype", "string", "sortNo", 1, "sqlConfigId", id));

		rest.getForObject("/sqlConfig/initSqlField?sqlConfigId=" + id, Map.class);

		// The kept TITLE field comes first, then new fields for ID and CREATED from the main query
		// and AMOUNT from the child; ID appears once though both queries return it; dtypes follow
		// the column types, int to integer, datetime to timestamp, decimal to double; new fields
		// have no targetName.
		assertThat(list("/sqlConfig/listSqlFieldByConfigs?sqlConfigId=" + id)).extracting(row -> row.get("sourceName") + ":" + row.get("dtype") + ":" + row.get("targetName"))
				.containsExactly("TITLE:string:kept", "ID:integer:null", "CREATED:timestamp:null", "AMOUNT:double:null");
	}

	@Test
	void relationsAreSavedOnceListedWithTheRelatedNameReadAndRemoved() {
		String id = saveConfig("related", QUERY, "select 1");
		String first = saveConfig("relatedFirst", QUERY, "select 1", "nick", "firstNick");
		String second = saveConfig("relatedSecond", QUERY, "select 1");
		String third = saveConfig("relatedThird", QUERY, "select 1");
		// first is in both posts, yet three relations result, so a relation already saved for the
		// same pair is not added again.
		post("/sqlConfig/saveSqlConfigRelation", new Object[] { relation(id, first, "child"), relation(id, second, "child") });
		post("/sqlConfig/saveSqlConfigRelation", new Object[] { relation(id, first, "child"), relation(id, third, "child") });

		List<Map<String, Object>> listed = list("/sqlConfig/listSqlConfigRelationByConfigs?sqlConfigId=" + id + "&relationType=child");
		assertThat(listed).extracting(row -> row.get("name")).containsExactlyInAnyOrder("relatedFirst", "relatedSecond", "relatedThird");
		Map<String, Object> firstRelation = listed.stream().filter(row -> row.get("name").equals("relatedFirst")).findFirst().get();
		// Each listed row joins the relation with the related configuration: its name, nick and
		// type next to relateSqlConfigId, while id is the relation's own id.
		assertThat(firstRelation).containsEntry("nick", "firstNick").containsEntry("type", QUERY).containsEntry("relateSqlConfigId", first);
		String relationId = (String) firstRelation.get("id");
		assertThat(get("/sqlConfig/getSqlConfigRelationById?id=" + relationId)).containsEntry("relateSqlConfigId", first);

		post("/sqlConfig/removeSqlConfigRelationByIds", new String[] { relationId });
		assertThat(list("/sqlConfig/listSqlConfigRelationByConfigs?sqlConfigId=" + id + "&relationType=child")).hasSize(2);
		post("/sqlConfig/removeSqlConfigRelationByConfigs", new String[] { id });
		assertThat(list("/sqlConfig/listSqlConfigRelationByConfigs?sqlConfigId=" + id + "&relationType=child")).isEmpty();
	}

	@Test
	void listSqlConfigDTOByIdsIsCalledInProcess() {
		String id = saveConfig("inProcess", QUERY, "select 1");
		post("/sqlConfig/saveSqlFilter", part(false, "f", 1, id));

		// Called on the bean directly, not over HTTP; the DTO comes back with its filters filled.
		List<SqlConfigDTO> configs = sqlConfigRemoteService.listSqlConfigDTOByIds(new String[] { id });

		assertThat(configs).singleElement().satisfies(config -> {
			assertThat(config.getName()).isEqualTo("inProcess");
			assertThat(config.getFilters()).extracting(filter -> filter.getName()).containsExactly("f");
		});
	}
}
