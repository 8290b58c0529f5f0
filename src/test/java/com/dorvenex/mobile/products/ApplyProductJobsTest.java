/*
 * Robolectric tests drive the apply-product flow from the side menu through a real
 * MainContentFragmentActivity. Pets are first stored locally, then the menu opens the
 * apply-product screen, whose tabbed pet pages lead either to manual reference and dose entry or
 * to the scan screen. Helpers click buttons, pick list rows in dialog fragments found by tag, and
 * settle the main looper together with pending data tasks. The activity field is shared state that
 * openApplyProduct sets and that screen, back, showTab and the checks read, so each test calls
 * openApplyProduct first. Outcomes are judged by the fragment filling the content container, the
 * reminders read back for a pet, and the result codes the scan activity returns.
 */
package com.dorvenex.mobile.products;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvenex.mobile.R;
import com.dorvenex.mobile.data.DataTestSupport;
import com.dorvenex.mobile.data.databases.WeightmeasureDatabase;
import com.dorvenex.mobile.data.providers.PetProvider;
import com.dorvenex.mobile.data.providers.ReminderProvider;
import com.dorvenex.mobile.data.providers.WeightmeasureProvider;
import com.dorvenex.mobile.data.resources.Pet;
import com.dorvenex.mobile.data.resources.Reminder;
import com.dorvenex.mobile.data.resources.Weightmeasure;
import com.dorvenex.mobile.data.tasks.CreatePetTask.CreatePetListener;
import com.dorvenex.mobile.data.tasks.CreateWeightmeasureTask.CreateWeightmeasureListener;
import com.dorvenex.mobile.data.tasks.ReadRemindersTask.ReadRemindersListener;
import com.dorvenex.mobile.presentation.activities.MainContentFragmentActivity;
import com.dorvenex.mobile.presentation.activities.ScanActivity;
import com.dorvenex.mobile.presentation.activities.VideoViewActivity;
import com.dorvenex.mobile.presentation.fragments.FindAVetFragment;
import com.dorvenex.mobile.presentation.fragments.applyProduct.ApplyProductFragment;
import com.dorvenex.mobile.presentation.fragments.applyProduct.ApplyProductKOFragment;
import com.dorvenex.mobile.presentation.fragments.applyProduct.ApplyProductOKFragment;
import com.dorvenex.mobile.presentation.fragments.applyProduct.ApplyProductPetFragment;
import com.dorvenex.mobile.presentation.fragments.applyProduct.ApplyProductScanFragment;
import com.dorvenex.mobile.presentation.fragments.applyProduct.ApplyProductTutoFragment;
import com.lormebex.camera.CameraManager;
import com.zalveza.tkmbusiness.datatasks.DataTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.calendar.CalendarStubProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Apply product from the menu: manual entry and scan. */
@RunWith(RobolectricTestRunner.class)
public class ApplyProductJobsTest extends DataTestSupport {

    /**
     * Strategy passed to both create calls in localPet; the reminder reads and the scan flow use
     * whatever the providers and screens choose themselves.
     */
    private static final DataTask.DataStrategy LOCAL = DataTask.DataStrategy.LOCAL_ONLY;

    /**
     * Replaced by each openApplyProduct call; screen(), back(), showTab() and the result checks
     * all dereference it, so they throw a NullPointerException if called before it is set.
     */
    private MainContentFragmentActivity activity;

    @Before
    public void calendar() {
        // Registering the stub under the calendar authority before each test makes the app's
        // calendar content queries resolve to it while reminders are saved.
        Robolectric.setupContentProvider(CalendarStubProvider.class, "com.android.calendar");
    }

