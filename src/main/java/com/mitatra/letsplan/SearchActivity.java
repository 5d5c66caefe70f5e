/*
 * Searches either shows or profiles for text entered on the keyboard, or for a "SearchKey" extra
 * passed in by the caller. Each search goes through BindData. BindData first rebuilds the two type
 * chips and then swaps in a new list fragment that setFragment has built for the current
 * SEARCH_TYPE. SearchText keeps the last query, so a chip tap can run that query again under the
 * other type.
 */
package com.mitatra.letsplan;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayoutManager;
import com.mitatra.letsplan.adapters.ProfilesFragmentLoader;
import com.mitatra.letsplan.adapters.ShowsFragmentLoader;
import com.mitatra.letsplan.apptools.SessionPrefs;
import com.mitatra.letsplan.apptools.VerifyLogin;
import com.mitatra.letsplan.dataclasses.TagsData;
import com.mitatra.letsplan.listcontents.TagsClass;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchActivity extends AppCompatActivity {
    FragmentManager fm;
    Fragment fragment;
    SessionPrefs sessionPrefs;

    /**
     * The chip labels double as identifiers: onTagClick compares the clicked string with these
     * values.
     */
    private String TAG_SHOWS="Shows",TAG_PROFILES="Profiles";
    private int SEARCH_SHOWS=1,SEARCH_PROFILES=2;
    /**
     * Only SEARCH_SHOWS and SEARCH_PROFILES are ever assigned, so setFragment always takes one of
     * its two branches.
     */
    private int SEARCH_TYPE=SEARCH_SHOWS;
    private boolean isSearched=false;
    private String SearchText=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        VerifyLogin.start(this);

        sessionPrefs=new SessionPrefs(getApplicationContext());

        Toolbar toolbar=(Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle("Search");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //FRAGMENT
        fm=getSupportFragmentManager();
        fragment =fm.findFragmentById(R.id.FragmentCointainer);

        // A "SearchKey" extra runs a search at once; "isProfile" set to true switches that first
        // search to profiles.
        if (getIntent().hasExtra("SearchKey")){
            SearchText=getIntent().getExtras().getString("SearchKey");
            isSearched=true;

            if (getIntent().hasExtra("isProfile") &&
                    getIntent().getExtras().getBoolean("isProfile")){
                SEARCH_TYPE=SEARCH_PROFILES;
            }
        }

        SearchInit();
    }

    private void SearchInit(){
        // Declared final so the listener below can read it.
        final EditText searchTextEdit=(EditText)findViewById(R.id.SearchTextEdit);
        searchTextEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action runs a query; returning false for other
                // actions leaves them to default handling.
                if (actionId== EditorInfo.IME_ACTION_SEARCH){
                    SearchText=searchTextEdit.getText().toString();
                    BindData(searchTextEdit.getText().toString());
                    return true;
                }
                return false;
            }
        });

        // For a search passed in by the caller, the text is shown in the box and the keyboard is
        // kept hidden.
        if (isSearched){
            searchTextEdit.setText(SearchText);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            BindData(SearchText);
        }
    }

    /**
     * Rebuilt on every BindData, so the chips appear only after the first search, and SearchText
     * is already set by then. The selected chip follows SEARCH_TYPE.
     */
    private void setTags(){
        ArrayList<TagsData> tagsArray=new ArrayList<>();
        tagsArray.add(new TagsData(TAG_SHOWS));
        tagsArray.add(new TagsData(TAG_PROFILES));

        if (SEARCH_TYPE==SEARCH_SHOWS){
            tagsArray.get(0).setSelected(true);
        }
        else if (SEARCH_TYPE==SEARCH_PROFILES){
            tagsArray.get(1).setSelected(true);
        }

        FlexboxLayoutManager flexboxLayoutManager=new FlexboxLayoutManager(getApplicationContext());
        RecyclerView tagRecyclerView=(RecyclerView)findViewById(R.id.TagRecyclerView);
        tagRecyclerView.setLayoutManager(flexboxLayoutManager);

        tagRecyclerView.setAdapter(new TagsClass(new TagsClass.TagsResponse() {
            @Override
            public void onTagClick(String tag) {
                if (tag.equals(TAG_SHOWS)){
                    SEARCH_TYPE=SEARCH_SHOWS;
                }
                else if (tag.equals(TAG_PROFILES)){
                    SEARCH_TYPE=SEARCH_PROFILES;
                }

                // Runs the last query again under the newly chosen type; the chips and the list
                // are then rebuilt.
                BindData(SearchText);
            }
        },this,tagsArray));
    }

    /**
     * Removes any list in the container before adding the new one, so repeated searches never
     * stack lists.
     */
    public void BindData(String Search){
        setTags();

        if (fragment ==null) {
            setFragment(Search);
            fm.beginTransaction().add(R.id.FragmentCointainer, fragment).commit();
        }
        else {
            // The old result list is removed before a new one
            // is added, so only one list is ever shown.
            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            fm.beginTransaction().remove(fragment).commit();
            setFragment(Search);
            fm.beginTransaction().add(R.id.FragmentCointainer, fragment).commit();
        }
    }

    private void setFragment(String Search) {
        HashMap<String,String> hashMap=new HashMap<>();
        // A missing city is sent as an empty string.
        hashMap.put("city",sessionPrefs.GetStringData("CITY")!=null?sessionPrefs.GetStringData("CITY"):"");
        hashMap.put("lim",String.valueOf(0));
        hashMap.put("search",Search);
        hashMap.put("uid",sessionPrefs.GetStringData("LOGINID"));

        // The "search" text, the stored city, the user id and a "lim" of "0" go to the endpoint
        // for the chosen type.
        if (SEARCH_TYPE==SEARCH_SHOWS) {
            ShowsFragmentLoader showsFragmentLoader = new ShowsFragmentLoader();
            showsFragmentLoader.SetInit("https://app.backend.example/LetsPlan/SearchShows.php", hashMap);
            fragment =showsFragmentLoader;
        }
        else if (SEARCH_TYPE==SEARCH_PROFILES) {
            ProfilesFragmentLoader profilesFragmentLoader = new ProfilesFragmentLoader();
            profilesFragmentLoader.SetInit("https://app.backend.example/LetsPlan/SearchProfiles.php", hashMap);
            fragment =profilesFragmentLoader;
        }
    }
}
