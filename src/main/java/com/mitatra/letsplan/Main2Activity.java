/*
 * Home screen with three tabbed fragments, a sponsor image slider, a search box, and menu actions
 * for profile, scan, settings, logout, rating, sharing and location. onCreate calls the login and
 * push-token helpers, links the ViewPager and TabLayout so each follows the other, and starts
 * loading sponsors. Two flows return through onActivityResult. A QR scan is decrypted into JSON
 * whose "DATA" field opens PlanActivity. A map pick with request code 4 has its coordinates
 * geocoded to replace the saved city, its push topic, and the city and address names. The location
 * bottom sheet displays those saved names.
 */
package com.mitatra.letsplan;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.mitatra.letsplan.adapters.SlidingImage_Adapter;
import com.mitatra.letsplan.apptools.AppPermissions;
import com.mitatra.letsplan.apptools.BottomSheetUI;
import com.mitatra.letsplan.apptools.FireBaseGetToken;
import com.mitatra.letsplan.apptools.GetPostDataFromJSON;
import com.mitatra.letsplan.apptools.SessionPrefs;
import com.mitatra.letsplan.apptools.ToServer;
import com.mitatra.letsplan.apptools.VerifyLogin;
import com.mitatra.letsplan.dataclasses.OwnerData;
import com.mitatra.letsplan.frags.Appointments_Frag;
import com.mitatra.letsplan.frags.Public_Frag;
import com.mitatra.letsplan.frags.Shows_Frag;
import com.mitatra.letsplan.security.AesCipher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

import org.json.JSONException;
import org.json.JSONObject;

public class Main2Activity extends AppCompatActivity {

