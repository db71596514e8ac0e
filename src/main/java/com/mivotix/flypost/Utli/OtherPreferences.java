package com.mivotix.flypost.Utli;

import android.content.Context;
import android.content.SharedPreferences;

import com.mivotix.flypost.R;

import java.util.Map;
import java.util.Set;

/**
 * Same singleton pattern as LoginPreferences, backed by the separate "otherPreferences" file.
 */
public class OtherPreferences {
    private static SharedPreferences sharedPreferences;
    private static final String preferencesName = "otherPreferences";
    private static  OtherPreferences otherPreferences = new OtherPreferences();
    private static SharedPreferences.Editor editor;

    private OtherPreferences(){
        // empty constructor
    }

    /**
     * The first caller's context binds the file and editor; later contexts are ignored.
     */
    public static OtherPreferences getInstance(Context context){
        if (sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
            editor = sharedPreferences.edit();
        }
        return otherPreferences;
    }


    /**
     * save an int value in sharedPreferences
     * @param key
     * @param value
     */
    public void savePreferences(String key, int value){
        editor.putInt(key, value).apply();
    }

    /**
     * get the theme from sharedPreferences
     * @param key
     * @return
     */
    public int getPreferencesTheme(String key){
        // When the key is missing, this returns the resource id of Theme1, so the stored value is
        // expected to be a style resource id.
        return sharedPreferences.getInt(key, R.style.Theme1);
    }

    /**
     * save user details in sharedPreferences
     * @param key
     * @param value
     */
    public void savePreferences(String key, String value){
        editor.putString(key, value).apply();
    }

    public void savePreferences(String key, boolean value){
        editor.putBoolean(key, value).apply();
    }

    /**
     * get user details from sharedPreferences
     * @param key
     * @return
     */
    public String getPreferences(String key){
        // A missing key returns "".
        return sharedPreferences.getString(key,"");
    }

    /**
     * A missing key defaults to true.
     */
    public boolean getPreferencesBool(String key){
        return sharedPreferences.getBoolean(key,true);
    }


    /**
     * remove user details from sharedPreferences
     * @param key
     */
    public void removePreferences(String key){
        // Written synchronously with commit.
        editor.remove(key);
        editor.commit();
    }

    /**
     * clear sharedPreferences
     */
    public  void clearAll(){
        // Removes every key in this file, including any saved theme.
        editor.clear();
        editor.commit();
    }

    /**
     * Store user details in shared preferences
     * @param stringStringMap
     */
    public void savePreferencesFromMap(Map stringStringMap){
        // Each value is stored as a string through toString(); int and boolean values lose their
        // type here.
        for (Map.Entry entry : (Set<Map.Entry>) stringStringMap.entrySet()) {
            String key = entry.getKey().toString();
            String value = entry.getValue().toString();
            editor.putString(key, value).apply();
        }
    }

}
