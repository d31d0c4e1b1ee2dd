/*
 * Integration tests that drive the SQL query endpoints over HTTP against real tables, plus two
 * direct calls to injected beans. Each test first saves one or more query configurations and their
 * parts (fields, filters, options, orders, variables, relations) through the /sqlConfig endpoints,
 * then calls /sqlQuery endpoints and checks rows, totals, key casing, ordering, procedure outputs,
 * the Excel file and error responses. The item and tag tables are emptied and refilled before
 * every test, so expected ids and values can be worked out from the five fixed items. Within a
 * test, parts and relations must be saved before the query call that depends on them.
 */
package com.melnelor.data.sql;

import static org.assertj.core.api.Assertions.assertThat;

import com.melnelor.api.data.sql.DataSqlEnum;
import com.melnelor.api.data.sql.dto.QueryParamDTO;
import com.melnelor.api.data.sql.remote.SqlQueryRemoteService;
import com.melnelor.data.sql.controller.SqlQueryController;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;

/**
 * jdbc, rest, post, get, map, rows and saveConfig are not declared here, so they are inherited
 * from ApiTestBase; the tests rely on them for database access, HTTP calls and building request
 * maps.
 */
class SqlQueryControllerTest extends ApiTestBase {

	private static final String QUERY = DataSqlEnum.ConfigType_Query_Default;
	/**
	 * Ends in "where 1 = 1" so that filter and option fragments, which all begin with "and", can
	 * follow it.
	 */
	private static final String ITEMS = "select id, name, kind, amount from query_item where 1 = 1";

	/**
	 * Injected so that the remote service and the controller can be called directly, without going
	 * through HTTP.
	 */
	@Autowired
	private SqlQueryRemoteService sqlQueryRemoteService;

	@Autowired
	private SqlQueryController sqlQueryController;

	/**
	 * Runs before each test. "if not exists" plus delete keeps the schema but resets the rows.
	 * query_before is created but not emptied here, so the test that counts its rows deletes them
	 * itself.
	 */
	@BeforeEach
	void createTables() {
		jdbc.execute("create table if not exists query_item (id int, name varchar(40), kind varchar(10), amount decimal(10,2))");
		jdbc.execute("create table if not exists query_tag (item_id int, tag varchar(20))");
		jdbc.execute("create table if not exists query_before (n int)");
		jdbc.execute("delete from query_item");
		jdbc.execute("delete from query_tag");
		// Amounts are 12.50, 150, 7.25, 300 and 55, and kinds are a, b, c, a, b for ids 1 to 5.
		// Every expected id list below is worked out from these values.
		jdbc.execute("insert into query_item values (1, 'apple', 'a', 12.50), (2, 'banana', 'b', 150), (3, 'cherry', 'c', 7.25), (4, 'grape', 'a', 300), (5, 'mango', 'b', 55)");
		// Items 3 and 5 have no tag, which is why merged child columns come back null for them.
		jdbc.execute("insert into query_tag values (1, 'red'), (2, 'yellow'), (4, 'green')");
	}

	/**
	 * Posts to /sqlConfig/save plus the part, so "SqlFilter" becomes /sqlConfig/saveSqlFilter. The
	 * defaults sortNo 1 and dtype string are overwritten by the caller's pairs because putAll runs
	 * after them, for example dtype double or sortNo 2.
	 */
	private void savePart(String part, String sqlConfigId, Object... keysAndValues) {
		Map<String, Object> body = map("sqlConfigId", sqlConfigId, "sortNo", 1, "dtype", "string");
		body.putAll(map(keysAndValues));
		post("/sqlConfig/save" + part, body);
	}

	/**
	 * Sends an array holding a single relation, linking sqlConfigId to relateSqlConfigId with the
	 * given relation type.
	 */
	private void relate(String sqlConfigId, String relateSqlConfigId, String relationType) {
		post("/sqlConfig/saveSqlConfigRelation", new Object[] { map("sqlConfigId", sqlConfigId, "relateSqlConfigId", relateSqlConfigId, "relationType", relationType, "sortNo", 1) });
	}

