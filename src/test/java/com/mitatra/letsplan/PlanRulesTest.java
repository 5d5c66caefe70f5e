/*
 * Checks the rules the plan screens rest on, piece by piece: parsing a plan record into PlanData,
 * binding a plan row by type and status, and which controls the plan screen shows by viewer,
 * status and type. It also checks time zone offset text and count shortening. The parsing and row
 * tests build their records locally with record. The plan screen test seeds data through the
 * server with PlanJobsTest's user and plan helpers.
 */
package com.mitatra.letsplan;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.mitatra.letsplan.apptools.CountMinimizer;
import com.mitatra.letsplan.apptools.GetPostDataFromJSON;
import com.mitatra.letsplan.apptools.TimeZoneUtils;
import com.mitatra.letsplan.dataclasses.PlanData;
import com.mitatra.letsplan.listcontents.SmallListOfferHolder;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules jobs 6-12 rest on: plan parsing, the plan screen's and plan row's branches, time zones, counts. */
public class PlanRulesTest extends AppTest {

    /** A PLAN record as server-api.md gives it, with the type, status and changes given. */
    private static String record(String type, String status, String... changes) throws Exception {
        // org.json reads this lenient text with single quotes and bare keys; plan_type and
        // plan_status are set afterwards so each test chooses them.
        JSONObject o = new JSONObject("{id:'7',plan_user:'1',plan_owner:'2',plan_name:'Gym',plan_description:' ',"
                + "plan_time:'2031-05-06 14:30:00',user_name:'Ann',user_pic:'a.jpg',user_rating:'',user_addr:'Main St',"
                + "user_category:'',user_cat:'1',plan_show:'',show_name:'Gig',show_owner:'',show_addr:'',show_category:'',show_pic:'s.jpg'}");
        o.put("plan_type", type).put("plan_status", status);
        // The changes are name and value pairs read two at a time, so their count must be even; a
        // null value removes the field, so ("show_pic", null) yields a record without show_pic.
        for (int i = 0; i < changes.length; i += 2)
            if (changes[i + 1] == null)
                o.remove(changes[i]);
            else
                o.put(changes[i], changes[i + 1]);
        return o.toString();
    }

    @Test
    public void planParsing() throws Exception {
        // Appointments and tickets get names built from user_name and show_name, while personal
        // plans keep plan_name.
        assertEquals("Appointment with Ann", GetPostDataFromJSON.getSerializePlan(record("1", "1")).getPlanName());
        assertEquals("Booked Ticket for Gig", GetPostDataFromJSON.getSerializePlan(record("3", "4")).getPlanName());
        PlanData plan = GetPostDataFromJSON.getSerializePlan(record("2", "0"));
        assertEquals("Gym", plan.getPlanName());
        assertEquals(2, plan.getPlanType());
        // An empty user_rating parses as 0, empty categories become Other, and picture names gain
        // the server's /files/ prefix.
        assertEquals(0f, plan.getUser_rating(), 0);
        assertEquals("Other", plan.getUser_category());
        assertEquals("Other", plan.getShowCategory());
        assertTrue(plan.getUser_verified());
        assertEquals(System.getProperty("letsplan.server") + "/files/a.jpg", plan.getUser_pic());
        assertEquals(System.getProperty("letsplan.server") + "/files/s.jpg", plan.getShowPic());
        assertEquals(4.5f, GetPostDataFromJSON.getSerializePlan(record("1", "1", "user_rating", "4.5")).getUser_rating(), 0);
        // A missing field, a non-numeric status or rating, or empty input makes the parser return
        // null rather than throw.
        assertNull(GetPostDataFromJSON.getSerializePlan(record("1", "1", "show_pic", null)));
        assertNull(GetPostDataFromJSON.getSerializePlan(record("1", "Sent")));
        assertNull(GetPostDataFromJSON.getSerializePlan(record("1", "1", "user_rating", "good")));
        assertNull(GetPostDataFromJSON.getSerializePlan(""));
    }

