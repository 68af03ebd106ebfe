/*
 * Stand-in for ActiveAndroid (not served by any registry); written from the app's callers.
 * The models live in the host's SQLite, in the database file "ActiveAndroid.db".
 */
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class ActiveAndroid {
    private static SQLiteOpenHelper sHelper;

    private ActiveAndroid() {
    }

    public static void initialize(Context context) {
        // Tables are made by Model.table when first used, so the helper creates none
        sHelper = new SQLiteOpenHelper(context.getApplicationContext(), "ActiveAndroid.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static SQLiteDatabase getDatabase() {
        return sHelper.getWritableDatabase();
    }
}