	/**
	 * The params map is built from alternating key and value arguments, and the rows come back as
	 * untyped maps.
	 */
	private List<Map<String, Object>> listQuery(String name, Object... params) {
		return rest.postForObject("/sqlQuery/listQuery", map("sqlConfigName", name, "params", map(params)), List.class);
	}

	/**
	 * Keeps the row order. A row without the key gives null through Map.get.
	 */
	private static List<Object> column(List<Map<String, Object>> rows, String key) {
		return rows.stream().map(row -> row.get(key)).collect(java.util.stream.Collectors.toList());
	}

	@Test
	void pagesListsAndFirstRowsByNameAndByIdWithKeysCasedByToUpper() {
		String id = saveConfig("qItems", QUERY, ITEMS, "sqlOrder", "order by id");
		savePart("SqlField", id, "sourceName", "NAME", "targetName", "Label");
		savePart("SqlFilter", id, "name", "name", "sql", "and name = :name");
		// Page 2 of size 2 over five rows ordered by id holds ids 3 and 4, while the total stays
		// 5.
		Map<String, Object> page = map("sqlConfigName", "qItems", "pageIndex", 2, "pageSize", 2);

		Map<String, Object> upper = post("/sqlQuery/pageQuery?toUpper=true", page);
		Map<String, Object> lower = post("/sqlQuery/pageQuery?toUpper=false", page);
		Map<String, Object> unchanged = post("/sqlQuery/pageQuery", page);

		assertThat(upper.get("total")).isEqualTo(5);
		assertThat(rows(upper)).extracting(row -> row.get("ID")).containsExactly(3, 4);
		// toUpper=true upper-cases every key, including the renamed Label.
		assertThat(rows(upper).get(0)).containsOnlyKeys("ID", "LABEL", "KIND", "AMOUNT").containsEntry("LABEL", "cherry");
		assertThat(rows(lower).get(0)).containsOnlyKeys("id", "label", "kind", "amount");
		// Without toUpper, the keys stay as the query gives them, and the renamed field keeps the
		// case of its targetName.
		assertThat(rows(unchanged).get(0)).containsOnlyKeys("ID", "Label", "KIND", "AMOUNT");
		assertThat(rows(post("/sqlQuery/pageQuery/" + id, page))).isEqualTo(rows(unchanged));
		assertThat(listQuery("qItems")).hasSize(5);
		assertThat(rest.postForObject("/sqlQuery/listQuery/" + id, map(), List.class)).hasSize(5);
		assertThat(post("/sqlQuery/firstQuery", map("sqlConfigName", "qItems"))).containsEntry("ID", 1);
		// With a name given, the filter adds "and name = :name". No item is named none, so
		// firstQuery answers null.
		assertThat(post("/sqlQuery/firstQuery", map("sqlConfigName", "qItems", "params", map("name", "none")))).isNull();
	}

	@Test
	void filtersApplyOnlyWhenTheirArgumentIsGivenWithLikesAndDtypes() {
		String id = saveConfig("qFiltered", QUERY, ITEMS, "sqlOrder", "order by id");
		savePart("SqlFilter", id, "name", "name", "sql", "and name like :name", "llike", "%", "rlike", "%");
		savePart("SqlFilter", id, "name", "minAmount", "sql", "and amount >= :minAmount", "dtype", "double");
		savePart("SqlFilter", id, "name", "kinds", "sql", "and kind in (:kinds)", "dtype", "array");

		// An empty value counts as not given, so the filter is skipped and all five rows return.
		assertThat(column(listQuery("qFiltered", "name", ""), "ID")).containsExactly(1, 2, 3, 4, 5);
		// The parameter is matched whatever its case. llike and rlike wrap the value as %an%,
		// which matches banana and mango.
		assertThat(column(listQuery("qFiltered", "NAME", "an"), "ID")).containsExactly(2, 5);
		// "55" is converted to a double, and amount >= 55 keeps 150, 300 and 55, which are ids 2,
		// 4 and 5.
		assertThat(column(listQuery("qFiltered", "minAmount", "55"), "ID")).containsExactly(2, 4, 5);
		// The array dtype splits "a,c" into two values, and kinds a and c give ids 1, 3 and 4.
		assertThat(column(listQuery("qFiltered", "kinds", "a,c"), "ID")).containsExactly(1, 3, 4);
		// A list value and an integer also work. Kind b with amount >= 100 leaves only id 2, at
		// 150.
		assertThat(column(listQuery("qFiltered", "kinds", List.of("b"), "minAmount", 100), "ID")).containsExactly(2);
	}

