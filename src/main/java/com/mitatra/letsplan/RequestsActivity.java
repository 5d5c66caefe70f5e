/*
 * Lists the signed-in user's plans for one chosen day; the "PLAN_TYPE" extra picks all plans,
 * requests or tickets. The calendar field starts at the current time and changes when a date is
 * picked. Each BindData call sets the title and swaps in a new ListFragmentLoader. setFragment
 * builds that loader's request from the date, the time-zone offset of the calendar, the user id
 * and the plan type.
 */
package com.mitatra.letsplan;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.mitatra.letsplan.adapters.ListFragmentLoader;
import com.mitatra.letsplan.apptools.SessionPrefs;
import com.mitatra.letsplan.apptools.TimeZoneUtils;
import com.mitatra.letsplan.apptools.VerifyLogin;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class RequestsActivity extends AppCompatActivity {
    FragmentManager fm;
    Fragment fragment;
    SessionPrefs sessionPrefs;
    /**
     * These values are compared with the extra and also sent as the "type" parameter; PLAN_TICKETS
     * is 3, not 2.
     */
    public static int PLAN_ALL=0,PLAN_REQUESTS=1,PLAN_TICKETS=3;
    private int PLAN_TYPE=PLAN_ALL;
    TextView todayDate;
    Calendar calendar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_requests);

        VerifyLogin.start(this);

        sessionPrefs=new SessionPrefs(getApplicationContext());

        Toolbar toolbar=(Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Without the extra, the screen lists all plan types.
        if (getIntent().hasExtra("PLAN_TYPE")){
            PLAN_TYPE=getIntent().getExtras().getInt("PLAN_TYPE");
        }

        //CALENDAR
        calendar=Calendar.getInstance();
        todayDate=findViewById(R.id.TodayDate);

        todayDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // monthOfYear is zero-based like Calendar.MONTH, so it is stored as is;
                        // month index 2 prints as "03" in the formatted strings.
                        calendar.set(Calendar.YEAR, year);
                        calendar.set(Calendar.MONTH, monthOfYear);
                        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                        // The visible label uses the device's default locale, while the request
                        // date uses Locale.US.
                        todayDate.setText(new SimpleDateFormat("dd-MM-yyyy (EEE)").format(calendar.getTime()));
                        BindData(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime()),
                                TimeZoneUtils.getTimeZoneOffset(calendar));
                    }
                };

                new DatePickerDialog(RequestsActivity.this, date, calendar
                        .get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        //FRAGMENT
        fm=getSupportFragmentManager();
        // Picks up any list that is already in the container, for example after the activity is
        // recreated, so BindData replaces it instead of adding a second one.
        fragment =fm.findFragmentById(R.id.FragmentCointainer);

        // The first load uses today's date, formatted as year-month-day.
        BindData(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime()),
                TimeZoneUtils.getTimeZoneOffset(calendar));
    }

    private void BindData(String date,String timeZoneOffset){

        // The title is set again on every load, from PLAN_TYPE, which changes only in onCreate.
        if (PLAN_TYPE==PLAN_REQUESTS){
            getSupportActionBar().setTitle("Appointment Requests");
        }
        else if (PLAN_TYPE==PLAN_TICKETS){
            getSupportActionBar().setTitle("Shows Tickets");
        }
        else {
            getSupportActionBar().setTitle("Plan Schedules");
        }


        // When the container is empty, the new list is simply added.
        if (fragment ==null) {
            setFragment(date,timeZoneOffset);
            fm.beginTransaction().add(R.id.FragmentCointainer, fragment).commit();
        }
        else {
            // The back stack is cleared, the old list is
            // removed, and a new list is added for the new date.
            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            fm.beginTransaction().remove(fragment).commit();
            setFragment(date,timeZoneOffset);
            fm.beginTransaction().add(R.id.FragmentCointainer, fragment).commit();
        }
    }

    private void setFragment(String date,String timeZoneOffset) {
        // For PLAN_REQUESTS this sends type "1" and reqtype "1"; for PLAN_TICKETS, type "3" and
        // reqtype "1"; for PLAN_ALL the type is blank and reqtype is "0". "lim" is always "0".
        HashMap<String,String> hashMap=new HashMap<>();
        hashMap.put("lim",String.valueOf(0));
        hashMap.put("bdate",date);
        hashMap.put("bdtOff",timeZoneOffset);
        hashMap.put("uid",sessionPrefs.GetStringData("LOGINID"));
        hashMap.put("type",PLAN_TYPE==PLAN_ALL?"":String.valueOf(PLAN_TYPE));
        hashMap.put("reqtype",PLAN_TYPE==PLAN_REQUESTS || PLAN_TYPE==PLAN_TICKETS?"1":"0");
        ListFragmentLoader listFragmentLoader=new ListFragmentLoader();
        listFragmentLoader.SetInit("https://app.backend.example/LetsPlan/GetDatePlans.php",hashMap);
        fragment =listFragmentLoader;
    }
}
