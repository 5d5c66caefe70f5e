/*
 * Wraps a view whose text shows a time; tapping the text opens a 12-hour time picker, then shows
 * the chosen time with AM/PM and keeps it in unpadded 24-hour "H:m" form for getOutTime. The view
 * is either inflated from the layout or passed in, and must contain the TimeScheduleViewText text
 * view.
 */
package com.mitatra.letsplan.uicomponents;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import com.mitatra.letsplan.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeScheduleView {

    Activity activity;
    private View timeView;
    private TextView timeViewText;
    public String time;
    private String outTime;
    /**
     * Last picked hour and minute, used to seed the next dialog; both start at 0, so the first
     * dialog opens at midnight.
     */
    int fromHours = 0;
    int fromMins = 0;

    public TimeScheduleView(String timeString, Activity activity){
        this.activity = activity;
        LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with no parent, so the caller must add getTimeView() to a container itself.
        timeView = vi.inflate(R.layout.time_schedule_view, null, false);
        setTimeView(timeView, timeString);
    }

    public TimeScheduleView(View defaultView, String timeString, Activity activity){
        this.activity = activity;
        timeView = defaultView;
        setTimeView(timeView, timeString);
    }

    private void setTimeView(View view, String timeString){
        // Until a time is picked, outTime is the given string as is, even when null or blank.
        outTime = timeString;
        timeViewText = (TextView)view.findViewById(R.id.TimeScheduleViewText);

        timeViewText.setText(timeString == null || timeString.trim().isEmpty()?"":timeString);
        timeViewText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimePickerDialog mTimePicker = new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        try {
                            // Minutes are not zero-padded, e.g. 21 and 5 give "21:5"; "HH:mm"
                            // parsing still accepts single digits, and reformatting yields "09:05
                            // PM".
                            String time24Format = selectedHour + ":" + selectedMinute;

                            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                            Date date = sdf.parse(time24Format);

                            sdf = new SimpleDateFormat("hh:mm a");
                            String dString = sdf.format(date);

                            timeViewText.setText(dString);
                        }catch(ParseException e){
                            // Falls back to the raw unpadded text if parsing fails.
                            timeViewText.setText(selectedHour + ":" + selectedMinute);
                        }

                        fromHours = selectedHour;
                        fromMins = selectedMinute;
                        // Kept in 24-hour form without padding, e.g. "21:5", not the displayed
                        // AM/PM text.
                        outTime = selectedHour+":"+selectedMinute;
                    }
                }, fromHours, fromMins, false); //false=12h format && true=24h format


                mTimePicker.setTitle("Select Time");
                mTimePicker.show();
            }
        });
    }

    public View getTimeView(){
        return timeView;
    }

    public String getOutTime(){
        return outTime;
    }

    @Override
    public boolean equals(Object x){
        // Compares the time field against another view's time, or directly against a String.
        if(x instanceof TimeScheduleView){
            return time.equals(((TimeScheduleView) x).time);
        }
        if(x instanceof String){
            return time.equals(x);
        }
        return false;
    }
}
