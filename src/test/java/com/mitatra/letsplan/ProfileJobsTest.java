/*
 * Drives the sign-up, profile-form and profile-viewing screens end to end under Robolectric, then
 * checks what the server stored by posting to its read scripts. Each test builds an activity,
 * clicks through its views and dialogs, and pumps the main looper with idle or idleUntil until the
 * expected text or state appears. The private helpers create users with schedule JSON, open the
 * booking sheet of a profile and set time pickers. Together they give the two booking tests one
 * shared path: profile, booking sheet, payment sheet, plan screen. SessionPrefs carries the phone
 * and login values from one screen to the next, and PaymentGateway.paid is a static switch that
 * the priced test sets and must reset.
 */
package com.mitatra.letsplan;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitatra.letsplan.apptools.SessionPrefs;
import com.mitatra.letsplan.apptools.ToServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import payments.PaymentGateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 2-5: phone sign-up, the profile form, viewing a profile and booking an appointment from it. */
public class ProfileJobsTest extends AppTest {

    /**
     * A four-digit number is refused before any code is sent, so the OTP entry stays hidden. A
     * ten-digit number gets the "sent" toast. A wrong code shows an error and starts nothing. The
     * code the activity generated itself, read from otpString, opens the profile form and stores
     * the phone details in SessionPrefs.
     */
    @Test
    public void phoneVerificationOpensProfileForm() throws Exception {
        // setup() runs the activity through create, start and resume, so its views exist before
        // they are looked up.
        final EnterPhoneActivity phone = Robolectric.buildActivity(EnterPhoneActivity.class).setup().get();
        EditText number = phone.findViewById(R.id.PhoneNumber);
        number.setText("1234");
        phone.findViewById(R.id.VerifyButton).performClick();
        // Runs the tasks the click queued on the main looper, so the visibility check sees the
        // click's handling.
        idle();
        assertEquals(View.GONE, phone.findViewById(R.id.OTPLayout).getVisibility());

        number.setText("9876543210");
        phone.findViewById(R.id.VerifyButton).performClick();
        // The code request answers asynchronously, so the looper is pumped until the toast text
        // appears rather than for a fixed number of steps.
        idleUntil(() -> "OTP Sent to your mobile number".equals(ShadowToast.getTextOfLatestToast()));
        EditText otp = phone.findViewById(R.id.OTPText);
        // No button is clicked here: entering the text alone triggers the check.
        otp.setText("000000");
        idleUntil(() -> findText(phone.getWindow().getDecorView(), "Invalid OTP"));
        // getNextStartedActivity consumes the queued start, so null here proves the wrong code
        // started nothing.
        assertNull(shadowOf(phone).getNextStartedActivity());
        // the code the app made and posted to VerifyOTP.php
        otp.setText(phone.otpString);
        assertEquals(UDActivity.class.getName(), shadowOf(phone).getNextStartedActivity().getComponent().getClassName());
        SessionPrefs sp = new SessionPrefs(context());
        assertEquals("9876543210", sp.GetStringData("PHONE"));
        // The stored code and country name must match whatever the picker currently selects, so
        // the test does not depend on its default country.
        assertEquals(phone.countryCode.getSelectedCountryCode(), sp.GetStringData("PHONE_CODE"));
        assertEquals(phone.countryCode.getSelectedCountryName(), sp.GetStringData("COUNTRY_NAME"));
    }

