/*
 * Lets the user view or pick a latitude and longitude as plain numbers. onCreate wires the
 * buttons, prompts for location services through GPSProvider and calls findLocation. Once the fine
 * location permission is granted, findLocation fills the two fields from the newest cached fix and
 * then from one fresh update delivered to locationListener. The fields stay editable. In picker
 * mode returnLocation validates both fields and sends them back to the caller. onDestroy
 * unregisters the listener, so a pending single update is dropped when the screen closes.
 */
package com.mitatra.letsplan;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.mitatra.letsplan.adapters.GPSProvider;
import com.mitatra.letsplan.apptools.AppPermissions;

/**
 * Location picker without map tiles. It starts from the device's location, which the user may
 * correct, and with the "PICKER" extra returns RESULT_OK with the double extras "LATITUDE" and
 * "LONGITUDE" (callers use request code 4).
 */
public class MapActivity extends AppCompatActivity {

    TextView locationStatus;
    EditText latitudeText;
    EditText longitudeText;
    Button myLocationButton;
    Button useLocationButton;
    /**
     * Read once from the intent. It decides the title and whether the use button shows, so without
     * the extra the screen only displays a location.
     */
    boolean isPicker;

    LocationManager locationManager;
    /**
     * Fills the fields with the first fix after a single-update request.
     */
    LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            setLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {}

        @Override
        public void onProviderEnabled(String provider) {}

        @Override
        public void onProviderDisabled(String provider) {}
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        isPicker = getIntent().getBooleanExtra("PICKER", false);

        //region Actionbar Code
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(isPicker ? "Pick Location" : "Location");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going up counts as a cancel, the same result the system back key leaves, so the
                // caller gets no extras.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        //endregion

        locationStatus = (TextView) findViewById(R.id.LocationStatus);
        latitudeText = (EditText) findViewById(R.id.LatitudeText);
        longitudeText = (EditText) findViewById(R.id.LongitudeText);
        myLocationButton = (Button) findViewById(R.id.MyLocationButton);
        useLocationButton = (Button) findViewById(R.id.UseLocationButton);
        useLocationButton.setVisibility(isPicker ? View.VISIBLE : View.GONE);

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        myLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findLocation();
            }
        });

        useLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnLocation();
            }
        });

        // Asks the user to turn location on; the answer comes back with GPSProvider.GPS_REQUEST.
        try {
            // If the prompt cannot be built, the error is ignored and the screen still works with
            // the cached fix and manual entry.
            GPSProvider.buildGps(MapActivity.this);
        } catch (Exception e) {
        }
        // Runs without waiting for the prompt's answer. If location was off, onActivityResult runs
        // this again once it is turned on.
        findLocation();
    }

    private void findLocation() {
        // A denial never reaches this code, so the fields are left for the user to fill in by
        // hand.
        AppPermissions.build(MapActivity.this, Manifest.permission.ACCESS_FINE_LOCATION,
                new AppPermissions.PermissionListener() {
                    @Override
                    public void onGranted(PermissionGrantedResponse response) {
                        readDeviceLocation();
                    }
                });
    }

    /**
     * Shows the newest last known location of any provider at once, then asks an enabled
     * provider for one fresh fix.
     */
    private void readDeviceLocation() {
        if (locationManager == null) {
            locationStatus.setText("Location is not available, enter it below");
            return;
        }
        try {
            Location best = null;
            // Passing false lists disabled providers too, since a provider that is off may still
            // hold a cached fix. The newest fix by time wins.
            for (String provider : locationManager.getProviders(false)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
            if (best != null) {
                setLocation(best);
            } else {
                locationStatus.setText("Finding your location...");
            }
            // GPS is preferred over network. With neither enabled, no update is requested and only
            // the cached fix, if any, is shown.
            String provider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER
                    : locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ? LocationManager.NETWORK_PROVIDER : null;
            if (provider != null) {
                // The main looper delivers the one fix to locationListener on the UI thread, where
                // setLocation replaces whatever the fields hold at that moment.
                locationManager.requestSingleUpdate(provider, locationListener, Looper.getMainLooper());
            } else if (best == null) {
                locationStatus.setText("Location is off, turn it on or enter it below");
            }
        } catch (SecurityException | IllegalArgumentException e) {
            // SecurityException comes when the permission is withdrawn after the grant.
            // IllegalArgumentException comes from a provider name the manager does not know.
            locationStatus.setText("Location is not available, enter it below");
        }
    }

    private void setLocation(Location location) {
        // String.valueOf keeps the full double, and parseDouble reads that text back to the same
        // value, so returning untouched fields loses no precision.
        latitudeText.setText(String.valueOf(location.getLatitude()));
        longitudeText.setText(String.valueOf(location.getLongitude()));
        locationStatus.setText("Your location, change it if needed");
    }

    private void returnLocation() {
        // Both fields are parsed before the null check, so each invalid one shows its error. When
        // both fail, focus ends on longitude because it is checked last.
        Double latitude = parseCoordinate(latitudeText, 90);
        Double longitude = parseCoordinate(longitudeText, 180);
        if (latitude == null || longitude == null) return;
        Intent intent = new Intent();
        // These are stored as primitive doubles, so the caller reads them with getDoubleExtra.
        intent.putExtra("LATITUDE", latitude.doubleValue());
        intent.putExtra("LONGITUDE", longitude.doubleValue());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Null, with the error shown on the field, when the text is no number within ±limit.
     */
    private Double parseCoordinate(EditText field, double limit) {
        try {
            double value = Double.parseDouble(field.getText().toString().trim());
            // The bounds are inclusive: with limit 90, both 90 and -90 pass and 90.5 fails. "NaN"
            // parses but fails both comparisons, and an empty field throws NumberFormatException,
            // so both end in the same error.
            if (value >= -limit && value <= limit) return value;
        } catch (NumberFormatException e) {
        }
        // The cast only trims the message, so limit 180 reads "from -180 to 180".
        field.setError("Enter a number from -" + (int) limit + " to " + (int) limit);
        field.requestFocus();
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Location was just turned on in the dialog of GPSProvider.
        if (requestCode == GPSProvider.GPS_REQUEST && resultCode == RESULT_OK) {
            findLocation();
        }
    }

    @Override
    protected void onDestroy() {
        if (locationManager != null) {
            try {
                // Cancels a single update that is still pending. Any failure here is ignored
                // because the screen is closing.
                locationManager.removeUpdates(locationListener);
            } catch (Exception e) {
            }
        }
        super.onDestroy();
    }
}
