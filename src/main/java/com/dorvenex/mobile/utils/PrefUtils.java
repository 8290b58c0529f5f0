/*
 * Records whether each screen or feature intro has already been shown, using one flag per item in
 * SharedPreferences. setFirstLaunchDone writes the flag and isFirstLaunch reads it, and callers
 * pass one of the key constants below.
 */
package com.dorvenex.mobile.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefUtils {
    
    public static final String EMERGENCY_FIRSTLAUNCH = "EMERGENCY_FIRSTLAUNCH";
    public static final String CEVA_FIRSTLAUNCH = "CEVA_FIRSTLAUNCH";
    public static final String FIND_VET_FIRSTLAUNCH = "FIND_VET_FIRSTLAUNCH";
    
    public static final String ADD_REMINDER_FIRSTLAUNCH = "ADD_REMINDER_FIRSTLAUNCH";
    public static final String PEST_PRESENCE_FIRSTLAUNCH = "PEST_PRESENCE_FIRSTLAUNCH";
    
    public static final String ADD_A_PET_FIRSTLAUNCH = "ADD_A_PET_FIRSTLAUNCH";
    public static final String MY_PETS_FIRSTLAUNCH = "MY_PETS_FIRSTLAUNCH";
    public static final String PET_DETAILS_FIRSTLAUNCH = "PET_DETAIL_FIRSTLAUNCH";
    
    
    
    /**
     * Set flag for specified item. Once set, it will not be show again to the user.
     */
    public static void setFirstLaunchDone(Context context, String item) {
        // Each item gets its own preferences file, named after the item and holding one boolean
        // under that same key. apply() writes in the background, so the call returns before the
        // flag reaches disk.
        SharedPreferences prefs = context.getSharedPreferences(item, context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(item, false);
        edit.apply();
    }
    
    /**
     * Check if is the first time it is displayed to the user.
     */
    public static boolean isFirstLaunch(Context context, String item) {
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences(item, context.MODE_PRIVATE);
            // A missing flag defaults to true, so an item counts as a first launch until
            // setFirstLaunchDone has run for it.
            return prefs.getBoolean(item, true);
        } else {
            // With no context the answer is false, so no first-launch content is shown.
            return false;
        }
    }
}
