package com.mitatra.letsplan.apptools;

import android.app.Activity;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;

/**
 * Asks for one runtime permission through Dexter. Only a grant reaches the caller; a denial ends
 * the request silently.
 */
public class AppPermissions {

    public interface PermissionListener {
        void onGranted(PermissionGrantedResponse response);
    }

    /**
     * A permission that is already granted calls onGranted at once, without a dialog. onGranted
     * always runs on the UI thread.
     */
    public static void build(final Activity activity, String permission, final PermissionListener listener){
        Dexter.withActivity(activity)
                .withPermission(permission)
                .withListener(new com.karumi.dexter.listener.single.PermissionListener() {
                    @Override
                    public void onPermissionGranted(final PermissionGrantedResponse response) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onGranted(response);
                            }
                        });
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {}

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                        // Shows the system dialog again instead of a rationale of our own.
                        token.continuePermissionRequest();
                    }
                }).check();
    }
}
