/*
 * Lets the user create or edit a profile (name, description, category, picture, map location) and
 * a weekly appointment schedule, then sends it all in one upload. onCreate wires the views, builds
 * the schedule editors through startScheduleComponents, and then fills the form from SessionPrefs
 * through BindData. Each checked weekday checkbox owns one DayScheduleView in dayScheduleViews,
 * and long-pressing a day shows that day's editor in dayTimesHolder. On save, isScheduled
 * validates, getScheduledData gathers the days into a ScheduleData for the request, and the
 * ToServer callback writes the returned owner back to SessionPrefs. The picture picker and the map
 * picker return through onActivityResult, which updates bitmDP and the coordinates that save later
 * sends.
 */
package com.mitatra.letsplan;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.ObjectKey;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.mitatra.letsplan.apptools.AppPermissions;
import com.mitatra.letsplan.apptools.BitMapToData;
import com.mitatra.letsplan.apptools.BottomSheetUI;
import com.mitatra.letsplan.apptools.GetPostDataFromJSON;
import com.mitatra.letsplan.apptools.OpenImages;
import com.mitatra.letsplan.apptools.ReqOptionsGlide;
import com.mitatra.letsplan.apptools.SessionPrefs;
import com.mitatra.letsplan.apptools.ToServer;
import com.mitatra.letsplan.dataclasses.ArrayContains;
import com.mitatra.letsplan.dataclasses.OwnerData;
import com.mitatra.letsplan.dataclasses.ScheduleData;
import com.mitatra.letsplan.frags.CategoriesButtons_Frag;
import com.mitatra.letsplan.uicomponents.DayScheduleView;
import com.mitatra.letsplan.uicomponents.ExpandableClass;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

public class UDActivity extends AppCompatActivity {

    /**
     * Sent as LAT and LON on save; they stay at 1.0 unless BindData finds both stored coordinates
     * or the map picker returns a location.
     */
    private double offerLatitude = 1.0, offerLongitude = 1.0;
    /**
     * Replaced by the stored USER_CITY in BindData (which may be null) and by the geocoded postal
     * code after a map pick; save sends an empty string for null or empty.
     */
    private String user_city = "CITY";

    // CLASSES
    OpenImages openImages;
    ToServer toServer;

    // UI COMPONENTS
    CircleImageView profilePic;
    EditText userName, userDescription, addressTextEdit;
    TextView userCategory;
    ImageButton locationButton;
    Button saveButon;
    Bitmap bitmDP;
    View udHolder;
    ShimmerFrameLayout udShimmer;

    // SCHEDULE
    Switch appointmentsAllow;
    TextView appointmentFromDate, appointmentToDate;
    /**
     * Index 0 is Sunday through index 6 Saturday; each box's text is the day key that matches a
     * DayScheduleView to its checkbox.
     */
    CheckBox[] scheduleDays = new CheckBox[7];
    LinearLayout dayTimesHolder;
    Button applyToAll;
    /**
     * The day editor now shown in dayTimesHolder, set by a long press and cleared when that day is
     * unchecked; Apply to all copies from it.
     */
    DayScheduleView currentScheduleView;
    /**
     * Holds one editor per checked day, kept free of duplicates by looking up the day text before
     * adding; BindScheduleData replaces the whole list.
     */
    ArrayList<DayScheduleView> dayScheduleViews = new ArrayList<>();

    String phoneNumber;

    // APP MEMORY
    SessionPrefs ss;

