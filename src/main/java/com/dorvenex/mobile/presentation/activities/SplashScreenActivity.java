/*
 * Shows the splash layout with the app's version name, then opens the main content screen 3
 * seconds later unless the splash has already finished. When a login is stored, it meanwhile
 * chains background reads: the owner first, then that owner's pets once the owner arrives, then
 * each pet's reminders, weight measures and distinguishing signs. The timer does not wait for this
 * chain. The pet-level reads pass no listener, so only the owner and pet reads report back here.
 * Errors are logged, and a failing CreateOwnerTask reported here also clears the stored user.
 */
package com.dorvenex.mobile.presentation.activities;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.dorvenex.mobile.R;
import com.dorvenex.mobile.data.providers.DistinguishingsignProvider;
import com.dorvenex.mobile.data.providers.OwnerProvider;
import com.dorvenex.mobile.data.providers.PetProvider;
import com.dorvenex.mobile.data.providers.ReminderProvider;
import com.dorvenex.mobile.data.providers.WeightmeasureProvider;
import com.dorvenex.mobile.data.resources.Owner;
import com.dorvenex.mobile.data.resources.Pet;
import com.dorvenex.mobile.data.tasks.CreateOwnerTask;
import com.dorvenex.mobile.data.tasks.ReadOwnerTask;
import com.dorvenex.mobile.data.tasks.ReadPetsTask;
import com.dorvenex.mobile.utils.AnalyticsConstants;
import com.crashlytics.android.Crashlytics;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.zalveza.tkmbusiness.datatasks.DataTask;
import com.zalveza.tkmbusiness.utils.UserPrefUtils;

import java.util.List;

public class SplashScreenActivity extends SherlockActivity implements ReadOwnerTask.ReadOwnerListener, ReadPetsTask.ReadPetsListener{
    /**
     * Delay in milliseconds, as postDelayed expects, so 3000 gives three seconds.
     */
    private static final int SPLASH_DURATION = 3000;
    private static String TAG = SplashScreenActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        try {
            // The version comes from this app's own package info; if the lookup fails, the
            // exception goes to Crashlytics and the version view keeps its layout text.
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            ((TextView) findViewById(R.id.version_name)).setText(versionName);
        } catch (PackageManager.NameNotFoundException e) {
            Crashlytics.logException(e);
        }
        new Handler().postDelayed(new Runnable(){
            @Override
            public void run() {
                // A splash left with the back key has finished: the main screen does not open.
                if (!isFinishing()) {
                    startActivity(MainContentFragmentActivity.newInstance(SplashScreenActivity.this));
                    finish();
                }
            }
        },SPLASH_DURATION);


        // Without a stored login nothing is read and the splash only waits for the timer.
        if (UserPrefUtils.hasLogin(this)) {
            OwnerProvider.read(this, this, Thread.MIN_PRIORITY, DataTask.DataStrategy.NETWORK_FIRST);
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so the splash screen view is sent again each time the activity
        // becomes visible.
        sendAnalyticsNotification();
    }

    private void sendAnalyticsNotification() {
        // The screen name is set on the tracker before the app view hit is built, so the hit is
        // recorded under the splash screen name.
        EasyTracker.getInstance(this).set("&cd", AnalyticsConstants.GA_SCREEN_SPLASH);
        EasyTracker.getInstance(this).send(MapBuilder.createAppView().build());
    }

    //Callbacks Owner and Pets - refresh local if necessary

    @Override
    public void readOwnerSuccess(Owner owner) {
        // The owner's id selects whose pets to read, and this activity is again the listener, so
        // readPetsSuccess continues the chain.
        PetProvider.read(this, this, Thread.MIN_PRIORITY, DataTask.DataStrategy.NETWORK_FIRST, owner.id);
    }

    @Override
    public void readPetsSuccess(List<Pet> pets, DataTask.DataStrategy strategy) {
        //load reminder, distinguishingsign and weightmeasures
        for (Pet pet : pets) {
            // Pets with an id of zero or less are skipped, so no per-pet read starts for them.
            if (pet.id > 0) {
                // With a null listener, the results of these three reads are not reported to this
                // activity.
                ReminderProvider.readByPetId(this, null, Thread.MIN_PRIORITY, DataTask.DataStrategy.NETWORK_FIRST, pet.id);
                WeightmeasureProvider.readByPetId(this, null ,Thread.MIN_PRIORITY, DataTask.DataStrategy.NETWORK_FIRST, pet.id);
                DistinguishingsignProvider.readByPetId(this, null, Thread.MIN_PRIORITY, DataTask.DataStrategy.NETWORK_FIRST, pet.id);
            }
        }
    }

    @Override
    public void ended(DataTask task) {
        Log.d(TAG, "Task ended : "+task);
    }

    @Override
    public void authenticationError(DataTask task) {
        Log.d(TAG, "Authentication ERROR");
    }

    @Override
    public void resourceDoesNotExist(DataTask task) {
        Log.d(TAG, "Resource does not exist ERROR");
    }

    @Override
    public void webserviceError(DataTask task, boolean isNetworkError, int status, String reason) {
        // Only a CreateOwnerTask failure clears the stored user; other web service errors are just
        // logged below.
        if (task instanceof CreateOwnerTask) {
            UserPrefUtils.clearUser(this);
        }
        StringBuffer buf = new StringBuffer("WS error\n");
        buf.append("isNetwork error: ");
        buf.append(isNetworkError);
        buf.append("\nstatus: ");
        buf.append(status);
        buf.append("\nreason: ");
        buf.append(reason);
        Log.d(TAG, buf.toString());
    }
}
