/*
 * Exercises the show screens end to end against the server: creating and editing a show, viewing
 * it, booking it and searching. The last test checks the parsing and writing rules under them. The
 * helpers create users and shows directly on the server with post, so each test starts from known
 * records, then logs in and drives the activities. Results are read back through GetShow, GetUser
 * and GetPlan and through the activities each screen starts. PaymentGateway.paid is a static
 * switch that the booking test sets and must reset.
 */
package com.mitatra.letsplan;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.mitatra.letsplan.apptools.GetPostDataFromJSON;
import com.mitatra.letsplan.dataclasses.ShowsData;
import com.mitatra.letsplan.dataclasses.ShowsScheduleData;
import com.mitatra.letsplan.frags.CategoriesButtons_Frag;
import com.mitatra.letsplan.listcontents.SmallListShowsHolder;
import com.mitatra.letsplan.uicomponents.TouchImageView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import payments.PaymentGateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 13-16 (new and edited show, show screen, booking a show, search) and the rules they rest on. */
public class ShowJobsTest extends AppTest {

    //region Helpers
    private static String user(String name, String phone, String cat) throws Exception {
        // Every user key is sent, with zero coordinates and empty address, city and schedule, so
        // appointments are off.
        return new JSONObject(post("InsertUser.php", "UN", name, "UD", "", "UCAT", cat, "UC", phone, "CC", "91", "UP", "",
                "LAT", "0", "LON", "0", "ADDR", "", "CITY", "", "APPO", "0", "APPO_JSON", "")).getString("id");
    }

    /** A show of owner from `from` days to `to` days after today, with its default picture twice. */
    private static String show(String owner, String name, String cate, int from, int to, int price, String... times) throws Exception {
        // Builds the quoted, comma-separated times for showTimes, for example "9:5","18:30".
        StringBuilder t = new StringBuilder();
        for (String time : times)
            t.append(t.length() == 0 ? "" : ",").append('"').append(time).append('"');
        // The same default picture is sent twice, which matches images_len "2" and gives each show
        // two images.
        String pic = "http://127.0.0.1/files/Profile_Pic.jpg";
        return new JSONObject(post("InsertShow.php", "user_id", owner, "images_len", "2", "show_name", name, "show_text", "About " + name,
                "show_cate", cate, "show_address", "Town Hall", "show_city", "", "images_array", "{\"images\":[\"" + pic + "\",\"" + pic + "\"]}",
                "show_data", "{\"fromDate\":\"" + day(from, "d-M-yyyy") + "\",\"toDate\":\"" + day(to, "d-M-yyyy") + "\",\"showPrice\":" + price
                        + ",\"showCurrency\":\"INR\",\"showTickets\":1,\"showTimes\":[" + t + "]}")).getString("id");
    }

