/*
 * Small working replacement of the maker's common library (com.melnelor.common), which cannot be had.
 */
package com.melnelor.common.db.dao;

import javax.persistence.EntityManagerFactory;

import org.hibernate.SessionFactory;
import org.springframework.stereotype.Component;

/**
 * 数据源仓库：每个仓库名称都由应用自己的数据库（JPA EntityManagerFactory 的 Hibernate SessionFactory）提供
 */
@Component
public class SessionFactoryManager {

	private static SessionFactory sessionFactory;

	public SessionFactoryManager(EntityManagerFactory entityManagerFactory) {
		SessionFactoryManager.sessionFactory = entityManagerFactory.unwrap(SessionFactory.class);
	}

	public static SessionFactory getSessionFactory(String repositoryName) {
		return sessionFactory;
	}
}
