/*
 * Shows the terms and policies page in a WebView under a toolbar with a back arrow, loading the
 * page only after a connectivity check reports that the device is online.
 */
package com.mitatra.letsplan;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;

import com.mitatra.letsplan.apptools.CheckInternet;
import com.mitatra.letsplan.apptools.ToServer;

public class Privacy_Policy extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy__policy);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle("Terms and Policies");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toolbar arrow finishes this screen.
                Privacy_Policy.this.finish();
            }
        });

        final WebView html_textView  = (WebView) findViewById(R.id.html_textView);
        // The check reports back asynchronously; when it reports offline the WebView is left
        // blank, and when online the URL is first passed through ToServer.serverUrl before
        // loading.
        new CheckInternet(new CheckInternet.AsyncResponse() { @Override public void ProcessFinish(Boolean output) { if(output)  html_textView.loadUrl(ToServer.serverUrl("https://app.eventhub.example/LetsGo/p_t_view.html")); } }).execute("null");
    }
}
