// Part of the stand-in for LitePal (org.litepal), which is not served: the storage behind LitePal,
// FluentQuery and LitePalSupport, over Android's own SQLite. The database name, version and
// mapped classes come from assets/litepal.xml. Each model class has a table named after the class
// (lower case) with an "id" key and one column per field of a simple type (numbers, boolean,
// String, Date, byte[]); a List field of another model class is kept as a "<owner>_id" column in
// that class's table. Tables and missing columns are created when the database opens, and for a
// class that litepal.xml does not list, on its first use.
package org.litepal.crud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Maps model classes to SQLite tables and back, doing less than LitePal does. The version read
 * from litepal.xml only reaches SQLiteOpenHelper, whose onCreate and onUpgrade do nothing, so
 * raising the version drops, renames or retypes nothing, and columns are only ever added;
 * LitePal's upgrade also removes tables and columns that are no longer mapped. delete and
 * deleteAll remove rows from the one table only, while LitePal also deletes rows in other tables
 * whose foreign key points at them. Only List fields of model classes become associations, so
 * LitePal's one-to-one and many-to-many mappings are not kept.
 */
public class DataHandler {
    private static Context sContext;
    private static SQLiteDatabase sDatabase;
    private static final Set<Class<?>> sReadyClasses = new HashSet<>();

    private DataHandler() {
    }

    public static synchronized void init(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized SQLiteDatabase getDatabase() {
        if (sDatabase != null) {
            return sDatabase;
        }
        if (sContext == null) {
            throw new IllegalStateException("LitePal.initialize(context) has not been called");
        }
        String dbName = "litepal";
        int version = 1;
        List<String> mappings = new ArrayList<>();
        try (InputStream in = sContext.getAssets().open("litepal.xml")) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            String tag = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                    String value = parser.getAttributeValue(null, "value");
                    if ("dbname".equals(tag) && value != null) {
                        dbName = value.trim();
                    } else if ("version".equals(tag) && value != null) {
                        version = Integer.parseInt(value.trim());
                    } else if ("mapping".equals(tag)) {
                        String cls = parser.getAttributeValue(null, "class");
                        if (cls != null) {
                            mappings.add(cls.trim());
                        }
                    }
                } else if (event == XmlPullParser.TEXT && tag != null && !parser.isWhitespace()) {
                    String text = parser.getText().trim();
                    if ("dbname".equals(tag)) {
                        dbName = text;
                    } else if ("version".equals(tag)) {
                        version = Integer.parseInt(text);
                    } else if ("mapping".equals(tag)) {
                        mappings.add(text);
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    tag = null;
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot read assets/litepal.xml", e);
        }
        if (!dbName.endsWith(".db")) {
            dbName = dbName + ".db";
        }
        SQLiteOpenHelper helper = new SQLiteOpenHelper(sContext, dbName, null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        sDatabase = helper.getWritableDatabase();
        for (String name : mappings) {
            try {
                ensureTable(Class.forName(name));
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("litepal.xml maps a missing class: " + name, e);
            }
        }
        return sDatabase;
    }

    static String tableName(Class<?> modelClass) {
        return modelClass.getSimpleName().toLowerCase(Locale.ROOT);
    }

    private static String foreignKey(Class<?> ownerClass) {
        return tableName(ownerClass) + "_id";
    }

    /** Fields stored as columns: instance fields of simple types, from the class up to LitePalSupport. */
    private static List<Field> columnFields(Class<?> modelClass) {
        List<Field> result = new ArrayList<>();
        for (Class<?> c = modelClass; c != null && c != LitePalSupport.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()
                        || sqlType(field.getType()) == null) {
                    continue;
                }
                field.setAccessible(true);
                result.add(field);
            }
        }
        return result;
    }

