/*
 * Tests running execute-type configurations through /sqlExecute and the in-process
 * SqlExecuteRemoteService. Before each test plain tables and a procedure are created or replaced
 * and the targets emptied; each test then saves configurations with typed variables, runs them
 * repeatedly and checks the rows with JDBC. Cases cover statements by name and by id, procedures,
 * configurations fed by param relations, and list execution with keys matched regardless of case.
 */
package com.melnelor.data.sql;

import static org.assertj.core.api.Assertions.assertThat;

import com.melnelor.api.data.sql.DataSqlEnum;
import com.melnelor.api.data.sql.remote.SqlExecuteRemoteService;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;

/**
 * Each job runs twelve times in a row, more than the connection pool holds.
 */
class SqlExecuteControllerTest extends ApiTestBase {

	/**
	 * A connection kept after each run would exhaust the pool before these loops finish.
	 */
	private static final int RUNS = 12;

	@Autowired
	private SqlExecuteRemoteService sqlExecuteRemoteService;

	@BeforeEach
	void createTables() {
		jdbc.execute("create table if not exists exec_target (id int, name varchar(40), amount decimal(10,2), day date)");
		jdbc.execute("create table if not exists exec_copy (id int, name varchar(40))");
		jdbc.execute("create table if not exists exec_source (id int, name varchar(40))");
		// Replaced on every run so the procedure definition always matches this code.
		jdbc.execute("create or replace procedure exec_proc(in p_id int, in p_name varchar(40)) insert into exec_target (id, name) values (p_id, p_name)");
		// These tables outlive the schema recreation and counts are asserted exactly, so they are
		// emptied first.
		jdbc.execute("delete from exec_target");
		jdbc.execute("delete from exec_copy");
		// Replaced rather than emptied, so exec_clock starts empty and with its current
		// definition.
		jdbc.execute("create or replace table exec_clock (tm time)");
	}

	/**
	 * Saves the configuration and one variable per name and dtype pair; sortNo is the pair's
	 * index, 0, 2, 4, so variables keep the given order, which the positional ? statements below
	 * depend on.
	 */
	private String saveStatement(String name, String type, String sqlMain, String... varsAndDtypes) {
		String id = saveConfig(name, type, sqlMain);
		for (int i = 0; i < varsAndDtypes.length; i += 2) {
			post("/sqlConfig/saveSqlVariable", map("name", varsAndDtypes[i], "dtype", varsAndDtypes[i + 1], "sortNo", i, "sqlConfigId", id));
		}
		return id;
	}

	@Test
	void executeSqlByNameAndByIdRunsTheStatementWithVariablesConvertedByDtype() {
		saveStatement("execInsert", DataSqlEnum.ConfigType_Execute_Default,
				"insert into exec_target (id, name, amount, day) values (:id, :name, :amount, :day)",
				"id", "integer", "name", "string", "amount", "double", "day", "date");
		String update = saveStatement("execUpdate", DataSqlEnum.ConfigType_Execute_Default,
				"update exec_target set name = :name where id = :id", "id", "integer", "name", "string");

		for (int i = 0; i < RUNS; i++) {
			// Upper-case "ID" and all values as strings still work: keys match variables
			// regardless of case and values are converted by dtype, "2.5" to a decimal stored as
			// 2.50 and the text to a date.
			post("/sqlExecute/executeSql", map("sqlConfigName", "execInsert", "params",
					map("ID", String.valueOf(i), "name", "n" + i, "amount", "2.5", "day", "2026-12-01")));
		}
		for (int i = 0; i < RUNS; i++) {
			// By id in the path, with numeric values; id i renames the row inserted in the same
			// pass.
			post("/sqlExecute/executeSql/" + update, map("params", map("id", i, "name", "changed" + i)));
		}

		List<Map<String, Object>> rows = jdbc.queryForList("select id, name, amount, cast(day as char) day from exec_target order by id");
		assertThat(rows).hasSize(RUNS);
		// Row 11, the last, was inserted as n11 and renamed changed11.
		assertThat(rows.get(11)).containsEntry("id", 11).containsEntry("name", "changed11").containsEntry("day", "2026-12-01");
		assertThat(rows.get(11).get("amount").toString()).isEqualTo("2.50");

		saveStatement("execClock", DataSqlEnum.ConfigType_Execute_Default, "insert into exec_clock (tm) values (:tm)", "tm", "time");
		saveStatement("execPlain", DataSqlEnum.ConfigType_Execute_Default, "insert into exec_clock (tm) values ('00:00:01')");
		// The time dtype converts "10:20:30"; the statement without variables ignores the unused
		// param.
		post("/sqlExecute/executeSql", map("sqlConfigName", "execClock", "params", map("tm", "10:20:30")));
		post("/sqlExecute/executeSql", map("sqlConfigName", "execPlain", "params", map("unused", 1)));
		assertThat(jdbc.queryForList("select cast(tm as char) from exec_clock order by tm", String.class)).containsExactly("00:00:01", "10:20:30");

		// A 41-character name exceeds varchar(40); the failing statement comes back as a 5xx
		// response.
		ResponseEntity<String> failed = rest.postForEntity("/sqlExecute/executeSql", map("sqlConfigName", "execInsert", "params", map("id", 99, "name", "x".repeat(41))), String.class);
		assertThat(failed.getStatusCode().is5xxServerError()).isTrue();
	}

