/*
 * Stores small session values as strings, booleans, ints and floats in the private "OAPrefs"
 * preferences file. Each getter and setter reopens that file through the Context, so any instance
 * sees what another one wrote.
 */
package com.mitatra.letsplan.apptools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Typed wrapper over the "OAPrefs" file, opened MODE_PRIVATE.
 */
public class SessionPrefs {
    /**
     * A SimpleDateFormat-style pattern on a 24-hour, zero-padded clock.
     */
    public static final String dateTimeFormat= "yyyy-MM-dd HH:mm:ss";
    public static final String accessUrl = "https://app.example/api/";
    public static final String mediaUrl = "https://app.example/api/";
    String prefsName="OAPrefs";
    int prefMode=Context.MODE_PRIVATE;
    Context context;
    public SessionPrefs(Context c){
        context=c;
    }

    private SharedPreferences.Editor GetEditor(){
        return  context.getSharedPreferences(prefsName, prefMode).edit();
    }

    private SharedPreferences GetPrefs(){
        return  context.getSharedPreferences(prefsName, prefMode);
    }

    /**
     * A missing key gives null here, and gives false, 0 or 0f in the other getters. A key stored
     * under a different type makes the typed get throw ClassCastException.
     */
    public String GetStringData(String VarName){
        String res=null;
        SharedPreferences pref=GetPrefs();
        if(pref.contains(VarName)){
            res= pref.getString(VarName,null);
        }
        return res;
    }

    public boolean GetBoolData(String VarName){
        boolean res=false;
        SharedPreferences pref=GetPrefs();
        if(pref.contains(VarName)){
            res= pref.getBoolean(VarName,false);
        }
        return res;
    }

    public int GetIntData(String VarName){
        int res=0;
        SharedPreferences pref=GetPrefs();
        if(pref.contains(VarName)){
            res= pref.getInt(VarName,0);
        }
        return res;
    }

    public float GetFloatData(String VarName){
        float res=0;
        SharedPreferences pref=GetPrefs();
        if(pref.contains(VarName)){
            res= pref.getFloat(VarName,0);
        }
        return res;
    }

    /**
     * commit writes to disk on the calling thread before returning. Its success flag is dropped,
     * as it is in the other setters.
     */
    public void SetStringData(String VarName, String Val){
        GetEditor().putString(VarName, Val).commit();
    }

    public void SetBoolData(String VarName, boolean Val){
        GetEditor().putBoolean(VarName, Val).commit();
    }

    public void SetIntData(String VarName, int Val){
        GetEditor().putInt(VarName, Val).commit();
    }

    public void SetFloatData(String VarName, float Val){
        GetEditor().putFloat(VarName, Val).commit();
    }
}
