/*
 * Fills one row of a shows list from a ShowsData and wires its taps. The options button's listener
 * is set once in the constructor and reads mShowsData at tap time, so it acts on the last bound
 * show and passes a delete to the listener from setDeleteListener. BindData decides whether the
 * picture is visible, loads the first image, fills the owner, name, category, a view count and the
 * image count, sets the row tap to open ShowActivity, and enables booking from the schedule's end
 * date.
 */
package com.mitatra.letsplan.listcontents;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mitatra.letsplan.R;
import com.mitatra.letsplan.ShowActivity;
import com.mitatra.letsplan.apptools.CountMinimizer;
import com.mitatra.letsplan.apptools.ReqOptionsGlide;
import com.mitatra.letsplan.apptools.SessionPrefs;
import com.mitatra.letsplan.apptools.SettingsPrefs;
import com.mitatra.letsplan.dataclasses.ShowsData;

import java.util.Calendar;

public class SmallListShowsHolder extends RecyclerView.ViewHolder {
    
    View offerHolderView;
    ImageView postImage,videoPlay;
    ImageView verifiedUser;
    TextView postName,userName,postDate ,postViews,postImages, offerOptionsButton,bookingText;

    DeleteListener deleteListener;
    
    Activity activity;
    SessionPrefs sessionPrefs;
    SettingsPrefs settingsPrefs;
    /**
     * The last show bound. The options listener and the row click listener both read it when
     * tapped.
     */
    ShowsData mShowsData;

    public SmallListShowsHolder(@NonNull View itemView,Activity activity) {
        super(itemView);
        this.activity=activity;
        sessionPrefs =new SessionPrefs(activity.getApplicationContext());
        settingsPrefs =new SettingsPrefs(activity.getApplicationContext());

        offerHolderView =itemView.findViewById(R.id.OfferHolder);
        postImage =itemView.findViewById(R.id.PostImage);
        postName =itemView.findViewById(R.id.PostName);
        userName =itemView.findViewById(R.id.PostUserName);
        verifiedUser =itemView.findViewById(R.id.VerifiedUser);
        postDate =itemView.findViewById(R.id.PostDate);
        postViews =itemView.findViewById(R.id.ViewsHolder);

        postImages =itemView.findViewById(R.id.Offer_Image_4_Text);
        bookingText =itemView.findViewById(R.id.BookingText);

        offerOptionsButton =itemView.findViewById(R.id.Offer_Options);
        // Set once here instead of in BindData, because the only per-row value it needs is read
        // from mShowsData when tapped.
        offerOptionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mShowsData is read at tap time, so a tap before the first BindData passes null
                // to optionsSheet.
                new ShowHolderFuntions(new ShowHolderFuntions.OptionsListener() {
                    @Override
                    public void onEdit(ShowsData mOfferData) {

                    }

                    @Override
                    public void onReport(ShowsData mOfferData) {

                    }

                    @Override
                    public void onShare(ShowsData mOfferData) {

                    }

                    @Override
                    public void onLike(ShowsData mOfferData) {

                    }

                    @Override
                    public void onDelete(ShowsData mOfferData) {
                        // Only delete reaches this holder's listener, and only when one has been
                        // set.
                        if(deleteListener!=null)deleteListener.onDelete(mOfferData);
                    }
                }).optionsSheet(mShowsData,activity);
            }
        });

    }
    

    public void BindData(ShowsData showsData){
        // Any exception ends binding at that point, so later views keep the previous row's values;
        // for example, a null image list throws before the owner name is set.
        try{
            
            mShowsData=showsData;

            // When the owner has no subscription and the images setting is on, the picture shows
            // only if LOGINID equals getShow_owner; in every other case it shows.
            postImage.setVisibility((mShowsData.isOwnerSubscribed() || !settingsPrefs.GetBoolData(R.string.key_ui_images)
                    || mShowsData.getShow_owner().equals(sessionPrefs.GetStringData("LOGINID")))?View.VISIBLE:View.GONE);

            // Only the first image is loaded. An empty image list loads nothing, so the row
            // shows no picture and the fields after it are still set.
            Glide.with(activity.getApplicationContext())
                    .load(mShowsData.getShow_images().isEmpty()?null:mShowsData.getShow_images().get(0))
                    .apply(new ReqOptionsGlide(ReqOptionsGlide.RECT_ROUND).getReqOptions())
                    .into(postImage);

            // A false isVerifiedUser hides the mark, so a reused row does not keep the previous
            // owner's mark.
            userName.setText(mShowsData.getShow_ownerName());
            verifiedUser.setVisibility(mShowsData.isVerifiedUser()?View.VISIBLE:View.GONE);

            postName.setText(mShowsData.getShow_name());

            // The date field is filled with the show's category.
            postDate.setText(mShowsData.getShowCategory());
            postViews.setText(new CountMinimizer().minimizeCount(0));

            // Shows how many images the show has; a list of 4 images gives "4".
            postImages.setText(String.valueOf(mShowsData.getShow_images().size()));

            offerHolderView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.startActivity(new Intent(activity, ShowActivity.class).putExtra("idOfPost", mShowsData.getId()));
                    // Starting the new ShowActivity before finishing the current one makes a show
                    // opened from inside a show replace it, so Back does not step through every
                    // show visited.
                    if(activity instanceof ShowActivity)activity.finish();
                }
            });

            // Booking is enabled only while the schedule's end date is still in the future; a show
            // without a schedule cannot be booked.
            bookingText.setEnabled(mShowsData.getShowsScheduleData()!=null
                    && mShowsData.getShowsScheduleData().getCalendarToDate().after(Calendar.getInstance()));
            
        }catch (Exception e){}
    }
    
    public void setDeleteListener(DeleteListener deleteListener){
        this.deleteListener=deleteListener;
    }
    public interface DeleteListener{
        void onDelete(ShowsData showsData);
    }

}
