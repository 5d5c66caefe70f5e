/*
 * Creates a new plan or edits an existing one of plan type 2. With a non-null "EDIT" extra, it
 * fetches the plan from the server and shows a shimmer placeholder until BindData fills the form.
 * It closes instead if the fetch fails, the type is not 2, or isPlanUser() is false. Choosing the
 * time chains a date dialog into a time dialog and stores the result both as display text and in
 * planTime in server format. Saving checks the name and time, posts the fields (with "oid" when
 * editing) and opens PlanActivity with the id the server returns.
 */
package com.mitatra.letsplan;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.mitatra.letsplan.apptools.GetPostDataFromJSON;
import com.mitatra.letsplan.apptools.SessionPrefs;
import com.mitatra.letsplan.apptools.ToServer;
import com.mitatra.letsplan.apptools.VerifyLogin;
import com.mitatra.letsplan.dataclasses.PlanData;
import com.mitatra.letsplan.uicomponents.ExpandableClass;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class NewPlan extends AppCompatActivity {
    /**
     * isEditPost and editPostId are set together, only from a non-null "EDIT" extra; ClickPost
     * sends "oid" only while isEditPost is true.
     */
    private boolean isEditPost = false;
    private String editPostId = null;
    private PlanData planData;

    Button saveButton;
    EditText planNameEdit, planDescEdit;
    TextView planTimeText;
    Calendar todayCalendar;
    /**
     * Stays null until the user completes both dialogs or an edited plan's time parses; ClickPost
     * refuses to save while it is null.
     */
    String planTime;
    View planContentLayout;
    ShimmerFrameLayout planShimmerLayout;

    SessionPrefs sessionPrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_plan);

        sessionPrefs = new SessionPrefs(getApplicationContext());
        VerifyLogin.start(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle("Plan");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // An "EDIT" extra whose value is null leaves the screen in create mode.
        if(getIntent().hasExtra("EDIT")){
            final String selectedId = getIntent().getExtras().getString("EDIT");
            if(selectedId != null){
                isEditPost = true;
                editPostId = selectedId;
            }
        }

        saveButton = findViewById(R.id.SavePlan);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickPost();
            }
        });

        planNameEdit = findViewById(R.id.PlanName);
        planTimeText = findViewById(R.id.PlanTime);
        planDescEdit = findViewById(R.id.PlanDescription);

        planContentLayout = findViewById(R.id.PlanContentLayout);
        planShimmerLayout = findViewById(R.id.ShimmerLayoutPlan);

        new ExpandableClass(findViewById(R.id.MoreExpandableHolder), NewPlan.this);

        // One calendar is shared by both pickers and by BindData; each dialog opens at the value
        // it currently holds.
        todayCalendar = Calendar.getInstance();
        planTimeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final DatePickerDialog datePickerDialog = new DatePickerDialog(NewPlan.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // DatePicker months are zero-based like Calendar.MONTH, so they pass
                        // through unchanged, e.g. March arrives as 2.
                        todayCalendar.set(Calendar.YEAR, year);
                        todayCalendar.set(Calendar.MONTH, month);
                        todayCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                        TimePickerDialog timePickerDialog = new TimePickerDialog(NewPlan.this, new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                todayCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                todayCalendar.set(Calendar.MINUTE, minute);
                                // Seconds are zeroed so the server string always ends in ":00".
                                todayCalendar.set(Calendar.SECOND, 0);

                                // Display uses a 12-hour clock and the server a 24-hour one, e.g.
                                // 2:05 PM shows as "02:05 PM" and is sent as "14:05:00", in Latin digits
                                // whatever the device language is.
                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh:mm a, dd-MM-yyyy");

                                planTimeText.setText(simpleDateFormat.format(todayCalendar.getTime()));
                                SimpleDateFormat simpleDateFormatServer = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                                planTime = simpleDateFormatServer.format(todayCalendar.getTime());

                            }
                        }, todayCalendar.get(Calendar.HOUR_OF_DAY), todayCalendar.get(Calendar.MINUTE), false);
                        timePickerDialog.setTitle("Time");
                        timePickerDialog.show();
                    }
                }, todayCalendar.get(Calendar.YEAR), todayCalendar.get(Calendar.MONTH), todayCalendar.get(Calendar.DAY_OF_MONTH));
                // The minimum date is whatever the calendar holds when the dialog opens: now on
                // first use, and the last picked or loaded time afterwards.
                datePickerDialog.getDatePicker().setMinDate(todayCalendar.getTimeInMillis());

                datePickerDialog.show();

            }
        });

        // Create mode reveals the form at once; in edit mode BindData reveals it once the plan has
        // loaded.
        if(isEditPost == true){
            loadProductEditData();
        }else {
            shimmerSwitch(false);
        }

    }

    /**
     * Shimmer and form are shown in turn, never together: true while loading or uploading, false
     * to hand the form back.
     */
    private void shimmerSwitch(boolean open){
        planShimmerLayout.setVisibility(open ? View.VISIBLE : View.GONE);
        if(open)
            planShimmerLayout.startShimmer();
        else planShimmerLayout.stopShimmer();

        planContentLayout.setVisibility(open ? View.GONE : View.VISIBLE);

    }

    private void loadProductEditData(){
        HashMap<String, String> parameterPass = new HashMap<>();
        // The plan id from "EDIT" and the logged-in user's id stored under "LOGINID" in session
        // prefs.
        parameterPass.put("oid", editPostId);
        parameterPass.put("cid", sessionPrefs.GetStringData("LOGINID"));

        ToServer serverExe = new ToServer(new ToServer.ServerResponse() {
            @Override
            public void onResponse(String serverResponse) {
                if(serverResponse != null) {
                    try {
                        planData = GetPostDataFromJSON.getSerializePlan(serverResponse);
                        // Only type 2 plans are editable here, matching the btype "2" that
                        // ClickPost sends.
                        if (planData != null && planData.getPlanType() == 2) {
                            BindData();
                        } else finish();
                    }catch (Exception e){
                        finish();
                        e.printStackTrace();
                    }
                }else finish();
            }
        }, this.getApplicationContext(), this);
        serverExe.DialougeDismiss();
        serverExe.SendUpload(parameterPass, "https://api.planner.example/LetsPlan/GetPlan.php");
    }

    private void BindData(){
        if(planData.isPlanUser()) {
            planNameEdit.setText(planData.getPlanName());
            planDescEdit.setText(planData.getPlanDescription());

            todayCalendar = Calendar.getInstance();
            try {
                SimpleDateFormat simpleDateFormatServer = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                // After parse(), the formatter's own calendar holds the parsed fields, so it
                // becomes todayCalendar. If parsing fails, the calendar stays at now and planTime
                // stays null, so the user must pick a time again before saving.
                simpleDateFormatServer.parse(planData.getPlanTime());
                todayCalendar = simpleDateFormatServer.getCalendar();
                planTime = planData.getPlanTime();

            } catch (ParseException e) {
                e.printStackTrace();
            }

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh:mm a, dd-MM-yyyy");
            planTimeText.setText(simpleDateFormat.format(todayCalendar.getTime()));
        }else {
            // A plan for which isPlanUser() is false is not bound; the activity closes.
            isEditPost = false;
            finish();
        }

        // This also runs on the finishing path, so the shimmer is always stopped.
        shimmerSwitch(false);
    }

    private void ClickPost(){
        try {
            // Trimming makes a whitespace-only name count as empty; the description may be empty.
            String planNameValue = planNameEdit.getText().toString().trim();
            String planDescValue = planDescEdit.getText().toString().trim();

            if (!planNameValue.isEmpty() && planTime != null) {
                shimmerSwitch(true);

                HashMap<String, String> parameterPass = new HashMap<>();
                // "oid" is what marks the request as an edit of an existing plan rather than a new
                // one, on the same endpoint.
                if(isEditPost)
                    parameterPass.put("oid", editPostId);

                parameterPass.put("uid", sessionPrefs.GetStringData("LOGINID"));
                // "bid" and "bstatus" are sent as fixed values, and "btype" as "2" for every plan
                // saved here.
                parameterPass.put("bid", "");
                parameterPass.put("bname", planNameValue);
                parameterPass.put("bmessage", planDescValue);
                parameterPass.put("btype", "2");
                parameterPass.put("bstatus", "0");
                parameterPass.put("btime", planTime);

                ToServer serverUploadObject = new ToServer(new ToServer.ServerResponse() {
                    @Override
                    public void onResponse(String response) {
                        // The shimmer is hidden even when the response is null, giving the form
                        // back for a retry; on success StartPost has already finished the
                        // activity.
                        if (response != null)
                            StartPost(response);
                        shimmerSwitch(false);
                    }
                }, this.getApplicationContext(), this);
                serverUploadObject.DialougeDismiss();
                serverUploadObject.SendUpload(parameterPass, "https://api.planner.example/LetsPlan/InsertPlan.php");


            }else {
                Drawable iconCause = getResources().getDrawable(R.drawable.ic_info_outline_black_24dp);
                // TextView.setError draws the icon only if its bounds are already set, so they are
                // set here to its natural size.
                iconCause.setBounds(0, 0, iconCause.getIntrinsicWidth(), iconCause.getIntrinsicHeight());
                // Both checks run separately, so an empty name and a missing time can show their
                // errors at the same time.
                if (planNameValue.isEmpty())
                    planNameEdit.setError("Empty Plan Name", iconCause);

                if (planTime == null)
                    planTimeText.setError("Empty Plan Time", iconCause);
            }
        }catch (Exception e){}
    }

    private void StartPost(String postData){
        try {
            JSONObject jsonObject = new JSONObject(postData);
            // If the response lacks "id", getString throws, the error is printed and the form
            // stays open.
            String postId = jsonObject.getString("id");

            Intent planIntent = new Intent(this, PlanActivity.class);
            planIntent.putExtra("idOfPost", postId);
            startActivity(planIntent);
            // Finishing means that going back from PlanActivity skips this form.
            finish();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
