// Stand-in for LitePal's table management and SQL layer (library not served here): one SQLite
// database "litepal.db"; one table per model class (the class's simple name in lower case), one
// column per field (the field name in lower case) plus an auto id column. A table is created on
// its class's first use and gains columns when the class gained fields. Values always go to SQL
// as bound parameters.
package org.litepal;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.google.gson.Gson;

import org.litepal.crud.LitePalSupport;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A lazily created singleton maps model classes to SQLite through reflection: fields picks the
 * stored fields, ensureTable prepares each class's table once per database opening, and insert,
 * update, delete, count and query build SQL whose values go through bind. Unlike LitePal, which
 * takes the database name, version and mapped classes from litepal.xml and changes tables when
 * that version rises, this stub reads no such configuration and always opens the fixed name below,
 * with no version.
 */
public class LitePalDatabase {

    public static final String DB_NAME = "litepal.db";
    public static final String ID = "id";

    private static LitePalDatabase sInstance;

    private final Gson mGson = new Gson();
    private final Set<Class<?>> mCheckedTables = new HashSet<>();
    private final Map<Class<?>, List<Field>> mFields = new HashMap<>();
    private SQLiteDatabase mDatabase;
    private Context mContext;

    public static synchronized LitePalDatabase get() {
        if (sInstance == null) {
            sInstance = new LitePalDatabase();
        }
        return sInstance;
    }

    public synchronized SQLiteDatabase getDatabase() {
        Context context = LitePalApplication.getContext();
        if (context == null) {
            throw new IllegalStateException("LitePal has no context: extend LitePalApplication or call LitePal.initialize");
        }
        // A new context (a new application, as in a fresh test) opens its own database again.
        if (mDatabase == null || !mDatabase.isOpen() || mContext != context) {
            if (mDatabase != null && mDatabase.isOpen()) {
                mDatabase.close();
            }
            mDatabase = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
            mContext = context;
            mCheckedTables.clear();
        }
        return mDatabase;
    }

    public static String tableName(Class<?> modelClass) {
        return modelClass.getSimpleName().toLowerCase();
    }

    public static String columnName(Field field) {
        return field.getName().toLowerCase();
    }

    static String quote(String name) {
        return "\"" + name + "\"";
    }

