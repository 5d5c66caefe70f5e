package com.mitatra.letsplan.dataclasses;

import com.mitatra.letsplan.uicomponents.DayScheduleView;

import java.util.List;

/**
 * Lookups by day name in the schedule views of the profile form.
 */
public class ArrayContains {

    public static boolean isDayScheduleViewsContains(List<DayScheduleView> dayScheduleViews, String day){
        return indexOfDayScheduleView(dayScheduleViews, day) != -1;
    }

    /**
     * The first view whose day equals the given one, or -1.
     */
    public static int indexOfDayScheduleView(List<DayScheduleView> dayScheduleViews, String day){
        for (int i = 0; i < dayScheduleViews.size(); i++) {
            DayScheduleView dayScheduleView = dayScheduleViews.get(i);
            if (dayScheduleView != null && day != null && day.equals(dayScheduleView.day)) {
                return i;
            }
        }
        return -1;
    }
}
