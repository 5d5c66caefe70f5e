/*
 * Drives the plan screens end to end under Robolectric against the backend reached through post.
 * Each test seeds users and plans through the insert endpoints, logs in as one of them and builds
 * an activity. It then waits with idleUntil for asynchronous loads, clicks views, and checks the
 * started intents, dialogs and the values read back through GetPlan.php. Every test calls login
 * before building the screens it checks, and a later login changes the viewer only for screens
 * built after it. The static user and plan helpers at the end are package-visible so PlanRulesTest
 * can seed data the same way.
 */
package com.mitatra.letsplan;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.mitatra.letsplan.adapters.ListFragmentLoader;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 6-12: home, personal plans, the plan screen, ticket image, scan, row menu, day view. */
public class PlanJobsTest extends AppTest {
    /**
     * Today's date in the year-month-day form that plan times use, so dayViewListsByKindAndDate
     * can seed plans on the date the day view opens with.
     */
    private static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

    @Test
    public void homeListsPagesAndOpens() throws Exception {
        String me = user("Home User", "7000000001");
        String sponsor = user("Sponsor", "7000000002");
        post("InsertUser.php", "UN", "Sponsor", "UC", "7000000002", "CC", "91", "UP", "AAAAAAAA");
        // Eleven personal plans (type 2, status 0), each with its own minute, one more than the
        // ten rows the list shows first, so a second page must be loaded to see them all.
        for (int i = 0; i < 11; i++)
            plan(me, "", "2", "0", "Plan " + i, "2030-01-01 10:" + (10 + i) + ":00");
        login(me);
        Main2Activity home = Robolectric.buildActivity(Main2Activity.class).setup().get();
        RecyclerView list = list(home, 0);
        // The adapter is null until the fragment's first load ends, hence the null check before
        // counting the first page of ten.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10);
        // Once the list is moved to its end, the eleventh plan arrives as a further page.
        nudgeAtEnd(list);
        idleUntil(() -> list.getAdapter().getItemCount() >= 11);
        assertEquals(11, list.getAdapter().getItemCount());
        // The first child fragment of the first tab is the list's loader; calling onRefresh
        // directly reloads from the start, so the count falls back to one page of ten.
        ListFragmentLoader loader = (ListFragmentLoader) home.getSupportFragmentManager().getFragments().get(0)
                .getChildFragmentManager().getFragments().get(0);
        loader.onRefresh();
        idleUntil(() -> list.getAdapter().getItemCount() == 10);
        // Tab 1 lists appointments, and this user has only personal plans, so the empty
        // placeholder in the list's grandparent view must be visible.
        RecyclerView appointments = list(home, 1);
        idleUntil(() -> appointments.getAdapter() != null);
        assertEquals(View.VISIBLE, ((View) appointments.getParent().getParent()).findViewById(R.id.ItemsEmptyHolder).getVisibility());
        list.scrollToPosition(0);
        idleUntil(() -> list.getChildCount() > 0);
        // Tapping a row opens PlanActivity for that plan.
        list.getChildAt(0).performClick();
        assertEquals(PlanActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // The sponsor pager has two pages: the first holds category buttons, such as the doctors
        // button that starts a search keyed Doctor, and the second holds the sponsor's image,
        // which opens that sponsor by PID.
        ViewPager pager = home.findViewById(R.id.SponsorPager);
        idleUntil(() -> pager.getAdapter() != null);
        assertEquals(2, pager.getAdapter().getCount());
        pager.findViewById(R.id.Doctors_Button).performClick();
        assertEquals("Doctor", shadowOf(home).getNextStartedActivity().getStringExtra("SearchKey"));
        pager.setCurrentItem(1);
        // The second page's views exist only after setCurrentItem has moved there, so the test
        // waits for the image before clicking it.
        idleUntil(() -> pager.findViewById(R.id.image_slidable) != null);
        pager.findViewById(R.id.image_slidable).performClick();
        assertEquals(sponsor, shadowOf(home).getNextStartedActivity().getStringExtra("PID"));

        home.findViewById(R.id.fab).performClick();
        assertEquals(NewPlan.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        ((TextView) home.findViewById(R.id.SearchTextEdit)).setText("jazz");
        ((TextView) home.findViewById(R.id.SearchTextEdit)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("jazz", shadowOf(home).getNextStartedActivity().getStringExtra("SearchKey"));
        // Logout asks for confirmation; after the positive button the activity finishes and the
        // session's LOGIN flag reads false.
        shadowOf(home).clickMenuItem(R.id.action_logout);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(home::isFinishing);
        assertTrue(!new com.mitatra.letsplan.apptools.SessionPrefs(context()).GetBoolData("LOGIN"));
    }

    @Test
    public void newPlanChecksFieldsSavesAndEdits() throws Exception {
        String me = user("Planner", "7000000011");
        login(me);
        NewPlan form = Robolectric.buildActivity(NewPlan.class).setup().get();
        // Saving an empty form sets an error on both the name and the time field instead of
        // saving.
        form.findViewById(R.id.SavePlan).performClick();
        assertEquals("Empty Plan Name", ((TextView) form.findViewById(R.id.PlanName)).getError().toString());
        assertEquals("Empty Plan Time", ((TextView) form.findViewById(R.id.PlanTime)).getError().toString());
        ((TextView) form.findViewById(R.id.PlanName)).setText("Dentist");
        // Tapping the time field opens a date picker, and confirming it opens a time picker.
        form.findViewById(R.id.PlanTime).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 2 is March: with day 4 and 14:05 the field
        // ends in 04-03-2031 and the server stores 2031-03-04 14:05:00.
        date.updateDate(2031, 2, 4);
        date.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(14, 5);
        time.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> ((TextView) form.findViewById(R.id.PlanTime)).getText().toString().endsWith("04-03-2031"));
        form.findViewById(R.id.SavePlan).performClick();
        // Saving opens the plan's screen, and its idOfPost extra is the new plan's id.
        idleUntil(() -> shadowOf(form).peekNextStartedActivity() != null);
        String id = shadowOf(form).getNextStartedActivity().getStringExtra("idOfPost");
        JSONObject saved = new JSONObject(post("GetPlan.php", "oid", id, "cid", me));
        assertEquals("2031-03-04 14:05:00", saved.getString("plan_time"));

        // An EDIT extra loads that plan into the form; waiting for the name to appear makes sure
        // the load is done, so the later save edits the plan instead of creating one.
        NewPlan edit = Robolectric.buildActivity(NewPlan.class, new Intent().putExtra("EDIT", id)).setup().get();
        TextView name = edit.findViewById(R.id.PlanName);
        idleUntil(() -> name.getText().toString().equals("Dentist"));
        name.setText("Dentist again");
        edit.findViewById(R.id.SavePlan).performClick();
        idleUntil(() -> shadowOf(edit).peekNextStartedActivity() != null);
        // An edit keeps the same id and leaves the stored time as it was.
        assertEquals(id, shadowOf(edit).getNextStartedActivity().getStringExtra("idOfPost"));
        saved = new JSONObject(post("GetPlan.php", "oid", id, "cid", me));
        assertEquals("Dentist again", saved.getString("plan_name"));
        assertEquals("2031-03-04 14:05:00", saved.getString("plan_time"));
    }

    @Test
    public void ownerAcceptsAndUserCancels() throws Exception {
        String user = user("Patient", "7000000021"), owner = user("Doctor Who", "7000000022");
        // Type 1 with status 1 is an appointment the user has sent to the owner; its screen is
        // titled with the owner's name.
        String id = plan(user, owner, "1", "1", "", "2031-05-06 09:30:00");
        login(owner);
        // Seen by the owner, a sent appointment shows the status Sent and hides Cancel.
        PlanActivity screen = planScreen(id);
        assertEquals("Appointment with Doctor Who", ((TextView) screen.findViewById(R.id.PlanName)).getText().toString());
        assertEquals("Sent", text(screen, R.id.AppointmentStatus));
        assertEquals(View.GONE, screen.findViewById(R.id.AppointmentCancel).getVisibility());
        // Accepting restarts the plan screen with the same id; building from that intent shows
        // Approved, with Accept hidden.
        screen.findViewById(R.id.AppointmentAccept).performClick();
        idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent again = shadowOf(screen).getNextStartedActivity();
        assertEquals(id, again.getStringExtra("idOfPost"));
        PlanActivity reloaded = Robolectric.buildActivity(PlanActivity.class, again).setup().get();
        idleUntil(() -> text(reloaded, R.id.AppointmentStatus).equals("Approved"));
        assertEquals(View.GONE, reloaded.findViewById(R.id.AppointmentAccept).getVisibility());

        // With the session switched to the booking user, Cancel is offered, and using it stores
        // plan_status 3.
        login(user);
        PlanActivity mine = planScreen(id);
        mine.findViewById(R.id.AppointmentCancel).performClick();
        idleUntil(() -> shadowOf(mine).peekNextStartedActivity() != null);
        shadowOf(mine).getNextStartedActivity();
        assertEquals("3", new JSONObject(post("GetPlan.php", "oid", id, "cid", user)).getString("plan_status"));

        // An id with no plan behind it sends the screen on to ReloadActivity.
        PlanActivity missing = Robolectric.buildActivity(PlanActivity.class, new Intent().putExtra("idOfPost", "9999")).setup().get();
        idleUntil(() -> shadowOf(missing).peekNextStartedActivity() != null);
        assertEquals(ReloadActivity.class.getName(), shadowOf(missing).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void ticketSavedSharedAndScanned() throws Exception {
        String user = user("Ticket Holder", "7000000031"), owner = user("Barber", "7000000032");
        // Status 4 is an approved appointment, whose screen offers the ticket image to save, share
        // and scan.
        String id = plan(user, owner, "1", "4", "", "2031-05-06 09:30:00");
        login(user);
        // Writing the ticket image to external storage needs this permission to be granted first.
        shadowOf((android.app.Application) context()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PlanActivity screen = planScreen(id);
        screen.findViewById(R.id.SaveTicket).performClick();
        idleUntil(() -> "Appointment Saved".equals(ShadowToast.getTextOfLatestToast()));
        // Sharing starts a chooser that wraps a send intent; its stream is a content URI under the
        // app's file provider authority.
        screen.findViewById(R.id.ShareTicket).performClick();
        idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri image = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.mitatra.letsplan.provider", image.getAuthority());
        // The path is the provider's external_files root, then LetsPlan/Media and a numbered PNG
        // name.
        assertTrue(image.getPath(), image.getPath().matches("/external_files/LetsPlan/Media/LetsPlan_\\d+\\.png"));
        // Dropping the 16 characters of "/external_files/" leaves the path relative to external
        // storage, where the saved file must exist and be non-empty.
        assertTrue(new File(Environment.getExternalStorageDirectory(), image.getPath().substring(16)).length() > 0);

        // The QR code shown on the plan screen is decoded back to text so the scan result below
        // can carry it.
        String code = decodeQR((ImageView) screen.findViewById(R.id.PaymentQR));
        Main2Activity home = Robolectric.buildActivity(Main2Activity.class).setup().get();
        // With checkActivities on, starting an activity that no component resolves throws, so the
        // scan intent must target a real activity.
        shadowOf((android.app.Application) context()).checkActivities(true);
        shadowOf(home).clickMenuItem(R.id.action_scan);
        // The scan menu item starts an activity for result; a result holding the decoded code
        // opens that plan, while text that is not a ticket starts nothing.
        Intent scan = shadowOf(home).getNextStartedActivityForResult().intent;
        shadowOf(home).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
        assertEquals(id, shadowOf(home).getNextStartedActivity().getStringExtra("idOfPost"));
        shadowOf(home).clearNextStartedActivities();
        shadowOf(home).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "not a ticket"));
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void rowMenuEditsAndDeletes() throws Exception {
        // Three plans for one user: two personal ones and, between them in time, an appointment
        // with the clinic.
        String me = user("Rower", "7000000041"), clinic = user("Clinic", "7000000042");
        plan(me, "", "2", "0", "Kept", "2031-01-01 10:00:00");
        plan(me, clinic, "1", "1", "", "2031-01-01 11:00:00");
        String gone = plan(me, "", "2", "0", "Gone", "2031-01-01 12:00:00");
        login(me);
        Main2Activity home = Robolectric.buildActivity(Main2Activity.class).setup().get();
        RecyclerView list = list(home, 0);
        // Rows run latest first, so row 0 is Gone (12:00), then the appointment (11:00), then Kept
        // (10:00).
        idleUntil(() -> list.getChildCount() == 3);
        // The options button opens a dialog whose Edit pick starts NewPlan with the row's plan id
        // as EDIT.
        list.getChildAt(0).findViewById(R.id.Offer_Options).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.EditPick).performClick();
        assertEquals(gone, shadowOf(home).getNextStartedActivity().getStringExtra("EDIT"));
        list.getChildAt(0).findViewById(R.id.Offer_Options).performClick();
        // Delete asks for confirmation; once it is confirmed the row leaves the adapter and
        // GetPlan.php returns null for that id.
        ShadowDialog.getLatestDialog().findViewById(R.id.DeletePick).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2);
        assertNull(post("GetPlan.php", "oid", gone, "cid", me));
        // After the removal Kept is row 1, and as a personal plan it keeps its options button
        // visible.
        View kept = list.getChildAt(1);
        assertEquals("Kept", ((TextView) kept.findViewById(R.id.PostName)).getText().toString());
        assertEquals(View.VISIBLE, kept.findViewById(R.id.Offer_Options).getVisibility());
    }

    @Test
    public void dayViewListsByKindAndDate() throws Exception {
        String me = user("Day Owner", "7000000051"), guest = user("Guest", "7000000052");
        // Seeds one plan of each kind on today's date for this user, plus a personal plan on
        // another day that appears only after the date is changed.
        plan(me, "", "2", "0", "Lunch", TODAY + " 13:00:00");
        plan(guest, me, "1", "1", "", TODAY + " 09:00:00");
        plan(me, "", "2", "0", "Later", "2031-02-03 08:00:00");
        // Show dates are day-month-year while plan times are year-month-day, so the show's
        // fromDate is formatted on its own.
        String day = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
        String show = new JSONObject(post("InsertShow.php", "user_id", me, "show_name", "Gig", "show_data", "{\"fromDate\":\"" + day
                + "\",\"toDate\":\"\",\"showPrice\":0,\"showCurrency\":\"INR\",\"showTickets\":5,\"showTimes\":[\"18:30\"]}")).getString("id");
        // Type 3 with status 4 and bshow set books a ticket for that show at its 18:30 time.
        post("InsertPlan.php", "uid", guest, "bid", me, "bshow", show, "bname", "", "bmessage", "", "btype", "3", "bstatus", "4",
                "btime", TODAY + " 18:30:00");
        login(me);
        // Without PLAN_TYPE the view is titled Plan Schedules and lists all of today's plans in
        // time order (09:00, 13:00, 18:30); the appointment is named after its owner.
        RequestsActivity all = Robolectric.buildActivity(RequestsActivity.class).setup().get();
        assertEquals("Plan Schedules", all.getSupportActionBar().getTitle());
        assertEquals("[Appointment with Day Owner, Lunch, Booked Ticket for Gig]", rows(all));
        // PLAN_REQUESTS keeps only the appointment, while PLAN_TICKETS keeps only the booked
        // ticket and retitles the action bar.
        RequestsActivity requests = Robolectric.buildActivity(RequestsActivity.class,
                new Intent().putExtra("PLAN_TYPE", RequestsActivity.PLAN_REQUESTS)).setup().get();
        assertEquals("[Appointment with Day Owner]", rows(requests));
        RequestsActivity tickets = Robolectric.buildActivity(RequestsActivity.class,
                new Intent().putExtra("PLAN_TYPE", RequestsActivity.PLAN_TICKETS)).setup().get();
        assertEquals("Shows Tickets", tickets.getSupportActionBar().getTitle());
        assertEquals("[Booked Ticket for Gig]", rows(tickets));

        // Picking another date reloads the list for that day; month index 1 is February, and the
        // label adds the weekday.
        all.findViewById(R.id.TodayDate).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2031, 1, 3);
        date.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> text(all, R.id.TodayDate).equals("03-02-2031 (Mon)"));
        assertEquals("[Later]", rows(all));
    }

