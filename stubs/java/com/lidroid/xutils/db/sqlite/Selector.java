// Stand-in for xUtils 2 com.lidroid.xutils.db.sqlite.Selector.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

/** A SELECT over the table of one entity class, with an optional WHERE condition. */
public class Selector {

	private final Class<?> entityType;
	private WhereBuilder where;

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	public Selector where(WhereBuilder whereBuilder) {
		this.where = whereBuilder;
		return this;
	}

	public Selector where(String columnName, String op, Object value) {
		this.where = WhereBuilder.b(columnName, op, value);
		return this;
	}

	public Class<?> getEntityType() {
		return entityType;
	}

	/** The statement with '?' placeholders, for the given table name. */
	public String toSql(String tableName, int limit) {
		StringBuilder sql = new StringBuilder("SELECT * FROM \"").append(tableName).append('"');
		if (where != null) {
			sql.append(" WHERE ").append(where.getSql());
		}
		if (limit > 0) {
			sql.append(" LIMIT ").append(limit);
		}
		return sql.toString();
	}

	/** The values bound to the placeholders of {@link #toSql}. */
	public String[] getArgs() {
		List<String> args = where == null ? new ArrayList<String>() : where.getArgs();
		return args.toArray(new String[args.size()]);
	}
}
