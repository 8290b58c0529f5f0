/*
 * Pages one ApplyProductPetFragment per pet, titled with the pet's name, with each fragment
 * receiving its pet as a serialized argument.
 */
package com.dorvenex.mobile.presentation.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.dorvenex.mobile.data.resources.Pet;
import com.dorvenex.mobile.presentation.fragments.applyProduct.ApplyProductPetFragment;

import java.util.List;

public class ApplyProductViewPagerAdapter extends FragmentStatePagerAdapter {

	/**
	 * The caller's list is stored itself, not copied, so changes to it show in the pages after the
	 * next notifyDataSetChanged.
	 */
	List<Pet> pets;
	public ApplyProductViewPagerAdapter(FragmentManager fm,List<Pet> pets) {
		super(fm);
		this.pets = pets;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return pets.get(position).name;
	}
	@Override 
	public Fragment getItem(int position) {
		Fragment f = new ApplyProductPetFragment();
		Bundle b = new Bundle();
		b.putSerializable("pet", pets.get(position));
		f.setArguments(b);
		return f;
	}
	@Override
	public int getCount() {
		return pets.size();
	}
	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes notifyDataSetChanged rebuild every page, so a swapped list shows its
		// own pets.
		return POSITION_NONE;
	}
	/**
	 * Only swaps the list; the caller must call notifyDataSetChanged for the pager to rebuild.
	 */
	public void setPets(List<Pet> pets){
		this.pets = pets;
	}
	
}
