/*
 * Shows one user's public details and lets another user book an appointment from that user's
 * weekly schedule. onViewCreated finds the views and calls LoadDetails, which fetches the user
 * into ownerData. BindData then fills the texts and decides whether the schedule and the booking
 * button show. Booking runs as a chain of bottom sheets: startBooking lists the bookable dates,
 * and setTimeRecyclerView fetches the taken times for the picked date and builds the time grid.
 * startBookingPayment then shows the price, and bookSlot, called directly or after PaymentGateway,
 * creates the plan and opens it. Every booking step reads ownerData, which stays null until a load
 * succeeds.
 */
package com.mitatra.letsplan.frags;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.mitatra.letsplan.PlanActivity;
import com.mitatra.letsplan.R;
import com.mitatra.letsplan.adapters.BoxRecyclerView;
import com.mitatra.letsplan.apptools.BottomSheetUI;
import com.mitatra.letsplan.apptools.CountMinimizer;
import com.mitatra.letsplan.apptools.GetPostDataFromJSON;
import com.mitatra.letsplan.apptools.SessionPrefs;
import com.mitatra.letsplan.apptools.TimeZoneUtils;
import com.mitatra.letsplan.apptools.ToServer;
import com.mitatra.letsplan.dataclasses.BoxRecyclerViewData;
import com.mitatra.letsplan.dataclasses.OwnerData;
import com.mitatra.letsplan.dataclasses.ScheduleData;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import payments.PaymentGateway;

/**
 * The profile's Details tab. It loads the user given under "offerId" in the arguments and shows
 * the description, category, address, contact, rating, appointments count and, when the user
 * takes appointments, their weekly schedule with a button that books one of its times.
 */
public class ProfileDetailsFrag extends Fragment {
    /**
     * The empty public constructor lets the system recreate the fragment. Its only input comes
     * through the arguments.
     */
    public ProfileDetailsFrag() {
    }

    SessionPrefs ss;
    /**
     * Stays null when the arguments lack "offerId".
     */
    String offerId;
    /**
     * Null until a load succeeds, and replaced by each later load. Every booking step reads it.
     */
    private OwnerData ownerData;

