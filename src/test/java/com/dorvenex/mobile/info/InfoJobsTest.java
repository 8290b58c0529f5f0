/*
 * Drives the three information screens of MainContentFragmentActivity under Robolectric as a user
 * reaches them: build the activity, click an entry of its menu fragment, then check views, loaded
 * URLs and started activities. The pest map is a WebView, so the test plays the page's side by
 * calling the registered JSInterface from a separate thread, and reads the app's side from the
 * last URL the WebView loaded, where each javascript: command ends up. The main looper is idled
 * after each step that posts work, since the screens update through it.
 */
package com.dorvenex.mobile.info;

import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.dorvenex.mobile.R;
import com.dorvenex.mobile.ScreenSupport;
import com.dorvenex.mobile.interfaces.JSInterface;
import com.dorvenex.mobile.presentation.activities.AddPetActivity;
import com.dorvenex.mobile.presentation.activities.MainContentFragmentActivity;
import com.dorvenex.mobile.presentation.fragments.MyPetsFragment;
import com.slidinglayer.SlidingLayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The information screens reached from the main menu: pest presence, tutorial, about. */
@RunWith(RobolectricTestRunner.class)
public class InfoJobsTest {

    /**
     * Set by openFromMenu; each test builds a fresh activity.
     */
    private MainContentFragmentActivity activity;

