/*
 * Tests moving configurations through /sqlConfig/exportSqlConfig and /sqlConfig/importXmlFile. An
 * export is a zip whose entry is XML, and reimporting it after removal must restore the same ids,
 * parts and relations. A plain XML file in a second layout is imported too: each entry's type is
 * derived from its SQL, its params, filters, options and orders become parts, and a name that
 * already exists is skipped.
 */
package com.melnelor.data.sql;

import static org.assertj.core.api.Assertions.assertThat;

import com.melnelor.api.data.sql.DataSqlEnum;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.Test;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;

class SqlConfigTransferTest extends ApiTestBase {

	private static final String QUERY = DataSqlEnum.ConfigType_Query_Default;

	/**
	 * ByteArrayResource has no filename, and without one the part is not sent as a file; the
	 * override supplies the .bml or .xml name.
	 */
	private Map<String, Object> importFile(String fileName, byte[] content) {
		LinkedMultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
		form.add("file", new ByteArrayResource(content) {
			@Override
			public String getFilename() {
				return fileName;
			}
		});
		return post("/sqlConfig/importXmlFile", form);
	}

	@Test
	@SuppressWarnings("unchecked")
	void anExportedBmlBringsTheRemovedConfigurationsBackWithTheirIdsAndParts() throws Exception {
		// createTime and recordLog are set explicitly so the round trip shows they are exported
		// and restored.
		String id = saveConfig("exported", QUERY, "select 1 where 1 = 1 ??opt", "createTime", "2026-01-02T03:04:05.000+00:00", "recordLog", true);
		String child = saveConfig("exportedChild", QUERY, "select 2");
		for (String part : new String[] { "SqlFilter", "SqlOption", "SqlOrder", "SqlVariable" }) {
			post("/sqlConfig/save" + part, map("name", "opt", "sql", "and 1 = 1", "dtype", "string", "sortNo", 1, "sqlConfigId", id));
		}
		post("/sqlConfig/saveSqlField", map("sourceName", "ONE", "targetName", "one", "dtype", "integer", "sortNo", 1, "sqlConfigId", id));
		post("/sqlConfig/saveSqlConfigRelation", new Object[] { map("sqlConfigId", id, "relateSqlConfigId", child, "relationType", "child", "sortNo", 1) });
		// Snapshot of the full DTO, compared with the state after import.
		Map<String, Object> before = get("/sqlConfig/getSqlConfigDTOById?id=" + id);

		ResponseEntity<byte[]> one = rest.getForEntity("/sqlConfig/exportSqlConfig?sqlConfigIds=" + id, byte[].class);
		ResponseEntity<byte[]> both = rest.getForEntity("/sqlConfig/exportSqlConfig?sqlConfigIds=" + id + "&sqlConfigIds=" + child, byte[].class);
		// One configuration exports under its own name, several under a fixed name that is
		// URL-encoded in the header because it is not ASCII.
		assertThat(one.getHeaders().getFirst("Content-Disposition")).endsWith("filename=exported.bml");
		assertThat(both.getHeaders().getFirst("Content-Disposition")).endsWith("filename=" + URLEncoder.encode("数据服务.bml", "UTF-8"));
		// The body is a zip whose first entry is the XML holding the configuration, its parts and
		// its relation.
		try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(one.getBody()))) {
			ZipEntry entry = zip.getNextEntry();
			assertThat(entry.getName()).endsWith(".xml");
			assertThat(new String(zip.readAllBytes(), StandardCharsets.UTF_8)).contains("<name>exported</name>", "<sql-filter>", "<sql-relation>");
		}
		// Both are removed so the import has to recreate them.
		post("/sqlConfig/removeSqlConfigByIds", new String[] { id, child });
		assertThat(rest.getForObject("/sqlConfig/getSqlConfigDTOById?id=" + id, String.class)).isNull();

		// The two-configuration export is imported so the child that the relation points at comes
		// back too.
		assertThat(importFile("数据服务.bml", both.getBody())).containsEntry("success", true);

		Map<String, Object> after = get("/sqlConfig/getSqlConfigDTOById?id=" + id);
		// Equal to the snapshot, ids and createTime included, so the import keeps the exported
		// ids.
		assertThat(after).isEqualTo(before);
		assertThat(((List<Map<String, Object>>) after.get("childs")).get(0)).containsEntry("id", child);
		// Exactly one row per part table, so nothing is duplicated.
		for (String table : new String[] { "DC_SQL_FLT", "DC_SQL_OPT", "DC_SQL_ODR", "DC_SQL_VAR", "DC_SQL_FIELD" }) {
			assertThat(jdbc.queryForObject("select count(*) from " + table + " where FK_SQL_CFG_ID = ?", Integer.class, id)).as(table).isEqualTo(1);
		}
	}

	@Test
	@SuppressWarnings("unchecked")
	void aPlainXmlCreatesConfigurationsTypedFromTheirSqlAndSkipsAnExistingName() {
		// Its name also appears in the XML; its SQL must stay select 'kept'.
		saveConfig("xmlExisting", QUERY, "select 'kept'");
		// sql becomes sqlMain, endsql sqlOrder, description desc and dbname repositoryName; params
		// become variables, filter properties filters, option elements options and ordersql
		// orders.
		String xml = "<configs>"
				+ "<config name=\"xmlQuery\" dbname=\"main\" description=\"from xml\"><sql>select id from t where 1 = 1 ??big</sql><endsql>order by id</endsql>"
				+ "<params><param name=\"p\" dtype=\"INTEGER\" otype=\"4\"/><param name=\"q\"/></params>"
				+ "<filter><properties parameter=\"name\" llike=\"%\" dtype=\"STRING\" options=\"big\">and name like :name</properties></filter>"
				+ "<options><option name=\"big\">and id &gt; 1</option></options>"
				+ "<ordersql><order name=\"byId\" options=\"big\">id desc</order></ordersql></config>"
				+ "<config name=\"xmlUpdate\" dbname=\"main\"><sql>update t set a = 1</sql></config>"
				+ "<config name=\"xmlCall\" dbname=\"main\"><sql>{call p(?)}</sql></config>"
				+ "<config name=\"xmlStamped\" dbname=\"main\"><sql>select recall, last_update_time, deleted_by from t</sql></config>"
				+ "<config name=\"xmlExisting\" dbname=\"main\"><sql>select 'replaced'</sql></config></configs>";

		importFile("configs.xml", xml.getBytes(StandardCharsets.UTF_8));

		Map<String, Object> query = get("/sqlConfig/getSqlConfigDTOByName?name=xmlQuery");
		assertThat(query).containsEntry("type", QUERY).containsEntry("desc", "from xml").containsEntry("sqlOrder", "order by id").containsEntry("repositoryName", "main");
		// Param dtypes are lowercased and default to string when absent; otype is kept only where
		// given.
		assertThat((List<Map<String, Object>>) query.get("vars")).extracting(var -> var.get("name") + ":" + var.get("dtype") + ":" + var.get("otype"))
				.containsExactly("p:integer:4", "q:string:null");
		// A missing rlike becomes an empty string, the dtype is lowercased, and the filter is
		// linked to the new configuration's id.
		assertThat((List<Map<String, Object>>) query.get("filters")).singleElement()
				.satisfies(filter -> assertThat(filter).containsEntry("llike", "%").containsEntry("rlike", "").containsEntry("dtype", "string").containsEntry("options", "big")
						.containsEntry("sql", "and name like :name").containsEntry("sqlConfigId", query.get("id")));
		// The option text is stored unescaped, &gt; becoming >.
		assertThat((List<Map<String, Object>>) query.get("options")).singleElement().satisfies(option -> assertThat(option).containsEntry("sql", "and id > 1"));
		assertThat((List<Map<String, Object>>) query.get("orders")).singleElement().satisfies(order -> assertThat(order).containsEntry("name", "byId").containsEntry("options", "big"));
		// An update statement gives the execute type, a {call} the execute-procedure type.
		assertThat(get("/sqlConfig/getSqlConfigDTOByName?name=xmlUpdate")).containsEntry("type", DataSqlEnum.ConfigType_Execute_Default);
		assertThat(get("/sqlConfig/getSqlConfigDTOByName?name=xmlCall")).containsEntry("type", DataSqlEnum.ConfigType_Execute_Procedure);
		// Column names recall, last_update_time and deleted_by contain call, update and delete,
		// yet the type stays the query type, so those words inside identifiers do not decide it.
		assertThat(get("/sqlConfig/getSqlConfigDTOByName?name=xmlStamped")).containsEntry("type", QUERY);
		// The existing name is skipped, not overwritten.
		assertThat(get("/sqlConfig/getSqlConfigDTOByName?name=xmlExisting")).containsEntry("sqlMain", "select 'kept'");
	}
}
