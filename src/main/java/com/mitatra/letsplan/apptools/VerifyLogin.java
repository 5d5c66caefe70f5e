/*
 * Sends the user to MainActivity and finishes the calling activity unless "OAPrefs" holds a true
 * "LOGIN" flag. A missing flag reads as false, so a fresh install is also redirected.
 */
package com.mitatra.letsplan.apptools;

import android.app.Activity;
import android.content.Intent;

import com.mitatra.letsplan.MainActivity;

public class VerifyLogin {

    public static void start(Activity activity){
        /*Get the login status from the shared preferences*/
        SessionPrefs sp=new SessionPrefs(activity.getApplicationContext());
        boolean session_exist = sp.GetBoolData("LOGIN");
        if(!session_exist) {
            activity.startActivity(new Intent(activity, MainActivity.class));
            activity.finish();
        }
    }

}
