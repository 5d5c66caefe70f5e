/*
 * Shows the signed-in user's plans of type 3 by nesting a ListFragmentLoader in this fragment's
 * container. When the view exists, onViewCreated gets the child FragmentManager, any child in the
 * container and the session store, then calls frag_load. frag_load creates a fresh loader, sets
 * its endpoint and parameters through setPostParams, and adds it, first removing the previous
 * child if there was one.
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

public class Shows_Frag extends Fragment {
    public Shows_Frag() {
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
        // A non-null result here, such as a child restored by the manager, sends frag_load down
        // the replace branch.
        fragment = fm.findFragmentById(R.id.FragmentCointainer);
        // setPostParams reads the login id from this store, so it has to be created before
        // frag_load runs.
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
                // Each reload empties the child back stack and removes the old child in its own
                // transaction, so only the new loader stays in the container.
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
        // Requests plans of type 3 from offset 0 for the stored login id. The shared map keeps one
        // value per key across reloads.
        postParams.put("type", String.valueOf(3));
        postParams.put("uid", ss.GetStringData("LOGINID"));
        LSL.SetInit("https://app.example/api/GetUserPlans.php", postParams);
    }

}
