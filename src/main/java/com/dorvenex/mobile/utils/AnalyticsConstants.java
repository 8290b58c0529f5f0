/*
 * Holds the string keys sent to Google Analytics: one label per app screen, event categories and
 * actions, and event labels for counted values. AnalyticsTools passes GA_EVENT_CATEGORY as the
 * category, GA_EVENT_PET as the action and GA_VALUE_NB_REMINDERS as the label, with the reminder
 * count as the value. The tracker records the string value, not the field name, so renaming a
 * field changes nothing that is sent, while editing a value does. Most values equal their field
 * names.
 */
package com.dorvenex.mobile.utils;

/**
 * @brief All constants for Google Analytics (GA)
 */
public class AnalyticsConstants {

    // Screen labels

    public static String GA_SCREEN_SPLASH = "GA_SCREEN_SPLASH";

    /**
     * Kept distinct from GA_SCREEN_TUTO so the two tutorial cases are counted apart.
     */
    public static String GA_SCREEN_TUTO_FIRST_SHOW = "GA_SCREEN_TUTO_FIRST_SHOW";

    public static String GA_SCREEN_TUTO = "GA_SCREEN_TUTO";

    public static String GA_SCREEN_MY_PETS = "GA_SCREEN_MY_PETS";

    public static String GA_SCREEN_ADD_PET = "GA_SCREEN_ADD_PET";

    public static String GA_SCREEN_EDIT_PET = "GA_SCREEN_EDIT_PET";

    public static String GA_SCREEN_PET_DETAIL = "GA_SCREEN_PET_DETAIL";

    public static String GA_SCREEN_ADD_REMINDER = "GA_SCREEN_ADD_REMINDER";

    public static String GA_SCREEN_EDIT_REMINDER = "GA_SCREEN_EDIT_REMINDER";

    public static String GA_SCREEN_EMERGENCY = "GA_SCREEN_EMERGENCY";

    public static String GA_SCREEN_PEST_PRESENCE = "GA_SCREEN_PEST_PRESENCE";

    /**
     * The APPLY_PRODUCT labels share one prefix, so the main screen, tutorial, scan, list and
     * valid or invalid result screens can be grouped by it.
     */
    public static String GA_SCREEN_APPLY_PRODUCT = "GA_SCREEN_APPLY_PRODUCT";

    public static String GA_SCREEN_APPLY_PRODUCT_TUTO = "GA_SCREEN_APPLY_PRODUCT_TUTO";

    public static String GA_SCREEN_APPLY_PRODUCT_SCAN = "GA_SCREEN_APPLY_PRODUCT_SCAN";

    public static String GA_SCREEN_APPLY_PRODUCT_LIST = "GA_SCREEN_APPLY_PRODUCT_LIST";

    public static String GA_SCREEN_APPLY_PRODUCT_VALID = "GA_SCREEN_APPLY_PRODUCT_VALID";

    public static String GA_SCREEN_APPLY_PRODUCT_INVALID = "GA_SCREEN_APPLY_PRODUCT_INVALID";

    public static String GA_SCREEN_FIND_A_VET = "GA_SCREEN_FIND_A_VET";

    public static String GA_SCREEN_LOGIN = "GA_SCREEN_LOGIN";

    public static String GA_SCREEN_REGISTER = "GA_SCREEN_REGISTER";

    public static String GA_SCREEN_MY_ACCOUNT = "GA_SCREEN_MY_ACCOUNT";

    public static String GA_SCREEN_ABOUTS = "GA_SCREEN_ABOUTS";

    // Events

    public static String GA_EVENT_CATEGORY = "GA_EVENT";

    /**
     * Its value is GA_ACCOUNT, without EVENT_, as with GA_EVENT_PET and GA_EVENT_REMINDER;
     * GA_EVENT_CATEGORY likewise sends GA_EVENT.
     */
    public static String GA_EVENT_ACCOUNT = "GA_ACCOUNT";

    public static String GA_EVENT_ACCOUNT_CREATED = "GA_EVENT_ACCOUNT_CREATED";

    public static String GA_EVENT_ACCOUNT_LOGGIN = "GA_EVENT_ACCOUNT_LOGGIN";

    public static String GA_EVENT_ACCOUNT_UPDATED = "GA_EVENT_ACCOUNT_UPDATED";

    public static String GA_EVENT_ACCOUNT_DISCONNECT = "GA_EVENT_ACCOUNT_DISCONNECT";

    public static String GA_EVENT_PET = "GA_PET";

    public static String GA_EVENT_ADD_PET = "GA_EVENT_ADD_PET";

    public static String GA_EVENT_EDIT_PET = "GA_EVENT_EDIT_PET";

    public static String GA_EVENT_DELETE_PET = "GA_EVENT_DELETE_PET";

    public static String GA_EVENT_REMINDER = "GA_REMINDER";

    public static String GA_EVENT_ADD_REMINDER = "GA_EVENT_ADD_REMINDER";

    public static String GA_EVENT_EDIT_REMINDER = "GA_EVENT_EDIT_REMINDER";

    public static String GA_EVENT_DELETE_REMINDER = "GA_EVENT_DELETE_REMINDER";

    public static String GA_EVENT_SCAN = "GA_EVENT_SCAN";

    public static String GA_EVENT_SCAN_PRODUCT = "GA_EVENT_SCAN_PRODUCT";

    // Event labels

    public static String GA_VALUE_NB_PETS = "GA_VALUE_NB_PETS";

    /**
     * Like GA_VALUE_NB_PETS, this is an event label naming a count; the number itself travels as
     * the event value.
     */
    public static String GA_VALUE_NB_REMINDERS = "GA_VALUE_NB_REMINDERS";

}