    /** List fields whose element type is another model class (one-to-many). */
    private static List<Field> associationFields(Class<?> modelClass) {
        List<Field> result = new ArrayList<>();
        for (Class<?> c = modelClass; c != null && c != LitePalSupport.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || associatedClass(field) == null) {
                    continue;
                }
                field.setAccessible(true);
                result.add(field);
            }
        }
        return result;
    }

    private static Class<?> associatedClass(Field field) {
        if (!List.class.isAssignableFrom(field.getType())) {
            return null;
        }
        Type type = field.getGenericType();
        if (type instanceof ParameterizedType) {
            Type arg = ((ParameterizedType) type).getActualTypeArguments()[0];
            if (arg instanceof Class && LitePalSupport.class.isAssignableFrom((Class<?>) arg)) {
                return (Class<?>) arg;
            }
        }
        return null;
    }

    private static String sqlType(Class<?> type) {
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == short.class || type == Short.class || type == byte.class || type == Byte.class
                || type == boolean.class || type == Boolean.class || type == Date.class) {
            return "integer";
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "real";
        }
        if (type == String.class || type == char.class || type == Character.class) {
            return "text";
        }
        if (type == byte[].class) {
            return "blob";
        }
        return null;
    }

    static synchronized void ensureTable(Class<?> modelClass) {
        if (sReadyClasses.contains(modelClass)) {
            return;
        }
        SQLiteDatabase db = getDatabase();
        String table = tableName(modelClass);
        db.execSQL("create table if not exists " + table + " (id integer primary key autoincrement)");
        for (Field field : columnFields(modelClass)) {
            ensureColumn(db, table, field.getName().toLowerCase(Locale.ROOT), sqlType(field.getType()));
        }
        sReadyClasses.add(modelClass);
        for (Field field : associationFields(modelClass)) {
            Class<?> itemClass = associatedClass(field);
            ensureTable(itemClass);
            ensureColumn(db, tableName(itemClass), foreignKey(modelClass), "integer");
        }
    }

    private static void ensureColumn(SQLiteDatabase db, String table, String column, String type) {
        try (Cursor cursor = db.rawQuery("pragma table_info(" + table + ")", null)) {
            int nameIndex = cursor.getColumnIndex("name");
            while (cursor.moveToNext()) {
                if (column.equalsIgnoreCase(cursor.getString(nameIndex))) {
                    return;
                }
            }
        }
        db.execSQL("alter table " + table + " add column " + column + " " + type);
    }

    private static String whereClause(String[] conditions) {
        return conditions == null || conditions.length == 0 ? null : conditions[0];
    }

    private static String[] whereArgs(String[] conditions) {
        return conditions == null || conditions.length <= 1 ? null : Arrays.copyOfRange(conditions, 1, conditions.length);
    }

    private static ContentValues toValues(Object model) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : columnFields(model.getClass())) {
                String column = field.getName().toLowerCase(Locale.ROOT);
                Object value = field.get(model);
                if (value == null) {
                    values.putNull(column);
                } else if (value instanceof Boolean) {
                    values.put(column, ((Boolean) value) ? 1 : 0);
                } else if (value instanceof Date) {
                    values.put(column, ((Date) value).getTime());
                } else if (value instanceof Character) {
                    values.put(column, value.toString());
                } else if (value instanceof byte[]) {
                    values.put(column, (byte[]) value);
                } else if (value instanceof Float || value instanceof Double) {
                    values.put(column, ((Number) value).doubleValue());
                } else if (value instanceof Number) {
                    values.put(column, ((Number) value).longValue());
                } else {
                    values.put(column, value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    private static void setField(Field field, Object model, Cursor cursor, int index) throws IllegalAccessException {
        Class<?> type = field.getType();
        if (cursor.isNull(index)) {
            if (!type.isPrimitive()) {
                field.set(model, null);
            }
            return;
        }
        if (type == int.class || type == Integer.class) {
            field.set(model, cursor.getInt(index));
        } else if (type == long.class || type == Long.class) {
            field.set(model, cursor.getLong(index));
        } else if (type == short.class || type == Short.class) {
            field.set(model, cursor.getShort(index));
        } else if (type == byte.class || type == Byte.class) {
            field.set(model, (byte) cursor.getInt(index));
        } else if (type == boolean.class || type == Boolean.class) {
            field.set(model, cursor.getInt(index) != 0);
        } else if (type == float.class || type == Float.class) {
            field.set(model, cursor.getFloat(index));
        } else if (type == double.class || type == Double.class) {
            field.set(model, cursor.getDouble(index));
        } else if (type == Date.class) {
            field.set(model, new Date(cursor.getLong(index)));
        } else if (type == char.class || type == Character.class) {
            String text = cursor.getString(index);
            if (!text.isEmpty()) {
                field.set(model, text.charAt(0));
            }
        } else if (type == byte[].class) {
            field.set(model, cursor.getBlob(index));
        } else {
            field.set(model, cursor.getString(index));
        }
    }

    public static synchronized <T> List<T> query(Class<T> modelClass, String[] conditions, String orderBy,
                                                 String limit, boolean isEager) {
        ensureTable(modelClass);
        List<T> result = new ArrayList<>();
        try (Cursor cursor = getDatabase().query(tableName(modelClass), null, whereClause(conditions),
                whereArgs(conditions), null, null, orderBy, limit)) {
            List<Field> fields = columnFields(modelClass);
            Constructor<T> constructor = modelClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            int idIndex = cursor.getColumnIndex("id");
            while (cursor.moveToNext()) {
                T model = constructor.newInstance();
                for (Field field : fields) {
                    int index = cursor.getColumnIndex(field.getName().toLowerCase(Locale.ROOT));
                    if (index >= 0) {
                        setField(field, model, cursor, index);
                    }
                }
                if (model instanceof LitePalSupport) {
                    ((LitePalSupport) model).baseObjId = cursor.getLong(idIndex);
                }
                result.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot read " + modelClass.getName(), e);
        }
        if (isEager) {
            for (T model : result) {
                loadAssociations(model);
            }
        }
        return result;
    }

    private static void loadAssociations(Object model) {
        if (!(model instanceof LitePalSupport)) {
            return;
        }
        long ownerId = ((LitePalSupport) model).baseObjId;
        for (Field field : associationFields(model.getClass())) {
            Class<?> itemClass = associatedClass(field);
            List<?> items = query(itemClass, new String[]{foreignKey(model.getClass()) + "=?", String.valueOf(ownerId)},
                    null, null, false);
            try {
                field.set(model, items);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Inserts the model, or updates its row when it was saved or read before. */
    static synchronized boolean save(LitePalSupport model) {
        ensureTable(model.getClass());
        SQLiteDatabase db = getDatabase();
        String table = tableName(model.getClass());
        db.beginTransaction();
        try {
            if (model.baseObjId > 0 && db.update(table, toValues(model), "id=?",
                    new String[]{String.valueOf(model.baseObjId)}) > 0) {
                saveAssociations(db, model);
            } else {
                long id = db.insert(table, null, toValues(model));
                if (id == -1) {
                    return false;
                }
                model.baseObjId = id;
                saveAssociations(db, model);
            }
            db.setTransactionSuccessful();
            return true;
        } finally {
            db.endTransaction();
        }
    }

    /** Updates every row that matches the conditions with this model's values, or inserts it when none does. */
    static synchronized boolean saveOrUpdate(LitePalSupport model, String[] conditions) {
        if (conditions == null || conditions.length == 0) {
            return save(model);
        }
        ensureTable(model.getClass());
        SQLiteDatabase db = getDatabase();
        String table = tableName(model.getClass());
        List<Long> ids = new ArrayList<>();
        try (Cursor cursor = db.query(table, new String[]{"id"}, whereClause(conditions), whereArgs(conditions),
                null, null, null)) {
            while (cursor.moveToNext()) {
                ids.add(cursor.getLong(0));
            }
        }
        if (ids.isEmpty()) {
            model.baseObjId = 0;
            return save(model);
        }
        db.beginTransaction();
        try {
            ContentValues values = toValues(model);
            for (long id : ids) {
                db.update(table, values, "id=?", new String[]{String.valueOf(id)});
                model.baseObjId = id;
                saveAssociations(db, model);
            }
            db.setTransactionSuccessful();
            return true;
        } finally {
            db.endTransaction();
        }
    }

    /** Points the saved items of each List field at this model, and unlinks the ones no longer in it. */
    private static void saveAssociations(SQLiteDatabase db, LitePalSupport model) {
        for (Field field : associationFields(model.getClass())) {
            Class<?> itemClass = associatedClass(field);
            String itemTable = tableName(itemClass);
            String fk = foreignKey(model.getClass());
            String ownerId = String.valueOf(model.baseObjId);
            ContentValues unlink = new ContentValues();
            unlink.putNull(fk);
            db.update(itemTable, unlink, fk + "=?", new String[]{ownerId});
            List<?> items;
            try {
                items = (List<?>) field.get(model);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            if (items == null) {
                continue;
            }
            ContentValues link = new ContentValues();
            link.put(fk, model.baseObjId);
            for (Object item : items) {
                if (item instanceof LitePalSupport && ((LitePalSupport) item).baseObjId > 0) {
                    db.update(itemTable, link, "id=?", new String[]{String.valueOf(((LitePalSupport) item).baseObjId)});
                }
            }
        }
    }

    static synchronized int delete(LitePalSupport model) {
        if (model.baseObjId <= 0) {
            return 0;
        }
        ensureTable(model.getClass());
        int rows = getDatabase().delete(tableName(model.getClass()), "id=?", new String[]{String.valueOf(model.baseObjId)});
        model.baseObjId = 0;
        return rows;
    }

    public static synchronized int deleteAll(Class<?> modelClass, String[] conditions) {
        ensureTable(modelClass);
        return getDatabase().delete(tableName(modelClass), whereClause(conditions), whereArgs(conditions));
    }

    public static synchronized int updateAll(Class<?> modelClass, ContentValues values, String[] conditions) {
        ensureTable(modelClass);
        return getDatabase().update(tableName(modelClass), values, whereClause(conditions), whereArgs(conditions));
    }
}
