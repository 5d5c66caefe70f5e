/*
 * Shows a paged list of comments fetched from a server, with swipe-to-refresh and loading of the
 * next page when the list reaches the bottom. SetInit has to supply url and postParams before the
 * view is created, because onCreateView sends the first request at once. Each reply goes from
 * StartList to updateUI. StartList parses the reply into offerDataList, and updateUI builds or
 * refreshes the adapter and advances the offset sent as "lim". A refresh resets the offset and
 * replaces the list. Each row opens the author's profile on tap, and admin comments get a Delete
 * option that calls the server and removes the row.
 */
package com.mitatra.letsplan.adapters;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mitatra.letsplan.ProfileActivity;
import com.mitatra.letsplan.R;
import com.mitatra.letsplan.apptools.ReqOptionsGlide;
import com.mitatra.letsplan.apptools.SessionPrefs;
import com.mitatra.letsplan.apptools.ToServer;
import com.mitatra.letsplan.dataclasses.CommentData;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class CommentFragmentLoader extends Fragment
        implements
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * Hidden after the first response, whether or not it loaded anything.
     */
    private View mLoadingRecyclerView;
    /**
     * Shown whenever the adapter holds no rows.
     */
    private View mEmptyRecyclerView;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mOfferDataRecyclerView;

    private final String TAG = "ListFragmentLoader";

    /**
     * Address used for every page request, set by SetInit.
     */
    public String url;
    /**
     * Offset of the next page. It goes up by 10 after each successful response (0, 10, 20, ...)
     * and is sent as "lim".
     */
    public int lim = 0;
    /**
     * True while a page request is out, so that the bottom of the list asks for each offset once.
     */
    private boolean isLoading = false;

    /**
     * Request body for each page; SetInit replaces it with the caller's map itself, so the "lim"
     * values written by updateUI and onRefresh land in that map.
     */
    public HashMap<String, String> postParams = new HashMap<String, String>();
    private OffersDataAdapter mAdapter;
    /**
     * Each page is appended here; onRefresh swaps in a new list, and StartList compares identities
     * to drop replies meant for the old one.
     */
    private ArrayList<CommentData> offerDataList = new ArrayList<CommentData>();
    public SessionPrefs ss;
    private boolean isShare = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_recycler_view, container, false);

        mSwipeRefreshLayout = view.findViewById(R.id.swipe_container);
        mOfferDataRecyclerView = view.findViewById(R.id.list_recycler_view);

        mEmptyRecyclerView = view.findViewById(R.id.ItemsEmptyHolder);
        mLoadingRecyclerView = view.findViewById(R.id.LoadingHolder);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setReverseLayout(false);
        mOfferDataRecyclerView.setLayoutManager(layoutManager);
        ss = new SessionPrefs(getContext());

        // First page is requested as soon as the view exists.
        StartList();

        mOfferDataRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {

                // Reached the bottom: load the next page, unless one is already on its way
                if (!recyclerView.canScrollVertically(1) && !isLoading) {

                    StartList();
                }
            }
        });

        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);

        return view;
    }

    public void SetInit(String url, HashMap<String, String> params){

        this.url = url;
        postParams = params;
    }

    public void SetShare(){

        isShare = true;
    }

    /**
     * Sends one page request and appends the results to offerDataList. The UI update and stopping
     * the refresh spinner run even when response is null. The reply to a request sent before a
     * refresh is dropped, as the refresh has replaced offerDataList.
     */
    private void StartList(){

        // Remembers which list this request belongs to, so a reply arriving after onRefresh can
        // tell it is stale.
        final ArrayList<CommentData> requestList = offerDataList;
        isLoading = true;
        ToServer toServer = new ToServer(new ToServer.ServerResponse() {
            @Override
            public void onResponse(String response) {

                if (requestList != offerDataList)
                    return;
                isLoading = false;

                if(response != null){

                    // Response holds one JSON object per comment, separated by '|'
                    String[] lines = response.split("\\|");

                    for(int i=0; i < lines.length; i++){

                        try {

                            CommentData commentData = new CommentData();

                            // getString throws on a missing key or bad JSON. The catch then skips
                            // this line only.
                            JSONObject Data = new JSONObject(lines[i]);

                            String id = Data.getString("id");
                            String c_com = Data.getString("c_comment");
                            String c_date_time = Data.getString("c_date_time");
                            String c_user_id = Data.getString("c_user_id");
                            String user_name = Data.getString("user_name");
                            String user_pic = Data.getString("user_pic");
                            String admin_user = Data.getString("admin_user");

                            commentData.setCommentId(id);
                            commentData.setCommentText(c_com);
                            commentData.setCommentDataTime(c_date_time);
                            commentData.setCommentUserId(c_user_id);
                            commentData.setCommentUserName(user_name);
                            // The picture path from the server is appended to the base address and
                            // passed through ToServer.serverUrl.
                            commentData.setCommentUserPic(ToServer.serverUrl("https://app.example/LetsPlan/" + user_pic));
                            // Only "1" marks an admin comment; any other value gives false.
                            commentData.setCommentAdmin(admin_user.equals("1"));

                            // Rows are appended in the order the server sent them, after those of
                            // earlier pages.
                            offerDataList.add(commentData);

                        }catch (Exception e){

                            e.printStackTrace();
                        }
                    }
                }

                // Any non-null reply counts as loaded, even if every line failed to parse.
                updateUI(response != null);

                mSwipeRefreshLayout.setRefreshing(false);
            }
        }, getContext(), getActivity());

        toServer.DialougeDismiss();
        toServer.SendUpload(postParams, url);
    }

    private void updateUI(boolean loaded) {

        try {

            mLoadingRecyclerView.setVisibility(View.GONE);

            // lim is 0 for the first page and after a refresh, so a new adapter is bound to the
            // current list; later pages hand over the same list again and redraw all rows.
            if (lim == 0) {

                mAdapter = new OffersDataAdapter();
                mAdapter.addList(offerDataList);
                mOfferDataRecyclerView.setAdapter(mAdapter);

            } else {

                mAdapter.addList(offerDataList);
                mAdapter.notifyDataSetChanged();
            }

            // Advanced after every response, including an empty one, so the next request asks for
            // the following offset. A failed request loaded nothing, so its offset is asked again.
            if (loaded) {
                // For example, the first reply moves lim from 0 to 10, and the next request sends
                // "lim"="10"; a third would send "20".
                lim = lim + 10;
                postParams.put("lim", String.valueOf(lim));
            }

            if (mAdapter.getItemCount() < 1) {

                mEmptyRecyclerView.setVisibility(View.VISIBLE);

            } else {

                mEmptyRecyclerView.setVisibility(View.GONE);
            }

        }catch (Exception e){}
    }

    @Override
    public void onRefresh() {

        // The list is replaced before StartList so the new request captures the new list, and any
        // reply still pending for the old list is then ignored.
        lim = 0;
        offerDataList = new ArrayList<CommentData>();
        postParams.put("lim", String.valueOf(lim));
        StartList();
    }

    /**
     * Holds the fragment's list by reference, so rows appended by StartList show after the next
     * notify.
     */
    private class OffersDataAdapter extends RecyclerView.Adapter<OfferHolder> {

        private ArrayList<CommentData> offerData;

        public OffersDataAdapter(){

        }

        public void addList(ArrayList<CommentData> offerData){

            this.offerData = offerData;
        }

        @Override
        public int getItemViewType(int position) {

            // Each position gets its own view type, so holders are not reused across positions.
            return position;
        }

        @NonNull
        @Override
        public OfferHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            LayoutInflater layoutInflater = LayoutInflater.from(getActivity());

            final View view = layoutInflater
                    .inflate(R.layout.comment_list_item, parent, false);
            OfferHolder holder = new OfferHolder(view);

            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull OfferHolder holder, int position) {

            holder.BindData(offerData.get(position));

        }

        @Override
        public int getItemCount() {

            return offerData.size();
        }

        /**
         * Removes the first matching element from the adapter's list and from the fragment's list.
         * These are the same list unless a refresh has replaced offerDataList and its reply has
         * not arrived yet.
         */
        public void removeAt(Object mOfferData){

            offerData.remove(mOfferData);
            offerDataList.remove(mOfferData);
            notifyDataSetChanged();
        }
    }

    private class OfferHolder extends RecyclerView.ViewHolder {

        /**
         * Set by BindData; the click handlers read it at click time, so they act on the comment
         * currently bound.
         */
        private CommentData mOfferData;
        public ImageView ownerImageView;
        public TextView ownerNameView;
        public TextView offerDateView;
        public TextView offerText;
        public TextView offerOptionsButton;

        public OfferHolder(@NonNull View itemView) {
            super(itemView);

            try {

                ownerImageView = itemView.findViewById(R.id.CommentImage);
                ownerNameView = itemView.findViewById(R.id.CommentUser);
                offerDateView = itemView.findViewById(R.id.CommentDateTime);
                offerText = itemView.findViewById(R.id.CommentText);
                offerOptionsButton = itemView.findViewById(R.id.CommentOptions);

                ownerImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Opens the profile of the comment's author, passing the user id as "PID".
                        startActivity(new Intent(getContext(), ProfileActivity.class).putExtra("PID", mOfferData.getCommentUserId()));
                    }
                });

                ownerNameView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        startActivity(new Intent(getContext(), ProfileActivity.class).putExtra("PID", mOfferData.getCommentUserId()));
                    }
                });

                offerOptionsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        PopupMenu popup = new PopupMenu(getContext(), offerOptionsButton);
                        popup.inflate(R.menu.menu_comment);

                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {

                                // Only the delete item does anything; returning false leaves the
                                // event unhandled for any other item.
                                switch (item.getItemId()) {
                                    case R.id.delete_offer:

                                        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();

                                        alertDialog.setTitle("Delete");
                                        alertDialog.setMessage("Are you sure you want to Delete?");
                                        // The dialog has only a Delete button; closing it any
                                        // other way deletes nothing.
                                        alertDialog.setButton("Delete", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {

                                                DeleteOffer();
                                            }
                                        });
                                        alertDialog.show();
                                }
                                return false;
                            }
                        });
                        popup.show();
                    }
                });

            }catch (Exception e){}

        }

        /**
         * Asks the server to delete the bound comment for the logged-in user, with UID taken from
         * the session's "LOGINID". The row of that comment is removed locally once the request
         * succeeds; the output is not checked.
         */
        public void DeleteOffer(){

            final HashMap<String, String> post = new HashMap<>();
            // Taken now, so that if the holder is rebound before the reply, the row removed is
            // still the one the user chose.
            final CommentData comment = mOfferData;
            post.put("UID", ss.GetStringData("LOGINID"));
            post.put("OID", comment.getCommentId());

            ToServer toServer = new ToServer(new ToServer.ServerResponse() {
                @Override
                public void onResponse(String output) {

                    // A null reply leaves the row in place.
                    if (output != null)
                        mAdapter.removeAt(comment);
                }
            }, getContext(), getActivity());

            toServer.DialougeDismiss();
            toServer.SendUpload(post, "https://app.example/LetsPlan/DelComment.php");
        }

        public void BindData(CommentData data){

            try {

                mOfferData = data;

                ownerNameView.setText(mOfferData.getCommentUserName());
                offerText.setText(mOfferData.getCommentText());
                offerDateView.setText(mOfferData.getCommentDataTime());

                // Loads the author's picture cropped to a circle with the app's Glide options.
                Glide
                        .with(getContext())
                        .load(mOfferData.getCommentUserPic())
                        .apply(new ReqOptionsGlide(ReqOptionsGlide.CIRCLE).getReqOptions())
                        .into(ownerImageView);

                // The options button, which holds Delete, shows only for admin comments.
                offerOptionsButton.setVisibility(mOfferData.isCommentAdmin()?View.VISIBLE:View.GONE);
            }catch (Exception e){}

        }
    }
}
