/*
 * Pages one EmergencyPetFragment per pet in the given list, titled with the pet's name and handed
 * the pet in its arguments under the pet key.
 */
package com.dorvenex.mobile.presentation.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;

import com.dorvenex.mobile.data.resources.Pet;
import com.dorvenex.mobile.presentation.fragments.emergency.EmergencyPetFragment;

import java.util.ArrayList;

public class EmergencyViewPagerAdapter extends FragmentStatePagerAdapter {

	/**
	 * Held by reference; the adapter has no setter, so changes to the caller's list change the
	 * pages.
	 */
	ArrayList<Pet> pets;
	public EmergencyViewPagerAdapter(FragmentManager fm,ArrayList<Pet> pets) {
		super(fm);
		this.pets = pets;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return pets.get(position).name;
	}
	@Override 
	public Fragment getItem(int position) {
		Fragment f = new EmergencyPetFragment();
		Bundle b = new Bundle();
		final Pet pet = pets.get(position);
		// Debug log of the pet's vet before the pet is serialized into the fragment arguments.
		Log.d(null,"VERIF Adapter vet = "+pet.vet);
		b.putSerializable("pet", pet);
		f.setArguments(b);
		return f;
	}

	@Override
	public int getCount() {
		return pets.size();
	}
}
