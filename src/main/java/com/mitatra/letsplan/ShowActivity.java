/*
 * Shows one show in detail and lets the user book a time slot for it. onCreate takes the show id
 * from the "idOfPost" extra or from the third path segment of a VIEW link, then asks the server
 * for the show. BindData fills the screen from the parsed showData and starts the similar-shows
 * request. The booking path runs startBooking, then setTimeRecyclerView, then startBookingPayment,
 * then either startPayment or bookSlot, and ends in StartPost, which opens the new plan. Every
 * method after the first response reads showData and offerId without null checks, so they only
 * work once onCreate has resolved the id and the response has parsed.
 */
package com.mitatra.letsplan;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.mitatra.letsplan.adapters.BoxRecyclerView;
import com.mitatra.letsplan.adapters.SlidingImage_Adapter;
import com.mitatra.letsplan.apptools.AppBarStateChangeListener;
import com.mitatra.letsplan.apptools.BottomSheetUI;
import com.mitatra.letsplan.apptools.GetPostDataFromJSON;
import com.mitatra.letsplan.apptools.ReqOptionsGlide;
import com.mitatra.letsplan.apptools.SessionPrefs;
import com.mitatra.letsplan.apptools.TimeZoneUtils;
import com.mitatra.letsplan.apptools.ToServer;
import com.mitatra.letsplan.apptools.VerifyLogin;
import com.mitatra.letsplan.dataclasses.BoxRecyclerViewData;
import com.mitatra.letsplan.dataclasses.OwnerData;
import com.mitatra.letsplan.dataclasses.ShowsData;
import com.mitatra.letsplan.listcontents.ShowHolderFuntions;
import com.mitatra.letsplan.listcontents.ShowsDataAdapter;
import com.mitatra.letsplan.uicomponents.ExpandableClass;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import me.relex.circleindicator.CircleIndicator;
import payments.PaymentGateway;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowActivity extends AppCompatActivity {

    CollapsingToolbarLayout toolbarLayout;
    /**
     * These views are looked up in BindData, not onCreate, so they stay null until the show
     * response has been parsed and bound.
     */
    TextView offerName, offerText, ownerName, ownerCategory, ownerRating, addressText, categoryName, offerTypeText, ownerDate, productPrice;
    TextView postNameToolbar, postOwnerToolbar;
    ImageView postOwnerVerifiedToolbar;
    TextView showDatesText;
    ImageView ownerImage;
    CheckBox subscribeButton;
    Button bookNowButton;
    View similarHolder, toolbarTitleView;
    RecyclerView similarRecycler;
    ImageButton navButton, menuButton;
    LinearLayout showScheduleHolder;


    /**
     * Holds the show id resolved in onCreate. It is sent as "oid" in both show requests and passed
     * as "PID" to the comments and reload screens.
     */
    private String offerId;

    private CircleIndicator mCircleIndiacator;
    private ViewPager mPager;

    //Session Manager Class
    private SessionPrefs sessionPrefs;

    /**
     * Null until the GetShow response parses; BindData, the booking sheets and SubscribeClick all
     * dereference it directly.
     */
    private ShowsData showData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show);
        VerifyLogin.start(this);

        sessionPrefs = new SessionPrefs(getApplicationContext());

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbarLayout = findViewById(R.id.toolbar_layout);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        //Set Toolbar Components
        navButton = findViewById(R.id.NavButton);
        menuButton = findViewById(R.id.MenuButton);
        toolbarTitleView = findViewById(R.id.ToolbarNameView);

        //Perform Click Actions
        navButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.CommentsButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // offerId is read when the button is tapped, not when the listener is set, so it
                // carries the id resolved further down in onCreate.
                startActivity(new Intent(ShowActivity.this, ComentsActivity.class).putExtra("PID", offerId));
            }
        });

        AppBarLayout appBarLayout = findViewById(R.id.app_bar);
        appBarLayout.addOnOffsetChangedListener(new AppBarStateChangeListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, int state) {
                // The small toolbar title shows only in the COLLAPSED state; expanded and every
                // in-between state hide it.
                toolbarTitleView.setVisibility(state == COLLAPSED ? View.VISIBLE : View.GONE);
            }
        });

        Bundle bundle = getIntent().getExtras();
        // Extras are absent when the screen is opened from a link, so a null bundle falls through
        // to the link branch.
        String idOfPost = bundle != null ? bundle.getString("idOfPost") : null;

        if (idOfPost != null) {
            offerId = idOfPost;
        } else {
            Intent appLinkIntent = getIntent();
            String appLinkAction = appLinkIntent.getAction();
            Uri appLinkData = appLinkIntent.getData();

            // Link example: a path "/a/b/42" has segments [a, b, 42], so offerId becomes "42". A
            // path with fewer than three segments, or an intent that is neither a VIEW link nor
            // carries the extra, closes the screen.
            if (Intent.ACTION_VIEW.equals(appLinkAction) && appLinkData != null) {
                List<String> segments = appLinkData.getPathSegments();
                if (segments.size() >= 3)
                    offerId = segments.get(2);
                else {
                    finish();
                    // The return is needed so the request below is never sent with a null offerId
                    // after finish().
                    return;
                }
            } else {
                finish();
                return;
            }
        }

        //Get Data from Server
        HashMap<String, String> parms = new HashMap<>();
        parms.put("oid", offerId);
        // "uid" is the logged-in user's id from the session prefs key LOGINID; the same key is
        // used for the similar-shows and booking requests.
        parms.put("uid", sessionPrefs.GetStringData("LOGINID"));

        ToServer toServer = new ToServer(new ToServer.ServerResponse() {
            @Override
            public void onResponse(String response) {
                // A null response, a null parse result or any exception thrown while binding all
                // go to reloadView. An exception inside BindData is therefore caught here too.
                if (response != null) {
                    try {
                        showData = GetPostDataFromJSON.getSerializeShow(response);
                        if (showData != null) {
                            // The pager is set up before BindData because BindData ends by making
                            // mPager visible.
                            mPager = (ViewPager) findViewById(R.id.ImageSlider);
                            mPager.setAdapter(new SlidingImage_Adapter(ShowActivity.this, showData.getShow_images()));

                            //Creating CircleIndicator
                            mCircleIndiacator = findViewById(R.id.CirleInd);
                            mCircleIndiacator.setViewPager(mPager);
                            toolbarLayout.setTitle(showData.getShow_name());
                            BindData();
                        } else
                            reloadView();
                    } catch (Exception ex) {
                        reloadView();
                    }
                } else
                    reloadView();

            }
        }, getApplicationContext(), ShowActivity.this);

        toServer.DialougeDismiss();
        toServer.SendUpload(parms, "https://app.server.example/LetsPlan/GetShow.php");
    }

    /**
     * Must run only after showData and mPager are set. It fills every view, wires the click
     * handlers, starts the similar-shows request, and finally swaps the shimmer placeholders for
     * the real content.
     */
    public void BindData() {

        offerName = findViewById(R.id.Product_Name);
        offerText = findViewById(R.id.Product_Text);
        ownerName = findViewById(R.id.UserName);
        addressText = findViewById(R.id.FullAddress);
        offerTypeText = findViewById(R.id.ProductTypeText);
        categoryName = findViewById(R.id.CategoryName);
        ownerDate = findViewById(R.id.Product_Date);
        ownerImage = findViewById(R.id.UserImage);
        ownerCategory = findViewById(R.id.PostsCount);
        ownerRating = findViewById(R.id.VideosCount);
        subscribeButton = findViewById(R.id.FollowButton);
        productPrice = findViewById(R.id.Product_Price);
        showDatesText = findViewById(R.id.ShowDatesText);
        showScheduleHolder = findViewById(R.id.ShowScheduleHolder);
        bookNowButton = findViewById(R.id.BookNowButton);

        postNameToolbar = findViewById(R.id.Offer_Name_ToolBar);
        postOwnerToolbar = findViewById(R.id.Offer_Owner_ToolBar);
        postOwnerVerifiedToolbar = findViewById(R.id.Offer_OwnerVerified_ToolBar);

        postNameToolbar.setText(showData.getShow_name());
        postOwnerToolbar.setText(showData.getShow_ownerName());
        postOwnerVerifiedToolbar.setVisibility(showData.isVerifiedUser() ? View.VISIBLE : View.GONE);

        similarHolder = findViewById(R.id.SimilarHolder);
        similarRecycler = findViewById(R.id.SimilarRecycler);

        offerName.setText(showData.getShow_name());
        String desc = showData.getShow_desc();
        // A description made only of whitespace hides the text view instead of showing an empty
        // block.
        offerText.setVisibility(desc.trim().isEmpty() ? View.GONE : View.VISIBLE);
        // The date view stays hidden even though it is given the show time further down.
        ownerDate.setVisibility(View.GONE);
        ownerCategory.setText(showData.getShow_ownerCat());
        ownerRating.setText(String.valueOf(showData.getShowOwnerRating()));
        offerText.setText(showData.getShow_desc());

        //Expandable Class
        new ExpandableClass(findViewById(R.id.DetailsExpandableHolder), this);

        //bookNow: the last date counts until its day is over, as the booking's date list does
        bookNowButton.setVisibility(showData.getShowsScheduleData().getCalendarToDate().after(Calendar.getInstance()) || DateUtils.isToday(showData.getShowsScheduleData().getCalendarToDate().getTimeInMillis()) ? View.VISIBLE : View.GONE);

        //Dates
        showDatesText.setText(showData.getShowsScheduleData().getShowToDate().trim().isEmpty() || showData.getShowsScheduleData().getShowFromDate().equals(showData.getShowsScheduleData().getShowToDate()) ? showData.getShowsScheduleData().getShowFromDate() : showData.getShowsScheduleData().getShowFromDate() + " to " + showData.getShowsScheduleData().getShowToDate());

        //Show Schedule
        try {
            // Each time is parsed as 24-hour HH:mm and shown as 12-hour hh:mm a, so "18:30"
            // becomes "06:30 PM" (the marker follows the default locale). A time that fails to
            // parse ends the loop: the times before it stay on screen, and it and the ones after
            // it are dropped with no message.
            for (String time : showData.getShowsScheduleData().getShowTimes()){
                TextView timeTextView = new TextView(ShowActivity.this);
                timeTextView.setText(new SimpleDateFormat("hh:mm a").format(new SimpleDateFormat("HH:mm").parse(time)));

                LinearLayout.LayoutParams layoutParams =  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Only top and bottom margins are set, so the times stack with vertical spacing.
                int margin = getResources().getDimensionPixelSize(R.dimen.time_text_margin);
                layoutParams.setMargins(0,margin,0,margin);
                timeTextView.setLayoutParams(layoutParams);
                timeTextView.setTypeface(timeTextView.getTypeface(), Typeface.BOLD);

                showScheduleHolder.addView(timeTextView);
            }
        }catch (ParseException ex){}

        //Address
        String address = showData.getShow_ownerAddr();
        // A blank or whitespace-only address shows the fixed placeholder text.
        addressText.setText(address.trim().isEmpty() ? "Address Not Available" : showData.getShow_ownerAddr());

        // The price text is filled and then hidden at once, so it never shows on this screen.
        productPrice.setText(showData.getShowsScheduleData().getShowPrice() + " " + showData.getShowsScheduleData().getShowCurency());
        productPrice.setVisibility(View.GONE);
        offerTypeText.setText(showData.getShowCategory().toUpperCase());
        categoryName.setText(showData.getShowCategory());
        ownerName.setText(showData.getShow_ownerName());
        ownerDate.setText(String.valueOf(showData.getShow_time()));

        //Load Images
        RequestOptions reqOpt = new ReqOptionsGlide(ReqOptionsGlide.CIRCLE).getReqOptions();
        Glide.with(getApplicationContext()).load(showData.getShow_ownerImage()).apply(reqOpt).into(ownerImage);

        // The follow checkbox shows only when the viewer is not the owner and is not already
        // subscribed to them.
        subscribeButton.setVisibility(!showData.getShow_owner().equals(sessionPrefs.GetStringData("LOGINID")) && !showData.isOwnerSubscribed() ? View.VISIBLE : View.GONE);
        subscribeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SubscribeClick();
            }
        });

        // The owner's name and picture both open the owner's profile, passing the owner id as
        // "PID".
        ownerName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), ProfileActivity.class).putExtra("PID", showData.getShow_owner()));
            }
        });

        ownerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), ProfileActivity.class).putExtra("PID", showData.getShow_owner()));
            }
        });

        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Of the option callbacks, only onDelete does anything here: it closes this
                // screen.
                new ShowHolderFuntions(new ShowHolderFuntions.OptionsListener() {
                    @Override
                    public void onLike(ShowsData showData) {

                    }

                    @Override
                    public void onReport(ShowsData showData) {
                    }

                    @Override
                    public void onDelete(ShowsData showData) {
                        finish();
                    }

                    @Override
                    public void onEdit(ShowsData showData) {

                    }

                    @Override
                    public void onShare(ShowsData showData) {

                    }
                }).optionsSheet(showData, ShowActivity.this);
            }
        });

        bookNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startBooking();
            }
        });

        //Start LoadSimilar
        startSimilar();

        //Dismiss Loading and show data
        mPager.setVisibility(View.VISIBLE);
        findViewById(R.id.ContentProductView).setVisibility(View.VISIBLE);
        findViewById(R.id.ToolBarTitleView).setVisibility(View.VISIBLE);
        ShimmerFrameLayout cont = (ShimmerFrameLayout) findViewById(R.id.ShimmerProductImages);
        cont.stopShimmer();
        cont.setVisibility(View.GONE);
        cont = (ShimmerFrameLayout) findViewById(R.id.ShimmerProductView);
        cont.stopShimmer();
        cont.setVisibility(View.GONE);
        cont = (ShimmerFrameLayout) findViewById(R.id.PostToolBarShimmer);
        cont.stopShimmer();
        cont.setVisibility(View.GONE);
    }

    /**
     * Sends the show id, the user id and "lim" "0", then fills a two-column grid with the returned
     * shows. The holder is hidden when no entry parses. An exception leaves the holder in whatever
     * state the layout gives it.
     */
    private void startSimilar() {
        //Define and Start Similar Posts
        HashMap<String, String> parms = new HashMap<>();
        parms.put("oid", offerId);
        parms.put("uid", sessionPrefs.GetStringData("LOGINID"));
        parms.put("lim", "0");
        ToServer tsks = new ToServer(new ToServer.ServerResponse() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    ArrayList<ShowsData> postsDataArray = new ArrayList<>();
                    try {
                        // split takes a regex, so the pipe must be escaped; an unescaped "|" would
                        // match the empty string and split between every character. For example,
                        // "A|B" gives ["A", "B"].
                        String[] JSONs = response.split("\\|");
                        for(int i = 0; i < JSONs.length; i++){
                            ShowsData showsData = GetPostDataFromJSON.getSerializeShow(JSONs[i]);
                            // Entries that fail to parse come back null and are dropped, so a bad
                            // entry does not stop the rest from showing.
                            if (showsData != null)
                                postsDataArray.add(showsData);
                        }
                        similarRecycler.setLayoutManager(new GridLayoutManager(ShowActivity.this, 2));
                        ShowsDataAdapter mAdapter = new ShowsDataAdapter(postsDataArray, ShowActivity.this);
                        similarRecycler.setAdapter(mAdapter);
                        similarHolder.setVisibility(postsDataArray.size() > 0 ? View.VISIBLE : View.GONE);
                    } catch (Exception e) {
                    }
                }
            }
        }, getApplicationContext(), ShowActivity.this);
        tsks.DialougeDismiss();
        tsks.SendUpload(parms, "https://app.server.example/LetsPlan/GetSimilarShows.php");
    }

    /**
     * Replaces this screen with ReloadActivity, passing the show id and the ShowViewTag type.
     * overridePendingTransition(0, 0) together with the no-animation flag makes the swap happen
     * without animation, and finish() keeps the failed screen off the back stack.
     */
    private void reloadView() {

        Bundle bun = new Bundle();
        bun.putString("PID", offerId);
        bun.putInt("PTYPE", ReloadActivity.ShowViewTag);
        startActivity(new Intent(ShowActivity.this, ReloadActivity.class).putExtras(bun).setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Opens the booking sheet. The date list is built twice: once for the BoxRecyclerView adapter,
     * whose first entry is loaded straight away, and once more to inflate one radio button per
     * date into the RadioGroup. A tap on any date reloads the time grid for that date.
     */
    private void startBooking() {
        BottomSheetUI bottomSheetUI = new BottomSheetUI(ShowActivity.this);
        BottomSheetUI.BottomSheetElements bottomSheetIDS = bottomSheetUI.startBottomSheet(R.layout.bookings_layout);
        View bookingView = bottomSheetIDS.getParentView();

        RadioGroup datesRecycler = bookingView.findViewById(R.id.DatesRecycler);
        TextView selectedDate = bookingView.findViewById(R.id.SelectedDate);
        RecyclerView timesRecycler = bookingView.findViewById(R.id.list_recycler_view);
        View loadingView = bookingView.findViewById(R.id.LoadingHolder);
        View emptyView = bookingView.findViewById(R.id.ItemsEmptyHolder);

        BoxRecyclerView recyclerView = new BoxRecyclerView(getBoxRecyclerViewDataDates(), this, BoxRecyclerView.TYPE_TAB);

        recyclerView.setOnBoxClickListener(new BoxRecyclerView.OnBoxClickListener() {
            @Override
            public void onBoxClicked(BoxRecyclerViewData boxRecyclerViewData) {

                setTimeRecyclerView(timesRecycler, loadingView, emptyView, selectedDate, boxRecyclerViewData);
            }
        });

        // With no bookable dates left, no time request is made, so the time area keeps its layout
        // default.
        if (recyclerView.getBoxTexts().size() > 0)
            setTimeRecyclerView(timesRecycler, loadingView, emptyView, selectedDate, recyclerView.getBoxTexts().get(0));

        for (BoxRecyclerViewData boxRecyclerViewData : getBoxRecyclerViewDataDates()) {

            View rdButton = LayoutInflater.from(getApplicationContext()).inflate(R.layout.box_radiobutton_item, null, false);
            BoxRecyclerView.BoxRadioButtonRecyclerViewHolder boxRadioButtonRecyclerViewHolder = new BoxRecyclerView.BoxRadioButtonRecyclerViewHolder(rdButton, this, BoxRecyclerView.TYPE_TAB);

            boxRadioButtonRecyclerViewHolder.BindData(boxRecyclerViewData);
            boxRadioButtonRecyclerViewHolder.setOnRadioButtonClickListener(new BoxRecyclerView.BoxRadioButtonRecyclerViewHolder.OnRadioButtonClickListener() {
                @Override
                public void onRadioButtonClicked(BoxRecyclerViewData boxRecyclerViewData) {
                    setTimeRecyclerView(timesRecycler, loadingView, emptyView, selectedDate, boxRecyclerViewData);
                }
            });

            datesRecycler.addView(boxRadioButtonRecyclerViewHolder.getItemView());
        }
    }

    /**
     * Shows the loading view, asks the server which slots on the chosen date are taken, then
     * builds the time grid. There are three outcomes: success shows the grid; a null response or
     * an exception in the callback shows the empty view; an exception before the request is sent
     * also shows the empty view.
     */
    private void setTimeRecyclerView(final RecyclerView timesRecycler, final View loadingView, final View emptyView, final TextView selectedDate, final BoxRecyclerViewData boxRecyclerViewData) {
        timesRecycler.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);

        try {
            selectedDate.setText(boxRecyclerViewData.getBoxText());

            HashMap<String, String> parms = new HashMap<>();
            parms.put("lim", String.valueOf(0));
            // "bdate" is the yyyy-MM-dd string of the chosen date and "bdtOff" is the device's
            // current time-zone offset.
            parms.put("bdate", boxRecyclerViewData.getBoxString());
            parms.put("bdtOff", TimeZoneUtils.getTimeZoneOffset(Calendar.getInstance()));
            // "uid" carries the show id here, not the user id. "type" "3" matches the "btype" "3"
            // that bookSlot sends.
            parms.put("uid", showData.getId());
            parms.put("type", "3");
            parms.put("reqtype", "1");

            ToServer tsr = new ToServer(new ToServer.ServerResponse() {
                @Override
                public void onResponse(String response) {
                    if (response != null) {
                        try {
                            ArrayList<String> slotsTakenArray = new ArrayList<>();
                            // The response is a pipe-separated list of plan objects. An entry that
                            // does not parse or lacks "plan_time" is skipped on its own, so one
                            // bad entry does not empty the list.
                            String[] JSONs = response.split("\\|");
                            for (int index = 0; index < JSONs.length; index++) {
                                String planJson = JSONs[index];
                                String planTime = null;

                                try {
                                    JSONObject JObj = new JSONObject(planJson);
                                    planTime = JObj.getString("plan_time");
                                } catch (JSONException ignore) {
                                }

                                if (planTime != null)
                                    slotsTakenArray.add(planTime);
                            }

                            // Taken times are matched by exact string against each slot's
                            // "yyyy-MM-dd HH:mm:ss" text, so "plan_time" must use that same
                            // format. A matched slot is built with false as the last argument; a
                            // free slot gets true.
                            BoxRecyclerView timeRecyclerView = new BoxRecyclerView(getBoxRecyclerViewDataTimes(boxRecyclerViewData, slotsTakenArray), ShowActivity.this, BoxRecyclerView.TYPE_BOX);

                            timeRecyclerView.setOnBoxClickListener(new BoxRecyclerView.OnBoxClickListener() {
                                @Override
                                public void onBoxClicked(BoxRecyclerViewData boxRecyclerViewData) {
                                    // Choosing a time opens the payment sheet for that slot.
                                    startBookingPayment(boxRecyclerViewData);
                                }
                            });

                            loadingView.setVisibility(View.GONE);
                            timesRecycler.setVisibility(View.VISIBLE);
                            // The time slots are laid out in a three-column grid.
                            timesRecycler.setLayoutManager(new GridLayoutManager(ShowActivity.this.getApplicationContext(), 3));
                            timesRecycler.setAdapter(timeRecyclerView);
                        } catch (Exception e) {
                            loadingView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        }

                    } else {
                        loadingView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
            }, getApplicationContext(), ShowActivity.this);

            tsr.DialougeDismiss();
            tsr.SendUpload(parms, "https://app.server.example/LetsPlan/GetDatePlanSlots.php");

        } catch (Exception ex) {
            loadingView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Walks day by day from the from-date to the to-date inclusive and keeps days that are today
     * or later. Example: a from-date three days ago and a to-date tomorrow give two entries, today
     * and tomorrow. Each entry's label has the form "<day>, <Mon> (<DAY>)", with only the weekday
     * in upper case, and its key is yyyy-MM-dd.
     */
    private ArrayList<BoxRecyclerViewData> getBoxRecyclerViewDataDates() {

        ArrayList<BoxRecyclerViewData> boxRecyclerViewData = new ArrayList<>();
        Calendar startDate = Calendar.getInstance();

        // Copies the from-date instant into a fresh Calendar so that adding days below does not
        // change the schedule's own Calendar.
        startDate.setTime(showData.getShowsScheduleData().getCalendarFromDate().getTime());

        // The compareTo == 0 check makes the to-date itself part of the range.
        while (startDate.before(showData.getShowsScheduleData().getCalendarToDate()) || startDate.compareTo(showData.getShowsScheduleData().getCalendarToDate()) == 0) {

            String day = startDate.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.US).toUpperCase();
            // isToday uses the device zone. Calendar.after compares instants, so the show's time
            // zone passed in does not change the result of that check.
            if (DateUtils.isToday(startDate.getTimeInMillis()) || startDate.after(Calendar.getInstance(showData.getShowsScheduleData().getTimeZone()))) {

                String date = startDate.get(Calendar.DAY_OF_MONTH) + ", " + startDate.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.US) + " (" + day + ")";
                String dateString = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(startDate.getTime());

                boxRecyclerViewData.add(new BoxRecyclerViewData(date, dateString, day, false, true));
            }

            startDate.add(Calendar.DATE, 1);
        }

        // The first entry is marked checked, and it is the same date startBooking loads first.
        if (boxRecyclerViewData.size() > 0)
            boxRecyclerViewData.get(0).setBoxChecked(true);

        return boxRecyclerViewData;
    }

    /**
     * Combines the chosen date with each show time and keeps only slots still in the future.
     * Example: date key plus " 18:30" gives the label "06:30 PM" and the slot string "<date>
     * 18:30:00". A parse failure ends the loop and returns the slots built so far.
     */
    private ArrayList<BoxRecyclerViewData> getBoxRecyclerViewDataTimes(BoxRecyclerViewData boxRecyclerViewData, ArrayList<String> slotsTaken) {

        ArrayList<BoxRecyclerViewData> boxDates = new ArrayList<>();

        try {
            for (String time : showData.getShowsScheduleData().getShowTimes()) {
                // A new formatter is made for each time because parse leaves the parsed value in
                // the formatter's own Calendar, and getCalendar reads it back on the next line.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                sdf.parse(boxRecyclerViewData.getBoxString() + " " + time);

                if (sdf.getCalendar().after(Calendar.getInstance(showData.getShowsScheduleData().getTimeZone()))) {
                    String date = new SimpleDateFormat("hh:mm a").format(sdf.getCalendar().getTime());
                    String slotTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(sdf.getCalendar().getTime());
                    boxDates.add(new BoxRecyclerViewData(date, slotTime, "", false, !slotsTaken.contains(slotTime)));
                }
            }
        } catch (Exception ex) {
        }

        return boxDates;
    }

    /**
     * Opens the payment sheet for the chosen slot. The message box stays hidden until its prompt
     * text is tapped, and the message is read only when the pay button is tapped.
     */
    private void startBookingPayment(final BoxRecyclerViewData boxRecyclerViewData) {
        BottomSheetUI bottomSheetUI = new BottomSheetUI(ShowActivity.this);
        BottomSheetUI.BottomSheetElements bottomSheetIDS = bottomSheetUI.startBottomSheet(R.layout.payments_layout);
        View paymentView = bottomSheetIDS.getParentView();

        final TextView paymentAppointmentDate = paymentView.findViewById(R.id.PaymentAppointmentDate);
        final TextView paymentAppointmentTime = paymentView.findViewById(R.id.PaymentAppointmentTime);
        final TextView paymentAppointmentLock = paymentView.findViewById(R.id.PaymentAppointmentLock);
        final TextView appointmentMessageText = paymentView.findViewById(R.id.AppointmentMessageText);
        final EditText appointmentMessageEdit = paymentView.findViewById(R.id.AppointmentMessageEdit);
        final TextView paymentAppointmentPrice = paymentView.findViewById(R.id.PaymentAppointmentPrice);
        final TextView paymentAppointmentCharges = paymentView.findViewById(R.id.PaymentAppointmentCharges);
        final TextView paymentAppointmentTotal = paymentView.findViewById(R.id.PaymentAppointmentTotal);
        final TextView paymentAppointmentButton = paymentView.findViewById(R.id.PaymentAppointmentButton);

        appointmentMessageText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appointmentMessageText.setVisibility(View.GONE);
                appointmentMessageEdit.setVisibility(View.VISIBLE);
            }
        });

        Calendar calendar = Calendar.getInstance();
        try {
            // The box string is the "yyyy-MM-dd HH:mm:ss" slot string. If it fails to parse, the
            // calendar keeps the current time and the sheet shows now instead.
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(boxRecyclerViewData.getBoxString()));
        } catch (ParseException e) {
        }

        paymentAppointmentDate.setText(new SimpleDateFormat("dd, MMM (EEE)").format(calendar.getTime()));
        paymentAppointmentTime.setText(new SimpleDateFormat("hh:mm a").format(calendar.getTime()));

        // Service charge is a tenth of the show price
        int sharePrice = showData.getShowsScheduleData().getShowPrice() / 10;
        int price = showData.getShowsScheduleData().getShowPrice() + sharePrice;

        // A positive total goes through the payment gateway. A zero or negative total books
        // straight away, and in that case the price texts and button label keep their layout
        // defaults.
        if (price > 0) {
            paymentAppointmentPrice.setText(showData.getShowsScheduleData().getShowPrice() + " $");
            paymentAppointmentCharges.setText(sharePrice + " $");
            paymentAppointmentTotal.setText(price + " $");
            paymentAppointmentButton.setText("Pay " + price + " $");

            paymentAppointmentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startPayment(boxRecyclerViewData, appointmentMessageEdit.getText().toString().trim());
                }
            });

        } else {
            paymentAppointmentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bookSlot(boxRecyclerViewData, appointmentMessageEdit.getText().toString().trim());
                }
            });
        }
    }

    /**
     * Hands the total (price and service charge) to the payment gateway. The slot is booked only
     * once the payment is made; otherwise the user is told why not.
     */
    private void startPayment(final BoxRecyclerViewData boxRecyclerViewData, final String message) {
        // Recomputes the same total shown on the payment sheet, so the two formulas must be
        // changed together.
        int price = showData.getShowsScheduleData().getShowPrice() + showData.getShowsScheduleData().getShowPrice() / 10;
        PaymentGateway.pay(this, price, showData.getShowsScheduleData().getShowCurency(), "Ticket for " + showData.getShow_name(), new PaymentGateway.PaymentListener() {
            @Override
            public void onPaid(String paymentId) {
                // The slot is booked only from onPaid. onFailed just shows the reason, and the
                // payment sheet stays as it was.
                bookSlot(boxRecyclerViewData, message);
            }

            @Override
            public void onFailed(String reason) {
                Toast.makeText(getApplicationContext(), reason, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Posts the plan with the user, the show owner as "bid", the show id, the message and the slot
     * string as "btime". "btype" "3" and "bstatus" "4" are fixed. A null response or an exception
     * ends the flow with no message.
     */
    private void bookSlot(BoxRecyclerViewData boxRecyclerViewData, String message) {
        HashMap<String, String> parms = new HashMap<>();

        parms.put("uid", sessionPrefs.GetStringData("LOGINID"));
        parms.put("bid", showData.getShow_owner());
        parms.put("bshow", showData.getId());
        parms.put("bname", "");
        parms.put("bmessage", message);
        parms.put("btype", "3");
        parms.put("bstatus", "4");
        parms.put("btime", boxRecyclerViewData.getBoxString());

        ToServer tsr = new ToServer(new ToServer.ServerResponse() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        StartPost(response);
                    } catch (Exception ex) {
                    }
                }
            }
        }, getApplicationContext(), ShowActivity.this);

        // Unlike the other requests in this activity, DialougeDismiss is not called before this
        // one is sent.
        tsr.SendUpload(parms, "https://app.server.example/LetsPlan/InsertPlan.php");
    }

    /**
     * Reads "id" from the insert response, opens PlanActivity with it as "idOfPost", and closes
     * this screen. A JSON error is only printed, and the user stays here.
     */
    private void StartPost(String postJSON) {

        String idOfPost = null;
        try {
            JSONObject jsonObject = new JSONObject(postJSON);

            idOfPost = jsonObject.getString("id");

            Intent intent = new Intent(this, PlanActivity.class);
            intent.putExtra("idOfPost", idOfPost);
            startActivity(intent);
            finish();

        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sends a snapshot of the owner's id and current subscription state. The callback writes the
     * new state back into showData and updates the checkbox's check and label.
     */
    public void SubscribeClick() {
        OwnerData ownerData = new OwnerData();
        ownerData.setOwnerId(showData.getShow_owner());
        ownerData.setOwnerSubscribed(showData.isOwnerSubscribed());

        new ShowHolderFuntions(new ShowHolderFuntions.SubscribeListener() {
            @Override
            public void onSubscribe(String subscribe, OwnerData subscribedOwner) {
                // Writing the result back into showData lets the next tap send the current
                // subscription state rather than the one loaded at start.
                showData.setOwnerSubscribed(subscribedOwner.isOwnerSubscribed());
                subscribeButton.setChecked(subscribedOwner.isOwnerSubscribed());
                subscribeButton.setText(subscribedOwner.isOwnerSubscribed() ? "Following" : "Follow");
            }
        }).SubscribeToUser(ownerData, this);
    }
}