    /** Starts the main screen and taps a menu entry, as the user does. */
    private void openFromMenu(int entry) {
        // setup() takes the activity through create, start and resume, so the menu fragment
        // already has its view.
        activity = Robolectric.buildActivity(MainContentFragmentActivity.class).setup().get();
        Fragment menu = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_menu);
        menu.getView().findViewById(entry).performClick();
        // Idling one second of looper time lets delayed work from the click, such as a fragment
        // transaction, run before the test looks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private <T extends View> T view(int id) {
        // Unchecked cast: the caller's declared type chooses the view class, and a wrong one fails
        // with ClassCastException at the assignment.
        return (T) activity.findViewById(id);
    }

    /** The view of a page of the current screen's pager (FragmentPagerAdapter tags its pages). */
    private View pageView(int position) {
        Fragment screen = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        // The tag is "android:switcher:" + pager id + ":" + position, so a page is found without
        // going through the adapter.
        return screen.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_about_pager + ":" + position).getView();
    }

    /** The page's script calls JSInterface on a WebView thread, not on the UI thread. */
    private static void fromPage(Runnable call) throws InterruptedException {
        // The call runs on a new thread and is joined, so whatever it posts to the main looper is
        // queued before idle() runs it.
        Thread t = new Thread(call);
        t.start();
        t.join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The pager's page (wrapped by the fragment manager) whose view has the given type. */
    private static View page(ViewPager pager, Class<?> type) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Each pager child is the fragment manager's wrapper, so the page's own view is its
            // first child.
            View v = ((ViewGroup) pager.getChildAt(i)).getChildAt(0);
            if (type.isInstance(v)) return v;
        }
        // Fails with the type's name when no attached pager child holds such a view.
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    @Config(shadows = ScreenSupport.LyonGeocoder.class)
    public void pestPresence() throws Exception {
        openFromMenu(R.id.ll_menu_pest_presence);
        ShadowWebView web = shadowOf((WebView) view(R.id.pest_webview));
        assertEquals("file:///android_asset/pests_map/pestalert.html?platform=2", web.getLastLoadedUrl());
        // Opening and closing the asset shows that the page the WebView loads is packaged.
        activity.getAssets().open("pests_map/pestalert.html").close();
        final JSInterface js = (JSInterface) web.getJavascriptInterface("JSInterface");

        Locale phone = Locale.getDefault();
        // The locale is restored right after the call, and the assertion below requires ASCII
        // digits and a dot decimal point in the commands built under it.
        Locale.setDefault(new Locale("ar")); // a phone with Arabic-Indic digits
        fromPage(js::onMapLoaded);
        Locale.setDefault(phone);
        // onMapLoaded sends zoom limits, an empty filter and an initial centre with false as last
        // argument, all in one javascript: URL.
        assertEquals("javascript:setZoom(5);setMinZoom(3);setMaxZoom(7);setFilter(\"\");setCenter(48.581013, 2.770241, false);",
                web.getLastLoadedUrl());

        // The tabs: ALL, then a separator and a button per pest. A pest tab filters and shows its detail.
        LinearLayout tabs = view(R.id.pest_tabs);
        // Seven children are ALL then three separator and button pairs, so child 4 is the second
        // pest's button.
        assertEquals(7, tabs.getChildCount());
        tabs.getChildAt(4).performClick();
        // The filter uses the pest's key, while the name shown below is its display text.
        assertEquals("javascript:setFilter(\"fleas\");", web.getLastLoadedUrl());
        SlidingLayer layer = view(R.id.sliding_layer);
        ViewFlipper flipper = view(R.id.view_flipper);
        // A tab shows the detail without opening the sliding layer; only a map tap opens it,
        // below.
        assertFalse(layer.isOpened());
        // Flipper child 1 is the detail and child 0 the list, shown again after ALL.
        assertEquals(1, flipper.getDisplayedChild());
        assertEquals("Fleas", ((TextView) view(R.id.pest_name)).getText().toString());
        tabs.getChildAt(0).performClick();
        assertEquals("javascript:setFilter(\"\");", web.getLastLoadedUrl());
        assertEquals(0, flipper.getDisplayedChild());

        // A tap on the map with one pest opens its detail pager, with several the list.
        fromPage(() -> js.onLayerClicked("[\"ticks\"]"));
        assertTrue(layer.isOpened());
        assertEquals("Ticks", ((TextView) view(R.id.pest_name)).getText().toString());
        ViewPager detail = view(R.id.pest_presence_vp_detail);
        // Idled so the detail pager's pages are attached before page() searches them.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(((ImageView) page(detail, ImageView.class)).getDrawable());
        // Page 1 of the detail pager holds the description text.
        detail.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((TextView) detail.findViewById(R.id.pdd_atv_description)).getText().toString().startsWith("Ticks live"));
        // Two pests in one tap switch the flipper back to the list, filled with both.
        fromPage(() -> js.onLayerClicked("[\"ticks\",\"sandflies\"]"));
        assertEquals(0, flipper.getDisplayedChild());
        assertEquals(2, ((ListView) view(R.id.pest_list)).getAdapter().getCount());

        // A location fix marks the user, the locate button centres on it.
        LocationManager lm = (LocationManager) activity.getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(45.5);
        fix.setLongitude(4.25);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        // Coordinates are written with six decimals, so 45.5 becomes 45.500000.
        assertEquals("javascript:setUserPosition(45.500000, 4.250000);", web.getLastLoadedUrl());
        // The right-most action bar image recentres on the fix, with true as last argument where
        // the map load sent false.
        activity.getSupportActionBar().getCustomView().findViewById(R.id.ab_right_right_image).performClick();
        assertEquals("javascript:setCenter(45.500000, 4.250000, true);", web.getLastLoadedUrl());

        // The address search centres on the geocoded place.
        View search = activity.getSupportActionBar().getCustomView().findViewById(R.id.ab_right_image);
        // The search button is clicked once before the text is set and once after; the second
        // click starts the lookup.
        search.performClick();
        ((EditText) activity.getSupportActionBar().getCustomView().findViewById(R.id.ab_search)).setText("Lyon");
        search.performClick();
        // Waits up to 20 seconds for a URL with the geocoded latitude, idling the looper each pass
        // because the result is posted back to it.
        for (long end = System.currentTimeMillis() + 20000; !web.getLastLoadedUrl().contains("45.75") && System.currentTimeMillis() < end; Thread.sleep(10))
            shadowOf(Looper.getMainLooper()).idle(); // the lookup runs off the UI thread
        // An address result centres and then zooms to 7; the geocoder shadow named in @Config on
        // this test answers the lookup.
        assertEquals("javascript:setCenter(45.750000, 4.850000, true);setZoom(7);", web.getLastLoadedUrl());
    }

    @Test
    public void tutorialFromTheMenu() {
        openFromMenu(R.id.ll_menu_tutorial);
        ViewPager pager = view(R.id.vp_about_pager);
        LinearLayout dots = view(R.id.dots_container);
        View next = view(R.id.btn_next), prev = view(R.id.btn_prev);
        // Three pages with one dot each; the first dot starts selected and the back button is gone
        // on the first page.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, dots.getChildCount());
        assertTrue(dots.getChildAt(0).isSelected());
        assertEquals(View.GONE, prev.getVisibility());

        // Two clicks on next reach the last page, where next is hidden and only the last dot is
        // selected.
        next.performClick();
        next.performClick();
        assertEquals(2, pager.getCurrentItem());
        assertTrue(dots.getChildAt(2).isSelected());
        assertFalse(dots.getChildAt(0).isSelected());
        assertEquals(View.GONE, next.getVisibility());
        // On a middle page both buttons show.
        prev.performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, next.getVisibility());
        assertEquals(View.VISIBLE, prev.getVisibility());

        // The add button opens Add a pet; the main screen goes to My pets underneath.
        shadowOf(Looper.getMainLooper()).idle();
        // The add button is on page 1, the page left current by prev.
        pageView(1).findViewById(R.id.btn_add).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The add screen starts as a new activity while the main one stays open with My pets in
        // its content area.
        assertEquals(AddPetActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_content) instanceof MyPetsFragment);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void about() throws Exception {
        openFromMenu(R.id.ll_menu_about);
        String[] titles = activity.getResources().getStringArray(R.array.about_titles);
        String[] pages = activity.getResources().getStringArray(R.array.about_contents);
        // The tab strip's first child holds one text view per tab, in the order of about_titles.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) view(R.id.psts_about_tabs)).getChildAt(0);
        ViewPager pager = view(R.id.vp_about_pager);
        assertEquals(titles.length, tabs.getChildCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((TextView) tabs.getChildAt(i)).getText().toString());
            tabs.getChildAt(i).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(i, pager.getCurrentItem());
            WebView web = pageView(i).findViewById(R.id.about_content);
            // Page i loads the about_contents file of the same index from assets, and the open
            // below shows that file is packaged.
            assertEquals("file:///android_asset/about/" + pages[i], shadowOf(web).getLastLoadedUrl());
            activity.getAssets().open("about/" + pages[i]).close();
        }
    }
}