    private TextView detailsLoading, detailsDescription, detailsCategory, detailsAddress, detailsContact,
            detailsRating, detailsAppointments, detailsScheduleText;
    private View detailsHolder, detailsScheduleHolder;
    private Button bookAppointmentButton;
    /**
     * Kept as fields so bookSlot can close both sheets once the plan exists. Each newly opened
     * sheet replaces the stored one.
     */
    private BottomSheetDialog bookingDialog, paymentDialog;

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
        bookAppointmentButton = (Button) view.findViewById(R.id.BookAppointmentButton);
        bookAppointmentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startBooking();
            }
        });

        if (getArguments() != null && getArguments().containsKey("offerId")) {
            offerId = getArguments().getString("offerId");
        }
        // Runs on every view creation, so a recreated tab fetches the details again.
        LoadDetails();
    }

    /**
     * ProfileActivity keeps its own copy of the user private, so this tab asks GetUser.php itself,
     * with the same uid/cid pair.
     */
    private void LoadDetails() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("uid", offerId);
        // cid is the signed-in user and uid is the profile being viewed.
        hashMap.put("cid", ss.GetStringData("LOGINID"));

        ToServer toServer = new ToServer(new ToServer.ServerResponse() {
            @Override
            public void onResponse(String result) {
                // The answer may come after the tab is gone.
                if (!isAdded() || getView() == null) return;
                // With no result, or a null from the parser, the loading text becomes the error
                // and nothing is bound.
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
        // The description takes no prefix. Each of these fields hides itself when blank instead of
        // showing a bare label.
        setTextOrHide(detailsDescription, "", ownerData.getOwnerDescription());
        setTextOrHide(detailsCategory, "Category: ", ownerData.getOwnerCategory());
        setTextOrHide(detailsAddress, "Address: ", ownerData.getOwnerAddress());
        String cc = ownerData.getOwner_cc();
        // The country code gets a plus and a trailing space only when present, so cc "44" gives
        // "Contact: +44 " before the number. A blank contact still hides the whole line, whatever
        // the code.
        setTextOrHide(detailsContact, "Contact: " + (cc == null || cc.trim().isEmpty() ? "" : "+" + cc.trim() + " "),
                ownerData.getOwnerContact());
        // The number of raters appears only when above zero, so an unrated profile shows the bare
        // rating.
        detailsRating.setText("Rating: " + ownerData.getOwner_rating()
                + (ownerData.getRating_users() > 0 ? " (" + new CountMinimizer().minimizeCount(ownerData.getRating_users()) + " ratings)" : ""));
        // The appointment count is always shown, even at zero.
        detailsAppointments.setText("Appointments: " + new CountMinimizer().minimizeCount(ownerData.getOwnerAppointements()));

        // A null schedule text hides both the schedule and the booking button. It is null when the
        // owner takes no appointments or when getScheduleText finds no days.
        String schedule = ownerData.isOwnerAppointementsAllow() ? getScheduleText(ownerData.getOwnerScheduleData()) : null;
        detailsScheduleHolder.setVisibility(schedule == null ? View.GONE : View.VISIBLE);
        detailsScheduleText.setText(schedule);
        // Others book from the schedule; the owner only sees it.
        bookAppointmentButton.setVisibility(schedule == null || ownerData.getOwnerId().equals(ss.GetStringData("LOGINID")) ? View.GONE : View.VISIBLE);

        // The loading view is hidden only here, so after a failed load the loading text with its
        // error stays on screen.
        detailsLoading.setVisibility(View.GONE);
        detailsHolder.setVisibility(View.VISIBLE);
    }

    /**
     * Null, blank text hides the view; otherwise it shows the prefix and the text.
     */
    private void setTextOrHide(TextView textView, String prefix, String text) {
        boolean empty = text == null || text.trim().isEmpty();
        textView.setVisibility(empty ? View.GONE : View.VISIBLE);
        // Shown text is trimmed, so "  Plumber " appears as "Category: Plumber".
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
        // The date line needs a start date. An end date without a start date is not shown.
        if (fromDate != null && !fromDate.trim().isEmpty()) {
            text.append("Dates: ").append(fromDate.trim());
            if (toDate != null && !toDate.trim().isEmpty()) text.append(" to ").append(toDate.trim());
            text.append("\n");
        }
        if (scheduleData.getTimeZone() != null)
            text.append("Times in ").append(scheduleData.getTimeZone()).append("\n");

        for (ScheduleData.DaySchedule daySchedule : scheduleData.getDaySchedules()) {
            // Each day starts with a blank line, which separates the days from each other and from
            // the header lines.
            text.append("\n").append(daySchedule.getDay()).append(": ");
            ScheduleData.DaySchedule.DayTimings dayTiming = daySchedule.getDayTiming();
            // The main range comes first, and each extra range follows after a comma, e.g. "09:00
            // AM - 12:00 PM, 02:00 PM - 05:00 PM".
            if (dayTiming != null)
                text.append(dayTiming.getFrom12HrsTime()).append(" - ").append(dayTiming.getTo12HrsTime());
            if (daySchedule.getDayTimings() != null) {
                for (ScheduleData.DaySchedule.DayTimings timings : daySchedule.getDayTimings())
                    text.append(", ").append(timings.getFrom12HrsTime()).append(" - ").append(timings.getTo12HrsTime());
            }
            // A price of zero or below reads "free". The slot count takes the singular only for
            // exactly 1.
            text.append("\n").append(daySchedule.getTimePerAppointment()).append(" min per appointment, ")
                    .append(daySchedule.getPricePerAppointment() > 0 ? "price " + daySchedule.getPricePerAppointment() : "free")
                    .append(", ").append(daySchedule.getSlotsPerAppointment())
                    .append(daySchedule.getSlotsPerAppointment() == 1 ? " slot" : " slots");
            if (daySchedule.isAutoAcceptSlot()) text.append(", accepted automatically");
            text.append("\n");
        }
        // trim drops the final newline, and also the leading one of the first day when there are
        // no header lines.
        return text.toString().trim();
    }

    //region Booking
    /**
     * Opens the booking sheet: one radio button per date of the schedule that falls on one of its
     * days, and a grid of the free times of the selected date.
     */
    private void startBooking() {
        // Each booking opens a new sheet and replaces bookingDialog, so bookSlot closes the latest
        // one.
        BottomSheetUI.BottomSheetElements bottomSheetIDS = new BottomSheetUI(getActivity()).startBottomSheet(R.layout.bookings_layout);
        View bookingView = bottomSheetIDS.getParentView();
        bookingDialog = bottomSheetIDS.getBottomSheetDialog();

        RadioGroup datesRecycler = bookingView.findViewById(R.id.DatesRecycler);
        final TextView selectedDate = bookingView.findViewById(R.id.SelectedDate);
        final RecyclerView timesRecycler = bookingView.findViewById(R.id.list_recycler_view);
        final View loadingView = bookingView.findViewById(R.id.LoadingHolder);
        final View emptyView = bookingView.findViewById(R.id.ItemsEmptyHolder);

        ArrayList<BoxRecyclerViewData> dates = getBoxRecyclerViewDataDates();
        // The first date comes back checked, and its times load right away.
        if (dates.size() > 0)
            setTimeRecyclerView(timesRecycler, loadingView, emptyView, selectedDate, dates.get(0));

        for (BoxRecyclerViewData boxRecyclerViewData : dates) {
            // Each date becomes a radio button added straight into the RadioGroup, built through
            // the BoxRecyclerView holder with TYPE_TAB rather than through an adapter.
            View rdButton = LayoutInflater.from(getContext()).inflate(R.layout.box_radiobutton_item, null, false);
            BoxRecyclerView.BoxRadioButtonRecyclerViewHolder boxRadioButtonRecyclerViewHolder = new BoxRecyclerView.BoxRadioButtonRecyclerViewHolder(rdButton, getActivity(), BoxRecyclerView.TYPE_TAB);

            boxRadioButtonRecyclerViewHolder.BindData(boxRecyclerViewData);
            boxRadioButtonRecyclerViewHolder.setOnRadioButtonClickListener(new BoxRecyclerView.BoxRadioButtonRecyclerViewHolder.OnRadioButtonClickListener() {
                @Override
                public void onRadioButtonClicked(BoxRecyclerViewData boxRecyclerViewData) {
                    // Every click sends a new request and reuses this sheet's grid, loading and
                    // empty views.
                    setTimeRecyclerView(timesRecycler, loadingView, emptyView, selectedDate, boxRecyclerViewData);
                }
            });

            datesRecycler.addView(boxRadioButtonRecyclerViewHolder.getItemView());
        }
    }

    /**
     * The schedule's day whose label (e.g. "MON") is the given one, or null.
     */
    private ScheduleData.DaySchedule getDaySchedule(String day) {
        for (ScheduleData.DaySchedule daySchedule : ownerData.getOwnerScheduleData().getDaySchedules()) {
            if (daySchedule.equals(day))
                return daySchedule;
        }
        return null;
    }

    /**
     * Today and later dates from the schedule's start to its end, both included, that fall on one
     * of its days. The box id is the day label, the box string "yyyy-MM-dd".
     */
    private ArrayList<BoxRecyclerViewData> getBoxRecyclerViewDataDates() {
        ArrayList<BoxRecyclerViewData> boxRecyclerViewData = new ArrayList<>();
        ScheduleData scheduleData = ownerData.getOwnerScheduleData();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // Dates are compared as "yyyy-MM-dd" strings. These sort like the dates themselves because
        // every part has a fixed width with leading zeros.
        String today = sdf.format(Calendar.getInstance().getTime()), lastDate = sdf.format(scheduleData.getToDateCalendar().getTime());

        Calendar startDate = Calendar.getInstance();
        startDate.setTime(scheduleData.getFromDateCalendar().getTime());
        // Walks from the start day to the end day, both included. A start after the end gives no
        // dates, and past days are walked but skipped.
        while (sdf.format(startDate.getTime()).compareTo(lastDate) <= 0) {
            // Locale.US with upper case gives labels such as "MON" and "TUE", whatever the device
            // language.
            String day = startDate.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.US).toUpperCase();
            String dateString = sdf.format(startDate.getTime());
            if (dateString.compareTo(today) >= 0 && getDaySchedule(day) != null) {
                // The visible text joins the day of month, the short month name and the day label.
                String date = startDate.get(Calendar.DAY_OF_MONTH) + ", " + startDate.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.US) + " (" + day + ")";
                boxRecyclerViewData.add(new BoxRecyclerViewData(date, dateString, day, false, true));
            }
            startDate.add(Calendar.DATE, 1);
        }

        // Only the first date starts checked, matching the times that startBooking loads right
        // away.
        if (boxRecyclerViewData.size() > 0)
            boxRecyclerViewData.get(0).setBoxChecked(true);
        return boxRecyclerViewData;
    }

    /**
     * Loads the owner's full times on the chosen date, then shows the day's times with those
     * disabled. A failure shows the empty view.
     */
    private void setTimeRecyclerView(final RecyclerView timesRecycler, final View loadingView, final View emptyView, final TextView selectedDate, final BoxRecyclerViewData boxRecyclerViewData) {
        // The old grid and empty view are hidden first, so a previous date's times do not stay
        // under the new date's title while loading.
        timesRecycler.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        selectedDate.setText(boxRecyclerViewData.getBoxText());

        HashMap<String, String> parms = new HashMap<>();
        parms.put("lim", String.valueOf(0));
        parms.put("bdate", boxRecyclerViewData.getBoxString());
        parms.put("bdtOff", TimeZoneUtils.getTimeZoneOffset(Calendar.getInstance()));
        // For appointments this key carries the owner's id.
        parms.put("uid", ownerData.getOwnerId());
        parms.put("type", "1");
        parms.put("reqtype", "1");

        ToServer tsr = new ToServer(new ToServer.ServerResponse() {
            @Override
            public void onResponse(String response) {
                // Only isAdded is checked here, because the views used below belong to the sheet,
                // not to the fragment's own view.
                if (!isAdded()) return;
                loadingView.setVisibility(View.GONE);
                if (response == null) {
                    emptyView.setVisibility(View.VISIBLE);
                    return;
                }
                ArrayList<String> slotsTakenArray = new ArrayList<>();
                // The answer is JSON objects joined by "|". Any piece that is not JSON or lacks
                // plan_time is skipped, so an empty answer gives no taken times and every time
                // stays enabled.
                for (String planJson : response.split("\\|")) {
                    try {
                        slotsTakenArray.add(new JSONObject(planJson).getString("plan_time"));
                    } catch (JSONException ignore) {
                    }
                }

                // The date's box id is its day label, which picks the day whose hours build the
                // grid.
                final ScheduleData.DaySchedule daySchedule = getDaySchedule(boxRecyclerViewData.getBoxId());
                ArrayList<BoxRecyclerViewData> times = getBoxRecyclerViewDataTimes(daySchedule, boxRecyclerViewData, slotsTakenArray);
                // A date with no future times left shows the empty view instead of a grid.
                if (times.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                    return;
                }
                BoxRecyclerView timeRecyclerView = new BoxRecyclerView(times, getActivity(), BoxRecyclerView.TYPE_BOX);
                timeRecyclerView.setOnBoxClickListener(new BoxRecyclerView.OnBoxClickListener() {
                    @Override
                    public void onBoxClicked(BoxRecyclerViewData boxRecyclerViewData) {
                        // daySchedule is captured here so the payment sheet gets that day's
                        // length, price and auto-accept setting.
                        startBookingPayment(daySchedule, boxRecyclerViewData);
                    }
                });
                timesRecycler.setVisibility(View.VISIBLE);
                timesRecycler.setLayoutManager(new GridLayoutManager(getContext(), 3));
                timesRecycler.setAdapter(timeRecyclerView);
            }
        }, getContext(), getActivity());
        tsr.DialougeDismiss();
        tsr.SendUpload(parms, "https://app.server.example/LetsPlan/GetDatePlanSlots.php");
    }

    /**
     * The day's hours on the chosen date, its main range and any extra ones, stepped by the
     * minutes per appointment; a time is listed when the whole appointment fits in the range and
     * it starts later than now. The box string, "yyyy-MM-dd HH:mm:ss", is matched against the
     * taken times, which stay listed but disabled.
     */
    private ArrayList<BoxRecyclerViewData> getBoxRecyclerViewDataTimes(ScheduleData.DaySchedule daySchedule, BoxRecyclerViewData boxRecyclerViewData, ArrayList<String> slotsTaken) {
        ArrayList<BoxRecyclerViewData> boxTimes = new ArrayList<>();
        ArrayList<ScheduleData.DaySchedule.DayTimings> ranges = new ArrayList<>();
        ranges.add(daySchedule.getDayTiming());
        ranges.addAll(daySchedule.getDayTimings());
        // At least one minute, so a zero or negative length still moves the loop below forward.
        int minutes = Math.max(1, daySchedule.getTimePerAppointment());
        // The pattern H:m parses times with or without leading zeros, such as 9:0 or 09:00, in the
        // device's time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd H:m");

        for (ScheduleData.DaySchedule.DayTimings range : ranges) {
            // The try wraps each range separately, so a range whose times do not parse is left out
            // while the others are still listed.
            try {
                Calendar slot = Calendar.getInstance(), lastStart = Calendar.getInstance();
                slot.setTime(sdf.parse(boxRecyclerViewData.getBoxString() + " " + range.getFromTime()));
                lastStart.setTime(sdf.parse(boxRecyclerViewData.getBoxString() + " " + range.getToTime()));
                // Worked example: a range from 09:00 to 10:00 with 30 minutes gives a last start
                // of 09:30 and the times 09:00 and 09:30. With 45 minutes the last start is 09:15,
                // so only 09:00 fits.
                lastStart.add(Calendar.MINUTE, -minutes);
                for (; !slot.after(lastStart); slot.add(Calendar.MINUTE, minutes)) {
                    // Each time is compared with the current moment, so today's elapsed times drop
                    // out while later dates keep all their times.
                    if (slot.after(Calendar.getInstance())) {
                        // This string must equal plan_time exactly, seconds included, for a taken
                        // time to show as disabled.
                        String slotTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(slot.getTime());
                        boxTimes.add(new BoxRecyclerViewData(new SimpleDateFormat("hh:mm a").format(slot.getTime()), slotTime, "", false, !slotsTaken.contains(slotTime)));
                    }
                }
            } catch (Exception ex) {
            }
        }
        return boxTimes;
    }

    /**
     * Opens the payment sheet for one chosen time. A priced appointment is paid first; a free one
     * is booked straight away.
     */
    private void startBookingPayment(final ScheduleData.DaySchedule daySchedule, final BoxRecyclerViewData boxRecyclerViewData) {
        BottomSheetUI.BottomSheetElements bottomSheetIDS = new BottomSheetUI(getActivity()).startBottomSheet(R.layout.payments_layout);
        View paymentView = bottomSheetIDS.getParentView();
        paymentDialog = bottomSheetIDS.getBottomSheetDialog();

        TextView paymentAppointmentDate = paymentView.findViewById(R.id.PaymentAppointmentDate);
        TextView paymentAppointmentTime = paymentView.findViewById(R.id.PaymentAppointmentTime);
        TextView paymentAppointmentLock = paymentView.findViewById(R.id.PaymentAppointmentLock);
        final TextView appointmentMessageText = paymentView.findViewById(R.id.AppointmentMessageText);
        final EditText appointmentMessageEdit = paymentView.findViewById(R.id.AppointmentMessageEdit);
        TextView paymentAppointmentPrice = paymentView.findViewById(R.id.PaymentAppointmentPrice);
        TextView paymentAppointmentCharges = paymentView.findViewById(R.id.PaymentAppointmentCharges);
        TextView paymentAppointmentTotal = paymentView.findViewById(R.id.PaymentAppointmentTotal);
        TextView paymentAppointmentButton = paymentView.findViewById(R.id.PaymentAppointmentButton);

        appointmentMessageText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appointmentMessageText.setVisibility(View.GONE);
                appointmentMessageEdit.setVisibility(View.VISIBLE);
            }
        });

        Calendar calendar = Calendar.getInstance();
        try {
            // If the string does not parse, the calendar stays at the current moment, and the
            // sheet shows that date and time.
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(boxRecyclerViewData.getBoxString()));
        } catch (ParseException e) {
        }
        paymentAppointmentDate.setText(new SimpleDateFormat("dd, MMM (EEE)").format(calendar.getTime()));
        paymentAppointmentTime.setText(new SimpleDateFormat("hh:mm a").format(calendar.getTime()));
        paymentAppointmentLock.setText(daySchedule.getTimePerAppointment() + " min appointment with " + ownerData.getOwnerName());

        // Service charge is a tenth of the price, as for shows.
        int sharePrice = daySchedule.getPricePerAppointment() / 10;
        // Integer division rounds the charge down: a price of 250 gives 25 and a total of 275,
        // while a price of 5 gives 0 and a total of 5.
        final int price = daySchedule.getPricePerAppointment() + sharePrice;

        // With a total of zero the labels keep their layout text, and the button books without
        // payment.
        if (price > 0) {
            paymentAppointmentPrice.setText(daySchedule.getPricePerAppointment() + " $");
            paymentAppointmentCharges.setText(sharePrice + " $");
            paymentAppointmentTotal.setText(price + " $");
            paymentAppointmentButton.setText("Pay " + price + " $");
        }
        paymentAppointmentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The message is read at click time, so any text typed after opening the edit
                // field is sent.
                String message = appointmentMessageEdit.getText().toString().trim();
                if (price > 0)
                    startPayment(daySchedule, boxRecyclerViewData, message, price);
                else
                    bookSlot(daySchedule, boxRecyclerViewData, message);
            }
        });
    }

    /**
     * Books once the payment gateway reports the payment; otherwise tells the user.
     */
    private void startPayment(final ScheduleData.DaySchedule daySchedule, final BoxRecyclerViewData boxRecyclerViewData, final String message, int price) {
        PaymentGateway.pay(getActivity(), price, "USD", "Appointment with " + ownerData.getOwnerName(), new PaymentGateway.PaymentListener() {
            @Override
            public void onPaid(String paymentId) {
                // Booking follows only a reported payment.
                bookSlot(daySchedule, boxRecyclerViewData, message);
            }

            @Override
            public void onFailed(String reason) {
                // Both sheets stay open after a failure, so the user can choose to pay again.
                Toast.makeText(getActivity(), reason, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Creates the appointment with the owner, approved at once when the day accepts
     * automatically, else sent; on success the new plan's screen opens.
     */
    private void bookSlot(ScheduleData.DaySchedule daySchedule, BoxRecyclerViewData boxRecyclerViewData, String message) {
        HashMap<String, String> parms = new HashMap<>();
        parms.put("uid", ss.GetStringData("LOGINID"));
        parms.put("bid", ownerData.getOwnerId());
        parms.put("bname", "");
        parms.put("bmessage", message);
        parms.put("btype", "1");
        parms.put("bstatus", daySchedule.isAutoAcceptSlot() ? "4" : "1");
        // btime is the slot's "yyyy-MM-dd HH:mm:ss" string, the same form that taken times are
        // matched against.
        parms.put("btime", boxRecyclerViewData.getBoxString());

        ToServer tsr = new ToServer(new ToServer.ServerResponse() {
            @Override
            public void onResponse(String response) {
                // A null answer, or a detached fragment, ends here with both sheets still open.
                if (response == null || !isAdded()) return;
                try {
                    // A reply without an id throws JSONException, which leaves the sheets open and
                    // opens no plan.
                    String idOfPost = new JSONObject(response).getString("id");
                    // Closes the latest sheets stored by startBooking and startBookingPayment
                    // before the new plan opens.
                    paymentDialog.dismiss();
                    bookingDialog.dismiss();
                    startActivity(new Intent(getActivity(), PlanActivity.class).putExtra("idOfPost", idOfPost));
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        }, getContext(), getActivity());
        tsr.SendUpload(parms, "https://app.server.example/LetsPlan/InsertPlan.php");
    }
    //endregion
}
