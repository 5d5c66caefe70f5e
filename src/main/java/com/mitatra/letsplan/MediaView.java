/*
 * Shows a swipeable gallery of images passed in by the launching screen, opened at a chosen image.
 * It needs three intent extras: the image list, the matching id list and the starting position.
 * The two lists go to a sliding image adapter on the pager, and the pager then jumps to the
 * starting index. On Lollipop and newer the window draws under the system bars with a translucent
 * grey status bar. The toolbar's back arrow closes the activity.
 */
package com.mitatra.letsplan;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;

import com.mitatra.letsplan.adapters.SlidingImage_Adapter;
import com.mitatra.letsplan.apptools.SessionPrefs;
import com.mitatra.letsplan.uicomponents.ExtendedViewPager;

import java.util.ArrayList;

public class MediaView extends AppCompatActivity {
    private ExtendedViewPager mViewPager;

    SessionPrefs sessionPrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_view);

        sessionPrefs = new SessionPrefs(getApplicationContext());
        // These window flags and setStatusBarColor exist only from API 21, so older devices keep
        // the default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //LET THE WINDOW EXTEND OUTSIDE THE SCREEN LIMITS
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            // let the window draw the system bar backgrounds:
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            //CLEARING THE TRANSLUCENT STATUS FLAG, WHICH WOULD IGNORE THE STATUS BAR COLOR
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);


            //SETTING THE STATUS BAR COLOR TO TRANSPARENT
            getWindow().setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.colorGreyTransparent));
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The title is blanked so the toolbar over the images shows only the back arrow.
        getSupportActionBar().setTitle("");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mViewPager =  findViewById(R.id.container);
        // All three extras must be present; if any one is missing, the pager gets no adapter and
        // the screen stays empty apart from the toolbar.
        if(getIntent().hasExtra("IMAGES") && getIntent().hasExtra("IMAGES_ID") && getIntent().hasExtra("IMAGE_POS")){
            final  ArrayList<String> imageStrings = getIntent().getStringArrayListExtra("IMAGES");
            final  ArrayList<String> imageIds = getIntent().getStringArrayListExtra("IMAGES_ID");
            final  int imagePos = getIntent().getIntExtra("IMAGE_POS", 0);

            mViewPager.setAdapter(new SlidingImage_Adapter(MediaView.this, imageStrings, imageIds, 2));
            // This runs after setAdapter so that the index refers to pages the adapter already
            // supplies.
            mViewPager.setCurrentItem(imagePos);
        }
    }
}
