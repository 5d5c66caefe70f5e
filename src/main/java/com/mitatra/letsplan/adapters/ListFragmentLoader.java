/*
 * Shows a swipe-to-refresh list of PlanData records that a server endpoint returns in pages.
 * SetInit must supply the url and post parameters before the view is created, because onCreateView
 * sends the first request at once. StartList posts postParams to url, splits the reply on '|' and
 * parses each piece into offerDataList. updateUI then builds or feeds the adapter and moves the
 * offset lim on by 10. Reaching the bottom of the list calls StartList again, a swipe resets lim
 * and swaps in a new list, and onActivityResult posts a share request when a launched screen
 * returns share data.
 */
package com.mitatra.letsplan.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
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
import com.mitatra.letsplan.dataclasses.PlanData;
import com.mitatra.letsplan.listcontents.PlansDataAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Implementing OnRefreshListener lets the fragment register itself with the SwipeRefreshLayout, so
 * a swipe calls onRefresh.
 */
public class ListFragmentLoader extends Fragment implements
        SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout mSwipeRefreshLayout;
    //recyclerview
    private RecyclerView mOfferDataRecyclerView;
    private View mEmptyRecyclerView, mLoadingRecyclerView;
    private PlansDataAdapter mAdapter;
    private final String TAG = "ListFragmentLoader";
    /**
     * Offset of the next page, sent as the "lim" post parameter. While it is 0, the next reply
     * makes updateUI build a new adapter instead of appending.
     */
    public int lim = 0;
    /**
     * True while a page request is out, so that the bottom of the list asks for each offset once.
     */
    private boolean isLoading = false;
    /**
     * SetInit stores the caller's map itself, so the "lim" entries written by updateUI and
     * onRefresh also land in that map.
     */
    public HashMap<String, String> postParams = new HashMap<>();
    public String url;
    public SessionPrefs ss;
    public SettingsPrefs ses;
    /**
     * Request code that onActivityResult matches to handle a returned share.
     */
    public static final int POST_ADD = 1;
    public int ui_type = ui_list;
    public static final int ui_list = 1;
    /**
     * Replies append their records here. onRefresh swaps in a new instance, and StartList compares
     * instances to tell stale replies apart.
     */
    private ArrayList<PlanData> offerDataList = new ArrayList<>();
    private boolean isShare = false;

    /**
     * Must run before onCreateView, which sends the first request with these values.
     */
    public void SetInit(String url, HashMap<String, String> postParams) {
        this.url = url;
        this.postParams = postParams;
    }

    public void SetShare() {
        this.isShare = true;
    }

    public ListFragmentLoader() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for POST_ADD whose "data" extra is JSON with shareType "SHARE_OFFER"
        // sends a request. A missing extra or bad JSON throws into the empty catch, so nothing is
        // posted.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == POST_ADD) {
                try {
                    JSONObject p_data = new JSONObject(data.getExtras().getString("data"));
                    if (p_data.getString("shareType").equals("SHARE_OFFER")) {
                        String OID = p_data.getString("shareID");
                        String TIDs = p_data.getString("selected_items");
                        HashMap<String, String> postParams = new HashMap<>();
                        // This reads the login id through ss, which onCreateView creates, so it
                        // relies on the view having been created first.
                        postParams.put("UID", ss.GetStringData("LOGINID"));
                        postParams.put("OID", OID);

                        JSONObject tid_data = new JSONObject();
                        // selected_items is wrapped as a plain string under TID_ARRAY, and the
                        // whole object goes as text in the "TID" parameter.
                        tid_data.put("TID_ARRAY", TIDs);
                        postParams.put("TID", tid_data.toString());

                        // The reply to the share post is not used.
                        ToServer server = new ToServer(new ToServer.ServerResponse() {
                            @Override
                            public void onResponse(String response) {

                            }
                        }, getContext(), getActivity());
                        server.SendUpload(postParams, "https://app.example/LetsPlan/InsShare.php");
                    }

                } catch (Exception ex) {

                }

            }
        }
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_recycler_view, container,
                false);
        // ss and ses are created here rather than in the constructor, so they stay null until the
        // view exists.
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

        // The first request goes out with lim at 0, so its reply builds the adapter. The loading
        // view stays visible until updateUI hides it.
        StartList();

        mOfferDataRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            // load the next page once the bottom is reached
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // canScrollVertically(1) is false when the list cannot move further down, which
                // includes content shorter than the screen. A scroll callback in that state starts
                // another request unless one is still out.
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
        final ArrayList<PlanData> requestList = offerDataList;
        // Set before sending, so scroll callbacks during the request find isLoading true and do
        // not start a second one.
        isLoading = true;
        ToServer server = new ToServer(new ToServer.ServerResponse() {
            @Override
            public void onResponse(String response) {
                if (requestList != offerDataList)
                    return;
                isLoading = false;
                // A null response still reaches updateUI, so the loading view is hidden, but lim
                // stays and the same page is asked for again.
                if (response != null) {
                    try {
                        // records are separated by '|'
                        String[] names = response.split("\\|");
                        for (int i = 0; i < names.length; i++) {
                            // A piece that parses to null is skipped. The remaining records keep
                            // their order in the reply.
                            PlanData sg = GetPostDataFromJSON.getSerializePlan(names[i]);
                            if (sg != null)
                                offerDataList.add(sg);
                        }

                    } catch (Exception ex) {
                        // If parsing throws, records added before the failure stay in the list and
                        // updateUI still runs.
                        ex.printStackTrace();
                    }
                }

                // The flag reports only whether a reply arrived. A non-null reply with no parsable
                // records still advances lim by 10.
                updateUI(response != null);
                // Stops the refresh spinner after every handled reply, whether a swipe or a scroll
                // started the load.
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }, getContext(), getActivity());
        server.DialougeDismiss();
        server.SendUpload(this.postParams, this.url);
    }

    private void updateUI(boolean loaded) {

        try {

            mLoadingRecyclerView.setVisibility(View.GONE);
            // lim is 0 only before the first successful reply or after onRefresh. Then a new
            // adapter wraps offerDataList, which replaces the previous list on screen.
            if (lim == 0) {
                mAdapter = new PlansDataAdapter(offerDataList, getActivity());
                mOfferDataRecyclerView.setAdapter(mAdapter);
            } else {
                // addList receives the whole accumulated offerDataList, not just the records from
                // this reply.
                mAdapter.addList(offerDataList);
                mAdapter.notifyDataSetChanged();
            }

            // The offset grows by 10 per successful response, for example 0, then 10, then 20.
            // It is stored in postParams for the next request.
            if (loaded) {
                lim = lim + 10;
                postParams.put("lim", String.valueOf(lim));
            }
            // The empty view depends on the adapter's item count, not on the size of the last
            // reply.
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
        // lim, the list and the "lim" parameter are reset before StartList, so the request asks
        // for offset 0 and its reply builds a new adapter. Replies still pending for the old list
        // are then dropped.
        lim = 0;
        offerDataList = new ArrayList<>();
        postParams.put("lim", String.valueOf(lim));
        StartList();
    }
}