    /** The stored fields of a model class: every non-static, non-transient field of a supported type except id. */
    public synchronized List<Field> fields(Class<?> modelClass) {
        List<Field> list = mFields.get(modelClass);
        if (list != null) {
            return list;
        }
        list = new ArrayList<>();
        Set<String> names = new HashSet<>();
        for (Class<?> c = modelClass; c != null && c != LitePalSupport.class && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int mod = f.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()) {
                    continue;
                }
                String column = columnName(f);
                if (ID.equals(column) || names.contains(column) || sqlType(f.getType()) == null) {
                    continue;
                }
                f.setAccessible(true);
                names.add(column);
                list.add(f);
            }
        }
        mFields.put(modelClass, list);
        return list;
    }

    /** The model's own "id" field (int or long), or null. */
    public static Field idField(Class<?> modelClass) {
        for (Class<?> c = modelClass; c != null && c != LitePalSupport.class && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (!Modifier.isStatic(f.getModifiers()) && ID.equalsIgnoreCase(f.getName())
                        && (f.getType() == int.class || f.getType() == long.class
                        || f.getType() == Integer.class || f.getType() == Long.class)) {
                    f.setAccessible(true);
                    return f;
                }
            }
        }
        return null;
    }

    static String sqlType(Class<?> type) {
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == short.class || type == Short.class || type == byte.class || type == Byte.class
                || type == boolean.class || type == Boolean.class) {
            return "INTEGER";
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        if (type == String.class) {
            return "TEXT";
        }
        if (type == byte[].class) {
            return "BLOB";
        }
        if (type.isArray() || Collection.class.isAssignableFrom(type)) {
            // Stored as JSON text
            return "TEXT";
        }
        return null;
    }

    /** Creates the class's table if it is missing and adds the columns of fields it gained. */
    public synchronized SQLiteDatabase ensureTable(Class<?> modelClass) {
        SQLiteDatabase db = getDatabase();
        if (mCheckedTables.contains(modelClass)) {
            return db;
        }
        String table = quote(tableName(modelClass));
        List<Field> fields = fields(modelClass);
        StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table)
                .append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field f : fields) {
            sb.append(", ").append(quote(columnName(f))).append(' ').append(sqlType(f.getType()));
        }
        sb.append(")");
        db.execSQL(sb.toString());

        Set<String> existing = new HashSet<>();
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null);
        try {
            int nameIndex = cursor.getColumnIndex("name");
            while (cursor.moveToNext()) {
                existing.add(cursor.getString(nameIndex).toLowerCase());
            }
        } finally {
            cursor.close();
        }
        for (Field f : fields) {
            if (!existing.contains(columnName(f))) {
                db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + quote(columnName(f)) + " " + sqlType(f.getType()));
            }
        }
        mCheckedTables.add(modelClass);
        return db;
    }

    /** The value a field is stored as: Long, Double, String, byte[] or null. */
    public Object columnValue(Object model, Field field) {
        try {
            Object v = field.get(model);
            if (v == null) {
                return null;
            }
            Class<?> type = field.getType();
            if (v instanceof Boolean) {
                return ((Boolean) v) ? 1L : 0L;
            }
            if (v instanceof Float || v instanceof Double) {
                return ((Number) v).doubleValue();
            }
            if (v instanceof Number) {
                return ((Number) v).longValue();
            }
            if (v instanceof String || type == byte[].class) {
                return v;
            }
            return mGson.toJson(v, field.getGenericType());
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /** The value a field holds in a freshly constructed model (the type's default without a no-arg constructor). */
    public Object defaultColumnValue(Class<?> modelClass, Field field) {
        Object fresh = newInstance(modelClass);
        if (fresh != null) {
            return columnValue(fresh, field);
        }
        return typeDefault(field.getType()) == null ? null : columnValueOf(typeDefault(field.getType()));
    }

    private static Object columnValueOf(Object v) {
        if (v instanceof Boolean) {
            return ((Boolean) v) ? 1L : 0L;
        }
        if (v instanceof Float || v instanceof Double) {
            return ((Number) v).doubleValue();
        }
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        return v;
    }

    /** Java's default value of a type: 0, false or null. */
    public static Object typeDefault(Class<?> type) {
        if (type == int.class) return 0;
        if (type == long.class) return 0L;
        if (type == short.class) return (short) 0;
        if (type == byte.class) return (byte) 0;
        if (type == float.class) return 0f;
        if (type == double.class) return 0d;
        if (type == boolean.class) return false;
        return null;
    }

    public static void bind(SQLiteStatement statement, int index, Object value) {
        if (value == null) {
            statement.bindNull(index);
        } else if (value instanceof Long) {
            statement.bindLong(index, (Long) value);
        } else if (value instanceof Double) {
            statement.bindDouble(index, (Double) value);
        } else if (value instanceof byte[]) {
            statement.bindBlob(index, (byte[]) value);
        } else {
            statement.bindString(index, value.toString());
        }
    }

    /** Inserts the given column values; returns the new row id (-1 on failure). */
    public synchronized long insert(Class<?> modelClass, Map<String, Object> values) {
        SQLiteDatabase db = ensureTable(modelClass);
        StringBuilder sb = new StringBuilder("INSERT INTO ").append(quote(tableName(modelClass)));
        List<Object> args = new ArrayList<>(values.values());
        if (values.isEmpty()) {
            sb.append(" DEFAULT VALUES");
        } else {
            StringBuilder marks = new StringBuilder();
            sb.append(" (");
            int i = 0;
            for (String column : values.keySet()) {
                sb.append(i == 0 ? "" : ", ").append(quote(column));
                marks.append(i == 0 ? "?" : ", ?");
                i++;
            }
            sb.append(") VALUES (").append(marks).append(")");
        }
        SQLiteStatement statement = db.compileStatement(sb.toString());
        try {
            for (int i = 0; i < args.size(); i++) {
                bind(statement, i + 1, args.get(i));
            }
            return statement.executeInsert();
        } finally {
            statement.close();
        }
    }

    /** Updates the given columns of the rows matching the conditions; returns the row count. */
    public synchronized int update(Class<?> modelClass, Map<String, Object> values, String[] conditions) {
        SQLiteDatabase db = ensureTable(modelClass);
        if (values.isEmpty()) {
            return 0;
        }
        StringBuilder sb = new StringBuilder("UPDATE ").append(quote(tableName(modelClass))).append(" SET ");
        List<Object> args = new ArrayList<>(values.values());
        int i = 0;
        for (String column : values.keySet()) {
            sb.append(i == 0 ? "" : ", ").append(quote(column)).append(" = ?");
            i++;
        }
        appendWhere(sb, conditions);
        SQLiteStatement statement = db.compileStatement(sb.toString());
        try {
            int index = 1;
            for (Object arg : args) {
                bind(statement, index++, arg);
            }
            for (int k = 1; conditions != null && k < conditions.length; k++) {
                bind(statement, index++, conditions[k]);
            }
            return statement.executeUpdateDelete();
        } finally {
            statement.close();
        }
    }

    public synchronized int delete(Class<?> modelClass, String[] conditions) {
        SQLiteDatabase db = ensureTable(modelClass);
        StringBuilder sb = new StringBuilder("DELETE FROM ").append(quote(tableName(modelClass)));
        appendWhere(sb, conditions);
        SQLiteStatement statement = db.compileStatement(sb.toString());
        try {
            for (int k = 1; conditions != null && k < conditions.length; k++) {
                bind(statement, k, conditions[k]);
            }
            return statement.executeUpdateDelete();
        } finally {
            statement.close();
        }
    }

    public synchronized int count(Class<?> modelClass, String[] conditions) {
        SQLiteDatabase db = ensureTable(modelClass);
        StringBuilder sb = new StringBuilder("SELECT COUNT(*) FROM ").append(quote(tableName(modelClass)));
        appendWhere(sb, conditions);
        Cursor cursor = db.rawQuery(sb.toString(), whereArgs(conditions));
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /** Rows as model objects; orderBy null means id order, limit/offset below 0 mean none. */
    public synchronized <T> List<T> query(Class<T> modelClass, String[] conditions, String orderBy, int limit, int offset) {
        SQLiteDatabase db = ensureTable(modelClass);
        StringBuilder sb = new StringBuilder("SELECT * FROM ").append(quote(tableName(modelClass)));
        appendWhere(sb, conditions);
        sb.append(" ORDER BY ").append(orderBy == null || orderBy.trim().isEmpty() ? "id" : orderBy);
        if (limit >= 0 || offset >= 0) {
            sb.append(" LIMIT ").append(limit >= 0 ? limit : -1);
            if (offset >= 0) {
                sb.append(" OFFSET ").append(offset);
            }
        }
        List<T> result = new ArrayList<>();
        Cursor cursor = db.rawQuery(sb.toString(), whereArgs(conditions));
        try {
            List<Field> fields = fields(modelClass);
            Field idField = idField(modelClass);
            while (cursor.moveToNext()) {
                T model = newInstance(modelClass);
                if (model == null) {
                    throw new IllegalStateException(modelClass.getName() + " needs a no-argument constructor");
                }
                long id = cursor.getLong(cursor.getColumnIndexOrThrow(ID));
                if (model instanceof LitePalSupport) {
                    ((LitePalSupport) model).assignBaseObjId(id);
                }
                if (idField != null) {
                    setNumber(model, idField, id);
                }
                for (Field f : fields) {
                    int index = cursor.getColumnIndex(columnName(f));
                    if (index >= 0) {
                        readField(cursor, index, model, f);
                    }
                }
                result.add(model);
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    private static void appendWhere(StringBuilder sb, String[] conditions) {
        if (conditions != null && conditions.length > 0 && conditions[0] != null && !conditions[0].trim().isEmpty()) {
            sb.append(" WHERE ").append(conditions[0]);
        }
    }

    private static String[] whereArgs(String[] conditions) {
        if (conditions == null || conditions.length < 2) {
            return null;
        }
        String[] args = new String[conditions.length - 1];
        System.arraycopy(conditions, 1, args, 0, args.length);
        return args;
    }

    public static void setNumber(Object model, Field field, long value) {
        try {
            Class<?> type = field.getType();
            if (type == int.class || type == Integer.class) {
                field.set(model, (int) value);
            } else {
                field.set(model, value);
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private void readField(Cursor cursor, int index, Object model, Field f) {
        Class<?> type = f.getType();
        boolean isNull = cursor.isNull(index);
        if (isNull && !type.isPrimitive()) {
            return;
        }
        try {
            if (type == int.class || type == Integer.class) {
                f.set(model, cursor.getInt(index));
            } else if (type == long.class || type == Long.class) {
                f.set(model, cursor.getLong(index));
            } else if (type == short.class || type == Short.class) {
                f.set(model, cursor.getShort(index));
            } else if (type == byte.class || type == Byte.class) {
                f.set(model, (byte) cursor.getInt(index));
            } else if (type == boolean.class || type == Boolean.class) {
                f.set(model, cursor.getInt(index) != 0);
            } else if (type == float.class || type == Float.class) {
                f.set(model, cursor.getFloat(index));
            } else if (type == double.class || type == Double.class) {
                f.set(model, cursor.getDouble(index));
            } else if (type == String.class) {
                f.set(model, cursor.getString(index));
            } else if (type == byte[].class) {
                f.set(model, cursor.getBlob(index));
            } else {
                f.set(model, mGson.fromJson(cursor.getString(index), f.getGenericType()));
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public static <T> T newInstance(Class<T> modelClass) {
        try {
            Constructor<T> constructor = modelClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (Exception e) {
            return null;
        }
    }
}