	@Test
	void callProcedureByNameAndByIdPassesTheInParameters() {
		String id = saveStatement("execCall", DataSqlEnum.ConfigType_Execute_Procedure, "{call exec_proc(?, ?)}", "id", "integer", "name", "string");
		jdbc.execute("create or replace procedure exec_tick() insert into exec_target (id, name) values (-1, 'tick')");
		saveStatement("execTick", DataSqlEnum.ConfigType_Execute_Procedure, "{call exec_tick()}");

		for (int i = 0; i < RUNS; i++) {
			// NAME in upper case and id as a string, as with executeSql; the procedure's IN
			// parameters take the variables in order.
			post("/sqlExecute/callProcedure", map("sqlConfigName", "execCall", "params", map("id", "" + i, "NAME", "byName")));
			post("/sqlExecute/callProcedure/" + id, map("params", map("id", 100 + i, "name", "byId")));
		}
		// A procedure without parameters runs once despite the unrelated param.
		post("/sqlExecute/callProcedure", map("sqlConfigName", "execTick", "params", map("unused", 1)));

		assertThat(jdbc.queryForObject("select count(*) from exec_target where name = 'byName' and id < ?", Integer.class, RUNS)).isEqualTo(RUNS);
		assertThat(jdbc.queryForObject("select count(*) from exec_target where name = 'byId' and id >= 100", Integer.class)).isEqualTo(RUNS);
		assertThat(jdbc.queryForObject("select count(*) from exec_target where name = 'tick'", Integer.class)).isEqualTo(1);
	}

	@Test
	void aConfigurationWithParamConfigurationsRunsOnceForEachRowTheyReturn() {
		jdbc.execute("delete from exec_source");
		jdbc.execute("insert into exec_source (id, name) values (1, 'one'), (2, 'two'), (3, 'three')");
		// Returns rows 1 and 2 only, since id < 3.
		String source = saveStatement("execSource", DataSqlEnum.ConfigType_Query_Default, "select id, name from exec_source where id < 3");
		String copy = saveStatement("execCopy", DataSqlEnum.ConfigType_Execute_Default, "insert into exec_copy (id, name) values (?, ?)",
				"id", "integer", "name", "string");
		String call = saveStatement("execCallEach", DataSqlEnum.ConfigType_Execute_Procedure, "{call exec_proc(?, ?)}", "id", "integer", "name", "string");
		for (String id : new String[] { copy, call }) {
			// The param relation makes the source query feed each statement: every row it returns
			// triggers one run with that row's id and name.
			post("/sqlConfig/saveSqlConfigRelation", new Object[] { map("sqlConfigId", id, "relateSqlConfigId", source, "relationType", "param", "sortNo", 1) });
		}

		for (int i = 0; i < RUNS; i++) {
			// No params in the body; values come from the source rows, so 12 runs × 2 rows give 24
			// rows in each table.
			post("/sqlExecute/executeSql", map("sqlConfigName", "execCopy"));
			post("/sqlExecute/callProcedure/" + call, map());
		}

		assertThat(jdbc.queryForObject("select count(*) from exec_copy where id in (1, 2)", Integer.class)).isEqualTo(2 * RUNS);
		assertThat(jdbc.queryForObject("select count(*) from exec_target where id in (1, 2)", Integer.class)).isEqualTo(2 * RUNS);
	}

	@Test
	void executeSqlListRunsTheStatementForEachRowMatchingKeysWithoutRegardToCase() {
		saveStatement("execList", DataSqlEnum.ConfigType_Execute_Default, "insert into exec_copy (id, name) values (?, ?)", "id", "integer", "name", "string");

		for (int i = 0; i < RUNS; i++) {
			// Keys differ in case between rows, ID and Name against id and NAME, and values in
			// type, "7" against 8; each call runs once per row, so 12 calls give 24 inserts.
			sqlExecuteRemoteService.executeSqlList("execList", List.of(map("ID", "7", "Name", "seven"), map("id", 8, "NAME", "eight")));
		}

		// The distinct rows show both keys matched and both values converted to integer and
		// string.
		assertThat(jdbc.queryForList("select distinct id, name from exec_copy order by id")).containsExactly(map("id", 7, "name", "seven"),
				map("id", 8, "name", "eight"));
		assertThat(jdbc.queryForObject("select count(*) from exec_copy", Integer.class)).isEqualTo(2 * RUNS);
	}
}
