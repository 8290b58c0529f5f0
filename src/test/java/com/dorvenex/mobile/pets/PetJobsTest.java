/*
 * Robolectric tests that drive the pet screens the way a user would and then check both the views
 * and the local databases. Each test first saves rows through keep, so they carry the to-create
 * sync status, and only then builds the screens. The user's steps come from helpers: tap, type,
 * settle, text, texts, expect, dialog and closePopup from the superclass, and pick, pickBirthDate,
 * addSign and answer here. An intent started for a result is taken with nextForResult and later
 * replayed with answer, which is how the details screen learns that the form has closed. The
 * database singletons and ctx are shared across each test's steps.
 */
package com.dorvenex.mobile.pets;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dorvenex.mobile.CevaApplication;
import com.dorvenex.mobile.R;
import com.dorvenex.mobile.ScreenSupport;
import com.dorvenex.mobile.data.databases.DistinguishingsignDatabase;
import com.dorvenex.mobile.data.databases.PetDatabase;
import com.dorvenex.mobile.data.databases.ReminderDatabase;
import com.dorvenex.mobile.data.databases.WeightmeasureDatabase;
import com.dorvenex.mobile.data.providers.VetProvider;
import com.dorvenex.mobile.data.resources.Distinguishingsign;
import com.dorvenex.mobile.data.resources.Pet;
import com.dorvenex.mobile.data.resources.Reminder;
import com.dorvenex.mobile.data.resources.Vet;
import com.dorvenex.mobile.data.resources.Vetset;
import com.dorvenex.mobile.data.resources.Weightmeasure;
import com.dorvenex.mobile.data.tasks.ReadVetTask.ReadVetListener;
import com.dorvenex.mobile.presentation.activities.AddPetActivity;
import com.dorvenex.mobile.presentation.activities.FindAVetActivity;
import com.dorvenex.mobile.presentation.activities.MainContentFragmentActivity;
import com.dorvenex.mobile.presentation.activities.PetDetailsActivity;
import com.dorvenex.mobile.presentation.fragments.CameraPopupFragment;
import com.dorvenex.mobile.utils.PrefUtils;
import com.zalveza.tkmbusiness.databases.Database;
import com.zalveza.tkmbusiness.resources.Resource;

import org.joda.time.LocalDate;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Calendar;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

import stubs.calendar.CalendarStubProvider;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The pet jobs run from their screens: My pets, add a pet, edit and remove, pet details. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rGB")
public class PetJobsTest extends ScreenSupport {

    /**
     * End date of every reminder made by reminder(); in en-GB it shows as 01/06/2030 on both the
     * list and the details page.
     */
    private static final String LATER = "2030-06-01T12:00:00.000Z";
    /**
     * Birth date of Rex and the date of his weight; the list shows it as May 1 and the details
     * page as 01/05/2012.
     */
    private static final String BIRTH = "2012-05-01T12:00:00.000Z";

    /**
     * Runs before each test: marks the app, My pets and Add a pet first launches as done, so each
     * screen opens as on a later launch.
     */
    @Before
    public void noCoachMarks() {
        for (String screen : new String[] {PrefUtils.CEVA_FIRSTLAUNCH, PrefUtils.MY_PETS_FIRSTLAUNCH, PrefUtils.ADD_A_PET_FIRSTLAUNCH})
            PrefUtils.setFirstLaunchDone(ctx, screen);
        // Registers the calendar stub under the com.android.calendar authority, so code that
        // resolves that authority reaches the stub.
        Robolectric.setupContentProvider(CalendarStubProvider.class, "com.android.calendar");
    }

    /** The phone's media store as far as a camera intent needs it: a scanned file keeps its file Uri. */
    public static class MediaStandIn extends ContentProvider {
        /**
         * Only call gives an answer: it wraps the file Uri of the path passed as arg under
         * EXTRA_STREAM; the other methods answer null, 0 or true.
         */
        @Override public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    // ---- what the phone holds before a job: rows saved locally, as the app's forms save them

