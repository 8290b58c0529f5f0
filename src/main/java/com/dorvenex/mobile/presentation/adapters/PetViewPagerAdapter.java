package com.dorvenex.mobile.presentation.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;

import com.dorvenex.mobile.data.resources.Pet;
import com.dorvenex.mobile.presentation.fragments.PetDetailsFragment;

import java.util.List;

public class PetViewPagerAdapter extends FragmentStatePagerAdapter {

    // -- list of pets for this ViewPager
    private List<Pet> petsList;

    /**
     * Constructs the PetViewPageAdapter
     *
     * @param fm - the fragment manager
     * @param petsList - the list of pets displayed by the viewpager
     */
    public PetViewPagerAdapter(FragmentManager fm, List<Pet> petsList) {
        super(fm);
        setPetList(petsList);
    }

    /**
     * Change the set of Pet to display
     *
     * @param petsList - the new set of pets who should be displayed
     */
    public void setPetList(List<Pet> petsList) {
        // Held by reference. The caller must call notifyDataSetChanged after changing it.
        this.petsList = petsList;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return petsList.get(position).name;
    }

    @Override
    public Fragment getItem(int position) {
        // Only the pet id is passed to the fragment, not the Pet object.
        return PetDetailsFragment.newInstance(petsList.get(position).id);
    }

    @Override
    public int getCount() {
        return petsList.size();
    }

    /**
     * Get the pet based on its position
     *
     * @param position - the ViewPager's position
     * @return - the pet
     */
    public Pet getPet(int position) {
        return petsList.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged rebuild every page. A replaced or reordered
        // list then shows correctly, at the cost of recreating all fragments.
        return PagerAdapter.POSITION_NONE;
    }
}
