/*
 * Drives the app's emergency, find-a-vet and vet-choice screens under Robolectric and checks what
 * they show, which intents they fire and what they store. Each test places the phone with phoneAt,
 * which sets a GPS last known fix on the shadow LocationManager. It then opens a screen through
 * openFromMenu or by building an activity, and every controller it adds to started is torn down by
 * closeScreens. Steps that start background work are followed by settle, settleCollectingGarbage
 * or waitFor, because answers arrive through queued tasks and main-looper messages. Vetsets on the
 * stub server are edited in place through storedVetsets, which reaches the server's private store
 * by reflection.
 */
package com.dorvenex.mobile.vets;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvenex.mobile.R;
import com.dorvenex.mobile.ScreenSupport;
import com.dorvenex.mobile.data.DataTestSupport;
import com.dorvenex.mobile.data.databases.PetDatabase;
import com.dorvenex.mobile.data.providers.PetProvider;
import com.dorvenex.mobile.data.resources.Pet;
import com.dorvenex.mobile.data.sync.SynchronizationService;
import com.dorvenex.mobile.data.tasks.CreatePetTask.CreatePetListener;
import com.dorvenex.mobile.presentation.activities.AddPetActivity;
import com.dorvenex.mobile.presentation.activities.FindAVetActivity;
import com.dorvenex.mobile.presentation.activities.MainContentFragmentActivity;
import com.dorvenex.mobile.presentation.fragments.EnhancedMapFragment;
import com.dorvenex.mobile.presentation.fragments.emergency.EmergencyPetFragment;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.JsonObject;
import com.zalveza.tkmbusiness.resources.Resource;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import stubs.server.StubServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Emergency, Find a vet and choosing a vet, run from their screens with the phone in Paris. */
@RunWith(RobolectricTestRunner.class)
public class VetJobsTest extends DataTestSupport {

    /**
     * Controllers in the order they were added; main() and the offline test read index 0, so the
     * main screen must be the first one added in a test that uses them.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    /**
     * Runs after every test, failed ones included; a controller the test tears down itself, like
     * the first Find a vet screen in aVetChosenFromAddAPet, is never added here.
     */
    @After
    public void closeScreens() {
        // EventBus is a process-wide default: pause the screens so their subscribers leave it
        for (ActivityController<?> c : started) c.pause().stop().destroy();
    }

    // ---------------------------------------------------------------- emergency

    @Test
    public void emergencyShowsEachPetsVetAndTheNearestVetWithTheirCallButtons() throws Exception {
        int ann = register().id; // logged in: the pets come through the owner
        localPet("Rex", 11, ann);
        localPet("Mia", 21, ann);
        phoneAt(48.8840, 2.3200); // by the Batignolles clinic
        // true selects settleCollectingGarbage, so the screen's answers arrive only if the
        // fragment itself keeps their listeners.
        Fragment emergency = openFromMenu(R.id.ll_menu_emergency, true);
        View screen = emergency.getView();

        // The tab strip's first child is the row of tab views, one per pet.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.psts_tabs)).getChildAt(0);
        assertEquals(2, tabs.getChildCount());
        // Rex was created first yet its tab comes second, so the tabs do not follow creation
        // order.
        assertEquals("[Mia, Rex]", "[" + text(tabs.getChildAt(0)) + ", " + text(tabs.getChildAt(1)) + "]");
        View rex = page(emergency, "Rex").getView();
        // The vet's details fill in after the page is shown, so the test waits for the name before
        // reading it.
        waitFor(() -> text(rex, R.id.vet_name).length() > 0);
        assertEquals("Dr Claire Martin", text(rex, R.id.vet_name));
        assertEquals("12 rue des Archives, 75004 Paris", text(rex, R.id.vet_address));
        assertDials("+33 1 00 00 00 11", rex.findViewById(R.id.btn_call));

        waitFor(() -> text(screen, R.id.closest_name).length() > 0);
        assertTrue(screen.findViewById(R.id.closest_name).isShown()); // this screen's answer came: the name alone may be older
        assertEquals(ctx.getString(R.string.call_nearest_vet), text(screen, R.id.call_nearest_vet));
        assertEquals("Dr Luc Moreau", text(screen, R.id.closest_name));
        assertDials("+33 1 00 00 00 31", screen.findViewById(R.id.btn_closest_call));
    }