	@Test
	void optionsAreSwitchedOnByFiltersAndOrdersAndOrdersComeFromTheRequestOrTheOrderlist() {
		// "??big" marks where the sql of option big goes. When the option is off, the marker adds
		// no condition, as the first query shows.
		String id = saveConfig("qOrdered", QUERY, ITEMS + " ??big", "sqlOrder", "order by id");
		savePart("SqlOption", id, "name", "big", "sql", "and amount > 100");
		savePart("SqlFilter", id, "name", "onlyBig", "sql", "and 1 = :onlyBig", "dtype", "integer", "options", "big");
		savePart("SqlOrder", id, "name", "byAmount", "sql", "amount desc", "options", "big");
		savePart("SqlOrder", id, "name", "byName", "sql", "name asc");

		assertThat(column(listQuery("qOrdered"), "ID")).containsExactly(1, 2, 3, 4, 5);
		// Giving onlyBig switches on option big, adding "amount > 100", which keeps ids 2 and 4.
		assertThat(column(listQuery("qOrdered", "onlyBig", 1), "ID")).containsExactly(2, 4);
		// Naming the order byAmount both switches option big on and sorts by amount desc, so the
		// order is 300 then 150.
		assertThat(column(listQuery("qOrdered", "orderlist", "byAmount"), "ID")).containsExactly(4, 2);
		assertThat(column(listQuery("qOrdered", "orderlist", "byName"), "NAME")).containsExactly("apple", "banana", "cherry", "grape", "mango");
		Map<String, Object> byRequest = map("sqlConfigName", "qOrdered", "orders", List.of(map("name", "kind", "asc", false), map("name", "amount", "asc", true)));
		// asc false means descending. Kind c gives id 3, kind b gives 5 then 2 by amount, and kind
		// a gives 1 then 4, so the order is 3, 5, 2, 1, 4.
		assertThat(column(rest.postForObject("/sqlQuery/listQuery", byRequest, List.class), "ID")).containsExactly(3, 5, 2, 1, 4);
		Map<String, Object> unsafe = map("sqlConfigName", "qOrdered", "orders", List.of(map("name", "id; drop table query_item", "asc", true)));
		// An order name that is not a plain column name ends in a server error instead of
		// returning rows.
		assertThat(rest.postForEntity("/sqlQuery/listQuery", unsafe, String.class).getStatusCode().is5xxServerError()).isTrue();
	}

	@Test
	void controlGivesNoRowsWithoutArgumentsAndMaxSizeCapsThePage() {
		// With control set, a query given no arguments returns total 0 and no rows. With kind a
		// given, it returns ids 1 and 4.
		String id = saveConfig("qControl", QUERY, ITEMS, "control", true);
		savePart("SqlFilter", id, "name", "kind", "sql", "and kind = :kind");
		saveConfig("qMax", QUERY, ITEMS, "maxSize", 2, "sqlOrder", "order by id");

		assertThat(post("/sqlQuery/pageQuery", map("sqlConfigName", "qControl"))).containsEntry("total", 0).containsEntry("rows", List.of());
		assertThat(rows(post("/sqlQuery/pageQuery", map("sqlConfigName", "qControl", "params", map("kind", "a"))))).hasSize(2);
		// maxSize 2 caps the page even though page size 10 is requested, yet the total still
		// counts all five rows.
		Map<String, Object> capped = post("/sqlQuery/pageQuery", map("sqlConfigName", "qMax", "pageIndex", 1, "pageSize", 10));
		assertThat(column(rows(capped), "ID")).containsExactly(1, 2);
		assertThat(capped.get("total")).isEqualTo(5);
		assertThat(listQuery("qMax")).hasSize(2);
	}