    //region Helpers
    private static PlanActivity planScreen(String id) throws Exception {
        // Waits until the plan name is filled, which marks that the plan's data has loaded.
        PlanActivity screen = Robolectric.buildActivity(PlanActivity.class, new Intent().putExtra("idOfPost", id)).setup().get();
        idleUntil(() -> ((TextView) screen.findViewById(R.id.PlanName)).length() > 0);
        return screen;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The names in a day view's list, once its first page is shown. */
    private static String rows(RequestsActivity day) throws Exception {
        java.util.List<String> names = new java.util.ArrayList<>();
        // Retries until the container fragment's list has a laid-out child for every adapter item,
        // so the names read are the whole first page.
        idleUntil(() -> {
            Fragment f = day.getSupportFragmentManager().findFragmentById(R.id.FragmentCointainer);
            RecyclerView list = f == null || f.getView() == null ? null : f.getView().findViewById(R.id.list_recycler_view);
            // A missing fragment, view, list or adapter, or rows not yet all laid out, counts as
            // not ready and the check runs again.
            if (list == null || list.getAdapter() == null || list.getChildCount() != list.getAdapter().getItemCount())
                return false;
            // Cleared before filling, so the list only ever holds the rows from the attempt that
            // succeeded.
            names.clear();
            for (int i = 0; i < list.getChildCount(); i++)
                names.add(((TextView) list.getChildAt(i).findViewById(R.id.PostName)).getText().toString());
            return true;
        });
        return names.toString();
    }

    private static RecyclerView list(Main2Activity home, int tab) {
        // Each tab's fragment holds the list fragment as its first child, and the RecyclerView
        // sits in that child's view; this needs setup to have added the fragments.
        Fragment frag = home.getSupportFragmentManager().getFragments().get(tab);
        return frag.getChildFragmentManager().getFragments().get(0).getView().findViewById(R.id.list_recycler_view);
    }

    private static String decodeQR(ImageView view) throws Exception {
        // Reads the shown bitmap's ARGB pixels and decodes them as a QR code; PURE_BARCODE tells
        // ZXing the image holds only the code, and an image with no readable code makes decode
        // throw.
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }

    static String user(String name, String phone) throws Exception {
        // Every user made here has category Doctor and address Main St; the id comes from the JSON
        // reply.
        return new JSONObject(post("InsertUser.php", "UN", name, "UCAT", "Doctor", "UC", phone, "CC", "91", "ADDR", "Main St"))
                .getString("id");
    }

    static String plan(String uid, String bid, String type, String status, String name, String time) throws Exception {
        // Type and status are sent as given, such as 1 and 1 for a sent appointment or 2 and 0 for
        // a personal plan; an empty bid means the plan has no owner.
        return new JSONObject(post("InsertPlan.php", "uid", uid, "bid", bid, "bname", name, "bmessage", "",
                "btype", type, "bstatus", status, "btime", time)).getString("id");
    }
    //endregion
}