    private static String day(int days, String format) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        // Default-locale format without zero padding, the same form the show dates use, for
        // example "5-3-2031".
        return new SimpleDateFormat(format).format(c.getTime());
    }

    /**
     * Writes a solid-colour 40x30 JPEG to f, creating its folder first, and returns a file URI for
     * it.
     */
    private static Uri jpeg(File f, int color) throws Exception {
        f.getParentFile().mkdirs();
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(f);
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static ShowActivity openShow(String id) throws Exception {
        ShowActivity a = Robolectric.buildActivity(ShowActivity.class, new Intent().putExtra("idOfPost", id)).setup().get();
        // The screen either shows its content or finishes, as it does for a deleted show, so the
        // wait covers both.
        idleUntil(() -> a.findViewById(R.id.ContentProductView).getVisibility() == View.VISIBLE || a.isFinishing());
        return a;
    }

    private static String opened(Activity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        // For an activity in the app's package, getShortClassName gives a form like
        // ".MapActivity"; removing the dots leaves "MapActivity". The result is null when nothing
        // was started.
        return next == null ? null : next.getComponent().getShortClassName().replace(".", "");
    }

    /** All the text a view tree shows. */
    private static String text(View v) {
        // Collects each TextView's text followed by a newline, in tree order, so substring checks
        // can find any shown text.
        StringBuilder sb = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + "\n" : "");
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            sb.append(text(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    private static void grant(String... permissions) {
        shadowOf((Application) context()).grantPermissions(permissions);
    }

    private static RecyclerView recycler(Activity a) {
        // The list lives inside the fragment container, so the search starts there.
        return (RecyclerView) a.findViewById(R.id.FragmentCointainer).findViewById(R.id.list_recycler_view);
    }
    //endregion

    @Test
    @Config(shadows = OtherScreensJobsTest.FixedGeocoder.class)
    public void newShowShowsErrorsThenSavesAndOpens() throws Exception {
        // An empty save shows field errors, and a save without times asks for them. Gallery picks
        // can be removed, a camera photo is turned by its EXIF tag, and the geocoder result fills
        // the address. The stored show is then read back.
        String owner = user("Olga", "9000000001", "Doctor");
        login(owner);
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        NewShow ns = Robolectric.buildActivity(NewShow.class).setup().get();
        ns.findViewById(R.id.SavePost).performClick();
        // The empty save puts errors on the name, tickets and from-date fields.
        assertEquals("Empty Show Name", ((EditText) ns.findViewById(R.id.ProductName)).getError().toString());
        assertEquals("Empty Show Tickets", ((EditText) ns.findViewById(R.id.ProductItems)).getError().toString());
        assertEquals("Empty From Date", ((TextView) ns.findViewById(R.id.FromDate)).getError().toString());

        ((EditText) ns.findViewById(R.id.ProductName)).setText("Hamlet");
        ns.findViewById(R.id.ProductCategoryText).performClick();
        // The Plays button makes the stored category "Play".
        dialog().findViewById(R.id.Plays_Button).performClick();
        ns.findViewById(R.id.FromDate).performClick();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        DatePickerDialog dates = (DatePickerDialog) dialog();
        // The picker is set to tomorrow, so the show starts and, with no to date, ends tomorrow.
        dates.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        dates.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((EditText) ns.findViewById(R.id.ProductItems)).setText("2");
        // Name, tickets and date are now set but no time has been added, so the save shows the
        // "Add Show Times" message.
        ns.findViewById(R.id.SavePost).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(text(ns.getWindow().getDecorView()).contains("Add Show Times"));

        ((LinearLayout) ns.findViewById(R.id.ProductTimesHolder)).getChildAt(0).performClick();
        // The first row in the times holder opens this picker, and 18:30 is stored as "18:30".
        TimePickerDialog time = (TimePickerDialog) dialog();
        time.updateTime(18, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Three picks from the gallery, then the first and (now) the second are removed: the second pick stays.
        for (int color : new int[]{0xffff0000, 0xff00ff00, 0xff0000ff})
            ns.onActivityResult(0, Activity.RESULT_OK, new Intent().setData(jpeg(new File(ns.getFilesDir(), color + ".jpg"), color)));
        // After three gallery picks there are three thumbnails.
        LinearLayout images = ns.findViewById(R.id.ImageHolder);
        // Removing child 0 shifts the others down, so child 1 is then the third pick. Removing it
        // leaves only the second pick.
        images.getChildAt(0).performClick();
        dialog().findViewById(R.id.DeletePick).performClick();
        images.getChildAt(1).performClick();
        dialog().findViewById(R.id.DeletePick).performClick();
        assertEquals(1, images.getChildCount());
        // The file is named after the colour as a signed int: 0xff00ff00 is -16711936, the second
        // pick's colour.
        assertTrue(ns.selectedImages.get(0).toString().endsWith("-16711936.jpg"));
        // A camera capture is copied into the app's media folder; this one was taken upright (EXIF: turn 90 degrees).
        File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "LetsGoCameraTemp.jpeg");
        jpeg(photo, 0xff00ffff);
        // EXIF orientation "6" marks the 40x30 image as needing a quarter turn.
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        exif.saveAttributes();
        // Request code 1 with null data reads the camera temp file. The copy it keeps must exist
        // on disk.
        ns.onActivityResult(1, Activity.RESULT_OK, null);
        assertTrue(new File(((Uri) ns.selectedImages.get(1)).getPath()).exists());
        // The location comes from the picker, its address from the geocoder, asked off the main thread; this one has no postal code.
        ns.findViewById(R.id.LocationButton).performClick();
        assertEquals("MapActivity", opened(ns));
        // Request code 4 carries the picked coordinates as LATITUDE and LONGITUDE extras.
        ns.onActivityResult(4, Activity.RESULT_OK, new Intent().putExtra("LATITUDE", 0.0).putExtra("LONGITUDE", 77.59));
        idleUntil(() -> "MG Road, Bengaluru".equals(((TextView) ns.findViewById(R.id.AddressText)).getText().toString()));
        assertFalse(Looper.getMainLooper().getThread() == OtherScreensJobsTest.FixedGeocoder.asked);

        ns.findViewById(R.id.SavePost).performClick();
        idleUntil(() -> shadowOf(ns).peekNextStartedActivity() != null);
        Intent next = shadowOf(ns).getNextStartedActivity();
        assertEquals(ShowActivity.class.getName(), next.getComponent().getClassName());
        // The show's id comes from the started screen's idOfPost extra and is read back through
        // GetShow.
        ShowsData saved = GetPostDataFromJSON.getSerializeShow(post("GetShow.php", "oid", next.getStringExtra("idOfPost"), "uid", owner));
        assertEquals("Hamlet", saved.getShow_name());
        assertEquals("Play", saved.getShowCategory());
        // With no postal code in the geocoder result, the stored city is empty.
        assertEquals("", saved.getShow_ownerCity());
        // Two images are stored: the kept gallery pick and the camera photo.
        assertEquals(2, saved.getShow_images().size());
        // The camera image is downloaded from the server; 30x40 instead of 40x30 shows the EXIF
        // turn was applied before upload.
        Bitmap upright = BitmapFactory.decodeStream(new URL("http://127.0.0.1:" + server.port() + "/files/" + saved.getShow_images().get(1)).openStream());
        assertEquals("30x40", upright.getWidth() + "x" + upright.getHeight());
        // No to date was picked, so it is stored equal to the from date, tomorrow.
        assertEquals(day(1, "d-M-yyyy"), saved.getShowsScheduleData().getShowToDate());
        assertEquals("18:30", saved.getShowsScheduleData().getShowTimes().get(0));
    }

    @Test
    public void editShowKeepsItsIdAndCategory() throws Exception {
        // Editing from the show's menu loads the show into NewShow. After a rename, the save keeps
        // the show's id, its category and its two images.
        String owner = user("Omar", "9000000002", "Lawyer");
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String id = show(owner, "Gala", "Event", 1, 2, 0, "20:0");
        login(owner);
        ShowActivity sa = openShow(id);
        // EditPick in the owner's menu starts NewShow with the show to edit.
        sa.findViewById(R.id.MenuButton).performClick();
        dialog().findViewById(R.id.EditPick).performClick();
        Intent edit = shadowOf(sa).getNextStartedActivity();
        NewShow ns = Robolectric.buildActivity(NewShow.class, edit).setup().get();
        EditText name = ns.findViewById(R.id.ProductName);
        // The form is filled asynchronously, so the test waits until the name has arrived.
        idleUntil(() -> name.getText().length() > 0);
        assertEquals("Event", ((TextView) ns.findViewById(R.id.ProductCategoryText)).getText().toString());
        assertEquals(2, ((LinearLayout) ns.findViewById(R.id.ImageHolder)).getChildCount());
        name.setText("Grand Gala");
        ns.findViewById(R.id.SavePost).performClick();
        idleUntil(() -> shadowOf(ns).peekNextStartedActivity() != null);
        // The screen opened after the save carries the same id, so the edit updated the show
        // instead of creating a new one.
        assertEquals(id, shadowOf(ns).getNextStartedActivity().getStringExtra("idOfPost"));
        ShowsData saved = GetPostDataFromJSON.getSerializeShow(post("GetShow.php", "oid", id, "uid", owner));
        assertEquals("Grand Gala", saved.getShow_name());
        assertEquals("Event", saved.getShowCategory());
        assertEquals(2, saved.getShow_images().size());
    }

    @Test
    public void editShowWithUnreadablePictureStillSaves() throws Exception {
        // An owner's show is opened for editing through the EDIT extra.
        String owner = user("Ola", "9000000009", "Other");
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String id = show(owner, "Fair", "Event", 1, 2, 0, "10:0");
        login(owner);
        NewShow ns = Robolectric.buildActivity(NewShow.class, new Intent().putExtra("EDIT", id)).setup().get();
        idleUntil(() -> ((EditText) ns.findViewById(R.id.ProductName)).getText().length() > 0);
        // A picked picture that can no longer be read does not stop the save.
        ns.onActivityResult(0, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/404")));
        // The picked URI has no content behind it, yet the save still goes through and opens the
        // same show.
        ns.findViewById(R.id.SavePost).performClick();
        idleUntil(() -> shadowOf(ns).peekNextStartedActivity() != null);
        assertEquals(id, shadowOf(ns).getNextStartedActivity().getStringExtra("idOfPost"));
    }

    @Test
    public void showScreenDetailsGalleryFollowAndOptions() throws Exception {
        // A visitor sees the details, the gallery and the similar shows, can follow the owner and
        // report the show. The owner gets tickets and delete actions, and a deleted show can no
        // longer be opened.
        String owner = user("Pia", "9000000003", "Other");
        String viewer = user("Vik", "9000000004", "Other");
        // Derby runs from today to three days ahead with two times. Final is a second show by the
        // same owner, which appears as a similar show.
        String id = show(owner, "Derby", "Other", 0, 3, 0, "9:5", "18:30");
        show(owner, "Final", "Other", 1, 1, 0, "15:0");
        login(viewer);
        ShowActivity sa = openShow(id);
        assertEquals("Derby", ((TextView) sa.findViewById(R.id.Product_Name)).getText().toString());
        assertEquals("Pia", ((TextView) sa.findViewById(R.id.UserName)).getText().toString());
        assertEquals(day(0, "d-M-yyyy") + " to " + day(3, "d-M-yyyy"), ((TextView) sa.findViewById(R.id.ShowDatesText)).getText().toString());
        // One schedule row per show time: two.
        assertEquals(2, ((LinearLayout) sa.findViewById(R.id.ShowScheduleHolder)).getChildCount());
        RecyclerView similar = sa.findViewById(R.id.SimilarRecycler);
        // The similar list holds only the owner's other show.
        idleUntil(() -> similar.getAdapter() != null && similar.getAdapter().getItemCount() == 1);

        ViewPager pager = sa.findViewById(R.id.ImageSlider);
        // The pager fills its pages asynchronously, so the test waits for an image view before
        // tapping it.
        idleUntil(() -> pager.findViewById(R.id.image_slidable) != null);
        pager.findViewById(R.id.image_slidable).performClick();
        Intent media = shadowOf(sa).getNextStartedActivity();
        assertEquals(MediaView.class.getName(), media.getComponent().getClassName());
        MediaView mv = Robolectric.buildActivity(MediaView.class, media).setup().get();
        ViewPager pages = mv.findViewById(R.id.container);
        // The media viewer has one page per show image.
        assertEquals(2, pages.getAdapter().getCount());
        // It opens at the position passed in IMAGE_POS.
        assertEquals(media.getIntExtra("IMAGE_POS", -1), pages.getCurrentItem());
        idleUntil(() -> pages.findViewById(R.id.image_slidable) instanceof TouchImageView);

        sa.findViewById(R.id.UserName).performClick();
        // Tapping the owner's name opens that owner's profile, passed as PID.
        assertEquals(owner, shadowOf(sa).getNextStartedActivity().getStringExtra("PID"));
        CheckBox follow = sa.findViewById(R.id.FollowButton);
        follow.performClick();
        // contentEquals compares the CharSequence label with the text directly.
        idleUntil(() -> "Following".contentEquals(follow.getText()));
        assertEquals("1", new JSONObject(post("GetUser.php", "uid", owner, "cid", viewer)).getString("sub_stat"));

        sa.findViewById(R.id.MenuButton).performClick();
        // A visitor's menu has no EditPick, so findViewById returns null.
        assertNull(dialog().findViewById(R.id.EditPick));
        dialog().findViewById(R.id.SharePick).performClick();
        Intent share = shadowOf(sa).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/LetsPlan/Show/" + id));
        sa.findViewById(R.id.MenuButton).performClick();
        dialog().findViewById(R.id.ReportPick).performClick();
        RecyclerView reasons = dialog().findViewById(R.id.TagRecyclerView);
        // The report dialog lists four reasons; the wait lasts until the rows exist.
        idleUntil(() -> reasons.getChildCount() == 4);
        reasons.getChildAt(1).performClick();
        // The wait for layout to finish lets the rows reflect the first pick before the second one
        // is made.
        idleUntil(() -> !reasons.isLayoutRequested());
        reasons.getChildAt(2).performClick();
        // The reason picked before gets back its plain colours.
        idleUntil(() -> !reasons.isLayoutRequested());
        // The earlier pick's text is black again once another reason is chosen.
        assertEquals(Color.BLACK, ((TextView) reasons.getChildAt(1)).getCurrentTextColor());
        dialog().findViewById(R.id.SubmitButton).performClick();
        // Submitting the report finishes the show screen.
        idleUntil(sa::isFinishing);

        login(owner);
        ShowActivity mine = openShow(id);
        mine.findViewById(R.id.MenuButton).performClick();
        dialog().findViewById(R.id.TicketsPick).performClick();
        // TicketsPick in the owner's menu opens RequestsActivity.
        assertEquals("RequestsActivity", opened(mine));
        mine.findViewById(R.id.MenuButton).performClick();
        dialog().findViewById(R.id.DeletePick).performClick();
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(mine::isFinishing);
        // After the delete is confirmed, GetShow gives null for the show.
        assertNull(post("GetShow.php", "oid", id, "uid", owner));
        // Opening the deleted show starts ReloadActivity.
        assertEquals("ReloadActivity", opened(openShow(id)));
    }

    @Test
    public void bookingListsFreeTimesAndPaysBeforeBooking() throws Exception {
        // A free show from yesterday to two days ahead with three times, one of them already full.
        String owner = user("Rui", "9000000005", "Other");
        String fan = user("Fay", "9000000006", "Other");
        // The times are given unsorted, and "0:0" is midnight.
        String free = show(owner, "Open Air", "Movie", -1, 2, 0, "0:0", "18:30", "10:0");
        // The owner holds the only ticket for tomorrow 18:30.
        assertNotNull(new JSONObject(post("InsertPlan.php", "uid", owner, "bid", owner, "bshow", free, "bname", "", "bmessage", "",
                "btype", "3", "bstatus", "4", "btime", day(1, "yyyy-MM-dd") + " 18:30:00")).optString("id", null));
        // The fan logs in, not the owner, so booking is offered.
        login(fan);
        // The host's framework clock (DateUtils.isToday) starts in 1970: set it to the wall clock.
        ShadowSystemClock.advanceBy(Duration.ofMillis(System.currentTimeMillis() - SystemClock.uptimeMillis()));
        ShowActivity sa = openShow(free);
        sa.findViewById(R.id.BookNowButton).performClick();
        Dialog sheet = dialog();
        // The dates are radio buttons in a RadioGroup, so one date is checked at a time.
        RadioGroup dates = sheet.findViewById(R.id.DatesRecycler);
        RecyclerView times = sheet.findViewById(R.id.list_recycler_view);
        idleUntil(() -> times.getVisibility() == View.VISIBLE);
        // From today (yesterday is gone) to the last day, today checked.
        assertEquals(3, dates.getChildCount());
        // The first date button, today, is checked when the sheet opens.
        assertEquals(((RadioButton) dates.getChildAt(0)).getId(), dates.getCheckedRadioButtonId());
        ((RadioButton) dates.getChildAt(1)).performClick();
        assertEquals(((RadioButton) dates.getChildAt(1)).getId(), dates.getCheckedRadioButtonId());
        TextView selected = sheet.findViewById(R.id.SelectedDate);
        // Choosing tomorrow reloads the times, so the test waits until all three are shown again.
        idleUntil(() -> times.getVisibility() == View.VISIBLE && times.getChildCount() == 3);
        // The selected-date label starts with tomorrow in "d, MMM" form.
        assertTrue(selected.getText().toString().startsWith(day(1, "d, MMM")));
        // Times are sorted: 0:0, 10:0, 18:30. The 18:30 slot is disabled because its single ticket
        // is held.
        CheckBox ten = (CheckBox) times.getChildAt(1), half = (CheckBox) times.getChildAt(2);
        // Midnight is shown in 12-hour form as "12:00".
        assertTrue(((CheckBox) times.getChildAt(0)).getText().toString().startsWith("12:00"));
        assertTrue(ten.isEnabled());
        assertFalse(half.isEnabled());
        ten.performClick();
        EditText message = dialog().findViewById(R.id.AppointmentMessageEdit);
        dialog().findViewById(R.id.AppointmentMessageText).performClick();
        message.setText("Front row please");
        // The show is free, so this button books directly and opens the plan screen.
        dialog().findViewById(R.id.PaymentAppointmentButton).performClick();
        idleUntil(() -> shadowOf(sa).peekNextStartedActivity() != null);
        Intent ticket = shadowOf(sa).getNextStartedActivity();
        assertEquals(PlanActivity.class.getName(), ticket.getComponent().getClassName());
        JSONObject plan = new JSONObject(post("GetPlan.php", "oid", ticket.getStringExtra("idOfPost"), "cid", fan));
        // The booked time is tomorrow at 10:00:00, and type 3 is the show-ticket type used when
        // the ticket plan above was inserted.
        assertEquals(day(1, "yyyy-MM-dd") + " 10:00:00", plan.getString("plan_time"));
        assertEquals("3", plan.getString("plan_type"));
        assertEquals("Front row please", plan.getString("plan_description"));

        // A show's last day can be booked until it is over.
        assertEquals(View.VISIBLE, openShow(show(owner, "Matinee", "Play", -1, 0, 0, "23:59")).findViewById(R.id.BookNowButton).getVisibility());

        // A paid show: the stand-in answers unpaid, nothing is booked and the user is told.
        String paid = show(owner, "Opera", "Play", 1, 1, 100, "19:0");
        // Opera is a single-day show tomorrow with one time and price 100.
        ShowActivity op = openShow(paid);
        op.findViewById(R.id.BookNowButton).performClick();
        RecyclerView opTimes = dialog().findViewById(R.id.list_recycler_view);
        idleUntil(() -> opTimes.getChildCount() == 1);
        opTimes.getChildAt(0).performClick();
        TextView pay = dialog().findViewById(R.id.PaymentAppointmentButton);
        // The payment button shows the amount charged.
        assertEquals("Pay 110 $", pay.getText().toString());
        pay.performClick();
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Payment could not be completed", ShadowToast.getTextOfLatestToast());
        // The unpaid attempt starts nothing.
        assertNull(shadowOf(op).getNextStartedActivity());
        // PaymentGateway.paid is static; finally resets it so later tests see an unpaid gateway.
        try {
            PaymentGateway.paid = true;
            pay.performClick();
            idleUntil(() -> shadowOf(op).peekNextStartedActivity() != null);
            assertEquals(PlanActivity.class.getName(), shadowOf(op).getNextStartedActivity().getComponent().getClassName());
        } finally {
            PaymentGateway.paid = false;
        }
    }

    @Test
    public void searchShowsAndProfilesFollowFromARow() throws Exception {
        // Searching "stage" pages through twelve matching shows, then switches to profiles and
        // follows one from its row. A category button searches a single category, and eleven
        // matching profiles load in two pages.
        String owner = user("Sam Stage", "9000000007", "Beautician");
        String me = user("Me", "9000000008", "Other");
        // Twelve shows whose names contain "Stage"; only the first is in the Sport category.
        for (int i = 0; i < 12; i++)
            show(owner, "Stage " + i, i == 0 ? "Sport" : "Movie", 1, 1, 0, "10:0");
        login(me);
        Main2Activity home = Robolectric.buildActivity(Main2Activity.class).setup().get();
        EditText box = home.findViewById(R.id.SearchTextEdit);
        box.setText("stage");
        // The search action on the box starts SearchActivity, whose intent is kept for reuse
        // below.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent search = shadowOf(home).getNextStartedActivity();
        SearchActivity sa = Robolectric.buildActivity(SearchActivity.class, search).setup().get();
        // The lowercase query matches "Stage", and the first page holds 10 of the 12 results.
        idleUntil(() -> recycler(sa).getAdapter() != null && recycler(sa).getAdapter().getItemCount() == 10);
        // Twelve shows match: scrolled to its end, the list asks for the next page, once.
        nudgeAtEnd(recycler(sa));
        idleUntil(() -> recycler(sa).getAdapter() != null && recycler(sa).getAdapter().getItemCount() >= 12);
        // Exactly 12 after the scroll: the second page was requested once, not repeated.
        assertEquals(12, recycler(sa).getAdapter().getItemCount());

        RecyclerView tags = sa.findViewById(R.id.TagRecyclerView);
        // The second tag switches the search to profiles. Only "Sam Stage" matches, giving one
        // row.
        tags.getChildAt(1).performClick();
        idleUntil(() -> recycler(sa) != null && recycler(sa).getAdapter() != null && recycler(sa).getChildCount() == 1);
        CheckBox follow = recycler(sa).getChildAt(0).findViewById(R.id.FollowButton);
        follow.performClick();
        idleUntil(() -> follow.getText().toString().startsWith("Following"));
        // Following from the row is stored: sub_stat with cid set to the current user is "1".
        assertEquals("1", new JSONObject(post("GetUser.php", "uid", owner, "cid", me)).getString("sub_stat"));
        follow.performClick();
        idleUntil(() -> follow.getText().toString().startsWith("Follow "));
        assertEquals("0", new JSONObject(post("GetUser.php", "uid", owner, "cid", me)).getString("sub_stat"));

        // The category buttons search a category.
        new CategoriesButtons_Frag(context(), home, null).CategoriesView().findViewById(R.id.Sports_Button).performClick();
        // The category button started SearchActivity from home; that intent is built into the
        // search screen.
        SearchActivity cat = Robolectric.buildActivity(SearchActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // The Sports search finds only "Stage 0".
        idleUntil(() -> recycler(cat).getAdapter() != null && recycler(cat).getAdapter().getItemCount() == 1);

        // Eleven profiles match: the second page comes once.
        for (int i = 0; i < 10; i++)
            user("Stage Crew " + i, "910000000" + i, "Other");
        // The saved search intent is reused with isProfile set. Ten "Stage Crew" users plus "Sam
        // Stage" make 11 matches, and "Me" does not match.
        SearchActivity crew = Robolectric.buildActivity(SearchActivity.class, search.putExtra("isProfile", true)).setup().get();
        idleUntil(() -> recycler(crew).getAdapter() != null && recycler(crew).getAdapter().getItemCount() == 10);
        nudgeAtEnd(recycler(crew));
        idleUntil(() -> recycler(crew).getAdapter().getItemCount() >= 11);
        // Again a single extra page: 10 plus 1.
        assertEquals(11, recycler(crew).getAdapter().getItemCount());
    }

    @Test
    public void showAndScheduleParsingAndWriting() throws Exception {
        // A record with a numeric-string price, an empty toDate and unsorted times. user_cat is
        // "1" and there is no sub_stat.
        JSONObject rec = new JSONObject().put("id", "7").put("show_name", "N").put("show_desc", "").put("show_addr", "")
                .put("show_city", "").put("show_category", "").put("show_owner", "2").put("user_name", "U").put("user_pic", "p.jpg")
                .put("user_category", "").put("user_rating", "").put("user_cat", "1").put("user_subs", "")
                .put("show_user", "0").put("show_time", "").put("image_array", new JSONArray("[{\"img_link\":\"a.jpg\"}]"))
                .put("show_data", "{\"fromDate\":\"5-3-2025\",\"toDate\":\"\",\"showPrice\":\"9\",\"showCurrency\":\"INR\",\"showTickets\":50,\"showTimes\":[\"18:30\",\"9:5\"]}");
        ShowsData s = GetPostDataFromJSON.getSerializeShow(rec.toString());
        // The empty show_category becomes "Other".
        assertEquals("Other", s.getShowCategory());
        // Without sub_stat the owner is not subscribed.
        assertFalse(s.isOwnerSubscribed());
        // The image's img_link gets a prefix ending in "/files/".
        assertTrue(s.getShow_images().get(0).endsWith("/files/a.jpg"));
        // The empty toDate is filled with the from date.
        assertEquals("5-3-2025", s.getShowsScheduleData().getShowToDate());
        // Times are sorted by clock value, not as strings, so "9:5" comes before "18:30".
        assertEquals("[9:5, 18:30]", s.getShowsScheduleData().getShowTimes().toString());
        // A row bound again with a show that has no image shows that show, not the one before.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The row is inflated without a parent, which is enough to bind a holder to it.
        View row = LayoutInflater.from(activity).inflate(R.layout.list_small_item, null);
        SmallListShowsHolder holder = new SmallListShowsHolder(row, activity);
        holder.BindData(s);
        // The second bind uses a copy with a new name and an empty image array.
        holder.BindData(GetPostDataFromJSON.getSerializeShow(new JSONObject(rec.toString()).put("show_name", "Bare")
                .put("image_array", new JSONArray()).toString()));
        // The rebound row shows the new show's name.
        assertEquals("Bare", ((TextView) row.findViewById(R.id.PostName)).getText().toString());
        // A schedule without a key only drops the schedule; a string image element drops the show.
        assertNull(GetPostDataFromJSON.getSerializeShow(rec.put("show_data", "{\"fromDate\":\"5-3-2025\"}").toString()).getShowsScheduleData());
        // rec.put changed rec itself, so this record also carries the cut-down show_data. A plain
        // string in image_array makes the whole show parse to null.
        assertNull(GetPostDataFromJSON.getSerializeShow(rec.put("image_array", new JSONArray("[\"a.jpg\"]")).toString()));

        // Written without a to date, a schedule reads back as a one-day show.
        ShowsScheduleData d = new ShowsScheduleData();
        // A schedule built from setters, with no to date set.
        d.setShowFromDate("1-2-2030");
        d.setShowPrice(5);
        d.setShowCurency("INR");
        d.setShowTickets(3);
        d.setShowTimes(new ArrayList<>(Arrays.asList("20:0", "7:15")));
        // Written and read back in one step.
        ShowsScheduleData back = GetPostDataFromJSON.getSerializeShowSchedule(GetPostDataFromJSON.getJsonizeObjectShowTimings(d));
        assertEquals("1-2-2030", back.getShowToDate());
        // Both calendars come from the same date, so they are equal.
        assertEquals(back.getCalendarFromDate(), back.getCalendarToDate());
        assertEquals(5, back.getShowPrice());
        assertEquals(3, back.getShowTickets());
        // The times read back sorted, "7:15" before "20:0".
        assertEquals("[7:15, 20:0]", back.getShowTimes().toString());
        // Writing a null schedule gives null.
        assertNull(GetPostDataFromJSON.getJsonizeObjectShowTimings(null));
    }
}
