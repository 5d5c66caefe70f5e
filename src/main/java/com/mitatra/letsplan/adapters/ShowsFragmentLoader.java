/*
 * Shows a swipe-to-refresh list of ShowsData records that a server endpoint returns in pages.
 * SetInit must supply the url and post parameters before onCreateView sends the first request.
 * Each reply is split on '|' and parsed into offerDataList, and updateUI then creates or feeds a
 * ShowsDataAdapter and moves the offset lim on by 10. Scrolling to the bottom loads the next page,
 * and a swipe starts again from 0 with a new list.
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
import com.mitatra.letsplan.dataclasses.ShowsData;
import com.mitatra.letsplan.listcontents.ShowsDataAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class ShowsFragmentLoader extends Fragment implements
        SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout mSwipeRefreshLayout;
    //recyclerview
    private RecyclerView mOfferDataRecyclerView;
    private View mEmptyRecyclerView, mLoadingRecyclerView;
    private ShowsDataAdapter mAdapter;
    private final String TAG = "ListFragmentLoader";
    /**
     * Offset of the next page, sent as "lim". A value of 0 makes updateUI create a new adapter.
     */
    public int lim = 0;
    /**
     * True while a page request is out, so that the bottom of the list asks for each offset once.
     */
    private boolean isLoading = false;
    /**
     * Held by reference from SetInit, so the "lim" values written later also change the caller's
     * map.
     */
    public HashMap<String, String> postParams = new HashMap<>();
    public String url;
    private SessionPrefs ss;
    private SettingsPrefs ses;
    /**
     * Replies add to this list. onRefresh replaces it, so StartList can detect replies for an
     * older list.
     */
    private ArrayList<ShowsData> offerDataList = new ArrayList<>();
    private boolean isShare = false;

    /**
     * Call before the view is created, because onCreateView uses url and postParams straight away.
     */
    public void SetInit(String url, HashMap<String, String> postParams) {
        this.url = url;
        this.postParams = postParams;
    }

    public void SetShare() {
        this.isShare = true;
    }

    public ShowsFragmentLoader() {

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

        // The first request is sent with lim at 0, and its reply builds the adapter and hides the
        // loading view.
        StartList();

        mOfferDataRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            // load the next page once the bottom is reached
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // This is also true when the content is shorter than the screen. Each scroll
                // callback in that state requests the next page unless a request is still out.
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
        final ArrayList<ShowsData> requestList = offerDataList;
        // Set before the request, so scroll callbacks cannot send a duplicate while it is out.
        isLoading = true;
        ToServer server = new ToServer(new ToServer.ServerResponse() {
            @Override
            public void onResponse(String response) {
                if (requestList != offerDataList)
                    return;
                isLoading = false;
                // A null response skips parsing but still calls updateUI, which then keeps lim.
                if (response != null) {
                    try {
                        // records are separated by '|'
                        String[] names = response.split("\\|");
                        for (int i = 0; i < names.length; i++) {
                            // Pieces that parse to null are left out, and the rest keep their
                            // order.
                            ShowsData sg = GetPostDataFromJSON.getSerializeShow(names[i]);
                            if (sg != null)
                                offerDataList.add(sg);
                        }

                    } catch (Exception ex) {
                        // A throw during parsing keeps the records already added, and updateUI
                        // still runs.
                        ex.printStackTrace();
                    }
                }

                // The flag only tells whether a reply came. A non-null reply with no records still
                // advances lim.
                updateUI(response != null);
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }, getContext(), getActivity());
        server.DialougeDismiss();
        server.SendUpload(this.postParams, this.url);
    }

    private void updateUI(boolean loaded) {

        try {

            mLoadingRecyclerView.setVisibility(View.GONE);
            // Taken for the first page and after a refresh, so the new adapter replaces the old
            // one on screen.
            if (lim == 0) {
                mAdapter = new ShowsDataAdapter(offerDataList, getActivity());
                mOfferDataRecyclerView.setAdapter(mAdapter);
            } else {
                // addList is given the full accumulated list each time, not only the new records.
                mAdapter.addList(offerDataList);
                mAdapter.notifyDataSetChanged();
            }

            // The offset steps by 10 per successful response, for example 0, 10, 20.
            if (loaded) {
                lim = lim + 10;
                postParams.put("lim", String.valueOf(lim));
            }
            // The empty view follows the adapter's item count after the update.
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
        // The offset, the list and the "lim" parameter are all reset before the request, so offset
        // 0 is fetched and a new adapter is built. Replies still pending for the old list are
        // ignored.
        lim = 0;
        offerDataList = new ArrayList<>();
        postParams.put("lim", String.valueOf(lim));
        StartList();
    }
}
