/*
 * Checks the parsing, serialising and lookup rules under the profile screens, under Robolectric.
 * owner() builds an owner record with every key present, and each case changes one key to show how
 * getSerializeOwner fills defaults or rejects the record. SCHEDULE is parsed, written back with
 * getJsonizeObjectSchedule and parsed again to show nothing is lost. AesCipher is checked for
 * round trips and for rejected input. ArrayContains lookups run over DayScheduleView lists built
 * in a UDActivity.
 */
package com.mitatra.letsplan;

import com.mitatra.letsplan.apptools.GetPostDataFromJSON;
import com.mitatra.letsplan.dataclasses.ArrayContains;
import com.mitatra.letsplan.dataclasses.OwnerData;
import com.mitatra.letsplan.dataclasses.ScheduleData;
import com.mitatra.letsplan.security.AesCipher;
import com.mitatra.letsplan.uicomponents.DayScheduleView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules under sign-up, profiles and appointments: owner and schedule JSON, the cipher, day lookups. */
@RunWith(RobolectricTestRunner.class)
public class ProfileRulesTest {

    /**
     * SCHEDULE has no timeZone key, stores timePerAppointment as the string "30", and leaves
     * toDate empty. Its TUE entry has no auto-accept, time, price or slot keys, so it exercises
     * the defaults.
     */
    static final String SCHEDULE = "{\"fromDate\":\"5-3-2031\",\"toDate\":\"\",\"daySchedules\":[{\"day\":\"MON\",\"from\":\"9:0\","
            + "\"to\":\"14:30\",\"dayTimings\":[{\"fromTime\":\"16:0\",\"toTime\":\"18:0\"}],\"autoAcceptSlot\":\"1\","
            + "\"timePerAppointment\":\"30\",\"pricePerAppointment\":200,\"slotsPerAppointment\":2},"
            + "{\"day\":\"TUE\",\"from\":\"10:5\",\"to\":\"11:0\",\"dayTimings\":[]}]}";

    private static JSONObject owner() throws Exception {
        JSONObject o = new JSONObject();
        // Every key is first set to "", so only the values each test puts or removes decide the
        // result.
        for (String key : Arrays.asList("user_description", "user_contact", "user_cc", "user_rating", "user_city",
                "user_addr", "user_latitude", "user_longitude", "user_category", "user_subs", "user_appointments"))
            o.put(key, "");
        return o.put("id", "7").put("user_name", "Asha").put("user_pic", "a.jpg").put("user_cat", "1")
                .put("user_approve", "1").put("user_schedule", SCHEDULE);
    }

    @Test
    public void ownerRecordParsesWithDefaultsAndRefusesMissingKeys() throws Exception {
        // user_subs "12" and sub_stat "1" are added on top of the base record.
        OwnerData o = GetPostDataFromJSON.getSerializeOwner(owner().put("user_subs", "12").put("sub_stat", "1").toString());
        assertEquals("7", o.getOwnerId());
        // The bare file name gets a prefix ending in "/files/".
        assertTrue(o.getOwnerImage().endsWith("/files/a.jpg"));
        assertTrue(o.isOwnerVerified() && o.isOwnerSubscribed() && o.isOwnerAppointementsAllow());
        // "12" is parsed to 12. The empty rating becomes 0 and the empty category becomes "Other".
        assertEquals(12, o.getOwnerSubscribers());
        assertEquals(0f, o.getOwner_rating(), 0);
        assertEquals("Other", o.getOwnerCategory());
        assertEquals("MON", o.getOwnerScheduleData().getDaySchedules().get(0).getDay());

        // user_cat "true" is not "1", so the owner is not verified; without sub_stat the owner is
        // not subscribed. An empty user_schedule gives a null schedule.
        o = GetPostDataFromJSON.getSerializeOwner(owner().put("user_cat", "true").put("user_schedule", "").toString());
        assertFalse(o.isOwnerVerified() || o.isOwnerSubscribed());
        assertNull(o.getOwnerScheduleData());

        JSONObject missing = owner();
        missing.remove("user_approve");
        // A missing key, or a subscriber count that is not an integer such as "1.5", makes the
        // whole owner parse return null.
        assertNull(GetPostDataFromJSON.getSerializeOwner(missing.toString()));
        assertNull(GetPostDataFromJSON.getSerializeOwner(owner().put("user_subs", "1.5").toString()));
    }