    /** A local pet of the given kind, with a weight measure (grams) when weight > 0, its vet 11 on the server. */
    private Pet localPet(String name, String kind, int weight) {
        // The first value expect returns for the createPetSuccess callback is taken as the stored
        // pet, whose id the weight measure and petPage rely on.
        Pet pet = pet(name, 0, null);
        pet.kind = kind;
        // The KO screen in manualEntryRefusedPets shows the vet found for this id, so the asserted
        // vet name depends on it.
        pet.vet = 11;
        Pet saved = (Pet) expect("createPetSuccess", CreatePetListener.class, l -> PetProvider.create(ctx, l, 5, LOCAL, pet))[0];
        // A weight of 0 stores no measure at all; that is how Max and the cat Mia reach the
        // screens with no known weight.
        if (weight > 0) {
            Weightmeasure w = new Weightmeasure(WeightmeasureDatabase.getInstance(ctx));
            // Grams: 15000 is 15 kg, which fits the 10 to 20 kg row (position 1) and not the 2 to
            // 10 kg row (position 0).
            w.value = weight;
            w.date = "2014-03-01T00:00:00.000+01:00";
            // Linked to the id of the stored pet returned by the callback, not to the object built
            // above.
            w.pet = saved.id;
            expect("createWeightmeasureSuccess", CreateWeightmeasureListener.class, l -> WeightmeasureProvider.create(ctx, l, 5, LOCAL, w));
        }
        return saved;
    }

