// Stand-in for xUtils (com.lidroid.xutils): a SELECT of one entity's table with where/and, order, limit and offset.
package com.lidroid.xutils.db.sqlite;

public class Selector {
	private final Class<?> entityType;
	private WhereBuilder where;
	private String orderBy;
	private int limit = -1;
	private int offset = 0;

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	public Class<?> getEntityType() {
		return entityType;
	}

	public Selector where(String column, String op, Object value) {
		where = WhereBuilder.b(column, op, value);
		return this;
	}

	public Selector and(String column, String op, Object value) {
		if (where == null) {
			return where(column, op, value);
		}
		where.and(column, op, value);
		return this;
	}

	public Selector orderBy(String column, boolean desc) {
		orderBy = "\"" + column + "\"" + (desc ? " DESC" : " ASC");
		return this;
	}

	public Selector limit(int limit) {
		this.limit = limit;
		return this;
	}

	public Selector offset(int offset) {
		this.offset = offset;
		return this;
	}

	/** The statement for the given table name; its parameters come from {@link #getArgs()}. */
	public String toSql(String table) {
		// The table name comes from the caller here, while xUtils' Selector works it out from the
		// entity type itself.
		StringBuilder sql = new StringBuilder("SELECT * FROM \"").append(table).append('"');
		if (where != null && where.toSql().length() > 0) {
			sql.append(" WHERE ").append(where.toSql());
		}
		if (orderBy != null) {
			sql.append(" ORDER BY ").append(orderBy);
		}
		if (limit >= 0 || offset > 0) {
			// SQLite takes OFFSET only after a LIMIT; -1 means no limit.
			sql.append(" LIMIT ").append(limit).append(" OFFSET ").append(offset);
		}
		return sql.toString();
	}

	public String[] getArgs() {
		return where == null ? new String[0] : where.getArgs();
	}
}
