/*
 * Main screen that swaps content fragments inside one container while a left sliding menu lists
 * the app's sections. Menu clicks, setMenuItem, login and logout all go through startFragment. It
 * either reuses a fragment found by its class-name tag, popping the back stack down to it, or
 * creates the fragment, replaces the container and pushes a back-stack entry under that tag.
 * currentContentFragment tracks the screen on show and is refreshed on every back-stack change; it
 * decides the header icon, whether the menu can slide, back-key handling and analytics on resume.
 * The owner field is set by login or by an asynchronous owner read and cleared by logout.
 */
package com.dorvenex.mobile.presentation.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.dorvenex.mobile.R;
import com.dorvenex.mobile.data.providers.OwnerProvider;
import com.dorvenex.mobile.data.resources.Owner;
import com.dorvenex.mobile.data.tasks.ReadOwnerTask;
import com.dorvenex.mobile.presentation.fragments.AboutFragment;
import com.dorvenex.mobile.presentation.fragments.CevaBaseFragment;
import com.dorvenex.mobile.presentation.fragments.FindAVetFragment;
import com.dorvenex.mobile.presentation.fragments.MenuFragment;
import com.dorvenex.mobile.presentation.fragments.MyAccountFragment;
import com.dorvenex.mobile.presentation.fragments.MyAccountLoginFragment;
import com.dorvenex.mobile.presentation.fragments.MyPetsFragment;
import com.dorvenex.mobile.presentation.fragments.PestPresenceFragment;
import com.dorvenex.mobile.presentation.fragments.TutorialFragment;
import com.dorvenex.mobile.presentation.fragments.applyProduct.ApplyProductFragment;
import com.dorvenex.mobile.presentation.fragments.emergency.EmergencyFragment;
import com.dorvenex.mobile.utils.PrefUtils;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.zalveza.tkmbusiness.datatasks.DataTask;
import com.zalveza.tkmbusiness.utils.UserPrefUtils;

public class MainContentFragmentActivity extends CevaBaseActivity implements ReadOwnerTask.ReadOwnerListener {
    private static String TAG = MainContentFragmentActivity.class.getName();
    /**
     * Delay in milliseconds before toggleMenuAfterDelay slides the menu after a new section is
     * started.
     */
    private static final int TOGGLE_MENU_DELAY = 400;

    protected MenuFragment menu;
    protected CevaBaseFragment currentContentFragment;
    protected SlidingMenu slidingMenu;
    private Handler handler;
    /**
     * Logged-in owner, or null; when null, the account menu row opens the login screen instead of
     * the account screen.
     */
    public Owner owner;

