/*
 * Drives start-up and navigation as a user would. launch resolves the manifest's launcher
 * activity, start builds an activity from an intent and waits with settle, and next reads the
 * activity a screen asked for without building it. mainScreen chains these through the splash's
 * 3-second delay. The tests check the splash timing and its analytics hit, the first-launch
 * tutorial, every menu entry and the menu toggle, the screen kept across recreation, and the
 * one-time overlay.
 */
package com.dorvenex.mobile;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvenex.mobile.presentation.activities.AddPetActivity;
import com.dorvenex.mobile.presentation.activities.MainContentFragmentActivity;
import com.dorvenex.mobile.presentation.activities.MainContentFragmentActivity.MenuItem;
import com.dorvenex.mobile.presentation.activities.OverlayActivity;
import com.dorvenex.mobile.presentation.activities.TutorialActivity;
import com.dorvenex.mobile.presentation.fragments.AboutFragment;
import com.dorvenex.mobile.presentation.fragments.MyAccountLoginFragment;
import com.dorvenex.mobile.utils.AnalyticsConstants;
import com.dorvenex.mobile.utils.PrefUtils;
import com.google.analytics.tracking.android.EasyTracker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import stubs.calendar.CalendarStubProvider;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app started from its launcher activity, then used through the menu. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest extends ScreenSupport {

    @Before
    public void calendar() {
        // Runs before each test, so screens that read the calendar find a provider under its
        // authority.
        Robolectric.setupContentProvider(CalendarStubProvider.class, "com.android.calendar");
    }

    /** The manifest's MAIN/LAUNCHER activity, resolved and started as the launcher does. */
    private Activity launch() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(ctx.getPackageName());
        List<ResolveInfo> found = ctx.getPackageManager().queryIntentActivities(intent, 0);
        // Exactly one activity may answer MAIN/LAUNCHER; a second one declared in the manifest
        // fails here.
        assertEquals(1, found.size());
        intent.setClassName(ctx, found.get(0).activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return start(intent);
    }

    private static Activity start(Intent intent) throws Exception {
        // Builds the class named by the intent's component, so an intent returned by next can be
        // started directly, as the system would start it.
        Activity a = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
        settle();
        return a;
    }

    private static Intent next(Activity a) {
        // Removes and returns the oldest start request recorded by the shadow. Each call therefore
        // gets a later request, and null once none is left.
        return shadowOf(a).getNextStartedActivity();
    }

    private MainContentFragmentActivity mainScreen() throws Exception {
        Activity splash = launch();
        // Passes the splash's 3 s delay, so the splash has asked for the main screen before next
        // reads it.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        return (MainContentFragmentActivity) start(next(splash));
    }

    private static Fragment content(MainContentFragmentActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
    }

    private static boolean menuShown(MainContentFragmentActivity main) {
        // isShown needs the view and all its ancestors visible, so an attached but hidden menu
        // counts as not shown.
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_menu).getView().isShown();
    }

    @Test
    public void splashShowsVersionSendsScreenThenOpensMainScreen() throws Exception {
        // Hits already sent are counted first, so the splash's own screen hit is read at the index
        // it takes.
        int hits = EasyTracker.getInstance(ctx).getSentHits().size();
        Activity splash = launch();
        assertEquals("1.0.0", text(splash.getWindow().getDecorView(), R.id.version_name));
        List<Map<String, String>> sent = EasyTracker.getInstance(ctx).getSentHits();
        // In the Analytics hit parameters, &cd is the screen name and &t the hit type.
        assertEquals(AnalyticsConstants.GA_SCREEN_SPLASH, sent.get(hits).get("&cd"));
        assertEquals("appview", sent.get(hits).get("&t"));

        // Together, 2900 ms and 100 ms bracket the 3 s delay. Just before it, nothing has been
        // started and the splash is not finishing. Once it is reached, the main screen has been
        // requested and the splash is finishing.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(next(splash));
        assertFalse(splash.isFinishing());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(MainContentFragmentActivity.class.getName(), next(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void firstLaunchShowsTutorialOnceWhoseAddButtonOpensAddPet() throws Exception {
        MainContentFragmentActivity main = mainScreen();
        Intent tuto = next(main);
        assertEquals(TutorialActivity.class.getName(), tuto.getComponent().getClassName());
        // Showing the tutorial clears the first-launch preference, so a later main screen starts
        // nothing on top.
        assertFalse(PrefUtils.isFirstLaunch(ctx, "CEVA_FIRSTLAUNCH"));
        assertNull(next(mainScreen()));

        Activity tutorial = start(tuto);
        View root = tutorial.getWindow().getDecorView();
        ViewPager pager = (ViewPager) root.findViewById(R.id.vp_about_pager);
        ViewGroup dots = (ViewGroup) root.findViewById(R.id.dots_container);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, dots.getChildCount());
        assertTrue(dots.getChildAt(0).isSelected());
        assertEquals(View.GONE, root.findViewById(R.id.btn_prev).getVisibility());
        // Two taps reach the last slide, index 2, where the next button is hidden. One back tap
        // returns to index 1 and shows the previous button again.
        tap(root, R.id.btn_next);
        tap(root, R.id.btn_next);
        assertEquals(2, pager.getCurrentItem());
        assertTrue(dots.getChildAt(2).isSelected() && !dots.getChildAt(0).isSelected());
        assertEquals(View.GONE, root.findViewById(R.id.btn_next).getVisibility());
        tap(root, R.id.btn_prev);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(dots.getChildAt(1).isSelected());
        assertEquals(View.VISIBLE, root.findViewById(R.id.btn_prev).getVisibility());

        View slide = null;
        // The pager also keeps neighbouring pages as children, so the slide on screen is the child
        // whose left edge equals the pager's scroll offset.
        for (int i = 0; i < pager.getChildCount(); i++)
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) slide = pager.getChildAt(i);
        tap(slide, R.id.btn_add);
        assertEquals(AddPetActivity.class.getName(), next(tutorial).getComponent().getClassName());
        // The add button both starts the add-pet screen and finishes the tutorial.
        assertTrue(tutorial.isFinishing());
    }

    @Test
    public void menuEntriesOpenTheirScreensAndHeaderButtonTogglesMenu() throws Exception {
        MainContentFragmentActivity main = mainScreen();
        View bar = main.getSupportActionBar().getCustomView();
        assertFalse(menuShown(main));
        for (MenuItem item : MenuItem.values()) {
            // Each entry is picked from a menu opened just before. The 400 ms of clock and settle
            // let the work that follows the tap run before the content is checked.
            tap(bar, R.id.ab_left_image);
            assertTrue(item.name(), menuShown(main));
            tap(main.getSupportFragmentManager().findFragmentById(R.id.fragment_menu).getView(), item.getResId()); // on top
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(400));
            settle();
            // My account shows its login fragment instead, because this test logs no user in.
            Class<?> expected = item == MenuItem.MY_ACCOUNT ? MyAccountLoginFragment.class : item.getFragmentClass();
            assertEquals(expected, content(main).getClass());
            assertFalse(item.name(), menuShown(main));
        }
        tap(bar, R.id.ab_left_image);
        assertTrue(menuShown(main));
        tap(bar, R.id.ab_left_image);
        assertFalse(menuShown(main));

        // a turned phone keeps the screen shown
        ActivityController<MainContentFragmentActivity> turned = Robolectric.buildActivity(MainContentFragmentActivity.class).setup();
        // A fresh main screen is set to About and then recreated, as on rotation; the content
        // fragment must still be About afterwards.
        turned.get().setMenuItem(MenuItem.ABOUT);
        settle();
        turned.recreate();
        settle();
        assertEquals(AboutFragment.class, content(turned.get()).getClass());
    }

    @Test
    public void overlayShowsOnceAndClosesOnTap() throws Exception {
        MainContentFragmentActivity main = mainScreen();
        // Consumes the tutorial request, so the next read gets the add-pet request from the
        // header's right button.
        next(main); // the first launch's tutorial
        tap(main.getSupportActionBar().getCustomView(), R.id.ab_right_right_image);
        Intent addPet = next(main);
        Activity screen = start(addPet);
        Intent overlay = next(screen);
        assertEquals(OverlayActivity.class.getName(), overlay.getComponent().getClassName());
        Activity coach = start(overlay);
        View content = coach.findViewById(android.R.id.content);
        assertEquals(coach.getString(R.string.layout_overlay_add_a_pet),
                ((TextView) ((ViewGroup) ((ViewGroup) content).getChildAt(0)).getChildAt(0)).getText().toString());
        content.performClick();
        assertTrue(coach.isFinishing());

        // A second start of the add-pet screen asks for no overlay, so the overlay shows only
        // once.
        assertNull(next(start(addPet)));
    }
}
