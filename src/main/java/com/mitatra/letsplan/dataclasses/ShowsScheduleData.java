/*
 * Holds a show's run: start and end dates, a zone, daily show times, a price, a ticket count and a
 * currency text. The date setters parse their strings into Calendars at once. The time list setter
 * sorts its list by clock time before storing it, so getters return already-processed values.
 */
package com.mitatra.letsplan.dataclasses;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.TimeZone;

public class ShowsScheduleData {

    String showFromDate, showToDate, timeZoneString;
    TimeZone timeZone;
    ArrayList<String> showTimes = new ArrayList<>();
    int showPrice, showTickets;
    String showCurency;
    Calendar calendarFromDate, calendarToDate;

    public void setShowFromDate(String showFromDate) {
        this.showFromDate = showFromDate;
        // A null or unparsable date leaves the calendar null rather than falling back to today, so
        // callers of getCalendarFromDate and getCalendarToDate must handle null.
        this.calendarFromDate = getDateToCalendar(showFromDate);
    }

    public void setShowToDate(String showToDate) {
        this.showToDate = showToDate;
        this.calendarToDate = getDateToCalendar(showToDate);
    }

    /**
     * The string is stored and parsed as a zone id; an id that TimeZone does not know gives GMT.
     */
    public void setTimeZoneString(String timeZoneString) {
        this.timeZoneString = timeZoneString;
        timeZone = TimeZone.getTimeZone(timeZoneString);
    }

    public void setShowPrice(int showPrice) {
        this.showPrice = showPrice;
    }

    public void setShowTickets(int showTickets) {
        this.showTickets = showTickets;
    }

    public void setShowCurency(String showCurency) {
        this.showCurency = showCurency;
    }

    public void setShowTimes(ArrayList<String> showTimes) {
        // Sorts the caller's list in place by parsed HH:mm time, e.g. "18:30", "09:00", "12:15"
        // becomes "09:00", "12:15", "18:30". Any pair where either string fails to parse compares
        // as equal.
        Collections.sort(showTimes, new Comparator<String>() {
            @Override
            public int compare(String date1, String date2) {
                try {
                    SimpleDateFormat format = new SimpleDateFormat("HH:mm");
                    Date d1 = format.parse(date1);
                    Date d2 = format.parse(date2);
                    return d1.compareTo(d2);
                } catch (ParseException ignored) {
                }

                return 0;
            }
        });
        this.showTimes = showTimes;
    }

    public String getShowFromDate() {
        return showFromDate;
    }

    public String getShowToDate() {
        return showToDate;
    }

    public int getShowPrice() {
        return showPrice;
    }

    public int getShowTickets() {
        return showTickets;
    }

    public String getShowCurency() {
        return showCurency;
    }

    public ArrayList<String> getShowTimes() {
        return showTimes;
    }

    public Calendar getCalendarFromDate() {
        return calendarFromDate;
    }

    public Calendar getCalendarToDate() {
        return calendarToDate;
    }



    /**
     * Returns the zone passed to setTimeZoneString, or the device default zone when none was set.
     */
    public TimeZone getTimeZone() {
        return timeZone != null ? timeZone : TimeZone.getDefault();
    }

    /**
     * Parses dd-MM-yyyy leniently in the device default zone, not the zone from setTimeZoneString.
     * Any exception during parsing makes the result null.
     */
    private Calendar getDateToCalendar(String date) {
        try {
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
            calendar.setTime(format.parse(date));
            return calendar;
        } catch (Exception e) {
        }
        return null;
    }
}
