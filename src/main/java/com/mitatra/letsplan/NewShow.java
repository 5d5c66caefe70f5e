/*
 * Lets a signed-in user create a show listing, or edit an existing one, and upload it to a server.
 * The form takes a name, description, category, address, price, ticket count, a date range, up to
 * ten show times and at least one image. onCreate wires the views. When the launching intent
 * carries an "EDIT" id, it fetches that show and BindData fills the form while a shimmer
 * placeholder covers the content. AddBitmap and RemoveImage keep selectedImages and imageHolder's
 * children at matching indices, so a tapped thumbnail's position selects its data. ClickPost
 * validates the form, waits for storage permission, compresses new images and encodes every image
 * into a JSON array; StartPost then opens the created show from the server's reply.
 */
package com.mitatra.letsplan;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.mitatra.letsplan.apptools.AppPermissions;
import com.mitatra.letsplan.apptools.BitMapToData;
import com.mitatra.letsplan.apptools.BottomSheetUI;
import com.mitatra.letsplan.apptools.GetPostDataFromJSON;
import com.mitatra.letsplan.apptools.ImageCompression;
import com.mitatra.letsplan.apptools.OpenImages;
import com.mitatra.letsplan.apptools.ReqOptionsGlide;
import com.mitatra.letsplan.apptools.SessionPrefs;
import com.mitatra.letsplan.apptools.ToServer;
import com.mitatra.letsplan.apptools.VerifyLogin;
import com.mitatra.letsplan.dataclasses.ShowsData;
import com.mitatra.letsplan.dataclasses.ShowsScheduleData;
import com.mitatra.letsplan.frags.CategoriesButtons_Frag;
import com.mitatra.letsplan.uicomponents.ExpandableClass;
import com.mitatra.letsplan.uicomponents.TimeScheduleView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity itself is the click listener only for image thumbnails, which AddBitmap registers;
 * every other view gets its own anonymous listener.
 */
public class NewShow extends AppCompatActivity implements View.OnClickListener {

    EditText   postNameEdit, postTextEdit, postPriceEdit, postItemsEdit;
    Button saveButton, addTimings, removeTimings;

    LinearLayout imageHolder, showTimesHolder;
    ImageButton addImage, locationButton;
    TextView  categoriesPicker, addressText, fromDate, toDate;
    /**
     * Holds a Uri for each image picked or captured here, plus whatever BindData passes for the
     * loaded show's images. ClickPost compresses and encodes the Uri entries and sends String
     * entries unchanged.
     */
    ArrayList<Object> selectedImages;

    OpenImages openImages;
    SessionPrefs sessionPrefs;
    /**
     * Sent as show_city. It is filled from the loaded show's owner city, or from the postal code
     * the map picker resolves, and is otherwise sent as an empty string.
     */
    String productCity="";
    /**
     * Kept in step with the children of showTimesHolder; addTimeView always changes both together,
     * so index i in this list is row i on screen.
     */
    ArrayList<TimeScheduleView> timeScheduleViews;

    View productContentLayout;
    ShimmerFrameLayout productShimmerLayout;

