package com.dorvenex.mobile.presentation.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dorvenex.mobile.presentation.fragments.TutorialContentFragment;

/**
 * This ViewPager loads a separate TutorialContentFragment uniquely to display each resource id passed in the constructor.
 * The only thing that differentiates one fragment from another is the resource id it receives in its arguments.
 * If you create this object with the id list listOfPages, your viewPagerAdapter.getCount() will be listOfPages.length.
 * You will call setArguments on the TutorialContentFragment before adding it to your viewPager.
 * The first time setArguments will be called on TutorialContentFragment it will receive listOfPages[0], the second time it will receive listOfPages[1]
 * The fragment is responsible for retrieving the int resource id and displaying its contents.
 *
 */
public class TutorialViewPagerAdapter extends FragmentPagerAdapter {
    
    private final int[] contents;

    /**
     * Builds a new TutorialViewPagerAdapter with a manager and a list of int ids
     * @param fm The manager for the view pager
     * @param contentList A List of resource ids
     */
    public TutorialViewPagerAdapter(FragmentManager fm, int[] contentList) {
        super(fm);
        // The array is kept, not copied, and getCount reads its length each time. A position must
        // stay below that length.
        this.contents = contentList;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Every page gets an empty title, so no title text is shown.
        return "";
    }

    @Override
    public Fragment getItem(int position) {
        Bundle bundle = new Bundle();
        // This key must match the one TutorialContentFragment reads.
        bundle.putInt("KEY_CONTENT", contents[position]);
        TutorialContentFragment f = new TutorialContentFragment();
        f.setArguments(bundle);
        return f;
    }

    @Override
    public int getCount() {
        return contents.length;
    }

}
