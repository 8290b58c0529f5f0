/*
 * Gathers values shared across the app: API header names and values, time units, a URL pattern,
 * menu indexes, date formats, reminder type codes and delays, font asset paths, and string ids for
 * pet kinds and genders. Most are final; the reminder type codes are plain static ints.
 */
package com.dorvenex.mobile.utils;

public class Constants {

    /** CEVA API KEY fields */
        public static final String CEVA_API_KEY_LABEL = "X-Ceva-Api-Key";
        /**
         * Each _LABEL constant is paired with the _VALUE constant that follows it.
         */
        public static final String CEVA_API_KEY_VALUE = "YOUR_CEVA_API_KEY";
        public static final String CEVA_API_VERSION_LABEL = "X-Ceva-Api-Version";
        public static final String CEVA_API_VERSION_VALUE = "Master";

        /** CEVA formats */
        public static final String IMAGE_FORMAT = ".jpg";

        /** Time units */
        public static final int MILLISECONDS_PER_SECOND = 1000;
        /**
         * Computed in int before widening: 1000 × 3600 × 24 = 86,400,000, well under the int
         * limit, so it does not overflow.
         */
        public static final long DAY_IN_MILLIS = MILLISECONDS_PER_SECOND * 3600 * 24;

        /** Regular expression for URL validator */
        public static final String REGEX_URL = "^(https?|ftp)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]";

        /** Menu frame entries */
        public static final int MENU_MY_PETS = 0;
        public static final int MENU_EMERGENCY = 1;
        public static final int MENU_PEST_PRESENCE = 2;
        public static final int MENU_APPLY_PRODUCT = 3;
        public static final int MENU_FIND_A_VET = 4;
        public static final int MENU_MY_ACCOUNT_LOGIN = 5;
        public static final int MENU_TUTORIAL = 6;
        public static final int MENU_ABOUT_US = 7;
        /**
         * The account screen entry jumps to 10 rather than continuing after 7, so the menu numbers
         * are not a contiguous range.
         */
        public static final int MENU_MY_ACCOUNT = 10;

        /** Date patterns */
        public static final String DATE_FORMAT = "yyyy-MM-dd";

        /** Reminders types */
        public static int REMINDER_PRODUCT_APPLICATION = 0;
        public static int REMINDER_APPOINT_WITH_VET = 1;
        public static int REMINDER_OTHER_APPOINTMENT = 2;
        public static int REMINDER_VACCINE = 3;
        /**
         * The type codes skip 4.
         */
        public static int REMINDER_ANNIVERSARY = 5;
        public static int REMINDER_WEIGHT_UPDATE = 6;
        public static final int NEXT_BUY_PRODUCT_DAYS_DELTA = 5;
        public static final int NEXT_APPLICATION_MONTHS_DELTA = 1;
        public static final int NOTIF_HOUR = 12;

        /** Fonts path */
        public static final String FONT_LIBEL_SUIT = "fonts/libelsuit.ttf";
        /**
         * Paths are relative to the assets folder, the form Typeface.createFromAsset takes in
         * FontUtils.
         */
        public static final String FONT_LIBEL_SUIT_BOLD = "fonts/libelsuitbold.ttf";
        public static final String FONT_ARIAL = "fonts/arial.ttf";
        public static final String FONT_ARIAL_BOLD = "fonts/arial_bold.ttf";

        /** Pets kinds */
        public static final String KIND_DOG = "dog";
        public static final String KIND_CAT = "cat";
        public static final String KIND_FERRET = "ferret";
        public static final String KIND_RABBIT = "rabbit";
        /**
         * Multi-word kinds use an underscore, as in guinea_pig.
         */
        public static final String KIND_GUINEA_PIG = "guinea_pig";
        public static final String KIND_MOUSE = "mouse";

        /** Genders Ids */
        public static final String GENDER_MALE_ID = "male";
        public static final String GENDER_FEMALE_ID = "female";

        /** Movie path */
        public static final String MOVIE_URL = "android.resource://%s/%d";

        /**
         * Formats three integers without padding: 9, 3 and 5 give 9-3-5, while DATE_FORMAT
         * yyyy-MM-dd pads month and day to two digits.
         */
        public static final String DATE_PATTERN = "%d-%d-%d";
}
