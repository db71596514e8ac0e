/*
 * Wraps one private SharedPreferences file as a process-wide singleton for storing login data as
 * strings and booleans. getInstance opens the file and creates one shared editor on its first
 * call. Every later method writes through that editor or reads through the stored preferences.
 * Saves use apply, while removal and clearing use commit.
 */
package com.mivotix.flypost.Utli;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.Set;

public class LoginPreferences {
    private static SharedPreferences sharedPreferences;
    private static final String preferencesName = "loginPreferences";
    private static  LoginPreferences loginPreferences = new LoginPreferences();
    private static SharedPreferences.Editor editor;

    private LoginPreferences(){
        // empty constructor
    }

    /**
     * Only the first call's context is used to open the file; later calls return the same instance
     * and ignore their context.
     */
    public static LoginPreferences getInstance(Context context){
        if (sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
            editor = sharedPreferences.edit();
        }
        return loginPreferences;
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
        // A missing key reads as an empty string, so a stored "" and an absent key look the same.
        return sharedPreferences.getString(key,"");
    }

    public boolean getPreferencesBool(String key){
        // Missing keys read as true, so an unset flag is treated as on.
        return sharedPreferences.getBoolean(key,true);
    }


    /**
     * remove user details from sharedPreferences
     * @param key
     */
    public void removePreferences(String key){
        // commit writes synchronously on the calling thread, unlike apply in the save methods.
        editor.remove(key);
        editor.commit();
    }

    /**
     * clear sharedPreferences
     */
    public  void clearAll(){
        editor.clear();
        editor.commit();
    }

    /**
     * Store user details in shared preferences
     * @param stringStringMap
     */
    public void savePreferencesFromMap(Map stringStringMap){
        // Takes a raw Map and calls toString on every key and value, so an Integer 5 is stored as
        // "5", and a null key or value throws NullPointerException.
        for (Map.Entry entry : (Set<Map.Entry>) stringStringMap.entrySet()) {
            String key = entry.getKey().toString();
            String value = entry.getValue().toString();
            editor.putString(key, value).apply();
        }
    }

}
