/*
 * Fills one row of a plan list from a PlanData and wires the row's taps. BindData sets the name,
 * the description and a type badge; for appointments and shows it also sets a status badge and
 * loads a picture, while plan rows get the options button instead. It then parses the stored plan
 * time, prints it in a twelve-hour format and tints it when that time has passed. A row tap opens
 * PlanActivity with the plan id, and the options button opens a HolderFuntions sheet whose delete
 * choice goes to the listener from setDeleteListener, which is read only at tap time and so may be
 * set before or after binding.
 */
package com.mitatra.letsplan.listcontents;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mitatra.letsplan.PlanActivity;
import com.mitatra.letsplan.R;
import com.mitatra.letsplan.apptools.ReqOptionsGlide;
import com.mitatra.letsplan.apptools.SessionPrefs;
import com.mitatra.letsplan.apptools.SettingsPrefs;
import com.mitatra.letsplan.dataclasses.PlanData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * RecyclerView reuses one holder for many rows, so each BindData call has to set every visibility,
 * text and tint it changes, or the previous row's state stays on screen.
 */
public class SmallListOfferHolder extends RecyclerView.ViewHolder {
    
    View offerHolderView;
    ImageView postImage;
    TextView postName,postDescription,postType,postStatus,postTime,offerOptionsButton;

    /**
     * Null until setDeleteListener is called, and then a delete chosen in the options sheet is not
     * passed on.
     */
    DeleteListener deleteListener;
    
    Activity activity;
    SessionPrefs sessionPrefs;
    SettingsPrefs settingsPrefs;
    /**
     * The last plan bound. Both click listeners read this field when tapped, not when they are
     * created.
     */
    PlanData mOfferData;

    /**
     * Looks up every child view once, so BindData only assigns values. The activity is kept for
     * starting PlanActivity, resolving tints and giving Glide a context.
     */
    public SmallListOfferHolder(@NonNull View itemView,Activity activity) {
        super(itemView);
        this.activity=activity;
        sessionPrefs =new SessionPrefs(activity.getApplicationContext());
        settingsPrefs =new SettingsPrefs(activity.getApplicationContext());

        offerHolderView =itemView.findViewById(R.id.PlanHolder);
        postImage =itemView.findViewById(R.id.PostImage);
        postName =itemView.findViewById(R.id.PostName);
        postDescription =itemView.findViewById(R.id.PostDescription);
        postType =itemView.findViewById(R.id.PostType);
        postStatus =itemView.findViewById(R.id.PostStatus);
        postTime =itemView.findViewById(R.id.PostTime);
        offerOptionsButton =itemView.findViewById(R.id.Offer_Options);
        
    }
    