	@Test
	void childRowsAreMergedByTheChildVariableBeforesRunFirstAndParamsFeedArguments() {
		String id = saveConfig("qParent", QUERY, ITEMS, "sqlOrder", "order by id");
		// Each parent row's ID value feeds :id, and the child rows are merged into the parent rows
		// by their id column.
		String child = saveConfig("qChild", QUERY, "select item_id as id, tag from query_tag where item_id in (:id)");
		savePart("SqlVariable", child, "name", "id", "dtype", "integer");
		relate(id, child, DataSqlEnum.RelationType_Child);
		// Empties query_before here because the per-test setup does not, so the counts start from
		// 0.
		jdbc.execute("delete from query_before");
		String counted = saveConfig("qCounted", QUERY, "select count(*) as n from query_before");
		// The Before relation runs the insert ahead of each qCounted query, so the count reads 1
		// and then 2 on the next call.
		relate(counted, saveConfig("qBefore", DataSqlEnum.ConfigType_Execute_Default, "insert into query_before values (1)"), DataSqlEnum.RelationType_Before);
		String fed = saveConfig("qFed", QUERY, ITEMS, "sqlOrder", "order by id");
		savePart("SqlFilter", fed, "name", "kinds", "sql", "and kind in (:kinds)", "dtype", "array");
		// The Param relation feeds the rows of qFeeding, kinds b and c, into the kinds argument of
		// qFed, giving ids 2, 3 and 5 and a total of 3.
		relate(fed, saveConfig("qFeeding", QUERY, "select 'b' as kinds union select 'c'"), DataSqlEnum.RelationType_Param);

		// Relates the child back to the parent, forming a loop. The queries below still return
		// their rows.
		relate(child, id, DataSqlEnum.RelationType_Child);
		assertThat(column(listQuery("qParent"), "TAG")).containsExactly("red", "yellow", null, "green", null);
		assertThat(column(listQuery("qChild", "id", 4), "ID")).containsExactly(4);
		String pair = saveConfig("qPair", QUERY, ITEMS, "sqlOrder", "order by id");
		String pairChild = saveConfig("qPairChild", QUERY, "select item_id as id, 'a' as kind, tag as pair_tag from query_tag where 1 = 1");
		savePart("SqlVariable", pairChild, "name", "id", "dtype", "integer", "sortNo", 1);
		savePart("SqlVariable", pairChild, "name", "kind", "sortNo", 2);
		// The positional placeholders take the variables in sortNo order, id first and kind
		// second. All child rows have kind a, so item 2, of kind b, gets no tag, while items 1 and
		// 4 get red and green.
		savePart("SqlFilter", pairChild, "name", "id_kind", "sql", "item_id = ? and 'a' = ?");
		relate(pair, pairChild, DataSqlEnum.RelationType_Child);
		assertThat(column(listQuery("qPair"), "PAIR_TAG")).containsExactly("red", null, null, "green", null);
		// A parameter that no filter uses leaves the merged result unchanged.
		assertThat(column(listQuery("qPair", "unused", 1), "PAIR_TAG")).containsExactly("red", null, null, "green", null);
		assertThat(listQuery("qCounted").get(0).get("N")).isEqualTo(1);
		assertThat(listQuery("qCounted", "unused", 1).get(0).get("N")).isEqualTo(2);
		assertThat(column(listQuery("qFed"), "ID")).containsExactly(2, 3, 5);
		assertThat(post("/sqlQuery/pageQuery", map("sqlConfigName", "qFed", "pageIndex", 1, "pageSize", 10))).containsEntry("total", 3);
	}

