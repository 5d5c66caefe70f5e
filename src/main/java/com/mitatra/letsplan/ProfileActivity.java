/*
 * Shows one user's profile, identified by a "PID" extra or by the third path segment of a VIEW
 * link. onCreate posts that id and the signed-in LOGINID through ToServer, and the callback parses
 * the reply into OwnerData. A good reply fills the header through BindUser; a null reply, a null
 * parse or an exception hands off to ReloadActivity through reloadView. The two tab pages come
 * from SectionsPagerAdapter and each gets the same offerId. ownerData and the header views are set
 * only after a good reply, so sharing and following depend on that reply having arrived.
 */
package com.mitatra.letsplan;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.mitatra.letsplan.apptools.CountMinimizer;
import com.mitatra.letsplan.apptools.GetPostDataFromJSON;
import com.mitatra.letsplan.apptools.ReqOptionsGlide;
import com.mitatra.letsplan.apptools.SessionPrefs;
import com.mitatra.letsplan.apptools.ToServer;
import com.mitatra.letsplan.apptools.VerifyLogin;
import com.mitatra.letsplan.dataclasses.OwnerData;
import com.mitatra.letsplan.frags.ProfileDetailsFrag;
import com.mitatra.letsplan.frags.ProfileShowsFrag;
import com.mitatra.letsplan.listcontents.ShowHolderFuntions;

import java.util.HashMap;
import java.util.List;

public class ProfileActivity extends AppCompatActivity {
    Toolbar toolbar;
    CollapsingToolbarLayout toolbarLayout;
    TabLayout tabLayout;
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
    private SessionPrefs sessionPrefs;
    /**
     * Profile id in use: sent as "uid", passed to both pages, compared with LOGINID to decide on
     * the menu, and used in the share link and in reloadView.
     */
    private String offerId;
    /**
     * Stays null until a server reply parses into an owner, and is not replaced after that; share
     * and SubscribeClick read it.
     */
    private OwnerData ownerData;

    /**
     * These views are looked up in BindUser rather than in onCreate, so they stay null until a
     * profile has loaded.
     */
    private ImageView profileImage, verifiedUser;
    private TextView profileFollowers, profileRating, profileName, profileDescription;
    private CheckBox profileBooking;
    private View profileHolder;
    private ShimmerFrameLayout profileShimmer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        VerifyLogin.start(this);

        sessionPrefs=new SessionPrefs(getApplicationContext());

        //*TOOLBAR
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbarLayout=(CollapsingToolbarLayout)findViewById(R.id.toolbar_layout);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // An explicit "PID" extra takes priority over any link data in the intent.
        String userId=null;
        if (getIntent().hasExtra("PID")) {
            Bundle bundle=getIntent().getExtras();
            userId=bundle.getString("PID");
        }

        if (userId!=null){
            offerId=userId;
        }
        else {
            // Opened from an app link: the user id is the third path segment
            Intent appLinkIntent = getIntent();
            String appLinkAction = appLinkIntent.getAction();
            Uri appLinkData = appLinkIntent.getData();

            if (Intent.ACTION_VIEW.equals(appLinkAction) && appLinkData != null) {
                List params = appLinkData.getPathSegments();
                // For a link path whose segments are "LetsPlan", "Profile" and then the id, the id
                // is at index 2; a path with fewer than three segments closes the screen.
                if (params.size() >= 3) {
                    offerId = params.get(2) + "";
                } else {
                    finish();
                }
            } else {
                finish();
            }
        }

        // Request body: "uid" is the profile being viewed and "cid" is the signed-in user taken
        // from SessionPrefs.
        HashMap<String,String> hashMap=new HashMap<>();
        hashMap.put("uid",offerId);
        hashMap.put("cid",sessionPrefs.GetStringData("LOGINID"));

        ToServer toServer=new ToServer(new ToServer.ServerResponse() {
            @Override
            public void onResponse(String result) {
                // Every failure route ends in reloadView: a null result, a parse that returns
                // null, and any exception thrown while parsing or binding.
                if (result!=null) {
                    try{
                        ownerData = GetPostDataFromJSON.getSerializeOwner(result);
                        if (ownerData==null){
                            reloadView();
                        }
                        else {
                            BindUser();
                        }
                    }
                    catch (Exception e){
                        reloadView();
                    }
                }
                else {
                    reloadView();
                }
            }
        },getApplicationContext(),this);
        toServer.DialougeDismiss();
        toServer.SendUpload(hashMap,"https://app.backend.example/LetsPlan/GetUser.php");

        // Create the adapter that will return a fragment for each of the
        // primary sections of the activity.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // The limit of 4 is more than the two pages, so both pages stay created once they have
        // been shown.
        mViewPager.setOffscreenPageLimit(4);

        tabLayout=(TabLayout)findViewById(R.id.tabs);

