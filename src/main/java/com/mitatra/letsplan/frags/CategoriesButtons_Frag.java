/*
 * Builds the category button panel as a plain helper object, not a Fragment, and wires each button
 * to open an activity. The constructor stores the context and activity, creates the session store
 * and inflates the layout. It then binds all listeners at once, so the panel is ready when
 * construction returns. Callers attach the view returned by CategoriesView. Category buttons go
 * through StartSearch, which opens the search screen with the category name as the key and a flag:
 * true for offer categories and false for show categories.
 */
package com.mitatra.letsplan.frags;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mitatra.letsplan.NewShow;
import com.mitatra.letsplan.ProfileActivity;
import com.mitatra.letsplan.R;
import com.mitatra.letsplan.RequestsActivity;
import com.mitatra.letsplan.SearchActivity;
import com.mitatra.letsplan.UDActivity;
import com.mitatra.letsplan.apptools.BottomSheetUI;
import com.mitatra.letsplan.apptools.SessionPrefs;

public class CategoriesButtons_Frag {

    /**
     * The order must match showbuttons in ViewCreated. Index i here goes with showbuttons[i], so
     * Movie goes with Movies_Button and Other goes with Other_Shows_Button.
     */
    public static String[] showCategories = new String[]{
            "Movie", "Event", "Play", "Sport", "Other",
    };
    /**
     * The order must match offerbuttons in ViewCreated. Index 0, Doctor, goes with Doctors_Button,
     * and index 3, Other, goes with Others_Button.
     */
    public static String[] offerCategories = new String[]{
            "Doctor", "Lawyer", "Beautician", "Other"
    };

    public CategoriesButtons_Frag(Context context, Activity activity, ViewGroup parent) {
        this.context = context;
        this.activity = activity;
        ss = new SessionPrefs(context);
        inflater = LayoutInflater.from(context);
        // The parent only supplies layout parameters here because attachToRoot is false. The
        // caller attaches the view itself.
        inflatedView = inflater.inflate(R.layout.categories_buttons_frag, parent, false);

        ViewCreated(inflatedView);
    }
    SessionPrefs ss;
    private Context context;
    private Activity activity;
    private LayoutInflater inflater;
    private View inflatedView;

    public void ViewCreated(View view) {
        View Appointments_Button = view.findViewById(R.id.Appointments_Button);
        View Bookings_Button = view.findViewById(R.id.Bookings_Button);
        View Shows_Button = view.findViewById(R.id.Shows_Button);
        View New_Show_Button = view.findViewById(R.id.New_Show_Button);
        View Profile_Button = view.findViewById(R.id.Profile_Button);
        View Requests_Button = view.findViewById(R.id.Requests_Button);

        // Listerners Goes Here for each Category Click
        Appointments_Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(activity, UDActivity.class));
            }
        });
        Shows_Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes an empty key in show mode rather than a category name.
                StartSearch("", false);
            }
        });
        New_Show_Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(activity, NewShow.class));
            }
        });
        Profile_Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the stored login id at click time and sends it as PID, so the profile
                // screen opens for the signed-in user.
                activity.startActivity(new Intent(activity, ProfileActivity.class).putExtra("PID", ss.GetStringData("LOGINID")));
            }
        });
        Bookings_Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Bookings opens RequestsActivity without a PLAN_TYPE extra. Only the Requests
                // button below sets PLAN_TYPE to PLAN_REQUESTS.
                activity.startActivity(new Intent(activity, RequestsActivity.class));
            }
        });
        Requests_Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(activity, RequestsActivity.class)
                        .putExtra("PLAN_TYPE", RequestsActivity.PLAN_REQUESTS));
            }
        });

        // The array is sized from offerCategories, but its slots are filled by hand. Adding a
        // category means adding a matching button here too, or the loop meets a null slot.
        final View[] offerbuttons = new View[offerCategories.length];

        offerbuttons[0] = view.findViewById(R.id.Doctors_Button);
        offerbuttons[1] = view.findViewById(R.id.Lawyers_Button);
        offerbuttons[2] = view.findViewById(R.id.Beauticians_Button);
        offerbuttons[3] = view.findViewById(R.id.Others_Button);
        for (int i = 0; i < offerbuttons.length; i++) {
            // Each listener keeps its own final copy of the loop index. For example, the third
            // offer button keeps 2 and searches for "Beautician" with isProfile true.
            final int buttonIndex = i;
            offerbuttons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (buttonIndex >= 0 && buttonIndex < offerCategories.length)
                        StartSearch(offerCategories[buttonIndex], true);
                }
            });
        }

        // Sized from showCategories, which has five entries, to match the five buttons assigned
        // below.
        final View[] showbuttons = new View[showCategories.length];
        showbuttons[0] = view.findViewById(R.id.Movies_Button);
        showbuttons[1] = view.findViewById(R.id.Events_Button);
        showbuttons[2] = view.findViewById(R.id.Plays_Button);
        showbuttons[3] = view.findViewById(R.id.Sports_Button);
        showbuttons[4] = view.findViewById(R.id.Other_Shows_Button);

        for (int i = 0; i < showbuttons.length; i++) {
            final int buttonIndex = i;
            showbuttons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (buttonIndex >= 0 && buttonIndex < showCategories.length)
                        StartSearch(showCategories[buttonIndex], false);
                }
            });
        }
    }

    public View CategoriesView() {
        return inflatedView;
    }

    /**
     * The key is sent as the SearchKey extra and the mode flag as the isProfile extra.
     */
    private void StartSearch(String Key, boolean isForUserProfile) {
        activity.startActivity(new Intent(activity, SearchActivity.class).putExtra("SearchKey", Key)
                .putExtra("isProfile", isForUserProfile));
    }

    private void ClickMore() {
        try {
            BottomSheetUI BS = new BottomSheetUI(activity);
            BottomSheetUI.BottomSheetElements bottomElements = BS.startBottomSheet(R.layout.more_categories_bs_dialouge);
            bottomElements.getParentView();
            bottomElements.getBottomSheetDialog();
        } catch (Exception e) {
        }
    }
}