	@Test
	void outputFieldsRenameAndConvertAndScriptFieldsReadTheRow() {
		String id = saveConfig("qFields", QUERY, ITEMS + " and id = 1");
		// The string dtype keeps the two decimals of the decimal(10,2) column, giving "12.50".
		savePart("SqlField", id, "sourceName", "AMOUNT", "targetName", "amountText", "dtype", "string");
		savePart("SqlField", id, "sourceName", "ID", "targetName", "code", "dtype", "string");
		// The script sees the row under its source column names, so NAME and KIND give "apple-a".
		savePart("SqlField", id, "sourceName", "KIND", "targetName", "summary", "dtype", "jsScript", "jsScript", "row.NAME + '-' + row.KIND");

		Map<String, Object> row = listQuery("qFields").get(0);

		// Renamed source columns no longer appear in the output row.
		assertThat(row).containsEntry("amountText", "12.50").containsEntry("code", "1").containsEntry("summary", "apple-a").doesNotContainKeys("AMOUNT", "ID");
		// row.NONE is undefined, so reading .length from it throws. The TypeError then reaches the
		// client as a 5xx body.
		savePart("SqlField", saveConfig("qBadScript", QUERY, ITEMS), "sourceName", "KIND", "targetName", "bad", "dtype", "jsScript", "jsScript", "row.NONE.length");
		ResponseEntity<String> failed = rest.postForEntity("/sqlQuery/listQuery", map("sqlConfigName", "qBadScript"), String.class);
		assertThat(failed.getStatusCode().is5xxServerError()).isTrue();
		assertThat(failed.getBody()).contains("TypeError");
	}

	@Test
	void functionFieldsComputeTimeLimitsThroughTheSettingsService() {
		jdbc.execute("create table if not exists query_task (pid bigint, due datetime, timed int, days int, created datetime, task varchar(10), state varchar(10))");
		jdbc.execute("delete from query_task");
		jdbc.execute("insert into query_task values (1, null, 1, 1, '2020-01-01 10:00:00', 't1', '办理'), (2, '2020-01-06 12:00:00', 1, 2, now(), 't2', '结案'),"
				+ " (3, null, 0, 1, now(), 't3', '办理'), (4, '2099-01-01 12:00:00', 1, 1000, now(), 't4', '办理')");
		String id = saveConfig("qTasks", QUERY, "select * from query_task", "sqlOrder", "order by pid");
		// sourceName lists, comma-separated, the row columns that the taskLimitTime function
		// reads.
		savePart("SqlField", id, "sourceName", "PID,DUE,TIMED,DAYS,CREATED,TASK,STATE", "targetName", "taskLimitTime", "dtype", "function");
		savePart("SqlField", id, "sourceName", "PID,DUE,STATE,DAYS", "targetName", "flowLimitTime", "dtype", "function");
		jdbc.execute("create or replace table query_suspend (f_projectid int, f_taskid int, f_starttime datetime, f_endtime datetime)");
		jdbc.execute("insert into query_suspend values (4, 0, '2026-12-07 09:00:00', '2026-12-07 13:00:00'), (4, 0, '2026-12-08 13:00:00', '2026-12-08 17:00:00'),"
				+ " (4, 0, '2026-12-09 09:00:00', '2026-12-09 17:00:00')");
		String suspend = saveConfig("getProjectSuspend", QUERY, "select f_projectid as pid, f_projectid, f_taskid, f_starttime, f_endtime from query_suspend where f_projectid in (:pid)");
		savePart("SqlVariable", suspend, "name", "pid", "dtype", "long");
		relate(id, suspend, DataSqlEnum.RelationType_Child);

		List<Map<String, Object>> rows = listQuery("qTasks");

		// 28800000 ms is 8 hours, one 09:00 to 17:00 work day of the default schedule.
		assertThat((String) rows.get(0).get("taskLimitTime")).startsWith("-1_已超时_").endsWith("_28800000_0_28800000");
		assertThat(rows.get(0).get("flowLimitTime")).isEqualTo("不计时_不计时_不计时");
		assertThat(rows.get(1).get("taskLimitTime")).isEqualTo("已结案_已结案_");
		assertThat(rows.get(2).get("taskLimitTime")).isEqualTo("不计时_不计时_不计时");
		// A 1000-day limit gives 1000 × 28800000 = 28800000000 ms.
		assertThat((String) rows.get(3).get("taskLimitTime")).matches("[1-9]\\d*_\\d+天\\d+时\\d+分_.*_28800000000_\\d+_28800000");
		assertThat((String) rows.get(3).get("flowLimitTime")).matches("[1-9]\\d*_\\d+天\\d+时\\d+分_.*_28800000000_\\d+_28800000").contains("Mon Jan 05 12:00:00");
	}