    //region Private Variables
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
    SessionPrefs ss;
    IntentIntegrator qrScanner;
    //endregion
    TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
        VerifyLogin.start(this);
        ss = new SessionPrefs(getApplicationContext());
        qrScanner = new IntentIntegrator(this);
        FireBaseGetToken.FireBaseGetUserToken(this);
        FireBaseGetToken.FireBaseGetSubsTopics(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        //region Tabs Code Goes here
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        mViewPager = (ViewPager) findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // With three pages, a limit of 4 keeps every tab's fragment alive while swiping, instead
        // of recreating distant pages.
        mViewPager.setOffscreenPageLimit(4);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        // Swipes update the selected tab, and the listener on the next line makes tab taps move
        // the pager. Both are needed to keep the two in step.
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager));
        //endregion
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Main2Activity.this, NewPlan.class);
                startActivity(intent);
            }
        });

        // Sets up the search box and starts the sponsor request before onCreate returns; the
        // slider fills in later from the server reply.
        SetSearchInit();

        // keep the soft keyboard hidden when the screen opens
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main2, menu);
        return true;
    }

    /**
     * The sheet shows the saved city and address names. Tapping the map button, the city or the
     * address all run the same action: pickExplore, then dismiss the sheet.
     */
    private void startLocationPick() {
        final BottomSheetUI.BottomSheetElements e = new BottomSheetUI(this).startBottomSheet(R.layout.explore_location_sheet);
        final View sheetView = e.getParentView();
        final BottomSheetDialog bottomSheetDialog = e.getBottomSheetDialog();
        TextView cityName = (TextView) sheetView.findViewById(R.id.CityName);
        TextView addressName = (TextView) sheetView.findViewById(R.id.AddressName);
        ImageButton cityPickFromMapBtn = (ImageButton) sheetView.findViewById(R.id.LocationPick);

        // A key that has never been saved returns null here, so placeholder words are shown until
        // a map pick has stored real names.
        cityName.setText(ss.GetStringData("CITY_NAME") != null ? ss.GetStringData("CITY_NAME") : "City");
        addressName.setText(ss.GetStringData("ADDRESS_NAME") != null ? ss.GetStringData("ADDRESS_NAME") : "Address");

        cityPickFromMapBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickExplore();
                bottomSheetDialog.dismiss();
            }
        });
        cityName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickExplore();
                bottomSheetDialog.dismiss();
            }
        });
        addressName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickExplore();
                bottomSheetDialog.dismiss();
            }
        });

    }

    /**
     * The map picker opens only after fine location permission is granted. It is started with
     * request code 4, which is the value onActivityResult checks for a picked location.
     */
    private void pickExplore() {
        AppPermissions.build(this, Manifest.permission.ACCESS_FINE_LOCATION,
                new AppPermissions.PermissionListener() {
                    @Override
                    public void onGranted(PermissionGrantedResponse response) {
                        try {
                            Intent intent = new Intent(Main2Activity.this, MapActivity.class);
                            intent.putExtra("PICKER", true);
                            startActivityForResult(intent, 4);
                        } catch (Exception e) {

                        }

                    }
                });
    }

    /**
     * Profile and settings return true at once. The other handled items, and unknown ids, fall
     * through to the superclass call at the end.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_profile) {
            // Passing the user's own login id as "PID" opens the user's own profile.
            Intent intent = new Intent(getApplicationContext(), ProfileActivity.class).putExtra("PID", ss.GetStringData("LOGINID"));
            startActivity(intent);
            return true;
        } else if (id == R.id.action_scan) {
            // The scanner's result comes back through onActivityResult, where IntentIntegrator
            // recognises it.
            qrScanner.initiateScan();
        } else if (id == R.id.action_settings) {
            Intent intent = new Intent(getApplicationContext(), SettingsActivity.class);
            startActivity(intent);
            return true;
        } else if (id == R.id.action_logout) {
            final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle("Logout");
            alertDialog.setMessage("Are you sure you want to Logout?");

            alertDialog.setButton("Logout", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Logout only clears the "LOGIN" flag; other saved values stay. The next
                    // screen that checks the flag will treat the user as logged out.
                    ss.SetBoolData("LOGIN", false);
                    finish();
                }
            });
            alertDialog.show();
        } else if (id == R.id.action_rate) {
            // This first tries the store app's URI for this package. When no activity can handle
            // it, the catch opens the same page in a browser instead.
            Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            // open the store page as its own document, kept out of this app's history
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            try {
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
            }

        } else if (id == R.id.action_share) {
            try {
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_SUBJECT, "LetsPlan");
                // The shared text is a greeting followed by the store page link for this app's
                // package name.
                String sAux = "\nHey There! Lets Download this new App.\n\n";
                sAux = sAux + "https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName() + " \n\n";
                i.putExtra(Intent.EXTRA_TEXT, sAux);
                startActivity(Intent.createChooser(i, "choose one"));
            } catch (Exception e) {
            }
        } else if (id == R.id.action_location) {
            startLocationPick();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Maps tab positions 0, 1 and 2 to new fragments. getCount returns 3, so the pager never
     * requests another position and the null default is never reached.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * The superclass answer treats every page as unchanged, so notifyDataSetChanged would not
         * recreate the tabs.
         */
        @Override
        public int getItemPosition(@NonNull Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new Public_Frag();
                case 1:
                    return new Appointments_Frag();
                case 2:
                    return new Shows_Frag();
                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            return 3;
        }
    }

    /**
     * The raw text is passed as typed, including an empty string.
     */
    private void StartSearch(String searchKey) {
        startActivity(new Intent(Main2Activity.this, SearchActivity.class).putExtra("SearchKey", searchKey));
    }

    private void SetSearchInit() {
        // search box
        final EditText searchTextEdit = (EditText) findViewById(R.id.SearchTextEdit);

        // Only the keyboard's search action is handled. Other actions return false so the default
        // editor handling still runs.
        searchTextEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEARCH:
                        StartSearch(searchTextEdit.getText().toString());
                        return true;
                }
                return false;
            }
        });

        final ViewPager mHomePager = (ViewPager) findViewById(R.id.SponsorPager);

        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("lim", "0");
        final ArrayList<String> imgURL = new ArrayList<>();
        final ArrayList<String> idLists = new ArrayList<>();
        // Both lists start with one null entry, so sponsor entries begin at index 1. An image URL
        // and its owner id share the same index in the two lists.
        idLists.add(null);
        imgURL.add(null);

        ToServer toServer = new ToServer(new ToServer.ServerResponse() {
            @Override
            public void onResponse(String output) {
                if (output != null) {
                    try {
                        // The pipe is escaped because split takes a regular expression. For
                        // example, "a|b" yields two JSON parts. A part that parses to null is
                        // skipped in both lists, so the lists stay aligned.
                        String[] data = output.split("\\|");
                        for (int i = 0; i < data.length; i++) {
                            OwnerData ownerData = GetPostDataFromJSON.getSerializeOwner(data[i]);
                            if (ownerData != null) {
                                imgURL.add(ownerData.getOwnerImage());
                                idLists.add(ownerData.getOwnerId());
                            }
                        }
                    } catch (Exception ignored) {

                    }
                }
                // The adapter is set even when the output is null or parsing stopped early. In
                // those cases the slider holds only the leading null entry plus whatever was
                // added, and the shimmer placeholder is stopped and hidden either way.
                mHomePager.setAdapter(new SlidingImage_Adapter(Main2Activity.this, imgURL, idLists, 1));

                CircleIndicator indicator = (CircleIndicator) findViewById(R.id.CirleIndHome);
                indicator.setViewPager(mHomePager);
                mHomePager.setVisibility(View.VISIBLE);
                ShimmerFrameLayout shimmerHomeCategories = (ShimmerFrameLayout) findViewById(R.id.ShimmerHomeCategories);
                shimmerHomeCategories.stopShimmer();
                shimmerHomeCategories.setVisibility(View.GONE);
            }
        }, getApplicationContext(), this);
        toServer.DialougeDismiss();
        toServer.SendUpload(hashMap, "https://app.server.example/LetsPlan/GetSponsored.php");

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The scanner parser returns null for results that did not come from its own scan. Those
        // results go on to the request-code check in the else branch.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
            // A scan that returns no contents, such as a cancelled one, only shows a message.
            if (result.getContents() == null) {
                Toast.makeText(this, "Result Not Found", Toast.LENGTH_LONG).show();
            } else {
                try {
                    // The scanned text is decrypted with a fixed key and parsed as JSON, and its
                    // "DATA" field is the post id passed on as "idOfPost". JSON errors show
                    // "Invalid Ticket".
                    JSONObject obj = new JSONObject(AesCipher.decrypt("QR_AES_KEY_PLACEHOLDER", result.getContents()).getData());
                    String id = obj.getString("DATA");
                    Intent i = new Intent(Main2Activity.this, PlanActivity.class).putExtra("idOfPost", id);
                    startActivity(i);
                } catch (JSONException e) {
                    Toast.makeText(this, "Invalid Ticket", Toast.LENGTH_LONG).show();
                }
            }
        } else {
            try {
                // Only a successful result with the map picker's request code 4 is handled. Both
                // coordinate extras must be present.
                if (resultCode == RESULT_OK) {
                    if (requestCode == 4) {
                        String latPos = "LATITUDE";
                        String lonPos = "LONGITUDE";
                        if (data != null && data.hasExtra(latPos) && data.hasExtra(lonPos)) {
                            // Each extra is read through toString before parsing, so a value
                            // stored as a number or as text both work. For example, 12.5 becomes
                            // "12.5" and then 12.5.
                            final Double lat = Double.parseDouble(data.getExtras().get(latPos).toString());
                            final Double lon = Double.parseDouble(data.getExtras().get(lonPos).toString());

                            // The geocoder may ask the network, so it runs off the main thread and
                            // the result is applied back on it.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    List<Address> found = null;
                                    try {
                                        Geocoder geoCoder = new Geocoder(
                                                getApplicationContext());
                                        // At most one address is requested. Any exception leaves
                                        // found as null, which the UI step below reports as
                                        // "Location Not Found".
                                        found = geoCoder.getFromLocation(lat, lon, 1);
                                    } catch (Exception e) {
                                    }
                                    final List<Address> addresses = found;
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Without an address the saved city and its topic stay as they were.
                                            if (addresses == null || addresses.isEmpty()) {
                                                Toast.makeText(getApplicationContext(), "Location Not Found", Toast.LENGTH_LONG).show();
                                                return;
                                            }
                                            // The old topic must be left before "CITY" is
                                            // overwritten, because its name is built from the
                                            // stored value. For example, a stored "12345" leaves
                                            // "city_12345", and the new postal code is then
                                            // subscribed as "city_" plus that code.
                                            FirebaseMessaging.getInstance().unsubscribeFromTopic("city_" + ss.GetStringData("CITY"));

                                            ss.SetStringData("CITY", addresses.get(0).getPostalCode());

                                            FirebaseMessaging.getInstance().subscribeToTopic("city_" + ss.GetStringData("CITY"));

                                            // These are the names that startLocationPick displays
                                            // the next time the location sheet opens.
                                            ss.SetStringData("CITY_NAME", addresses.get(0).getLocality());
                                            ss.SetStringData("ADDRESS_NAME", addresses.get(0).getAddressLine(0));
                                        }
                                    });
                                }
                            }).start();
                        }
                    }
                }

            } catch (Exception e) {

            }

        }
    }
}
