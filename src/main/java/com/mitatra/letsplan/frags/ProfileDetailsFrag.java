package com.mitatra.letsplan.frags;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mitatra.letsplan.R;
import com.mitatra.letsplan.apptools.CountMinimizer;
import com.mitatra.letsplan.apptools.GetPostDataFromJSON;
import com.mitatra.letsplan.apptools.SessionPrefs;
import com.mitatra.letsplan.apptools.ToServer;
import com.mitatra.letsplan.dataclasses.OwnerData;
import com.mitatra.letsplan.dataclasses.ScheduleData;

import java.util.HashMap;

/**
 * The profile's Details tab. It loads the user given under "offerId" in the arguments and shows
 * the description, category, address, contact, rating, appointments count and, when the user
 * takes appointments, their weekly schedule.
 */
public class ProfileDetailsFrag extends Fragment {
    public ProfileDetailsFrag() {
    }

    SessionPrefs ss;
    String offerId;
    private OwnerData ownerData;

    private TextView detailsLoading, detailsDescription, detailsCategory, detailsAddress, detailsContact,
            detailsRating, detailsAppointments, detailsScheduleText;
    private View detailsHolder, detailsScheduleHolder;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile_details, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        ss = new SessionPrefs(getContext());
        detailsLoading = (TextView) view.findViewById(R.id.DetailsLoading);
        detailsHolder = view.findViewById(R.id.DetailsHolder);
        detailsDescription = (TextView) view.findViewById(R.id.DetailsDescription);
        detailsCategory = (TextView) view.findViewById(R.id.DetailsCategory);
        detailsAddress = (TextView) view.findViewById(R.id.DetailsAddress);
        detailsContact = (TextView) view.findViewById(R.id.DetailsContact);
        detailsRating = (TextView) view.findViewById(R.id.DetailsRating);
        detailsAppointments = (TextView) view.findViewById(R.id.DetailsAppointments);
        detailsScheduleHolder = view.findViewById(R.id.DetailsScheduleHolder);
        detailsScheduleText = (TextView) view.findViewById(R.id.DetailsScheduleText);

        if (getArguments() != null && getArguments().containsKey("offerId")) {
            offerId = getArguments().getString("offerId");
        }
        LoadDetails();
    }

    /**
     * ProfileActivity keeps its own copy of the user private, so this tab asks GetUser.php itself,
     * with the same uid/cid pair.
     */
    private void LoadDetails() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("uid", offerId);
        hashMap.put("cid", ss.GetStringData("LOGINID"));

        ToServer toServer = new ToServer(new ToServer.ServerResponse() {
            @Override
            public void onResponse(String result) {
                // The answer may come after the tab is gone.
                if (!isAdded() || getView() == null) return;
                ownerData = result != null ? GetPostDataFromJSON.getSerializeOwner(result) : null;
                if (ownerData == null) {
                    detailsLoading.setText("Could not load details");
                } else {
                    BindData();
                }
            }
        }, getContext(), getActivity());
        toServer.DialougeDismiss();
        toServer.SendUpload(hashMap, "https://app.backend.example/LetsPlan/GetUser.php");
    }

    private void BindData() {
        setTextOrHide(detailsDescription, "", ownerData.getOwnerDescription());
        setTextOrHide(detailsCategory, "Category: ", ownerData.getOwnerCategory());
        setTextOrHide(detailsAddress, "Address: ", ownerData.getOwnerAddress());
        String cc = ownerData.getOwner_cc();
        setTextOrHide(detailsContact, "Contact: " + (cc == null || cc.trim().isEmpty() ? "" : "+" + cc.trim() + " "),
                ownerData.getOwnerContact());
        detailsRating.setText("Rating: " + ownerData.getOwner_rating()
                + (ownerData.getRating_users() > 0 ? " (" + new CountMinimizer().minimizeCount(ownerData.getRating_users()) + " ratings)" : ""));
        detailsAppointments.setText("Appointments: " + new CountMinimizer().minimizeCount(ownerData.getOwnerAppointements()));

        String schedule = ownerData.isOwnerAppointementsAllow() ? getScheduleText(ownerData.getOwnerScheduleData()) : null;
        detailsScheduleHolder.setVisibility(schedule == null ? View.GONE : View.VISIBLE);
        detailsScheduleText.setText(schedule);

        detailsLoading.setVisibility(View.GONE);
        detailsHolder.setVisibility(View.VISIBLE);
    }

    /**
     * Null, blank text hides the view; otherwise it shows the prefix and the text.
     */
    private void setTextOrHide(TextView textView, String prefix, String text) {
        boolean empty = text == null || text.trim().isEmpty();
        textView.setVisibility(empty ? View.GONE : View.VISIBLE);
        textView.setText(empty ? "" : prefix + text.trim());
    }

    /**
     * The schedule in readable lines, e.g. "MON: 09:00 AM - 05:00 PM" followed by
     * "30 min per appointment, price 200, 2 slots". Null when there is no day to show.
     */
    private String getScheduleText(ScheduleData scheduleData) {
        if (scheduleData == null || scheduleData.getDaySchedules() == null || scheduleData.getDaySchedules().isEmpty())
            return null;
        StringBuilder text = new StringBuilder();
        String fromDate = scheduleData.getFromDate(), toDate = scheduleData.getToDate();
        if (fromDate != null && !fromDate.trim().isEmpty()) {
            text.append("Dates: ").append(fromDate.trim());
            if (toDate != null && !toDate.trim().isEmpty()) text.append(" to ").append(toDate.trim());
            text.append("\n");
        }
        if (scheduleData.getTimeZone() != null)
            text.append("Times in ").append(scheduleData.getTimeZone()).append("\n");

        for (ScheduleData.DaySchedule daySchedule : scheduleData.getDaySchedules()) {
            text.append("\n").append(daySchedule.getDay()).append(": ");
            ScheduleData.DaySchedule.DayTimings dayTiming = daySchedule.getDayTiming();
            if (dayTiming != null)
                text.append(dayTiming.getFrom12HrsTime()).append(" - ").append(dayTiming.getTo12HrsTime());
            if (daySchedule.getDayTimings() != null) {
                for (ScheduleData.DaySchedule.DayTimings timings : daySchedule.getDayTimings())
                    text.append(", ").append(timings.getFrom12HrsTime()).append(" - ").append(timings.getTo12HrsTime());
            }
            text.append("\n").append(daySchedule.getTimePerAppointment()).append(" min per appointment, ")
                    .append(daySchedule.getPricePerAppointment() > 0 ? "price " + daySchedule.getPricePerAppointment() : "free")
                    .append(", ").append(daySchedule.getSlotsPerAppointment())
                    .append(daySchedule.getSlotsPerAppointment() == 1 ? " slot" : " slots");
            if (daySchedule.isAutoAcceptSlot()) text.append(", accepted automatically");
            text.append("\n");
        }
        return text.toString().trim();
    }
}