    public static Intent newInstance(Context context) {
        return new Intent(context, MainContentFragmentActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base onCreate calls customizeActionBar while currentContentFragment and slidingMenu
        // are still null, so the header starts with the menu icon.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_main_content);
        handler = new Handler();

        // The flag is stored right after the tutorial is launched, so the tutorial appears on the
        // first launch only, however it is left.
        if(PrefUtils.isFirstLaunch(this, "CEVA_FIRSTLAUNCH")) {
            startActivity(TutorialActivity.newInstance(this));
            PrefUtils.setFirstLaunchDone(this, "CEVA_FIRSTLAUNCH");
        }

        // Must run before any startFragment or setMenuItem call, because those rely on the menu
        // fragment and slidingMenu it creates.
        initSlidingMenu();
        // A pop, by the back key or the header's back button, shows the screen below: it becomes
        // the current one.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                currentContentFragment = (CevaBaseFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_content);
            }
        });

        // The owner is read only when a login is stored, and the result arrives later through
        // readOwnerSuccess, so owner can still be null for a while after creation.
        if (UserPrefUtils.hasLogin(this)) {
            OwnerProvider.read(this, this);
        }

        // After recreation the restored screens stay as they were, and the one shown is current.
        if (savedInstanceState == null) {
            startFragment(MyPetsFragment.class);
        } else {
            currentContentFragment = (CevaBaseFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        }
    }

    /**
     * Shows the item's section and highlights that item in the menu fragment.
     */
    public void setMenuItem(MenuItem menuItem) {
        startFragment(menuItem.getFragmentClass());
        menu.selectMenuItem(menuItem);
    }

    public void startFragment(Class<? extends CevaBaseFragment> fragmentClass) {
        startFragment(fragmentClass, null);
    }

    /**
     * Example: the stack holds MyPets, Emergency and About, and Emergency is requested. Its tag is
     * found, and popping to that tag with flag 0 removes About but keeps Emergency, which is shown
     * again with the same instance. A reused fragment ignores the data bundle.
     */
    public void startFragment(Class<? extends CevaBaseFragment> fragmentClass, Bundle data) {
        final String tag = fragmentClass.getName();
        FragmentManager fragmentManager = getSupportFragmentManager();

        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            // Set before the pop takes effect; the back-stack listener then sets it again from the
            // container.
            currentContentFragment = (CevaBaseFragment) fragment;
            fragmentManager.popBackStack(tag, 0);
        } else {
            currentContentFragment = (CevaBaseFragment) instantiateFragment(fragmentClass);
            if (data != null) {
                // Arguments are attached before the transaction commits, while the fragment is
                // still unattached.
                currentContentFragment.setArguments(data);
            }

            // The entry is pushed under the same tag it is found by later, so popBackStack(tag, 0)
            // can return to it. Even the first screen is pushed, so popping it leaves the
            // container empty and currentContentFragment becomes null.
            fragmentManager.beginTransaction()
                    .replace(R.id.fragment_content, currentContentFragment, tag)
                    .addToBackStack(tag)
                    .commit();
        }
    }

    /**
     * Removes the top entry; the back-stack listener then picks up the screen below as the current
     * one.
     */
    public void finishFragment() {
        getSupportFragmentManager().popBackStack();
    }

    /**
     * Reflection needs a public no-argument constructor. If creation throws, the stack trace is
     * printed and a plain Fragment is returned.
     */
    private Fragment instantiateFragment(Class<? extends CevaBaseFragment> fragmentClass) {
        try {
            return fragmentClass.newInstance();
        } catch (java.lang.InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return new Fragment();
    }

    /**
     * The click listener is set on the menu fragment before the transaction commits. The
     * SlidingMenu wraps the whole window, slides in from the left, accepts drags from anywhere on
     * screen, and tells the menu's listener when it starts and finishes opening.
     */
    private void initSlidingMenu() {
        // attach menu
        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        menu = new MenuFragment();
        menu.setClickListener(new OnItemMenuClickListener());
        transaction.replace(R.id.fragment_menu, menu);
        transaction.commit();

        // customize the SlidingMenu
        slidingMenu = new SlidingMenu(this);
        slidingMenu.setMode(SlidingMenu.LEFT);

        MenuFragment.MenuActionListener menuListener = menu.getMenuListener();
        slidingMenu.setOnOpenListener(menuListener);
        slidingMenu.setOnOpenedListener(menuListener);
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        slidingMenu.setShadowWidthRes(R.dimen.menu_shadow_width);
        slidingMenu.setShadowDrawable(R.drawable.shadow);
        slidingMenu.setFadeDegree(0.1f);
        slidingMenu.setBehindWidthRes(R.dimen.menu_width);
        slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_WINDOW);
        slidingMenu.setMenu(R.layout.fragment_menu);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Analytics are sent only once a current screen is known; on the first resume it was set
        // in onCreate.
        if (currentContentFragment != null) {
            currentContentFragment.sendAnalyticsNotification(this);
        }
    }

    /**
     * Public accessor from inner and foreign classes. Hides the soft keyboard first.
     *
     * @return the slidingMenu
     */
    public SlidingMenu getSlidingMenu() {
        // Side effect: every caller that fetches the menu also dismisses the soft keyboard.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(this.slidingMenu.getWindowToken(), 0);
        return slidingMenu;
    }

    /**
     * Enable or disable the sliding of the fragment
     *
     * @param enabled boolean
     */
    public void setSlidingEnabled(boolean enabled) {
        // Guards against the call from the base onCreate, which happens before initSlidingMenu
        // assigns slidingMenu.
        if (slidingMenu != null) {
            slidingMenu.setSlidingEnabled(enabled);
        }
    }

    /**
     * Customize actionBar
     */
    @Override
    public void customizeActionBar() {
        // With no current screen, or on a root screen, the header shows the menu icon and sliding
        // is allowed; on deeper screens it shows the back icon and sliding is locked.
        boolean rootFragment = currentContentFragment == null ||  currentContentFragment.isRootFragment();
        ((ImageView)actionBar.getCustomView().findViewById(R.id.ab_left_image))
                .setImageResource(rootFragment ? R.drawable.btn_header_menu : R.drawable.btn_header_back);
        setSlidingEnabled(rootFragment);
    }

    /**
     * The back key behavior is redefined here. On a root fragment, the fragment may handle the
     * back key itself, otherwise the activity finishes. On the account screen, the app goes back
     * to the login screen.
     *
     * @param keyCode code
     * @param event   event
     * @return boolean
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (currentContentFragment != null) {
                if (currentContentFragment.isRootFragment()) {
                    // The root fragment may consume the back key itself; returning true stops any
                    // further handling.
                    if (currentContentFragment.isBackHandled()) {
                        return true;
                    } else {
                        // After finish, control falls through to super.onKeyDown with the same
                        // event.
                        finish();
                    }
                } else if (currentContentFragment instanceof MyAccountFragment) {
                    startFragment(MyAccountLoginFragment.class);
                    return true;
                }
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Stores the owner and jumps to My Pets with that menu row highlighted.
     */
    public void login(Owner owner) {
        this.owner = owner;
        setMenuItem(MenuItem.MY_PETS);
    }

    /**
     * Clears both the in-memory owner and the stored user, then shows the login screen; the menu
     * highlight is left unchanged.
     */
    public void logout() {
        owner = null;
        UserPrefUtils.clearUser(this);
        startFragment(MyAccountLoginFragment.class);
    }

    @Override
    public void readOwnerSuccess(Owner owner) {
        this.owner = owner;
    }

    /**
     * Called when an owner read task ends; it hides the loading overlay only if one was ever
     * added.
     */
    @Override
    public void ended(DataTask task) {
        Log.d(TAG, "Task ended : " + task);
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void resourceDoesNotExist(DataTask task) {
        Log.d(TAG, "Resource does not exist ERROR");
    }

    @Override
    public void authenticationError(DataTask task) {

    }

    @Override
    public void webserviceError(DataTask task, boolean isNetworkError, int status, String reason) {

    }

    /**
     * Posted on the main thread's handler. toggle flips the menu between open and closed, so after
     * 400 ms it closes the menu that was open when the row was clicked.
     */
    private void toggleMenuAfterDelay() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                slidingMenu.toggle();
            }
        }, TOGGLE_MENU_DELAY);
    }

    /**
     * Constant order must match the menu rows: onItemClick indexes values() by the clicked
     * position, so reordering constants changes which screen each row opens. Position 0 opens
     * MY_PETS and position 7 opens ABOUT.
     */
    public enum MenuItem {
        MY_PETS(MyPetsFragment.class, R.id.ll_menu_my_pets),
        EMERGENCY(EmergencyFragment.class, R.id.ll_menu_emergency),
        PEST_PRESENCE(PestPresenceFragment.class, R.id.ll_menu_pest_presence),
        APPLY_PRODUCT(ApplyProductFragment.class, R.id.ll_menu_apply_product),
        FIND_A_VET(FindAVetFragment.class, R.id.ll_menu_find_a_vet),
        MY_ACCOUNT(MyAccountFragment.class, R.id.ll_menu_my_account),
        TUTORIAL(TutorialFragment.class, R.id.ll_menu_tutorial),
        ABOUT(AboutFragment.class, R.id.ll_menu_about);

        private Class<? extends CevaBaseFragment> fragmentClass;
        private int resId;

        MenuItem(Class<? extends CevaBaseFragment> fragmentClass, int resId) {
            this.fragmentClass = fragmentClass;
            this.resId = resId;
        }

        public Class<? extends CevaBaseFragment> getFragmentClass() {
            return fragmentClass;
        }

        public int getResId() {
            return resId;
        }
    }

    protected class OnItemMenuClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {

            final Class<? extends CevaBaseFragment> fragmentClass;
            // Example: position 5 is MY_ACCOUNT.ordinal(); with owner null, that row opens
            // MyAccountLoginFragment rather than MyAccountFragment.
            if (position == MenuItem.MY_ACCOUNT.ordinal() && owner == null) {
                fragmentClass = MyAccountLoginFragment.class;
            } else {
                // A position outside 0 to 7 would throw ArrayIndexOutOfBoundsException here.
                fragmentClass = MenuItem.values()[position].getFragmentClass();
            }

            // Matching uses the exact class. Tapping the section already on show only toggles the
            // menu and starts no transaction; any other section is started first and the menu
            // closes after the delay.
            if (currentContentFragment != null && fragmentClass.equals(currentContentFragment.getClass())) {
                slidingMenu.toggle();
            } else {
                startFragment(fragmentClass);
                toggleMenuAfterDelay();
            }
        }
    }
}