    /**
     * Set only by loadProductEditData from the server reply and read by BindData; ClickPost uses a
     * local of the same name for the schedule JSON instead.
     */
    private ShowsData showData;
    /**
     * Both are set in onCreate from the "EDIT" extra; while isEditPost is true, ClickPost adds
     * editPostId as show_id so the server receives the id of the show being edited.
     */
    private boolean isEditPost = false;
    private String editPostId = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_show);

        selectedImages = new ArrayList<>();
        timeScheduleViews = new ArrayList<>();

        // The OpenImages request codes REQUEST_CAMERA and SELECT_FILE are what onActivityResult
        // matches to route the returned image data.
        openImages = new OpenImages(getApplicationContext(), this, null);
        sessionPrefs = new SessionPrefs(getApplicationContext());
        VerifyLogin.start(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Non-null here because setSupportActionBar has just installed the toolbar as the action
        // bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle("Show");

        // Edit mode starts only when the extra holds a non-null string; an "EDIT" extra whose
        // value is null leaves the screen in create mode.
        if (getIntent().hasExtra("EDIT")) {
            String editId = getIntent().getExtras().getString("EDIT");
            if (editId != null) {
                isEditPost = true;
                editPostId = editId;
            }
        }


        imageHolder = (LinearLayout) findViewById(R.id.ImageHolder);
        // Up navigation simply finishes the activity, discarding anything typed, with no save
        // prompt.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });



        addImage = (ImageButton) findViewById(R.id.ImageInsert);
        addImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picked or captured images come back asynchronously through onActivityResult,
                // not through this listener.
                openImages.SelectMultipleImages();
            }
        });

        saveButton = (Button) findViewById(R.id.SavePost);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickPost();
            }
        });

        postNameEdit = (EditText) findViewById(R.id.ProductName);
        postTextEdit = (EditText) findViewById(R.id.ProductText);
        postPriceEdit = (EditText) findViewById(R.id.ProductPrice);
        postItemsEdit = (EditText) findViewById(R.id.ProductItems);
        fromDate = (TextView) findViewById(R.id.FromDate);
        toDate = (TextView) findViewById(R.id.ToDate);
        showTimesHolder = (LinearLayout) findViewById(R.id.ProductTimesHolder);
        addTimings = (Button) findViewById(R.id.AddTimingsButton);
        removeTimings = (Button) findViewById(R.id.RemoveTimingsButton);

        fromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens on today unless the field already holds a date it can parse; on
                // any parse failure the catch leaves these values at today.
                Calendar c = Calendar.getInstance();
                int startDay = c.get(Calendar.DAY_OF_MONTH);
                int startMonth = c.get(Calendar.MONTH);
                int startYear = c.get(Calendar.YEAR);

                try {
                    if (!fromDate.getText().toString().trim().isEmpty()) {

                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
                        Calendar calendarC = Calendar.getInstance();
                        // onDateSet writes unpadded numbers, e.g. day 5 at month index 2 gives
                        // text starting "5-3-". Parsing still works because SimpleDateFormat
                        // ignores the pattern's digit count for numeric fields separated by "-".
                        calendarC.setTime(simpleDateFormat.parse(fromDate.getText().toString()));

                        startDay = calendarC.get(Calendar.DAY_OF_MONTH);
                        startMonth = calendarC.get(Calendar.MONTH);
                        startYear = calendarC.get(Calendar.YEAR);
                    }
                } catch (Exception e) {
                }

                DatePickerDialog datePickerDialog = new DatePickerDialog(NewShow.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // DatePicker months are zero-based, so one is added to store the calendar
                        // month number the "dd-MM-yyyy" parse above expects.
                        fromDate.setText(dayOfMonth + "-" + (month + 1) + "-" + year);
                    }
                }, startYear, startMonth, startDay);

                // The range runs from now to 60 days ahead: 1000L * 86400 = 86,400,000 ms a day,
                // times 60 is 5,184,000,000 ms. The 1000L keeps the product in long, since that
                // total is over Integer.MAX_VALUE (2,147,483,647).
                datePickerDialog.getDatePicker().setMinDate(Calendar.getInstance().getTimeInMillis());
                datePickerDialog.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis() + ((1000L * (60 * 60 * 24)) * 60));

                datePickerDialog.show();
            }
        });

        toDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same rules as the fromDate picker, applied to the end date independently; each
                // dialog only reads and writes its own field.
                Calendar c = Calendar.getInstance();
                int startDay = c.get(Calendar.DAY_OF_MONTH);
                int startMonth = c.get(Calendar.MONTH);
                int startYear = c.get(Calendar.YEAR);

                try {
                    if (!toDate.getText().toString().trim().isEmpty()) {

                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
                        Calendar calendarC = Calendar.getInstance();
                        calendarC.setTime(simpleDateFormat.parse(toDate.getText().toString()));

                        startDay = calendarC.get(Calendar.DAY_OF_MONTH);
                        startMonth = calendarC.get(Calendar.MONTH);
                        startYear = calendarC.get(Calendar.YEAR);
                    }
                } catch (Exception e) {
                }

                DatePickerDialog datePickerDialog = new DatePickerDialog(NewShow.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        toDate.setText(dayOfMonth + "-" + (month + 1) + "-" + year);
                    }
                }, startYear, startMonth, startDay);

                datePickerDialog.getDatePicker().setMinDate(Calendar.getInstance().getTimeInMillis());
                datePickerDialog.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis() + ((1000L * (60 * 60 * 24)) * 60));

                datePickerDialog.show();
            }
        });

        // The form starts with one blank time row; addTimeView then hides removeTimings because
        // one row is the minimum it lets the user keep.
        addTimeView(null, true);

        addTimings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addTimeView(null, true);
            }
        });

        removeTimings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes only the last row; rows in the middle cannot be removed individually.
                addTimeView(null, false);
            }
        });

        categoriesPicker = (TextView) findViewById(R.id.ProductCategoryText);
        addressText = (TextView) findViewById(R.id.AddressText);
        locationButton = (ImageButton) findViewById(R.id.LocationButton);
        productContentLayout = findViewById(R.id.ProductContentLayout);
        productShimmerLayout = findViewById(R.id.ShimmerLayoutProduct);

        ExpandableClass expandableClass = new ExpandableClass(findViewById(R.id.MoreExpandableHolder), this);


        categoriesPicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClickCategories();
            }
        });


        locationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The map picker opens only after fine-location permission is granted. Request
                // code 4 and the "PICKER" flag tie it to the branch in onActivityResult that reads
                // LATITUDE and LONGITUDE.
                AppPermissions.build(NewShow.this, Manifest.permission.ACCESS_FINE_LOCATION, new AppPermissions.PermissionListener() {
                    @Override
                    public void onGranted(PermissionGrantedResponse response) {
                        try {
                            Intent mapIntent = new Intent(NewShow.this, MapActivity.class);
                            mapIntent.putExtra("PICKER", true);
                            startActivityForResult(mapIntent, 4);
                        }catch (Exception e){

                        }

                    }
                });
            }
        });

        // In edit mode the call to shimmerSwitch(false) is left to BindData, which runs once the
        // fetched show has filled the form; in create mode the content is shown at once.
        if(isEditPost){
            loadProductEditData();
        }else {
            shimmerSwitch(false);
        }
    }


    //Category Picker
    private void ClickCategories() {
        // Any failure while building the sheet or its buttons is swallowed, so the picker may
        // simply not appear.
        try {

            BottomSheetUI bottomSheetUI = new BottomSheetUI(this);
            BottomSheetUI.BottomSheetElements bsElements = bottomSheetUI.startBottomSheet(R.layout.more_show_categories_bs_dialouge);
            View parent = bsElements.getParentView();
            BottomSheetDialog bottomSheetDialog = bsElements.getBottomSheetDialog();

            // The array is sized from showCategories but filled with exactly five buttons. Button
            // i sets showCategories[i], so the order of the five buttons here must match the order
            // of that array.
            View[] categoryViews = new View[CategoriesButtons_Frag.showCategories.length];
            categoryViews[0] = parent.findViewById(R.id.Movies_Button);
            categoryViews[1] = parent.findViewById(R.id.Events_Button);
            categoryViews[2] = parent.findViewById(R.id.Plays_Button);
            categoryViews[3] = parent.findViewById(R.id.Sports_Button);
            categoryViews[4] = parent.findViewById(R.id.Others_Button);


            for (int i = 0; i < categoryViews.length; i++) {
                final int finalI = i;
                categoryViews[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The dialog is dismissed before the text is set; the bounds check keeps a
                        // mismatched index from throwing inside the click handler.
                        bottomSheetDialog.dismiss();
                        if (finalI >= 0 && finalI < CategoriesButtons_Frag.showCategories.length) {
                            categoriesPicker.setText(CategoriesButtons_Frag.showCategories[finalI]);
                        }
                    }
                });
            }


        } catch (Exception e) {
        }

    }

    /**
     * With isAdd true, appends a TimeScheduleView seeded with time (null gives a blank row) to
     * both the list and showTimesHolder. With isAdd false, removes the last entry from each list,
     * each only when it is non-empty, so a remove on zero rows does nothing.
     */
    private void addTimeView(String time, boolean isAdd) {

        if (isAdd) {
            TimeScheduleView timeScheduleView = new TimeScheduleView(time, this);
            timeScheduleViews.add(timeScheduleView);
            showTimesHolder.addView(timeScheduleView.getTimeView());
        } else {
            if (timeScheduleViews.size() > 0) {
                timeScheduleViews.remove(timeScheduleViews.size() - 1);
            }
            if (showTimesHolder.getChildCount() > 0) {
                showTimesHolder.removeViewAt(showTimesHolder.getChildCount() - 1);
            }
        }

        // Recomputed after every change: at 10 rows addTimings is hidden, and at 1 or 0 rows
        // removeTimings is hidden. For example, going from 10 rows to 9 shows the add button
        // again.
        addTimings.setVisibility((timeScheduleViews.size() < 10) ? View.VISIBLE : View.GONE);
        removeTimings.setVisibility((timeScheduleViews.size() <= 1) ? View.GONE : View.VISIBLE);

    }

    /**
     * Returns a schedule only when the from-date is set, the ticket count is set and at least one
     * row holds a non-blank time; price and the to-date are optional. A non-numeric or
     * out-of-int-range price or ticket count throws in parseInt and makes the result null.
     */
    private ShowsScheduleData getShowsScheduleData() {

        try {

            ShowsScheduleData showsScheduleData = new ShowsScheduleData();
            if (!fromDate.getText().toString().trim().isEmpty()) {
                showsScheduleData.setShowFromDate(fromDate.getText().toString().trim());
                if (!toDate.getText().toString().trim().isEmpty()) {
                    showsScheduleData.setShowToDate(toDate.getText().toString().trim());
                }
                if (!postPriceEdit.getText().toString().trim().isEmpty()) {
                    showsScheduleData.setShowPrice(Integer.parseInt(postPriceEdit.getText().toString().trim()));
                }
                // The currency is fixed to the ISO code "INR"; the form has no currency input.
                showsScheduleData.setShowCurency("INR");//hardcoded
                if (!postItemsEdit.getText().toString().trim().isEmpty()) {
                    showsScheduleData.setShowTickets(Integer.parseInt(postItemsEdit.getText().toString().trim()));
                    ArrayList<String> times = new ArrayList<>();
                    // Blank rows are skipped, so two rows with only one filled send a single time;
                    // if every row is blank the method falls through to null.
                    for (TimeScheduleView timeScheduleView : timeScheduleViews) {
                        if (timeScheduleView.getOutTime() != null
                                && !timeScheduleView.getOutTime().trim().isEmpty()) {
                            times.add(timeScheduleView.getOutTime());
                        }
                    }
                    if (times.size() > 0) {
                        showsScheduleData.setShowTimes(times);
                        return showsScheduleData;
                    }
                }
            }
        } catch (Exception e) {
        }

        return null;
    }

    /**
     * true shows and animates the shimmer and hides the form; false stops it and shows the form,
     * so the two layouts are never visible together.
     */
    private void shimmerSwitch(boolean loading) {
        productShimmerLayout.setVisibility(loading ? View.VISIBLE : View.GONE);
        if (loading) {
            productShimmerLayout.startShimmer();
        } else {
            productShimmerLayout.stopShimmer();
        }
        productContentLayout.setVisibility(loading ? View.GONE : View.VISIBLE);
    }

    private void loadProductEditData() {
        // The request sends the show id and the session's LOGINID. A null reply, a null parse
        // result or a parse exception all finish the activity, so edit mode never shows an
        // unfilled form.
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("oid", editPostId);
        hashMap.put("uid", sessionPrefs.GetStringData("LOGINID"));
        ToServer toServer = new ToServer(new ToServer.ServerResponse() {
            @Override
            public void onResponse(String response) {

                if (response != null) {
                    try {
                        showData = GetPostDataFromJSON.getSerializeShow(response);
                        if (showData == null) {
                            NewShow.this.finish();
                        } else {
                            BindData();
                        }
                    } catch (Exception e) {
                        NewShow.this.finish();
                        e.printStackTrace();
                    }
                } else {
                    NewShow.this.finish();
                }
            }
        }, getApplicationContext(), this);
        toServer.DialougeDismiss();
        toServer.SendUpload(hashMap, "https://api.example/LetsPlan/GetShow.php");
    }

    private void BindData() {

        // isShowUser gates the whole fill. When it is false, edit mode is dropped and the activity
        // finishes instead of showing the show's data.
        if (showData.isShowUser()) {
            postNameEdit.setText(showData.getShow_name());
            postTextEdit.setText(showData.getShow_desc());
            categoriesPicker.setText(showData.getShowCategory());
            productCity=showData.getShow_ownerCity();
            addressText.setText(showData.getShow_ownerAddr());
            // Price and tickets are written back as plain integers via String.valueOf, so
            // ClickPost's Integer.parseInt can read them again unchanged.
            postPriceEdit.setText(String.valueOf(showData.getShowsScheduleData().getShowPrice()));
            postItemsEdit.setText(String.valueOf(showData.getShowsScheduleData().getShowTickets()));
            fromDate.setText(showData.getShowsScheduleData().getShowFromDate());
            toDate.setText(showData.getShowsScheduleData().getShowToDate());


            // Removes the single blank row added in onCreate first, so the number of rows equals
            // the number of stored times.
            addTimeView(null, false);
            for(String time:showData.getShowsScheduleData().getShowTimes()) {
                addTimeView(time, true);
            }

            for (int i = 0; i < showData.getShow_images().size(); i++) {
                try {
                    // Type 3 skips the file copy that only camera images (type 1) get; each image
                    // is tried separately, so one failure does not stop the rest from loading.
                    AddBitmap(showData.getShow_images().get(i), 3);
                } catch (Exception e) {
                }
            }

        }else{
            isEditPost=false;
            finish();
        }

        shimmerSwitch(false);

    }

    //Upload Post Button
    private void ClickPost() {
        try {

            // Everything is trimmed first, so a name of only spaces counts as empty in the check
            // below.
            final String name = postNameEdit.getText().toString().trim();
            final String text = postTextEdit.getText().toString().trim();
            final String category = categoriesPicker.getText().toString().trim();
            final String address = addressText.getText().toString().trim();
            // A null schedule from getShowsScheduleData is meant to end up as a null here, and the
            // check below treats null as an invalid schedule.
            final String showData=GetPostDataFromJSON.getJsonizeObjectShowTimings(getShowsScheduleData());

            // Upload proceeds only with a non-empty name, a valid schedule and at least one image;
            // otherwise the else branch flags what is missing.
            if (!name.isEmpty()&&showData!=null && selectedImages.size() > 0) {
                HashMap<String, String> hashMap = new HashMap<>();
                final String userId = sessionPrefs.GetStringData("LOGINID");


                // Create and edit use the same request and endpoint; the presence of show_id is
                // the only difference the server receives.
                if(isEditPost){
                    hashMap.put("show_id",editPostId);
                }

                hashMap.put("user_id", userId);


                // images_len counts every entry, both Uri and non-Uri, matching the length of the
                // images array built later.
                final int imageLen = selectedImages.size();
                hashMap.put("images_len", String.valueOf(imageLen));
                // Only Uri entries are collected, in list order. The compression callback consumes
                // its output in this same order, so the i-th compressed file belongs to the i-th
                // Uri.
                final List<Uri> tempUriCompress = new ArrayList<>();
                for (int x = 0; x < imageLen; x++) {
                    if (selectedImages.get(x) instanceof Uri) {
                        tempUriCompress.add((Uri) selectedImages.get(x));
                    }
                }
                hashMap.put("show_name", name);
                hashMap.put("show_text", text);
                hashMap.put("show_cate", category);
                hashMap.put("show_address", address);
                hashMap.put("show_city", productCity);
                hashMap.put("show_data",showData);


                final HashMap<String,String> postParams=hashMap;

                // The whole compress-and-upload chain runs inside the storage-permission grant
                // callback; nothing is sent until it is granted.
                AppPermissions.build(NewShow.this, Manifest.permission.WRITE_EXTERNAL_STORAGE, new AppPermissions.PermissionListener() {
                    @Override
                    public void onGranted(PermissionGrantedResponse response) {

                        ImageCompression imageCompression = new ImageCompression(new ImageCompression.ImageResponse() {
                            @Override
                            public void onCompressed(List<String> compressedImages) {
                                try {
                                    JSONObject jsonObject = new JSONObject();
                                    JSONArray jsonArray = new JSONArray();


                                    BitMapToData bitMapToData = new BitMapToData();

                                    // j walks selectedImages while t advances only on Uri entries,
                                    // so the array keeps on-screen order. For example, [Uri,
                                    // String, Uri] becomes compressed[0], the string, then
                                    // compressed[1].
                                    for (int t = 0, j = 0; j < imageLen; j++) {
                                        if (selectedImages.get(j) instanceof Uri) {
                                            tempUriCompress.add((Uri) selectedImages.get(j));
                                            Bitmap bitmap = BitmapFactory.decodeFile(compressedImages.get(t++));
                                            String code = bitMapToData.imageToString(bitmap);
                                            jsonArray.put(code);
                                        } else if (selectedImages.get(j) instanceof String) {
                                            jsonArray.put(selectedImages.get(j).toString());
                                        }

                                    }
                                    jsonObject.put("images", jsonArray);


                                    postParams.put("images_array", jsonObject.toString());
                                    // The shimmer covers the form during upload and is cleared
                                    // when any reply arrives; a null reply just returns the user
                                    // to the filled form.
                                    shimmerSwitch(true);
                                    ToServer toServer = new ToServer(new ToServer.ServerResponse() {
                                        @Override
                                        public void onResponse(String response) {
                                            if (response != null) {
                                                StartPost(response);
                                            }
                                            shimmerSwitch(false);
                                        }
                                    }, getApplicationContext(), NewShow.this);
                                    toServer.DialougeDismiss();
                                    toServer.SendUpload(postParams, "https://api.example/LetsPlan/InsertShow.php");
                                } catch (Exception e) {
                                }

                            }
                        }, getApplicationContext());
                        imageCompression.execute(tempUriCompress);
                    }
                });

            } else {
                // The icon bounds are set explicitly because setError with a drawable uses the
                // bounds it is given.
                Drawable drawable = getResources().getDrawable(R.drawable.ic_info_outline_black_24dp);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());

                if(name.isEmpty()){
                    postNameEdit.setError("Empty Show Name",drawable);
                }
                // Only the ticket count and from-date are flagged among the schedule fields,
                // matching the two that getShowsScheduleData requires; price and to-date are
                // optional.
                if(postItemsEdit.getText().toString().isEmpty()){
                    postItemsEdit.setError("Empty Show Tickets",drawable);
                }
                if(fromDate.getText().toString().isEmpty()){
                    fromDate.setError("Empty From Date",drawable);
                }
                if (selectedImages.size() <= 0) {
                    Snackbar.make(getWindow().getDecorView(), "Add an Image", Snackbar.LENGTH_SHORT).setAction("Ok", null).show();
                }
                // The form always keeps one time row, so what is checked is whether any row holds
                // a time.
                boolean noTimes = true;
                // noTimes starts true and is ANDed with each row's blankness, so it stays true
                // only when every row is blank, and also when there are no rows at all.
                for (TimeScheduleView timeScheduleView : timeScheduleViews)
                    noTimes &= timeScheduleView.getOutTime() == null || timeScheduleView.getOutTime().trim().isEmpty();
                if (noTimes) {
                    Snackbar.make(getWindow().getDecorView(), "Add Show Times", Snackbar.LENGTH_SHORT).setAction("Ok", null).show();
                }
            }
        } catch (Exception e) {
        }
    }

    //On Image Pick Or Capture..

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, leaving the form unchanged.
        if (resultCode == RESULT_OK) {
            try {

                if (requestCode == openImages.REQUEST_CAMERA) {

                    // The camera writes to a fixed file in DCIM. AddBitmap with type 1 copies it
                    // to a new file, so the next capture overwriting this temp file does not
                    // change an image already added.
                    File f = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                    File temp = new File(f, "LetsGoCameraTemp.jpeg");

                    Uri imageBit = Uri.fromFile(temp);

                    if (imageBit != null) {
                        AddBitmap(imageBit, 1);
                    } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                        ClipData clp = data.getClipData();
                        if (clp != null) {
                            for (int i = 0; i < clp.getItemCount(); i++) {
                                ClipData.Item item = clp.getItemAt(i);
                                Uri uri = item.getUri();
                                AddBitmap(uri, 1);
                            }
                        }
                    }

                } else if (requestCode == openImages.SELECT_FILE) {
                    // A single pick arrives in getData; a multi-select arrives as ClipData, and
                    // each item is added in its clip order.
                    Uri uri = data.getData();
                    if (uri != null) {
                        AddBitmap(uri, 2);
                    } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                        ClipData clp = data.getClipData();
                        if (clp != null) {
                            for (int i = 0; i < clp.getItemCount(); i++) {
                                ClipData.Item item = clp.getItemAt(i);
                                Uri uri1 = item.getUri();
                                AddBitmap(uri1, 2);
                            }
                        }
                    }

                }else if(requestCode==4 && data!=null && data.hasExtra("LATITUDE") && data.hasExtra("LONGITUDE")){

                    // The extras are read through toString before parsing, so this works whether
                    // the picker stored the coordinates as numbers or as strings.
                    final Double latitude = Double.parseDouble(data.getExtras().get("LATITUDE").toString());
                    final Double longitude = Double.parseDouble(data.getExtras().get("LONGITUDE").toString());

                    // The geocoder may ask the network, so it runs off the main thread and the
                    // result is applied back on it.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Geocoder geocoder;
                                List<Address> addresses;
                                geocoder = new Geocoder(getApplicationContext());

                                // At most one result is requested; an empty list makes get(0)
                                // throw, and the catch leaves the current address and city
                                // unchanged.
                                addresses = geocoder.getFromLocation(latitude, longitude, 1);
                                final Address address = addresses.get(0);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The postal code, not a city name, is what becomes
                                        // productCity, falling back to empty when the address has
                                        // none.
                                        productCity=address.getPostalCode() != null ? address.getPostalCode() : "";
                                        addressText.setText(address.getAddressLine(0));
                                    }
                                });
                            } catch (Exception e) {
                            }
                        }
                    }).start();

                }

            } catch (Exception e) {

            }

        }
    }


    //Add Bitmap Images
    private void AddBitmap(Object data, int type) {

        if (data != null) {


            if (type == 1) {//Camera Select
                data = copyImage((Uri) data);

            }


            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            // The layout params from the line above are resized in place to the fixed thumbnail
            // size from resources.
            imageView.getLayoutParams().height = (int) getResources().getDimension(R.dimen.imageholder_image_height);
            imageView.getLayoutParams().width = (int) getResources().getDimension(R.dimen.imageholder_image_width);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setOnClickListener(this);

            // h is both the next index in selectedImages and the insert position in imageHolder.
            // Adding the view and the data at the same index keeps both lists in the same order,
            // so onClick finds the index from the view's place in imageHolder.
            int h = selectedImages.size();
            imageHolder.addView(imageView, h);

            selectedImages.add(data);
            // Glide accepts both the Uri entries and the values BindData passes, so one call
            // displays every kind of entry.
            Glide.with(getApplicationContext()).load(data).apply(new ReqOptionsGlide(ReqOptionsGlide.RECT_ROUND).getReqOptions()).into(imageView);

        }

    }

    //Copy Selected Image
    Uri copyImage(Uri uri) {
        // Copies the file in 1024-byte chunks into a LetsPlan/Media folder on external storage,
        // named with the current milliseconds. The returned Uri always points at that output path,
        // since an IOException is only printed.
        Uri output = null;
        // getPath gives a filesystem path only for file Uris such as the one the camera branch
        // builds with Uri.fromFile.
        String inputPath = uri.getPath();
        File letsMedia = new File(Environment.getExternalStorageDirectory().toString() + File.separator + "LetsPlan" + File.separator + "Media");
        if (!letsMedia.exists()) {
            letsMedia.mkdirs();
        }
        String outputPath = letsMedia.getAbsolutePath() + File.separator + System.currentTimeMillis() + "_IMAGE" + ".jpeg";

        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        try {

            bis = new BufferedInputStream(new FileInputStream(inputPath));
            bos = new BufferedOutputStream(new FileOutputStream(outputPath, false));
            byte[] buf = new byte[1024];
            int len;
            while ((len = bis.read(buf)) != -1) {
                bos.write(buf, 0, len);
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing bos flushes its buffer to the file, so the copy is complete only after this
            // close.
            try {
                if (bis != null) bis.close();
                if (bos != null) bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        output = Uri.fromFile(new File(outputPath));

        return output;
    }


    //Remove Image From List
    private void RemoveImage(int imPos) {

        // Removes the view and the data at the same index to keep the two lists paired.
        // Out-of-range positions, including -1, are ignored.
        if (imPos >= 0 && imPos < selectedImages.size()) {
            imageHolder.removeViewAt(imPos);
            selectedImages.remove(imPos);
        }
    }


    //Response for image Click From User
    public void ClickImage(final int imPos) {

        try {
            BottomSheetUI bottomSheetUI = new BottomSheetUI(this);
            BottomSheetUI.BottomSheetElements bottomSheetParent = bottomSheetUI.startBottomSheet(R.layout.image_click_bs_dialouge);
            View parent = bottomSheetParent.getParentView();
            final BottomSheetDialog bottomSheetDialog = bottomSheetParent.getBottomSheetDialog();



            Button deletePick = (Button) parent.findViewById(R.id.DeletePick);

            deletePick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    bottomSheetDialog.dismiss();
                    RemoveImage(imPos);
                }
            });


        } catch (Exception e) {
        }

    }


    //On Click Listener For Images In Scroll
    @Override
    public void onClick(View view) {
        try {
            // The view's current place in imageHolder, which stays paired with selectedImages
            // after removals.
            int pos = imageHolder.indexOfChild(view);
            // indexOfChild returns -1 for a view not in imageHolder, which RemoveImage's bounds
            // check then ignores.
            ClickImage(pos);
        } catch (Exception e) {
        }

    }

    /**
     * Expects a JSON reply with an "id" field. On success it opens ShowActivity for that id under
     * "idOfPost" and finishes; a reply without it is printed and the user stays on the form.
     */
    private void StartPost(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);

            String id = jsonObject.getString("id");
            Intent productIntent = new Intent(NewShow.this, ShowActivity.class);
            productIntent.putExtra("idOfPost", id);
            startActivity(productIntent);
            finish();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