	@Test
	void procedureQueryReturnsTheOutValuesByVariableNameRenamedByTheOutputFields() {
		jdbc.execute("create or replace procedure query_proc(in p_in int, out p_twice int, out p_text varchar(20)) begin set p_twice = p_in * 2; set p_text = concat('n', p_in); end");
		String id = saveConfig("qProc", DataSqlEnum.ConfigType_Query_Procedure, "{call query_proc(?, ?, ?)}");
		savePart("SqlVariable", id, "name", "p_in", "dtype", "integer", "sortNo", 1);
		// otype 4 and 12 are the JDBC java.sql.Types codes INTEGER and VARCHAR, which mark p_twice
		// and p_text as out parameters.
		savePart("SqlVariable", id, "name", "p_twice", "dtype", "integer", "otype", "4", "sortNo", 2);
		savePart("SqlVariable", id, "name", "p_text", "otype", "12", "sortNo", 3);
		savePart("SqlField", id, "sourceName", "p_twice", "targetName", "twice", "dtype", "long");

		// The upper-case P_IN still reaches variable p_in, and "21" becomes 42 and "n21". p_twice
		// is renamed to twice, while p_text, which has no field, keeps its variable name.
		assertThat(post("/sqlQuery/procedureQuery", map("sqlConfigName", "qProc", "params", map("P_IN", "21")))).isEqualTo(map("twice", 42, "p_text", "n21"));
		// Repeated calls by id each return the out values of their own input, 2 × i and "n"
		// followed by i.
		for (int i = 0; i < 12; i++) {
			assertThat(post("/sqlQuery/procedureQuery/" + id, map("params", map("p_in", i)))).isEqualTo(map("twice", 2 * i, "p_text", "n" + i));
		}
	}

	@Test
	void executeSqlConfigRunsEachTypeAndKeepsTheParameters() {
		jdbc.execute("create or replace procedure query_mark(in p_id int) update query_item set kind = 'p' where id = p_id");
		jdbc.execute("create or replace procedure query_out(out p_n int) select count(*) into p_n from query_item where kind = 'p'");
		String query = saveConfig("qRunQuery", QUERY, ITEMS + " and kind = 'x'");
		String execute = saveConfig("qRunExecute", DataSqlEnum.ConfigType_Execute_Default, "update query_item set kind = 'x' where id = :id");
		String call = saveConfig("qRunCall", DataSqlEnum.ConfigType_Execute_Procedure, "{call query_mark(?)}");
		String out = saveConfig("qRunOut", DataSqlEnum.ConfigType_Query_Procedure, "{call query_out(?)}");
		for (String statement : new String[] { execute, call }) {
			savePart("SqlVariable", statement, "name", "id", "dtype", "integer");
		}
		savePart("SqlVariable", out, "name", "n", "otype", "4");

		// Sets item 1's kind to x. The query config run next therefore finds only id 1, so these
		// calls depend on their order.
		assertThat(post("/sqlQuery/executeSqlConfig?sqlConfigId=" + execute, map("params", map("id", 1)))).containsEntry("success", true);
		assertThat(rows(post("/sqlQuery/executeSqlConfig?sqlConfigId=" + query, map()))).extracting(row -> row.get("ID")).containsExactly(1);
		post("/sqlQuery/executeSqlConfig?sqlConfigId=" + call, map("params", map("id", 2)));
		// The call above marked item 2 with kind p, so the out procedure counts 1.
		assertThat(post("/sqlQuery/executeSqlConfig?sqlConfigId=" + out, map())).isEqualTo(map("n", 1));
		Map<String, Object> kept = get("/sqlConfig/listSqlExecuteByConfigs?sqlConfigId=" + call);
		// The parameters of the executed call are stored as JSON and can be listed by config id.
		assertThat((String) kept.get("params")).contains("\"params\":{\"id\":2}");
	}

