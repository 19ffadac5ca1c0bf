package com.evvato.jax.config;

import com.evvato.jax.entities.CashMachineLogs;
import com.evvato.utils.DBUtil;

import jakarta.annotation.PostConstruct;
import jakarta.persistence.Table;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;

/**
 * Makes the SQLite tables of the entities at start, from their annotations (DBUtil.createTable).
 */
@Configuration
public class DBInitializeConfig {

	private static final Logger LOG = Logger.getLogger(DBInitializeConfig.class);

	private static final Class<?>[] ENTITIES = { CashMachineLogs.class };

	@Autowired
	private DataSource dataSource;

	@PostConstruct
	public void initialize() throws SQLException {
		try (Connection connection = dataSource.getConnection()) {
			for (Class<?> entity : ENTITIES) {
				DBUtil.createTable(connection, entity);
			}
		}
	}

	/**
	 * Drops the tables of the entities and makes them anew, empty.
	 */
	public void resetDB() throws SQLException {
		try (Connection connection = dataSource.getConnection(); Statement statement = connection.createStatement()) {
			for (Class<?> entity : ENTITIES) {
				LOG.info("Dropping Table : " + entity.getAnnotation(Table.class).name());
				statement.executeUpdate("DROP TABLE IF EXISTS " + entity.getAnnotation(Table.class).name());
			}
		}
		initialize();
	}
}
