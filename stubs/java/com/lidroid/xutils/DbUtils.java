// Stand-in for xUtils (com.lidroid.xutils): DbUtils stores plain entity objects as rows of Android's SQLite, one table a class.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The table of an entity class is its full name with dots as underscores; its columns are the
 * class's instance fields (static and transient ones left out) of a plain type: numbers,
 * booleans (1/0), chars and strings (text), dates (epoch milliseconds) and byte arrays. A field
 * named "id" or "_id" is the key; an integer key is given by SQLite when it is 0 on save. The
 * table is created the first time it is used.
 */
public class DbUtils {
	private static final String DB_NAME = "xUtils.db";

	private final Context context;
	private SQLiteDatabase database;

	private DbUtils(Context context) {
		Context app = context.getApplicationContext();
		this.context = app != null ? app : context;
	}

	public static DbUtils create(Context context) {
		// Each call gives a new instance that opens its own database connection, whereas the real
		// create returns one shared instance per database name.
		return new DbUtils(context);
	}

	public void save(Object entity) throws DbException {
		try {
			insert(entity);
		} catch (RuntimeException e) {
			throw new DbException(e);
		}
	}

	/** Saves every entity in one transaction: all are stored or none. */
	public void saveAll(List<?> entities) throws DbException {
		if (entities == null || entities.isEmpty()) {
			return;
		}
		SQLiteDatabase db = db();
		db.beginTransaction();
		try {
			for (Object entity : entities) {
				insert(entity);
			}
			db.setTransactionSuccessful();
		} catch (RuntimeException e) {
			throw new DbException(e);
		} finally {
			db.endTransaction();
		}
	}

	@SuppressWarnings("unchecked")
	public <T> List<T> findAll(Selector selector) throws DbException {
		Class<T> type = (Class<T>) selector.getEntityType();
		List<T> result = new ArrayList<T>();
		try {
			// A missing table is created here and an empty list is returned, whereas the real
			// findAll returns null when the table does not exist yet.
			String table = createTable(type);
			Cursor cursor = db().rawQuery(selector.toSql(table), selector.getArgs());
			try {
				while (cursor.moveToNext()) {
					result.add(read(type, cursor));
				}
			} finally {
				cursor.close();
			}
		} catch (RuntimeException e) {
			throw new DbException(e);
		} catch (ReflectiveOperationException e) {
			throw new DbException(e);
		}
		return result;
	}

	/** Deletes the rows of the entity's table that the clause selects; all rows if it is null. */
	public void delete(Class<?> entityType, WhereBuilder where) throws DbException {
		try {
			String table = createTable(entityType);
			String clause = where == null || where.toSql().length() == 0 ? null : where.toSql();
			db().delete(quote(table), clause, clause == null ? null : where.getArgs());
		} catch (RuntimeException e) {
			throw new DbException(e);
		}
	}

	private SQLiteDatabase db() {
		if (database == null || !database.isOpen()) {
			database = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
		}
		return database;
	}

