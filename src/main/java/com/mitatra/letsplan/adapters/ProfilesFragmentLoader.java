/*
 * Shows a swipe-to-refresh list of OwnerData profiles that a server endpoint returns in pages.
 * Either SetInit overload must supply the url and post parameters before onCreateView, which sends
 * the first request at once. StartList posts postParams to url and splits the reply on '|' into
 * offerDataList. updateUI then builds or feeds a ProfilesDataAdapter and moves the offset lim on
 * by 10. Scrolling to the bottom calls StartList again, and a swipe restarts from offset 0 with a
 * new list.
 */
package com.mitatra.letsplan.adapters;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mitatra.letsplan.R;
import com.mitatra.letsplan.apptools.GetPostDataFromJSON;
import com.mitatra.letsplan.apptools.SessionPrefs;
import com.mitatra.letsplan.apptools.SettingsPrefs;
import com.mitatra.letsplan.apptools.ToServer;
import com.mitatra.letsplan.dataclasses.OwnerData;
import com.mitatra.letsplan.listcontents.ProfilesDataAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class ProfilesFragmentLoader extends Fragment implements
        SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout mSwipeRefreshLayout;
    //recyclerview
    private RecyclerView mOfferDataRecyclerView;
    private View mEmptyRecyclerView, mLoadingRecyclerView;
    private ProfilesDataAdapter mAdapter;
    private final String TAG = "ListFragmentLoader";
    /**
     * Offset of the next page, sent as "lim". At 0, updateUI builds a new adapter instead of
     * appending.
     */
    public int lim = 0;
    /**
     * True while a page request is out, so that the bottom of the list asks for each offset once.
     */
    private boolean isLoading = false;
    /**
     * The map given to SetInit is kept by reference, so writes of "lim" show up in the caller's
     * map too.
     */
    public HashMap<String, String> postParams = new HashMap<>();
    public String url;
    public SessionPrefs ss;
    public SettingsPrefs ses;
    public static final int POST_ADD = 1;
    public static final int POST_CONTENT = 2;
    public int ui_type = 1;
    public int post_type = POST_ADD;
    /**
     * Replies append here. onRefresh replaces the instance, and StartList uses identity to ignore
     * replies that belong to an older list.
     */
    private ArrayList<OwnerData> offerDataList = new ArrayList<>();

    public void SetInit(String url, HashMap<String, String> postParams) {
        this.url = url;
        this.postParams = postParams;
    }

    /**
     * Same as the two-argument form, but also stores ui_type.
     */
    public void SetInit(String url, HashMap<String, String> postParams, int ui_type) {
        this.url = url;
        this.postParams = postParams;
        this.ui_type = ui_type;
    }

    public ProfilesFragmentLoader() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_recycler_view, container,
                false);
        ss = new SessionPrefs(getContext());
        ses = new SettingsPrefs(getContext());
        mSwipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_container);

        // init recycler view
        mOfferDataRecyclerView = (RecyclerView) v
                .findViewById(R.id.list_recycler_view);

        mEmptyRecyclerView = v.findViewById(R.id.ItemsEmptyHolder);
        mLoadingRecyclerView = v.findViewById(R.id.LoadingHolder);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(
                getActivity());
        mOfferDataRecyclerView.setLayoutManager(mLayoutManager);
        // The pool keeps no spare views of view type 2, so every item of that type that comes into
        // view is created anew.
        mOfferDataRecyclerView.getRecycledViewPool().setMaxRecycledViews(2,0);

        // Runs with lim at 0, so the first reply creates the adapter and hides the loading view.
        StartList();

        mOfferDataRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            // load the next page once the bottom is reached
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // At the bottom of the list, or when it cannot scroll at all, each scroll callback
                // sends another request unless one is still out.
                if (!recyclerView.canScrollVertically(1) && !isLoading) {
                    StartList();
                }
            }
        });

        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout
                .setColorSchemeResources(R.color.colorAccent);
        return v;
    }

    private void StartList() {
        // A refresh replaces offerDataList, and the reply to a request sent before it is dropped.
        final ArrayList<OwnerData> requestList = offerDataList;
        // Raised before the request is sent, so the scroll listener does nothing until a reply for
        // the current list arrives.
        isLoading = true;
        ToServer server = new ToServer(new ToServer.ServerResponse() {
            @Override
            public void onResponse(String response) {
                if (requestList != offerDataList)
                    return;
                isLoading = false;
                // A null response still updates the UI, but lim stays on its page.
                if (response != null) {
                    try {
                        // records are separated by '|'
                        String[] names = response.split("\\|");
                        for (int i = 0; i < names.length; i++) {
                            // A null result from parsing is skipped, and the other records are
                            // kept in reply order.
                            OwnerData sg = GetPostDataFromJSON.getSerializeOwner(names[i]);
                            if (sg != null) {
                                offerDataList.add(sg);
                            }
                        }

                    } catch (Exception ex) {
                        // Records parsed before an exception stay in the list, and updateUI still
                        // runs.
                        ex.printStackTrace();
                    }
                }

                // This reports only that a reply arrived. An empty but non-null reply still moves
                // lim on by 10.
                updateUI(response != null);
                // The spinner is cleared after every handled reply, including replies to
                // scroll-triggered loads.
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }, getContext(), getActivity());
        server.DialougeDismiss();
        server.SendUpload(this.postParams, this.url);
    }

    private void updateUI(boolean loaded) {

        try {

            mLoadingRecyclerView.setVisibility(View.GONE);
            // This branch is taken for the first page and after onRefresh. The new adapter
            // replaces whatever the RecyclerView showed before.
            if (lim == 0) {
                mAdapter = new ProfilesDataAdapter(offerDataList, getActivity());
                mOfferDataRecyclerView.setAdapter(mAdapter);
            } else {
                // addList is given the whole accumulated list, not only this reply's records.
                mAdapter.addList(offerDataList);
                mAdapter.notifyDataSetChanged();
            }

            // Each successful response moves the offset on by 10, for example 0 then 10 then 20.
            if (loaded) {
                lim = lim + 10;
                postParams.put("lim", String.valueOf(lim));
            }
            // Whether the empty view shows depends on the adapter's item count after this update.
            if (mAdapter.getItemCount() < 1) {
                mEmptyRecyclerView.setVisibility(View.VISIBLE);
            } else {
                mEmptyRecyclerView.setVisibility(View.GONE);
            }
        } catch (Exception ex) {

        }
    }

    @Override
    public void onRefresh() {
        // Resetting lim and the parameter before StartList makes the request ask for offset 0, and
        // its reply builds a fresh adapter. The new list makes earlier pending replies stale.
        lim = 0;
        offerDataList = new ArrayList<>();
        postParams.put("lim", String.valueOf(lim));
        StartList();
    }
}
