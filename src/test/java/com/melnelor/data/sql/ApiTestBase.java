/*
 * Base for the integration tests: boots the whole application on a random port against a MariaDB
 * database it creates if absent, with Hibernate recreating the mapped schema at startup. Gives
 * subclasses an HTTP client and direct JDBC access to the same database. Rows left by one test
 * stay visible to the others, so each test uses its own configuration names and search texts.
 */
package com.melnelor.data.sql;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The service on a random port, against its own MariaDB database (schema created anew), called over HTTP.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
		"spring.datasource.url=jdbc:mariadb://localhost:3306/data_sql_test?createDatabaseIfNotExist=true",
		"spring.jpa.hibernate.ddl-auto=create" })
public abstract class ApiTestBase {

	// Bound to the random port, so the relative URLs used by the helpers resolve against the
	// running service.
	@Autowired
	protected TestRestTemplate rest;

	@Autowired
	protected JdbcTemplate jdbc;

	@SuppressWarnings("unchecked")
	protected Map<String, Object> post(String url, Object body) {
		return rest.postForObject(url, body, Map.class);
	}

	@SuppressWarnings("unchecked")
	protected Map<String, Object> get(String url) {
		return rest.getForObject(url, Map.class);
	}

	@SuppressWarnings("unchecked")
	protected List<Map<String, Object>> list(String url) {
		return rest.getForObject(url, List.class);
	}

	// Page responses carry their records under "rows" and the match count under "total".
	@SuppressWarnings("unchecked")
	protected static List<Map<String, Object>> rows(Map<String, Object> page) {
		return (List<Map<String, Object>>) page.get("rows");
	}

	/** Saves a configuration through /sqlConfig/saveSqlConfig and returns its id. */
	protected String saveConfig(String name, String type, String sqlMain, Object... more) {
		// Every configuration is saved against the "main" repository; pairs given in more are
		// applied afterwards with putAll, so they override these defaults.
		Map<String, Object> config = map("name", name, "type", type, "repositoryName", "main", "sqlMain", sqlMain);
		config.putAll(map(more));
		return (String) post("/sqlConfig/saveSqlConfig", config).get("id");
	}

	protected static Map<String, Object> map(Object... keysAndValues) {
		Map<String, Object> map = new HashMap<>();
		// Arguments alternate key then value; an odd count throws ArrayIndexOutOfBoundsException
		// on the last key, and null values are allowed.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}
}
