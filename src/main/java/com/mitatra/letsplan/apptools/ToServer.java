/*
 * Sends form parameters as a Volley POST and hands the response body to a ServerResponse callback.
 * SendUpload adds an encrypted "auth_key" parameter and rewrites the URL through serverUrl. It can
 * show a progress dialog, then queues the request on one shared static queue. Volley delivers both
 * the success and the error result to callBack, with null standing for any failure.
 */
package com.mitatra.letsplan.apptools;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.mitatra.letsplan.security.AesCipher;

import java.util.HashMap;
import java.util.Map;

public class ToServer {
    /**
     * Receives the response body on success. It receives null on a Volley error and also when
     * building or queueing the request throws, so callers must treat null as failure.
     */
    public interface ServerResponse {
        void onResponse(String result);
    }

    Activity activity;
    /**
     * DialougeDismiss must be called before SendUpload to suppress the dialog. The same flag
     * decides whether the response handlers dismiss it.
     */
    public boolean loadDialouge = true;
    public ServerResponse callBack = null;
    HashMap<String, String> params_input = new HashMap<>();
    String urlOfServer;
    ProgressDialog progressDialog;
    SessionPrefs sp;
    Context context;
    static RequestQueue requestQueue;

    /**
     * The one place that reads the setting "letsplan.server" (e.g. http://127.0.0.1:8080): when it
     * is set, the URL keeps its own path but takes the setting's scheme, host and port; when it is
     * unset, the URL stays as it is.
     */
    public static String serverUrl(String url) {
        String server = System.getProperty("letsplan.server");
        if (server == null || server.isEmpty())
            return url;
        return url.replaceFirst("^[A-Za-z]+://[^/]+", server.replaceAll("/+$", ""));
    }

    public ToServer(ServerResponse inp, Context c, Activity a){
        context = c;
        activity = a;
        callBack = inp;
        sp = new SessionPrefs(c);
    }
    public void DialougeDismiss(){
        loadDialouge = false;
    }

    public void SendUpload(final HashMap<String, String> params, final String url_server){
        try {
            // The "auth_key" entry goes into the caller's own map, which is changed in place. If
            // encryption throws, the request is still sent without that entry.
            AesCipher encrypter = AesCipher.encrypt("AES_KEY_PLACEHOLDER", "AUTH_DATA_PLACEHOLDER");
            params.put("auth_key", encrypter.getData());
        }
        catch (Exception er){

        }
        params_input = params;
        urlOfServer = serverUrl(url_server);
        // The dialog is tied to activity, so it needs an activity that is still showing.
        if(loadDialouge) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setTitle("Processing");
            progressDialog.setMessage("Please Wait");
            progressDialog.show();
        }

        try {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, urlOfServer,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String result) {
                            if(loadDialouge)
                                progressDialog.dismiss();
                            callBack.onResponse(result);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError e) {
                            if(loadDialouge)
                                progressDialog.dismiss();
                            callBack.onResponse(null);
                        }
                    })
            {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // Volley form-encodes this map as the POST body. Because it is the caller's
                    // map, any change made before the request is sent is included.
                    return params;
                }
            };
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // One queue, with its own threads, is created on the first call and serves every call.
            if (requestQueue == null)
                requestQueue = Volley.newRequestQueue(activity.getApplicationContext());
            // The queue is built from the application context, so it is not tied to the first
            // caller's activity.
            requestQueue.add(stringRequest);
        } catch (Exception er) {
            if(loadDialouge)
                progressDialog.dismiss();
            callBack.onResponse(null);
        }
    }
}