    @Test
    public void scheduleReadsWritesAndReadsBack() throws Exception {
        ScheduleData s = GetPostDataFromJSON.getSerializeSchedule(SCHEDULE);
        // With no timeZone key, the time zone defaults to "UTC".
        assertEquals("UTC", s.getTimeZone());
        Calendar from = s.getFromDateCalendar();
        assertEquals(Arrays.asList(2031, Calendar.MARCH, 5), Arrays.asList(from.get(Calendar.YEAR), from.get(Calendar.MONTH), from.get(Calendar.DAY_OF_MONTH)));
        // The empty toDate yields a date about 100 days from now. Integer division of milliseconds
        // by 86400000 truncates to whole days, so 99 or 100 is accepted.
        long days = (s.getToDateCalendar().getTimeInMillis() - System.currentTimeMillis()) / 86400000L;
        assertTrue(days >= 99 && days <= 100);

        // A write then read back; the checks below show the fields survive it.
        s = GetPostDataFromJSON.getSerializeSchedule(GetPostDataFromJSON.getJsonizeObjectSchedule(s));
        ScheduleData.DaySchedule mon = s.getDaySchedules().get(0), tue = s.getDaySchedules().get(1);
        assertEquals("5-3-2031", s.getFromDate());
        // "9:0" and "14:30" are split into hours and minutes: 9, 0, 14, 30.
        assertEquals(Arrays.asList(9, 0, 14, 30), Arrays.asList(mon.getDayTiming().getFromHours(), mon.getDayTiming().getFromMins(),
                mon.getDayTiming().getToHours(), mon.getDayTiming().getToMins()));
        // 14:30 is rendered in zero-padded 12-hour form as "02:30 PM".
        assertEquals("02:30 PM", mon.getDayTiming().getTo12HrsTime());
        assertEquals("16:0", mon.getDayTimings().get(0).getFromTime());
        // The string "30" is read as the number 30, like the numeric price and slot count.
        assertEquals(Arrays.asList(30, 200, 2), Arrays.asList(mon.getTimePerAppointment(), mon.getPricePerAppointment(), mon.getSlotsPerAppointment()));
        assertTrue(mon.isAutoAcceptSlot());
        assertFalse(tue.isAutoAcceptSlot());
        assertEquals(5, tue.getDayTiming().getFromMins());
        // TUE's missing keys default to auto-accept off and 0 minutes per appointment.
        assertEquals(0, tue.getTimePerAppointment());

        // A time value that is not a number, or a schedule without daySchedules, makes the parse
        // return null.
        assertNull(GetPostDataFromJSON.getSerializeSchedule(SCHEDULE.replace("\"30\"", "\"half\"")));
        assertNull(GetPostDataFromJSON.getSerializeSchedule("{\"fromDate\":\"\"}"));
    }

    @Test
    public void cipherRoundTripsAndRefusesBadInput() {
        String sealed = AesCipher.encrypt("key", "{\"id\":\"42\",\"name\":\"Zoë\"}").getData();
        assertEquals("{\"id\":\"42\",\"name\":\"Zoë\"}", AesCipher.decrypt("key", sealed).getData());
        // Encrypting the same text twice gives two different results, while both decrypt to the
        // same text.
        assertFalse(sealed.equals(AesCipher.encrypt("key", "{\"id\":\"42\",\"name\":\"Zoë\"}").getData()));
        // A wrong key, text that is not cipher output, or a truncated ciphertext each decrypt to
        // "" rather than throwing.
        assertEquals("", AesCipher.decrypt("other key", sealed).getData());
        assertEquals("", AesCipher.decrypt("key", "not a ticket!").getData());
        assertEquals("", AesCipher.decrypt("key", sealed.substring(0, 20)).getData());
    }

    @Test
    public void dayScheduleViewsAreFoundByDay() {
        // DayScheduleView needs an activity context, so a UDActivity is built first.
        UDActivity activity = Robolectric.buildActivity(UDActivity.class).setup().get();
        ArrayList<DayScheduleView> views = new ArrayList<>();
        for (String day : Arrays.asList("MON", "WED"))
            views.add(new DayScheduleView(new ScheduleData.DaySchedule(day), activity));
        // Lookups go by each view's day, in list order: "WED" is at index 1.
        assertEquals(1, ArrayContains.indexOfDayScheduleView(views, "WED"));
        assertTrue(ArrayContains.isDayScheduleViewsContains(views, "MON"));
        assertFalse(ArrayContains.isDayScheduleViewsContains(views, "TUE"));
        // A null day matches no view and gives -1.
        assertEquals(-1, ArrayContains.indexOfDayScheduleView(views, null));
    }
}
