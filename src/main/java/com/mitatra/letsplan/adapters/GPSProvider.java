/*
 * Checks that the device's location settings meet a high-accuracy request, and if not, starts the
 * system prompt to change them. buildGps connects a Google API client, and once it is connected,
 * the settings check runs on the client held in the shared static field. The result callback
 * disconnects the client, then either starts the resolution, whose answer returns to the activity
 * under GPS_REQUEST, or shows a short toast when no fix is possible. Success, suspension and
 * connection failure lead to no action.
 */
package com.mitatra.letsplan.adapters;

import android.app.Activity;
import android.content.IntentSender;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

public class GPSProvider {

    /**
     * Request code under which the activity's onActivityResult receives the user's answer to the
     * settings prompt.
     */
    public static int GPS_REQUEST = 200;
    /**
     * Shared by all calls. Each buildGps call disconnects and replaces it, and the settings check
     * uses whichever client is stored here. Once the check has answered, it is disconnected and
     * cleared, so it does not keep the activity.
     */
    static GoogleApiClient googleApiClient;

    public static void buildGps(final Activity activity){

        // Disconnects the client of an earlier call before it is replaced.
        if (googleApiClient != null)
            googleApiClient.disconnect();

        GoogleApiClient.ConnectionCallbacks connectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {
            @Override
            public void onConnected(@Nullable Bundle bundle) {

                // Used only to tell the settings check what is needed; no location updates are
                // requested here. The intervals are in milliseconds: 5000 normally, 2000 at
                // fastest.
                LocationRequest lr = LocationRequest.create();
                lr.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                lr.setInterval(5000);
                lr.setFastestInterval(2000);

                LocationSettingsRequest.Builder lsBuilder = new LocationSettingsRequest.Builder()
                        .addLocationRequest(lr);
                // Asks for the settings dialog to be shown whenever a change is needed.
                lsBuilder.setAlwaysShow(true);

                PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, lsBuilder.build());
                result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                    @Override
                    public void onResult(@NonNull LocationSettingsResult locationSettingsResult) {

                        googleApiClient.disconnect();
                        googleApiClient = null;

                        final Status status = locationSettingsResult.getStatus();
                        // Status codes other than the two below, success included, do nothing.
                        switch (status.getStatusCode()){

                            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:

                                // Ask the user to turn on location
                                try {
                                    // If the prompt cannot be sent, the exception is swallowed and
                                    // the user sees nothing.
                                    status.startResolutionForResult(activity, GPS_REQUEST);
                                } catch (IntentSender.SendIntentException e) {}
                                break;

                            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:

                                // The settings cannot be fixed from a dialog, so only a short
                                // toast is shown.
                                Toast.makeText(activity.getApplicationContext(), "Disabled", Toast.LENGTH_SHORT).show();
                                break;
                        }
                    }
                });
            }

            @Override
            public void onConnectionSuspended(int i) {}
        };

        GoogleApiClient.OnConnectionFailedListener onConnectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
            @Override
            public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {}
        };

        googleApiClient = new GoogleApiClient.Builder(activity).addApi(LocationServices.API)
                .addConnectionCallbacks(connectionCallbacks)
                .addOnConnectionFailedListener(onConnectionFailedListener).build();

        // Connecting is asynchronous; the settings check starts later in onConnected.
        googleApiClient.connect();

    }

}
