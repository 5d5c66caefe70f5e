package com.mitatra.letsplan;

import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.mitatra.letsplan.apptools.SessionPrefs;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.concurrent.Callable;

import letsplan.backend.BackendServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app's screens in Robolectric against the stand-in backend, started here on a free port
 * with the letsplan.server setting pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static BackendServer server;

    @BeforeClass
    public static void startServer() {
        server = BackendServer.start(0);
        System.setProperty("letsplan.server", "http://127.0.0.1:" + server.port());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty("letsplan.server");
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Logs in as the given user id, as a saved profile would. */
    protected static SessionPrefs login(String id) {
        SessionPrefs sp = new SessionPrefs(context());
        sp.SetBoolData("LOGIN", true);
        sp.SetStringData("LOGINID", id);
        return sp;
    }

    /** Posts form data to the stand-in as the app does; null when it answers other than 200. */
    protected static String post(String endpoint, String... keysAndValues) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < keysAndValues.length; i += 2)
            body.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=').append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/LetsPlan/" + endpoint).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        if (c.getResponseCode() != 200)
            return null;
        try (Scanner s = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }

    /** Idles the main looper (where Volley and Glide deliver) until the condition holds. */
    protected static void idleUntil(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call())
                return;
            assertTrue("timed out waiting", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
        }
    }

    /** Scrolls a list to its end and, before the next page can come, a little up and down again. */
    protected static void nudgeAtEnd(RecyclerView list) throws Exception {
        list.scrollBy(0, 10000);
        list.scrollBy(0, -10);
        list.scrollBy(0, 10);
        // Had the list asked twice, both replies would be waiting by now.
        Thread.sleep(500);
    }
}