    private void openApplyProduct() throws Exception {
        // setup() takes the activity through create, start, resume and visible, so the menu
        // fragment is already in its container.
        activity = Robolectric.buildActivity(MainContentFragmentActivity.class).setup().get();
        Fragment menu = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_menu);
        menu.getView().findViewById(R.id.ll_menu_apply_product).performClick();
        // The click only commits the new content fragment; settling lets it attach and its pet
        // reads finish before petPage looks for the tabs.
        settle();
    }

    /** The back key, pressed and let go. */
    private void back() {
        // Android starts tracking the back key on the down event and calls onBackPressed on the
        // matching up event, so both are needed for one press.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Idling runs the fragment transactions that the back press posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each round runs pending data tasks, then advances the main looper by one second so delayed
     * UI work runs; three rounds let a task's result start another task and still finish, while a
     * longer chain would be left pending.
     */
    private void settle() throws Exception {
        for (int i = 0; i < 3; i++) {
            drainTasks();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    private Fragment screen() {
        // The fragment in the content container changes as the flow moves between the pet tabs,
        // the tutorial, the OK and the KO screens.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
    }

    /** The page of the pet tabs that shows the given pet. */
    private Fragment petPage(Pet pet) {
        // Only pages the content fragment's child manager currently holds are searched, which is
        // why manualEntryRefusedPets shows a pet's tab before looking up its page.
        for (Fragment f : screen().getChildFragmentManager().getFragments())
            if (f instanceof ApplyProductPetFragment && ((Pet) f.getArguments().getSerializable("pet")).id == pet.id) return f;
        throw new AssertionError("no page for " + pet.name);
    }

    private static Dialog dialog(FragmentManager fm, String tag) {
        // Idling first lets a dialog fragment committed by the preceding click attach; an unknown
        // tag yields null here and getDialog then throws a NullPointerException.
        shadowOf(Looper.getMainLooper()).idle();
        return ((DialogFragment) fm.findFragmentByTag(tag)).getDialog();
    }

    private static void pickRow(Dialog list, int position) {
        ListView rows = list.findViewById(R.id.lv_doses);
        // The row view comes from the adapter so the item listener receives a real row; the
        // position doubles as the item id.
        rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<Reminder> reminders(Pet pet) {
        // The first callback value is cast unchecked to a list of reminders for that pet.
        return (List<Reminder>) expect("readRemindersSuccess", ReadRemindersListener.class, l -> ReminderProvider.read(ctx, l, pet.id))[0];
    }

    @Test
    public void manualEntry() throws Exception {
        // Rex weighs 15000 g, which the 10 to 20 kg reference accepts.
        Pet rex = localPet("Rex", "dog", 15000);
        openApplyProduct();
        Fragment page = petPage(rex);

        // The reference list of a dog: the dog products of the assets.
        page.getView().findViewById(R.id.btn_apply_product_choose_refs).performClick();
        // The reference list is a dialog fragment in the pet page's own child manager under the
        // tag "dialog".
        Dialog refs = dialog(page.getChildFragmentManager(), "dialog");
        assertEquals(3, ((ListView) refs.findViewById(R.id.lv_doses)).getCount());
        pickRow(refs, 1); // 10 to 20 kg: Rex weighs 15 kg

        // The doses popup: last application date, doses left.
        Dialog doses = ShadowDialog.getLatestDialog();
        // The doses popup is found as the most recently shown dialog rather than by tag.
        assertTrue(doses.isShowing());
        doses.findViewById(R.id.btn_apply_product_last_app).performClick();
        DatePickerDialog picker = (DatePickerDialog) dialog(page.getChildFragmentManager(), "datePicker");
        // DatePicker months start at 0, so 2 is March; only the year is checked in the button's
        // label afterwards.
        picker.updateDate(2014, 2, 10);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((Button) doses.findViewById(R.id.btn_apply_product_last_app)).getText().toString().contains("2014"));
        doses.findViewById(R.id.btn_apply_product_doses).performClick();
        // The doses list opens under the same tag in the same child manager once the reference
        // list has closed; row 0 gives a label of "0".
        pickRow(dialog(page.getChildFragmentManager(), "dialog"), 0);
        assertEquals("0", ((Button) doses.findViewById(R.id.btn_apply_product_doses)).getText().toString());
        doses.findViewById(R.id.btn_apply_product_popup_ok).performClick();
        // Settling lets the reminder creates finish and the OK screen replace the pet page.
        settle();

        // No doses left: a "buy" reminder in 15 days besides the next application in a month.
        List<String> made = new ArrayList<>();
        // Each reminder is flattened to "type:comment" so the checks below ignore order; the
        // application reminder has an empty comment, hence "product_application:".
        for (Reminder r : reminders(rex)) made.add(r.type + ":" + r.comment);
        assertEquals(2, made.size());
        assertTrue(made.toString(), made.contains("product_application:"));
        // The buy reminder's comment is built from the label of the medium dog product picked in
        // row 1.
        assertTrue(made.toString(), made.contains("other_appointment:Buy " + activity.getString(R.string.product_dog_medium)));

        assertTrue(screen() instanceof ApplyProductOKFragment);
        screen().getView().findViewById(R.id.iv_apply_product_video).performClick();
        // getNextStartedActivity only reads the recorded start intent; the video activity itself
        // is never run.
        assertEquals(VideoViewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** The popup shown in the given manager: its text; then closes it. */
    private static String popupText(FragmentManager fm) {
        // Pressing btn_popup_1 before returning lets a later call find the next popup under the
        // same tag instead of this one.
        Dialog popup = dialog(fm, "dialog");
        String text = ((TextView) popup.findViewById(R.id.generic_popup_text)).getText().toString();
        popup.findViewById(R.id.btn_popup_1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return text;
    }

    private void showTab(Pet pet) {
        // The tab strip's first child is a ViewGroup holding one TextView per tab; the one whose
        // text equals the pet's name is clicked, every one of them if names repeat, and none if no
        // name matches.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.psts_apply_product_tabs)).getChildAt(0);
        for (int i = 0; i < tabs.getChildCount(); i++)
            if (((TextView) tabs.getChildAt(i)).getText().toString().equals(pet.name)) tabs.getChildAt(i).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void manualEntryRefusedPets() throws Exception {
        // Bun is a rabbit, Max a dog with no weight and Rex a 15 kg dog, so each reaches a
        // different check.
        Pet bun = localPet("Bun", "rabbit", 0), max = localPet("Max", "dog", 0), rex = localPet("Rex", "dog", 15000);
        Pet mia = localPet("Mia", "cat", 0);
        openApplyProduct();
        // The species and weight popups open in the content fragment's child manager, not in a pet
        // page's, so popupText searches there.
        FragmentManager pages = screen().getChildFragmentManager();

        // Species and weight checks.
        showTab(bun);
        petPage(bun).getView().findViewById(R.id.btn_apply_product_choose_refs).performClick();
        // A rabbit is stopped at the species check before any reference list opens.
        assertEquals(activity.getString(R.string.only_dog_and_cat_product_label), popupText(pages));
        showTab(max);
        petPage(max).getView().findViewById(R.id.btn_apply_product_choose_refs).performClick();
        // A dog with no weight measure is stopped before the reference list.
        assertEquals(activity.getString(R.string.apply_product_no_pet_weight), popupText(pages));
        // A cat needs no weight: its reference leads to the doses popup.
        showTab(mia);
        Fragment catPage = petPage(mia);
        catPage.getView().findViewById(R.id.btn_apply_product_choose_refs).performClick();
        // For the cat, row 0 leads straight to the doses popup although Mia has no weight.
        pickRow(dialog(catPage.getChildFragmentManager(), "dialog"), 0);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.btn_apply_product_doses));
        // Dismissing it keeps this popup from being taken for a later latest dialog.
        ShadowDialog.getLatestDialog().dismiss();

        // 2 to 10 kg does not fit Rex's 15 kg: the KO screen shows his vet, read from the server.
        showTab(rex);
        Fragment page = petPage(rex);
        page.getView().findViewById(R.id.btn_apply_product_choose_refs).performClick();
        // Row 0 is the 2 to 10 kg reference, which Rex's 15 kg does not fit.
        pickRow(dialog(page.getChildFragmentManager(), "dialog"), 0);
        // Settling lets the vet read for id 11 finish before the KO screen's name is checked.
        settle();
        assertTrue(screen() instanceof ApplyProductKOFragment);
        assertEquals("Dr Claire Martin", ((TextView) activity.findViewById(R.id.vet_name)).getText().toString());
        // A refused reference creates no reminder.
        assertTrue(reminders(rex).isEmpty());
        activity.findViewById(R.id.btn_find).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen() instanceof FindAVetFragment);
    }

    private static boolean cameraOpen() throws Exception {
        // The private boolean field "open" of the CameraManager singleton is read by reflection;
        // renaming that field makes getDeclaredField throw NoSuchFieldException.
        Field open = CameraManager.class.getDeclaredField("open");
        open.setAccessible(true);
        return open.getBoolean(CameraManager.get());
    }

    /** Opens the scan screen from the tutorial screen and lets the system create its preview surface. */
    private ActivityController<ScanActivity> scanScreen(ShadowActivity.IntentForResult[] request) {
        // Slot 0 of the caller's array receives the start-for-result request, so the caller can
        // later hand the scan result back through receiveResult.
        screen().getView().findViewById(R.id.btn_apply_product_scan_now).performClick();
        request[0] = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ScanActivity.class.getName(), request[0].intent.getComponent().getClassName());
        // Robolectric only records the start, so ScanActivity is built here from that same intent.
        ActivityController<ScanActivity> scan = Robolectric.buildActivity(ScanActivity.class, request[0].intent).setup();
        SurfaceView preview = (SurfaceView) scan.get().findViewById(R.id.aps_sv_capture);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        // Robolectric creates no real surface; calling surfaceCreated on every registered
        // callback, over a copy of the list, stands for the surface appearing, which the scan test
        // checks by the camera being open.
        for (SurfaceHolder.Callback c : new ArrayList<>(holder.getCallbacks())) c.surfaceCreated(holder);
        return scan;
    }

    @Test
    public void scan() throws Exception {
        Pet rex = localPet("Rex", "dog", 15000);
        openApplyProduct();
        // The scan button on Rex's page first leads to the tutorial screen.
        petPage(rex).getView().findViewById(R.id.btn_apply_product_scan).performClick();
        settle();
        assertTrue(screen() instanceof ApplyProductTutoFragment);

        // The camera opens; the unlicensed decoder reads nothing; leaving and back close the camera.
        ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
        ActivityController<ScanActivity> scan = scanScreen(request);
        assertTrue(cameraOpen());
        // Five seconds of looper time with no decoded result: the scan screen neither finishes nor
        // shows a popup.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(scan.get().isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
        // Pausing closes the camera and resuming reopens it, as the three checks around these
        // calls show.
        scan.pause();
        assertFalse(cameraOpen());
        scan.resume();
        assertTrue(cameraOpen());
        scan.get().onBackPressed();
        assertTrue(scan.get().isFinishing());
        scan.pause().stop().destroy();
        assertFalse(cameraOpen());
        // The cancelled scan's result code is forwarded to the main activity, which stays on the
        // tutorial.
        shadowOf(activity).receiveResult(request[0].intent, shadowOf(scan.get()).getResultCode(), null);
        assertTrue(screen() instanceof ApplyProductTutoFragment);

        // The scan screen's own reference button leads on to the doses popup and back with success.
        scan = scanScreen(request);
        // The scan screen's page lives in ScanActivity's own content container, not in the main
        // activity's.
        Fragment scanPage = scan.get().getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        ((ApplyProductScanFragment) scanPage).handleDecode("A15".getBytes()); // too short for a kit lot
        // A decoded value too short for a kit lot shows the invalid datamatrix popup.
        assertEquals(activity.getString(R.string.apply_product_invalid_datamatrix),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.generic_popup_tv_no_content)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
        scanPage.getView().findViewById(R.id.btn_apply_product_choose_refs).performClick();
        pickRow(dialog(scanPage.getChildFragmentManager(), "dialog"), 1);
        // Row 1 is the medium dog reference, whose label replaces the button's text.
        assertEquals(activity.getString(R.string.product_dog_medium),
                ((Button) scanPage.getView().findViewById(R.id.btn_apply_product_choose_refs)).getText().toString());
        scanPage.getView().findViewById(R.id.btn_apply_product_scan_ok).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_apply_product_popup_ok).performClick();
        settle();
        // Rex had no reminders before, so exactly one came from this save.
        assertEquals(1, reminders(rex).size());
        assertTrue(scan.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scan.get()).getResultCode());
        scan.pause().stop().destroy();
        assertFalse(cameraOpen());
        // Delivering RESULT_OK to the main activity replaces the tutorial with the OK screen.
        shadowOf(activity).receiveResult(request[0].intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen() instanceof ApplyProductOKFragment);

        // A dog with no weight known fits no weight-limited reference: the scan ends KO.
        Bundle forMax = new Bundle(request[0].intent.getBundleExtra("scan_arguments"));
        forMax.putSerializable("pet", localPet("Max", "dog", 0));
        scan = Robolectric.buildActivity(ScanActivity.class, ScanActivity.buildIntent(activity, forMax)).setup();
        settle();
        scanPage = scan.get().getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        scanPage.getView().findViewById(R.id.btn_apply_product_choose_refs).performClick();
        // Row 1 is the 10 to 20 kg reference, which Max, with no weight, cannot fit.
        pickRow(dialog(scanPage.getChildFragmentManager(), "dialog"), 1);
        scanPage.getView().findViewById(R.id.btn_apply_product_scan_ok).performClick();
        // The scan ends with RESULT_KO rather than showing the doses popup.
        assertEquals(ScanActivity.RESULT_KO, shadowOf(scan.get()).getResultCode());
        scan.pause().stop().destroy();

        // back on the tutorial shows Apply product again, where back leaves the app
        openApplyProduct();
        petPage(rex).getView().findViewById(R.id.btn_apply_product_scan).performClick();
        settle();
        // The first back from the tutorial returns to the apply-product screen without finishing;
        // the second back finishes the activity.
        back();
        assertTrue(screen() instanceof ApplyProductFragment);
        assertFalse(activity.isFinishing());
        back();
        assertTrue(activity.isFinishing());
    }
}
