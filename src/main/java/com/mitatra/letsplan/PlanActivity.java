/*
 * Shows one plan fetched from the server by the id passed in the launching intent. For appointment
 * and show plans it also renders a ticket with status, QR code and action buttons. onCreate posts
 * the plan id and the logged-in user's id, and the response callback parses the reply into
 * planData, which every later method reads; a null or unparsable reply hands off to ReloadActivity
 * instead. BindData fills the header and countdown, then calls BindAppointmentTicket, which wires
 * the save, share and status buttons. setAppointmentStatus posts a new status and restarts this
 * activity so the plan is fetched again, while shimmerSwitch swaps the loading placeholder and the
 * content around each network or file step.
 */
package com.mitatra.letsplan;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.mitatra.letsplan.apptools.GetPostDataFromJSON;
import com.mitatra.letsplan.apptools.LayoutToBitmap;
import com.mitatra.letsplan.apptools.ReqOptionsGlide;
import com.mitatra.letsplan.apptools.SessionPrefs;
import com.mitatra.letsplan.apptools.ToServer;
import com.mitatra.letsplan.apptools.VerifyLogin;
import com.mitatra.letsplan.dataclasses.PlanData;
import com.mitatra.letsplan.security.AesCipher;
import com.mitatra.letsplan.uicomponents.CountdownView;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import net.glxn.qrgen.android.QRCode;

import org.json.JSONObject;

public class PlanActivity extends AppCompatActivity
{
    /*________________________________________________________________________________________________
        Decelerations
    ________________________________________________________________________________________________*/


    View planContentLayout;
    /**
     * Hidden together with planContentLayout whenever the shimmer placeholder is shown.
     */
    View planBGLayout;
    ShimmerFrameLayout planShimmerLayout;

    private TextView planName;
    private TextView planDescription;
    private View planDescriptionView;
    private TextView planTime;
    /**
     * Counts down the milliseconds left until the plan time; set once in BindData.
     */
    private CountdownView tabDigit;

    SessionPrefs sessionPrefs;

    private TextView appointmentUserName;
    private TextView appointmentUserCategory;
    private TextView appointmentUserRating;
    private TextView appointmentName;
    private TextView appointmentDate;
    private TextView appointmentTime;
    private TextView appointmentStatus;
    private TextView appointmentUserAddress;
    private TextView appointmentQRID;
    ImageView appointmentQR;

    ImageView appointmetUserPic;
    ImageView appointmentUserVerified;
    CheckBox appointmentUserFollow;

    View showHolder;
    TextView showName;
    TextView showCategory;
    ImageView showImage;

    View offerHolder;
    View appointmentHolder;

    TextView ticketType;

    TextView paymentAppointmentDate;
    TextView paymentAppointmentTime;

    Button ticketSave;
    Button ticketShare;

    Button appointmentAccept;
    Button appointmentDecline;
    Button appointmentCancel;

    View appointmentTicket;

    /**
     * Null until the GetPlan response parses. BindData, BindAppointmentTicket and
     * setAppointmentStatus all dereference it, so they may only run after a successful parse.
     */
    PlanData planData;
    /**
     * Plan id taken from the "idOfPost" extra; it stays null when the extra is missing and is then
     * sent as the "oid" value.
     */
    String offerId;


