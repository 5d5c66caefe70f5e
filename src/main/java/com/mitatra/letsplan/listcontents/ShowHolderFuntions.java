/*
 * Actions on shows and their owners: an options sheet for a show, sharing, reporting, deleting and
 * following an owner. optionsSheet shows Edit, Delete and Tickets when the show belongs to the
 * user, and Share and Report in every case. Delete and Report each end in a server call whose
 * reply is passed to OptionsListener.onDelete. SubscribeToUser toggles following through the
 * server and reports back through SubscribeListener. Each constructor sets at most one of the two
 * listeners, so an instance built for options is not notified about subscriptions, and an instance
 * built for subscriptions is not notified about options.
 */
package com.mitatra.letsplan.listcontents;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.firebase.messaging.FirebaseMessaging;
import com.mitatra.letsplan.NewShow;
import com.mitatra.letsplan.R;
import com.mitatra.letsplan.RequestsActivity;
import com.mitatra.letsplan.ShowActivity;
import com.mitatra.letsplan.apptools.BottomSheetUI;
import com.mitatra.letsplan.apptools.SessionPrefs;
import com.mitatra.letsplan.apptools.ToServer;
import com.mitatra.letsplan.dataclasses.OwnerData;
import com.mitatra.letsplan.dataclasses.ShowsData;
import com.mitatra.letsplan.dataclasses.TagsData;

import java.util.ArrayList;
import java.util.HashMap;

public class ShowHolderFuntions {

    /**
     * Set only by the OptionsListener constructor; notified after a delete or a report has been
     * sent.
     */
    OptionsListener optionsListener;
    /**
     * Set only by the SubscribeListener constructor; notified after a follow toggle.
     */
    SubscribeListener subscribeListener;

    public ShowHolderFuntions() {
    }

    public ShowHolderFuntions(OptionsListener optionsListener) {
        this.optionsListener = optionsListener;
    }

    public interface OptionsListener {
        void onDelete(ShowsData showsData);

        void onEdit(ShowsData showsData);

        void onLike(ShowsData showsData);

        void onShare(ShowsData showsData);

        void onReport(ShowsData showsData);
    }


    /**
     * The isShowUser flag picks the layout. Both layouts need SharePick and ReportPick, because
     * those two ids are looked up in either case; if one is missing, the wiring stops inside the
     * catch.
     */
    public void optionsSheet(ShowsData showsData, Activity activity) {
        SessionPrefs sessionPrefs = new SessionPrefs(activity.getApplicationContext());
        try {

            BottomSheetUI.BottomSheetElements bse;
            if (showsData.isShowUser()) {
                bse = new BottomSheetUI(activity).startBottomSheet(R.layout.show_options_bs_sheet);
            } else {
                bse = new BottomSheetUI(activity).startBottomSheet(R.layout.show_options_normalized_bs_sheet);
            }
            View parentView = bse.getParentView();
            BottomSheetDialog bottomSheetDialog = bse.getBottomSheetDialog();

            // Edit, Delete and Tickets exist only in the owner's layout, so they are looked up
            // only in that case.
            if (showsData.isShowUser()) {
                Button Edit = parentView.findViewById(R.id.EditPick);
                Button delete = parentView.findViewById(R.id.DeletePick);
                Button tickets = parentView.findViewById(R.id.TicketsPick);

                Edit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bottomSheetDialog.dismiss();

                        activity.startActivity(new Intent(activity, NewShow.class).putExtra("EDIT", showsData.getId()));
                        // When the sheet was opened from the show's own screen, that screen is
                        // closed, so going back from the editor does not return to it.
                        if (activity instanceof ShowActivity) {
                            activity.finish();
                        }

                    }
                });

                delete.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        bottomSheetDialog.dismiss();
                        AlertDialog.Builder alert = new AlertDialog.Builder(activity);

                        AlertDialog dialog = alert.create();
                        dialog.setTitle("Delete");
                        dialog.setMessage("Are you sure you want to Delete?");

