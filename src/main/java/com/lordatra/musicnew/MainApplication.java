/*
 * Sets up app-wide state when the process starts: keeps the application context in a static field,
 * initializes Fresco and ActiveAndroid, and holds a static visibility flag that activities switch
 * through activityResumed and activityPaused.
 */
package com.lordatra.musicnew;

import android.app.Application;
import android.content.Context;

import com.activeandroid.ActiveAndroid;
import com.facebook.drawee.backends.pipeline.Fresco;

public class MainApplication extends Application {

    private static Context mContext;
    private static boolean activityVisible;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        Fresco.initialize(this);
        ActiveAndroid.initialize(this);
    }

    public static Context getAppContext() {
        // Null until onCreate has run.
        return mContext;
    }

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }
}
