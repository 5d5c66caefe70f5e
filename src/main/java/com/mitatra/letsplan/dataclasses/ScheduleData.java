/*
 * Models an availability schedule: a date range, a time zone and a list of per-day entries with
 * time ranges and appointment settings. Setting a date string also parses it into a Calendar, and
 * setting the zone string also resolves a TimeZone. The string and its parsed form stay paired
 * only when callers go through those setters. DaySchedule matches entries by day label. DayTimings
 * turns 24-hour strings into 12-hour text and hour and minute numbers when they are set.
 */
package com.mitatra.letsplan.dataclasses;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class ScheduleData {

    String fromDate, toDate, timeZone;
    TimeZone dateTimeZone;
    Calendar fromDateCalendar, toDateCalendar;
    /**
     * Starts as an empty list, so getDaySchedules returns null only if setDaySchedules was given
     * null. setDaySchedules keeps the caller's list object itself.
     */
    ArrayList<DaySchedule> daySchedules = new ArrayList<>();


    public void setDaySchedules(ArrayList<DaySchedule> daySchedule) {
        this.daySchedules = daySchedule;
    }


    //Date Schedule
    public void setFromDate(String fromDate) {
        this.fromDate = fromDate;
        // Uses an offset of 0, so a blank or unparsable start date becomes the current moment.
        setFromDateCalendar(fromDate);
    }

    public void setToDate(String toDate) {
        this.toDate = toDate;
        // A blank or unparsable end date becomes the current moment plus 100 days.
        setToDateCalendar(toDate);
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
        setDateTimeZone(timeZone);
    }

    private void setDateTimeZone(String timeZone) {
        // Unknown ids give GMT. The stored zone is not used when parsing the two dates; those are
        // parsed in the device default zone.
        dateTimeZone = TimeZone.getTimeZone(timeZone);
    }

    private void setFromDateCalendar(String date) {
        fromDateCalendar = getDateToCalendar(date, 0);
    }

    private void setToDateCalendar(String date) {
        toDateCalendar = getDateToCalendar(date, 100);
    }

    /**
     * Null, blank or unparsable input falls back to now plus daysFromCurrentDate and keeps the
     * current time of day, while a parsed date carries midnight. Parsing is lenient by default, so
     * an out-of-range field rolls over instead of failing; day 32, for example, lands in the next
     * month.
     */
    private Calendar getDateToCalendar(String date, int daysFromCurrentDate) {
        Calendar calendar = Calendar.getInstance();
        if (date == null || date.trim().isEmpty()) {
            calendar.add(Calendar.DATE, daysFromCurrentDate);
        } else {
            try {
                SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
                calendar.setTime(format.parse(date));
            } catch (Exception e) {
                calendar.add(Calendar.DATE, daysFromCurrentDate);
            }
        }
        return calendar;
    }

    //Getters
    public String getFromDate() {
        return fromDate;
    }

    public String getToDate() {
        return toDate;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public TimeZone getDateTimeZone() {
        return dateTimeZone;
    }

    public Calendar getFromDateCalendar() {
        return fromDateCalendar;
    }

    public Calendar getToDateCalendar() {
        return toDateCalendar;
    }

    public ArrayList<DaySchedule> getDaySchedules() {
        return daySchedules;
    }


    /**
     * One day's entry: a day label, a single timing and a separate list of timings, plus
     * per-appointment duration, price, slot count and an auto-accept flag. dayTiming and
     * dayTimings are set independently; neither is derived from the other.
     */
    public static class DaySchedule {

        public String day;
        DayTimings dayTiming;
        ArrayList<DayTimings> dayTimings = new ArrayList<>();
        int timePerAppointment, pricePerAppointment, slotsPerAppointment;
        boolean autoAcceptSlot;


        public DaySchedule() {
        }

        public DaySchedule(String day) {
            this.day = day;
        }


        public void setDay(String day) {
            this.day = day;
        }

        public void setDayTiming(DayTimings dayTiming) {
            this.dayTiming = dayTiming;
        }

        public void setDayTimings(ArrayList<DayTimings> dayTimings) {
            this.dayTimings = dayTimings;
        }

        public void setTimePerAppointment(int timePerAppointment) {
            this.timePerAppointment = timePerAppointment;
        }

        public void setPricePerAppointment(int pricePerAppointment) {
            this.pricePerAppointment = pricePerAppointment;
        }

        public void setSlotsPerAppointment(int slotsPerAppointment) {
            this.slotsPerAppointment = slotsPerAppointment;
        }

        public void setAutoAcceptSlot(boolean autoAcceptSlot) {
            this.autoAcceptSlot = autoAcceptSlot;
        }

        public String getDay() {
            return day;
        }

        public DayTimings getDayTiming() {
            return dayTiming;
        }

        public ArrayList<DayTimings> getDayTimings() {
            return dayTimings;
        }

        public int getTimePerAppointment() {
            return timePerAppointment;
        }

        public int getPricePerAppointment() {
            return pricePerAppointment;
        }

        public int getSlotsPerAppointment() {
            return slotsPerAppointment;
        }

        public boolean isAutoAcceptSlot() {
            return autoAcceptSlot;
        }

        /**
         * Compares only the day labels, and also accepts a plain String holding the label. The
         * check runs as this.day.equals(...), so entry.equals("Mon") can be true while
         * "Mon".equals(entry) is false. A null day throws NullPointerException.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj instanceof DaySchedule) {
                DaySchedule otherData = (DaySchedule) obj;
                return this.day.equals(otherData.getDay());
            } else if (obj instanceof String) {
                String otherDay = (String) obj;
                return this.day.equals(otherDay);
            }
            return false;
        }

        /**
         * One time range within a day. Each setter parses a 24-hour HH:mm string and caches the
         * 12-hour text plus hour and minute numbers, which stay in step with the raw strings only
         * when those are changed through the setters.
         */
        public static class DayTimings {

            String fromTime, from12HrsTime, toTime, to12HrsTime;
            Calendar fromTimeCalendar, toTimeCalendar;
            int fromHours, fromMins, toHours, toMins;

            public DayTimings(String fromTime, String toTime) {
                setFromTime(fromTime);
                setToTime(toTime);
            }

            public DayTimings() {

            }

            public void setFromTime(String fromTime) {
                this.fromTime = fromTime;
                // Worked case: "14:05" gives from12HrsTime "02:05 PM" in an English locale,
                // fromHours 14 and fromMins 5. If parsing fails, getTimeCalendar returns null and
                // the next line throws NullPointerException after fromTime has already been
                // stored.
                fromTimeCalendar = getTimeCalendar(fromTime);
                SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
                from12HrsTime = sdf.format(fromTimeCalendar.getTime());
                fromHours = fromTimeCalendar.get(Calendar.HOUR_OF_DAY);
                fromMins = fromTimeCalendar.get(Calendar.MINUTE);
            }

            public void setToTime(String toTime) {
                this.toTime = toTime;
                toTimeCalendar = getTimeCalendar(toTime);
                SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
                to12HrsTime = sdf.format(toTimeCalendar.getTime());
                toHours = toTimeCalendar.get(Calendar.HOUR_OF_DAY);
                toMins = toTimeCalendar.get(Calendar.MINUTE);
            }

            public String getFromTime() {
                return fromTime;
            }

            public String getFrom12HrsTime() {
                return from12HrsTime;
            }

            public String getToTime() {
                return toTime;
            }

            public String getTo12HrsTime() {
                return to12HrsTime;
            }

            public Calendar getFromTimeCalendar() {
                return fromTimeCalendar;
            }

            public int getFromHours() {
                return fromHours;
            }

            public int getFromMins() {
                return fromMins;
            }

            public int getToHours() {
                return toHours;
            }

            public int getToMins() {
                return toMins;
            }

            public Calendar getToTimeCalendar() {
                return toTimeCalendar;
            }

            /**
             * Only hour and minute come from the string, and the date part is whatever the
             * time-only parse yields. These calendars are therefore comparable only by time of
             * day. Any parse error gives null.
             */
            private Calendar getTimeCalendar(String time) {
                Calendar calendar = null;
                try {
                    SimpleDateFormat format = new SimpleDateFormat("HH:mm");
                    calendar = Calendar.getInstance();
                    calendar.setTime(format.parse(time));
                } catch (Exception e) {
                    calendar = null;
                }
                return calendar;
            }
        }

    }


}
