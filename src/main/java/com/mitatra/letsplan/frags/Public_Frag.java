/*
 * Shows the signed-in user's plans of type 0 in a list loader fragment nested in this fragment's
 * container. onViewCreated collects the child FragmentManager, the current child of the container
 * and the session store, then runs frag_load. frag_load builds a new ListFragmentLoader,
 * configures it with the plans endpoint and parameters from setPostParams, then adds it or
 * replaces the existing child with it.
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
import com.mitatra.letsplan.adapters.ListFragmentLoader;
import com.mitatra.letsplan.apptools.SessionPrefs;

import java.util.HashMap;

public class Public_Frag extends Fragment {

    public Public_Frag() {
    }

    android.support.v4.app.FragmentManager fm;
    android.support.v4.app.Fragment fragment;

    public HashMap<String, String> postParams = new HashMap<>();
    SessionPrefs ss;

    ListFragmentLoader LSL = new ListFragmentLoader();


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
        // Finds a child already in the container, for example one the child manager restored. If
        // one is found, frag_load replaces it instead of adding beside it.
        fragment = fm.findFragmentById(R.id.FragmentCointainer);
        // Must come before frag_load, since setPostParams reads LOGINID from it.
        ss = new SessionPrefs(getContext());
        frag_load();
    }

    public void frag_load() {
        try {
            LSL = new ListFragmentLoader();
            setPostParams();
            if (fragment == null) {
                fragment = LSL;
                fm.beginTransaction().add(R.id.FragmentCointainer, fragment).commit();
            } else {
                // Passing null with POP_BACK_STACK_INCLUSIVE pops all child back stack entries
                // before the old child is removed.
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
        // type 0 is the only difference from the other plan list fragments, which send 1 and 3 to
        // the same endpoint.
        postParams.put("type", String.valueOf(0));
        postParams.put("uid", ss.GetStringData("LOGINID"));
        LSL.SetInit("https://app.example/api/GetUserPlans.php", postParams);
    }
}