    @Test
    public void emergencyWithoutPetsConnectionOrLocation() throws Exception {
        // The online network info is kept so it can be put back later; setting null makes the
        // device look offline.
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // false: after the tap the looper is idled for a second instead of collecting garbage
        // between messages.
        View screen = openFromMenu(R.id.ll_menu_emergency, false).getView();
        assertEquals(ctx.getString(R.string.emergency_no_connection), text(screen, R.id.call_nearest_vet));

        // With no pets the pager is hidden, and the add cell opens AddPetActivity instead.
        assertEquals(View.GONE, screen.findViewById(R.id.vp_pager).getVisibility());
        screen.findViewById(R.id.apply_product_add_cell).performClick();
        Intent add = shadowOf(main()).getNextStartedActivity();
        assertEquals(AddPetActivity.class.getName(), add.getComponent().getClassName());

        // back online, but the phone has never had a fix
        shadowOf(cm).setActiveNetworkInfo(online);
        // phoneAt was never called in this test, so after pause and resume the screen finds the
        // network back but still has no fix.
        started.get(0).pause().resume();
        settle();
        assertEquals(ctx.getString(R.string.emergency_no_geoloc), text(screen, R.id.call_nearest_vet));
    }

    // ---------------------------------------------------------------- find a vet

    @Test
    @Config(shadows = ScreenSupport.LyonGeocoder.class)
    public void findAVetMapsTheVetsetsAroundTheUserAndOpensTheirDetails() throws Exception {
        moreVetsetsInParis(100); // with the data file's three: two pages of 100
        phoneAt(48.8566, 2.3522);
        Fragment findAVet = openFromMenu(R.id.ll_menu_find_a_vet, false);
        GoogleMap map = map(findAVet);
        assertNear(48.8566, 2.3522, map.getCameraPosition().target);
        // The count covers all 103 pins across both pages, not just the first 100.
        assertEquals(103, vetsetMarkers(findAVet).size());

        View screen = findAVet.getView();
        tapVetset(findAVet, 48.8590, 2.3620); // Marais
        waitFor(() -> text(screen, R.id.find_vet_name).length() > 0);
        // The title is a formatted count: the Marais set holds two vets.
        assertEquals(ctx.getString(R.string.find_vet_vets_in_set, 2), text(screen, R.id.find_vet_name));
        assertEquals("Mon-Sat 8:00-19:00", text(screen, R.id.find_vet_schedule));
        assertEquals("Dr Claire Martin", text(vetRow(screen, 0), R.id.vet_name));

        screen.findViewById(R.id.find_vet_call).performClick();
        pick(2); // the set, then each vet
        // Row 2 is the set's second vet, whose number ends in 12; below, row 1 picks the first
        // vet's mail and row 0 the set's own website.
        assertEquals("tel:+33 1 00 00 00 12", next().getData().toString());
        screen.findViewById(R.id.find_vet_mail).performClick();
        pick(1);
        // The started intent carries the send intent in its EXTRA_INTENT extra.
        Intent mail = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("c.martin@vet.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        screen.findViewById(R.id.find_vet_website).performClick();
        pick(0);
        assertEquals("https://marais.vet.example", next().getData().toString());
        screen.findViewById(R.id.find_vet_route).performClick();
        // The route runs from the phone's fix (saddr, six decimals) to the tapped pin (daddr).
        assertTrue(next().getData().toString().contains("saddr=48.856600,2.352200&daddr=48.859"));

        View bar = main().getSupportActionBar().getCustomView();
        // The right image is tapped once before and once after typing; the camera moving to Lyon
        // shows the second tap ran the search.
        bar.findViewById(R.id.ab_right_image).performClick();
        ((TextView) bar.findViewById(R.id.ab_search)).setText("Lyon");
        bar.findViewById(R.id.ab_right_image).performClick();
        waitFor(() -> Math.abs(map.getCameraPosition().target.latitude - 45.75) < 0.01);
        // The geocoder must not have been called on the main thread.
        assertFalse(ScreenSupport.LyonGeocoder.onMainThread);
        settle();
        assertNear(45.75, 4.85, map.getCameraPosition().target);
        assertEquals(2, vetsetMarkers(findAVet).size());
        // moved to Paris and back to Lyon before Paris's vetsets arrive: only Lyon's are shown
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(48.8566, 2.3522), 13));
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(45.75, 4.85), 13));
        settle();
        assertEquals(2, vetsetMarkers(findAVet).size());

        // The other right image brings the camera back to the phone's fix, and with it the 103
        // Paris pins.
        bar.findViewById(R.id.ab_right_right_image).performClick();
        settle();
        assertNear(48.8566, 2.3522, map.getCameraPosition().target);
        assertEquals(103, vetsetMarkers(findAVet).size());
    }

    // ---------------------------------------------------------------- choosing a vet

    @Test
    public void aVetChosenFromTheMenuScreenIsStoredForTheChosenPets() throws Exception {
        int ann = register().id; // Rex is on the server with vet 12
        Pet synced = pet("Rex", ann, null);
        synced.vet = 12;
        Pet rex = (Pet) expect("createPetSuccess", CreatePetListener.class, l -> PetProvider.create(ctx, l, 5, NET, synced))[0];
        // Mia starts with vet 0, which the assertions below read as no vet.
        Pet mia = localPet("Mia", 0, ann);
        phoneAt(48.8566, 2.3522);
        Fragment findAVet = openFromMenu(R.id.ll_menu_find_a_vet, false);
        View screen = findAVet.getView();
        tapVetset(findAVet, 48.8590, 2.3620);
        waitFor(() -> text(screen, R.id.find_vet_name).length() > 0);

        vetRow(screen, 1).findViewById(R.id.vet_select_button).performClick(); // Dr Paul Bernard
        Dialog pets = ShadowDialog.getLatestDialog();
        ListView list = (ListView) ((ViewGroup) pets.findViewById(R.id.generic_popup_rl_content)).getChildAt(0);
        for (int i = 0; i < list.getCount(); i++) shadowOf(list).performItemClick(i); // Rex unticked, Mia ticked
        pets.findViewById(R.id.generic_popup_b_ok).performClick();
        settle();

        // Rex goes from 12 to 0 and Mia from 0 to 12, so 12 is the id of Dr Paul Bernard, the vet
        // picked in row 1.
        assertEquals(0, ((Pet) PetDatabase.getInstance(ctx).getResource(rex.id)).vet);
        assertEquals(12, ((Pet) PetDatabase.getInstance(ctx).getResource(mia.id)).vet);
        assertEquals(View.INVISIBLE, vetRow(screen, 1).findViewById(R.id.vet_select_text).getVisibility());

        // the next sync sends Rex without a vet, and the server's answer keeps it so
        Robolectric.buildIntentService(SynchronizationService.class, new Intent(ctx, SynchronizationService.class)).create().startCommand(0, 1);
        waitFor(() -> PetDatabase.getInstance(ctx).getResourcesBySyncstatus(Resource.SYNCSTATUS__TO_UPDATE).isEmpty());
        drainTasks();
        assertEquals(0, ((Pet) PetDatabase.getInstance(ctx).getResource(rex.id)).vet);
    }

    @Test
    public void aVetChosenFromAddAPetComesBackToTheForm() throws Exception {
        // get(2) is the vetset with key 2, not the third by position; dropping its own phone,
        // email and website leaves only its vet's contacts, so each button below acts without a
        // chooser.
        for (String contact : new String[] {"phone_number", "email", "website"}) storedVetsets().get(2).remove(contact);
        phoneAt(48.8566, 2.3522);
        ActivityController<AddPetActivity> form = Robolectric.buildActivity(AddPetActivity.class, AddPetActivity.newInstance(ctx));
        started.add(form.setup());
        AddPetActivity addPet = form.get();
        addPet.findViewById(R.id.add_a_pet_b_find_a_vet).performClick();
        // Find a vet is started for a result; its intent is reused below to build that screen
        // directly.
        Intent findIntent = shadowOf(addPet).getNextStartedActivityForResult().intent;

        ActivityController<FindAVetActivity> earlier = Robolectric.buildActivity(FindAVetActivity.class, findIntent).setup();
        settle(); // a first visit leaves the phone's fix cached
        earlier.pause().stop().destroy();
        // A second screen from the same intent, the one tested here and torn down with the others.
        ActivityController<FindAVetActivity> finder = Robolectric.buildActivity(FindAVetActivity.class, findIntent);
        started.add(finder.setup());
        settle();
        Fragment findAVet = finder.get().getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        // Only the three vetsets from the data file, since this test adds none.
        assertEquals(3, vetsetMarkers(findAVet).size());
        tapVetset(findAVet, 48.8420, 2.3210); // Montparnasse
        waitFor(() -> text(findAVet.getView(), R.id.find_vet_name).length() > 0);
        View screen = findAVet.getView(); // Dr Sophie Petit's contacts only: each button acts without a chooser
        screen.findViewById(R.id.find_vet_call).performClick();
        assertEquals("tel:+33 1 00 00 00 21", next().getData().toString());
        screen.findViewById(R.id.find_vet_mail).performClick();
        assertEquals("s.petit@vet.example", next().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        screen.findViewById(R.id.find_vet_website).performClick();
        assertEquals("https://montparnasse.vet.example", next().getData().toString());
        // None of the three buttons opened a chooser dialog.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // a phone without a browser
        // Nothing is asserted after this tap: it passes as long as the click with no browser to
        // resolve does not throw.
        screen.findViewById(R.id.find_vet_website).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        vetRow(screen, 0).findViewById(R.id.vet_select_button).performClick();

        assertTrue(finder.get().isFinishing());
        // Robolectric does not route results between activities, so the finished screen's result
        // code and intent are handed to AddPetActivity by hand.
        shadowOf(addPet).receiveResult(findIntent, shadowOf(finder.get()).getResultCode(), shadowOf(finder.get()).getResultIntent());
        assertEquals("Dr Sophie Petit", text(addPet.getWindow().getDecorView(), R.id.add_a_pet_b_find_a_vet));
    }

    // ---------------------------------------------------------------- the phone

    /** Location on, one GPS fix the fused stand-in hands out first. */
    private void phoneAt(double lat, double lon) {
        LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        // Location and the GPS provider are both switched on so the screens see location as
        // available.
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    private Pet localPet(String name, int vet, int owner) {
        Pet p = pet(name, owner, null);
        p.vet = vet;
        // The stored pet is taken from the first argument that expect returns for
        // createPetSuccess, the same way Rex is made in the menu-screen test.
        return (Pet) expect("createPetSuccess", CreatePetListener.class, l -> PetProvider.create(ctx, l, p))[0];
    }

    /** Extra vetsets on the stand-in server, in a row 4 km west of the centre of Paris. */
    private static void moreVetsetsInParis(int count) throws Exception {
        // Ids start at 100, clear of the data file's; each vetset is 0.0005 degrees north of the
        // one before, so 100 of them run from 48.83 to 48.8795.
        TreeMap<Integer, JsonObject> vetsets = storedVetsets();
        for (int i = 0; i < count; i++) {
            JsonObject v = new JsonObject();
            v.addProperty("id", 100 + i);
            v.addProperty("name", "Cabinet " + i);
            v.addProperty("latitude", 48.83 + i * 0.0005);
            v.addProperty("longitude", 2.30);
            vetsets.put(100 + i, v);
        }
    }

    @SuppressWarnings("unchecked")
    private static TreeMap<Integer, JsonObject> storedVetsets() throws Exception {
        // Reads StubServer's private store field; the map returned is the server's own, so puts
        // and removes change what it answers later.
        Field f = StubServer.class.getDeclaredField("store");
        f.setAccessible(true);
        return ((Map<String, TreeMap<Integer, JsonObject>>) f.get(StubServer.get())).get("vetsets");
    }

    // ---------------------------------------------------------------- the screens

    private MainContentFragmentActivity main() {
        return (MainContentFragmentActivity) started.get(0).get();
    }

    /** Starts the main screen, taps a row of its menu and returns the screen shown (collecting: see settleCollectingGarbage). */
    private Fragment openFromMenu(int row, boolean collecting) throws Exception {
        started.add(Robolectric.buildActivity(MainContentFragmentActivity.class).setup());
        settle();
        // The menu fragment must already be laid out by the settle above, or its row view cannot
        // be found and clicked.
        main().getSupportFragmentManager().findFragmentById(R.id.fragment_menu).getView().findViewById(row).performClick();
        if (collecting) settleCollectingGarbage();
        else shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Runs whatever the menu tap queued before the content fragment is read.
        settle();
        return main().getSupportFragmentManager().findFragmentById(R.id.fragment_content);
    }

    private static void settle() throws Exception {
        // Repeated four times so tasks queued by earlier tasks also run; the second of looper time
        // then lets posted and delayed messages through.
        for (int i = 0; i < 4; i++) drainTasks();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Runs the main looper one message at a time, each after a full garbage collection, until it stays empty for
     * half a second: tasks hold their listeners weakly, so an answer reaches only a listener that the screen keeps.
     */
    private static void settleCollectingGarbage() throws Exception {
        ShadowLooper looper = shadowOf(getMainLooper());
        // quiet counts empty polls 10 ms apart: 50 of them make the half second, and any message
        // resets it to 0.
        for (int quiet = 0; quiet < 50; Thread.sleep(10)) {
            if (looper.getNextScheduledTaskTime().isZero()) {
                quiet++;
                continue;
            }
            quiet = 0;
            // A collection before each message clears a listener held only weakly before that
            // message can deliver an answer to it.
            System.gc();
            looper.runOneTask();
        }
        System.gc();
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static EmergencyPetFragment page(Fragment emergency, String pet) {
        // Finds the child page whose pet argument has that name; a page not yet created is not
        // found and the lookup fails.
        for (Fragment f : emergency.getChildFragmentManager().getFragments())
            if (f instanceof EmergencyPetFragment && ((Pet) f.getArguments().getSerializable("pet")).name.equals(pet))
                return (EmergencyPetFragment) f;
        throw new AssertionError("no page for " + pet);
    }

    private Intent next() {
        // Idling first lets work posted by a click start its activity before the queue is read.
        shadowOf(getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private void assertDials(String number, View button) {
        // Visibility is checked first because performClick would still run the listener on a
        // hidden button.
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        Intent dial = next();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + number, dial.getData().toString());
    }

    /** Taps row n of the list popup shown last. */
    private static void pick(int n) {
        Dialog popup = ShadowDialog.getLatestDialog();
        // The popup's content holds the list as its first child, the same layout as the pet-choice
        // dialog.
        ListView list = (ListView) ((ViewGroup) popup.findViewById(R.id.generic_popup_rl_content)).getChildAt(0);
        shadowOf(list).performItemClick(n);
    }

    private static View vetRow(View screen, int n) {
        ListView list = (ListView) screen.findViewById(R.id.find_vet_list);
        // Idling lays out the list so its rows exist; getChildAt returns only rows that have
        // views.
        shadowOf(getMainLooper()).idle();
        return list.getChildAt(n);
    }

    // ---------------------------------------------------------------- the map

    private static GoogleMap map(Fragment findAVet) {
        return ((EnhancedMapFragment) findAVet.getChildFragmentManager().findFragmentById(R.id.map_container)).getMap();
    }

    /** The vetset pins shown (the user's arrow is the one flat marker). */
    private static List<View> vetsetMarkers(Fragment findAVet) {
        ViewGroup mapView = (ViewGroup) ((ViewGroup) findAVet.getChildFragmentManager().findFragmentById(R.id.map_container)
                .getView()).getChildAt(0); // the support library wraps a fragment's view
        List<View> pins = new ArrayList<>();
        for (int i = 0; i < mapView.getChildCount(); i++) {
            View pin = mapView.getChildAt(i);
            // Each pin view carries its MarkerOptions as its tag; the flat one is the user's
            // arrow, and pins that are not VISIBLE are left out.
            if (!((MarkerOptions) pin.getTag()).isFlat() && pin.getVisibility() == View.VISIBLE) pins.add(pin);
        }
        return pins;
    }

    private static void tapVetset(Fragment findAVet, double lat, double lon) throws Exception {
        for (View pin : vetsetMarkers(findAVet)) {
            LatLng at = ((MarkerOptions) pin.getTag()).getPosition();
            // Positions match within 1e-4 degrees, about 11 m north to south, so the test
            // coordinates need not be exact.
            if (Math.abs(at.latitude - lat) < 1e-4 && Math.abs(at.longitude - lon) < 1e-4) {
                pin.performClick();
                // Lets the details load that the tap started finish before the caller reads them.
                settle();
                return;
            }
        }
        throw new AssertionError("no pin at " + lat + "," + lon);
    }

    private static void assertNear(double lat, double lon, LatLng at) {
        // Same 1e-4 degree tolerance as tapVetset.
        assertEquals(lat, at.latitude, 1e-4);
        assertEquals(lon, at.longitude, 1e-4);
    }
}
