/*
 * Shows three tutorial slide layouts in a ViewPager, with one dot per slide and previous/next
 * buttons that move one page at a time. onCreateView builds the pager, buttons and dots for the
 * first page. onPageSelected handles every page change, from a swipe or a button: it moves the dot
 * highlight, stores currentIndex, shows or hides the buttons and allows the side menu to slide
 * only on the first page. onResume returns to the first slide when the fragment is visible, and
 * onDetach clears the support library's child fragment manager before the next attach.
 */
package com.dorvenex.mobile.presentation.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.dorvenex.mobile.R;
import com.dorvenex.mobile.presentation.activities.MainContentFragmentActivity;
import com.dorvenex.mobile.presentation.adapters.TutorialViewPagerAdapter;
import com.dorvenex.mobile.utils.AnalyticsConstants;
import com.dorvenex.mobile.utils.PrefUtils;
import com.crashlytics.android.Crashlytics;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.lang.reflect.Field;

/**
 * This fragment is the tutorial. It shows the tutorial slides in a ViewPager with dots and previous/next buttons.
 *
 */
public class TutorialFragment extends CevaBaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Slide layouts in display order; the array length sets the number of pages and dots, and the
     * last index at which the next button is hidden.
     */
    private static final int[] CONTENTS = {R.layout.fragment_slide1_tutorial, R.layout.fragment_slide2_tutorial, R.layout.fragment_slide3_tutorial};

    public static String TAG = TutorialFragment.class.getSimpleName();

    protected TutorialViewPagerAdapter adapter;

    protected ViewPager viewPager;
    /**
     * Index of the page shown, which the buttons step from, so it must stay equal to the pager's
     * current item; onPageSelected and onResume keep it in step.
     */
    protected int currentIndex;

    protected LinearLayout dotsContainer;

    protected ImageButton btnNext;
    protected ImageButton btnPrevious;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // view
        View v = inflater.inflate(R.layout.fragment_tutorial, null);

        viewPager = (ViewPager) v.findViewById(R.id.vp_about_pager);
        // The adapter gets the child fragment manager, the same one onDetach clears through
        // reflection.
        adapter = new TutorialViewPagerAdapter(getChildFragmentManager(), CONTENTS);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
        // The listener is registered after setCurrentItem(0), so the first-page state is set by
        // hand here: index 0, previous button hidden and the first dot selected.
        viewPager.setOnPageChangeListener(this);
        currentIndex = 0;

        btnNext = (ImageButton) v.findViewById(R.id.btn_next);
        btnNext.setOnClickListener(this);

        btnPrevious = (ImageButton) v.findViewById(R.id.btn_prev);
        btnPrevious.setOnClickListener(this);
        // Page 0 has no previous slide; onPageSelected shows the button again for any later page.
        btnPrevious.setVisibility(View.GONE);

        // Generate dots and stuff
        dotsContainer = (LinearLayout) v.findViewById(R.id.dots_container);
        // Dot i stands for page i, because onPageSelected selects the container's children by
        // index, so the container must hold only these dots.
        for (int i = 0; i < CONTENTS.length; i++) {
            ImageButton dot = (ImageButton) inflater.inflate(R.layout.tutorial_dot, null);
            dotsContainer.addView(dot);
            dot.setSelected(i == 0);
        }

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // If the pager was on another slide, going back to slide 0 fires onPageSelected, which
        // also resets the dots, the buttons and menu sliding.
        if (!isHidden()) {
            currentIndex = 0;
            viewPager.setCurrentItem(currentIndex);
        }
    }

    @Override
    protected String getTitle() {
        return getActivity().getString(R.string.menu_tutorial);
    }

    @Override
    public boolean isRootFragment() {
        return true;
    }

    @Override
    public void onClick(View v) {
        // No bounds check is made: previous is hidden on page 0, next is hidden on the last page,
        // and ViewPager clamps an out-of-range item anyway.
        switch (v.getId()) {
        case R.id.btn_prev:
            viewPager.setCurrentItem(currentIndex - 1);
            break;
        case R.id.btn_next:
            viewPager.setCurrentItem(currentIndex + 1);
            break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // With three slides and position 2, dots 0 and 1 are deselected and dot 2 is selected.
        for (int i = 0; i < dotsContainer.getChildCount(); i++) {
            dotsContainer.getChildAt(i).setSelected(i == position);
        }
        currentIndex = position;

        // Previous shows because 2 > 0, and next hides because 2 is not < 2. The menu may then
        // slide only when position is 0, and only when the host is a MainContentFragmentActivity.
        btnPrevious.setVisibility(currentIndex > 0 ? View.VISIBLE : View.GONE);
        btnNext.setVisibility(currentIndex < CONTENTS.length - 1 ? View.VISIBLE : View.GONE);

        // Menu sliding
        if (getSherlockActivity() instanceof MainContentFragmentActivity) {
            ((MainContentFragmentActivity) getSherlockActivity()).setSlidingEnabled(position == 0);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Resets the inner variable "mChildFragmentManager" of the support Fragment class through reflection,
     * so that a new child fragment manager is used when the fragment is attached again.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // A reflection failure is sent to Crashlytics and then rethrown unchecked, so
            // detaching fails if the support Fragment class has no such field.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (Exception e) {
            Crashlytics.logException(e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public void sendAnalyticsNotification(Context ctx) {
        /* Depending if first launch of the app */
        if (PrefUtils.isFirstLaunch(ctx, "CEVA_FIRSTLAUNCH")) {
            // The screen name depends on the first-launch flag stored under "CEVA_FIRSTLAUNCH".
            EasyTracker.getInstance(ctx).set("&cd", AnalyticsConstants.GA_SCREEN_TUTO_FIRST_SHOW);
        } else {
            EasyTracker.getInstance(ctx).set("&cd", AnalyticsConstants.GA_SCREEN_TUTO);
        }
        // The &cd value set just above stays on the tracker, so this app view is recorded under
        // that screen name.
        EasyTracker.getInstance(ctx).send(MapBuilder.createAppView().build());
    }
}