    /**
     * The first run of the form creates the user and logs in. A second run loads that user back,
     * refuses a blank name, then saves an edit.
     */
    @Test
    @Config(shadows = OtherScreensJobsTest.FixedGeocoder.class)
    public void profileFormSignsUpThenEdits() throws Exception {
        // Location and external-storage permissions are granted before the activity starts, so its
        // camera-file and map steps can run.
        shadowOf((Application) context()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SessionPrefs sp = new SessionPrefs(context());
        // These keys are set as phone verification would leave them; they come back from the
        // server as user_contact and user_cc.
        sp.SetStringData("PHONE", "9876543210");
        sp.SetStringData("PHONE_CODE", "91");
        final UDActivity ud = Robolectric.buildActivity(UDActivity.class).setup().get();
        // the default picture shown before the first save comes from the stand-in
        assertEquals(ToServer.serverUrl("https://x.example/LetsPlan/UsersData/Images/Profile_Pic.jpg"), sp.GetStringData("UPIC"));
        ((EditText) ud.findViewById(R.id.UserName)).setText("Dr. Rao");
        ((EditText) ud.findViewById(R.id.UserDescription)).setText("Dentist");
        // The category dialog's Doctors button is what makes the saved user_category read
        // "Doctor".
        ud.findViewById(R.id.UserCategory).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.Doctors_Button).performClick();

        // two camera photos in turn (the camera writes the same file): the second one is shown
        File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "LetsGoCameraTemp.jpeg");
        // The DCIM folder may not exist in the test file system, so it is created before the photo
        // is written.
        photo.getParentFile().mkdirs();
        ImageView profilePic = ud.findViewById(R.id.ProfileImage);
        String[] shown = new String[2];
        // Both passes write the same file, first 40x30 then 30x40. Differing bitmap descriptions
        // show that the second result replaced the first image instead of reusing it.
        for (int i = 0; i < 2; i++) {
            try (FileOutputStream out = new FileOutputStream(photo)) {
                Bitmap.createBitmap(40 - 10 * i, 30 + 10 * i, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            // Request code 1 with null data is the camera result; the photo is read from the fixed
            // temp file, not from the intent.
            ud.onActivityResult(1, Activity.RESULT_OK, null);
            idleUntil(() -> profilePic.getDrawable() instanceof BitmapDrawable);
            shown[i] = shadowOf(((BitmapDrawable) profilePic.getDrawable()).getBitmap()).getDescription();
        }
        assertNotEquals(shown[0], shown[1]);

        // Gallery route: the picture sheet's GalleryPick starts a picker intent, which is answered
        // below with a content URI.
        ud.findViewById(R.id.ProfileImage).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.GalleryPick).performClick();
        idle();
        Intent pick = shadowOf(ud).getNextStartedActivity();
        Uri picked = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // The JPEG bytes are registered for the URI so the activity can open a stream for it when
        // the result arrives.
        shadowOf(ud.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(jpeg.toByteArray()));
        // receiveResult pairs the result with the captured pick intent and delivers it through
        // onActivityResult.
        shadowOf(ud).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));

        ud.findViewById(R.id.LocationButton).performClick();
        idle();
        Intent mapIntent = shadowOf(ud).getNextStartedActivity();
        // MapActivity is built from the exact intent UDActivity started, so its result can be
        // routed back to that request.
        MapActivity map = Robolectric.buildActivity(MapActivity.class, mapIntent).setup().get();
        ((EditText) map.findViewById(R.id.LatitudeText)).setText("12.5");
        ((EditText) map.findViewById(R.id.LongitudeText)).setText("77.25");
        map.findViewById(R.id.UseLocationButton).performClick();
        // The map's result code and intent are handed to UDActivity, which then asks the geocoder
        // for an address at 12.5, 77.25.
        shadowOf(ud).receiveResult(mapIntent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        final EditText address = ud.findViewById(R.id.AddressText);
        idleUntil(() -> address.getText().toString().equals("MG Road, Bengaluru"));
        // FixedGeocoder records the thread that called it; this shows the lookup ran off the main
        // thread.
        assertNotEquals(Looper.getMainLooper().getThread(), OtherScreensJobsTest.FixedGeocoder.asked);
        // The looked-up address is overwritten, and user_addr "MG Road" below shows that the save
        // sends the edited text.
        address.setText("MG Road");

        // Appointments are enabled, then TUE is checked by a click and MON by a long click. The
        // day editor fields are then read from DayTimesHolder.
        ud.findViewById(R.id.AppointmentsAllow).performClick();
        ud.findViewById(R.id.TUE_DAY).performClick();
        ud.findViewById(R.id.MON_DAY).performLongClick();
        ViewGroup day = ud.findViewById(R.id.DayTimesHolder);
        // 9:00 and 17:30 are stored as "9:0" and "17:30": minutes are not zero-padded in the
        // schedule JSON.
        pickTime(day.findViewById(R.id.DayFromTime), 9, 0);
        pickTime(day.findViewById(R.id.DayToTime), 17, 30);
        ((EditText) day.findViewById(R.id.DayTimePerAppointment)).setText("30");
        ((EditText) day.findViewById(R.id.DayPricePerAppointment)).setText("200");
        ((EditText) day.findViewById(R.id.DaySlotsPerAppointment)).setText("2");
        // This click is what gives autoAcceptSlot "1" in the saved JSON.
        day.findViewById(R.id.DayAutoAccept).performClick();
        // ApplyToAll copies the edited day's values to every checked day, which is why TUE and MON
        // carry identical entries below.
        ud.findViewById(R.id.ApplyToAll).performClick();
        // Accepting the date picker at its starting date makes the from date today, matched below
        // by `today`.
        ud.findViewById(R.id.FromDate).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // Saving uploads the profile, finishes the form and starts Main2Activity, with LOGIN set
        // in SessionPrefs.
        ud.findViewById(R.id.SaveButton).performClick();
        idleUntil(() -> ud.isFinishing());
        assertEquals(Main2Activity.class.getName(), shadowOf(ud).getNextStartedActivity().getComponent().getClassName());
        assertTrue(sp.GetBoolData("LOGIN"));
        // LOGINID is the id the save stored. GetUser with an empty cid returns that user's stored
        // record.
        JSONObject user = new JSONObject(post("GetUser.php", "uid", sp.GetStringData("LOGINID"), "cid", ""));
        // Ten fields are joined into one string so a single assertion checks them all;
        // user_approve is "1" after the first save.
        assertEquals("Dr. Rao|Dentist|Doctor|9876543210|91|MG Road|560001|12.5|77.25|1", user.getString("user_name") + "|" + user.getString("user_description")
                + "|" + user.getString("user_category") + "|" + user.getString("user_contact") + "|" + user.getString("user_cc") + "|" + user.getString("user_addr")
                + "|" + user.getString("user_city") + "|" + user.getString("user_latitude") + "|" + user.getString("user_longitude") + "|" + user.getString("user_approve"));
        String pic = user.getString("user_pic");
        // The stored picture no longer has the default file name, so the uploaded photo replaced
        // it.
        assertNotEquals("Profile_Pic.jpg", pic);
        // Default-locale format without zero padding, for example 5 March 2031 gives "5-3-2031",
        // the same form the schedule uses.
        String today = new SimpleDateFormat("d-M-yyyy").format(Calendar.getInstance().getTime());
        // The days keep the order they were checked, TUE before MON, and toDate stays empty
        // because only a from date was picked. The replace removes the backslash JSON may put
        // before a slash, as in a time-zone id such as Asia/Kolkata.
        assertEquals("{\"timeZone\":\"" + java.util.TimeZone.getDefault().getID() + "\",\"fromDate\":\"" + today + "\",\"toDate\":\"\",\"daySchedules\":["
                + "{\"day\":\"TUE\",\"from\":\"9:0\",\"to\":\"17:30\",\"dayTimings\":[],\"autoAcceptSlot\":\"1\",\"timePerAppointment\":30,\"pricePerAppointment\":200,\"slotsPerAppointment\":2},"
                + "{\"day\":\"MON\",\"from\":\"9:0\",\"to\":\"17:30\",\"dayTimings\":[],\"autoAcceptSlot\":\"1\",\"timePerAppointment\":30,\"pricePerAppointment\":200,\"slotsPerAppointment\":2}]}",
                user.getString("user_schedule").replace("\\/", "/"));

        // A new form opened while logged in loads the saved profile, including the checked MON
        // day.
        final UDActivity edit = Robolectric.buildActivity(UDActivity.class).setup().get();
        EditText name = edit.findViewById(R.id.UserName);
        assertEquals("Dr. Rao", name.getText().toString());
        assertTrue(((CheckBox) edit.findViewById(R.id.MON_DAY)).isChecked());
        // A name of a single space counts as empty: the save is refused and the form holder stays
        // visible.
        name.setText(" ");
        edit.findViewById(R.id.SaveButton).performClick();
        idle();
        assertEquals(View.VISIBLE, edit.findViewById(R.id.UDHolder).getVisibility());
        name.setText("Dr. K Rao");
        // The clear_dates menu item empties the from date, and clear_schedule unchecks the days.
        shadowOf(edit).clickMenuItem(R.id.clear_dates);
        assertEquals("", ((TextView) edit.findViewById(R.id.FromDate)).getText().toString());
        shadowOf(edit).clickMenuItem(R.id.clear_schedule);
        assertFalse(((CheckBox) edit.findViewById(R.id.MON_DAY)).isChecked());
        // The switch was on from the first save, so this click turns appointments off.
        edit.findViewById(R.id.AppointmentsAllow).performClick();
        // the save goes through the app's one request queue: no new dispatcher threads are left behind
        long threads = volleyThreads();
        edit.findViewById(R.id.SaveButton).performClick();
        idleUntil(() -> edit.isFinishing());
        // The thread count is unchanged after the save completes.
        assertEquals(threads, volleyThreads());
        user = new JSONObject(post("GetUser.php", "uid", sp.GetStringData("LOGINID"), "cid", ""));
        // After the edit, user_approve reads "0", while the picture and user_city keep their
        // first-save values.
        assertEquals("Dr. K Rao 0 " + pic + " 560001", user.getString("user_name") + " " + user.getString("user_approve") + " " + user.getString("user_pic")
                + " " + user.getString("user_city"));
    }

    /**
     * A visitor sees the owner's header, about text, follower count, contact and show, and can
     * follow and unfollow. The owner sees edit and share actions instead of booking. An unknown id
     * sends the user to the reload screen.
     */
    @Test
    public void profileShowsHeaderFollowDetailsAndShows() throws Exception {
        // The owner's schedule has empty dates, price 0 and auto-accept on. The viewer's empty
        // schedule makes user() send APPO "0".
        String owner = user("Asha Salon", "9000000001", schedule("", "0", "1")), viewer = user("Ravi", "9000000002", "");
        post("InsertShow.php", "user_id", owner, "show_name", "Hair Show", "show_cate", "Event", "show_data",
                "{\"fromDate\":\"5-3-2031\",\"toDate\":\"\",\"showPrice\":0,\"showCurrency\":\"INR\",\"showTickets\":5,\"showTimes\":[\"9:0\"]}");
        login(viewer);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, new Intent().putExtra("PID", owner)).setup().get();
        final View decor = profile.getWindow().getDecorView();
        idleUntil(() -> findText(decor, "Asha Salon") && findText(decor, "About Asha Salon") && findText(decor, "Follow 0")
                && findText(decor, "Contact: +91 9000000001") && findText(decor, "Hair Show"));
        // The schedule text renders "9:0" to "10:30" in zero-padded 12-hour form.
        assertTrue(((TextView) profile.findViewById(R.id.DetailsScheduleText)).getText().toString().contains("09:00 AM - 10:30 AM"));
        // For a visitor, BookingButton is a CheckBox acting as the follow toggle; for the owner it
        // reads "Edit Profile".
        final CheckBox follow = profile.findViewById(R.id.BookingButton);
        follow.performClick();
        // The label changes from "Follow <count>" to "Following…" and back; the trailing space in
        // "Follow " keeps "Following" from matching the second wait.
        idleUntil(() -> follow.getText().toString().startsWith("Following"));
        // sub_stat, read with cid set to the viewer, reports whether that viewer follows the
        // owner.
        assertEquals("1", new JSONObject(post("GetUser.php", "uid", owner, "cid", viewer)).getString("sub_stat"));
        follow.performClick();
        idleUntil(() -> follow.getText().toString().startsWith("Follow "));
        assertEquals("0", new JSONObject(post("GetUser.php", "uid", owner, "cid", viewer)).getString("sub_stat"));

        // login switches the session to the owner before the same profile is opened again.
        login(owner);
        final ProfileActivity own = Robolectric.buildActivity(ProfileActivity.class, new Intent().putExtra("PID", owner)).setup().get();
        idleUntil(() -> "Edit Profile".equals(((TextView) own.findViewById(R.id.BookingButton)).getText().toString()));
        // An owner cannot book appointments on their own profile, so the booking button is gone.
        assertEquals(View.GONE, own.findViewById(R.id.BookAppointmentButton).getVisibility());
        shadowOf(own).clickMenuItem(R.id.share_profile);
        // Sharing starts a chooser; the text to share sits in the intent under EXTRA_INTENT.
        Intent share = shadowOf(own).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("Book Appointment with Asha Salon in LetsPlan App.\n\nhttps://app.backend.example/LetsPlan/Profile/" + owner));
        shadowOf(own).clickMenuItem(R.id.edit_profile_dp);
        assertEquals(UDActivity.class.getName(), shadowOf(own).getNextStartedActivity().getComponent().getClassName());

        // No record exists for id 999, so the profile finishes and starts ReloadActivity.
        final ProfileActivity missing = Robolectric.buildActivity(ProfileActivity.class, new Intent().putExtra("PID", "999")).setup().get();
        idleUntil(() -> missing.isFinishing());
        assertEquals(ReloadActivity.class.getName(), shadowOf(missing).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The owner's schedule gives three slots tomorrow: 9:00, 9:30 and 10:00. A plan already at
     * 09:00 fills the single seat there, so slotSheet expects the first time disabled and the test
     * books index 1, 09:30.
     */
    @Test
    public void freeAppointmentIsBookedFromProfile() throws Exception {
        // The same d-M-yyyy form as the schedule's from and to dates.
        String date = tomorrow("d-M-yyyy");
        String owner = user("Dr. Mehta", "9000000011", schedule(date, "0", "1")), viewer = user("Kiran", "9000000012", "");
        // This plan for the owner, at tomorrow 09:00, is what marks that slot as taken.
        post("InsertPlan.php", "uid", "77", "bid", owner, "btype", "1", "bstatus", "4", "btime", tomorrow("yyyy-MM-dd") + " 09:00:00");
        login(viewer);
        Dialog pay = slotSheet(owner, 1, false);
        // Tapping the message label reveals the edit box the message is typed into.
        pay.findViewById(R.id.AppointmentMessageText).performClick();
        ((EditText) pay.findViewById(R.id.AppointmentMessageEdit)).setText("Tooth ache");
        // The slot is free, so this button books directly without payment.
        pay.findViewById(R.id.PaymentAppointmentButton).performClick();
        JSONObject plan = bookedPlan(viewer);
        // With auto-accept "1" the stored plan has status 4; type 1, the owner id, the 09:30 time
        // and the typed message are stored as given.
        assertEquals("1|" + owner + "|" + tomorrow("yyyy-MM-dd") + " 09:30:00|4|Tooth ache", plan.getString("plan_type") + "|" + plan.getString("plan_owner")
                + "|" + plan.getString("plan_time") + "|" + plan.getString("plan_status") + "|" + plan.getString("plan_description"));
    }

    /**
     * Price 100 without auto-accept. An unpaid attempt books nothing; once the gateway reports
     * paid, the 09:00 slot is booked with status 1.
     */
    @Test
    public void pricedAppointmentIsBookedOnlyWhenPaid() throws Exception {
        String owner = user("Glow Spa", "9000000021", schedule(tomorrow("d-M-yyyy"), "100", "0")), viewer = user("Mira", "9000000022", "");
        login(viewer);
        Dialog pay = slotSheet(owner, 0, true);
        // The payment button shows the amount the sheet charges for this slot.
        assertEquals("Pay 110 $", ((TextView) pay.findViewById(R.id.PaymentAppointmentButton)).getText().toString());
        pay.findViewById(R.id.PaymentAppointmentButton).performClick();
        idleUntil(() -> "Payment could not be completed".equals(ShadowToast.getTextOfLatestToast()));
        // An empty body from GetUserPlans shows no plan was stored for the viewer.
        assertEquals("", post("GetUserPlans.php", "uid", viewer, "type", "0", "lim", "0"));
        // PaymentGateway.paid is static, so the finally block resets it and later tests again see
        // an unpaid gateway.
        PaymentGateway.paid = true;
        try {
            pay.findViewById(R.id.PaymentAppointmentButton).performClick();
            JSONObject plan = bookedPlan(viewer);
            // substring(11) skips the "yyyy-MM-dd " part of plan_time, leaving the time of day.
            assertEquals("1 09:00:00", plan.getString("plan_status") + " " + plan.getString("plan_time").substring(11));
        } finally {
            PaymentGateway.paid = false;
        }
    }

    /**
     * Locale.US keeps the "EEE" day names in English, so the upper-cased result matches schedule
     * keys such as "MON".
     */
    private static String tomorrow(String format) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, 1);
        return new SimpleDateFormat(format, Locale.US).format(c.getTime());
    }

    /** An owner schedule of tomorrow's week day, 9:00 to 10:30 by 30 minutes, one slot each, from and to date. */
    private static String schedule(String date, String price, String autoAccept) {
        // Times run from 9:0 to 10:30 by 30 minutes with one seat each, which gives three slots.
        // With equal from and to dates, the booking sheet offers a single date.
        return "{\"timeZone\":\"UTC\",\"fromDate\":\"" + date + "\",\"toDate\":\"" + date + "\",\"daySchedules\":[{\"day\":\""
                + tomorrow("EEE").toUpperCase() + "\",\"from\":\"9:0\",\"to\":\"10:30\",\"dayTimings\":[],\"autoAcceptSlot\":\"" + autoAccept
                + "\",\"timePerAppointment\":30,\"pricePerAppointment\":" + price + ",\"slotsPerAppointment\":1}]}";
    }

    /** Opens the owner's profile, its booking sheet (first date, three times), and the payment sheet of one time. */
    private static Dialog slotSheet(String owner, int index, boolean firstFree) throws Exception {
        // The booking button only becomes visible after the profile has loaded, so the test waits
        // for it before clicking.
        final ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, new Intent().putExtra("PID", owner)).setup().get();
        idleUntil(() -> profile.findViewById(R.id.BookAppointmentButton).getVisibility() == View.VISIBLE);
        profile.findViewById(R.id.BookAppointmentButton).performClick();
        Dialog booking = ShadowDialog.getLatestDialog();
        // One date button, because the schedule's from and to dates are the same day.
        assertEquals(1, ((ViewGroup) booking.findViewById(R.id.DatesRecycler)).getChildCount());
        final RecyclerView times = booking.findViewById(R.id.list_recycler_view);
        idleUntil(() -> times.getChildCount() == 3);
        // The first slot is shown as "09:00 AM".
        assertEquals("09:00 AM", ((TextView) times.getChildAt(0)).getText().toString());
        // firstFree states whether the 09:00 slot should still be bookable.
        assertEquals(firstFree, times.getChildAt(0).isEnabled());
        times.getChildAt(index).performClick();
        // After the time is tapped, the payment sheet is the latest dialog.
        return ShadowDialog.getLatestDialog();
    }

    /** Waits for the plan screen and returns the plan it opens, as the server stored it. */
    private static JSONObject bookedPlan(String viewer) throws Exception {
        // A one-element array lets the lambda below store the intent it found.
        final Intent[] started = new Intent[1];
        // Reading from the Application catches a start made by any activity. The wait ends on the
        // first start, which must be the plan screen.
        idleUntil(() -> (started[0] = shadowOf((Application) context()).getNextStartedActivity()) != null);
        assertEquals(PlanActivity.class.getName(), started[0].getComponent().getClassName());
        // The plan screen's idOfPost extra is the new plan's id, used to fetch the stored plan.
        return new JSONObject(post("GetPlan.php", "oid", started[0].getStringExtra("idOfPost"), "cid", viewer));
    }

    private static String user(String name, String phone, String schedule) throws Exception {
        // APPO is "1" only when a schedule is given, and the schedule JSON is stored as APPO_JSON.
        return new JSONObject(post("InsertUser.php", "UN", name, "UD", "About " + name, "UC", phone, "CC", "91", "UP", "",
                "APPO", schedule.isEmpty() ? "0" : "1", "APPO_JSON", schedule)).getString("id");
    }

    /**
     * Opens the field's time picker, sets the time, confirms it, and lets the resulting UI update
     * run.
     */
    private static void pickTime(View field, int hour, int minute) {
        field.performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static long volleyThreads() {
        // Counts live threads whose class is in the Volley package. Comparing counts before and
        // after a save shows whether it added any.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getClass().getName().startsWith("com.android.volley.")).count();
    }

    private static void idle() {
        // Runs the tasks pending on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search of the view tree for a TextView whose whole text equals `text`; a partial
     * match does not count.
     */
    private static boolean findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
            return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (findText(((ViewGroup) view).getChildAt(i), text))
                    return true;
        return false;
    }
}