        // These two listeners link the pager and the tabs in both directions: a swipe moves the
        // tab indicator, and a tab tap moves the pager.
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is inflated only when the id being viewed is the signed-in user's own id;
        // returning true still shows an empty menu for other profiles.
        if (offerId.equals(sessionPrefs.GetStringData("LOGINID"))) {
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.menu_profile, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Editing opens UDActivity and closes this screen.
        if (id == R.id.edit_profile_dp) {
            startActivity(new Intent(ProfileActivity.this, UDActivity.class));
            finish();
            return true;
        }
        if (id == R.id.share_profile) {
            // The share text puts together the owner name and a profile link ending in offerId;
            // ownerData is set only by the server reply, and the catch drops any exception raised
            // while building or starting the chooser.
            try {
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://app.backend.example/LetsPlan/Profile/"+offerId;
                String shareSub = "LetsPlan";
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareSub);
                sharingIntent.putExtra(Intent.EXTRA_TEXT, ownerData.getOwnerName() + " | LetsPlan"+"\n\nBook Appointment with "+ownerData.getOwnerName()+" in LetsPlan App.\n\n"
                        +shareBody);
                startActivity(Intent.createChooser(sharingIntent, "choose one"));
            }
            catch (Exception e){

            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Passes the same id and ProileViewTag, so tapping on the ReloadActivity screen opens this
     * screen again for the same profile; the no-animation flag together with
     * overridePendingTransition(0, 0) makes the swap instant.
     */
    private void reloadView() {
        Bundle bundle=new Bundle();
        bundle.putString("PID",offerId);
        bundle.putInt("PTYPE",ReloadActivity.ProileViewTag);
        startActivity(new Intent(ProfileActivity.this,ReloadActivity.class).putExtras(bundle)
                .setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Called only from the server callback, after ownerData has been checked for null; it looks up
     * the header views, fills them, and then swaps the shimmer placeholder for the real header.
     */
    private void BindUser() {
        profileImage=(ImageView)findViewById(R.id.ProfileImage);
        verifiedUser=(ImageView)findViewById(R.id.VerifiedUser);
        profileFollowers=(TextView)findViewById(R.id.ProfileFollowers);
        profileRating=(TextView)findViewById(R.id.ProfileRating);
        profileName=(TextView)findViewById(R.id.ProfileName);
        profileDescription=(TextView)findViewById(R.id.ProfileDescription);
        profileBooking =(CheckBox) findViewById(R.id.BookingButton);
        profileHolder=findViewById(R.id.OwnerBarHolder);
        profileShimmer=(ShimmerFrameLayout)findViewById(R.id.OwnerBarShimmer);

        toolbar.setTitle(ownerData.getOwnerName());

        Glide.with(getApplicationContext())
                .load(ownerData.getOwnerImage())
                .apply(new ReqOptionsGlide(ReqOptionsGlide.CIRCLE).getReqOptions())
                .into(profileImage);

        profileName.setText(ownerData.getOwnerName());
        // A description that is empty or only whitespace shows the fixed placeholder text instead.
        profileDescription.setText(
                ownerData.getOwnerDescription().trim().isEmpty()?
                        "Profile Description":
                        ownerData.getOwnerDescription());
        verifiedUser.setVisibility(ownerData.isOwnerVerified()?View.VISIBLE:View.GONE);

        profileFollowers.setText(new CountMinimizer().minimizeCount(ownerData.getOwnerSubscribers()));
        profileRating.setText(String.valueOf(ownerData.getOwner_rating()));

        // This own-profile check compares the loaded owner's id, not offerId, and turns the button
        // into an edit shortcut instead of a follow toggle.
        if (ownerData.getOwnerId().equals(sessionPrefs.GetStringData("LOGINID"))){
            profileBooking.setText("Edit Profile");
            profileBooking.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ic_edit_black_24dp,0);
            profileBooking.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(ProfileActivity.this,UDActivity.class));
                    finish();
                }
            });
        }
        else {
            // For another user's profile the checkbox mirrors the follow state, and its label
            // joins "Following" or "Follow" with the subscriber count as formatted by
            // CountMinimizer.
            profileBooking.setChecked(ownerData.isOwnerSubscribed());
            profileBooking.setText((ownerData.isOwnerSubscribed()?"Following":"Follow")+" "+new CountMinimizer().minimizeCount(ownerData.getOwnerSubscribers()));
            profileBooking.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SubscribeClick();
                }
            });
        }

        // The shimmer is stopped before it is hidden, and the real header becomes visible only
        // after every field has been filled.
        profileShimmer.stopShimmer();
        profileShimmer.setVisibility(View.GONE);
        profileHolder.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing before a profile has loaded. Otherwise ShowHolderFuntions handles the request
     * and calls back with an updated owner.
     */
    public void SubscribeClick(){
        if (ownerData!=null) {
            new ShowHolderFuntions(new ShowHolderFuntions.SubscribeListener() {
                @Override
                public void onSubscribe(String msg, OwnerData ownerData) {
                    // The callback parameter hides the field of the same name, so the outer
                    // instance is named explicitly. Only the subscribed flag is copied; the
                    // label's count comes from the callback's owner.
                    ProfileActivity.this.ownerData.setOwnerSubscribed(ownerData.isOwnerSubscribed());

                    profileBooking.setChecked(ownerData.isOwnerSubscribed());
                    profileBooking.setText((ownerData.isOwnerSubscribed()?"Following":"Follow")+" "+new CountMinimizer().minimizeCount(ownerData.getOwnerSubscribers()));
                }
            }).SubscribeToUser(ownerData,this);
        }
    }

    /**
     * Builds the two tab pages, each with offerId in its arguments under "offerId".
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            switch (position){
                // Every call builds a new fragment with its own Bundle. offerId is read when the
                // page is created, not when the adapter is constructed.
                case 0:
                    ProfileDetailsFrag profileDetailsFrag=new ProfileDetailsFrag();
                    Bundle bundle = new Bundle();
                    bundle.putString("offerId", offerId);
                    profileDetailsFrag.setArguments(bundle);
                    return  profileDetailsFrag;
                case 1:
                    ProfileShowsFrag profileShowsFrag=new ProfileShowsFrag();
                    Bundle bundle1 = new Bundle();
                    bundle1.putString("offerId", offerId);
                    profileShowsFrag.setArguments(bundle1);
                    return profileShowsFrag;
            }
            // Reached only for positions other than 0 and 1, which the pager never asks for,
            // because getCount returns 2.
            return null;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Hands off to the default, which for FragmentPagerAdapter keeps existing pages where
            // they are.
            return super.getItemPosition(object);
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