    /**
     * The row holds on to mPlanData as mOfferData, and the click listeners read it when tapped.
     * Any exception stops binding at that point, so the views after it keep what they showed
     * before.
     */
    public void BindData(PlanData mPlanData){
        try{
            
            mOfferData= mPlanData;
            postName.setText(mOfferData.getPlanName());
            postDescription.setText(mOfferData.getPlanDescription());
            // A description of only spaces hides the field; for example "  " trims to empty and
            // gives GONE.
            postDescription.setVisibility(mOfferData.getPlanDescription().trim().isEmpty()?View.GONE:View.VISIBLE);

            // 1 = appointment, 3 = show, 2 = plan
            if(mOfferData.getPlanType()==1|| mOfferData.getPlanType()==3){
                // A type other than 1, 2 or 3 enters neither branch, so the options button, type
                // badge and status keep the values from the row this holder showed before.
                offerOptionsButton.setVisibility(View.GONE);
                
                if(mOfferData.getPlanType()==1){
                    postType.setText("Appointment");
                    // setBackgroundTintList exists only from Lollipop on, so older devices keep
                    // the layout's own badge colour.
                    if(android.os.Build.VERSION.SDK_INT>= Build.VERSION_CODES.LOLLIPOP) {
                        postType.setBackgroundTintList(ContextCompat.getColorStateList(activity.getApplicationContext(), R.color.colorLightPurple));
                    }

                    // Appointments load getUser_pic cropped to a circle, and shows load getShowPic
                    // with rounded corners. Glide fills postImage after BindData has returned.
                    Glide.with(activity.getApplicationContext())
                            .load(mOfferData.getUser_pic())
                            .apply(new ReqOptionsGlide(ReqOptionsGlide.CIRCLE).getReqOptions())
                            .into(postImage);
                }
                else if (mOfferData.getPlanType() == 3) {
                    postType.setText("Show");
                    if(android.os.Build.VERSION.SDK_INT>= Build.VERSION_CODES.LOLLIPOP) {
                        postType.setBackgroundTintList(ContextCompat.getColorStateList(activity.getApplicationContext(), R.color.colorOrange));
                    }

                    Glide.with(activity.getApplicationContext())
                            .load(mOfferData.getShowPic())
                            .apply(new ReqOptionsGlide(ReqOptionsGlide.RECT_ROUND).getReqOptions())
                            .into(postImage);
                }
                // Status codes map as 1 Sent, 2 Received, 3 Canceled, 4 Approved and 5 Declined;
                // any other code gets the text "Unknown" and no new tint.
                postStatus.setVisibility(View.VISIBLE);
                if(mOfferData.getPlanStatus()== 1){
                    postStatus.setText("Sent");
                    if(android.os.Build.VERSION.SDK_INT>= Build.VERSION_CODES.LOLLIPOP) {
                        postStatus.setBackgroundTintList(ContextCompat.getColorStateList(activity.getApplicationContext(), R.color.colorLightOrange));
                    }
                }
                else if(mOfferData.getPlanStatus()==2){
                    postStatus.setText("Received");
                    if(android.os.Build.VERSION.SDK_INT>= Build.VERSION_CODES.LOLLIPOP) {
                        postStatus.setBackgroundTintList(ContextCompat.getColorStateList(activity.getApplicationContext(), R.color.colorLightGreen));
                    }
                }
                else if(mOfferData.getPlanStatus()==3){
                    postStatus.setText("Canceled");
                    if(android.os.Build.VERSION.SDK_INT>= Build.VERSION_CODES.LOLLIPOP) {
                        postStatus.setBackgroundTintList(ContextCompat.getColorStateList(activity.getApplicationContext(), R.color.colorRed));
                    }
                }
                else if(mOfferData.getPlanStatus()==4){
                    postStatus.setText("Approved");
                    if(android.os.Build.VERSION.SDK_INT>= Build.VERSION_CODES.LOLLIPOP) {
                        postStatus.setBackgroundTintList(ContextCompat.getColorStateList(activity.getApplicationContext(), R.color.colorGreen));
                    }
                }
                else if(mOfferData.getPlanStatus()==5){
                    postStatus.setText("Declined");
                    if(android.os.Build.VERSION.SDK_INT>= Build.VERSION_CODES.LOLLIPOP) {
                        postStatus.setBackgroundTintList(ContextCompat.getColorStateList(activity.getApplicationContext(), R.color.colorRed));
                    }
                }
                else {
                    postStatus.setText("Unknown");
                }
            }
            else if(mOfferData.getPlanType()==2) {
                // A holder reused from an appointment or show row gets back its options and loses
                // the status badge.
                offerOptionsButton.setVisibility(View.VISIBLE);
                postStatus.setVisibility(View.GONE);
                postType.setText("Plan");
                if(android.os.Build.VERSION.SDK_INT>= Build.VERSION_CODES.LOLLIPOP) {
                    postType.setBackgroundTintList(ContextCompat.getColorStateList(activity.getApplicationContext(), R.color.colorYellow));
                }
            }
            
            // Starts as the current time, so if the stored time cannot be parsed the row shows the
            // moment of binding instead of staying blank.
            Calendar calendar= Calendar.getInstance();
            try {
                SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // parse fills the formatter's own Calendar; its returned Date is not used, and
                // getCalendar then hands over that filled Calendar.
                simpleDateFormat.parse(mOfferData.getPlanTime());
                calendar=simpleDateFormat.getCalendar();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // For example, a stored time of 18:05:00 shows as "06:05 PM," followed by the day,
            // month and year.
            postTime.setText(new SimpleDateFormat("hh:mm a, dd-MM-yyyy").format(calendar.getTime()));
            // Only times already in the past get the dark grey tint. Future times get back the
            // layout's untinted background, also in a holder reused from a past plan.
            if (calendar.before(Calendar.getInstance()) && android.os.Build.VERSION.SDK_INT>= Build.VERSION_CODES.LOLLIPOP) {
                postTime.setBackgroundTintList(ContextCompat.getColorStateList(activity.getApplicationContext(), R.color.colorGreyDark));
            }
            else if (android.os.Build.VERSION.SDK_INT>= Build.VERSION_CODES.LOLLIPOP) {
                postTime.setBackgroundTintList(null);
            }

            
            // Set again on each bind. The plan id is taken from mOfferData at tap time and sent as
            // the "idOfPost" extra.
            offerHolderView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.startActivity(new Intent(activity, PlanActivity.class).putExtra("idOfPost", mOfferData.getPlanId()));
                }
            });

            
            // Each tap builds a new HolderFuntions sheet for the current plan. Only its delete
            // choice is forwarded, and only when a listener has been set.
            offerOptionsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new HolderFuntions(new HolderFuntions.OptionsListener() {
                        @Override
                        public void onDelete(PlanData mPlanData) {
                            if(deleteListener!=null)deleteListener.onDelete(mPlanData);
                        }

                        @Override
                        public void onEdit(PlanData mPlanData) {
                            
                        }
                    }).optionsSheet(mOfferData,activity);
                }
            });
            
        }catch (Exception e){}
    }
    
    /**
     * Replaces any earlier listener; passing null stops deletes from being forwarded.
     */
    public void setDeleteListener(DeleteListener deleteListener){
        this.deleteListener=deleteListener;
    }
    public interface DeleteListener{
        void onDelete(PlanData mPlanData);
    }

}
