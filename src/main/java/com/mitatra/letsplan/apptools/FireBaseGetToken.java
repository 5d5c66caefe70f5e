/*
 * Registers the device for push messages. It sends the messaging token to the server under the
 * stored login id and subscribes to topics for everyone, the user's city, the user's own id and
 * each owner the user follows. FireBaseGetUserToken fetches the token asynchronously before
 * uploading it, and FireBaseGetSubsTopics fetches the followed owners before subscribing. Both
 * server calls use ToServer with DialougeDismiss called before SendUpload.
 */
package com.mitatra.letsplan.apptools;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.mitatra.letsplan.dataclasses.OwnerData;

import java.util.ArrayList;
import java.util.HashMap;

public class FireBaseGetToken {

    /**
     * The token arrives in a completion callback; if the task failed, nothing is sent and no error
     * is reported.
     */
    public static void FireBaseGetUserToken(final Activity activity){
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            return;
                        }

                        String token = task.getResult().getToken();
                        SendTokenOfUser(activity, token);
                    }
                });
    }
    public static void SendTokenOfUser(final Activity activity, String token) {
        SessionPrefs sessionPrefs = new SessionPrefs(activity.getApplicationContext());
        HashMap<String, String> ParamsToSend = new HashMap<>();
        ParamsToSend.put("UID", sessionPrefs.GetStringData("LOGINID"));
        ParamsToSend.put("TOKEN", token);

        // The response is ignored; the upload is fire-and-forget.
        ToServer ts = new ToServer(new ToServer.ServerResponse() {
            @Override
            public void onResponse(String jsondata) {
            }
        }, activity.getApplicationContext(),activity);
        ts.DialougeDismiss();
        ts.SendUpload(ParamsToSend, "https://app.server.example/LetsPlan/InsertFBToken.php");
    }

    public static void FireBaseGetSubsTopics(final Activity activity){
        SessionPrefs sessionPrefs = new SessionPrefs(activity.getApplicationContext());
        final HashMap<String, String> notificationParams = new HashMap<>();
        notificationParams.put("uid", sessionPrefs.GetStringData("LOGINID"));
        // "lim" is sent as "0" alongside the user id in the request to the followed-owners
        // endpoint.
        notificationParams.put("lim", "0");
        ToServer subsToServer = new ToServer(new ToServer.ServerResponse() {
            @Override
            public void onResponse(String jsondata) {
                ArrayList<OwnerData> subs = new ArrayList<>();
                if (jsondata != null) {
                    try {
                        // The response is split on '|' and each piece is parsed into an OwnerData,
                        // skipping nulls. An exception stops parsing but keeps the owners already
                        // read. A null response still reaches subscribeToOwners, so the fixed
                        // topics are subscribed anyway.
                        String[] follows = jsondata.split("\\|");
                        OwnerData od;
                        for (int i = 0; i < follows.length; i++) {
                            od = GetPostDataFromJSON.getSerializeOwner(follows[i]);
                            if(od!=null)
                                subs.add(od);
                        }
                    } catch (Exception e) {

                    }
                }
                subscribeToOwners(activity, subs);

            }
        }, activity.getApplicationContext(), activity);
        subsToServer.DialougeDismiss();
        subsToServer.SendUpload(notificationParams, "https://app.server.example/LetsPlan/GetUserSubs.php");
    }

    private static void subscribeToOwners(Activity activity, ArrayList<OwnerData> subs) {
        SessionPrefs sessionPrefs = new SessionPrefs(activity.getApplicationContext());

        FirebaseMessaging.getInstance().subscribeToTopic("city_all");
        // A null or blank CITY falls back to "city_all", which is then subscribed twice.
        FirebaseMessaging.getInstance().subscribeToTopic("city_"+((sessionPrefs.GetStringData("CITY") != null && !sessionPrefs.GetStringData("CITY").trim().isEmpty())? sessionPrefs.GetStringData("CITY") : "all"));
        FirebaseMessaging.getInstance().subscribeToTopic("users_all");
        // With a LOGINID of 42 this gives users_own_42, then users_42 on the next line; each
        // followed owner adds users_ followed by that owner's id.
        FirebaseMessaging.getInstance().subscribeToTopic("users_own_"+ sessionPrefs.GetStringData("LOGINID"));
        FirebaseMessaging.getInstance().subscribeToTopic("users_"+ sessionPrefs.GetStringData("LOGINID"));
        for(OwnerData od : subs)
            FirebaseMessaging.getInstance().subscribeToTopic("users_"+ od.getOwnerId());
    }
}
