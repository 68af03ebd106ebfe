/*
 * Stand-in for ActiveAndroid's From; written from the app's callers.
 * The where clause is kept as given and its arguments are bound as parameters.
 */
package com.activeandroid.query;

import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;

import java.util.List;

public final class From {
    private final Class<? extends Model> mType;
    private final boolean mDelete;
    private String mWhere;
    private String[] mArgs;

    From(Class<? extends Model> type, boolean delete) {
        mType = type;
        mDelete = delete;
    }

    public From where(String clause, Object... args) {
        mWhere = clause;
        mArgs = new String[args.length];
        for (int i = 0; i < args.length; i++) mArgs[i] = String.valueOf(args[i]);
        return this;
    }

    // The selected models; a delete returns null, as in ActiveAndroid
    public <T extends Model> List<T> execute() {
        String table = Model.table(mType);
        SQLiteDatabase db = ActiveAndroid.getDatabase();
        if (mDelete) {
            db.delete(table, mWhere, mArgs);
            return null;
        }
        return Model.load(mType, db.query(table, null, mWhere, mArgs, null, null, null));
    }
}