    /*________________________________________________________________________________________________
        Default Overridden Functions
    ________________________________________________________________________________________________*/
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan);

        VerifyLogin.start(this);


        /*________________________________________________
            Initialize local variables
        ________________________________________________*/

        sessionPrefs = new SessionPrefs(getApplicationContext());

        /*________________________________________________
            Toolbar initialize and place back button
        ________________________________________________*/

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The toolbar arrow simply finishes this screen instead of navigating to a parent
        // activity.
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                PlanActivity.this.finish();
            }
        });

        String ID = null;
        // getExtras() is only read after hasExtra confirms the key, so the extras bundle exists at
        // that point.
        if(getIntent().hasExtra("idOfPost")) ID = getIntent().getExtras().getString("idOfPost");
        if(ID != null) offerId = ID;

        /*________________________________________________
           Get plan information
        ________________________________________________*/

        planContentLayout = findViewById(R.id.PlanHolder);
        planBGLayout = findViewById(R.id.PlanBGHolder);

        planShimmerLayout = (ShimmerFrameLayout) findViewById(R.id.PlanShimmer);


        // Request body: "oid" is the plan id and "cid" is the logged-in user's id from session
        // prefs.
        HashMap<String, String> map = new HashMap<>();
        map.put("oid", offerId);
        map.put("cid", sessionPrefs.GetStringData("LOGINID"));
        ToServer toServer = new ToServer(new ToServer.ServerResponse() {
            @Override
            public void onResponse(String response) {
                // A null reply is treated as a failed load and replaces this screen with the
                // reload screen.
                if (response != null)
                {
                    try
                    {
                        // Parsing and BindData both run inside this try, so malformed JSON or a
                        // null field read during binding ends up in the catch and reloadView.
                        planData = GetPostDataFromJSON.getSerializePlan(response);
                        if(response == null) reloadView();
                        else
                        {
                            // The toolbar title is replaced with the plan name only once the plan
                            // is known.
                            toolbar.setTitle(planData.getPlanName());
                            BindData();
                        }
                    }
                    catch (Exception e)
                    {
                        reloadView();
                    }
                } else reloadView();
            }
        }, getApplicationContext(), this);

        toServer.DialougeDismiss();
        // The reply arrives later through the callback above; nothing after this call in onCreate
        // depends on it.
        toServer.SendUpload(map, "https://app.eventhub.example/LetsPlan/GetPlan.php");
    }


    /*________________________________________________________________________________________________
        Custom Functions
    ________________________________________________________________________________________________*/
    private void reloadView()
    {
        // Passes the plan id as "PID" and PostViewTag as "PTYPE" so ReloadActivity can retry this
        // same plan.
        Bundle b = new Bundle();
        b.putString("PID", offerId);
        b.putInt("PTYPE", ReloadActivity.PostViewTag);
        startActivity(new Intent(this, ReloadActivity.class).putExtras(b).setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
        // Together with FLAG_ACTIVITY_NO_ANIMATION, this suppresses the transition, and finish()
        // keeps the failed screen off the back stack.
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Views are looked up here rather than in onCreate, so these fields stay null until the first
     * successful response.
     */
    private void BindData()
    {
        planName = (TextView) findViewById(R.id.PlanName);
        planDescription = (TextView) findViewById(R.id.PlanDescription);
        planDescriptionView = findViewById(R.id.PlanDescriptionView);
        planTime = (TextView) findViewById(R.id.PlanTime);
        tabDigit = (CountdownView) findViewById(R.id.PlanTimeTabDigit);

        planName.setText(planData.getPlanName());
        planDescription.setText(planData.getPlanDescription());
        // The description block is hidden when it is blank after trimming, for example a
        // description of only spaces.
        planDescriptionView.setVisibility(planData.getPlanDescription().trim().isEmpty() ? View.GONE : View.VISIBLE);

        // Defaults to now, so if parsing fails the label shows the current time and the countdown
        // becomes zero.
        Calendar cal = Calendar.getInstance();

        try
        {
            SimpleDateFormat inputDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // The parsed Date is discarded; the formatter's own Calendar, which parse fills with
            // the parsed fields, is read on the next line instead.
            inputDate.parse(planData.getPlanTime());
            cal = inputDate.getCalendar();
        }
        catch (ParseException e) { e.printStackTrace(); }


        // 24-hour input becomes a 12-hour label, so an input time of 18:30:00 shows as "06:30 PM"
        // followed by the date.
        SimpleDateFormat outputDate = new SimpleDateFormat("hh:mm a, dd-MM-yyyy");

        planTime.setText(outputDate.format(cal.getTime()));

        // Remaining time in milliseconds, clamped to zero when it is 2000 ms or less, including
        // past plans. A plan 90 s ahead gives 90000, and one 1.5 s ahead gives 0.
        tabDigit.setTotalTime(((cal.getTimeInMillis() - System.currentTimeMillis()) > 2000) ? cal.getTimeInMillis() - System.currentTimeMillis() : 0);

        // The ticket is bound before the placeholder is removed, so the content appears fully
        // populated.
        BindAppointmentTicket();
        shimmerSwitch(false);
    }

    private void BindAppointmentTicket()
    {
        // Only plan type 1 (labelled Appointment) and type 3 (labelled Show) get a ticket; any
        // other type returns and leaves the ticket views untouched.
        if(planData.getPlanType() != 1 && planData.getPlanType() != 3) return;
        /*________________________________________________
            Initialize local variables
        ________________________________________________*/

        appointmentUserName = (TextView) findViewById(R.id.UserName);
        // The PostsCount and VideosCount ids are reused here for the category and the rating.
        appointmentUserCategory = (TextView) findViewById(R.id.PostsCount);
        appointmentUserRating = (TextView) findViewById(R.id.VideosCount);
        appointmentName = (TextView) findViewById(R.id.AppointmentName);
        appointmentDate = (TextView) findViewById(R.id.AppointmentDate);
        appointmentTime = (TextView) findViewById(R.id.AppointmentTime);
        appointmentStatus = (TextView) findViewById(R.id.AppointmentStatus);
        appointmentUserAddress = (TextView) findViewById(R.id.AppointmentPlace);
        appointmentQRID = (TextView) findViewById(R.id.PaymentQRID);
        appointmentQR = (ImageView) findViewById(R.id.PaymentQR);

        appointmetUserPic = (ImageView) findViewById(R.id.UserImage);
        appointmentUserVerified = (ImageView) findViewById(R.id.VerifiedUser);
        appointmentUserFollow = (CheckBox) findViewById(R.id.FollowButton);

        showHolder = findViewById(R.id.ShowHolder);
        showName = (TextView) findViewById(R.id.ShowName);
        showCategory = (TextView) findViewById(R.id.ShowCategory);
        showImage = (ImageView) findViewById(R.id.ShowImage);

        ticketType = (TextView) findViewById((R.id.TicketType));

        paymentAppointmentDate = (TextView) findViewById(R.id.PaymentAppointmentDate);
        paymentAppointmentTime = (TextView) findViewById(R.id.PaymentAppointmentTime);

        ticketSave = (Button) findViewById(R.id.SaveTicket);
        ticketShare = (Button) findViewById(R.id.ShareTicket);

        appointmentAccept = (Button) findViewById(R.id.AppointmentAccept);
        appointmentDecline = (Button) findViewById(R.id.AppointmentDecline);
        appointmentCancel = (Button) findViewById(R.id.AppointmentCancel);

        offerHolder = findViewById(R.id.OfferHolder);
        appointmentTicket = findViewById(R.id.AppointmentTicket);
        appointmentHolder = findViewById(R.id.AppointmentHolder);

        appointmentHolder.setVisibility(View.VISIBLE);
        // The show card is shown only for type 3; type 1 hides it.
        showHolder.setVisibility(planData.getPlanType() == 3 ? View.VISIBLE : View.GONE);

        if(planData.getPlanType() == 1)
        {
            ticketType.setText("Appointment");
            // setBackgroundTintList needs API 21, so older devices keep the layout's default
            // background.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                ticketType.setBackgroundTintList(ContextCompat.getColorStateList(getApplicationContext(), R.color.colorLightPurple));
        }

        if(planData.getPlanType() == 3)
        {
            ticketType.setText("Show");
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                ticketType.setBackgroundTintList(ContextCompat.getColorStateList(getApplicationContext(), R.color.colorOrange));
        }

        /*________________________________________________
           Data binding
        ________________________________________________*/
        showHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the show id under "idOfPost", the same extra key this activity reads.
                startActivity(new Intent(PlanActivity.this, ShowActivity.class).putExtra("idOfPost", planData.getShowId()));
            }
        });
        offerHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the plan owner's profile, passing the owner id as "PID".
                startActivity(new Intent(PlanActivity.this, ProfileActivity.class).putExtra("PID", planData.getPlan_owner()));
            }
        });
        appointmentUserName.setText(planData.getUser_name());
        Glide.with(getApplicationContext())
                .load(planData.getUser_pic())
                .apply(new ReqOptionsGlide(ReqOptionsGlide.CIRCLE).getReqOptions())
                .into(appointmetUserPic);
        appointmentUserCategory.setText(planData.getUser_category());
        appointmentUserRating.setText(String.valueOf(planData.getUser_rating()));
        appointmentName.setText(planData.getPlanName());

        // The follow checkbox is never shown on the ticket.
        appointmentUserFollow.setVisibility(View.GONE);

        // Falls back to now on a parse failure. Then the "after now" checks near the end are
        // false, so all three action buttons stay hidden.
        Calendar cal = Calendar.getInstance();

        /*________________________________________________
          Parse plan date
        ________________________________________________*/
        try
        {
            SimpleDateFormat inputDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            inputDate.parse(planData.getPlanTime());
            cal = inputDate.getCalendar();
        }
        catch (ParseException e) { e.printStackTrace(); }

        showName.setText(planData.getShowName());
        showCategory.setText(planData.getShowCategory());

        Glide.with(getApplicationContext())
                .load(planData.getShowPic())
                .apply(new ReqOptionsGlide(ReqOptionsGlide.RECT_ROUND).getReqOptions())
                .into(showImage);

        // The date and time go into separate labels, and the same two values are repeated in the
        // payment section.
        SimpleDateFormat outputDateDate = new SimpleDateFormat("dd-MM-yyy");
        SimpleDateFormat outputDateTime = new SimpleDateFormat("hh:mm a");
        appointmentDate.setText(outputDateDate.format(cal.getTime()));
        appointmentTime.setText(outputDateTime.format(cal.getTime()));

        paymentAppointmentDate.setText(outputDateDate.format(cal.getTime()));
        paymentAppointmentTime.setText(outputDateTime.format(cal.getTime()));

        // Codes 1 to 5 map to Sent, Received, Canceled, Approved and Declined, each with its own
        // tint; any other code shows "Unknown" with the layout's tint. setAppointmentStatus writes
        // codes 3, 4 and 5.
        if(planData.getPlanStatus() == 1)
        {
            appointmentStatus.setText("Sent");
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                appointmentStatus.setBackgroundTintList(ContextCompat.getColorStateList(getApplicationContext(), R.color.colorLightOrange));
        }
        else if(planData.getPlanStatus() == 2)
        {
            appointmentStatus.setText("Received");
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                appointmentStatus.setBackgroundTintList(ContextCompat.getColorStateList(getApplicationContext(), R.color.colorLightGreen));
        }
        else if(planData.getPlanStatus() == 3)
        {
            appointmentStatus.setText("Canceled");
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                appointmentStatus.setBackgroundTintList(ContextCompat.getColorStateList(getApplicationContext(), R.color.colorRed));
        }
        else if(planData.getPlanStatus() == 4)
        {
            appointmentStatus.setText("Approved");
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                appointmentStatus.setBackgroundTintList(ContextCompat.getColorStateList(getApplicationContext(), R.color.colorGreen));
        }
        else if(planData.getPlanStatus() == 5)
        {
            appointmentStatus.setText("Declined");
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                appointmentStatus.setBackgroundTintList(ContextCompat.getColorStateList(getApplicationContext(), R.color.colorRed));
        }
        else appointmentStatus.setText("Unknown");
        // When the viewer owns the plan, the viewer's own stored address is shown, or a fallback
        // text if none is stored; otherwise the plan's user address is shown.
        appointmentUserAddress.setText((planData.getPlan_owner().equals(sessionPrefs.GetStringData("LOGINID"))) ? ((sessionPrefs.GetStringData("USER_ADDRESS") != null) ? sessionPrefs.GetStringData("USER_ADDRESS") : "Address Not Available") : planData.getUser_addr());

        // Only the plan's user side gets a QR code; the owner sees the QR image hidden.
        if(planData.getPlan_user().equals(sessionPrefs.GetStringData("LOGINID")))
        {
            String data = null;
            try
            {
                JSONObject dataJson = new JSONObject();
                {
                    // The JSON payload carries the plan id under "DATA" alongside fixed app
                    // fields; it is serialized and encrypted, and only the cipher's data string is
                    // drawn as the QR image.
                    dataJson.put("TYPE", "Appointment|Show");
                    dataJson.put("APP", "LetsPlan");
                    dataJson.put("APP_LINK", "https://www.eventhub.example/LetsPlan.php");
                    dataJson.put("DATA", planData.getPlanId());
                }
                data = AesCipher.encrypt("QR_AES_KEY_PLACEHOLDER", dataJson.toString()).getData();
            }
            catch (Exception e) {}
            Bitmap qrCode = QRCode.from(data).bitmap();
            appointmentQR.setImageBitmap(qrCode);
        }
        else appointmentQR.setVisibility(View.GONE);
        // The plain plan id is shown as text on both sides, whether or not the QR image is
        // visible.
        appointmentQRID.setText("QRID: " + planData.getPlanId());

        /*________________________________________________
            Meta Button Actions
        ________________________________________________*/

        ticketSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The placeholder stays up until the save callback reports success or an error,
                // and both paths restore the content.
                shimmerSwitch(true);
                // Renders the appointmentTicket view to an image file and reports back through
                // onSaved or onError.
                LayoutToBitmap.saveBitMap(PlanActivity.this, appointmentTicket, new LayoutToBitmap.OnFileSaved() {
                    @Override
                    public void onSaved(File file) {
                        shimmerSwitch(false);
                        Toast.makeText(getApplicationContext(), "Appointment Saved", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(String e) {
                        shimmerSwitch(false);
                        Toast.makeText(getApplicationContext(), e, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });

        ticketShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shimmerSwitch(true);
                LayoutToBitmap.saveBitMap(PlanActivity.this, appointmentTicket, new LayoutToBitmap.OnFileSaved() {
                    @Override
                    public void onSaved(File file) {
                        shimmerSwitch(false);
                        Toast.makeText(getApplicationContext(), "Booking Receipt Saved", Toast.LENGTH_SHORT).show();
                        // The authority string must match the FileProvider declared for the app,
                        // or getUriForFile throws.
                        Uri path = FileProvider.getUriForFile(PlanActivity.this, "com.mitatra.letsplan.provider", file);
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        // Grants read access so the app chosen in the chooser can open the content
                        // URI.
                        shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        shareIntent.setType("image/*");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, path);
                        startActivity(Intent.createChooser(shareIntent, "Share Ticket"));
                    }

                    @Override
                    public void onError(String e) {
                        shimmerSwitch(false);
                        Toast.makeText(getApplicationContext(), e, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });


        // Accept is shown only to the owner, only while the status is neither Canceled (3) nor
        // Approved (4), and only for a future plan time. For example, an owner viewing a future
        // Declined (5) plan sees Accept but not Decline.
        appointmentAccept.setVisibility(((planData.getPlan_owner().equals(sessionPrefs.GetStringData("LOGINID")) && (planData.getPlanStatus() != 3 && planData.getPlanStatus() != 4) && cal.getTime().after(Calendar.getInstance().getTime()))) ? View.VISIBLE : View.GONE);
        // Decline follows the same rule, but excludes Declined (5) instead of Approved.
        appointmentDecline.setVisibility(((planData.getPlan_owner().equals(sessionPrefs.GetStringData("LOGINID")) && (planData.getPlanStatus() != 3 && planData.getPlanStatus() != 5) && cal.getTime().after(Calendar.getInstance().getTime()))) ? View.VISIBLE : View.GONE);
        // Cancel is shown only to the plan's user, for a future plan time that is not already
        // Canceled.
        appointmentCancel.setVisibility(((planData.getPlan_user().equals(sessionPrefs.GetStringData("LOGINID")) && planData.getPlanStatus() != 3 && cal.getTime().after(Calendar.getInstance().getTime()))) ? View.VISIBLE : View.GONE);


        appointmentAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // These codes match the status labels above: 4 Approved, 5 Declined, 3 Canceled.
                setAppointmentStatus(4);
            }
        });
        appointmentDecline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setAppointmentStatus(5);
            }
        });

        appointmentCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setAppointmentStatus(3);
            }
        });

    }

    /**
     * Posts "oid" as the plan id, "cid" as the plan owner, "uid" as the viewer and the new status
     * code. A non-null reply restarts this activity with the same id, so the plan is fetched and
     * drawn again.
     */
    private void setAppointmentStatus(int status)
    {
        HashMap<String, String> dataTOPost = new HashMap<>();
        dataTOPost.put("oid", offerId);
        dataTOPost.put("cid", planData.getPlan_owner());
        dataTOPost.put("uid", sessionPrefs.GetStringData("LOGINID"));
        dataTOPost.put("status", String.valueOf(status));

        shimmerSwitch(true);

        ToServer toServer = new ToServer(new ToServer.ServerResponse() {
            @Override
            public void onResponse(String response) {
                if (response != null)
                {
                    try
                    {
                        startActivity(new Intent(PlanActivity.this, PlanActivity.class).putExtra("idOfPost", offerId));
                        finish();
                    }
                    catch (Exception e)
                    {
                        reloadView();
                    }
                } else reloadView();
                // Runs after either finish() or reloadView, so the placeholder is switched off on
                // both paths.
                shimmerSwitch(false);
            }
        }, getApplicationContext(), this);

        toServer.DialougeDismiss();
        toServer.SendUpload(dataTOPost, "https://app.eventhub.example/LetsPlan/InsertPlanStatus.php");
    }

    /**
     * Shows the shimmer placeholder and hides both content layouts, or does the reverse; the
     * shimmer animation runs only while the placeholder is visible.
     */
    private void shimmerSwitch(boolean status)
    {
        planShimmerLayout.setVisibility(status ? View.VISIBLE : View.GONE);
        if(status) planShimmerLayout.startShimmer();
        else
        {
            planShimmerLayout.stopShimmer();
        }
        planContentLayout.setVisibility(status ? View.GONE : View.VISIBLE);
        planBGLayout.setVisibility(status ? View.GONE : View.VISIBLE);
    }
}
