package com.evvato.utils;

import jakarta.persistence.Column;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.StringJoiner;

import org.apache.log4j.Logger;

public class DBUtil {

	private static final Logger LOG = Logger.getLogger(DBUtil.class);

	public static void createTable(Connection connection, Class<?> clazz) {
		try {
			if (clazz.isAnnotationPresent(Table.class)) {
				Table tbl = clazz.getAnnotation(Table.class);
				if (ArgUtil.is(tbl.name())) {

					boolean tableExists = false;
					try (Statement statement = connection.createStatement()) {
						ResultSet cursor = statement
								.executeQuery(String.format("SELECT * FROM sqlite_master WHERE type='table' AND name='%s';", tbl.name()));
						// Any matching row marks the table as present; the row contents are only
						// logged.
						while (cursor.next()) {
							LOG.info(cursor.getRow() + "  " + cursor.getString(1));
							tableExists = true;
						}
					}
					Map<String, Object> existing = new HashMap<>();
					if (tableExists) {
						try (Statement statement = connection.createStatement()) {

							ResultSet columns = statement.executeQuery(String.format("PRAGMA table_info(%s)", tbl.name()));
							while (columns.next()) {
								existing.put(columns.getString(2), columns.getString(3));
							}
						}
					}

					Map<String, Object> newColumn = new HashMap<>();
					Map<String, Object> primColumn = new HashMap<>();

					for (Field field : clazz.getDeclaredFields()) {
						if (field.isAnnotationPresent(Column.class)) {
							Column column = field.getAnnotation(Column.class);
							String colName = snakeCase(field.getName());
							// When the table is new, existing is empty, so every @Column field is
							// collected here.
							if (!existing.containsKey(colName)) {
								newColumn.put(colName, column.columnDefinition());
							}
						}
						// An @Id field becomes a primary key only if it also has @Column, because
						// only newColumn entries are emitted.
						if (field.isAnnotationPresent(Id.class)) {
							String colName = snakeCase(field.getName());
							primColumn.put(colName, true);
						}
					}
					LOG.info(JsonUtil.toJson(newColumn));
					if (tableExists) {
						LOG.info("Adding Column To Table :" + tbl.name());
						for (Entry<String, Object> col : newColumn.entrySet()) {
							try (Statement statement = connection.createStatement()) {
								// Each missing column is added in its own statement, and the
								// primary-key marker is not applied in this branch.
								statement.executeUpdate(String.format("ALTER TABLE %s ADD COLUMN %s %s;", tbl.name(), col.getKey(), col.getValue()));
							}
						}
					} else {
						LOG.info("Creating New Table : " + tbl.name());
						// If no @Column field exists, the joiner stays empty and the check below
						// decides whether CREATE runs.
						StringJoiner sj = new StringJoiner(",");
						for (Entry<String, Object> col : newColumn.entrySet()) {
							if (primColumn.containsKey(col.getKey())) {
								sj.add(String.format("%s %s Primary key", col.getKey(), col.getValue()));
							} else
								sj.add(String.format("%s %s", col.getKey(), col.getValue()));
						}
						LOG.info("Columns : " + sj.toString());
						if (ArgUtil.is(sj.toString())) {
							try (Statement statement = connection.createStatement()) {
								statement.executeUpdate(String.format("CREATE TABLE IF NOT EXISTS %s (%s)", tbl.name(), sj.toString()));
							}
						}
					}

				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lower-cases the name and inserts underscores at word boundaries. For example, "userID"
	 * becomes "user_id" and "HTTPServer" becomes "http_server".
	 */
	private static String snakeCase(String name) {
		StringBuilder result = new StringBuilder();
		boolean lastUppercase = false;

		for (int i = 0; i < name.length(); i++) {
			char ch = name.charAt(i);
			// At i == 0 the builder is empty, so the placeholder 'X' stands in for the previous
			// character.
			char lastEntry = (i == 0) ? 'X' : result.charAt(result.length() - 1);

			if (ch == ' ' || ch == '_' || ch == '-' || ch == '.') {
				lastUppercase = false;
				// Consecutive separators collapse into one, so "a__b" becomes "a_b".
				if (lastEntry == '_') {
					continue;
				}
				ch = '_';
			} else if (Character.isUpperCase(ch)) {
				ch = Character.toLowerCase(ch);

				if (i > 0) {
					// Inside an uppercase run, a break is added only before the last capital that
					// is followed by a lowercase letter, which is the S in "HTTPServer".
					if (lastUppercase) {
						if (i + 1 < name.length()) {
							char next = name.charAt(i + 1);

							if (!Character.isUpperCase(next) && Character.isAlphabetic(next) && lastEntry != '_') {
								result.append('_');
							}
						}
					} else {
						if (lastEntry != '_') {
							result.append('_');
						}
					}
				}
				lastUppercase = true;
			} else {
				lastUppercase = false;
			}
			result.append(ch);
		}

		return result.toString();
	}

}
