package com.mitatra.letsplan.uicomponents;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.mitatra.letsplan.R;
import com.mitatra.letsplan.dataclasses.ScheduleData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * The editor of one week day of the appointment schedule (R.layout.day_schedule_view): the day's
 * from-to hours, its extra from-to ranges, minutes, price and slots per appointment, and
 * auto-accept. UDActivity reads and sets the public fields directly.
 */
public class DayScheduleView {

    Activity activity;
    private View fromToView;
    /**
     * The day key, the label text of the day's checkbox.
     */
    public String day;
    /**
     * The day's primary from-to range, bound to dayFromToHolder.
     */
    public DayScheduleFromToView dayScheduleFromToView;
    /**
     * Extra ranges; their views are laid out in linearLayout whenever getFromToView is called.
     */
    public ArrayList<DayScheduleFromToView> dayScheduleFromToViews = new ArrayList<>();
    public View dayFromToHolder;
    public LinearLayout linearLayout;
    public EditText timePerAppointment, pricePerAppointment, slotsPerAppointment;
    public CheckBox autoAcceptAppointments;

    public DayScheduleView(ScheduleData.DaySchedule daySchedule, Activity activity) {
        this.activity = activity;
        this.day = daySchedule.getDay();
        fromToView = LayoutInflater.from(activity).inflate(R.layout.day_schedule_view, null, false);

        ((TextView) fromToView.findViewById(R.id.DayScheduleDay)).setText(day);
        dayFromToHolder = fromToView.findViewById(R.id.DayFromToHolder);
        linearLayout = (LinearLayout) fromToView.findViewById(R.id.DayFromToExtras);
        timePerAppointment = (EditText) fromToView.findViewById(R.id.DayTimePerAppointment);
        pricePerAppointment = (EditText) fromToView.findViewById(R.id.DayPricePerAppointment);
        slotsPerAppointment = (EditText) fromToView.findViewById(R.id.DaySlotsPerAppointment);
        autoAcceptAppointments = (CheckBox) fromToView.findViewById(R.id.DayAutoAccept);

        dayScheduleFromToView = new DayScheduleFromToView(dayFromToHolder, daySchedule.getDayTiming(), activity);
        if (daySchedule.getDayTimings() != null) {
            for (ScheduleData.DaySchedule.DayTimings dayTimings : daySchedule.getDayTimings())
                dayScheduleFromToViews.add(new DayScheduleFromToView(dayTimings, activity));
        }

        // A 0 leaves the field empty, which UDActivity reads back as 0 minutes, price 0 and 1 slot.
        if (daySchedule.getTimePerAppointment() > 0)
            timePerAppointment.setText(String.valueOf(daySchedule.getTimePerAppointment()));
        if (daySchedule.getPricePerAppointment() > 0)
            pricePerAppointment.setText(String.valueOf(daySchedule.getPricePerAppointment()));
        if (daySchedule.getSlotsPerAppointment() > 0)
            slotsPerAppointment.setText(String.valueOf(daySchedule.getSlotsPerAppointment()));
        autoAcceptAppointments.setChecked(daySchedule.isAutoAcceptSlot());
    }

    /**
     * The whole editor of this day, to be added to a parent. UDActivity's apply-to-all empties
     * linearLayout and replaces dayScheduleFromToViews, so the extra ranges are laid out again here.
     */
    public View getFromToView() {
        linearLayout.removeAllViews();
        for (DayScheduleFromToView extra : dayScheduleFromToViews) {
            View extraView = extra.getView();
            if (extraView.getParent() != null)
                ((ViewGroup) extraView.getParent()).removeView(extraView);
            linearLayout.addView(extraView);
        }
        return fromToView;
    }

    /**
     * Matches another DayScheduleView or a plain String by day alone, like DaySchedule.
     */
    @Override
    public boolean equals(Object x) {
        if (x instanceof DayScheduleView) {
            return day.equals(((DayScheduleView) x).day);
        }
        if (x instanceof String) {
            return day.equals(x);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return day.hashCode();
    }

    /**
     * One from-to range: two texts that open a time picker. The hours and minutes are kept in
     * 24-hour form, 0:0 until a time is picked or bound, while the texts show the 12-hour form.
     */
    public static class DayScheduleFromToView {

        Activity activity;
        private View view;
        public TextView fromTimeView, toTimeView;
        public int fromHours = 0, fromMins = 0, toHours = 0, toMins = 0;
        private ColorStateList fromTextColors, toTextColors;

        /**
         * Builds its own row, laid out like the day editor's DayFromToHolder.
         */
        public DayScheduleFromToView(ScheduleData.DaySchedule.DayTimings dayTimings, Activity activity) {
            this.activity = activity;
            View dayView = LayoutInflater.from(activity).inflate(R.layout.day_schedule_view, null, false);
            view = dayView.findViewById(R.id.DayFromToHolder);
            ((ViewGroup) view.getParent()).removeView(view);
            setFromToView(dayTimings);
        }

        /**
         * The given view must contain DayFromTime and DayToTime, as DayFromToHolder does.
         */
        public DayScheduleFromToView(View defaultView, ScheduleData.DaySchedule.DayTimings dayTimings, Activity activity) {
            this.activity = activity;
            view = defaultView;
            setFromToView(dayTimings);
        }

        private void setFromToView(ScheduleData.DaySchedule.DayTimings dayTimings) {
            fromTimeView = (TextView) view.findViewById(R.id.DayFromTime);
            toTimeView = (TextView) view.findViewById(R.id.DayToTime);
            fromTextColors = fromTimeView.getTextColors();
            toTextColors = toTimeView.getTextColors();
            fromTimeView.setText("");
            toTimeView.setText("");

            // Unparseable times leave their calendars null; such a side stays empty.
            if (dayTimings != null && dayTimings.getFromTimeCalendar() != null) {
                fromHours = dayTimings.getFromHours();
                fromMins = dayTimings.getFromMins();
                fromTimeView.setText(to12HrsTime(fromHours, fromMins));
            }
            if (dayTimings != null && dayTimings.getToTimeCalendar() != null) {
                toHours = dayTimings.getToHours();
                toMins = dayTimings.getToMins();
                toTimeView.setText(to12HrsTime(toHours, toMins));
            }

            fromTimeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                            fromHours = selectedHour;
                            fromMins = selectedMinute;
                            fromTimeView.setText(to12HrsTime(fromHours, fromMins));
                            // Drops the red that a failed check may have set.
                            fromTimeView.setTextColor(fromTextColors);
                        }
                    }, fromHours, fromMins, false).show();
                }
            });
            toTimeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                            toHours = selectedHour;
                            toMins = selectedMinute;
                            toTimeView.setText(to12HrsTime(toHours, toMins));
                            toTimeView.setTextColor(toTextColors);
                        }
                    }, toHours, toMins, false).show();
                }
            });
        }

        public View getView() {
            return view;
        }

        /**
         * For example 21 and 5 give "09:05 PM", with the AM/PM text of the default locale.
         */
        private static String to12HrsTime(int hours, int mins) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, hours);
            calendar.set(Calendar.MINUTE, mins);
            return new SimpleDateFormat("hh:mm a").format(calendar.getTime());
        }
    }
}
