/*
 * Declares a public class that has no fields or methods.
 */
package com.quaviria.timesheet;

public class ChildClickListner {
}
