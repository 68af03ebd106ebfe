/*
 * Stand-in for ActiveAndroid's Delete; written from the app's callers.
 */
package com.activeandroid.query;

import com.activeandroid.Model;

public class Delete {
    public From from(Class<? extends Model> table) {
        return new From(table, true);
    }
}
