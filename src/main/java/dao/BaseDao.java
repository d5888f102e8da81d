/*
 * Maps one entity class to a SQLite table by reflection: the constructor collects the class's
 * non-static fields once, and createSql, values and rows all walk that same list, so column order
 * follows field order. Strings become TEXT and every other field INTEGER, read back as boolean,
 * long or int. Reads go through rows, which list and one wrap in RxJava Singles that query only
 * when subscribed; writes run at once on the calling thread unless wrapped in later. Subclasses
 * supply the key field's name and build their own queries from these helpers.
 */
package dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Completable;
import io.reactivex.Single;

/**
 * One entity class kept in one table of the app database, named after the class. The columns are
 * the class's own instance fields. An int key is a generated row id (0 means "not yet stored"); an
 * insert replaces the row that has the same key.
 */
public abstract class BaseDao<T> {
    private final SQLiteOpenHelper database;
    private final Class<T> type;
    private final String key;
    private final List<Field> fields = new ArrayList<>();
    public final String table;

    protected BaseDao(SQLiteOpenHelper database, Class<T> type, String key) {
        this.database = database;
        this.type = type;
        this.key = key;
        this.table = type.getSimpleName();
        for (Field field : type.getDeclaredFields()) {
            // Skips static constants and synthetic fields such as an inner class's outer
            // reference, so only real instance fields become columns.
            if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
                // setAccessible lets private fields be read and written.
                field.setAccessible(true);
                fields.add(field);
            }
        }
    }

    public String createSql() {
        StringBuilder sql = new StringBuilder("CREATE TABLE " + table + " (");
        for (Field field : fields) {
            boolean text = field.getType() == String.class;
            // Any non-String field becomes INTEGER, which also holds booleans as 0 or 1 and longs.
            sql.append(field.getName()).append(text ? " TEXT" : " INTEGER");
            if (field.getName().equals(key)) {
                // A String key is a plain primary key; an int key becomes INTEGER PRIMARY KEY, the
                // rowid that get(id) and delete(id) query, and AUTOINCREMENT keeps SQLite from
                // reusing a deleted id.
                sql.append(text ? " PRIMARY KEY" : " PRIMARY KEY AUTOINCREMENT");
            }
            // A comma between columns and the closing parenthesis after the last: fields name and
            // age give (name TEXT, age INTEGER).
            sql.append(fields.indexOf(field) < fields.size() - 1 ? ", " : ")");
        }
        return sql.toString();
    }

    public void clear() {
        // "1" is a condition true for every row, so all rows are deleted while the table stays.
        remove("1");
    }

    public Single<T> get(int id) {
        return one("rowid = ?", id);
    }

    public Single<List<T>> loadAll() {
        return list("1");
    }

    public void delete(int id) {
        remove("rowid = ?", id);
    }

    public void delete(T item) {
        remove(key + " = ?", value(item, key));
    }

    /** The rows matching the condition (which may end in GROUP BY or ORDER BY). */
    protected List<T> rows(String where, Object... args) {
        List<T> rows = new ArrayList<>();
        // The condition is pasted into the SQL and only the ? values are bound, each turned into a
        // string; try-with-resources closes the cursor even when building a row throws.
        try (Cursor cursor = database.getReadableDatabase().rawQuery("SELECT * FROM " + table + " WHERE " + where, strings(args))) {
            while (cursor.moveToNext()) {
                // Needs a no-argument constructor; without one the reflective error is rethrown as
                // IllegalStateException.
                T row = type.getDeclaredConstructor().newInstance();
                for (Field field : fields) {
                    // Columns are looked up by field name, and a field with no matching column
                    // throws IllegalArgumentException.
                    int column = cursor.getColumnIndexOrThrow(field.getName());
                    Class<?> kind = field.getType();
                    if (kind == String.class) {
                        field.set(row, cursor.getString(column));
                    } else if (kind == boolean.class) {
                        // 0 reads as false, any other number as true.
                        field.setBoolean(row, cursor.getInt(column) != 0);
                    } else if (kind == long.class) {
                        field.setLong(row, cursor.getLong(column));
                    } else {
                        // Every other field type is read as int.
                        field.setInt(row, cursor.getInt(column));
                    }
                }
                rows.add(row);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return rows;
    }

    /** Emits the matching rows when subscribed. */
    protected Single<List<T>> list(String where, Object... args) {
        return Single.fromCallable(() -> rows(where, args));
    }

    /** Emits the first matching row when subscribed; fails when there is none. */
    protected Single<T> one(String where, Object... args) {
        return Single.fromCallable(() -> {
            List<T> rows = rows(where, args);
            // RxJava 2 treats a null from the callable as an error, so an empty result makes the
            // Single fail with a NullPointerException.
            return rows.isEmpty() ? null : rows.get(0);
        });
    }

    /** Runs the write when subscribed. */
    protected Completable later(Runnable write) {
        // The returned true is discarded; the Completable signals only completion, or the
        // Runnable's exception as an error.
        return Completable.fromCallable(() -> {
            write.run();
            return true;
        });
    }

    protected int sum(String column) {
        // TOTAL gives 0.0 for an empty table or all NULLs, where SUM would give NULL; getInt then
        // drops any fraction of the real result.
        try (Cursor cursor = database.getReadableDatabase().rawQuery("SELECT TOTAL(" + column + ") FROM " + table, null)) {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }

    protected long put(T item) {
        // CONFLICT_REPLACE deletes any row with the same key or other unique value before
        // inserting; the result is the new rowid, or -1 on error.
        return database.getWritableDatabase().insertWithOnConflict(table, null, values(item), SQLiteDatabase.CONFLICT_REPLACE);
    }

    protected void putAll(List<T> items) {
        SQLiteDatabase db = database.getWritableDatabase();
        // One transaction for the batch: the inserts commit together, and if one throws,
        // endTransaction without setTransactionSuccessful rolls all of them back.
        db.beginTransaction();
        try {
            for (T item : items) {
                put(item);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Rewrites the stored row that has the item's key, if there is one. */
    protected void change(T item) {
        // Matches on the key's string form; with no matching row nothing changes and nothing is
        // inserted.
        database.getWritableDatabase().update(table, values(item), key + " = ?", new String[]{value(item, key)});
    }

    protected void changeAll(List<T> items) {
        // One update per item with no transaction around them, so a failure part way keeps the
        // updates already made.
        for (T item : items) {
            change(item);
        }
    }

    /** UPDATE table SET assignments WHERE condition; the arguments fill the ?s of both in order. */
    protected void set(String assignments, String where, Object... args) {
        // execSQL binds args as objects, unlike the string arrays the other helpers pass.
        database.getWritableDatabase().execSQL("UPDATE " + table + " SET " + assignments + " WHERE " + where, args);
    }

    protected void remove(String where, Object... args) {
        // No error when nothing matches; the count of deleted rows is dropped.
        database.getWritableDatabase().delete(table, where, strings(args));
    }

    private ContentValues values(T item) {
        ContentValues values = new ContentValues();
        for (Field field : fields) {
            String value = value(item, field.getName());
            // A key of "0" is left out so SQLite assigns the next id: an item with id 0 is
            // inserted as a new row, while id 7 replaces row 7. Null fields are stored as NULL.
            if (!(field.getName().equals(key) && "0".equals(value))) {
                values.put(field.getName(), value);
            }
        }
        return values;
    }

    private String value(T item, String name) {
        for (Field field : fields) {
            if (field.getName().equals(name)) {
                try {
                    Object value = field.get(item);
                    // Booleans become "1" or "0" to match how rows reads them; other values use
                    // toString, so an int 12 becomes "12", which SQLite stores as a number in an
                    // INTEGER column.
                    return value instanceof Boolean ? ((Boolean) value ? "1" : "0") : value == null ? null : value.toString();
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        // Null when no field has that name.
        return null;
    }

    private static String[] strings(Object[] args) {
        String[] strings = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            // String.valueOf turns a null argument into the text "null", not a SQL NULL.
            strings[i] = String.valueOf(args[i]);
        }
        return strings;
    }
}
