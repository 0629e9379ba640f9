/*
 * Holds one permission name string constant in a nested permission class.
 */
package com.quaviria.timesheet;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.quaviria.timesheet.permission.C2D_MESSAGE";
    }
}
