/*
 * Converts between JSON text and the app's plan, show, owner and schedule objects using org.json.
 * Each reader parses one JSONObject, copies its string fields into setters, turns numeric strings
 * into int, long or float, and puts 0 or "Other" in place of a blank field. A missing key or an
 * unparsable number throws inside the reader's catch-all, so the reader returns null rather than a
 * partly filled object. getSerializeShow and getSerializeOwner keep a nested schedule string raw
 * and also pass it to getSerializeShowSchedule or getSerializeSchedule. The two writers emit the
 * key layout that their matching readers expect.
 */
package com.mitatra.letsplan.apptools;

import com.mitatra.letsplan.dataclasses.OwnerData;
import com.mitatra.letsplan.dataclasses.PlanData;
import com.mitatra.letsplan.dataclasses.ScheduleData;
import com.mitatra.letsplan.dataclasses.ShowsData;
import com.mitatra.letsplan.dataclasses.ShowsScheduleData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class GetPostDataFromJSON
{
    /**
     * Reads one plan record. Every key read here is required, so a record lacking any one of them,
     * such as show_pic, gives null.
     */
    public static PlanData getSerializePlan(String jsonData) {
        try{
            PlanData mPlan = new PlanData();
            JSONObject obj = new JSONObject(jsonData);
            mPlan.setPlanId(obj.getString("id"));
            mPlan.setPlan_user(obj.getString("plan_user"));
            mPlan.setPlan_owner(obj.getString("plan_owner"));
            // The display name depends on plan_type: "1" gives "Appointment with " plus user_name,
            // "3" gives "Booked Ticket for " plus show_name, and any other type keeps plan_name as
            // stored.
            if(obj.getString("plan_type").equals("1"))
                mPlan.setPlanName("Appointment with " + obj.getString("user_name"));
            else if(obj.getString("plan_type").equals("3"))
                mPlan.setPlanName("Booked Ticket for " + obj.getString("show_name"));
            else mPlan.setPlanName(obj.getString("plan_name"));
            mPlan.setPlanDescription(obj.getString("plan_description"));
            mPlan.setUser_name(obj.getString("user_name"));
            mPlan.setUser_pic(obj.getString("user_pic"));
            mPlan.setPlanTime(obj.getString("plan_time"));
            // A blank rating becomes 0. A non-blank value that is not a number throws
            // NumberFormatException, which turns the whole result into null.
            mPlan.setUser_rating(!obj.getString("user_rating").trim().isEmpty()?
                    Float.parseFloat(obj.getString("user_rating")) : 0);
            // Both values must be integer strings, such as "2" giving 2. A blank value throws
            // here, unlike the rating above.
            mPlan.setPlanStatus(Integer.parseInt(obj.getString("plan_status")));
            mPlan.setPlanType(Integer.parseInt(obj.getString("plan_type")));
            mPlan.setUser_addr(obj.getString("user_addr"));
            mPlan.setUser_category(obj.getString("user_category").trim().equals("")?"Other" :
                    obj.getString("user_category"));
            // Only the exact string "1" marks the user as verified; "0", "" or "true" all give
            // false.
            mPlan.setUser_verified(obj.getString("user_cat").equals("1"));
            mPlan.setShowId(obj.getString("plan_show"));
            mPlan.setShowName(obj.getString("show_name"));
            mPlan.setShowOwner(obj.getString("show_owner"));
            mPlan.setShowAddr(obj.getString("show_addr"));
            mPlan.setShowCategory(!obj.getString("show_category").trim().isEmpty()?
                    obj.getString("show_category"):"Other");
            mPlan.setShowPic(obj.getString("show_pic"));
            // Set to true for every plan this method returns.
            mPlan.setPlanUser(true);
            return mPlan;
        }catch(Exception e){return null;}
    }

    /**
     * Reads one show record together with its nested schedule. sub_stat is the only key here that
     * is checked with has(); every other key must be present.
     */
    public static ShowsData getSerializeShow(String jsonData){
        try{
            ShowsData mShow = new ShowsData();

            JSONObject obj = new JSONObject(jsonData);

            mShow.setId(obj.getString("id"));
            mShow.setShow_name(obj.getString("show_name"));
            mShow.setShow_desc(obj.getString("show_desc"));
            mShow.setShow_owner(obj.getString("show_owner"));
            mShow.setShow_ownerName(obj.getString("user_name"));
            mShow.setShow_ownerImage(obj.getString("user_pic"));
            mShow.setShow_ownerAddr(obj.getString("show_addr"));
            mShow.setShow_ownerCity(obj.getString("show_city"));
            mShow.setShowCategory(obj.getString("show_category").trim().isEmpty()?"Other":
                    obj.getString("show_category"));
            mShow.setShow_ownerCat(!obj.getString("user_category").trim().isEmpty()?
                    obj.getString("user_category") : "Other");
            mShow.setShowOwnerRating(!obj.getString("user_rating").trim().isEmpty()?
                    Float.parseFloat(obj.getString("user_rating")) : 0);
            mShow.setVerifiedUser(obj.getString("user_cat").equals("1"));
            // A missing sub_stat means not subscribed.
            mShow.setOwnerSubscribed(obj.has("sub_stat")?obj.getString("sub_stat").equals("1") : false);
            mShow.setOwnerSubscribers(!obj.getString("user_subs").trim().isEmpty()?
                    Integer.parseInt(obj.getString("user_subs")) : 0);
            mShow.setShow_data(obj.getString("show_data"));
            // The nested reader catches its own errors and returns null, so a bad show_data still
            // yields a show, with a null schedule and the raw string kept from the line above.
            mShow.setShowsScheduleData(getSerializeShowSchedule(obj.getString("show_data")));
            // show_time is parsed as a long, and a blank value becomes 0.
            mShow.setShow_time(!obj.getString("show_time").trim().isEmpty()?
                    Long.parseLong(obj.getString("show_time")) : 0);
            mShow.setShowUser(obj.getString("show_user").equals("1"));

            // Each element must be an object with img_link. Any other element fails the cast and
            // the whole show becomes null. An empty array gives an empty image list.
            JSONArray array = obj.getJSONArray("image_array");
            ArrayList<String> arr = new ArrayList<>();
            for(int j=0;j<array.length();j++)
            arr.add(((JSONObject)array.get(j)).getString("img_link"));

            mShow.setShow_images(arr);
            return mShow;
        }catch(Exception e){return null;}
    }

    /**
     * Writes show timings in the layout getSerializeShowSchedule reads. A null schedule gives
     * null, and any exception while building the object also gives null.
     */
    public static String getJsonizeObjectShowTimings (ShowsScheduleData objectSchedule) {
        if(objectSchedule == null) return null;
        try{
            JSONObject obj = new JSONObject();
            obj.put("fromDate",objectSchedule.getShowFromDate());
            // A missing to date is written as "", which the reader takes as the from date; put of
            // a null value would drop the key the reader requires.
            obj.put("toDate",objectSchedule.getShowToDate() == null ? "" : objectSchedule.getShowToDate());
            obj.put("showPrice",objectSchedule.getShowPrice());
            obj.put("showCurrency",objectSchedule.getShowCurency());
            obj.put("showTickets",objectSchedule.getShowTickets());
            obj.put("showTickets",objectSchedule.getShowTickets());
            JSONArray array = new JSONArray();
            // Times are written in list order, which the reader keeps when it reads them back.
            for(String timing : objectSchedule.getShowTimes()){
                array.put(timing);
            }
            obj.put("showTimes",array);
            return obj.toString();
        }catch(Exception e){
            return null;
        }
    }

    /**
     * Reads the show-timing JSON written by getJsonizeObjectShowTimings. Any missing key or bad
     * number gives null.
     */
    public static ShowsScheduleData getSerializeShowSchedule(String shows){
        try{
            ShowsScheduleData data = new ShowsScheduleData();
            JSONObject objectSchedule = new JSONObject(shows);
            data.setShowFromDate(objectSchedule.getString("fromDate"));
            // A blank toDate takes the fromDate value. For example, fromDate "A" with toDate " "
            // sets both dates to "A", so a one-day show has equal dates.
            data.setShowToDate(objectSchedule.getString("toDate").trim().isEmpty()?
                    objectSchedule.getString("fromDate") : objectSchedule.getString("toDate"));
            // Price and ticket count must be integer strings. "12.5" throws here and the whole
            // result becomes null.
            data.setShowPrice(Integer.parseInt(objectSchedule.getString("showPrice")));
            data.setShowCurency(objectSchedule.getString("showCurrency"));
            data.setShowTickets(Integer.parseInt(objectSchedule.getString("showTickets")));
            JSONArray timings = objectSchedule.getJSONArray("showTimes");
            ArrayList<String> listTimings  = new ArrayList<>();
            for(int i=0; i<timings.length();i++){
                listTimings.add(timings.getString(i));
            }
            data.setShowTimes(listTimings);
            return data;
        }catch(Exception e){
            return null;
        }
    }

    /**
     * Reads one owner record with its weekly schedule. rating_status, rating_users and sub_stat
     * are the only keys that may be absent.
     */
    public static OwnerData getSerializeOwner(String jsonData) {
        try{
            OwnerData mOwner = new OwnerData();
            JSONObject obj = new JSONObject(jsonData);
            mOwner.setOwnerId(obj.getString("id"));
            mOwner.setOwnerName(obj.getString("user_name"));
            mOwner.setOwnerDescription(obj.getString("user_description"));
            mOwner.setOwnerImage(obj.getString("user_pic"));
            mOwner.setOwnerContact(obj.getString("user_contact"));
            mOwner.setOwner_cc(obj.getString("user_cc"));
            mOwner.setOwnerVerified(obj.getString("user_cat").equals("1"));
            mOwner.setOwner_rating(!obj.getString("user_rating").trim().isEmpty()?
                    Float.parseFloat(obj.getString("user_rating")) : 0);
            // The nested ternary gives 0 when the key is absent and 0 when it is blank, and
            // otherwise parses the value. rating_users below follows the same rule.
            mOwner.setUser_rating(obj.has("rating_status") ? !obj.getString("rating_status").trim().isEmpty() ?
                    Float.parseFloat(obj.getString("rating_status")) : 0 : 0);
            mOwner.setRating_users(obj.has("rating_users") ? !obj.getString("rating_users").trim().isEmpty() ?
                    Integer.parseInt(obj.getString("rating_users")) : 0 : 0);
            mOwner.setOwnerCity(obj.getString("user_city"));
            mOwner.setOwnerAddress(obj.getString("user_addr"));
            mOwner.setOwnerLatitude(obj.getString("user_latitude"));
            mOwner.setOwnerLongitude(obj.getString("user_longitude"));
            mOwner.setOwnerCategory(obj.getString("user_category").trim().isEmpty()?"Other":
                    obj.getString("user_category"));
            mOwner.setOwnerSubscribed(obj.has("sub_stat")?obj.getString("sub_stat").equals("1") : false);
            mOwner.setOwnerSubscribers(!obj.getString("user_subs").trim().isEmpty()?
                    Integer.parseInt(obj.getString("user_subs")) : 0);
            mOwner.setOwnerAppointements(!obj.getString("user_appointments").trim().isEmpty()?
                    Integer.parseInt(obj.getString("user_appointments")) : 0);
            mOwner.setOwnerAppointementsAllow(obj.getString("user_approve").equals("1"));
            mOwner.setOwnerSchedule(obj.getString("user_schedule"));
            // A bad schedule string leaves a null schedule but still returns the owner, because
            // getSerializeSchedule returns null instead of throwing.
            mOwner.setOwnerScheduleData(getSerializeSchedule(obj.getString("user_schedule")));

            return mOwner;
        }catch(Exception e){return null;}
    }

    //Serialize Schedule
    public static ScheduleData getSerializeSchedule(String dataSchedule) {
        // Reads the weekly schedule written by getJsonizeObjectSchedule. daySchedules and each
        // day's day, from, to and dayTimings are required, while the other keys are optional.
        try{
            ScheduleData scheduleData = new ScheduleData();
            ScheduleData.DaySchedule daySchedule;
            ScheduleData.DaySchedule.DayTimings dayTiming;
            ScheduleData.DaySchedule.DayTimings fullTiming;
            JSONObject obj = new JSONObject(dataSchedule);
            JSONArray array = obj.getJSONArray("daySchedules");

            // A schedule with no timeZone is treated as UTC.
            scheduleData.setTimeZone(obj.has("timeZone")?obj.getString("timeZone"):"UTC");

            // Dates are set only when present, so absent ones keep whatever ScheduleData holds by
            // default.
            if(obj.has("fromDate"))
                scheduleData.setFromDate(obj.getString("fromDate"));
            if(obj.has("toDate"))
                scheduleData.setToDate(obj.getString("toDate"));

            for (int i=0;i<array.length();i++) {
                daySchedule = new ScheduleData.DaySchedule();
                JSONObject days = array.getJSONObject(i);
                daySchedule.setDay(days.getString("day"));
                // The day's own from/to pair becomes its single overall span, separate from the
                // list of slots read next.
                dayTiming = new ScheduleData.DaySchedule.DayTimings();

                dayTiming.setFromTime(days.getString("from"));
                dayTiming.setToTime(days.getString("to"));

                daySchedule.setDayTiming(dayTiming);

                JSONArray timings = days.getJSONArray("dayTimings");
                // Each slot is appended, in array order, to the list returned by getDayTimings.
                for(int z=0; z<timings.length(); z++){
                    fullTiming = new ScheduleData.DaySchedule.DayTimings();
                    fullTiming.setFromTime(timings.getJSONObject(z).getString("fromTime"));
                    fullTiming.setToTime(timings.getJSONObject(z).getString("toTime"));
                    daySchedule.getDayTimings().add(fullTiming);
                }

                // Per-day settings are set only when present. autoAcceptSlot is true only for "1",
                // which matches what the writer emits.
                if(days.has("autoAcceptSlot"))
                    daySchedule.setAutoAcceptSlot(days.getString("autoAcceptSlot").equals("1"));
                if(days.has("timePerAppointment"))
                    daySchedule.setTimePerAppointment(Integer.parseInt(days.getString("timePerAppointment")));
                if(days.has("pricePerAppointment"))
                    daySchedule.setPricePerAppointment(Integer.parseInt(days.getString("pricePerAppointment")));
                if(days.has("slotsPerAppointment"))
                    daySchedule.setSlotsPerAppointment(Integer.parseInt(days.getString("slotsPerAppointment")));

                scheduleData.getDaySchedules().add(daySchedule);
            }

            return scheduleData;
        }catch(Exception e){return null;}
    }

    /**
     * Writes a schedule as JSON in the layout getSerializeSchedule reads. Any exception, such as a
     * day whose getDayTiming is null, gives null.
     */
    public static String getJsonizeObjectSchedule(ScheduleData objectSchedule) {
        try{
            JSONObject obj = new JSONObject();
            JSONArray schedule = new JSONArray();

            // org.json drops a key that is put with a null value. A null time zone therefore reads
            // back as UTC, and null dates read back as unset.
            obj.put("timeZone",objectSchedule.getTimeZone());

            obj.put("fromDate",objectSchedule.getFromDate());
            obj.put("toDate",objectSchedule.getToDate());

            for (ScheduleData.DaySchedule daySchedule : objectSchedule.getDaySchedules()) {
                JSONObject days = new JSONObject();
                days.put("day",daySchedule.getDay());

                days.put("from", daySchedule.getDayTiming().getFromTime());
                days.put("to",daySchedule.getDayTiming().getToTime());

                JSONArray dayTimings = new JSONArray();
                for(ScheduleData.DaySchedule.DayTimings timings : daySchedule.getDayTimings()){
                    JSONObject oTiming = new JSONObject();
                    oTiming.put("fromTime",timings.getFromTime());
                    oTiming.put("toTime",timings.getToTime());
                    dayTimings.put(oTiming);
                }
                days.put("dayTimings", dayTimings);
                
                // The flag is written as the string "1" or "0" because the reader compares it with
                // "1".
                days.put("autoAcceptSlot", daySchedule.isAutoAcceptSlot() ? "1" : "0");
                days.put("timePerAppointment", daySchedule.getTimePerAppointment());
                days.put("pricePerAppointment", daySchedule.getPricePerAppointment());
                days.put("slotsPerAppointment", daySchedule.getSlotsPerAppointment());

                schedule.put(days);
            }
            obj.put("daySchedules",schedule);
            return obj.toString();
        }catch(Exception e){return null;}
    }

}
