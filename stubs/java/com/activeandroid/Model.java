/*
 * Stand-in for ActiveAndroid's Model; written from the app's callers.
 * A model's table is its @Table name, with an auto key "Id" and a text column per @Column field
 * (the app's model holds only strings).
 */
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public abstract class Model {
    private Long mId;

    public final Long save() {
        ContentValues values = new ContentValues();
        try {
            for (Field field : getClass().getFields()) {
                Column column = field.getAnnotation(Column.class);
                if (column != null) values.put(column.name(), (String) field.get(this));
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        String table = table(getClass());
        SQLiteDatabase db = ActiveAndroid.getDatabase();
        if (mId == null) mId = db.insert(table, null, values);
        else db.update(table, values, "Id = ?", new String[]{String.valueOf(mId)});
        return mId;
    }

    // Returns the type's table name, creating the table when it does not exist yet
    public static String table(Class<? extends Model> type) {
        String table = type.getAnnotation(Table.class).name();
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + table + " (Id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : type.getFields()) {
            Column column = field.getAnnotation(Column.class);
            if (column != null) sql.append(", ").append(column.name()).append(" TEXT");
        }
        ActiveAndroid.getDatabase().execSQL(sql.append(")").toString());
        return table;
    }

    // Builds an object of the type from each row of the cursor, and closes it
    @SuppressWarnings("unchecked")
    public static <T extends Model> List<T> load(Class<? extends Model> type, Cursor cursor) {
        List<T> models = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                Model model = type.getDeclaredConstructor().newInstance();
                model.mId = cursor.getLong(cursor.getColumnIndexOrThrow("Id"));
                for (Field field : type.getFields()) {
                    Column column = field.getAnnotation(Column.class);
                    if (column != null) field.set(model, cursor.getString(cursor.getColumnIndexOrThrow(column.name())));
                }
                models.add((T) model);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        } finally {
            cursor.close();
        }
        return models;
    }
}