	private void insert(Object entity) {
		Class<?> type = entity.getClass();
		String table = createTable(type);
		ContentValues values = new ContentValues();
		Field autoId = null;
		for (Field field : columns(type)) {
			Object value;
			try {
				value = field.get(entity);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
			if (isId(field) && isInteger(field.getType()) && (value == null || ((Number) value).longValue() == 0)) {
				autoId = field;
				continue;
			}
			put(values, field.getName(), value);
		}
		long rowId = db().insertOrThrow(quote(table), null, values);
		if (autoId != null) {
			setNumber(entity, autoId, rowId);
		}
	}

	private String createTable(Class<?> type) {
		// Only the class name is used, whereas the real DbUtils also honours the @Table, @Column,
		// @Id and @Transient annotations; they are ignored here.
		String table = type.getName().replace('.', '_');
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(table)).append(" (");
		boolean first = true;
		for (Field field : columns(type)) {
			if (!first) {
				sql.append(", ");
			}
			first = false;
			sql.append(quote(field.getName())).append(' ').append(sqlType(field.getType()));
			if (isId(field)) {
				sql.append(isInteger(field.getType()) ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
			}
		}
		sql.append(')');
		db().execSQL(sql.toString());
		return table;
	}

	private static List<Field> columns(Class<?> type) {
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				int mod = field.getModifiers();
				if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()
						|| sqlType(field.getType()) == null) {
					continue;
				}
				field.setAccessible(true);
				fields.add(field);
			}
		}
		return fields;
	}

	private static boolean isId(Field field) {
		return field.getName().equals("id") || field.getName().equals("_id");
	}

	private static boolean isInteger(Class<?> t) {
		return t == int.class || t == Integer.class || t == long.class || t == Long.class;
	}

	private static String sqlType(Class<?> t) {
		if (isInteger(t) || t == short.class || t == Short.class || t == byte.class || t == Byte.class
				|| t == boolean.class || t == Boolean.class || t == Date.class) {
			return "INTEGER";
		}
		if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
			return "REAL";
		}
		if (t == String.class || t == char.class || t == Character.class) {
			return "TEXT";
		}
		if (t == byte[].class) {
			return "BLOB";
		}
		return null;
	}

	private static void put(ContentValues values, String key, Object value) {
		if (value == null) {
			values.putNull(key);
		} else if (value instanceof Boolean) {
			values.put(key, ((Boolean) value) ? 1 : 0);
		} else if (value instanceof Date) {
			values.put(key, ((Date) value).getTime());
		} else if (value instanceof byte[]) {
			values.put(key, (byte[]) value);
		} else if (value instanceof Float || value instanceof Double) {
			values.put(key, ((Number) value).doubleValue());
		} else if (value instanceof Number) {
			values.put(key, ((Number) value).longValue());
		} else {
			values.put(key, value.toString());
		}
	}

	private static <T> T read(Class<T> type, Cursor cursor) throws ReflectiveOperationException {
		Constructor<T> constructor = type.getDeclaredConstructor();
		constructor.setAccessible(true);
		T entity = constructor.newInstance();
		for (Field field : columns(type)) {
			int index = cursor.getColumnIndex(field.getName());
			if (index < 0) {
				continue;
			}
			Class<?> t = field.getType();
			if (cursor.isNull(index)) {
				if (!t.isPrimitive()) {
					field.set(entity, null);
				}
			} else if (t == int.class || t == Integer.class) {
				field.set(entity, cursor.getInt(index));
			} else if (t == long.class || t == Long.class) {
				field.set(entity, cursor.getLong(index));
			} else if (t == short.class || t == Short.class) {
				field.set(entity, cursor.getShort(index));
			} else if (t == byte.class || t == Byte.class) {
				field.set(entity, (byte) cursor.getInt(index));
			} else if (t == boolean.class || t == Boolean.class) {
				field.set(entity, cursor.getInt(index) != 0);
			} else if (t == float.class || t == Float.class) {
				field.set(entity, cursor.getFloat(index));
			} else if (t == double.class || t == Double.class) {
				field.set(entity, cursor.getDouble(index));
			} else if (t == Date.class) {
				field.set(entity, new Date(cursor.getLong(index)));
			} else if (t == char.class || t == Character.class) {
				String s = cursor.getString(index);
				if (s.length() > 0) {
					field.set(entity, s.charAt(0));
				}
			} else if (t == byte[].class) {
				field.set(entity, cursor.getBlob(index));
			} else {
				field.set(entity, cursor.getString(index));
			}
		}
		return entity;
	}

	private static void setNumber(Object entity, Field field, long value) {
		try {
			Class<?> t = field.getType();
			if (t == int.class || t == Integer.class) {
				field.set(entity, (int) value);
			} else {
				field.set(entity, value);
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String quote(String name) {
		return "\"" + name + "\"";
	}
}