	@Test
	void exportExcelWritesTheTitledFieldsAndTheQueryValues() throws Exception {
		String id = saveConfig("qExport", QUERY, ITEMS + " and id < 3", "sqlOrder", "order by id");
		savePart("SqlField", id, "sourceName", "NAME", "targetName", "fruit", "title", "Fruit", "sortNo", 1);
		savePart("SqlField", id, "sourceName", "AMOUNT", "targetName", "price", "title", "Price", "sortNo", 2);
		savePart("SqlField", id, "sourceName", "KIND", "targetName", "kind", "sortNo", 3);

		// The JSON goes in as a URI template variable, so its braces and quotes are encoded into
		// the query string.
		ResponseEntity<byte[]> response = rest.getForEntity("/sqlQuery/exportExcel?exportFileName=fruits&sqlConfigId=" + id + "&queryParamJson={json}",
				byte[].class, "{\"pageIndex\":1,\"pageSize\":10}");

		assertThat(response.getHeaders().getFirst("Content-disposition")).contains("fruits.xls");
		HSSFSheet sheet = new HSSFWorkbook(new ByteArrayInputStream(response.getBody())).getSheet("table");
		// Row indexes start at 0, so 2 means a header row plus the two items with id < 3.
		assertThat(sheet.getLastRowNum()).isEqualTo(2);
		assertThat(sheet.getRow(0).getCell(0).getStringCellValue() + "," + sheet.getRow(0).getCell(1).getStringCellValue()).isEqualTo("Fruit,Price");
		assertThat(sheet.getRow(2).getCell(0).getStringCellValue() + "," + sheet.getRow(2).getCell(1).getStringCellValue()).isEqualTo("banana,150.00");
		// getLastCellNum is one past the last cell, so 2 means only the two titled fields are
		// written and the untitled KIND is left out.
		assertThat(sheet.getRow(0).getLastCellNum()).isEqualTo((short) 2);
	}

	@Test
	void remoteCallsPageBySqlConfigNameRunEncodedSqlAndPageByName() {
		saveConfig("qRemote", QUERY, ITEMS, "sqlOrder", "order by id");
		QueryParamDTO param = new QueryParamDTO();
		param.setSqlConfigName("qRemote");
		param.setPageIndex(1);
		param.setPageSize(2);
		String sql = Base64.getEncoder().encodeToString("select name from query_item where kind = :kind order by id".getBytes(StandardCharsets.UTF_8));

		assertThat(sqlQueryRemoteService.pageQuery(param).getTotal()).isEqualTo(5);
		// The kind a rows are apple and grape. Only grape comes back, so the arguments 2 and 1
		// select page 2 of size 1.
		assertThat(sqlQueryRemoteService.sqlAsMap("main", sql, 2, 1, map("kind", "a"))).containsExactly(map("name", "grape"));
		param.setSqlConfigName(null);
		// The name is passed separately from the cleared parameter, and page 1 of size 2 gives two
		// rows.
		assertThat(sqlQueryController.pageQueryByName("qRemote", param).getRows()).hasSize(2);
	}

	@Test
	void anUnknownConfigurationGivesTheServiceError() {
		// Covers lookups by name in the body and by the id "none" in the path. All of them must
		// fail with the service's message about a missing SqlConfig.
		for (String url : new String[] { "/sqlQuery/pageQuery", "/sqlQuery/listQuery", "/sqlQuery/firstQuery", "/sqlQuery/procedureQuery", "/sqlQuery/pageQuery/none",
				"/sqlQuery/listQuery/none", "/sqlQuery/procedureQuery/none" }) {
			ResponseEntity<String> response = rest.postForEntity(url, map("sqlConfigName", "none"), String.class);
			assertThat(response.getStatusCode().is5xxServerError()).as(url).isTrue();
			assertThat(response.getBody()).as(url).contains("SqlConfig不存在！");
		}
	}
}