    @Test
    public void planRowByTypeAndStatus() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View row = LayoutInflater.from(activity).inflate(R.layout.plan_item, null);
        // One holder and row are rebound throughout, so each check must hold after binding over
        // earlier data.
        SmallListOfferHolder holder = new SmallListOfferHolder(row, activity);
        // The index is the status: 1 to 5 map to names, while 0 and 6, outside that range, show
        // Unknown.
        String[] statuses = {"Unknown", "Sent", "Received", "Canceled", "Approved", "Declined", "Unknown"};
        for (int status = 0; status < statuses.length; status++) {
            holder.BindData(GetPostDataFromJSON.getSerializePlan(record("1", String.valueOf(status))));
            assertEquals(statuses[status], text(row, R.id.PostStatus));
        }
        // These checks read the last bind from the loop, an appointment: its options are hidden,
        // and so is its blank description.
        assertEquals("Appointment", text(row, R.id.PostType));
        assertEquals(View.GONE, row.findViewById(R.id.Offer_Options).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.PostDescription).getVisibility());
        // Times read as 12-hour time, then day-month-year, so the record's 14:30 shows as 02:30
        // PM.
        assertEquals("02:30 PM, 06-05-2031", text(row, R.id.PostTime));
        // A past plan's time is greyed; a later plan bound into the same row is not.
        holder.BindData(GetPostDataFromJSON.getSerializePlan(record("1", "1", "plan_time", "2001-05-06 14:30:00")));
        assertNotNull(row.findViewById(R.id.PostTime).getBackgroundTintList());
        holder.BindData(GetPostDataFromJSON.getSerializePlan(record("1", "1")));
        assertNull(row.findViewById(R.id.PostTime).getBackgroundTintList());
        holder.BindData(GetPostDataFromJSON.getSerializePlan(record("3", "4")));
        assertEquals("Show", text(row, R.id.PostType));
        assertEquals("Booked Ticket for Gig", text(row, R.id.PostName));
        // A personal plan shows its options and description and hides the status.
        holder.BindData(GetPostDataFromJSON.getSerializePlan(record("2", "0", "plan_description", "Legs")));
        assertEquals("Plan", text(row, R.id.PostType));
        assertEquals(View.VISIBLE, row.findViewById(R.id.Offer_Options).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.PostStatus).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.PostDescription).getVisibility());
    }

    @Test
    public void planScreenByViewerStatusAndType() throws Exception {
        String user = PlanJobsTest.user("Ann", "7000000101"), owner = PlanJobsTest.user("Ann", "7000000102");
        // status: the status text, then whether the owner sees Accept and Decline
        String[][] cases = {{"1", "Sent", "AD"}, {"2", "Received", "AD"}, {"3", "Canceled", ""}, {"4", "Approved", "D"}, {"5", "Declined", "A"}};
        login(owner);
        // Each case seeds a new appointment at that status and opens it as owner; an owner's
        // screen never shows Cancel, the QR code or the show section.
        for (String[] c : cases) {
            View screen = planScreen(PlanJobsTest.plan(user, owner, "1", c[0], "Gym", "2031-05-06 09:30:00"));
            assertEquals(c[1], text(screen, R.id.AppointmentStatus));
            assertEquals("Appointment", text(screen, R.id.TicketType));
            // Sent and Received offer both Accept and Decline, Approved keeps only Decline,
            // Declined keeps only Accept, and Canceled shows neither.
            assertEquals(c[2].contains("A"), screen.findViewById(R.id.AppointmentAccept).getVisibility() == View.VISIBLE);
            assertEquals(c[2].contains("D"), screen.findViewById(R.id.AppointmentDecline).getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, screen.findViewById(R.id.AppointmentCancel).getVisibility());
            assertEquals(View.GONE, screen.findViewById(R.id.PaymentQR).getVisibility());
            assertEquals(View.GONE, screen.findViewById(R.id.ShowHolder).getVisibility());
        }
        // A past sent appointment hides Accept even from the owner.
        View past = planScreen(PlanJobsTest.plan(user, owner, "1", "1", "Gym", "2001-05-06 09:30:00"));
        assertEquals(View.GONE, past.findViewById(R.id.AppointmentAccept).getVisibility());

        login(user);
        // The booking user of an approved appointment gets Cancel and the payment QR but not
        // Accept; the place is the owner's address, Main St from PlanJobsTest.user.
        View mine = planScreen(PlanJobsTest.plan(user, owner, "1", "4", "Gym", "2031-05-06 09:30:00"));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.AppointmentCancel).getVisibility());
        assertEquals(View.VISIBLE, mine.findViewById(R.id.PaymentQR).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.AppointmentAccept).getVisibility());
        assertEquals("Main St", text(mine, R.id.AppointmentPlace));
        // Once an appointment is canceled, its user can no longer cancel it.
        View canceled = planScreen(PlanJobsTest.plan(user, owner, "1", "3", "Gym", "2031-05-06 09:30:00"));
        assertEquals(View.GONE, canceled.findViewById(R.id.AppointmentCancel).getVisibility());
        // show_cate becomes the Play category shown; a type 3 plan linked through bshow shows the
        // show section with the show's name.
        String show = id("InsertShow.php", "user_id", owner, "show_name", "Gig", "show_cate", "Play", "show_data",
                "{fromDate:'6-5-2031',toDate:'',showPrice:0,showCurrency:'INR',showTickets:5,showTimes:['9:30']}");
        View ticket = planScreen(id("InsertPlan.php", "uid", user, "bid", owner, "bshow", show, "btype", "3", "bstatus", "4",
                "btime", "2031-05-06 09:30:00"));
        assertEquals("Show", text(ticket, R.id.TicketType));
        assertEquals(View.VISIBLE, ticket.findViewById(R.id.ShowHolder).getVisibility());
        assertEquals("Gig", text(ticket, R.id.ShowName));
        assertEquals("Play", text(ticket, R.id.ShowCategory));
        // A personal plan hides the whole appointment section and shows its own name.
        View personal = planScreen(PlanJobsTest.plan(user, "", "2", "0", "Gym", "2031-05-06 09:30:00"));
        assertEquals(View.GONE, personal.findViewById(R.id.AppointmentHolder).getVisibility());
        assertEquals("Gym", text(personal, R.id.PlanName));
    }

    @Test
    public void timeZoneOffsetUsesTheRawOffset() {
        // Offsets are a sign, then two-digit hours and minutes, so zones with part-hour offsets
        // keep their minutes, as in +05:45 and -03:30.
        assertEquals("+05:30", offset("Asia/Kolkata", Calendar.JANUARY));
        assertEquals("+05:45", offset("Asia/Kathmandu", Calendar.JANUARY));
        assertEquals("-03:30", offset("America/St_Johns", Calendar.JANUARY));
        // The raw offset leaves out daylight saving, so in July London gives +00:00, not +01:00,
        // and Los Angeles gives -08:00, not -07:00.
        assertEquals("+00:00", offset("Europe/London", Calendar.JULY));
        assertEquals("-08:00", offset("America/Los_Angeles", Calendar.JULY));
    }

    @Test
    public void countsAreShortened() {
        CountMinimizer m = new CountMinimizer();
        // Zero and negatives give 0 and values below 1000 stay as digits; larger ones take k or m
        // with a decimal where needed (1500 gives 1.5k), and 999999 rounds up to 1m.
        assertEquals("0", m.minimizeCount(0));
        assertEquals("0", m.minimizeCount(-4));
        assertEquals("999", m.minimizeCount(999));
        assertEquals("1k", m.minimizeCount(1000));
        assertEquals("1.5k", m.minimizeCount(1500));
        assertEquals("1m", m.minimizeCount(999999));
        assertEquals("2.5m", m.minimizeCount(2500000));
    }

    private static String offset(String zone, int month) {
        // Sets the calendar in the zone to the 15th of the given month, so a test can choose a
        // month with or without daylight saving.
        Calendar c = new GregorianCalendar(TimeZone.getTimeZone(zone));
        c.set(2025, month, 15);
        return TimeZoneUtils.getTimeZoneOffset(c);
    }

    private static String id(String endpoint, String... pairs) throws Exception {
        // Posts the pairs to the endpoint and returns the id from the JSON reply.
        return new JSONObject(post(endpoint, pairs)).getString("id");
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static View planScreen(String id) throws Exception {
        // Waits for the plan name to load, then returns the decor view so the View-based text
        // helper can read the screen.
        PlanActivity screen = Robolectric.buildActivity(PlanActivity.class, new Intent().putExtra("idOfPost", id)).setup().get();
        idleUntil(() -> ((TextView) screen.findViewById(R.id.PlanName)).length() > 0);
        return screen.getWindow().getDecorView();
    }
}