                        // Only the positive button is set, so closing the dialog any other way
                        // skips the delete.
                        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Delete", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                DeletePost(showsData, activity);
                            }
                        });
                        dialog.show();
                    }
                });

                tickets.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bottomSheetDialog.dismiss();
                        // Opens RequestsActivity in its tickets mode; PLAN_TYPE is the only extra
                        // passed.
                        activity.startActivity(new Intent(activity, RequestsActivity.class).putExtra("PLAN_TYPE", RequestsActivity.PLAN_TICKETS));

                    }
                });


            }

            Button share = parentView.findViewById(R.id.SharePick);
            Button report = parentView.findViewById(R.id.ReportPick);

            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bottomSheetDialog.dismiss();
                    ShareClick(showsData, activity);
                }
            });

            report.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bottomSheetDialog.dismiss();
                    ReportClick(showsData, activity);

                }
            });
        } catch (Exception ignored) {

        }
    }

    public void LikeClick(ShowsData showsData, Activity activity) {

    }

    /**
     * Shares plain text through the system chooser: the show name, a booking line and a link
     * ending in the show id. For a show named "Jazz Night" with id "42", the text starts "Jazz
     * Night | LetsPlan" and the link ends in "/Show/42".
     */
    public void ShareClick(ShowsData showsData, Activity activity) {

        try {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "LetsPlan");

            String Message = showsData.getShow_name() +
                    " | LetsPlan" +
                    "\n\n" +
                    "Book Tickets for " + showsData.getShow_name() + " on LetsPlan App.\n\n";

            sendIntent.putExtra(Intent.EXTRA_TEXT, Message + "https://server.example/LetsPlan/Show/" + showsData.getId());
            activity.startActivity(Intent.createChooser(sendIntent, "choose one"));

        } catch (Exception ignored) {

        }
    }

    /**
     * Opens the report sheet with four fixed reasons. Their order sets the ids that ReportSubmit
     * sends, so reordering or inserting tags changes what the server receives.
     */
    public void ReportClick(final ShowsData showsData, final Activity activity) {

        try {

            BottomSheetUI.BottomSheetElements bse = new BottomSheetUI(activity).startBottomSheet(R.layout.post_report_bs_sheet);
            View parentView = bse.getParentView();
            final BottomSheetDialog bottomSheetDialog = bse.getBottomSheetDialog();
            // Final so that the submit handler reads the same list whose selected flags the click
            // handler in setTags updates.
            final ArrayList<TagsData> tagsData = new ArrayList<>();
            tagsData.add(new TagsData("Spam"));
            tagsData.add(new TagsData("Inappropriate"));
            tagsData.add(new TagsData("False News"));
            tagsData.add(new TagsData("Hate Speech"));
            setTags(tagsData, activity, parentView);

            Button submit = parentView.findViewById(R.id.SubmitButton);
            submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bottomSheetDialog.dismiss();
                    ReportSubmit(tagsData, showsData, activity);
                }
            });

        } catch (Exception ignored) {
        }
    }

    /**
     * TID is the 1-based position of the first selected tag, or "0" when none is chosen; with
     * "False News" selected, i is 2 and TID becomes "3". setTags allows at most one selection, so
     * the first one found is the only one.
     */
    public void ReportSubmit(ArrayList<TagsData> tagsData, final ShowsData showsData, final Activity activity) {

        SessionPrefs sessionPrefs = new SessionPrefs(activity.getApplicationContext());
        HashMap<String, String> params = new HashMap<>();
        params.put("UID", sessionPrefs.GetStringData("LOGINID"));
        params.put("OID", showsData.getId());
        params.put("TID", "0");
        for (int i = 0; i < tagsData.size(); i++) {
            if (tagsData.get(i).isSelected()) {
                params.put("TID", String.valueOf(i + 1));
                break;
            }
        }
        ToServer toServer = new ToServer(new ToServer.ServerResponse() {
            @Override
            public void onResponse(String response) {

                // A report ends with onDelete, the same callback a deletion uses, so the host gets
                // the same signal for a reported show as for a deleted one.
                if (optionsListener != null) {
                    optionsListener.onDelete(showsData);
                }

            }
        }, activity.getApplicationContext(), activity);
        toServer.DialougeDismiss();
        toServer.SendUpload(params, "https://server.example/LetsPlan/InsertReport.php");
    }


    /**
     * Shows the tags in a flexbox RecyclerView; each click rewrites every tag's selected flag and
     * redraws the list.
     */
    private void setTags(final ArrayList<TagsData> tagsList, Activity activity, View parentView) {
        RecyclerView.LayoutManager layoutManager = new FlexboxLayoutManager(activity.getApplicationContext());
        final RecyclerView recyclerView = parentView.findViewById(R.id.TagRecyclerView);
        recyclerView.setLayoutManager(layoutManager);
        RecyclerView.Adapter mAdapter;

        TagsClass.TagsResponse tagsResponse = new TagsClass.TagsResponse() {
            @Override
            public void onTagClick(String tag) {
                // Only the clicked tag can be selected; clicking it again deselects it
                for (TagsData data : tagsList) {
                    // With Spam selected, clicking Spam sets all four flags to false; clicking
                    // Hate Speech instead sets only Hate Speech to true.
                    data.setSelected(data.getTagName().equals(tag) && !data.isSelected());
                }
                // getAdapter is read only when a tag is clicked, which is after setAdapter below
                // has run, so it is not null by then.
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        };

        mAdapter = new TagsClass(tagsResponse, activity, tagsList, false);
        recyclerView.setAdapter(mAdapter);
    }

    /**
     * Sends UID and the show id to the show delete endpoint; whenever ToServer calls onResponse,
     * the show is passed to onDelete without the reply being checked.
     */
    public void DeletePost(final ShowsData showsData, final Activity activity) {

        SessionPrefs sessionPrefs = new SessionPrefs(activity.getApplicationContext());
        HashMap<String, String> params = new HashMap<>();
        params.put("UID", sessionPrefs.GetStringData("LOGINID"));
        params.put("OID", showsData.getId());

        ToServer toServer = new ToServer(new ToServer.ServerResponse() {
            @Override
            public void onResponse(String response) {
                if (optionsListener != null) {
                    optionsListener.onDelete(showsData);
                }
            }
        }, activity.getApplicationContext(), activity);
        toServer.DialougeDismiss();
        toServer.SendUpload(params, "https://server.example/LetsPlan/DelShow.php");
    }

    public ShowHolderFuntions(SubscribeListener subscribeListener) {
        this.subscribeListener = subscribeListener;
    }

    public interface SubscribeListener {
        void onSubscribe(String subscribe, OwnerData ownerData);
    }

    /**
     * STAT asks for the opposite of the current state: "0" to unfollow when already subscribed,
     * "1" to follow otherwise.
     */
    public void SubscribeToUser(final OwnerData ownerData, final Activity activity) {

        SessionPrefs sessionPrefs = new SessionPrefs(activity.getApplicationContext());
        HashMap<String, String> params = new HashMap<>();

        params.put("UID_F", sessionPrefs.GetStringData("LOGINID"));
        params.put("UID_T", ownerData.getOwnerId());
        params.put("STAT", ownerData.isOwnerSubscribed() ? "0" : "1");

        ToServer toServer = new ToServer(new ToServer.ServerResponse() {
            @Override
            public void onResponse(String response) {

                // The local flag is flipped on reply, before the topic choice, so the Firebase
                // topic action matches the new state; the reply text is not checked.
                ownerData.setOwnerSubscribed(!ownerData.isOwnerSubscribed());
                if (ownerData.isOwnerSubscribed()) {
                    // Per-owner topic "users_" plus the owner id, for example "users_17" for id
                    // 17, so messages sent to that topic reach this device.
                    FirebaseMessaging.getInstance().subscribeToTopic("users_" + ownerData.getOwnerId());

                } else {
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("users_" + ownerData.getOwnerId());
                }

                // The listener gets the same ownerData object, already flipped.
                if (subscribeListener != null) {
                    subscribeListener.onSubscribe(response, ownerData);
                }

            }
        }, activity.getApplicationContext(), activity);
        toServer.DialougeDismiss();
        toServer.SendUpload(params, "https://server.example/LetsPlan/InsSubscribe.php");
    }
}
