/*
 * Pages a pest's details over exactly two fragments, a photo page and a description page, each
 * made by PestDetailFragment.create from the page position. Without a pest, both pages receive 0
 * and null as the picture resource and the description.
 */
package com.dorvenex.mobile.presentation.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.dorvenex.mobile.R;
import com.dorvenex.mobile.models.Pest;
import com.dorvenex.mobile.presentation.fragments.PestDetailFragment;

public class PestDetailPagerAdapter extends FragmentStatePagerAdapter {
	/**
	 * Fixed page count; getPageTitle names position 0 the photo page and any other position the
	 * description page.
	 */
	final int PAGE_COUNT = 2;
	private Context ctx;
	private Pest currentPest;

	public PestDetailPagerAdapter(FragmentManager fragmentManager, Context ctx) {
		super(fragmentManager);
		this.ctx = ctx;
	}

	public PestDetailPagerAdapter(FragmentManager fragmentManager, Context ctx, Pest currentPest) {
		super(fragmentManager);
		this.ctx = ctx;
		this.currentPest = currentPest;
	}

	@Override
	public int getCount() {
		return PAGE_COUNT;
	}

	@Override
	public Fragment getItem(int position) {
		return (currentPest == null) ? PestDetailFragment.create(position, 0, null) : PestDetailFragment.create(position,
				currentPest.pictureResourceId, currentPest.description);

	}

	@Override
	public CharSequence getPageTitle(int position) {
		return (position == 0) ? ctx.getString(R.string.pest_detail_photo) : ctx.getString(R.string.pest_detail_description);
	}

}
