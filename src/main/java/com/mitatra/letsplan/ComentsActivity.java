/*
 * Shows and posts comments for one offer. onCreate needs the saved "LOGIN" flag and a non-null
 * "PID" extra, and otherwise starts closing; the extra becomes offerId. BindData puts a new
 * comment-list fragment into the container, built from offerId and the stored login id. Sending a
 * non-blank comment uploads the user id, offer id and text. When the server returns any non-null
 * output, the list is rebuilt through BindData and the input box is cleared.
 */
package com.mitatra.letsplan;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.mitatra.letsplan.adapters.CommentFragmentLoader;
import com.mitatra.letsplan.apptools.SessionPrefs;
import com.mitatra.letsplan.apptools.ToServer;

import java.util.HashMap;

public class ComentsActivity extends AppCompatActivity {

    //region Vars
    EditText commentEdit;
    Button commentSend;
    //endregion

    //fragmentmanagers // String offerid
    FragmentManager fm;
    Fragment fragment;
    /**
     * Set only from the "PID" extra. Both the send handler and every BindData call use it, so they
     * always refer to the same offer.
     */
    String offerId;

    //session
    SessionPrefs ss;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coments);
        //region Action Bar Code
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle("Comments");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //endregion

        //session activate
        ss = new SessionPrefs(getApplicationContext());
        if (!ss.GetBoolData("LOGIN")) {
            Intent intent = new Intent(ComentsActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        }

        //region extras dialog
        if (getIntent().hasExtra("PID")) {
            String s = getIntent().getExtras().getString("PID");
            if (s != null) {
                offerId = s;
            } else {
                finish();
            }
        } else {
            finish();
        }
        //endregion

        fm = getSupportFragmentManager();
        // After the activity is recreated, the fragment manager can return a restored fragment
        // here. In that case the first BindData call takes the replace branch instead of the plain
        // add.
        fragment = fm.findFragmentById(R.id.FragmentCointainer);
        commentEdit = (EditText) findViewById(R.id.CommentEditText);
        commentSend = (Button) findViewById(R.id.CommentSend);
        //region Send Coment Button
        commentSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String com = commentEdit.getText().toString().trim();
                // The text is trimmed first, so a comment of only spaces or line breaks is never
                // sent and nothing else happens.
                if (!com.isEmpty()) {
                    HashMap<String, String> data = new HashMap<>();
                    data.put("UID", ss.GetStringData("LOGINID"));
                    data.put("OID", offerId);
                    data.put("COMMENT", com);
                    ToServer toServer = new ToServer(new ToServer.ServerResponse() {
                        @Override
                        public void onResponse(String output) {
                            // The reply's contents are not inspected: any non-null output counts
                            // as success and reloads the list. A null output leaves the list and
                            // the typed text as they are.
                            if (output != null) {
                                try {
                                    BindData(offerId);
                                    commentEdit.setText("");
                                } catch (Exception ignored) {

                                }
                            }
                        }
                    }, getApplicationContext(), ComentsActivity.this);
                    toServer.SendUpload(data, "https://app.server.example/LetsPlan/InsertComment.php");
                }
            }
        });
        //endregion

        BindData(offerId);
    }

    /**
     * Each call builds a new CommentFragmentLoader with the URL and the three values "lim" = "0",
     * "oid" and "uid". Reloading therefore always swaps in a fresh fragment rather than updating
     * the current one.
     */
    public void BindData(String offerId) {

        HashMap<String, String> initVals = new HashMap<>();
        String initURL = "https://app.server.example/LetsPlan/GetComments.php";
        CommentFragmentLoader commentFragmentLoader = new CommentFragmentLoader();
        initVals.put("lim", String.valueOf(0));
        initVals.put("oid", offerId);
        initVals.put("uid", ss.GetStringData("LOGINID"));
        commentFragmentLoader.SetInit(initURL, initVals);

        if (fragment == null) {
            fragment = commentFragmentLoader;
            fm.beginTransaction().add(R.id.FragmentCointainer, fragment).commit();
        } else {
            // The whole back stack is popped before the old fragment is removed. The new loader is
            // then added in its own transaction, so the container ends up holding only the new
            // fragment.
            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            fm.beginTransaction().remove(fragment).commit();
            fragment = commentFragmentLoader;
            fm.beginTransaction().add(R.id.FragmentCointainer, fragment).commit();
        }
    }

}
