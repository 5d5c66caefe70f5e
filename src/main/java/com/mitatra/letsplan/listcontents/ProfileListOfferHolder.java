/*
 * Binds one OwnerData to a profile row: a circular avatar through Glide, the name, a verified
 * badge, the owner's category and rating, and a follow checkbox. Tapping the row opens
 * ProfileActivity with the owner id under "PID". Tapping the checkbox runs SubscribeClick, which
 * hands the toggle to ShowHolderFuntions.SubscribeToUser and redraws the checkbox from its
 * callback. Both click handlers read the ownerData field when they run, so they act on the latest
 * bind.
 */
package com.mitatra.letsplan.listcontents;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mitatra.letsplan.ProfileActivity;
import com.mitatra.letsplan.R;
import com.mitatra.letsplan.apptools.CountMinimizer;
import com.mitatra.letsplan.apptools.ReqOptionsGlide;
import com.mitatra.letsplan.apptools.SessionPrefs;
import com.mitatra.letsplan.apptools.SettingsPrefs;
import com.mitatra.letsplan.dataclasses.OwnerData;

public class ProfileListOfferHolder extends RecyclerView.ViewHolder {
    Activity activity;
    View offerHolderView;
    ImageView userImage, verifiedUser;
    TextView userName, postsCount, videosCount;
    CheckBox userFollow;

    /**
     * Item from the latest BindData call; the handlers read this field at click time instead of
     * capturing the argument.
     */
    OwnerData ownerData;

    /**
     * Set again by the adapter on every bind.
     */
    DeleteListener deleteListener;

    SessionPrefs sessionPrefs;

    SettingsPrefs settingsPrefs;

    public ProfileListOfferHolder(@NonNull View itemView, Activity activity) {
        super(itemView);
        this.activity = activity;
        sessionPrefs = new SessionPrefs(activity.getApplicationContext());
        settingsPrefs = new SettingsPrefs(activity.getApplicationContext());
        offerHolderView = itemView.findViewById(R.id.OfferHolder);
        userImage = itemView.findViewById(R.id.UserImage);
        userName = itemView.findViewById(R.id.UserName);
        verifiedUser = itemView.findViewById(R.id.VerifiedUser);
        postsCount = itemView.findViewById(R.id.PostsCount);
        videosCount = itemView.findViewById(R.id.VideosCount);
        userFollow = itemView.findViewById(R.id.FollowButton);
    }

    /**
     * Every view is filled inside one try. If a step throws, for example at the equals check with
     * a null owner id, the views after that step keep what they showed before.
     */
    public void BindData(OwnerData ownerData) {
        try {
            this.ownerData = ownerData;
            Glide.with(activity.getApplicationContext())
                    .load(this.ownerData.getOwnerImage())
                    .apply(new ReqOptionsGlide(ReqOptionsGlide.CIRCLE).getReqOptions())
                    .into(userImage);
            userName.setText(this.ownerData.getOwnerName());
            verifiedUser.setVisibility(this.ownerData.isOwnerVerified() ? View.VISIBLE : View.GONE);
            // The PostsCount view shows the owner's category and the VideosCount view shows the
            // rating.
            postsCount.setText(this.ownerData.getOwnerCategory());
            videosCount.setText(String.valueOf(this.ownerData.getOwner_rating()));
            // The follow checkbox is hidden on the row of the signed-in user, whose id is stored
            // as LOGINID.
            userFollow.setVisibility(this.ownerData.getOwnerId().equals(sessionPrefs.GetStringData("LOGINID")) ? View.GONE : View.VISIBLE);
            userFollow.setChecked(this.ownerData.isOwnerSubscribed());
            // The label pairs the follow state with the shortened subscriber count from
            // CountMinimizer.
            userFollow.setText((this.ownerData.isOwnerSubscribed() ? "Following" : "Follow") +
                    " " + new CountMinimizer().minimizeCount(this.ownerData.getOwnerSubscribers()));

            offerHolderView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    activity.startActivity(new Intent(activity, ProfileActivity.class)
                            .putExtra("PID", ProfileListOfferHolder.this.ownerData.getOwnerId()));

                }
            });

            userFollow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SubscribeClick();
                }
            });
        } catch (Exception ignored) {
        }
    }

    /**
     * The ownerData passed to SubscribeToUser is this row's own object, and that method flips its
     * subscribed flag before calling back.
     */
    public void SubscribeClick() {

        ShowHolderFuntions showHolderFuntions = new ShowHolderFuntions(new ShowHolderFuntions.SubscribeListener() {
            @Override
            public void onSubscribe(String response, OwnerData ownerData) {
                ProfileListOfferHolder.this.ownerData.setOwnerSubscribed(ownerData.isOwnerSubscribed());

                // A CheckBox toggles itself as soon as it is tapped; resetting it here makes it
                // match the subscribed state after the server replies.
                userFollow.setChecked(ProfileListOfferHolder.this.ownerData.isOwnerSubscribed());
                userFollow.setText((ProfileListOfferHolder.this.ownerData.isOwnerSubscribed() ? "Following" : "Follow") +
                        " " + new CountMinimizer().minimizeCount(ProfileListOfferHolder.this.ownerData.getOwnerSubscribers()));


            }
        });

        showHolderFuntions.SubscribeToUser(ownerData, activity);
    }



    /**
     * Callback type that the adapter registers on each bind.
     */
    public interface DeleteListener {
        void onDelete(OwnerData ownerData);
    }

    public void setDeleteListener(DeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }
}
