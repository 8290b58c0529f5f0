/*
 * Pages static text: each page title comes from titles, and each page is an AboutContentFragment
 * given the matching entry of contents.
 */
package com.dorvenex.mobile.presentation.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dorvenex.mobile.presentation.fragments.AboutContentFragment;

public class AboutViewPagerAdapter extends FragmentPagerAdapter {

	/**
	 * Parallel arrays: the page count follows titles, so contents needs at least as many entries
	 * or getItem fails with an index out of bounds.
	 */
	private final String[] titles;
	private final String[] contents;

	public AboutViewPagerAdapter(FragmentManager fm,  String[] titles, String[] contents){
		super(fm);
		this.titles = titles;
		this.contents = contents;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles[position];
	}

	@Override 
	public Fragment getItem(int position) {
		Bundle bundle = new Bundle();
		// The page text reaches the fragment through its arguments under KEY_CONTENT.
		bundle.putString("KEY_CONTENT", contents[position]);
		AboutContentFragment f = new AboutContentFragment();
		f.setArguments(bundle);
		return f;
	}

	@Override
	public int getCount() {
		return titles.length;
	}
}