    private static int keep(Database db, Resource row) {
        // Marks the row as made on the phone and not yet sent, as the forms do; the int from
        // insertOrUpdate is what rex() and the tests use as the pet id.
        row.syncstatus = Resource.SYNCSTATUS__TO_CREATE;
        return db.insertOrUpdate(row);
    }

    /** Rex with every field, a weight, a sign, a reminder, and a vet of the server. */
    private Pet rex() {
        // Starts from the superclass pet helper, then fills the fields that the details page
        // checks; vet 11 is the id that the add-a-pet test reads from VetProvider.
        Pet rex = pet("Rex", 0, null);
        rex.breed = "BRD001";
        rex.neutered = true;
        rex.tatoo = "2ABC123";
        rex.electronic_id = "250269802";
        rex.comment = "Loves water";
        rex.vet = 11;
        rex.birth_date = BIRTH;
        // The id returned by keep links the weight, the sign and the reminder to Rex.
        int id = keep(PetDatabase.getInstance(ctx), rex);
        Weightmeasure w = new Weightmeasure(WeightmeasureDatabase.getInstance(ctx));
        w.pet = id;
        // Weight is kept in thousandths of a kilogram: 30000 shows as 30 in the form and 30 kg on
        // the details page, and 66.14 lbs on a US phone (30 × 2.2046).
        w.value = 30000;
        w.date = BIRTH;
        keep(WeightmeasureDatabase.getInstance(ctx), w);
        Distinguishingsign d = new Distinguishingsign(DistinguishingsignDatabase.getInstance(ctx));
        d.pet = id;
        d.value = "black ear";
        keep(DistinguishingsignDatabase.getInstance(ctx), d);
        reminder(id, "vaccine");
        return rex;
    }

    /**
     * Saves a reminder for the given pet id and then tells the reminder manager about it; the
     * remove test later checks that no alarm stays scheduled.
     */
    private void reminder(int pet, String type) {
        Reminder r = new Reminder(ReminderDatabase.getInstance(ctx));
        r.pet = pet;
        r.type = type;
        r.end_date = LATER;
        keep(ReminderDatabase.getInstance(ctx), r);
        CevaApplication.getReminderManager().onLocalReminderAdded(ctx, r);
    }

    /** A photo as a camera or gallery app leaves it: a noisy JPEG, larger than one stream buffer. */
    private static File photo(File file) throws Exception {
        // A 160x120 RGB image filled with seeded noise, so every run writes the same pixels and
        // JPEG compression cannot shrink the file below one stream buffer.
        BufferedImage image = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
        Random random = new Random(1);
        for (int x = 0; x < 160; x++)
            for (int y = 0; y < 120; y++) image.setRGB(x, y, random.nextInt(0xFFFFFF));
        // ImageIO.write returns false when no writer matches the format, so the assert stops the
        // test before an empty file is used.
        assertTrue(ImageIO.write(image, "jpg", file));
        return file;
    }

    /** The saved picture is whole: it ends with the JPEG end marker and reads back at the photo's size. */
    private static void assertWholePicture(String path) throws Exception {
        // Reads the whole file so that its last two bytes can be checked.
        byte[] jpeg = Files.readAllBytes(Paths.get(path));
        // The length guard keeps the index in range; FF D9 is the JPEG end-of-image marker, so a
        // copy that stopped early fails here.
        assertTrue("picture cut short", jpeg.length > 2 && jpeg[jpeg.length - 2] == (byte) 0xFF && jpeg[jpeg.length - 1] == (byte) 0xD9);
        BufferedImage saved = ImageIO.read(new File(path));
        // Compares both sides as one string, so a failure shows the width and the height together.
        assertEquals("160x120", saved.getWidth() + "x" + saved.getHeight());
    }

    // ---- what the user does

