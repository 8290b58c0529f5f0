/*
 * Builds the About screen as a tabbed pager. Titles and contents come from two string arrays, an
 * AboutViewPagerAdapter built on the child fragment manager makes the pages, and the tab strip is
 * bound to the pager. Page changes come back through the strip and allow the side sliding menu
 * only on the first page. The screen is also reported to analytics by its own screen name.
 */
package com.dorvenex.mobile.presentation.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvenex.mobile.R;
import com.dorvenex.mobile.presentation.activities.MainContentFragmentActivity;
import com.dorvenex.mobile.presentation.adapters.AboutViewPagerAdapter;
import com.dorvenex.mobile.presentation.view.CevaPagerSlidingTabStrip;
import com.dorvenex.mobile.utils.AnalyticsConstants;
import com.dorvenex.mobile.utils.FontUtils;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.lang.reflect.Field;

public class AboutFragment extends CevaBaseFragment implements ViewPager.OnPageChangeListener {

	public static String TAG = AboutFragment.class.getSimpleName();
	
	protected ViewPager viewPager;
	protected CevaPagerSlidingTabStrip tabs;
	protected AboutViewPagerAdapter adapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.fragment_about, null);

		FontUtils.applyFontDeeplyWithName(getActivity(), v, "fonts/libelsuit.ttf");

		View actionBarView = getSherlockActivity().getSupportActionBar().getCustomView();

		actionBarView.findViewById(R.id.ab_right_image).setVisibility(View.INVISIBLE);
		
		tabs = (CevaPagerSlidingTabStrip) v.findViewById(R.id.psts_about_tabs);
		tabs.setOnPageChangeListener(this);
		tabs.setShouldExpand(false);
		
		viewPager = (ViewPager) v.findViewById(R.id.vp_about_pager);
		
		String[] titles = getResources().getStringArray(R.array.about_titles);
		String[] contents = getResources().getStringArray(R.array.about_contents);
		
		// The child fragment manager is used because the adapter's pages live inside this
		// fragment.
		adapter = new AboutViewPagerAdapter(getChildFragmentManager(), titles, contents);
		viewPager.setAdapter(adapter);
		tabs.setViewPager(viewPager);
		viewPager.setCurrentItem(0);
		
		return v;
	}
	
	@Override
	protected String getTitle() {
		// A non-null title is what lets the base class set up the shared action bar on start.
		return getActivity().getString(R.string.menu_about);
	}	

	/**
	 * Being a root fragment gives the menu icon that toggles the sliding menu, and turns sliding
	 * on in the base class.
	 */
	@Override
	public boolean isRootFragment() {
		return true;
	}

	@Override
	public void onPageScrollStateChanged(int position) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	/**
	 * Sliding follows the page: selecting page 1 disables it, and going back to page 0 enables it
	 * again.
	 */
	@Override
	public void onPageSelected(int position) {
		((MainContentFragmentActivity)getSherlockActivity()).setSlidingEnabled(position == 0);
	}

	@Override
	public void onDetach() {
		super.onDetach();

		// Clears the support Fragment's private mChildFragmentManager through reflection after
		// detaching, so the next getChildFragmentManager call creates a new manager. Any
		// reflection failure, such as a missing field, is rethrown unchecked.
		try {
			Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);

		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void sendAnalyticsNotification(Context ctx) {
		// The screen name is set on the shared tracker first, so the app view hit sent next
		// carries it.
		EasyTracker.getInstance(ctx).set("&cd", AnalyticsConstants.GA_SCREEN_ABOUTS);
		EasyTracker.getInstance(ctx).send(MapBuilder
				.createAppView()
				.build());		
	}
}
