/*
 * Drives the dashboard activity under Robolectric as a user would. The helpers at the bottom click
 * the add button, open a date or time picker, set it and press its positive button, then idle the
 * main looper so queued callbacks run before a test reads views. Stored jobs are read back through
 * FirebaseFirestore.getInstance(), one in-memory store kept for the whole process, so data written
 * by one test stays visible to later tests and to a second activity. A card's value is its hours
 * times its rate, shown to two decimals.
 */
package com.quaviria.timesheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Each job of the dashboard, run as a user would; every test that saves uses its own day. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    @Test
    public void startsOnTodayWithNoEarnings() {
        dashboard a = start();
        assertEquals("Timesheet", a.getSupportActionBar().getTitle());
        // The date field opens on today's date in yyyy-MM-dd form, built here with the same
        // pattern.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(a.findViewById(R.id.main_layout), R.id.editText));
        assertEquals(0, cards(a).getChildCount());
        assertEquals("Earnings: 0.00", earnings(a));
    }

    @Test
    public void choosingADayReplacesTheCardsAndEarnings() {
        dashboard a = start();
        // Saves one priced card on March 1 (9:00 to 11:30 at 20, which is 2.5 hours times 20, so
        // 50.00), then adds a second card that is never saved.
        pickDate(a.findViewById(R.id.cur_date), 2024, 3, 1);
        save(pricedCard(a, 9, 0, 11, 30, "20"));
        addCard(a);
        pickDate(a.findViewById(R.id.cur_date), 2024, 3, 2);
        assertEquals("2024-03-02", text(a.findViewById(R.id.main_layout), R.id.editText));
        assertEquals(0, cards(a).getChildCount());
        assertEquals("Earnings: 0.00", earnings(a));
        pickDate(a.findViewById(R.id.cur_date), 2024, 3, 1);
        // Only the saved card comes back on return, so the unsaved card was dropped when the day
        // changed.
        assertEquals(1, cards(a).getChildCount());
        assertEquals("Earnings: 50.00", earnings(a));
    }

    @Test
    public void addButtonAddsAnEmptyCardOnTheShownDay() {
        dashboard a = start();
        View card = addCard(a);
        String day = text(a.findViewById(R.id.main_layout), R.id.editText);
        // A new card takes the date shown at the top for both its start and its end.
        assertEquals(day, text(card, R.id.date_start_view));
        assertEquals(day, text(card, R.id.date_end_view));
        assertEquals("00:00:00", text(card, R.id.time_start_view));
        assertEquals("00:00:00", text(card, R.id.time_end_view));
        assertEquals("0.00", text(card, R.id.value_view));
    }

    @Test
    public void cardDatesRefuseAnEndBeforeTheStartAndAStartAfterTheEnd() {
        View card = addCard(start());
        String today = text(card, R.id.date_start_view);
        // A 2099 end date is sure to fall after today's start date, so it is accepted.
        pickDate(card.findViewById(R.id.date_end), 2099, 5, 20);
        assertEquals("2099-05-20", text(card, R.id.date_end_view));
        // A start after the end is refused with a toast, and the old start date stays.
        pickDate(card.findViewById(R.id.date_start), 2099, 5, 21);
        assertEquals("Please select valid start date", ShadowToast.getTextOfLatestToast());
        assertEquals(today, text(card, R.id.date_start_view));
        pickDate(card.findViewById(R.id.date_start), 2099, 5, 19);
        assertEquals("2099-05-19", text(card, R.id.date_start_view));
        pickDate(card.findViewById(R.id.date_end), 2099, 5, 18);
        assertEquals("Please select valid end date", ShadowToast.getTextOfLatestToast());
        assertEquals("2099-05-20", text(card, R.id.date_end_view));
    }

    @Test
    public void cardTimesRefuseAStartNotBeforeTheEndAndAnEndBeforeTheStart() {
        View card = addCard(start());
        // Both times begin at 00:00:00, so a 9:00 start would come after the end and is refused;
        // this is why pricedCard sets the end first.
        pickTime(card.findViewById(R.id.time_start), 9, 0);
        assertEquals("Please select valid start time", ShadowToast.getTextOfLatestToast());
        assertEquals("00:00:00", text(card, R.id.time_start_view));
        pickTime(card.findViewById(R.id.time_end), 11, 30);
        assertEquals("11:30:00", text(card, R.id.time_end_view));
        // A start equal to the end is refused as well, so a start must come strictly before the
        // end.
        pickTime(card.findViewById(R.id.time_start), 11, 30);
        assertEquals("00:00:00", text(card, R.id.time_start_view));
        pickTime(card.findViewById(R.id.time_start), 9, 0);
        assertEquals("09:00:00", text(card, R.id.time_start_view));
        pickTime(card.findViewById(R.id.time_end), 8, 0);
        assertEquals("Please select valid end time", ShadowToast.getTextOfLatestToast());
        assertEquals("11:30:00", text(card, R.id.time_end_view));
        // An end equal to the start is accepted, unlike the reverse case on the start picker.
        pickTime(card.findViewById(R.id.time_end), 9, 0);
        assertEquals("09:00:00", text(card, R.id.time_end_view));
    }

    @Test
    public void rateRepricesTheCard() {
        View card = pricedCard(start(), 9, 0, 11, 30, "20");
        assertEquals("50.00", text(card, R.id.value_view));
        ((TextView) card.findViewById(R.id.rate_text)).setText("");
        // Clearing the rate reprices the card to 0.00 at once, with no save.
        assertEquals("0.00", text(card, R.id.value_view));
    }

    @Test
    public void firstSaveAddsUnderANewIdAndLaterSavesReplaceIt() {
        dashboard a = start();
        pickDate(a.findViewById(R.id.cur_date), 2024, 2, 1);
        View card = pricedCard(a, 9, 0, 11, 30, "20");
        card.findViewById(R.id.btn_save).performClick(); // a second tap before the first write completes
        save(card);
        List<DocumentSnapshot> docs = stored("2024-02-01");
        // Both taps together leave only one document, and its stored key matches its document id.
        assertEquals(1, docs.size());
        assertEquals(docs.get(0).getId(), docs.get(0).toObject(Job.class).getKey());
        assertEquals("Earnings: 50.00", earnings(a));
        ((TextView) card.findViewById(R.id.rate_text)).setText("40");
        save(card);
        docs = stored("2024-02-01");
        assertEquals(1, docs.size());
        // The second save replaces the same document: 2.5 hours times a rate of 40 gives 100.
        assertEquals(100.0, docs.get(0).toObject(Job.class).getValue(), 0);
        assertEquals("Earnings: 100.00", earnings(a));
    }

    @Test
    public void deleteRemovesASavedCardFromTheStoreAndAnUnsavedOneAtOnce() {
        dashboard a = start();
        pickDate(a.findViewById(R.id.cur_date), 2024, 2, 2);
        View saved = pricedCard(a, 9, 0, 11, 30, "20");
        save(saved);
        // An unsaved card is removed without idling, because it has no stored document to delete.
        addCard(a).findViewById(R.id.btn_delete).performClick();
        assertEquals(1, cards(a).getChildCount());
        saved.findViewById(R.id.btn_delete).performClick();
        saved.findViewById(R.id.btn_delete).performClick(); // the second success finds the card gone
        idle();
        assertEquals(0, stored("2024-02-02").size());
        assertEquals(0, cards(a).getChildCount());
        assertEquals("Earnings: 0.00", earnings(a));
    }

    @Test
    public void earningsAreGroupedAndSkipAValueThatDoesNotParse() {
        dashboard a = start();
        // Ten hours at 100 gives 1,000.00, and two hours at 117.25 gives 234.50.
        View thousand = pricedCard(a, 0, 0, 10, 0, "100");
        View rest = pricedCard(a, 0, 0, 2, 0, "117.25");
        save(thousand);
        // The total is 1,234.50 after only one card is saved, so it also counts the unsaved card's
        // shown value.
        assertEquals("Earnings: 1,234.50", earnings(a));
        ((TextView) rest.findViewById(R.id.value_view)).setText("-");
        // Once the value of that second card reads "-", the next save's total skips it and keeps
        // the first card's 1,000.00.
        thousand.findViewById(R.id.btn_save).performClick();
        assertEquals("Earnings: 1,000.00", earnings(a));
    }

    @Test
    public void savedJobsComeBackWhenTheAppStartsAgain() {
        dashboard first = start();
        pickDate(first.findViewById(R.id.cur_date), 2024, 4, 1);
        save(pricedCard(first, 9, 0, 11, 30, "20"));
        // The second activity reads from the same process-wide store, so it acts like a relaunch
        // of the app.
        dashboard again = start();
        pickDate(again.findViewById(R.id.cur_date), 2024, 4, 1);
        View card = cards(again).getChildAt(0);
        // Loaded numbers show as 20.0 and 50.0, unlike the 50.00 that a card shows after
        // repricing.
        assertEquals("2024-04-01 09:00:00 2024-04-01 11:30:00 20.0 50.0", text(card, R.id.date_start_view) + " " + text(card, R.id.time_start_view) + " "
                + text(card, R.id.date_end_view) + " " + text(card, R.id.time_end_view) + " " + text(card, R.id.rate_text) + " " + text(card, R.id.value_view));
        assertEquals("Earnings: 50.00", earnings(again));
    }

    @Test
    public void aDocumentWithNoKeyLoadsWithItsIdAndItsNextSaveReplacesIt() {
        // Job(String) never sets a key, so this document is stored with no key field, under the id
        // "no-key".
        FirebaseFirestore.getInstance().collection(DB.db).document("daily-Sheets").collection("2024-05-01").document("no-key").set(new Job("2024-05-01"));
        dashboard a = start();
        pickDate(a.findViewById(R.id.cur_date), 2024, 5, 1);
        // Saving the loaded card must reuse the id "no-key" as its key, so the store still holds
        // one document.
        save(cards(a).getChildAt(0));
        List<DocumentSnapshot> docs = stored("2024-05-01");
        assertEquals(1, docs.size());
        assertEquals(docs.get(0).getId(), docs.get(0).toObject(Job.class).getKey());
    }

    @Test
    public void optionsMenuHoldsAHandledSettingsItem() {
        dashboard a = start();
        Toolbar toolbar = a.findViewById(R.id.toolbar);
        assertEquals("Settings", toolbar.getMenu().findItem(R.id.action_settings).getTitle());
        // performIdentifierAction returns true only when the activity handles the item.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.action_settings, 0));
    }

    private static dashboard start() {
        // setup() runs the activity through create, start, resume and visible, so the toolbar and
        // the first card list are in place.
        return Robolectric.buildActivity(dashboard.class).setup().get();
    }

    private static void idle() {
        // Runs every task queued on the main looper, which is where picker results and save or
        // delete completions wait.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ViewGroup cards(dashboard a) {
        return a.findViewById(R.id.scroller_01);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String earnings(dashboard a) {
        return text(a.findViewById(R.id.main_layout), R.id.dailytotal);
    }

    private static View addCard(dashboard a) {
        a.findViewById(R.id.fab).performClick();
        // The new card is taken as the last child of the scroller.
        return cards(a).getChildAt(cards(a).getChildCount() - 1);
    }

    private static View pricedCard(dashboard a, int startHour, int startMinute, int endHour, int endMinute, String rate) {
        View card = addCard(a);
        pickTime(card.findViewById(R.id.time_end), endHour, endMinute);
        // The end is set before the start so that the start is never refused for falling after a
        // 00:00:00 end.
        pickTime(card.findViewById(R.id.time_start), startHour, startMinute);
        ((TextView) card.findViewById(R.id.rate_text)).setText(rate);
        return card;
    }

    private static void save(View card) {
        card.findViewById(R.id.btn_save).performClick();
        idle();
    }

    private static void pickDate(View button, int year, int month, int day) {
        button.performClick();
        // The click has just opened this picker, so it is the latest dialog.
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog counts months from zero, so a month of 3 means March.
        dialog.updateDate(year, month - 1, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void pickTime(View button, int hour, int minute) {
        button.performClick();
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static List<DocumentSnapshot> stored(String day) {
        // Reads the path the dashboard is expected to write, DB.db/daily-Sheets/<day>; the task is
        // already complete, so getResult can be read at once.
        return FirebaseFirestore.getInstance().collection(DB.db).document("daily-Sheets").collection(day).get().getResult().getDocuments();
    }
}
