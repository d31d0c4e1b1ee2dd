/*
 * Tests the run log kept for configurations with recordLog set, the statistics built from it, and
 * the change log with roll back. Runs go through /sqlQuery and /sqlExecute, listing and statistics
 * through /sqlConfig, and log lists are read newest first. The statistics test empties DC_SQL_LOG
 * and inserts rows directly, so counts and durations are known.
 */
package com.melnelor.data.sql;

import static org.assertj.core.api.Assertions.assertThat;

import com.melnelor.api.data.sql.DataSqlEnum;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class SqlLogAspectTest extends ApiTestBase {

	private static final String QUERY = DataSqlEnum.ConfigType_Query_Default;

	@Test
	void runsOfALoggedConfigurationAreLoggedWithTheirStateAndListedByState() {
		// recordLog true turns logging on; notLogged, saved without it, must leave no log row.
		String logged = saveConfig("logged", QUERY, "select :n as n", "recordLog", true);
		post("/sqlConfig/saveSqlVariable", map("name", "n", "dtype", "integer", "sortNo", 1, "sqlConfigId", logged));
		saveConfig("loggedBroken", QUERY, "select * from no_such_table", "recordLog", true);
		saveConfig("notLogged", QUERY, "select 1");
		jdbc.execute("create table if not exists log_target (n int)");
		saveConfig("loggedExecute", DataSqlEnum.ConfigType_Execute_Default, "insert into log_target values (1)", "recordLog", true);

		post("/sqlQuery/pageQuery", map("sqlConfigName", "logged", "params", map("n", 7)));
		rest.postForObject("/sqlQuery/listQuery/" + logged, map("params", map("n", 8)), List.class);
		// Fails on the missing table, and the run is still logged with the failure state.
		post("/sqlQuery/pageQuery", map("sqlConfigName", "loggedBroken"));
		post("/sqlQuery/pageQuery", map("sqlConfigName", "notLogged"));
		post("/sqlExecute/executeSql", map("sqlConfigName", "loggedExecute"));

		Map<String, Object> all = post("/sqlConfig/listAllSqlLog", map("searchText", "logged", "pageIndex", 1, "pageSize", 10));
		Map<String, Object> failed = post("/sqlConfig/listAllSqlLog?state=" + DataSqlEnum.Execute_Fail, map("searchText", "logged"));
		List<Map<String, Object>> succeeded = rows(post("/sqlConfig/listAllSqlLog?state=" + DataSqlEnum.Execute_Success, map("searchText", "logged")));

		// Four runs are logged: two of logged, one of loggedBroken and one of loggedExecute;
		// notLogged adds none though its name matches the search text.
		assertThat(all.get("total")).isEqualTo(4);
		assertThat(rows(all)).extracting(row -> row.get("name")).containsExactly("loggedExecute", "loggedBroken", "logged", "logged");
		// The failure row keeps the configuration type and the exception text.
		assertThat(rows(failed)).singleElement().satisfies(row -> assertThat(row).containsEntry("name", "loggedBroken").containsEntry("state", "失败")
				.containsEntry("type", QUERY).extractingByKey("errorMessage").asString().contains("SQLGrammarException"));
		assertThat(succeeded).hasSize(3);
		// Newest first: index 0 is loggedExecute, 1 the listQuery run, 2 the first pageQuery.
		assertThat((String) succeeded.get(1).get("url")).endsWith("/sqlQuery/listQuery/" + logged);
		Map<String, Object> first = succeeded.get(2);
		// Request details are recorded: client and server addresses, params as JSON, the URL under
		// the context path, end time and elapsed time as a numeric string.
		assertThat(first).containsEntry("state", "成功").containsEntry("clientIp", "127.0.0.1").containsEntry("sqlConfigId", logged);
		assertThat((String) first.get("params")).contains("\"n\":7");
		assertThat((String) first.get("url")).endsWith("/sqlQuery/pageQuery").startsWith((String) first.get("contextPath"));
		assertThat(first.get("serveIp")).isNotNull();
		assertThat(first.get("endTime")).isNotNull();
		assertThat(Integer.valueOf((String) first.get("elapseTime"))).isNotNegative();
	}

	@Test
	@SuppressWarnings("unchecked")
	void statisticsCountFailuresAndLongestRunsPerConfigurationBetweenTheDates() {
		String busy = saveConfig("statBusy", QUERY, "select 1");
		String quiet = saveConfig("statQuiet", QUERY, "select 1");
		// Emptied so only the five rows below count.
		jdbc.update("delete from DC_SQL_LOG");
		// Each row: configuration id, begin time, state and elapsed time, null for failures.
		Object[][] logs = { { busy, "2026-11-02 10:00:00", "成功", "40" }, { busy, "2026-11-02 11:00:00", "失败", null }, { busy, "2026-11-03 09:00:00", "成功", "900" },
				{ quiet, "2026-11-03 10:00:00", "成功", "1200" }, { quiet, "2026-11-09 10:00:00", "失败", null } };
		for (Object[] log : logs) {
			jdbc.update("insert into DC_SQL_LOG (ID, FK_SQL_CFG_ID, F_BEGINTIME, F_STATE, F_ELAPSETIME) values (uuid(), ?, ?, ?, ?)", log);
		}

		// This window covers the first two days only, so quiet's later failure falls outside it.
		Map<String, Object> total = get("/sqlConfig/getTotalStatistics?beginDate=2026-11-01&endDate=2026-11-05&rownum=5");
		Map<String, Object> top = get("/sqlConfig/getTotalStatistics?beginDate=2026-11-01&endDate=2026-11-10&rownum=1");
		Map<String, Object> one = get("/sqlConfig/getOneStatistics?beginDate=2026-11-01&endDate=2026-11-10&configName=statBusy");

		// In the window busy has 3 runs and quiet 1, listed by count descending.
		assertThat(total.get("totalCount")).isEqualTo(List.of(map("F_NAME", "statBusy", "CNT", 3), map("F_NAME", "statQuiet", "CNT", 1)));
		// Only busy failed inside the window.
		assertThat(total.get("totalFailCount")).isEqualTo(List.of(map("F_NAME", "statBusy", "CNT", 1)));
		// Each configuration's longest elapsed time, largest first: quiet's 1200 above busy's 900,
		// busy's 40 being smaller.
		assertThat(total.get("totalConsume")).isEqualTo(List.of(map("F_NAME", "statQuiet", "EXPENDTIME", 1200), map("F_NAME", "statBusy", "EXPENDTIME", 900)));
		// Over the wider window both have a failure, yet rownum 1 caps the list at one.
		assertThat((List<Object>) top.get("totalFailCount")).hasSize(1);
		// Per day for busy: two runs on the first day, one on the second; consume is each day's
		// longest, 40 then 900, and the failure with no elapsed time adds nothing.
		assertThat((List<Map<String, Object>>) one.get("oneCount")).extracting(day -> day.get("BEGINTIME") + "=" + day.get("CNT")).containsExactly("2026-11-02=2", "2026-11-03=1");
		assertThat((List<Map<String, Object>>) one.get("oneFailCount")).extracting(day -> day.get("BEGINTIME") + "=" + day.get("CNT")).containsExactly("2026-11-02=1");
		assertThat((List<Map<String, Object>>) one.get("oneConsume")).extracting(day -> day.get("BEGINTIME") + "=" + day.get("EXPENDTIME")).containsExactly("2026-11-02=40", "2026-11-03=900");
	}

	@Test
	void eachChangeLogsTheConfigurationBeforeItAndRollBackReturnsToALoggedVersion() {
		String id = saveConfig("versioned", QUERY, "select 1", "nick", "first");
		String child = saveConfig("versionedChild", QUERY, "select 2");
		String kept = (String) post("/sqlConfig/saveSqlFilter", map("name", "kept", "sql", "and 1 = 1", "dtype", "string", "sortNo", 1, "sqlConfigId", id)).get("id");
		post("/sqlConfig/saveSqlConfigRelation", new Object[] { map("sqlConfigId", id, "relateSqlConfigId", child, "relationType", "child", "sortNo", 1) });
		Map<String, Object> version = get("/sqlConfig/getSqlConfigById?id=" + id);
		version.put("nick", "second");
		// Each change logs the configuration as it was just before it.
		post("/sqlConfig/saveSqlConfig", version);
		post("/sqlConfig/saveSqlFilter", map("id", kept, "name", "kept", "sql", "and 2 = 2", "dtype", "string", "sortNo", 1, "sqlConfigId", id));
		String added = (String) post("/sqlConfig/saveSqlFilter", map("name", "added", "sql", "and 3 = 3", "dtype", "string", "sortNo", 2, "sqlConfigId", id)).get("id");
		String relation = (String) list("/sqlConfig/listSqlConfigRelationByConfigs?sqlConfigId=" + id + "&relationType=child").get(0).get("id");
		post("/sqlConfig/removeSqlConfigRelationByIds", new String[] { relation });
		post("/sqlConfig/removeSqlFilterByIds", new String[] { added });

		List<Map<String, Object>> logs = rows(post("/sqlConfig/listAllSqlConfigLog?sqlConfigId=" + id, map("pageIndex", 1, "pageSize", 10)));
		// Seven changes, listed newest first, each description naming the kind of change; saving
		// the configuration itself adds no entry.
		assertThat(logs).extracting(log -> log.get("description")).containsExactly("删除过滤参数", "删除子查询", "新增过滤参数", "修改过滤参数", "修改基本信息", "新增子查询", "新增过滤参数");
		// Index 4 is the nick change, so its snapshot is the state before it: nick first, the
		// filter SQL and 1 = 1, and the child relation.
		Map<String, Object> beforeNick = logs.get(4);
		assertThat((String) beforeNick.get("configInfo")).contains("\"nick\":\"first\"", "\"sql\":\"and 1 = 1\"");
		assertThat((String) beforeNick.get("configRelation")).contains(child);
		assertThat(get("/sqlConfig/getSqlConfigDTOById?id=" + id)).containsEntry("nick", "second");

		// Index 1 is the relation removal, whose snapshot still holds the added filter, so both
		// filters return with their ids.
		post("/sqlConfig/rollBackSqlConfig?sqlConfigLogId=" + logs.get(1).get("id"), null);
		assertThat(get("/sqlConfig/getSqlConfigDTOById?id=" + id).get("filters")).asList().extracting("id").containsExactly(kept, added);
		post("/sqlConfig/rollBackSqlConfig?sqlConfigLogId=" + beforeNick.get("id"), null);

		Map<String, Object> rolledBack = get("/sqlConfig/getSqlConfigDTOById?id=" + id);
		assertThat(rolledBack).containsEntry("nick", "first");
		// The restored filter keeps its id and its earlier SQL.
		assertThat(rolledBack.get("filters")).asList().singleElement().isEqualTo(get("/sqlConfig/getSqlFilterById?id=" + kept)).asString().contains("sql=and 1 = 1");
		// The removed relation returns with its original id.
		assertThat(list("/sqlConfig/listSqlConfigRelationByConfigs?sqlConfigId=" + id + "&relationType=child")).singleElement()
				.satisfies(row -> assertThat(row).containsEntry("id", relation).containsEntry("name", "versionedChild"));

		// A second configuration gets four parts, then a variable that is removed again.
		String bare = saveConfig("versionedBare", QUERY, "select 1");
		for (String part : new String[] { "SqlFilter", "SqlOption", "SqlOrder", "SqlField" }) {
			post("/sqlConfig/save" + part, map("name", "p", "sql", "and 1 = 1", "sourceName", "P", "dtype", "string", "sortNo", 1, "sqlConfigId", bare));
		}
		String variable = (String) post("/sqlConfig/saveSqlVariable", map("name", "v", "dtype", "integer", "sortNo", 1, "sqlConfigId", bare)).get("id");
		post("/sqlConfig/removeSqlVariableByIds", new String[] { variable });
		List<Map<String, Object>> bareLogs = rows(post("/sqlConfig/listAllSqlConfigLog?sqlConfigId=" + bare, map("pageIndex", 1, "pageSize", 10)));
		// Index 0 is the variable removal, so its snapshot holds the variable, which comes back
		// with its id.
		post("/sqlConfig/rollBackSqlConfig?sqlConfigLogId=" + bareLogs.get(0).get("id"), null);
		assertThat(get("/sqlConfig/getSqlConfigDTOById?id=" + bare).get("vars")).asList().extracting("id").containsExactly(variable);
		// The oldest entry predates every part, so rolling back to it removes them all, and the
		// DTO then holds null rather than empty part lists.
		post("/sqlConfig/rollBackSqlConfig?sqlConfigLogId=" + bareLogs.get(bareLogs.size() - 1).get("id"), null);
		assertThat(get("/sqlConfig/getSqlConfigDTOById?id=" + bare)).extractingByKeys("filters", "vars", "options", "orders", "fields").containsOnlyNulls();
	}
}
