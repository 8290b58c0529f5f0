package com.dorvenex.mobile;

import android.app.Application;

import com.dorvenex.mobile.managers.GeolocationManager;
import com.dorvenex.mobile.managers.ReminderManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import de.greenrobot.event.EventBus;

/**
 * Holds the application-wide managers. The instance is set first in onCreate, because
 * CalendarManager (built by ReminderManager) reads a string through it in a static initialiser.
 */
public class CevaApplication extends Application {

    private static CevaApplication instance;
    private static ReminderManager reminderManager;
    private static GeolocationManager geolocationManager;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        // AsyncImageUtils displays every picture through Universal Image Loader.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

        reminderManager = new ReminderManager(this);
        // Fragments read it in field initialisers, so it exists before any screen is built.
        geolocationManager = new GeolocationManager(this, EventBus.getDefault());
    }

    public static CevaApplication getInstance() {
        return instance;
    }

    public static ReminderManager getReminderManager() {
        return reminderManager;
    }

    public static GeolocationManager getGeolocationManager() {
        return geolocationManager;
    }
}
