package com.quaviria.timesheet;

import android.app.Application;

/**
 * Sets the shared collection name before any activity is built, because dashboard reads DB.db
 * when it is made.
 */
public class TimesheetApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        new DB().setDb(getString(R.string.db_root));
    }
}
