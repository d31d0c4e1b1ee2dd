/*
 * Smoke test that the application starts and that a configuration saved over HTTP reads back by id
 * through the DTO endpoint with its fields and a server-set creation time.
 */
package com.melnelor.data.sql;

import static org.assertj.core.api.Assertions.assertThat;

import com.melnelor.api.data.sql.DataSqlEnum;

import java.util.Map;

import org.junit.jupiter.api.Test;

class DataSqlApplicationTest extends ApiTestBase {

	@Test
	void savedConfigurationComesBackById() {
		String id = saveConfig("startList", DataSqlEnum.ConfigType_Query_Default, "select 1 as ONE", "groupPath", "start");

		Map<String, Object> config = get("/sqlConfig/getSqlConfigDTOById?id=" + id);

		assertThat(config).containsEntry("name", "startList").containsEntry("sqlMain", "select 1 as ONE")
				.containsEntry("groupPath", "start");
		assertThat(config.get("createTime")).isNotNull();
	}
}
