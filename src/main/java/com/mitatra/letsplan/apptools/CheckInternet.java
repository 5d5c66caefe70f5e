package com.mitatra.letsplan.apptools;

import android.os.AsyncTask;

import java.net.InetAddress;

/**
 * Resolves a fixed host name off the main thread. The result is handed to the delegate on the UI
 * thread.
 */
public class CheckInternet extends AsyncTask<String, Void, Boolean> {

    public AsyncResponse delegate = null; //Call back interface

    public CheckInternet(AsyncResponse asyncResponse) {
        delegate = asyncResponse;//Assigning call back interface through constructor
    }

    @Override
    protected void onPostExecute(Boolean b) {
        // The delegate must be non-null, since it is called without a check.
        delegate.ProcessFinish(b);
    }

    @Override
    protected Boolean doInBackground(String... params) {

        boolean connexion = false;

        try {
            InetAddress address = InetAddress.getByName(android.net.Uri.parse(ToServer.serverUrl("https://server.example/")).getHost());
            // True whenever the lookup returns an address. A resolution failure throws and ends up
            // as false in the catch.
            connexion = !address.equals("");
        } catch (Exception ex) {
            connexion = false;
        }

        return connexion;
    }

    public interface AsyncResponse {
        /**
         *
         * @param result Logic of result should be implemented inside the calling activities
         */
        void ProcessFinish(Boolean result);
    }
}
