/*
 * Retry screen opened after another screen fails to load its content. onCreate reads the item id
 * ("PID") and the screen type ("PTYPE"), and closes itself if either is missing. Tapping
 * TapInWindow reopens the screen that matches the type, passes the same id, and closes this one
 * without an animation.
 */
package com.mitatra.letsplan;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.mitatra.letsplan.apptools.VerifyLogin;

public class ReloadActivity extends AppCompatActivity {
    View tapInWindow;
    String offerId;
    int currentView;
    /**
     * PTYPE values sent by callers.
     */
    static final int PostViewTag=1,ProileViewTag=2,LiveViewTag=3,ShowViewTag=4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reload);

        VerifyLogin.start(this);

        Toolbar toolbar=(Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle("OOPS!");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Starts at 0, which matches no branch in the tap handler, so a tap does nothing unless
        // valid extras were stored.
        currentView=0;

        if (getIntent().hasExtra("PID") && getIntent().hasExtra("PTYPE")) {
            String idOfPost=getIntent().getExtras().getString("PID");
            int typeOfPost=getIntent().getExtras().getInt("PTYPE");
            if (idOfPost!=null && typeOfPost!=0) {
                offerId = idOfPost;
                currentView=typeOfPost;
            }
            else {
                finish();
            }
        }
        else {
            finish();
        }

        tapInWindow=findViewById(R.id.TapInWindow);
        tapInWindow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Post and show screens receive the id under "idOfPost", while the profile screen
                // takes it under "PID".
                if (currentView==PostViewTag) {
                   startActivity(new Intent(ReloadActivity.this,PlanActivity.class)
                           .putExtra("idOfPost",offerId).setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
                   overridePendingTransition(0, 0);
                   finish();
                }
                else if (currentView==ProileViewTag){
                   startActivity(new Intent(ReloadActivity.this,ProfileActivity.class)
                           .putExtra("PID",offerId).setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
                   overridePendingTransition(0, 0);
                   finish();
                }
                else if (currentView==LiveViewTag){
                    overridePendingTransition(0, 0);
                    finish();
                }
                else if (currentView==ShowViewTag) {
                    startActivity(new Intent(ReloadActivity.this,ShowActivity.class)
                            .putExtra("idOfPost",offerId).setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
                    overridePendingTransition(0, 0);
                    finish();
                }
            }
        });
    }
}
