/*
 * Shares one static string, which dashboard reads as its Firestore collection name.
 */
package com.quaviria.timesheet;

public class DB {
    public static String db;
    public void setDb(String db) {
        DB.db=db;
    }
}