    // FUNCTIONS
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ud);
        ss = new SessionPrefs(getApplicationContext());
        android.support.v7.widget.Toolbar toolbar = (android.support.v7.widget.Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Details");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A user who is not logged in yet is sent to MainActivity instead of being dropped
                // back to whatever lies below this screen.
                if (!ss.GetBoolData("LOGIN")) {
                    startActivity(new Intent(UDActivity.this, MainActivity.class));
                }
                finish();
            }
        });
        udHolder = findViewById(R.id.UDHolder);
        udShimmer = (ShimmerFrameLayout)findViewById(R.id.UDShimmer);
        profilePic = (CircleImageView)findViewById(R.id.ProfileImage);
        userName = (EditText)findViewById(R.id.UserName);
        userDescription = (EditText)findViewById(R.id.UserDescription);
        userCategory = (TextView)findViewById(R.id.UserCategory);
        saveButon = (Button)findViewById(R.id.SaveButton);
        addressTextEdit = (EditText) findViewById(R.id.AddressText);
        locationButton = (ImageButton) findViewById(R.id.LocationButton);
        ExpandableClass moreExpandableClass = new ExpandableClass(findViewById(R.id.MoreExpandableHolder), UDActivity.this);
        ExpandableClass scheduleExpandableHolder = new ExpandableClass(findViewById(R.id.ScheduleExpandableHolder), UDActivity.this);
        // Schedule views and their checkbox listeners must exist before BindData, because binding
        // a stored schedule checks the day boxes and so fires those listeners.
        startScheduleComponents();
        BindData();
        userCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClickCategories();
            }
        });
        locationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The map picker opens only after fine location permission is granted; a denied
                // request does nothing.
                AppPermissions.build(UDActivity.this, Manifest.permission.ACCESS_FINE_LOCATION,
                        new AppPermissions.PermissionListener() {
                            @Override
                            public void onGranted(PermissionGrantedResponse response) {
                                try {
                                    Intent i = new Intent(UDActivity.this, MapActivity.class);
                                    i.putExtra("PICKER", true);
                                    // Request code 4 is matched in onActivityResult to read the
                                    // picked latitude and longitude.
                                    startActivityForResult(i, 4);
                                } catch (Exception e) {

                                }
                            }
                        });
            }
        });

        openImages = new OpenImages(getApplicationContext(), UDActivity.this, null);
        toServer = new ToServer(new ToServer.ServerResponse() {
            @Override
            public void onResponse(String response) {
                // A null response skips the session update, and the shimmer is still hidden below
                // so the form comes back.
                if(response!=null)
                {
                    try {

                        OwnerData ownerData = GetPostDataFromJSON.getSerializeOwner(response);
                        // An unparsable owner marks the session as logged out and keeps the user
                        // on this screen to try again.
                        if(ownerData==null)
                        {
                            ss.SetBoolData("LOGIN", false);
                            saveButon.setEnabled(true);
                            shimmerSwitch(false);
                            return;
                        }
                        // Every returned field is cached so BindData can refill this form next
                        // time and other screens can read the profile.
                        ss.SetStringData("LOGINID", ownerData.getOwnerId());
                        ss.SetStringData("UNAME", ownerData.getOwnerName());
                        ss.SetStringData("UDESC", ownerData.getOwnerDescription());
                        ss.SetStringData("UCAT", ownerData.getOwnerCategory());
                        ss.SetStringData("UPIC", ownerData.getOwnerImage());
                        ss.SetStringData("USER_LATITUDE", ownerData.getOwnerLatitude());
                        ss.SetStringData("USER_LONGITUDE", ownerData.getOwnerLongitude());
                        ss.SetStringData("USER_ADDRESS", ownerData.getOwnerAddress());
                        ss.SetStringData("USER_CITY", ownerData.getOwnerCity());
                        ss.SetStringData("USER_SCHEDULE", ownerData.getOwnerSchedule());
                        ss.SetBoolData("USER_APPOS_ALLOW", ownerData.isOwnerAppointementsAllow());

                        // An existing login means this screen was opened to edit, so it just
                        // closes; a first save sets the flag and moves on to Main2Activity.
                        if (ss.GetBoolData("LOGIN")) {
                            finish();
                        } else {
                            ss.SetBoolData("LOGIN", true);
                            startActivity(new Intent(UDActivity.this, Main2Activity.class));
                            finish();
                        }

                    } catch (Exception t) {
                        t.printStackTrace();
                    }
                }
                // Reached after a null response or a caught parse error, and also after finish, so
                // the form never stays hidden behind the shimmer.
                shimmerSwitch(false);
            }
        }, getApplicationContext(), UDActivity.this);
        toServer.DialougeDismiss();
        profilePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openImages.SelectImage();
            }
        });
        saveButon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All four texts are trimmed, so a name made only of spaces counts as empty and
                // blocks the save.
                String name = userName.getText().toString().trim(), description = userDescription.getText().toString().trim(),
                        category = userCategory.getText().toString().trim(), address = addressTextEdit.getText().toString().trim();

                // Gathered before validation, so a non-numeric time, price or slot field makes
                // Integer.parseInt throw here even when appointments are off.
                ScheduleData scheduleData = getScheduledData();

                // Nothing happens when the name is empty; isScheduled shows its own Snackbar when
                // the schedule is invalid.
                if (!name.isEmpty() && isScheduled()) {
                    // Picture order: a newly picked bitmap is encoded first; with none, a missing
                    // UPIC encodes the bundled default drawable; otherwise the stored UPIC string
                    // goes as is.
                    String imageString = bitmDP != null ? new BitMapToData().imageToString(bitmDP) :
                            (ss.GetStringData("UPIC") == null ? new BitMapToData().imageToString(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.profile_pic)) :
                                    ss.GetStringData("UPIC"));

                    HashMap<String, String> parameters = new HashMap<>();
                    parameters.put("UN", name);
                    parameters.put("UD", description);
                    parameters.put("UCAT", category);
                    parameters.put("UC", ss.GetStringData("PHONE"));
                    parameters.put("CC", ss.GetStringData("PHONE_CODE"));
                    parameters.put("UP", imageString);
                    // The coordinates are sent as decimal text, for example 12.5 becomes "12.5".
                    parameters.put("LAT", Double.toString(offerLatitude));
                    parameters.put("LON", Double.toString(offerLongitude));
                    parameters.put("ADDR", address);
                    parameters.put("CITY", user_city == null || user_city.isEmpty() ? "" : user_city);
                    // The switch state is sent as "1" or "0", while the schedule JSON is sent
                    // either way.
                    parameters.put("APPO", appointmentsAllow.isChecked()?"1":"0");
                    parameters.put("APPO_JSON", GetPostDataFromJSON.getJsonizeObjectSchedule(scheduleData));
                    // The shimmer hides the form until onResponse calls shimmerSwitch(false).
                    shimmerSwitch(true);
                    toServer.SendUpload(parameters, "https://app.service.example/LetsPlan/InsertUser.php");
                }
            }
        });
    }

    /**
     * Shows the category choices in a bottom sheet; a tap dismisses it and writes the chosen name
     * into userCategory, which save sends as UCAT.
     */
    private void ClickCategories() {
        try {
            BottomSheetUI bottomSheetUI = new BottomSheetUI(UDActivity.this);
            BottomSheetUI.BottomSheetElements bottomSheetElements = bottomSheetUI.startBottomSheet(R.layout.more_categories_bs_dialouge);
            View parentView = bottomSheetElements.getParentView();
            final BottomSheetDialog bottomSheetDialog = bottomSheetElements.getBottomSheetDialog();

            // The array is sized by offerCategories but only slots 0 to 3 are filled, so the loop
            // below needs exactly four categories.
            final View[] categoriesButtons = new View[CategoriesButtons_Frag.offerCategories.length];
            categoriesButtons[0] = parentView.findViewById(R.id.Doctors_Button);
            categoriesButtons[1] = parentView.findViewById(R.id.Lawyers_Button);
            categoriesButtons[2] = parentView.findViewById(R.id.Beauticians_Button);
            categoriesButtons[3] = parentView.findViewById(R.id.Others_Button);

            for (int iCat = 0; iCat < categoriesButtons.length; iCat++) {
                final int index = iCat;
                categoriesButtons[iCat].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        bottomSheetDialog.dismiss();
                        // The index must fall within offerCategories, so a button without a
                        // matching category name leaves the text unchanged.
                        if (index >= 0 && index < CategoriesButtons_Frag.offerCategories.length)
                            userCategory.setText(CategoriesButtons_Frag.offerCategories[index]);
                    }

                });
            }
        } catch (Exception e) {

        }
    }

    /**
     * Builds the ScheduleData that save turns into APPO_JSON, taking one DaySchedule per entry of
     * dayScheduleViews in list order.
     */
    private ScheduleData getScheduledData() {
        ScheduleData scheduleData =  new ScheduleData();
        scheduleData.setFromDate(appointmentFromDate.getText().toString());
        scheduleData.setToDate(appointmentToDate.getText().toString());
        // The device's time zone ID goes with the schedule, so the server gets the hours in local
        // time along with their zone.
        scheduleData.setTimeZone(TimeZone.getDefault().getID());
        for(DayScheduleView dayScheduleView : dayScheduleViews){
            ScheduleData.DaySchedule daySchedule = new ScheduleData.DaySchedule();
            daySchedule.setDay(dayScheduleView.day);

            // Hours and minutes are joined without padding, so 9 hours and 5 minutes becomes
            // "9:5", not "09:05".
            ScheduleData.DaySchedule.DayTimings dayTimings = new ScheduleData.DaySchedule.DayTimings(dayScheduleView.dayScheduleFromToView.fromHours+":"+ dayScheduleView.dayScheduleFromToView.fromMins, dayScheduleView.dayScheduleFromToView.toHours+":"+ dayScheduleView.dayScheduleFromToView.toMins);
            daySchedule.setDayTiming(dayTimings);

            // An empty time or price field is stored as 0.
            daySchedule.setTimePerAppointment(dayScheduleView.timePerAppointment.getText().toString().trim().isEmpty() ? 0 : Integer.parseInt(dayScheduleView.timePerAppointment.getText().toString()));
            daySchedule.setPricePerAppointment(dayScheduleView.pricePerAppointment.getText().toString().trim().isEmpty() ? 0 : Integer.parseInt(dayScheduleView.pricePerAppointment.getText().toString()));
            // An empty slots field defaults to 1 instead of 0, so each appointment time still
            // offers one slot.
            daySchedule.setSlotsPerAppointment(dayScheduleView.slotsPerAppointment.getText().toString().trim().isEmpty() ? 1 : Integer.parseInt(dayScheduleView.slotsPerAppointment.getText().toString()));
            daySchedule.setAutoAcceptSlot(dayScheduleView.autoAcceptAppointments.isChecked());
            scheduleData.getDaySchedules().add(daySchedule);
        }
        return scheduleData;
    }

    /**
     * Passes at once when appointments are switched off; otherwise at least one day must be
     * checked and every day must pass isTimeScheduled.
     */
    private boolean isScheduled(){
      	if(appointmentsAllow.isChecked()) {
			// Without any checked day there is nothing to book, so the save is stopped with a
			// prompt.
			if (dayScheduleViews.size() <= 0) {
				Snackbar.make(getWindow().getDecorView(), "Select minimum one week day", Snackbar.LENGTH_LONG).setAction("Ok", null).show();
				return false;
			}
		  // Stops at the first failing day, so only that day's Snackbar appears.
		  for (DayScheduleView dayScheduleView : dayScheduleViews) {
			  if(!isTimeScheduled(dayScheduleView))
			    return false;
		  }
		}
        return true;
    }

    /**
     * Checks run in a fixed order: start time, end time, time order, then time per appointment.
     * The first failure shows a Snackbar naming the day and colours the offending field red.
     */
    private boolean isTimeScheduled(DayScheduleView dayScheduleView){
        // A null editor counts as not scheduled.
        if(dayScheduleView==null) return false;
	    if (dayScheduleView.dayScheduleFromToView.fromTimeView.getText().toString().isEmpty()) {
		    Snackbar.make(getWindow().getDecorView(), dayScheduleView.day + " : Please select starting time", Snackbar.LENGTH_LONG).setAction("Ok", null).show();
		    dayScheduleView.dayScheduleFromToView.fromTimeView.setHintTextColor(getResources().getColor(R.color.colorRed));
		    return false;
	    }
	    if (dayScheduleView.dayScheduleFromToView.toTimeView.getText().toString().isEmpty()) {
		    Snackbar.make(getWindow().getDecorView(), dayScheduleView.day + " : Please select ending time", Snackbar.LENGTH_LONG).setAction("Ok", null).show();
		    dayScheduleView.dayScheduleFromToView.toTimeView.setHintTextColor(getResources().getColor(R.color.colorRed));
		    return false;
	    }
	    try {
		    // Both ends become minutes since midnight; from 9:30 (570) to 9:15 (555) fails, and
		    // equal times fail too, since a range has to have length.
		    if (dayScheduleView.dayScheduleFromToView.toHours * 60 + dayScheduleView.dayScheduleFromToView.toMins <= dayScheduleView.dayScheduleFromToView.fromHours * 60 + dayScheduleView.dayScheduleFromToView.fromMins) {
			    Snackbar.make(getWindow().getDecorView(), dayScheduleView.day + " : Ending time must be greater than starting time", Snackbar.LENGTH_LONG).setAction("Ok", null).show();
			    dayScheduleView.dayScheduleFromToView.toTimeView.setTextColor(getResources().getColor(R.color.colorRed));
			    return false;
		    }
	    } catch (Exception e) {
		    // Any error while reading the hours counts as an invalid schedule rather than crashing
		    // the save.
		    return false;
	    }
	    if (dayScheduleView.timePerAppointment.getText().toString().isEmpty()) {
		    Snackbar.make(getWindow().getDecorView(), dayScheduleView.day + " : Please enter time per appointment in minutes", Snackbar.LENGTH_LONG).setAction("Ok", null).show();
		    dayScheduleView.timePerAppointment.setHintTextColor(getResources().getColor(R.color.colorRed));
		    return false;
	    }
	    // Only the exact text "0" is caught here; the empty case was rejected just above.
	    if (dayScheduleView.timePerAppointment.getText().toString().equals("0")) {
		    Snackbar.make(getWindow().getDecorView(), dayScheduleView.day + " : Time per Appointment must be more than 1 minute", Snackbar.LENGTH_LONG).setAction("Ok", null).show();
		    dayScheduleView.timePerAppointment.setTextColor(getResources().getColor(R.color.colorRed));
		    return false;
	    }
        return true;
    }

    /**
     * Finds the schedule widgets and attaches their listeners; onCreate calls it before BindData
     * so stored schedules land in working editors.
     */
    private void startScheduleComponents(){
        appointmentsAllow = (Switch) findViewById(R.id.AppointmentsAllow);
        appointmentFromDate = (TextView) findViewById(R.id.FromDate);
        appointmentToDate = (TextView) findViewById(R.id.ToDate);
        // The array order must match Sunday to Saturday, the order the day views are created and
        // shown in.
        scheduleDays[0] = (CheckBox) findViewById(R.id.SUN_DAY);
        scheduleDays[1] = (CheckBox) findViewById(R.id.MON_DAY);
        scheduleDays[2] = (CheckBox) findViewById(R.id.TUE_DAY);
        scheduleDays[3] = (CheckBox) findViewById(R.id.WED_DAY);
        scheduleDays[4] = (CheckBox) findViewById(R.id.THU_DAY);
        scheduleDays[5] = (CheckBox) findViewById(R.id.FRI_DAY);
        scheduleDays[6] = (CheckBox) findViewById(R.id.SAT_DAY);
        dayTimesHolder = (LinearLayout) findViewById(R.id.DayTimesHolder);
        applyToAll = (Button) findViewById(R.id.ApplyToAll);

        appointmentFromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar c = Calendar.getInstance();
                int year = c.get(Calendar.YEAR),
                        month = c.get(Calendar.MONTH),
                        day = c.get(Calendar.DAY_OF_MONTH);
                try {
                    // A date already in the field opens the picker on that day; an empty field or
                    // one that fails to parse falls back to today.
                    if (!appointmentFromDate.getText().toString().trim().isEmpty()) {
                        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(sdf.parse(appointmentFromDate.getText().toString()));
                        year = calendar.get(Calendar.YEAR);
                        month = calendar.get(Calendar.MONTH);
                        day = calendar.get(Calendar.DAY_OF_MONTH);
                    }
                } catch (Exception e) {

                }

                DatePickerDialog datePickerDialog = new DatePickerDialog(UDActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                        // DatePicker months count from 0, so picking month 2 writes "3"; day and
                        // month are not zero-padded.
                        appointmentFromDate.setText(dayOfMonth + "-" + (month + 1) + "-" + year);
                    }
                }, year, month, day);
                // Only today through 60 days ahead can be picked: 60 × 24 × 60 × 60 × 1000 =
                // 5,184,000,000 ms, which needs the long literal 60L because it is too big for an
                // int.
                datePickerDialog.getDatePicker().setMinDate(Calendar.getInstance().getTimeInMillis());
                // 60 days ahead
                datePickerDialog.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis() + (60L * 24 * 60 * 60 * 1000));
                datePickerDialog.show();
            }
        });
        // Same picker rules as the start date, writing into the end date; the end date is not
        // checked against the start date.
        appointmentToDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar c = Calendar.getInstance();
                int year = c.get(Calendar.YEAR),
                        month = c.get(Calendar.MONTH),
                        day = c.get(Calendar.DAY_OF_MONTH);
                try {
                    if (!appointmentToDate.getText().toString().trim().isEmpty()) {
                        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(sdf.parse(appointmentToDate.getText().toString()));
                        year = calendar.get(Calendar.YEAR);
                        month = calendar.get(Calendar.MONTH);
                        day = calendar.get(Calendar.DAY_OF_MONTH);
                    }
                } catch (Exception e) {

                }

                DatePickerDialog datePickerDialog = new DatePickerDialog(UDActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                        appointmentToDate.setText(dayOfMonth + "-" + (month + 1) + "-" + year);
                    }
                }, year, month, day);
                datePickerDialog.getDatePicker().setMinDate(Calendar.getInstance().getTimeInMillis());
                // 60 days ahead
                datePickerDialog.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis() + (60L * 24 * 60 * 60 * 1000));
                datePickerDialog.show();
            }
        });
        // Checking a box adds its day editor and unchecking removes it, so dayScheduleViews always
        // follows the checked boxes.
        for (final CheckBox checkBox : scheduleDays) {
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        // The lookup keeps a second editor from being added when the box is
                        // checked by code for a day that is already bound, as in BindScheduleData.
                        if (!ArrayContains.isDayScheduleViewsContains(dayScheduleViews, checkBox.getText().toString())) {
                            DayScheduleView dsv = new DayScheduleView(new ScheduleData.DaySchedule(checkBox.getText().toString()), UDActivity.this);
                            dayScheduleViews.add(dsv);
                        }
                    } else {
                        if (ArrayContains.isDayScheduleViewsContains(dayScheduleViews, checkBox.getText().toString())) {
                            dayScheduleViews.remove(ArrayContains.indexOfDayScheduleView(dayScheduleViews, checkBox.getText().toString()));
                            // When the removed day is the one on display, the holder goes back to
                            // the blank datetime_holder layout and Apply to all is hidden, so no
                            // stale editor is left to copy from.
                            if (currentScheduleView != null) {
                                if (currentScheduleView.day.equals(checkBox.getText().toString())) {
                                    currentScheduleView = null;
                                    dayTimesHolder.removeAllViews();
                                    dayTimesHolder.addView(LayoutInflater.from(getApplicationContext()).inflate(R.layout.datetime_holder, null));
                                    applyToAll.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                }
            });
            // A long press selects a day for editing and returns true so the press is consumed and
            // the box does not also toggle.
            checkBox.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    dayTimesHolder.removeAllViews();
                    // Checking first makes the listener above create the day's editor when it is
                    // missing, so the lookup that follows always finds one.
                    checkBox.setChecked(true);
                    if (ArrayContains.isDayScheduleViewsContains(dayScheduleViews, checkBox.getText().toString())) {
                        currentScheduleView = dayScheduleViews.get(ArrayContains.indexOfDayScheduleView(dayScheduleViews, checkBox.getText().toString()));
                        dayTimesHolder.addView(currentScheduleView.getFromToView());
                    }
                    // Apply to all only shows while a day is open for editing, since it copies
                    // from currentScheduleView.
                    applyToAll.setVisibility(View.VISIBLE);
                    return true;
                }
            });
        }
        // Copies the open day's times, extra time ranges, time per appointment, price, slots and
        // auto-accept into every other checked day.
        applyToAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentScheduleView != null) {
                    // The source day must pass validation first, so invalid times are never copied
                    // to the other days.
                    if(isTimeScheduled(currentScheduleView)) {
                        for (int i = 0; i < dayScheduleViews.size(); i++) {
                            // The source day itself is skipped so its own editor is not rebuilt
                            // while it is on screen.
                            if (!dayScheduleViews.get(i).equals(currentScheduleView)) {
                                ScheduleData.DaySchedule.DayTimings dayTimings = new ScheduleData.DaySchedule.DayTimings(
                                        currentScheduleView.dayScheduleFromToView.fromHours + ":" + currentScheduleView.dayScheduleFromToView.fromMins,
                                        currentScheduleView.dayScheduleFromToView.toHours + ":" + currentScheduleView.dayScheduleFromToView.toMins);
                                // Each target gets a new main range built from the source's hours
                                // inside its own dayFromToHolder, replacing what it held.
                                dayScheduleViews.get(i).dayScheduleFromToView = new DayScheduleView.DayScheduleFromToView(dayScheduleViews.get(i).dayFromToHolder, dayTimings, UDActivity.this);
                                // The extra ranges are cleared and the container emptied before
                                // copying, so the source's ranges replace the target's old ones
                                // rather than adding to them.
                                dayScheduleViews.get(i).dayScheduleFromToViews = new ArrayList<>();
                                dayScheduleViews.get(i).linearLayout.removeAllViews();
                                for (int j = 0; j < currentScheduleView.dayScheduleFromToViews.size(); j++) {
                                    dayTimings = new ScheduleData.DaySchedule.DayTimings(
                                            currentScheduleView.dayScheduleFromToViews.get(j).fromHours + ":" + currentScheduleView.dayScheduleFromToViews.get(j).fromMins,
                                            currentScheduleView.dayScheduleFromToViews.get(j).toHours + ":" + currentScheduleView.dayScheduleFromToViews.get(j).toMins);
                                    dayScheduleViews.get(i).dayScheduleFromToViews.add(new DayScheduleView.DayScheduleFromToView(dayTimings, UDActivity.this));
                                }
                                // Text is copied as is, so an empty source field stays empty and
                                // then takes the defaults in getScheduledData.
                                dayScheduleViews.get(i).timePerAppointment.setText(currentScheduleView.timePerAppointment.getText());
                                dayScheduleViews.get(i).pricePerAppointment.setText(currentScheduleView.pricePerAppointment.getText());
                                dayScheduleViews.get(i).slotsPerAppointment.setText(currentScheduleView.slotsPerAppointment.getText());
                                dayScheduleViews.get(i).autoAcceptAppointments.setChecked(currentScheduleView.autoAcceptAppointments.isChecked());
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Any exception while binding silently skips the remaining steps, but the shimmer is still
     * turned off so the form shows.
     */
    private void BindData(){
        try {
            // With no stored picture a default server image URL is saved as UPIC, which save later
            // sends as the picture instead of encoding the bundled drawable.
            if (ss.GetStringData("UPIC") == null)
                ss.SetStringData("UPIC", ToServer.serverUrl("https://app.service.example/LetsPlan/UsersData/Images/Profile_Pic.jpg"));
            Glide.with(getApplicationContext()).load(ss.GetStringData("UPIC")).apply(new ReqOptionsGlide(ReqOptionsGlide.CIRCLE).getReqOptions()).into(profilePic);
            phoneNumber = ss.GetStringData("PHONE");
            userName.setText(ss.GetStringData("UNAME"));
            userDescription.setText(ss.GetStringData("UDESC"));
            // A missing USER_CITY makes user_city null here; save then sends an empty CITY.
            user_city = ss.GetStringData("USER_CITY");
            userCategory.setText(ss.GetStringData("UCAT"));
            addressTextEdit.setText(ss.GetStringData("USER_ADDRESS"));
            String latitude = ss.GetStringData("USER_LATITUDE"), longitude = ss.GetStringData("USER_LONGITUDE");
            appointmentsAllow.setChecked(ss.GetBoolData("USER_APPOS_ALLOW"));
            BindScheduleData(GetPostDataFromJSON.getSerializeSchedule(ss.GetStringData("USER_SCHEDULE")));
            // Both stored coordinates are needed; otherwise the 1.0 defaults stay.
            if (latitude != null && longitude != null) {
                offerLatitude = Double.parseDouble(ss.GetStringData("USER_LATITUDE"));
                offerLongitude = Double.parseDouble(ss.GetStringData("USER_LONGITUDE"));
            }
        }catch (Exception e){

        }
        // Hides the shimmer so the form is visible even after a failed bind.
        shimmerSwitch(false);
    }

    /**
     * Replaces the schedule editors with the given schedule; a null schedule leaves everything
     * untouched.
     */
    private void BindScheduleData(ScheduleData scheduleData){
        if(scheduleData==null) return;
        appointmentFromDate.setText(scheduleData.getFromDate());
        appointmentToDate.setText(scheduleData.getToDate());
        // A fresh list drops the old editors, but checkboxes already checked are not unchecked
        // here unless the schedule has no days.
        dayScheduleViews = new ArrayList<>();
        for(ScheduleData.DaySchedule daySchedule : scheduleData.getDaySchedules()){
            // The editor is added before its box is checked, so the checkbox listener finds it and
            // does not add a blank duplicate.
            dayScheduleViews.add(new DayScheduleView(daySchedule, UDActivity.this));
            for (int i = 0; i < scheduleDays.length; i++) {
                // Only check the matching day; unchecking others would drop their already bound schedules
                if (daySchedule.getDay().equals(scheduleDays[i].getText().toString()))
                    scheduleDays[i].setChecked(true);
            }
        }
        // An empty schedule unchecks all seven days and hides Apply to all; because the list is
        // already empty, the uncheck listener removes nothing.
        if(scheduleData.getDaySchedules().size() <= 0) {
            for (int i = 0; i < scheduleDays.length; i++) {
                scheduleDays[i].setChecked(false);
            }
            applyToAll.setVisibility(View.GONE);
        }
        // The holder is reset to the blank layout because the editor shown before may belong to
        // the discarded list.
        dayTimesHolder.removeAllViews();
        dayTimesHolder.addView(LayoutInflater.from(getApplicationContext()).inflate(R.layout.datetime_holder, null));
    }

    /**
     * Switches between the loading shimmer and the form; exactly one of the two is visible at a
     * time.
     */
    private void shimmerSwitch(boolean isOn){
        udShimmer.setVisibility(isOn ? View.VISIBLE : View.GONE);
        if(isOn) udShimmer.startShimmer(); else udShimmer.stopShimmer();
        udHolder.setVisibility(isOn ? View.GONE : View.VISIBLE);
    }

    /**
     * Handles three results: a camera photo, a gallery pick (the request codes of OpenImages) and
     * request code 4 from the map picker; cancelled results are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == openImages.REQUEST_CAMERA) {
                // The camera writes to a fixed file in the public DCIM folder, so the photo is
                // read from that path rather than from the returned Intent.
                File f = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                File file = new File(f, "LetsGoCameraTemp.jpeg");
                Uri imageUri = Uri.fromFile(file);
                if (imageUri != null) {// Single image choose
                    // Each capture rewrites the same file, so its time keys the load, or Glide
                    // would show the cached earlier photo.
                    Glide.with(getApplicationContext()).load(imageUri).apply(new ReqOptionsGlide(ReqOptionsGlide.CIRCLE).getReqOptions()).signature(new ObjectKey(file.lastModified())).into(profilePic);
                    try {
                        // The full bitmap is kept in bitmDP so save can encode it as UP; a read
                        // failure leaves the earlier bitmap in place.
                        bitmDP = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri); // Bitmap file got set here
                    } catch (IOException e) {
                    }
                } else // Multiple images are chosen
                {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        ClipData clipData = data.getClipData();
                        if (clipData != null) {
                            for (int iImg = 0; iImg < clipData.getItemCount(); iImg++) {
                                imageUri = clipData.getItemAt(iImg).getUri();
                                Glide.with(getApplicationContext()).load(imageUri).apply(new ReqOptionsGlide(ReqOptionsGlide.CIRCLE).getReqOptions()).into(profilePic);
                                try {
                                    bitmDP = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri); // Bitmap file got set here
                                } catch (IOException e) {
                                }
                            }
                        }
                    }
                }
            } else if (requestCode == openImages.SELECT_FILE)
            {
                // The gallery returns the picked image's Uri in the Intent; it is shown at once
                // and also kept as a bitmap for the upload.
                Uri selectedImageUri = data.getData();
                Glide.with(getApplicationContext()).load(selectedImageUri).apply(new ReqOptionsGlide(ReqOptionsGlide.CIRCLE).getReqOptions()).into(profilePic);
                try {
                    bitmDP = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImageUri); // Bitmap file got set here
                } catch (IOException e) {
                }

            } else if (requestCode == 4) {
                // Coordinates are applied only when both extras are present.
                if(data!=null) {
                    if (data.hasExtra("LATITUDE") && data.hasExtra("LONGITUDE")) {
                        // The extras are read through toString, so whether they came as text or as
                        // numbers, they parse the same way.
                        offerLatitude = Double.parseDouble(data.getExtras().get("LATITUDE").toString());
                        offerLongitude = Double.parseDouble(data.getExtras().get("LONGITUDE").toString());
                        // The geocoder may ask the network, so it runs off the main thread and
                        // the result is applied back on it.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    List<Address> addresses;
                                    Geocoder geocoder;
                                    geocoder = new Geocoder(getApplicationContext());
                                    // At most one address is requested; an empty result throws at
                                    // get(0) inside the try, and the address field is left
                                    // unchanged.
                                    addresses = geocoder.getFromLocation(offerLatitude, offerLongitude, 1);
                                    final Address address = addresses.get(0);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The postal code becomes user_city and is sent as
                                            // CITY on save; the locality and address line are
                                            // stored under separate session keys.
                                            user_city = address.getPostalCode();
                                            addressTextEdit.setText(address.getAddressLine(0));
                                            ss.SetStringData("CITY", address.getPostalCode());
                                            ss.SetStringData("CITY_NAME", address.getLocality());
                                            ss.SetStringData("ADDRESS_NAME", address.getAddressLine(0));
                                        }
                                    });
                                } catch (Exception e) {
                                }
                            }
                        }).start();
                    }
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the menu that holds the clear-dates and clear-schedule actions.
        getMenuInflater().inflate(R.menu.menu_ud, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Clearing the dates empties only the two date fields and consumes the click.
        if (id == R.id.clear_dates) {
            appointmentFromDate.setText("");
            appointmentToDate.setText("");
            return true;
        }
        if(id == R.id.clear_schedule) {
            // An empty ScheduleData makes BindScheduleData uncheck every day and drop all day
            // editors; the click then goes on to the default handler.
            BindScheduleData(new ScheduleData());
        }
        return super.onOptionsItemSelected(item);
    }
}
