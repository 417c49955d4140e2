// Stand-in for xUtils 2 com.lidroid.xutils.db.sqlite.WhereBuilder.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

/**
 * A WHERE condition: "column op ?" with the value kept as a bound argument. A null value with
 * "=" or "!=" becomes IS NULL / IS NOT NULL.
 */
public class WhereBuilder {

	private final StringBuilder sql = new StringBuilder();
	private final List<String> args = new ArrayList<String>();

	private WhereBuilder() {
	}

	public static WhereBuilder b(String columnName, String op, Object value) {
		WhereBuilder builder = new WhereBuilder();
		builder.append(columnName, op, value);
		return builder;
	}

	public WhereBuilder and(String columnName, String op, Object value) {
		sql.append(" AND ");
		append(columnName, op, value);
		return this;
	}

	private void append(String columnName, String op, Object value) {
		sql.append('"').append(columnName).append('"');
		String o = op.trim();
		if (value == null && ("=".equals(o) || "==".equals(o))) {
			sql.append(" IS NULL");
		} else if (value == null && ("!=".equals(o) || "<>".equals(o))) {
			sql.append(" IS NOT NULL");
		} else {
			// The value is bound as a ? argument, whereas xUtils 2 writes it into the SQL text as
			// a quoted literal.
			sql.append(' ').append(o).append(" ?");
			args.add(toArg(value));
		}
	}

	static String toArg(Object value) {
		if (value instanceof Boolean) {
			return ((Boolean) value) ? "1" : "0";
		}
		if (value instanceof java.util.Date) {
			return String.valueOf(((java.util.Date) value).getTime());
		}
		return String.valueOf(value);
	}

	String getSql() {
		return sql.toString();
	}

	List<String> getArgs() {
		return args;
	}
}
