// Stand-in for Google Analytics v3's field names, which no registry serves.
package com.google.analytics.tracking.android;

public class Fields {

    public static final String SCREEN_NAME = "&cd";
}
