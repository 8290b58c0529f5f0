/*
 * Shows the emergency screen: it loads the pets and then either fills a tab strip and pager with
 * one page per pet or shows a single add-pet cell. With a stored login the pets are read through
 * the owner; without one they come from local data only. A NearestVetFragment child is attached
 * once under the "nearest" tag when the layout has a slot for it. Adding a pet from the add cell
 * returns through onActivityResult, which reloads the list. Task callbacks from both the owner
 * read and the pet read end in the same handlers, which hide the loading view.
 */
package com.dorvenex.mobile.presentation.fragments.emergency;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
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
import com.dorvenex.mobile.presentation.activities.OverlayActivity;
import com.dorvenex.mobile.presentation.adapters.EmergencyViewPagerAdapter;
import com.dorvenex.mobile.presentation.fragments.CevaBaseFragment;
import com.dorvenex.mobile.presentation.view.CevaPagerSlidingTabStrip;
import com.dorvenex.mobile.utils.AnalyticsConstants;
import com.dorvenex.mobile.utils.PrefUtils;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.zalveza.tkmbusiness.datatasks.DataTask;
import com.zalveza.tkmbusiness.utils.UserPrefUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class EmergencyFragment extends CevaBaseFragment implements ReadPetsTask.ReadPetsListener,
        ViewPager.OnPageChangeListener {
    public static String TAG = EmergencyFragment.class.getSimpleName();
    /**
     * Radius and page size sent with the nearby vetset query made by NearestVetFragment; this
     * class itself does not use them.
     */
    static final int VETSET_RADIUS = 10000;
    static final int VETSET_PAGE_SIZE = 10;
    /**
     * Host activity captured in onCreateView; getTitle and the task callbacks read it, so they
     * rely on onCreateView having run first.
     */
    private Activity activity;
    private LinearLayout addCell;

    protected ViewPager viewPager;
    protected CevaPagerSlidingTabStrip tabs;
    protected ArrayList<Pet> pets;
    /**
     * Single listener reused for every owner read; it forwards each callback to this fragment's
     * own handlers.
     */
    private OwnerListener ownerListener = new OwnerListener();

    @Override
    public void sendAnalyticsNotification(Context ctx) {
        EasyTracker easyTracker = EasyTracker.getInstance(ctx);
        easyTracker.set("&cd", AnalyticsConstants.GA_SCREEN_EMERGENCY);
        easyTracker.send(MapBuilder.createAppView().build());
    }

    // ______________________________________________________________________________
    // Activity life cycles
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        View v = inflater.inflate(R.layout.fragment_emergency, null);
        addCell = (LinearLayout) v.findViewById(R.id.apply_product_add_cell);

        tabs = (CevaPagerSlidingTabStrip) v.findViewById(R.id.psts_tabs);
        tabs.setOnPageChangeListener(this);

        // Only layouts that contain the nearest-vet slot get the child, and the lookup by tag
        // keeps a restored child from being added a second time when the view is recreated.
        if (v.findViewById(R.id.nearest_vet_container) != null) {
            FragmentManager fragmentManager = getChildFragmentManager();
            NearestVetFragment nvf = (NearestVetFragment) fragmentManager.findFragmentByTag("nearest");
            if (nvf == null) {
                FragmentManager.enableDebugLogging(true);
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.add(R.id.nearest_vet_container, new NearestVetFragment(), "nearest");
                transaction.commit();
            }
        }

        viewPager = (ViewPager) v.findViewById(R.id.vp_pager);
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Loading starts only once the view exists, because readPetsSuccess writes to tabs,
        // viewPager and addCell.
        super.onViewCreated(view, savedInstanceState);

        // Read owner or his pet directly
        readOwnerOrPet();
    }

    @Override
    protected String getTitle() {
        return activity.getString(R.string.menu_emergency);
    }

    @Override
    public boolean isRootFragment() {
        return true;
    }
    
    // ______________________________________________________________________________
    // ViewPager.onPageChangeListener
    
    @Override
    public void onPageScrollStateChanged(int state) {}

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    /**
     * The cast requires the host to be a MainContentFragmentActivity.
     */
    @Override
    public void onPageSelected(int position) {
        // The sliding menu is only enabled on the first page
        ((MainContentFragmentActivity) getSherlockActivity()).setSlidingEnabled(position == 0);
    }

    // ______________________________________________________________________________
    // Fragment.onDetach (workaround)

    @Override
    public void onDetach() {
        // After the normal detach, the support Fragment's private child manager field is cleared
        // by reflection, so a later attach starts without the child manager held from this one. If
        // the field cannot be found or set, the failure is rethrown unchecked.
        super.onDetach();
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    // ______________________________________________________________________________
    // Low level methods
    
    private void readOwnerOrPet() {
        // Two paths lead to readPetsSuccess: owner read followed by a pet read by owner id, or a
        // direct pet read restricted to local data.
        if (UserPrefUtils.hasLogin(activity)) {
            OwnerProvider.read(activity, ownerListener);
        } else {
            PetProvider.read(activity, this, Thread.NORM_PRIORITY,
                    DataTask.DataStrategy.LOCAL_ONLY, 0);
        }
    }
    // We got the owner, now we can get his pets
    private class OwnerListener implements ReadOwnerTask.ReadOwnerListener {

        @Override
        public void readOwnerSuccess(Owner owner) {
            // Second step of the logged-in path: the owner's id selects whose pets are read.
            PetProvider.read(activity, EmergencyFragment.this, owner.id);
        }

        @Override
        public void ended(DataTask dataTask) {
            // Owner-read callbacks share the fragment's handlers, so ending or failing the owner
            // read hides the loading view and applies the same error rules as a pet read.
            EmergencyFragment.this.ended(dataTask);
        }

        @Override
        public void authenticationError(DataTask dataTask) {
            EmergencyFragment.this.authenticationError(dataTask);

        }

        @Override
        public void resourceDoesNotExist(DataTask dataTask) {
            EmergencyFragment.this.resourceDoesNotExist(dataTask);

        }

        @Override
        public void webserviceError(DataTask dataTask, boolean networkError, int errorCode, String message) {
            EmergencyFragment.this.webserviceError(dataTask, networkError, errorCode, message);

        }

    }

    @Override
    public void readPetsSuccess(List<Pet> pets, DataTask.DataStrategy dataStrategy) {
        // The incoming list is copied, so the adapter holds this fragment's own list.
        this.pets = new ArrayList<Pet>(pets);
        // An empty list swaps the tabs and pager for the add cell; a later load with pets swaps
        // them back.
        if (this.pets.isEmpty()) {
            tabs.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);
            addCell.setVisibility(View.VISIBLE);
            addCell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent addPetAct = AddPetActivity.newInstance(activity);
                    // Request code 2 is the one onActivityResult checks to reload the pets after a
                    // pet was added.
                    startActivityForResult(addPetAct, 2);
                    activity.overridePendingTransition(R.anim.modal_in, R.anim.modal);
                }
            });

        } else {
            tabs.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.VISIBLE);
            addCell.setVisibility(View.GONE);
            // Once we have the list of pets, we set the viewpager
            viewPager.setAdapter(new EmergencyViewPagerAdapter(getChildFragmentManager(), this.pets));
            // Bind the tabs to the ViewPager
            tabs.setViewPager(viewPager);

            // Show the overlay
            if (isVisible() && PrefUtils.isFirstLaunch(activity, "EMERGENCY_FIRSTLAUNCH")) {
                // The overlay is shown at most once. The flag is stored only after starting it,
                // and only when the fragment is visible, so a load while hidden leaves the flag
                // unset for a later load.
                Intent intentOverlay = OverlayActivity.newInstance(activity, R.layout.overlay_emergency);
                startActivity(intentOverlay);
                PrefUtils.setFirstLaunchDone(activity, "EMERGENCY_FIRSTLAUNCH");
            }
        }
    }

    // ______________________________________________________________________________
    // Activity results

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled returns and other request codes leave the screen as it is. On success the
        // pager goes back to its first page before the list is reloaded.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            viewPager.setCurrentItem(0);
            readOwnerOrPet();
        }
    }

    // ______________________________________________________________________________
    // Rest Call Management
    @Override
    public void ended(DataTask dataTask) {
        hideLoadingView();
    }

    @Override
    public void authenticationError(DataTask dataTask) {
        // NOTHING TO DO
    }
    
    @Override
    public void resourceDoesNotExist(DataTask dataTask) {
        // NOTHING TO DO
    }

    @Override
    public void webserviceError(DataTask task, boolean isNetworkError, int errorCode, String message) {
        // Only a failed owner creation clears the stored user; other task errors are ignored here.
        if (task instanceof CreateOwnerTask) UserPrefUtils.clearUser(getActivity());
    }
}
