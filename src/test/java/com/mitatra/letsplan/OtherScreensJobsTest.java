/*
 * Drives the comment list, settings, push messages, terms page, retry screen, app links and
 * location picker through Robolectric against the BackendServer that AppTest starts, and checks
 * comment parsing, link matching and notification routing. Tests first create users and shows with
 * post, then build activities and call idleUntil until Volley replies have reached the main
 * looper. Some tests call relay, which points the app at a local server that records each request
 * into seen and can answer an endpoint once with fixed text. stopRelay runs after every test and
 * points letsplan.server back at the backend. Push tests hand data maps to FireBaseGetMessage and
 * read the posted notifications from the shadow NotificationManager.
 */
package com.mitatra.letsplan;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.mitatra.letsplan.adapters.CommentFragmentLoader;
import com.mitatra.letsplan.apptools.FireBaseGetMessage;
import com.mitatra.letsplan.apptools.SessionPrefs;
import com.mitatra.letsplan.apptools.ToServer;
import com.mitatra.letsplan.dataclasses.URLPatterns;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 17-23 (comments, settings, push, terms, retry screen, app links, explore location) and their rules. */
public class OtherScreensJobsTest extends AppTest {
    /**
     * The show_data form field for every show made by show(): one start time, five tickets at
     * price zero and an empty end date.
     */
    private static final String SHOW_DATA = "{\"fromDate\":\"1-1-2030\",\"toDate\":\"\",\"showPrice\":0,"
            + "\"showCurrency\":\"INR\",\"showTickets\":5,\"showTimes\":[\"18:30\"]}";
    /**
     * Static so that every user made in this class gets its own contact number. The backend lives
     * for the whole class, so the first call sends "900001", the second "900002", and so on.
     */
    private static int phone = 0;
    /**
     * Set only by relay(). JUnit 4 makes a new instance for each test, so it stays null in tests
     * that never call relay().
     */
    private HttpServer relay;
    /**
     * A copy-on-write list, because the relay's handler thread appends to it while the test thread
     * iterates over it in count and request.
     */
    private final List<String> seen = new CopyOnWriteArrayList<>();

    /**
     * Stops the relay at once without a grace delay. It then resets the server setting, which is
     * harmless in tests that never changed it.
     */
    @After
    public void stopRelay() {
        // Null when the test never started a relay.
        if (relay != null)
            relay.stop(0);
        // Same value AppTest sets, so later activities talk to the backend directly again.
        System.setProperty("letsplan.server", "http://127.0.0.1:" + server.port());
    }

