/*
 * Shows one day's job cards, each with start and end dates and times and an hourly rate, and
 * stores them in Firestore. The text of txt_date is the selected day and also names the
 * subcollection that loadData reads and that Save and Delete write, under the "daily-Sheets"
 * document of the collection named by DB.db. loadData clears the cards and rebuilds them: setView
 * fills a card from a Job, and setListners wires its pickers and buttons, adds it to scroller and
 * maps it to the Job in viewMap. Edits run calcTime, which copies the card's fields back into that
 * Job and sets its value from hours times rate. calCulateTotal sums the value texts of all cards
 * into the daily earnings label.
 */
package com.quaviria.timesheet;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.joda.time.DateTime;
import org.joda.time.Period;

public class dashboard extends AppCompatActivity implements View.OnTouchListener,DatePickerDialog.OnDateSetListener,View.OnClickListener {
    /**
     * Header button that opens the day picker; onClick tells it apart from other views by
     * identity.
     */
    ImageButton curDate;
    /**
     * datetimeformat parses a date text joined directly to a time text, with no separator, because
     * the cards store them in separate fields.
     */
    SimpleDateFormat dateFormat, timeformat,datetimeformat;
    /**
     * Holds the selected day as yyyy-MM-dd; load, save and delete all read this text at the moment
     * they run.
     */
    TextView txt_date;
    /**
     * dayPicker is replaced each time the header dialog opens, so onDateSet can recognise that
     * dialog's picker.
     */
    DatePicker dayPicker,d2;
    /**
     * scroller holds the job cards; calCulateTotal walks its children.
     */
    LinearLayout scroller,layout;
    /**
     * Links each card view to its Job so calcTime can find the object to update.
     */
    HashMap<View, Job> viewMap = new HashMap<View, Job>();
    /**
     * Resolved when the activity is constructed, so DB.db must already be set by then.
     */
    final DocumentReference db = FirebaseFirestore.getInstance().collection(DB.db).document("daily-Sheets");
    /**
     * Rebuilt from zero on every calCulateTotal call, never adjusted incrementally.
     */
    double dayTotal=0;
    /**
     * Grouped format for the total label, e.g. 1234.5 shows as "1,234.50".
     */
    DecimalFormat twoDecimal = new DecimalFormat("#,##0.00");
    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        timeformat = new SimpleDateFormat("HH:mm:ss");
        datetimeformat = new SimpleDateFormat("yyyy-MM-ddHH:mm:ss");
        curDate = (ImageButton) findViewById(R.id.cur_date);
        txt_date = (TextView) findViewById(R.id.editText);
        layout = (LinearLayout) findViewById(R.id.main_layout);
        scroller = (LinearLayout) findViewById(R.id.scroller_01);
        curDate.setOnClickListener(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Starts on today; this text must be set before loadData runs below, since it names the
        // collection to query.
        txt_date.setText(dateFormat.format(Calendar.getInstance().getTime()));

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setImageDrawable(getResources().getDrawable(R.drawable.ic_add_new));
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CreateCardViewProgrammatically();
            }
        });
        // Populates the cards for the initial day.
        loadData();


    }

    /**
     * The query is asynchronous; the cards are replaced only when results arrive, and only success
     * is handled, so on failure the current cards stay.
     */
    private void loadData(){
        try {
            db.collection(txt_date.getText().toString())
                    .get()
                    .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                        @Override
                        public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                            // Removes every card, including unsaved ones, before the results are
                            // rebuilt.
                            clearChilds();
                            for(DocumentSnapshot document:queryDocumentSnapshots.getDocuments()){
                                Job j=document.toObject(Job.class);
                                // Documents without a stored key take their document id, so a
                                // later Save overwrites that document instead of creating a new
                                // one.
                                if(j.getKey()==null){
                                    j.setKey(document.getId());
                                }
                                // Each document gets its own freshly inflated card.
                                View v = getLayoutInflater().inflate(R.layout.content_jobs, null);
                                setView(v,j);
                            }
                        }
                    });
        }catch (Exception ex){ex.printStackTrace();}
     }
