package com.mitatra.letsplan;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.mitatra.letsplan.apptools.SessionPrefs;

/**
 * Launcher. With a true "LOGIN" flag it hands over to the home screen; otherwise it is the welcome
 * screen leading to phone sign-up and to the terms page. It must not call VerifyLogin, which
 * itself opens this screen when logged out.
 */
public class MainActivity extends AppCompatActivity {

    SessionPrefs ss;
    Button signUpButton;
    Button termsButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ss = new SessionPrefs(getApplicationContext());

        //region login check
        if (ss.GetBoolData("LOGIN")) {
            startActivity(new Intent(MainActivity.this, Main2Activity.class));
            finish();
            return;
        }
        //endregion

        setContentView(R.layout.activity_main);

        signUpButton = (Button) findViewById(R.id.SignUpButton);
        termsButton = (Button) findViewById(R.id.TermsButton);

        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, EnterPhoneActivity.class));
            }
        });

        termsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, Privacy_Policy.class));
            }
        });
    }

    /**
     * Coming back here after sign-up finished (the home screen was opened over this one and then
     * closed) closes the welcome screen as well.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (ss.GetBoolData("LOGIN")) {
            finish();
        }
    }
}
