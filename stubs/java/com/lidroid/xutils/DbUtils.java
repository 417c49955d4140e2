// Stand-in for xUtils 2 com.lidroid.xutils.DbUtils: reads entity objects from a real SQLite database.
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One open database. An entity is a plain class with a no-arg constructor: its table is the
 * {@code @Table} name, else the class name with '.' replaced by '_'; each non-static,
 * non-transient field (superclasses included) maps to the column of its {@code @Column} name,
 * else of its own name; the primary key is the {@code @Id} field, else the field named "id" or
 * "_id". Rows are read into new objects; a column the table lacks leaves its field untouched.
 */
public class DbUtils {

	private static final Map<String, DbUtils> INSTANCES = new HashMap<String, DbUtils>();

	private final SQLiteDatabase database;

	private DbUtils(SQLiteDatabase database) {
		this.database = database;
	}

	/** The database file {@code dbName} in the app's databases folder (created if missing). */
	public static synchronized DbUtils create(Context context, String dbName) {
		File file = context.getApplicationContext().getDatabasePath(dbName);
		return open(file);
	}

	private static DbUtils open(File file) {
		String key = file.getAbsolutePath();
		DbUtils db = INSTANCES.get(key);
		if (db == null || !db.database.isOpen()) {
			File dir = file.getParentFile();
			if (dir != null && !dir.exists()) {
				dir.mkdirs();
			}
			db = new DbUtils(SQLiteDatabase.openOrCreateDatabase(file, null));
			INSTANCES.put(key, db);
		}
		return db;
	}

	/** Every row the selector matches, in table order; an empty list when none does. */
	public <T> List<T> findAll(Selector selector) throws DbException {
		return query(selector, 0);
	}

	/** The first row the selector matches, or null. */
	public <T> T findFirst(Selector selector) throws DbException {
		List<T> list = query(selector, 1);
		return list.isEmpty() ? null : list.get(0);
	}

	/** The row whose primary key equals {@code idValue}, or null. */
	public <T> T findById(Class<T> entityType, Object idValue) throws DbException {
		Field idField = EntityInfo.of(entityType).idField;
		if (idField == null) {
			throw new DbException("no id field in " + entityType.getName());
		}
		return findFirst(Selector.from(entityType).where(EntityInfo.columnOf(idField), "=", idValue));
	}

	@SuppressWarnings("unchecked")
	private <T> List<T> query(Selector selector, int limit) throws DbException {
		EntityInfo info = EntityInfo.of(selector.getEntityType());
		List<T> result = new ArrayList<T>();
		Cursor cursor = null;
		try {
			cursor = database.rawQuery(selector.toSql(info.tableName, limit), selector.getArgs());
			while (cursor.moveToNext()) {
				result.add((T) info.read(cursor));
			}
		} catch (RuntimeException e) {
			throw new DbException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/** How one entity class maps to its table. */
	private static final class EntityInfo {
		private static final Map<Class<?>, EntityInfo> CACHE = new HashMap<Class<?>, EntityInfo>();

		final Class<?> type;
		final String tableName;
		final List<Field> fields = new ArrayList<Field>();
		Field idField;

		static synchronized EntityInfo of(Class<?> type) {
			EntityInfo info = CACHE.get(type);
			if (info == null) {
				info = new EntityInfo(type);
				CACHE.put(type, info);
			}
			return info;
		}

		private EntityInfo(Class<?> type) {
			this.type = type;
			Table table = type.getAnnotation(Table.class);
			this.tableName = table != null ? table.name() : type.getName().replace('.', '_');
			Field namedId = null;
			for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
				for (Field f : c.getDeclaredFields()) {
					int mod = f.getModifiers();
					if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()) {
						continue;
					}
					f.setAccessible(true);
					fields.add(f);
					if (f.isAnnotationPresent(Id.class)) {
						idField = f;
					} else if (namedId == null && ("id".equals(f.getName()) || "_id".equals(f.getName()))) {
						namedId = f;
					}
				}
			}
			if (idField == null) {
				idField = namedId;
			}
		}

		static String columnOf(Field f) {
			Id id = f.getAnnotation(Id.class);
			if (id != null && id.column().length() > 0) {
				return id.column();
			}
			Column column = f.getAnnotation(Column.class);
			return column != null ? column.column() : f.getName();
		}

		Object read(Cursor cursor) {
			try {
				Object entity = newInstance();
				for (Field f : fields) {
					int index = cursor.getColumnIndex(columnOf(f));
					if (index >= 0) {
						setField(entity, f, cursor, index);
					}
				}
				return entity;
			} catch (Exception e) {
				throw new IllegalStateException("cannot read " + type.getName(), e);
			}
		}

		private Object newInstance() throws Exception {
			java.lang.reflect.Constructor<?> ctor = type.getDeclaredConstructor();
			ctor.setAccessible(true);
			return ctor.newInstance();
		}

		private static void setField(Object entity, Field f, Cursor cursor, int index) throws IllegalAccessException {
			Class<?> t = f.getType();
			boolean isNull = cursor.isNull(index);
			if (t == String.class) {
				f.set(entity, isNull ? null : cursor.getString(index));
			} else if (t == int.class || t == Integer.class) {
				f.set(entity, isNull ? (t == int.class ? Integer.valueOf(0) : null) : Integer.valueOf(cursor.getInt(index)));
			} else if (t == long.class || t == Long.class) {
				f.set(entity, isNull ? (t == long.class ? Long.valueOf(0) : null) : Long.valueOf(cursor.getLong(index)));
			} else if (t == short.class || t == Short.class) {
				f.set(entity, isNull ? (t == short.class ? Short.valueOf((short) 0) : null) : Short.valueOf(cursor.getShort(index)));
			} else if (t == double.class || t == Double.class) {
				f.set(entity, isNull ? (t == double.class ? Double.valueOf(0) : null) : Double.valueOf(cursor.getDouble(index)));
			} else if (t == float.class || t == Float.class) {
				f.set(entity, isNull ? (t == float.class ? Float.valueOf(0) : null) : Float.valueOf(cursor.getFloat(index)));
			} else if (t == boolean.class || t == Boolean.class) {
				f.set(entity, isNull ? (t == boolean.class ? Boolean.FALSE : null) : Boolean.valueOf(cursor.getInt(index) != 0));
			} else if (t == byte[].class) {
				f.set(entity, isNull ? null : cursor.getBlob(index));
			} else if (t == java.util.Date.class) {
				f.set(entity, isNull ? null : new java.util.Date(cursor.getLong(index)));
			}
		}
	}
}