private void clearChilds(){

        // With no children left, the total recalculates to "Earnings: 0.00".
        scroller.removeAllViews();
        calCulateTotal();
}
    /**
     * Fills the card from the job, then setListners adds it to scroller; the total is recalculated
     * last because calCulateTotal only sees cards already added.
     */
    private void setView(View v,final Job job){
        TextView viewStartDate = (TextView) v.findViewById(R.id.date_start_view);
        TextView viewEndDate = (TextView) v.findViewById(R.id.date_end_view);
        TextView viewStartTime = (TextView) v.findViewById(R.id.time_start_view);
        TextView viewEndTime = (TextView) v.findViewById(R.id.time_end_view);
        TextView valueView = (TextView) v.findViewById(R.id.value_view);
        EditText rateText = (EditText) v.findViewById(R.id.rate_text);
        viewStartDate.setText(job.getStartDate());
        viewEndDate.setText(job.getEndDate());
        viewEndTime.setText(job.getEndTime());
        viewStartTime.setText(job.getStartTime());
        // Numbers are written as plain double text, e.g. 12.5 shows "12.5", which calCulateTotal
        // can parse back.
        rateText.setText(job.getRate()+"");
        valueView.setText(job.getValue()+"");
        setListners(v,job);
        calCulateTotal();
    }
    /**
     * Reads each card's displayed value rather than the Job objects, so edited but unsaved values
     * count too. Two cards showing "10.00" and "7.50" give "Earnings: 17.50".
     */
    private void calCulateTotal(){
        dayTotal=0;
        ((TextView)findViewById(R.id.dailytotal)).setText("Earnings: "+twoDecimal.format(0.0));
        for(int i=0;i<scroller.getChildCount();i++){
            try{
                // A card whose value text is empty or not a number throws here and contributes
                // nothing.
                double a=Double.parseDouble(((TextView)scroller.getChildAt(i).findViewById(R.id.value_view)).getText().toString());
                dayTotal+=a;
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
        ((TextView)findViewById(R.id.dailytotal)).setText("Earnings: "+twoDecimal.format(dayTotal));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_dashboard, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without any action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the touch event unconsumed.
        return false;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // The picker's month is zero-based, so it is shifted by one and padded: month 0, day 5
        // gives "-01-05".
        String s= year + "-"
                + String.format("%02d",month + 1 )+ "-"+String.format("%02d",day);
        // Only the header dialog's picker (kept in dayPicker) changes the selected day; card pickers use
        // their own listeners.
        if(view==dayPicker){
            // Changing the text before loadData makes the reload query the newly chosen day.
            txt_date.setText(s);
            loadData();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == curDate) {
            Calendar cal = Calendar.getInstance();
            // If the text does not parse, the calendar stays at the current time.
            try{cal.setTime(dateFormat.parse(txt_date.getText().toString()));}catch (Exception ex){}

            DatePickerDialog dialog = new DatePickerDialog(this, this, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                    cal.get(Calendar.DAY_OF_MONTH));
            // Kept so onDateSet can recognise events from this particular dialog.
            dayPicker = dialog.getDatePicker();

            dialog.show();
        }
    }
    /**
     * Adds a blank card for the selected day with both dates preset to it; the job is not written
     * to Firestore until its Save button is tapped.
     */
    public void CreateCardViewProgrammatically() {
        View v = getLayoutInflater().inflate(R.layout.content_jobs, null);
        final Job j=new Job(txt_date.getText().toString());
        TextView viewStartDate = (TextView) v.findViewById(R.id.date_start_view);
        TextView viewEndDate = (TextView) v.findViewById(R.id.date_end_view);
        viewStartDate.setText(txt_date.getText());
        viewEndDate.setText(txt_date.getText());
        // setListners also adds the card to scroller and registers it in viewMap.
        setListners(v,j);

    }




    /**
     * Writes the card's fields into its Job, then computes the value as whole minutes divided by
     * 60 times the rate. Start 09:00:00, end 17:30:00 on the same day at rate 20 gives 510 / 60 ×
     * 20 = 170.00. On any parse failure, such as a blank time or rate, it shows 0.00 and returns
     * 0. It does not refresh the daily total; that happens on load, save and delete.
     */
    private double  calcTime(View v){

        TextView viewStartDate = (TextView)   v.findViewById(R.id.date_start_view);
        TextView viewEndDate = (TextView)  v.findViewById(R.id.date_end_view);
        TextView viewStartTime = (TextView)  v.findViewById(R.id.time_start_view);
        TextView viewEndTime = (TextView)  v.findViewById(R.id.time_end_view);
        TextView valueView = (TextView)  v.findViewById(R.id.value_view);
        EditText rateText = (EditText)  v.findViewById(R.id.rate_text);
        try {
            // The card must have gone through setListners to be in the map; otherwise job is null
            // and the catch shows 0.00.
            Job job=viewMap.get(v);
            job.setEndDate(viewEndDate.getText().toString());
            job.setEndTime(viewEndTime.getText().toString());
            // Fields are copied in this order, so a rate that does not parse leaves the start date
            // and time in the Job unchanged.
            job.setRate(Double.parseDouble(rateText.getText().toString()));
            job.setStartDate(viewStartDate.getText().toString());
            job.setStartTime(viewStartTime.getText().toString());
            // Date and time texts are joined, e.g. a yyyy-MM-dd text followed by "09:00:00", to
            // match datetimeformat.
            DateTime start = new DateTime(datetimeformat.parse(viewStartDate.getText()+viewStartTime.getText().toString()));
            DateTime end = new DateTime(datetimeformat.parse(viewEndDate.getText()+viewEndTime.getText().toString()));
            Period p = new Period(start, end);
            // Ungrouped format, so the text stays readable by Double.parseDouble in
            // calCulateTotal.
            DecimalFormat twoDecimal = new DecimalFormat("0.00");
            // getStandardMinutes drops leftover seconds; an end before the start would give a
            // negative value.
            double total = (p.toStandardDuration().getStandardMinutes()/ 60.0)*Double.parseDouble(rateText.getText().toString());

            valueView.setText(twoDecimal.format(total));
            job.setValue(total);
            return  total;

        }catch (Exception ex){            valueView.setText("0.00");
            ex.printStackTrace();}
    return 0;
}


    /**
     * Wires the rate watcher, the four pickers and the Save and Delete buttons for one card, then
     * adds the card to scroller and maps it to thisJob. The listeners fire only later, so they can
     * rely on the viewMap entry made at the end.
     */
    public void setListners(final View v,final Job thisJob){

        ImageButton dateStartButton = (ImageButton)  v.findViewById(R.id.date_start);
        ImageButton dateEndButton = (ImageButton)  v.findViewById(R.id.date_end);
        ImageButton timeStartButton = (ImageButton)  v.findViewById(R.id.time_start);
        ImageButton timeEndButton = (ImageButton)  v.findViewById(R.id.time_end);
        Button saveButton = (Button)  v.findViewById(R.id.btn_save);
        Button deleteButton = (Button)  v.findViewById(R.id.btn_delete);
        final TextView viewStartDate = (TextView)  v.findViewById(R.id.date_start_view);
        final TextView viewEndDate = (TextView)  v.findViewById(R.id.date_end_view);
        final TextView viewStartTime = (TextView)  v.findViewById(R.id.time_start_view);
        final TextView viewEndTime = (TextView)  v.findViewById(R.id.time_end_view);
        EditText rateText = (EditText)  v.findViewById(R.id.rate_text);
        // Recomputes on every keystroke, so a partly typed rate is used as it stands, and an empty
        // field shows 0.00.
        rateText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                calcTime(v);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // The end-date picker opens on today, not on the card's current end date.
        dateEndButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Use the current date as the default date in the picker
                final Calendar c = Calendar.getInstance();

                // Create a new instance of DatePickerDialog
                DatePickerDialog datePickerDialog =new DatePickerDialog(dashboard.this, new DatePickerDialog.OnDateSetListener() {

                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        // Do something with the date chosen by the user
                        String s= year + "-"
                                + String.format("%02d",month + 1 )+ "-"+String.format("%02d",day);
                        try{
                            // An end date earlier than the start date is rejected, while the same
                            // day is accepted; if the start text does not parse, nothing is set.
                            Date d1=dateFormat.parse(viewStartDate.getText().toString());
                            Date d2=dateFormat.parse(s);
                            if(d1.after(d2)){
                                Toast.makeText(getApplicationContext(), "Please select valid end date", Toast.LENGTH_SHORT).show();
                            }else{
                                viewEndDate.setText(s);
                            }
                        }catch(Exception ex){ex.printStackTrace();}

                        // Recalculates even when the choice was rejected, which keeps the value in
                        // step with the fields.
                        calcTime(v);
                    }
                }, c.get(Calendar.YEAR),c.get(Calendar.MONTH),c.get(Calendar.DAY_OF_MONTH));

                // show the datepicker dialog
                datePickerDialog.show();
            }});
        dateStartButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Use the current date as the default date in the picker
                final Calendar c = Calendar.getInstance();

                // Create a new instance of DatePickerDialog
                DatePickerDialog datePickerDialog =new DatePickerDialog(dashboard.this, new DatePickerDialog.OnDateSetListener() {

                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        // Do something with the date chosen by the user
                        String s= year + "-"
                                + String.format("%02d",month + 1 )+ "-"+String.format("%02d",day);

                        try{
                            // A start date after the end date is rejected; equal dates are
                            // accepted.
                            Date d1=dateFormat.parse(s);
                            Date d2=dateFormat.parse(viewEndDate.getText().toString());
                            if(d1.after(d2)){
                                Toast.makeText(getApplicationContext(), "Please select valid start date", Toast.LENGTH_SHORT).show();
                            }else{
                                viewStartDate.setText(s);
                            }
                        }catch(Exception ex){ex.printStackTrace();}
                        calcTime(v);
                    }
                }, c.get(Calendar.YEAR),c.get(Calendar.MONTH),c.get(Calendar.DAY_OF_MONTH));

                // show the datepicker dialog
                datePickerDialog.show();
            }
        });

        timeStartButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Opens at 00:00 in 24-hour mode.
                TimePickerDialog timePickerDialog = new TimePickerDialog(dashboard.this, new TimePickerDialog.OnTimeSetListener() {

                    public void onTimeSet(TimePicker view, int hour, int minute) {
                        // Do something with the time chosen by the user
                        DecimalFormat df = new DecimalFormat("00");
                        // Formats the time as HH:mm:00, e.g. hour 9 and minute 5 give "09:05:00".
                        String s=df.format(hour)+":"+df.format(minute)+":00";
                        try{
                            // Both the end date and the end time must parse; otherwise the
                            // exception skips the update.
                            Date d1=datetimeformat.parse(viewStartDate.getText()+s);
                            Date d2=datetimeformat.parse(viewEndDate.getText().toString()+viewEndTime.getText());
                            // Strict check: a start time equal to the end time is rejected.
                            if(d2.after(d1)){
                                viewStartTime.setText(s);
                            }else{
                                Toast.makeText(getApplicationContext(), "Please select valid start time", Toast.LENGTH_SHORT).show();
                            }
                        }catch(Exception ex){ex.printStackTrace();}

                        calcTime(v);
                    }
                }, 0, 0, true);

                // show the time picker dialog
                timePickerDialog.show();
            }
        });

        timeEndButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                TimePickerDialog timePickerDialog = new TimePickerDialog(dashboard.this, new TimePickerDialog.OnTimeSetListener() {

                    public void onTimeSet(TimePicker view, int hour, int minute) {
                        // Do something with the time chosen by the user
                        DecimalFormat df = new DecimalFormat("00");
                        // Same HH:mm:00 format as the start time, so the joined text matches
                        // datetimeformat.
                        String s=df.format(hour)+":"+df.format(minute)+":00";
                        try{
                            Date d1=datetimeformat.parse(viewStartDate.getText()+viewStartTime.getText().toString());
                            Date d2=datetimeformat.parse(viewEndDate.getText().toString()+s);
                            // Only a start after the end is rejected, so an end equal to the start
                            // is accepted and yields a value of 0.
                            if(d1.after(d2)) {
                                Toast.makeText(getApplicationContext(), "Please select valid end time", Toast.LENGTH_SHORT).show();
                            } else{
                                viewEndTime.setText(s);
                            }
                        }catch(Exception ex){ex.printStackTrace();}

                        calcTime(v);

                    }
                }, 0, 0, true);

                // show the time picker dialog
                timePickerDialog.show();
            }
        });

        // Writes the whole Job, as calcTime last filled it, into the subcollection of the
        // currently selected day, whatever the job's own start date. The write is not awaited
        // before the total is recalculated.
        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String s=thisJob.getKey();
                // Without a key the job gets a new document id, stored in the job before it is
                // written, so a second tap, later saves and loads reuse the same document.
                if (s == null) {
                    // document() with no path creates a reference with a new generated id before
                    // anything is written.
                    DocumentReference documentReference = db.collection(txt_date.getText().toString()).document();
                    s=documentReference.getId();
                    Log.d("MY-KEY",s);

                    thisJob.setKey(s);
                    documentReference.set(thisJob);
                }else{

                    // set replaces the whole stored document with the current job fields.
                    db.collection(txt_date.getText().toString()).document(s).set(thisJob);

                }
                calCulateTotal();
            }
        });

        // A saved job's card is removed only after Firestore confirms the delete; an unsaved card
        // is removed at once.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               final String s=thisJob.getKey();

               // A null key means the job was never saved, so there is no document to delete.
               if(s!=null){
                   db.collection(txt_date.getText().toString()).document(s).delete()
                           .addOnSuccessListener(new OnSuccessListener<Void>() {
                               @Override
                               public void onSuccess(Void aVoid) {
                                   // By now a reload may have cleared the card; removing it again does nothing.
                                   scroller.removeView(v);
                                   calCulateTotal();

                               }
                           });
               }else {

                   ((ViewGroup)(v.getParent())).removeView(v);
                   calCulateTotal();

               }
            }
        });

        // Adding the card here puts it into the list that calCulateTotal sums.
        scroller.addView(v);
        // Registers the card so calcTime can find and update thisJob.
        viewMap.put(v,thisJob);

    }


}