    /** Taps the entry with this label in the list popup shown last. */
    private static void pick(String label) {
        // The list is the last child of the popup's content layout, and the popup searched is the
        // dialog shown last.
        ViewGroup content = ShadowDialog.getLatestDialog().findViewById(R.id.generic_popup_rl_content);
        ListView list = (ListView) content.getChildAt(content.getChildCount() - 1);
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            // Entries are either Map.Entry items, whose value is the label, or plain items
            // compared directly.
            if (label.equals(item instanceof Map.Entry ? ((Map.Entry<?, ?>) item).getValue() : item)) {
                list.performItemClick(null, i, 0);
                // Idles the main looper so that work posted by the click runs before the next
                // step.
                shadowOf(getMainLooper()).idle();
                return;
            }
        }
        // Reached only when no entry matches, so a missing label fails by name.
        fail("no " + label + " in the list");
    }

    /** Opens the birth date picker, checks that it refuses next year, then sets the date. */
    private static void pickBirthDate(AddPetActivity form, int year, int month, int day) {
        // Opens the picker through the birthday button; the dialog is then found in the fragment
        // tagged datePicker.
        tap(form.getWindow().getDecorView(), R.id.add_a_pet_b_birthday);
        DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) form.getSupportFragmentManager()
                .findFragmentByTag("datePicker")).getDialog();
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        // Trying 1 January of next year must leave the year at this year, so the picker keeps
        // birth dates out of the future.
        picker.updateDate(thisYear + 1, 0, 1);
        assertEquals(thisYear, picker.getDatePicker().getYear());
        // Months are zero-based here: (2012, 4, 1) is 1 May 2012, which the button shows as
        // 01/05/2012.
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** Types a sign into the last sign row and taps its + toggle. */
    private static void addSign(View form, String sign) {
        // Types into the last row of the sign container and taps that row's toggle.
        ViewGroup signs = form.findViewById(R.id.add_a_pet_lv_add_sign_container);
        View row = signs.getChildAt(signs.getChildCount() - 1);
        type(row, R.id.add_a_pet_et_distinctive_sign, sign);
        tap(row, R.id.add_a_pet_tb_add_sign);
    }

    private static Intent nextForResult(Activity activity) {
        // Each call takes the next intent started for a result, so the calls must follow the order
        // of the taps.
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    /** Plays the answer of the app that an intent started for a result. */
    private static void answer(Activity activity, Intent started, Intent result) {
        // Replays RESULT_OK with the given data, which may be null, and idles the looper so
        // onActivityResult has run when the helper returns.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, result);
        shadowOf(getMainLooper()).idle();
    }

    private static View page(PetDetailsActivity details) {
        // Gets the fragment at the pager's current item through the adapter and returns its view,
        // which is where the page's fields are read.
        ViewPager pager = (ViewPager) details.findViewById(R.id.vp_pet_details_pager);
        return ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
    }

    private static int resId(ImageView view) {
        // Reads from Robolectric's shadow the resource id the drawable was made from, so images
        // can be compared with R.drawable ids.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private PetDetailsActivity details() throws Exception {
        // Builds the details screen for position 0 and settles it before any view is read.
        PetDetailsActivity details = Robolectric.buildActivity(PetDetailsActivity.class, PetDetailsActivity.newInstance(ctx, 0)).setup().get();
        settle();
        return details;
    }

    private static AddPetActivity form(Intent intent) throws Exception {
        // The intent is either a new-pet intent or the edit intent that the details screen
        // started.
        AddPetActivity form = Robolectric.buildActivity(AddPetActivity.class, intent).setup().get();
        settle();
        return form;
    }

    // ---- the jobs

    @Test
    public void myPetsListsEachPetAndOpensItsDetailsOrAddAPet() throws Exception {
        // Rex has a real JPEG in filesDir, so his row must load a photo rather than the default
        // picture.
        Pet rex = pet("Rex", 0, photo(new File(ctx.getFilesDir(), "rex.jpg")).getPath());
        rex.birth_date = BIRTH;
        // The id returned by keep links a product_application reminder to Rex.
        reminder(keep(PetDatabase.getInstance(ctx), rex), "product_application");
        Pet mia = pet("Mia", 0, null);
        // Mia has no picture and kind cat, so her row must show the default cat picture and the
        // no-reminders label.
        mia.kind = "cat";
        keep(PetDatabase.getInstance(ctx), mia);

        MainContentFragmentActivity main = Robolectric.buildActivity(MainContentFragmentActivity.class).setup().get();
        settle();
        ListView list = (ListView) main.findViewById(R.id.lv_my_pets);
        shadowOf(list).populateItems();
        // Three rows: the two pets plus a last row that opens Add a pet, as the tap below shows.
        assertEquals(3, list.getCount());
        View rexRow = list.getChildAt(0), miaRow = list.getChildAt(1);
        // Name in capitals, birth date as month and day, reminder type as text, and end date LATER
        // in en-GB order.
        assertEquals("REX|May 1|Product application|01/06/2030", texts(rexRow, R.id.tv_my_pet_name,
                R.id.tv_my_pet_birthay_value, R.id.tv_my_pet_reminder_name, R.id.tv_my_pet_reminder_value));
        assertEquals(R.drawable.picto_dog, resId(rexRow.findViewById(R.id.iv_pet_picto)));
        assertEquals(View.GONE, rexRow.findViewById(R.id.tv_my_pets_no_reminders).getVisibility());
        // The photo arrives later than the row, so waitFor polls until the default dog picture has
        // been replaced.
        waitFor(() -> resId(rexRow.findViewById(R.id.iv_my_pet_photo)) != R.drawable.default_picture_dog);
        assertEquals("MIA", text(miaRow, R.id.tv_my_pet_name));
        assertEquals(R.drawable.default_picture_cat, resId(miaRow.findViewById(R.id.iv_my_pet_photo)));
        assertEquals(View.VISIBLE, miaRow.findViewById(R.id.tv_my_pets_no_reminders).getVisibility());

        // Robolectric does not launch the started activity, so the test builds it from the intent
        // the click started.
        list.performItemClick(miaRow, 1, 0);
        PetDetailsActivity shown = Robolectric.buildActivity(PetDetailsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        settle();
        assertEquals("MIA", text(page(shown), R.id.tv_pet_detail_pet_name));

        // The third row is the add entry; it starts AddPetActivity.
        list.performItemClick(list.getChildAt(2), 2, 0);
        assertEquals(AddPetActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void addAPetWithAllItsFieldsAndACameraPhoto() throws Exception {
        // Declares a camera feature and one activity that answers IMAGE_CAPTURE in the default
        // category, so the form offers the camera popup; the gallery test registers none.
        ShadowPackageManager pm = shadowOf(ctx.getPackageManager());
        pm.setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        pm.addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(camera, capture);
        // Mounts MediaStandIn as the media store so that a file the camera intent targets can be
        // resolved.
        Robolectric.setupContentProvider(MediaStandIn.class, MediaStore.AUTHORITY);
        // Waits for readVetSuccess on vet 11 and keeps the first argument, the Vet later returned
        // as the find-a-vet result.
        Vet claire = (Vet) expect("readVetSuccess", ReadVetListener.class, l -> VetProvider.read(ctx, l, 11))[0];

        AddPetActivity add = form(AddPetActivity.newInstance(ctx));
        View form = add.getWindow().getDecorView();
        // Saving an empty form shows the mandatory-field popup and turns the name label red;
        // nothing is saved.
        tap(form, R.id.add_a_pet_b_save_new);
        assertEquals(add.getString(R.string.form_mandatory_field_error_message), closePopup(add));
        assertEquals(Color.RED, ((TextView) form.findViewById(R.id.add_a_pet_tv_name)).getCurrentTextColor());

        type(form, R.id.add_a_pet_et_name, "Rex");
        tap(form, R.id.add_a_pet_b_kind);
        // Dog, then Mixed breed, then the BRG01 group; Mixed breed is saved as BRD000 below.
        pick("Dog");
        tap(form.findViewById(R.id.add_a_pet_v_breed), R.id.layout_add_a_pet_b_selector);
        pick("Mixed breed");
        tap(form.findViewById(R.id.add_a_pet_v_breeds_group), R.id.layout_add_a_pet_b_selector);
        pick(add.getString(R.string.BRG01));
        pickBirthDate(add, 2012, 4, 1);
        assertEquals("01/05/2012", text(form, R.id.add_a_pet_b_birthday));
        tap(form, R.id.add_a_pet_rb_gender_female);
        tap(form, R.id.add_a_pet_rb_neutered_yes);
        // The comma is taken as a decimal separator: 12,5 is stored as 12500.
        type(form, R.id.add_a_pet_et_weight, "12,5");
        type(form, R.id.add_a_pet_et_tatoo, "2ABC123");
        type(form, R.id.add_a_pet_et_id, "250269802");
        type(form, R.id.add_a_pet_et_comment, "Loves water");
        addSign(form, "white paw");

        tap(form, R.id.add_a_pet_b_find_a_vet);
        Intent findAVet = nextForResult(add);
        assertEquals(FindAVetActivity.class.getName(), findAVet.getComponent().getClassName());
        // Plays the find-a-vet screen returning the vet, which then fills the vet button.
        answer(add, findAVet, new Intent().putExtra(AddPetActivity.BUNDLE_VET, claire));
        assertEquals("Dr Claire Martin", text(form, R.id.add_a_pet_b_find_a_vet));

        tap(form, R.id.add_a_pet_ib_add_picture);
        DialogFragment popup = dialog(add);
        assertTrue(popup instanceof CameraPopupFragment);
        // The camera button starts IMAGE_CAPTURE with an EXTRA_OUTPUT Uri; the test writes the
        // photo at that path, as a camera app would, and answers with no data.
        tap(popup.getView(), R.id.camera_file_picker_b_camera);
        Intent shot = nextForResult(add);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        File taken = photo(new File(((Uri) shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        answer(add, shot, null);
        // The add-picture button is tagged pictureSet once a picture has been taken in.
        assertEquals("pictureSet", form.findViewById(R.id.add_a_pet_ib_add_picture).getTag());

        tap(form, R.id.add_a_pet_b_save_new);
        settle();
        assertTrue(add.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        Pet saved = (Pet) PetDatabase.getInstance(ctx).getResources().get(0);
        // Vet 11 comes from the returned vet and owner is 0; every typed and picked field appears
        // in order.
        assertEquals("Rex|dog|BRD000|BRG01|female|true|2ABC123|250269802|Loves water|11|0",
                String.join("|", saved.name, saved.kind, saved.breed, saved.breed_group, saved.gender, "" + saved.neutered,
                        saved.tatoo, saved.electronic_id, saved.comment, "" + saved.vet, "" + saved.owner));
        // The birth date is saved at the start of that day.
        assertTrue(saved.birth_date.startsWith("2012-05-01T00:00:00"));
        // A new pet waits to be created on the server.
        assertEquals(Resource.SYNCSTATUS__TO_CREATE, PetDatabase.getInstance(ctx).getSyncstatus(saved.id));
        // The stored picture path is the camera's output file, which must read back complete.
        assertEquals(taken.getPath(), saved.picture);
        assertWholePicture(saved.picture);
        Weightmeasure weight = (Weightmeasure) WeightmeasureDatabase.getInstance(ctx).getResources().get(0);
        // One weight row, 12500, linked to the new pet's id.
        assertEquals(12500 + "/" + saved.id, weight.value + "/" + weight.pet);
        Distinguishingsign sign = (Distinguishingsign) DistinguishingsignDatabase.getInstance(ctx).getResources().get(0);
        assertEquals("white paw/" + saved.id, sign.value + "/" + sign.pet);
    }

    @Test
    public void withoutACameraThePhotoComesFromTheGallery() throws Exception {
        // No camera is registered in this test, so the add-picture button goes straight to
        // ACTION_PICK.
        File picked = photo(new File(ctx.getCacheDir(), "gallery.jpg"));
        AddPetActivity add = form(AddPetActivity.newInstance(ctx));
        View form = add.getWindow().getDecorView();
        type(form, R.id.add_a_pet_et_name, "Mia");
        // Picking Dog twice must leave only one breed selector in its container.
        for (int i = 0; i < 2; i++) {
            tap(form, R.id.add_a_pet_b_kind);
            pick("Dog");
        }
        assertEquals(1, ((ViewGroup) form.findViewById(R.id.add_a_pet_v_breed)).getChildCount());
        // Likewise, picking Mixed breed twice leaves one breed-group selector.
        for (int i = 0; i < 2; i++) {
            tap(form.findViewById(R.id.add_a_pet_v_breed), R.id.layout_add_a_pet_b_selector);
            pick("Mixed breed");
        }
        assertEquals(1, ((ViewGroup) form.findViewById(R.id.add_a_pet_v_breeds_group)).getChildCount());
        tap(form.findViewById(R.id.add_a_pet_v_breeds_group), R.id.layout_add_a_pet_b_selector);
        pick(add.getString(R.string.BRG01));
        // Switching to Cat after choosing a breed and group must clear both; they are saved as
        // null.
        tap(form, R.id.add_a_pet_b_kind);
        pick("Cat");
        // Zero-based month: 2 is March, so this is 3 March 2013.
        pickBirthDate(add, 2013, 2, 3);

        tap(form, R.id.add_a_pet_ib_add_picture);
        Intent gallery = nextForResult(add);
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // Answers the pick with the file Uri of the cached gallery photo.
        answer(add, gallery, new Intent().setData(Uri.fromFile(picked)));
        assertEquals("pictureSet", form.findViewById(R.id.add_a_pet_ib_add_picture).getTag());

        tap(form, R.id.add_a_pet_b_save_new);
        settle();
        Pet saved = (Pet) PetDatabase.getInstance(ctx).getResources().get(0);
        assertEquals("Mia/cat/null/null", saved.name + "/" + saved.kind + "/" + saved.breed + "/" + saved.breed_group);
        // Whatever path is stored, the picture there must be whole.
        assertWholePicture(saved.picture);
    }

    @Test
    public void editAPetThenRemoveItWithItsRemindersWeightsAndSigns() throws Exception {
        // Rex has one weight, one sign and one vaccine reminder.
        Pet rex = rex();
        PetDetailsActivity details = details();
        View header = details.getSupportActionBar().getCustomView();
        // The right-hand header text opens the form to edit Rex, started for a result.
        tap(header, R.id.ab_right_right_text);
        Intent editing = nextForResult(details);
        AddPetActivity edit = form(editing);
        View form = edit.getWindow().getDecorView();
        assertEquals("Rex", text(form, R.id.add_a_pet_et_name));
        // The stored 30000 shows as 30 in the weight field.
        assertEquals("30", text(form, R.id.add_a_pet_et_weight));
        assertEquals("Dr Claire Martin", text(form, R.id.add_a_pet_b_find_a_vet));
        ViewGroup signs = form.findViewById(R.id.add_a_pet_lv_add_sign_container);
        assertEquals("black ear", text(signs.getChildAt(0), R.id.add_a_pet_et_distinctive_sign));
        // A saved sign comes back checked; tapping its toggle takes it off.
        assertTrue(((ToggleButton) signs.getChildAt(0).findViewById(R.id.add_a_pet_tb_add_sign)).isChecked());

        type(form, R.id.add_a_pet_et_name, "Rex II");
        // A changed weight adds a row rather than replacing one: two weights are expected after
        // saving.
        type(form, R.id.add_a_pet_et_weight, "31");
        tap(signs.getChildAt(0), R.id.add_a_pet_tb_add_sign); // takes "black ear" off
        addSign(form, "white paw");
        tap(form, R.id.add_a_pet_b_save_new);
        settle();
        assertTrue(edit.isFinishing());
        assertEquals("Rex II", ((Pet) PetDatabase.getInstance(ctx).getResource(rex.id)).name);
        // Only the newly added sign remains.
        assertEquals(1, DistinguishingsignDatabase.getInstance(ctx).getResources().size());
        assertEquals("white paw", ((Distinguishingsign) DistinguishingsignDatabase.getInstance(ctx).getResources().get(0)).value);
        assertEquals(2, WeightmeasureDatabase.getInstance(ctx).getResources().size());
        // Answers the details screen so that it reloads and shows the new name.
        answer(details, editing, null);
        settle();
        assertEquals("REX II", text(page(details), R.id.tv_pet_detail_pet_name));

        // A second edit: remove, then the second popup button confirms it.
        tap(header, R.id.ab_right_right_text);
        Intent removing = nextForResult(details);
        AddPetActivity remove = form(removing);
        tap(remove.getWindow().getDecorView(), R.id.add_a_pet_b_remove);
        tap(dialog(remove).getView(), R.id.btn_popup_2);
        settle();
        assertTrue(remove.isFinishing());
        // The pet and its reminders, weights and signs are all gone.
        for (Database db : new Database[] {PetDatabase.getInstance(ctx), ReminderDatabase.getInstance(ctx),
                WeightmeasureDatabase.getInstance(ctx), DistinguishingsignDatabase.getInstance(ctx)})
            assertTrue(db.getResources().isEmpty());
        // No alarm remains once the pet's reminder has been removed.
        assertTrue(shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
        answer(details, removing, null);
        settle();
        // With its pet gone, the details screen finishes.
        assertTrue(details.isFinishing());
    }

    @Test
    public void petDetailsShowsEveryFieldTheVetFromTheServerAndChangesThePhoto() throws Exception {
        Pet rex = rex();
        // Only created here; start and resume happen inside the lock.
        ActivityController<PetDetailsActivity> opening = Robolectric.buildActivity(PetDetailsActivity.class, PetDetailsActivity.newInstance(ctx, 0)).create();
        settle();
        synchronized (PetDatabase.getInstance(ctx)) { // the page's own read of the pet waits
            opening.start().resume().visible();
            // Tapping while the lock is held checks that add reminder already carries rex.id
            // before the page has read the pet.
            tap(page(opening.get()), R.id.rl_pet_details_content_add_reminder);
        }
        assertEquals(rex.id, nextForResult(opening.get()).getIntExtra("petKey", 0));
        // After the lock is released, settle lets the held-back read finish.
        settle();
        PetDetailsActivity details = details();
        View page = page(details);
        // The tab title keeps the name's case while the page shows it in capitals.
        assertEquals("Rex", ((ViewPager) details.findViewById(R.id.vp_pet_details_pager)).getAdapter().getPageTitle(0));
        assertEquals(R.drawable.picto_dog, resId(page.findViewById(R.id.iv_pet_details_picto)));
        // Breed code BRD001 shows as Beagle, the weight as 30 kg and the first reminder as Vaccine
        // with date LATER.
        assertEquals("REX|Male|01/05/2012|Neutered|Beagle|2ABC123|250269802|Loves water|30 kg|black ear|Vaccine|01/06/2030",
                texts(page, R.id.tv_pet_detail_pet_name, R.id.tv_pet_details_gender_value, R.id.tv_pet_details_birth_value,
                        R.id.tv_pet_details_neuteured_value, R.id.tv_pet_details_breed_value, R.id.tv_pet_details_tatoo_value,
                        R.id.tv_pet_details_electronic_id_value, R.id.tv_pet_details_pet_comment_value,
                        R.id.tv_pet_details_weight_value, R.id.tv_pet_details_distinguishing_signs_value,
                        R.id.tv_pet_details_first_reminder, R.id.tv_pet_details_first_reminder_value));
        // The age depends on today's date, so only its presence is checked.
        assertTrue(text(page, R.id.tv_pet_details_age_old_value).length() > 0);
        assertEquals("Dr Claire Martin", text(page, R.id.tv_pet_details_vet_name));

        tap(page, R.id.ib_pet_details_click_to_call);
        // Calling the vet starts a tel: intent built from the vet read from the server.
        assertEquals("tel:+33 1 00 00 00 11", shadowOf(details).getNextStartedActivity().getDataString());
        tap(page, R.id.ib_pet_details_vet_info);
        // The vet-info button passes a Vetset with id 1.
        assertEquals(1, ((Vetset) shadowOf(details).getNextStartedActivity().getSerializableExtra("intentIdVetset")).id);
        tap(page, R.id.ll_reminder_cell);
        // Tapping the reminder cell opens it with the Reminder passed as an extra.
        assertEquals("vaccine", ((Reminder) nextForResult(details).getSerializableExtra("reminder")).type);
        tap(page, R.id.rl_pet_details_content_add_reminder);
        assertEquals(rex.id, nextForResult(details).getIntExtra("petKey", 0));
        View header = details.getSupportActionBar().getCustomView();
        // The right-hand text starts an empty form for a new pet; the right-right text passes Rex
        // for editing.
        tap(header, R.id.ab_right_text);
        Intent add = nextForResult(details);
        assertEquals(AddPetActivity.class.getName(), add.getComponent().getClassName());
        assertTrue(add.getExtras() == null || add.getExtras().isEmpty());
        tap(header, R.id.ab_right_right_text);
        assertEquals(rex.id, ((Pet) nextForResult(details).getSerializableExtra("bundlePetId")).id);

        // The camera button shows the popup; choosing the gallery and answering with a new file
        // must store a whole picture on Rex.
        tap(page, R.id.btn_camera);
        tap(dialog(details).getView(), R.id.camera_file_picker_b_gallery);
        answer(details, nextForResult(details), new Intent().setData(Uri.fromFile(photo(new File(ctx.getCacheDir(), "new.jpg")))));
        settle();
        assertWholePicture(((Pet) PetDatabase.getInstance(ctx).getResource(rex.id)).picture);

        Reminder overdue = new Reminder(ReminderDatabase.getInstance(ctx)); // due every 3 months, last 4 months ago
        overdue.pet = rex.id;
        overdue.type = "vaccine";
        // With a 3-month recurrence, four months ago plus 3 is still in the past and plus 6 is two
        // months ahead, so the page shows the next date still to come.
        overdue.end_date = LocalDate.now().minusMonths(4).toDateTimeAtStartOfDay().toString();
        overdue.recurrence = 3;
        keep(ReminderDatabase.getInstance(ctx), overdue);
        RuntimeEnvironment.setQualifiers("en-rUS"); // a US phone shows the weight in pounds
        // A fresh details screen picks up the US qualifier: 30 kg shows as 66.14 lbs.
        assertEquals("66.14 lbs|" + LocalDate.now().minusMonths(4).plusMonths(6).toString("dd/MM/yyyy"),
                texts(page(details()), R.id.tv_pet_details_weight_value, R.id.tv_pet_details_first_reminder_value));

        // a pet added after the photo, shown first by the reload: the photo stays Rex's
        Pet mia = pet("Mia", 0, null);
        keep(PetDatabase.getInstance(ctx), mia);
        // Replays the add-a-pet result captured earlier, so the details screen reloads with Mia
        // shown first; Mia's picture must stay null.
        answer(details, add, null);
        settle();
        assertNull(((Pet) PetDatabase.getInstance(ctx).getResource(mia.id)).picture);
    }
}
