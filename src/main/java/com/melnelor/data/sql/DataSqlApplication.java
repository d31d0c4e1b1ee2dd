/*
 * Boots the Spring application for the SQL data service and turns on Spring's annotation-driven
 * caching. Component scanning starts at com.melnelor, so beans anywhere under that root are picked
 * up, not only those in this class's own package.
 */
package com.melnelor.data.sql;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.cache.annotation.EnableCaching;

/**
 * 数据服务：启动类
 */
@SpringBootApplication(scanBasePackages = "com.melnelor")
@EnableCaching
public class DataSqlApplication {

	public static void main(String[] args) {
		SpringApplication.run(DataSqlApplication.class, args);
	}
}
