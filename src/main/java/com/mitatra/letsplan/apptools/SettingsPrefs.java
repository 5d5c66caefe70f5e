/*
 * Reads the app's settings screen values from the default shared preferences, a file separate from
 * SessionPrefs' "OAPrefs". Keys are given as string resource IDs and resolved to their text before
 * each lookup.
 */
package com.mitatra.letsplan.apptools;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.preference.PreferenceManager;

import com.mitatra.letsplan.R;

public class SettingsPrefs {
    Context context;
    public SettingsPrefs(Context c){
        context=c;
        // Every reader passes here, so the switches' defaults of res/xml/preferences.xml are stored
        // before the first read, even if the settings screen was never opened.
        PreferenceManager.setDefaultValues(c, R.xml.preferences, false);
    }

    private SharedPreferences GetPrefs(){
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * resId names the string resource holding the key, not the key itself. A key absent from the
     * file gives null here, and gives false, 0 or 0f in the other getters.
     */
    public String GetStringData(int resId){
        String res, VarName = context.getResources().getString(resId);
        SharedPreferences pref=GetPrefs();
        if(pref.contains(VarName)){
            res= pref.getString(VarName,null);
        } else{
            res = null;
        }
        return res;
    }

    public boolean GetBoolData(int resId){
        boolean res;
        String VarName = context.getResources().getString(resId);
        SharedPreferences pref=GetPrefs();
        if(pref.contains(VarName)){
            res= pref.getBoolean(VarName,false);
        } else{
            res = false;
        }
        return res;
    }

    public int GetIntData(int resId){
        int res;
        String VarName = context.getResources().getString(resId);
        SharedPreferences pref=GetPrefs();
        if(pref.contains(VarName)){
            res= pref.getInt(VarName,0);
        } else{
            res = 0;
        }
        return res;
    }

    public float GetFloatData(int resId){
        float res;
        String VarName = context.getResources().getString(resId);
        SharedPreferences pref=GetPrefs();
        if(pref.contains(VarName)){
            res= pref.getFloat(VarName,0);
        } else{
            res = 0;
        }
        return res;
    }
}
