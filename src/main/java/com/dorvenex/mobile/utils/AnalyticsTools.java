/*
 * Sends the size of a reminder list to Google Analytics as one event through EasyTracker.
 */
package com.dorvenex.mobile.utils;

import android.content.Context;

import com.dorvenex.mobile.data.resources.Reminder;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.List;

public class AnalyticsTools {

    /** @brief Send event for total number of reminders */
    public static void countRemindersAndSendToAnalytics(Context ctx, List<Reminder> reminders) {
        // The count is cast to long for the event value; an empty list sends 0.
        EasyTracker.getInstance(ctx).send(MapBuilder.createEvent(AnalyticsConstants.GA_EVENT_CATEGORY, AnalyticsConstants.GA_EVENT_PET,
                        AnalyticsConstants.GA_VALUE_NB_REMINDERS, (long)reminders.size()).build());
    }

}
