/*
 * Base screen for the app's activities. In onCreate it replaces the action bar's standard title,
 * logo and home icon with an inflated custom layout, sets that layout's title from the overridable
 * getCevaTitle, applies a custom font to it, and then calls the customizeActionBar hook so
 * subclasses can adjust the header. It also reports activity start and stop to EasyTracker
 * analytics and records whether the app is debuggable. Subclasses get a loading overlay that is
 * added on demand, a way to change the title later, and a left header button handler that finishes
 * the activity.
 */
package com.dorvenex.mobile.presentation.activities;

import android.content.pm.ApplicationInfo;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.dorvenex.mobile.R;
import com.dorvenex.mobile.utils.FontUtils;
import com.google.analytics.tracking.android.EasyTracker;

@SuppressWarnings("UnusedDeclaration")
public abstract class CevaBaseActivity extends SherlockFragmentActivity {

    protected ActionBar actionBar;
    private boolean isDebuggable;
    protected TextView titleTextView;
    protected View loadingView;
    private SensorManager sensorMgr;
    private float mAccel;
    private float mAccelCurrent;
    private float mAccelLast;

    /**
     * Inflates the loading layout and appends it to the given root only on the first call; later
     * calls just make the same view visible again, so only the first call's root id matters.
     */
    protected void addLoadingView(int rootViewId) {
        if (loadingView == null) {
            LayoutInflater inflater = LayoutInflater.from(this);
            loadingView = inflater.inflate(R.layout.loading_view, null);
            ViewGroup rootView = (ViewGroup) findViewById(rootViewId);
            rootView.addView(loadingView);
        }
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        buildBasicActionBar();
        isDebuggable = (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
    }

    @Override
    protected void onStart() {
        super.onStart();
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }

    protected void customizeActionBar() {
    }

    /**
     * Runs inside onCreate, so getCevaTitle and customizeActionBar overrides execute before the
     * subclass's own onCreate body and cannot rely on fields that body sets.
     */
    private void buildBasicActionBar() {
        actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);

        View actionBarLayout = getLayoutInflater().inflate(R.layout.layout_actionbar, null);
        final String title = getCevaTitle();

        titleTextView = (TextView) actionBarLayout.findViewById(R.id.ab_title);
        titleTextView.setText(title);
        FontUtils.applyFontDeeplyWithName(this, actionBarLayout, "fonts/libelsuit.ttf");

        actionBar.setCustomView(actionBarLayout, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));

        customizeActionBar();
    }

    /**
     * Default header title, used unless a subclass overrides this.
     */
    protected String getCevaTitle() {
        return getString(R.string.menu_my_pets);
    }

    /**
     * Works only after onCreate, because titleTextView is null until buildBasicActionBar has run.
     */
    protected void updateTitle(String title) {
        titleTextView.setText(title);
    }


    /**
     * Public with a single View parameter, the signature a layout onClick handler needs; it closes
     * this activity.
     */
    public void clickLeftBtn(View view) {
        finish();
    }




}
