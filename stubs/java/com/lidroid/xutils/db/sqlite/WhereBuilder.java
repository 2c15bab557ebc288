// Stand-in for xUtils (com.lidroid.xutils): a WHERE clause of column/operator/value terms joined by AND, with the values as parameters.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

public class WhereBuilder {
	private final StringBuilder sql = new StringBuilder();
	private final List<String> args = new ArrayList<String>();

	private WhereBuilder() {
	}

	/** A clause holding the one term {@code column op value}, e.g. b("epId", "=", id). */
	public static WhereBuilder b(String column, String op, Object value) {
		return new WhereBuilder().and(column, op, value);
	}

	public WhereBuilder and(String column, String op, Object value) {
		if (sql.length() > 0) {
			sql.append(" AND ");
		}
		String operator = op.trim();
		if (value == null) {
			// "= null" matches nothing in SQL; the comparison with null means IS [NOT] NULL.
			boolean not = operator.equals("!=") || operator.equals("<>");
			sql.append('"').append(column).append("\" IS ").append(not ? "NOT NULL" : "NULL");
			return this;
		}
		// Values go out as bound parameters here; xUtils writes them into the clause text and also
		// expands IN and BETWEEN over a list, which this stub does not.
		sql.append('"').append(column).append("\" ").append(operator).append(" ?");
		args.add(toSqlArg(value));
		return this;
	}

	/** Booleans are stored as 1/0, dates as epoch milliseconds. */
	static String toSqlArg(Object value) {
		if (value instanceof Boolean) {
			return ((Boolean) value) ? "1" : "0";
		}
		if (value instanceof java.util.Date) {
			return String.valueOf(((java.util.Date) value).getTime());
		}
		return String.valueOf(value);
	}

	/** The clause without the WHERE keyword; empty when it has no terms. */
	public String toSql() {
		return sql.toString();
	}

	public String[] getArgs() {
		return args.toArray(new String[args.size()]);
	}
}
