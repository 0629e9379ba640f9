/*
 * Finds the launcher activity for the app's own package and runs it through its lifecycle as a
 * device would. It then prints the title, the date, the earnings line and one line per card. The
 * output shows what a first launch displays, with no need for a device.
 */
package com.quaviria.timesheet;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as the launcher would, under Robolectric, and prints what the screen shows.
 * The README's start command: mvn -B test -Dtest=StartApp. It asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        // Limiting the intent to the app's package makes resolveActivity return this app's
        // launcher entry.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
        // The resolved name is loaded by reflection, so the test follows whichever activity the
        // manifest marks as the launcher.
        Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(type, launch).create().start().resume().visible().get();
        // The Application class name is printed too, to show which Application ran its onCreate
        // before the activity.
        System.out.println("Started " + info.activityInfo.name + " in " + screen.getApplication().getClass().getName());
        System.out.println("Toolbar: " + ((AppCompatActivity) screen).getSupportActionBar().getTitle());
        System.out.println("Date: " + text(screen.findViewById(R.id.editText)));
        System.out.println(text(screen.findViewById(R.id.dailytotal)));
        ViewGroup cards = screen.findViewById(R.id.scroller_01);
        System.out.println("Cards: " + cards.getChildCount());
        // Each card prints as its start date and time, its end date and time, its rate and its
        // value.
        for (int i = 0; i < cards.getChildCount(); i++) {
            ViewGroup card = (ViewGroup) cards.getChildAt(i);
            System.out.println("  " + text(card.findViewById(R.id.date_start_view)) + " " + text(card.findViewById(R.id.time_start_view))
                    + " to " + text(card.findViewById(R.id.date_end_view)) + " " + text(card.findViewById(R.id.time_end_view))
                    + " at " + text(card.findViewById(R.id.rate_text)) + ": " + text(card.findViewById(R.id.value_view)));
        }
    }

    private static String text(Object view) {
        return ((TextView) view).getText().toString();
    }
}
