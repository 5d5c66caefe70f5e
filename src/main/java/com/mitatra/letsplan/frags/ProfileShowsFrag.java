/*
 * Lists shows tied to one offer by putting a ShowsFragmentLoader inside this fragment's container.
 * onViewCreated gets the child FragmentManager, any existing child and the session store, then
 * calls frag_load. frag_load makes a new loader, gives it the shows endpoint with the offer id and
 * the login id, and adds it to the container or replaces the current child.
 */
package com.mitatra.letsplan.frags;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mitatra.letsplan.R;
import com.mitatra.letsplan.adapters.ShowsFragmentLoader;
import com.mitatra.letsplan.apptools.SessionPrefs;

import java.util.HashMap;

public class ProfileShowsFrag extends Fragment {
    public ProfileShowsFrag() {
    }

    android.support.v4.app.FragmentManager fm;
    android.support.v4.app.Fragment fragment;

    public HashMap<String, String> postParams = new HashMap<>();
    SessionPrefs ss;

    ShowsFragmentLoader LSL = new ShowsFragmentLoader();

    /**
     * Taken from the "offerId" argument. If that key is missing, it keeps its earlier value, which
     * is null the first time, and is still sent as oid.
     */
    String offerId;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Defines the xml file for the fragment
        View view = inflater.inflate(R.layout.fragment_container, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        fm = getChildFragmentManager();
        fragment = fm.findFragmentById(R.id.FragmentCointainer);
        // Set before frag_load because setPostParams reads the login id through it.
        ss = new SessionPrefs(getContext());

        frag_load();
    }

    public void frag_load() {
        try {
            LSL = new ShowsFragmentLoader();
            setPostParams();
            if (fragment == null) {
                fragment = LSL;
                fm.beginTransaction().add(R.id.FragmentCointainer, fragment).commit();
            } else {
                // Clears the child back stack and removes the old child before the new loader is
                // added.
                fm.popBackStack(null, fm.POP_BACK_STACK_INCLUSIVE);
                fm.beginTransaction().remove(fragment).commit();
                fragment = LSL;
                fm.beginTransaction().add(R.id.FragmentCointainer, fragment).commit();
            }

        } catch (Exception e) {
        }

    }

    public void setPostParams() {
        postParams.put("lim", String.valueOf(0));
        // The fragment must be created with an arguments Bundle. Otherwise this throws inside
        // frag_load's try, the exception is caught and ignored, and no loader is added.
        if (getArguments().containsKey("offerId")) {
            offerId = getArguments().getString("offerId");
        }
        postParams.put("oid", offerId);
        postParams.put("uid", ss.GetStringData("LOGINID"));
        LSL.SetInit("https://app.example/api/GetUserShows.php", postParams);
    }

}
