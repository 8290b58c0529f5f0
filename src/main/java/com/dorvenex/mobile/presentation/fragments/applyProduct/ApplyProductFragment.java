/*
 * Main apply-product screen: loads the user's pets and shows them in a tabbed ViewPager, or shows
 * an add-pet cell when there are none. onViewCreated starts the load. A logged-in user's owner
 * record is read first, and its id is then used to read that owner's pets. A user with no login
 * gets pets from local storage only. readPetsSuccess chooses between the two layouts, and ended
 * hides the loading view. Page changes update currentIndex and let the side menu slide only on the
 * first pet.
 */
package com.dorvenex.mobile.presentation.fragments.applyProduct;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dorvenex.mobile.R;
import com.dorvenex.mobile.data.providers.OwnerProvider;
import com.dorvenex.mobile.data.providers.PetProvider;
import com.dorvenex.mobile.data.resources.Owner;
import com.dorvenex.mobile.data.resources.Pet;
import com.dorvenex.mobile.data.tasks.CreateOwnerTask;
import com.dorvenex.mobile.data.tasks.ReadOwnerTask;
import com.dorvenex.mobile.data.tasks.ReadPetsTask;
import com.dorvenex.mobile.presentation.activities.AddPetActivity;
import com.dorvenex.mobile.presentation.activities.MainContentFragmentActivity;
import com.dorvenex.mobile.presentation.adapters.ApplyProductViewPagerAdapter;
import com.dorvenex.mobile.presentation.fragments.CevaBaseFragment;
import com.dorvenex.mobile.presentation.view.CevaPagerSlidingTabStrip;
import com.dorvenex.mobile.utils.AnalyticsConstants;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.zalveza.tkmbusiness.datatasks.DataTask;
import com.zalveza.tkmbusiness.utils.UserPrefUtils;

import java.lang.reflect.Field;
import java.util.List;

/**
 * This fragment is the global screen for Apply product. There is a viewPager to swipe through the user's pets. If the user is not logged in, the pets are
 * read from local storage only.
 *
 */
public class ApplyProductFragment extends CevaBaseFragment implements ViewPager.OnPageChangeListener, ReadOwnerTask.ReadOwnerListener, ReadPetsTask.ReadPetsListener {

    private View fragmentView;
    private ViewPager viewPager;
    private CevaPagerSlidingTabStrip tabs;
    private ApplyProductViewPagerAdapter applyProductViewPagerAdapter;
    private LinearLayout petsContent;
    private LinearLayout addCell;

    /**
     * Last pet list delivered by readPetsSuccess; null until the first read returns.
     */
    private List<Pet> pets;

    /**
     * Selected pet page, reset to 0 in onViewCreated and updated by onPageSelected.
     */
    private int currentIndex;
    /**
     * Host activity, set in onCreateView and then used by getTitle and readOwnerOrPet.
     */
    private MainContentFragmentActivity activity;

    @Override
    public void sendAnalyticsNotification(Context ctx) {
        EasyTracker.getInstance(ctx).set("&cd", AnalyticsConstants.GA_SCREEN_APPLY_PRODUCT_LIST);
        EasyTracker.getInstance(ctx).send(MapBuilder.createAppView().build());
    }

    @Override
    protected String getTitle() {
        return activity.getString(R.string.menu_apply_product);
    }

    @Override
    public boolean isRootFragment() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (MainContentFragmentActivity) getActivity();

        fragmentView = inflater.inflate(R.layout.fragment_apply_product, null);

        // Cells
        petsContent = (LinearLayout) fragmentView.findViewById(R.id.ll_apply_product); // Default case
        // Shown in place of petsContent when the pet list is empty.
        addCell = (LinearLayout) fragmentView.findViewById(R.id.apply_product_add_cell);

        // ViewPager
        tabs = (CevaPagerSlidingTabStrip) fragmentView.findViewById(R.id.psts_apply_product_tabs);
        // Page changes reach onPageSelected through the tab strip, which is linked to the pager
        // only in readPetsSuccess.
        tabs.setOnPageChangeListener(this);
        viewPager = (ViewPager) fragmentView.findViewById(R.id.vp_apply_product_pager);
        // The pager gets its adapter only once pets have been read, in readPetsSuccess.
        applyProductViewPagerAdapter = null;
        return fragmentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        currentIndex = 0;
        // No adapter is set yet, so this only records the start index; the first pet is shown once
        // the adapter is attached.
        viewPager.setCurrentItem(currentIndex);

        readOwnerOrPet();
    }

    private void readOwnerOrPet() {
        // Logged-in users go through the owner read, which leads to readOwnerSuccess and then to
        // that owner's pets. Everyone else gets only locally stored pets, read at maximum thread
        // priority.
        if (UserPrefUtils.hasLogin(activity)) {
            OwnerProvider.read(activity, this);
        } else {
            PetProvider.read(activity, this, Thread.MAX_PRIORITY, DataTask.DataStrategy.LOCAL_ONLY, 0);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Position 0 enables menu sliding and any other position disables it; the cast assumes the
        // host is MainContentFragmentActivity.
        currentIndex = position;
        // Menu sliding
        ((MainContentFragmentActivity) getSherlockActivity()).setSlidingEnabled(position == 0);
    }

    @Override
    public void onPageScrollStateChanged(int position) {
    }

    /**
     * Resets the inner variable "mChildFragmentManager" of the support Fragment class through reflection,
     * so that a new child fragment manager is used when the fragment is attached again.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Either reflection failure is rethrown unchecked, so detaching fails if the support
            // Fragment class lacks this field.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);

        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);

        }
    }

    @Override
    public void readPetsSuccess(List<Pet> pets, DataTask.DataStrategy datastrategy) {
        this.pets = pets;
        // An empty list hides the pager area and shows the add cell, whose click opens
        // AddPetActivity with modal transition animations.
        if (pets.isEmpty()) {
            petsContent.setVisibility(View.GONE);
            addCell.setVisibility(View.VISIBLE);
            addCell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent addPetAct = AddPetActivity.newInstance(getActivity());
                    getActivity().startActivity(addPetAct);
                    getActivity().overridePendingTransition(R.anim.modal_in, R.anim.modal);
                }
            });

        } else {
            petsContent.setVisibility(View.VISIBLE);
            addCell.setVisibility(View.GONE);
            // A new adapter on the child fragment manager holds one page per pet; the tab strip is
            // attached after it, so its tabs match these pets.
            viewPager.setAdapter(new ApplyProductViewPagerAdapter(getChildFragmentManager(), pets));
            tabs.setViewPager(viewPager);

        }
    }

    @Override
    public void readOwnerSuccess(Owner owner) {
        // Second step of the chain: the owner's id selects which pets to read, and the result
        // comes back in readPetsSuccess.
        PetProvider.read(activity, this, owner.id);
    }

    @Override
    public void ended(DataTask dataTask) {
        // Hides the loading view whenever a data task reports that it has ended.
        hideLoadingView();
    }

    /**
     * Authentication and missing-resource errors are ignored and leave the screen unchanged.
     */
    @Override
    public void authenticationError(DataTask dataTask) {
    }

    @Override
    public void resourceDoesNotExist(DataTask dataTask) {
    }

    @Override
    public void webserviceError(DataTask dataTask, boolean noConnection, int status, String errorCode) {
        // Only a failed owner creation clears the stored user; any other webservice error changes
        // nothing here.
        if (dataTask instanceof CreateOwnerTask) {
            // If error occur during owner creation , clear all older info about user
            UserPrefUtils.clearUser(getActivity());
        }
    }
}