    //region Job tests
    @Test
    public void job17CommentsFromTheShowScreen() throws Exception {
        // Only the viewer logs in. The owner's comment therefore belongs to someone else.
        String viewer = user("Asha"), owner = user("Bala");
        String show = show(owner, "Play Night");
        // Posted directly to the backend, not through the relay, so these two inserts are not
        // counted in seen. The viewer's comment goes first and is expected in row 0.
        post("InsertComment.php", "UID", viewer, "OID", show, "COMMENT", "Early bird");
        post("InsertComment.php", "UID", owner, "OID", show, "COMMENT", "Great show");
        login(viewer);
        ShowActivity showScreen = Robolectric.buildActivity(ShowActivity.class,
                new Intent(context(), ShowActivity.class).putExtra("idOfPost", show)).setup().get();
        // The test expects the Comments button to start the next activity with the show id in the
        // PID extra.
        showScreen.findViewById(R.id.CommentsButton).performClick();
        Intent opened = shadowOf(showScreen).getNextStartedActivity();
        // The started intent is reused below to build ComentsActivity, so the PID carries over.
        assertEquals(show, opened.getStringExtra("PID"));

        // An empty reply map makes the relay only record requests and forward every one of them.
        relay(new HashMap<String, String>());
        ComentsActivity comments = Robolectric.buildActivity(ComentsActivity.class, opened).setup().get();
        List<View> rows = rows(comments, 2);
        assertEquals("Bala", text(rows.get(1), R.id.CommentUser));
        assertEquals("Great show", text(rows.get(1), R.id.CommentText));
        // Options stays hidden on a row whose author is not the logged-in viewer.
        assertEquals(View.GONE, rows.get(1).findViewById(R.id.CommentOptions).getVisibility());

        ((EditText) comments.findViewById(R.id.CommentEditText)).setText("   ");
        // This send has only spaces. Because exactly one InsertComment request is asserted below,
        // blank text must not reach the server.
        comments.findViewById(R.id.CommentSend).performClick();
        ((EditText) comments.findViewById(R.id.CommentEditText)).setText("See you there");
        comments.findViewById(R.id.CommentSend).performClick();
        // The sent comment is expected to be appended as the third row.
        rows = rows(comments, 3);
        // Only the second send went through the relay. The two setup posts bypassed it, so a count
        // of 1 means the blank send was dropped.
        assertEquals(1, count("InsertComment.php"));
        assertEquals("See you there", text(rows.get(2), R.id.CommentText));

        // Tapping a comment's author opens that author's profile, so the PID extra equals the
        // owner id.
        rows.get(1).findViewById(R.id.CommentUser).performClick();
        assertEquals(owner, shadowOf(comments).getNextStartedActivity().getStringExtra("PID"));

        // Deleting the viewer's first comment binds the next rows again: only the viewer's own keep Options.
        rows.get(0).findViewById(R.id.CommentOptions).performClick();
        // Tapping Options on the viewer's own row opened this menu. The shadow's listener is then
        // called directly with the delete item.
        android.widget.PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.delete_offer));
        // Confirms the deletion dialog that the menu item raised.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits until only two rows remain.
        rows = rows(comments, 2);
        assertEquals("Great show", text(rows.get(0), R.id.CommentText));
        assertEquals(View.GONE, rows.get(0).findViewById(R.id.CommentOptions).getVisibility());
        assertEquals(View.VISIBLE, rows.get(1).findViewById(R.id.CommentOptions).getVisibility());
        // Reads the first comment from the backend itself. This shows the delete reached the
        // server and did not only change the list.
        assertEquals("Great show", new JSONObject(post("GetComments.php", "lim", "0", "oid", show, "uid", viewer)).getString("c_comment"));
    }

    @Test
    public void job17CommentsPageOnce() throws Exception {
        // The viewer owns the show, which keeps this test about paging and not about who may see
        // Options.
        String viewer = user("Gita");
        String show = show(viewer, "Long Talk");
        // Twelve comments, so the first page of ten leaves two for a second page.
        for (int i = 0; i < 12; i++)
            post("InsertComment.php", "UID", viewer, "OID", show, "COMMENT", "Note " + i);
        login(viewer);
        relay(new HashMap<String, String>());
        ComentsActivity comments = Robolectric.buildActivity(ComentsActivity.class, new Intent().putExtra("PID", show)).setup().get();
        RecyclerView list = comments.findViewById(R.id.list_recycler_view);
        CommentFragmentLoader loader = (CommentFragmentLoader) comments.getSupportFragmentManager().findFragmentById(R.id.FragmentCointainer);
        // Waits for the first page. An item count of 10 is the page size this test relies on.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10);

        // Pulled to refresh while the next page is on its way, the list starts again from the first comment alone.
        list.scrollBy(0, 10000);
        // The pause lets the scroll's request for the next page go out before the refresh below.
        Thread.sleep(500);
        // Calls the fragment's refresh handler directly, as a pull-to-refresh gesture would.
        loader.onRefresh();
        Thread.sleep(500);
        // Waits until the refreshed list is filled and laid out.
        idleUntil(() -> list.getAdapter().getItemCount() >= 10 && list.getChildCount() > 0);
        // Still exactly ten rows. The page that was in flight before the refresh must not be added
        // on top.
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals("Note 0", text(list.getChildAt(0), R.id.CommentText));

        // At the end, nudged before the next page comes, the list asks for it once and shows each comment once.
        seen.clear();
        // Scrolls to the end with the extra nudge, which could cause a second request for the same
        // page.
        nudgeAtEnd(list);
        idleUntil(() -> list.getAdapter().getItemCount() >= 12);
        // Exactly twelve rows means the second page was added once.
        assertEquals(12, list.getAdapter().getItemCount());
        // Requests are recorded as "name?&form&". Matching "&lim=10&" therefore counts only a lim
        // of exactly 10; a lim of 100 would not match.
        int asked = 0;
        for (String r : seen)
            asked += r.startsWith("GetComments.php?") && r.contains("&lim=10&") ? 1 : 0;
        assertEquals(1, asked);
    }

    @Test
    public void job18SettingsSwitchesTakeEffect() throws Exception {
        // The viewer follows the third user, whose show should then appear among the similar
        // shows.
        String viewer = user("Chitra"), owner = user("Dev"), followed = user("Esha");
        String show = show(owner, "Open Mic");
        // This show, plus the owner's second show, gives the similar list more than one row.
        show(followed, "Poetry Slam");
        show(owner, "Stand-up Evening");
        // STAT 1 makes the viewer a follower of the third user.
        post("InsSubscribe.php", "UID_F", viewer, "UID_T", followed, "STAT", "1");
        login(viewer);
        Main2Activity home = Robolectric.buildActivity(Main2Activity.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.action_settings);
        // Built from the intent the settings menu item started.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        String link = "https://server.example/LetsPlan/Show/" + show;
        // Before any switch is touched, a show notification's channel vibrates.
        assertTrue(vibrates(deliver(message("PostNotification", link)).get(0)));
        // Each click toggles the preference with that title. clickPreference finds the row by its
        // title text.
        clickPreference(settings, "Vibrate");
        clickPreference(settings, "Hide images");
        // After Vibrate is turned off, the new notification's channel no longer vibrates.
        assertFalse(vibrates(deliver(message("PostNotification", link)).get(0)));

        ShowActivity showScreen = Robolectric.buildActivity(ShowActivity.class,
                new Intent(context(), ShowActivity.class).putExtra("idOfPost", show)).setup().get();
        final RecyclerView similar = showScreen.findViewById(R.id.SimilarRecycler);
        // Waits for at least two similar rows so that both children below exist.
        idleUntil(() -> similar.getChildCount() > 1);
        // Kept to detect when the reported row has left the adapter.
        final int shows = similar.getAdapter().getItemCount();
        // With Hide images on, the first row's image is expected to be hidden and the second's
        // shown.
        assertEquals(View.GONE, similar.getChildAt(0).findViewById(R.id.PostImage).getVisibility());
        assertEquals(View.VISIBLE, similar.getChildAt(1).findViewById(R.id.PostImage).getVisibility());
        // Reporting the hidden row binds the followed profile's show into its holder: its image shows.
        similar.getChildAt(0).findViewById(R.id.Offer_Options).performClick();
        // Picks a report reason in the dialog that Offer_Options opened, then submits it on the
        // next line.
        ShadowDialog.getLatestDialog().findViewById(R.id.ReportPick).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.SubmitButton).performClick();
        // Waits until the adapter has one item fewer and layout has finished, so child 0 has been
        // bound again.
        idleUntil(() -> similar.getAdapter().getItemCount() == shows - 1 && !similar.isLayoutRequested());
        assertEquals(View.VISIBLE, similar.getChildAt(0).findViewById(R.id.PostImage).getVisibility());

        // Turning notifications off means delivering a message posts nothing.
        clickPreference(settings, "Show notifications");
        assertTrue(deliver(message("PostNotification", link)).isEmpty());
    }

    @Test
    public void job19PushTokenTopicsAndNotification() throws Exception {
        // The viewer follows one user. The other user is followed and unfollowed later through the
        // profile screen.
        String viewer = user("Esha"), followed = user("Farid"), other = user("Gopal");
        String show = show(followed, "Jazz Night");
        post("InsSubscribe.php", "UID_F", viewer, "UID_T", followed, "STAT", "1");
        // Clears topics left by earlier tests, so the topic checks below reflect only this test.
        for (String topic : FirebaseMessaging.getInstance().getSubscribedTopics())
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
        // The saved CITY value is expected back in the "city_" topic name.
        login(viewer).SetStringData("CITY", "560001");
        // Recording starts before the home screen, so its token upload is captured.
        relay(new HashMap<String, String>());
        Robolectric.buildActivity(Main2Activity.class).setup();
        // Waits for the followed user's topic and for exactly one token upload.
        idleUntil(() -> topics().contains("users_" + followed) && count("InsertFBToken.php") == 1);
        String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        // The surrounding "&" in each pattern means the UID and TOKEN values must match whole, not
        // just as prefixes.
        assertTrue(request("InsertFBToken.php").contains("&UID=" + viewer + "&") && request("InsertFBToken.php").contains("&TOKEN=" + token + "&"));
        // The home screen is expected to subscribe to the general city and user topics, the saved
        // city, and the viewer's own two topics.
        assertTrue(topics().containsAll(java.util.Arrays.asList("city_all", "city_560001", "users_all",
                "users_own_" + viewer, "users_" + viewer)));

        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class,
                new Intent(context(), ProfileActivity.class).putExtra("PID", other)).setup().get();
        // On a profile screen this button follows or unfollows. Its listener is set only after the
        // profile has loaded, hence the wait.
        final View follow = profile.findViewById(R.id.BookingButton);
        idleUntil(() -> follow.hasOnClickListeners());
        // The first click follows and subscribes to the profile's topic. The second click
        // unfollows and removes it.
        follow.performClick();
        idleUntil(() -> topics().contains("users_" + other));
        follow.performClick();
        idleUntil(() -> !topics().contains("users_" + other));

        // Both the title and the tap target come from the message built by message().
        Notification shown = deliver(message("PostNotification", "https://server.example/LetsPlan/Show/" + show)).get(0);
        assertEquals("Jazz Night tonight", shown.extras.getString(Notification.EXTRA_TITLE));
        // The intent saved inside the notification's PendingIntent, which is what a tap would
        // launch.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        ShowActivity opened = Robolectric.buildActivity(ShowActivity.class, tap).setup().get();
        final TextView name = opened.findViewById(R.id.Product_Name);
        // The opened show screen loads the show's name from the backend.
        idleUntil(() -> "Jazz Night".contentEquals(name.getText()));
    }

    @Test
    public void job20TermsPageFromTheStandIn() throws Exception {
        // No relay is running here, so the page URL is built from the backend's own port.
        Privacy_Policy terms = Robolectric.buildActivity(Privacy_Policy.class).setup().get();
        final WebView page = terms.findViewById(R.id.html_textView);
        idleUntil(() -> shadowOf(page).getLastLoadedUrl() != null);
        String url = shadowOf(page).getLastLoadedUrl();
        // The terms page lives under LetsGo, not under the LetsPlan endpoints.
        assertEquals("http://127.0.0.1:" + server.port() + "/LetsGo/p_t_view.html", url);
        // Fetches the URL directly to check that the backend serves the page.
        assertTrue(read(new URL(url).openStream()).contains("Terms and Policies"));
    }

    @Test
    public void job21RetryScreenReopensWhatFailed() throws Exception {
        login(user("Hari"));
        // Each screen is paired with the extra key that carries its id.
        Object[][] screens = {{PlanActivity.class, "idOfPost"}, {ProfileActivity.class, "PID"}, {ShowActivity.class, "idOfPost"}};
        for (Object[] screen : screens) {
            @SuppressWarnings("unchecked") Class<? extends android.app.Activity> type = (Class<? extends android.app.Activity>) screen[0];
            // The test expects loading id "999" to fail and each screen to start ReloadActivity.
            final android.app.Activity failed = Robolectric.buildActivity(type,
                    new Intent(context(), type).putExtra((String) screen[1], "999")).setup().get();
            // A one-element array, because the lambda can only read effectively final locals.
            final Intent[] retry = new Intent[1];
            idleUntil(() -> (retry[0] = shadowOf(failed).getNextStartedActivity()) != null);
            assertEquals(ReloadActivity.class.getName(), retry[0].getComponent().getClassName());
            ReloadActivity reload = Robolectric.buildActivity(ReloadActivity.class, retry[0]).setup().get();
            // A tap anywhere on the retry screen must restart the failed screen with the same id.
            reload.findViewById(R.id.TapInWindow).performClick();
            Intent again = shadowOf(reload).getNextStartedActivity();
            assertEquals(type.getName(), again.getComponent().getClassName());
            assertEquals("999", again.getStringExtra((String) screen[1]));
        }
        // Started without the failed screen's intent, ReloadActivity is expected to finish at
        // once.
        assertTrue(Robolectric.buildActivity(ReloadActivity.class).setup().get().isFinishing());
    }

    @Test
    public void job22AppLinksOpenShowAndProfile() throws Exception {
        String owner = user("Indu");
        String show = show(owner, "Film Club");
        login(user("Jai"));
        // The two links use different hosts. The test expects the path alone to pick the screen.
        String[][] links = {{"https://server.example/LetsPlan/Show/" + show, "Film Club"},
                {"https://app.backend.example/LetsPlan/Profile/" + owner, "Indu"}};
        for (String[] link : links) {
            // Marked BROWSABLE, as a browser would send it, so only activities declared for
            // browser links match.
            Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link[0])).addCategory(Intent.CATEGORY_BROWSABLE);
            // Resolved through the app's manifest intent filters, not chosen by the test.
            String screen = context().getPackageManager().resolveActivity(view, 0).activityInfo.name;
            @SuppressWarnings("unchecked") Class<? extends android.app.Activity> type =
                    (Class<? extends android.app.Activity>) Class.forName(screen);
            // setClassName makes the intent explicit for buildActivity while keeping its data URI.
            final android.app.Activity opened = Robolectric.buildActivity(type, view.setClassName(context(), screen)).setup().get();
            final TextView name = opened.findViewById(type == ShowActivity.class ? R.id.Product_Name : R.id.ProfileName);
            // The show name or profile name appears once the screen has loaded its record.
            idleUntil(() -> link[1].contentEquals(name.getText()));
        }
    }

    @Test
    @Config(shadows = FixedGeocoder.class)
    public void job23ExploreLocationSavesCityAndMovesTopic() throws Exception {
        // The static field persists across tests, so it is cleared before this run.
        FixedGeocoder.asked = null;
        // Seeds the saved location that the location sheet should display.
        SessionPrefs ss = login(user("Kiran"));
        ss.SetStringData("CITY", "400001");
        ss.SetStringData("CITY_NAME", "Mumbai");
        ss.SetStringData("ADDRESS_NAME", "Fort, Mumbai");
        // Subscribed beforehand, so the test can check whether this topic is dropped or kept.
        FirebaseMessaging.getInstance().subscribeToTopic("city_400001");
        // Granted so that the location flow can go on to the map screen.
        shadowOf((android.app.Application) context()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        Main2Activity home = Robolectric.buildActivity(Main2Activity.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.action_location);
        // The location menu item shows this dialog sheet.
        android.app.Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("Mumbai", ((TextView) sheet.findViewById(R.id.CityName)).getText().toString());
        assertEquals("Fort, Mumbai", ((TextView) sheet.findViewById(R.id.AddressName)).getText().toString());
        sheet.findViewById(R.id.LocationPick).performClick();
        final Intent[] pick = new Intent[1];
        // Waits for the map screen to start, then captures its intent for both map runs.
        idleUntil(() -> (pick[0] = shadowOf(home).getNextStartedActivity()) != null);
        assertEquals(MapActivity.class.getName(), pick[0].getComponent().getClassName());

        // A point at sea has no address: the saved city and its topic stay.
        MapActivity sea = Robolectric.buildActivity(MapActivity.class, pick[0]).setup().get();
        ((EditText) sea.findViewById(R.id.LatitudeText)).setText("0");
        ((EditText) sea.findViewById(R.id.LongitudeText)).setText("0");
        sea.findViewById(R.id.UseLocationButton).performClick();
        // Robolectric does not pass results between separately built activities, so the map's
        // result is handed to home by hand.
        shadowOf(home).receiveResult(pick[0], shadowOf(sea).getResultCode(), shadowOf(sea).getResultIntent());
        // FixedGeocoder records the thread that called it. The test waits until it has been
        // called.
        idleUntil(() -> FixedGeocoder.asked != null);
        // Waits up to 15 seconds for that thread to end, then idles the main looper to run
        // whatever it posted.
        FixedGeocoder.asked.join(15000);
        shadowOf(Looper.getMainLooper()).idle();
        // Because the geocoder returned no address, the saved city is unchanged.
        assertEquals("400001", ss.GetStringData("CITY"));
        assertTrue(topics().contains("city_400001"));

        // A second map screen, built from the same pick intent and this time on land.
        MapActivity map = Robolectric.buildActivity(MapActivity.class, pick[0]).setup().get();
        ((EditText) map.findViewById(R.id.LatitudeText)).setText("12.97");
        ((EditText) map.findViewById(R.id.LongitudeText)).setText("77.59");
        map.findViewById(R.id.UseLocationButton).performClick();
        shadowOf(home).receiveResult(pick[0], shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        // Waits for the postal code from FixedGeocoder to be saved as the city.
        idleUntil(() -> "560001".equals(ss.GetStringData("CITY")));
        // the geocoder, which may ask the network, was not asked on the main thread
        assertNotEquals(Looper.getMainLooper().getThread(), FixedGeocoder.asked);
        // Locality and first address line are stored under their own keys.
        assertEquals("Bengaluru", ss.GetStringData("CITY_NAME"));
        assertEquals("MG Road, Bengaluru", ss.GetStringData("ADDRESS_NAME"));
        // The city topic moves from the old postal code to the new one.
        assertTrue(topics().contains("city_560001"));
        assertFalse(topics().contains("city_400001"));
    }
    //endregion

    //region Rule tests
    @Test
    public void commentParsingSkipsOnlyABadRecord() throws Exception {
        // Logs in as "1", which equals c_user_id in the first record below.
        login("1");
        Map<String, String> replies = new HashMap<>();
        // Three records separated by "|". The middle one has a c_date_time that is not a number.
        replies.put("GetComments.php", "{\"id\":\"7\",\"c_comment\":\"First\",\"c_date_time\":\"1700049600\",\"c_user_id\":\"1\",\"user_name\":\"Me\",\"user_pic\":\"a.jpg\",\"admin_user\":\"1\"}"
                        + "|{\"id\":\"8\",\"c_comment\":\"Bad date\",\"c_date_time\":\"yesterday\",\"c_user_id\":\"2\",\"user_name\":\"X\",\"user_pic\":\"b.jpg\",\"admin_user\":\"0\"}"
                        + "|{\"id\":\"9\",\"c_comment\":\"After\",\"c_date_time\":\"1700049600\",\"c_user_id\":\"2\",\"user_name\":\"X\",\"user_pic\":\"b.jpg\",\"admin_user\":\"0\"}");
        // The relay answers the first GetComments request with this text instead of the backend's
        // reply.
        relay(replies);
        ComentsActivity comments = Robolectric.buildActivity(ComentsActivity.class,
                new Intent(context(), ComentsActivity.class).putExtra("PID", "5")).setup().get();
        // Two rows: only the bad middle record is dropped, and the record after it still shows.
        List<View> rows = rows(comments, 2);
        assertEquals("First", text(rows.get(0), R.id.CommentText));
        assertEquals("After", text(rows.get(1), R.id.CommentText));
        assertEquals("Nov 15, 2023", text(rows.get(0), R.id.CommentDateTime));
        // Options shows on the row whose c_user_id matches the logged-in id.
        assertEquals(View.VISIBLE, rows.get(0).findViewById(R.id.CommentOptions).getVisibility());
        // The first request asks for comments of PID "5" from offset 0.
        assertTrue(request("GetComments.php").contains("&oid=5&") && request("GetComments.php").contains("&lim=0&"));
    }

    @Test
    public void urlPatternsMatchOnlyTheAppsOwnLinks() {
        // Spaces around the link, a www host, a port, a trailing slash and a query still match.
        // Group 6 holds the screen type and group 7 the id.
        Matcher m = URLPatterns.letsPlanMatcher(" http://www.app.example:8080/LetsPlan/Plan/42/?ref=x ");
        assertEquals("Plan", m.group(6));
        assertEquals("42", m.group(7));
        // A fragment after the id is accepted.
        assertTrue(URLPatterns.isLetsPlanPattern("https://server.example/LetsPlan/Show/7#top"));
        // Each of these is rejected: null, an unknown type, a path without the LetsPlan segment, a
        // missing id, a non-http scheme and an extra path segment.
        for (String other : new String[]{null, "https://server.example/LetsPlan/Post/7", "https://server.example/Show/7",
                "https://server.example/LetsPlan/Show/", "ftp://server.example/LetsPlan/Show/7", "https://x/LetsPlan/Show/7/8"})
            assertFalse(other, URLPatterns.isLetsPlanPattern(other));
    }

    @Test
    public void notificationTypesPickScreenAndCount() throws Exception {
        SessionPrefs ss = login("1");
        // Starts the counter at 0, so the values asserted below are counted from this test alone.
        ss.SetIntData("NOTIFICATIONS_COUNT", 0);
        String base = "https://app.example/LetsPlan/";
        // A PostNotification with a Profile link opens ProfileActivity with the id in PID.
        Intent tap = tap(deliver(message("PostNotification", base + "Profile/3")));
        assertEquals(ProfileActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("3", tap.getStringExtra("PID"));
        // The intent replaces the task instead of stacking on top of it.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, tap.getFlags());
        // A link that is not the app's own is opened as plain view data.
        assertEquals(Uri.parse("https://example.org/news"), tap(deliver(message("PostNotification", "https://example.org/news"))).getData());
        // Both PostNotifications raised the count, so it went from 0 to 2.
        assertEquals(2, ss.GetIntData("NOTIFICATIONS_COUNT"));

        tap = tap(deliver(message("PlanNotification", base + "Plan/4")));
        assertEquals(PlanActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("4", tap.getStringExtra("idOfPost"));
        // A PlanNotification whose link is not a Plan link falls back to a view intent with no
        // component.
        tap = tap(deliver(message("PlanNotification", base + "Show/4")));
        assertNull(tap.getComponent());
        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        tap = tap(deliver(message("AppNotification", base + "Show/4")));
        assertEquals(Uri.parse(base + "Show/4"), tap.getData());
        // Plan and App notifications leave the count at 2.
        assertEquals(2, ss.GetIntData("NOTIFICATIONS_COUNT"));

        // A PostResponseNotification posts nothing, yet it raises the count to 3.
        assertTrue(deliver(message("PostResponseNotification", base + "Show/4")).isEmpty());
        assertEquals(3, ss.GetIntData("NOTIFICATIONS_COUNT"));
    }
    //endregion

    //region Helpers
    /** A user made as the profile form would, returning its id. */
    private static String user(String name) throws Exception {
        // Sends every profile form field, mostly empty, and reads the new id from the JSON reply.
        return new JSONObject(post("InsertUser.php", "UN", name, "UD", "", "UCAT", "", "UC", "90000" + (++phone),
                "CC", "91", "UP", "", "LAT", "", "LON", "", "ADDR", "", "CITY", "", "APPO", "0", "APPO_JSON", "")).getString("id");
    }

    private static String show(String owner, String name) throws Exception {
        // Always creates a show with no images, category Play and SHOW_DATA.
        return new JSONObject(post("InsertShow.php", "user_id", owner, "images_len", "0", "show_name", name, "show_text", "",
                "show_cate", "Play", "show_address", "", "show_city", "", "show_data", SHOW_DATA, "images_array", "")).getString("id");
    }

    /**
     * Used by the relay to forward a request to the backend at the same path.
     */
    private static String send(String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes("UTF-8"));
        }
        // getInputStream throws on an error status. The relay catches that and answers 500.
        return read(c.getInputStream());
    }

    private static String read(InputStream in) {
        // "\A" matches only at the start of input, so a single token holds the whole stream. An
        // empty stream gives "".
        Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }

    /**
     * Points the app at a relay on a free port that records each request as "endpoint?&form&", answers the first
     * request to each endpoint in replies itself and hands every other request on to the stand-in.
     */
    private void relay(final Map<String, String> replies) throws Exception {
        // Port 0 lets the system choose a free port, which is read back when the app is pointed
        // here.
        relay = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        relay.createContext("/", ex -> {
            try {
                // Only the last path segment is kept as the endpoint name, so requests are matched
                // by name and not by full path.
                String path = ex.getRequestURI().getPath(), name = path.substring(path.lastIndexOf('/') + 1);
                String body = read(ex.getRequestBody());
                // For example, the body "UID=3&TOKEN=x" becomes
                // "InsertFBToken.php?&UID=3&TOKEN=x&". The "&" on both sides lets "&key=value&"
                // match one whole field.
                seen.add(name + "?&" + URLDecoder.decode(body, "UTF-8") + "&");
                // remove makes a fixed reply apply only to the first request to that endpoint.
                // Later requests go to the backend.
                String canned = replies.remove(name);
                byte[] reply = (canned != null ? canned : send(path, body)).getBytes("UTF-8");
                // Keeps the app's HTTP stack from reusing an earlier reply.
                ex.getResponseHeaders().set("Cache-Control", "no-store");
                // For HttpServer, -1 means no response body. An empty reply therefore sends
                // headers only.
                ex.sendResponseHeaders(200, reply.length == 0 ? -1 : reply.length);
                ex.getResponseBody().write(reply);
            } catch (Exception e) {
                // Any failure, including a backend error status, becomes a 500 with no body.
                ex.sendResponseHeaders(500, -1);
            }
            // Closing the exchange finishes the response on both paths.
            ex.close();
        });
        relay.start();
        // From now on the app sends its requests to the relay.
        System.setProperty("letsplan.server", "http://127.0.0.1:" + relay.getAddress().getPort());
    }

    /** The first recorded request to the endpoint. */
    private String request(String endpoint) {
        // The "?" after the name keeps one endpoint from matching another whose name merely starts
        // the same way.
        for (String r : seen)
            if (r.startsWith(endpoint + "?"))
                return r;
        // An empty string instead of null makes a contains check fail as an assertion rather than
        // throw.
        return "";
    }

    private int count(String endpoint) {
        int n = 0;
        for (String request : seen)
            n += request.startsWith(endpoint + "?") ? 1 : 0;
        return n;
    }

    /** Waits until the comments list shows n rows and returns them in order. */
    private static List<View> rows(ComentsActivity comments, final int n) throws Exception {
        // Looks the list up on every pass, because it may not exist until the fragment is
        // attached.
        idleUntil(() -> {
            RecyclerView list = comments.findViewById(R.id.list_recycler_view);
            // Waits for exactly n children, so callers can expect a shrinking list as well as a
            // growing one.
            return list != null && list.getChildCount() == n;
        });
        RecyclerView list = comments.findViewById(R.id.list_recycler_view);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            rows.add(list.getChildAt(i));
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void clickPreference(SettingsActivity settings, final String title) throws Exception {
        // Gets the list view of the preference fragment held in SettingsHolder.
        final RecyclerView list = ((PreferenceFragmentCompat) settings.getSupportFragmentManager()
                .findFragmentById(R.id.SettingsHolder)).getListView();
        final View[] row = new View[1];
        // Retries until a row with this title has been bound. If several rows match, the last one
        // is clicked.
        idleUntil(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView t = list.getChildAt(i).findViewById(android.R.id.title);
                if (t != null && title.contentEquals(t.getText()))
                    row[0] = list.getChildAt(i);
            }
            return row[0] != null;
        });
        row[0].performClick();
    }

    private static Set<String> topics() {
        return FirebaseMessaging.getInstance().getSubscribedTopics();
    }

    /**
     * The type key marks the kind of notification. moredata carries the link, and message holds
     * the title, body and icon JSON.
     */
    private static Map<String, String> message(String type, String link) {
        Map<String, String> data = new HashMap<>();
        data.put(type, "1");
        data.put("moredata", link);
        data.put("message", "{\"title\":\"Jazz Night tonight\",\"body\":\"Starts at 8\",\"icon\":\""
                + ToServer.serverUrl("https://media.example/files/Profile_Pic.jpg") + "\"}");
        return data;
    }

    /** Hands a data message to the app's messaging service, as the push host would; returns the new notifications. */
    private static List<Notification> deliver(Map<String, String> data) {
        NotificationManager nm = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels earlier notifications first, so the returned list holds only this message's
        // notifications.
        nm.cancelAll();
        // Creates the service through Robolectric and calls its handler directly with the data
        // map.
        Robolectric.setupService(FireBaseGetMessage.class).onMessageReceived(new RemoteMessage(data));
        return shadowOf(nm).getAllNotifications();
    }

    private static boolean vibrates(Notification shown) {
        // Vibration is read from the notification's channel, not from the notification itself.
        return ((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotificationChannel(shown.getChannelId()).shouldVibrate();
    }

    private static Intent tap(List<Notification> shown) {
        // Exactly one notification is required before its tap intent is taken.
        assertEquals(1, shown.size());
        return shadowOf(shown.get(0).contentIntent).getSavedIntent();
    }

    /** The device's geocoder, answering one address for any point on land (none at 0, 0; no postal code on the equator). */
    @Implements(Geocoder.class)
    public static class FixedGeocoder {
        /**
         * Volatile, because it is written on whichever thread queries the geocoder and read by the
         * test thread.
         */
        static volatile Thread asked;

        @Implementation
        protected List<Address> getFromLocation(double lat, double lon, int max) {
            asked = Thread.currentThread();
            // The point (0, 0) gets no address at all.
            if (lat == 0 && lon == 0)
                return Collections.emptyList();
            Address a = new Address(Locale.US);
            // Any point off the equator gets postal code "560001". With latitude 0 and nonzero
            // longitude, the address has no postal code.
            if (lat != 0)
                a.setPostalCode("560001");
            a.setLocality("Bengaluru");
            a.setAddressLine(0, "MG Road, Bengaluru");
            return Collections.singletonList(a);
        }
    }
    //endregion
}
