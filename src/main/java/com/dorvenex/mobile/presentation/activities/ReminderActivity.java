/*
 * Runs a form that creates a new reminder for a pet, or edits or removes one passed in the intent.
 * onCreate reads the intent and fills the fields from the reminder, if there is one. It then loads
 * pets, through the owner when logged in and from local storage otherwise. Type, recurrence and
 * pet are picked from list popups and the date from a picker fragment; each choice is stored in a
 * field and shown on its button. Saving checks the button texts, writes through ReminderProvider
 * and finishes with RESULT_OK, and the providers' success callbacks pass each change to the
 * application's reminder manager. Since selectedPet exists only once pets load, an edit saved
 * before then is deferred until readPetsSuccess.
 */
package com.dorvenex.mobile.presentation.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvenex.mobile.CevaApplication;
import com.dorvenex.mobile.R;
import com.dorvenex.mobile.data.databases.ReminderDatabase;
import com.dorvenex.mobile.data.providers.OwnerProvider;
import com.dorvenex.mobile.data.providers.PetProvider;
import com.dorvenex.mobile.data.providers.ReminderProvider;
import com.dorvenex.mobile.data.resources.Owner;
import com.dorvenex.mobile.data.resources.Pet;
import com.dorvenex.mobile.data.resources.Reminder;
import com.dorvenex.mobile.data.tasks.CreateOwnerTask;
import com.dorvenex.mobile.data.tasks.CreateReminderTask;
import com.dorvenex.mobile.data.tasks.DeleteReminderTask;
import com.dorvenex.mobile.data.tasks.ReadOwnerTask;
import com.dorvenex.mobile.data.tasks.ReadPetsTask;
import com.dorvenex.mobile.data.tasks.UpdateReminderTask;
import com.dorvenex.mobile.presentation.adapters.SimpleMapAdapter;
import com.dorvenex.mobile.presentation.adapters.SimplePetAdapter;
import com.dorvenex.mobile.presentation.fragments.DatePickerDialogFragment;
import com.dorvenex.mobile.presentation.fragments.DatePickerLockedDialogFragment;
import com.dorvenex.mobile.presentation.fragments.GenericPopupFragment;
import com.dorvenex.mobile.presentation.fragments.PetDetailsFragment;
import com.dorvenex.mobile.utils.AnalyticsConstants;
import com.dorvenex.mobile.utils.DateUtils;
import com.dorvenex.mobile.utils.PrefUtils;
import com.dorvenex.mobile.utils.StringUtils;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.zalveza.tkmbusiness.datatasks.DataTask;
import com.zalveza.tkmbusiness.utils.UserPrefUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the listeners of each task and popup it starts, so every callback below comes back to
 * this same instance.
 */
public class ReminderActivity extends CevaBaseActivity implements View.OnClickListener, DatePickerDialogFragment.DatePickerDelegate, ReadOwnerTask.ReadOwnerListener, ReadPetsTask.ReadPetsListener, DeleteReminderTask.DeleteReminderListener,
                UpdateReminderTask.UpdateReminderListener, CreateReminderTask.CreateReminderListener, GenericPopupFragment.GenericPopupListener, GenericPopupFragment.DoubleBtnsPopupListener {

    /**
     * The date picker delegate interface is Serializable, so the activity carries a serial version
     * id. The picker finds the activity as its host, not in its arguments, which are saved with it.
     */
    private static final long serialVersionUID = 454770126258890153L;

    /**
     * Log tag used by the task callbacks at the end of the class.
     */
    private static String TAG = ReminderActivity.class.getName();
    /**
     * Extra keys: a pet key opens an empty form with that pet preselected, and a Reminder opens
     * the edit form.
     */
    protected static String INTENT_ID_REMINDER = "reminder";
    protected static String INTENT_ID_PET_KEY = "petKey";

    private TextView removeBtn;
    /**
     * Reminder type key to display label, in the order of R.array.reminder_map; the keys are what
     * reminder.type stores.
     */
    protected LinkedHashMap<String, String> remindersTitle;
    protected String reminderType;
    /**
     * Recurrence in months as a decimal string, like the recurrence list keys; empty or null in
     * add mode until one is chosen.
     */
    protected String recurrence;
    /**
     * Date in the format that notifyDateSet receives and end_date stores; the date button shows a
     * locale form of it.
     */
    protected String date;
    /**
     * The reminder being edited, or null in add mode; a save writes into this same object.
     */
    protected Reminder reminder;
    private TextView btnReminderPet;
    /**
     * Pet to name, filled by readPetsSuccess; being a HashMap, it gives the pet popup no set
     * order.
     */
    private Map<Pet, String> petsMap;
    /**
     * Pet to preselect once pets load: the intent extra in add mode, reminder.pet in edit mode.
     */
    protected int petId;
    private Pet selectedPet;
    /**
     * Set when save is tapped in edit mode before pets have loaded, so readPetsSuccess runs the
     * update then.
     */
    private boolean updateReminderClicked;

    /**
     * Opens the add form with the pet whose id is key preselected.
     */
    public static Intent newInstance(Context ctx, int key) {
        Intent intent = new Intent(ctx, ReminderActivity.class);
        intent.putExtra(INTENT_ID_PET_KEY, key);
        return intent;
    }

    /**
     * Opens the edit form for rem, which travels as a Serializable extra.
     */
    public static Intent newInstance(Context ctx, Reminder rem) {
        Intent intent = new Intent(ctx, ReminderActivity.class);
        intent.putExtra(INTENT_ID_REMINDER, rem);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reminder);
        // Integer.MIN_VALUE means no pet is preselected: readPetsSuccess finds no pet with it.
        this.petId = getIntent().getIntExtra(INTENT_ID_PET_KEY, Integer.MIN_VALUE);
        // Read before the title is set, because getCevaTitle chooses add or edit by whether
        // reminder is null.
        this.reminder = (Reminder) getIntent().getSerializableExtra(INTENT_ID_REMINDER);
        titleTextView.setText(getCevaTitle());
        this.petsMap = new HashMap<Pet, String>();
        // The order matters: views are looked up before listeners are attached to them, and
        // initializeViewState fills them and can replace petId before the pet load whose result is
        // matched against petId.
        initializeViewAttributes();
        initializeClickListener();
        initializeViewState();
        loadPetData();

        // Shows the add-reminder overlay only on the first launch of this screen, then records the
        // flag so later launches skip it.
        if (PrefUtils.isFirstLaunch(this, "ADD_REMINDER_FIRSTLAUNCH")) {
            Intent intentOverlay = OverlayActivity.newInstance(this, R.layout.overlay_add_reminders);
            startActivity(intentOverlay);
            PrefUtils.setFirstLaunchDone(this, "ADD_REMINDER_FIRSTLAUNCH");
        }

    }

    @SuppressWarnings("unchecked")
    private void loadPetData() {
        // Logged-in users get their pets through the owner read in readOwnerSuccess; others get
        // them from the local store only. Both report to readPetsSuccess.
        if (UserPrefUtils.hasLogin(this)) {
            OwnerProvider.read(this, this);
        } else {
            PetProvider.read(this, this, Thread.NORM_PRIORITY, DataTask.DataStrategy.LOCAL_ONLY, 0);
        }
    }

    private void initializeViewState() {
        // Loaded first, because fillAllFieldsWithReminder looks up the type label in it.
        this.remindersTitle = StringUtils.parseStringArrayToHashMap(this, R.array.reminder_map);
        if (reminder != null) {
            petId = reminder.pet;
            fillAllFieldsWithReminder(reminder);
        } else {
            // A new reminder has nothing to remove, so the remove button is hidden.
            removeBtn.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Sent on each start, so the screen view is reported again after returning from another
        // screen.
        sendAnalyticsNotification();
    }

    private void initializeViewAttributes() {
        this.removeBtn = (TextView) findViewById(R.id.btn_reminder_remove_or_done);
        this.btnReminderPet = (TextView) findViewById(R.id.btn_reminder_pet);
    }

    private void initializeClickListener() {
        findViewById(R.id.btn_reminder_type).setOnClickListener(this);
        findViewById(R.id.btn_reminder_date).setOnClickListener(this);
        findViewById(R.id.btn_reminder_recurrence).setOnClickListener(this);
        findViewById(R.id.btn_reminder_save).setOnClickListener(this);
        this.btnReminderPet.setOnClickListener(this);
        removeBtn.setOnClickListener(this);
    }

    /**
     * Copies the reminder's date, recurrence and type into the fields that a save writes back, and
     * shows their labels. It reads this.reminder rather than rem.
     */
    protected void fillAllFieldsWithReminder(Reminder rem) {
        String dateStr = DateUtils.convertDateAccordingLocaleFulldate(this, reminder.end_date);
        this.date = this.reminder.end_date;
        this.recurrence = "" + reminder.recurrence;
        this.reminderType = reminder.type;

        ((TextView) findViewById(R.id.btn_reminder_date)).setText(dateStr);
        ((TextView) findViewById(R.id.btn_reminder_type)).setText(remindersTitle.get(reminder.type));

        ((EditText) findViewById(R.id.et_reminder_comment)).setText(this.reminder.comment);

        // A non-recurring reminder dated today or earlier gets the done label on the remove
        // button; tapping it still opens the remove confirmation.
        if (DateUtils.isExpiredOrToday(this, reminder.end_date) && reminder.recurrence == 0) {
            removeBtn.setText(R.string.generic_done);
        }
        ((TextView) findViewById(R.id.btn_reminder_recurrence)).setText(getFormattedRecurrence(reminder.recurrence));
    }

    @Override
    protected String getCevaTitle() {
        return (reminder != null) ? getString(R.string.edit_reminder_title) : getString(R.string.add_reminder_title);
    }

    @Override
    protected void customizeActionBar() {
        // Hides the right action bar image and turns the left one into a back control that onClick
        // handles.
        View v = actionBar.getCustomView();
        v.findViewById(R.id.ab_right_image).setVisibility(View.INVISIBLE);
        ImageButton leftImage = ((ImageButton) v.findViewById(R.id.ab_left_image));
        leftImage.setImageResource(R.drawable.btn_header_back_down);
        leftImage.setOnClickListener(this);

    }

    /**
     * Closes with the modal slide-out animation rather than the activity's usual transition.
     */
    private void finishReminder() {
        finish();
        overridePendingTransition(R.anim.no_anim, R.anim.modal_out);
    }

    /**
     * Hands the selected pet back under PetDetailsFragment.BUNDLE_PET with RESULT_OK.
     */
    private void finishReminderWithSuccess() {
        Intent data = new Intent();
        data.putExtra(PetDetailsFragment.BUNDLE_PET, this.selectedPet);
        setResult(Activity.RESULT_OK, data);
        finishReminder();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes with the modal animation, and the call to super still runs afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishReminder();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * A mandatory field counts as unset while its button still shows the placeholder prompt
     * (compared ignoring case). A new reminder also needs a pet picked or preselected. Returns the
     * ids of the labels to mark. An empty list means the form is valid.
     */
    private ArrayList<Integer> checkFields() {
        // Collects the ids of the labels whose fields are missing.
        ArrayList<Integer> errors = new ArrayList<Integer>();
        Button reminderType = ((Button) findViewById(R.id.btn_reminder_type));
        String reminderTypeStr = (String) reminderType.getText();
        Button reminderDate = ((Button) findViewById(R.id.btn_reminder_date));
        String reminderDateStr = (String) reminderDate.getText();

        // Example: if the date button still shows the reminder_choose_date text, in any letter
        // case, tv_reminder_date is added.
        if (getString(R.string.reminder_choose_date).equalsIgnoreCase(reminderDateStr)) {
            errors.add(R.id.tv_reminder_date);
        }
        if (getString(R.string.reminder_choose_type).equalsIgnoreCase(reminderTypeStr)) {
            errors.add(R.id.tv_reminder_type);
        }
        // In edit mode the pet comes from the reminder, so only a new reminder needs one picked;
        // onClick handles an edit whose pet has not loaded yet.
        if (reminder == null && selectedPet == null) {
            errors.add(R.id.tv_reminder_pet);
        }

        return errors;
    }

    private void printFieldsErrors(ArrayList<Integer> errorsResId) {
        // Shows the mandatory-field popup, resets both buttons to white, then colors each listed
        // label red.
        popupErrorFields(R.string.generic_error, R.string.form_mandatory_field_error_message);
        ((Button) findViewById(R.id.btn_reminder_type)).setTextColor(Color.WHITE);
        ((Button) findViewById(R.id.btn_reminder_date)).setTextColor(Color.WHITE);

        for (int res : errorsResId) {
            ((TextView) findViewById(res)).setTextColor(Color.RED);
        }
    }

    private void popupErrorFields(int title, int message) {
        GenericPopupFragment.show(getSupportFragmentManager(), title, message);
    }

    /**
     * Date picker callback: keeps the raw date for saving and shows it formatted for the locale.
     */
    public void notifyDateSet(String dateFormatted) {
        this.date = dateFormatted;
        String datePrintable = DateUtils.convertDateAccordingLocaleFulldate(this, dateFormatted);
        ((Button) findViewById(R.id.btn_reminder_date)).setText(datePrintable);

    }

    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.ab_left_image:
                finishReminder();
                break;

            // The list is built from petsMap, which stays empty until readPetsSuccess has run.
            case R.id.btn_reminder_pet:
                ListView petsListView = buildPetListView();
                Dialog popup = buildCevaPopUp(getString(R.string.reminder_choose_pet), petsListView);
                petsListView.setOnItemClickListener(new OnPetClickListener(popup));
                popup.show();
                break;

            case R.id.btn_reminder_type:
                ListView reminderTypeListView = buildReminderTypeListView();
                Dialog typePopup = buildCevaPopUp(getString(R.string.reminder_choose_type), reminderTypeListView);
                reminderTypeListView.setOnItemClickListener(new OnReminderTypeClickListener(typePopup));
                typePopup.show();
                break;

            case R.id.btn_reminder_date:
                // With a date already set, the picker gets that date and locked false; a first
                // pick gets empty arguments.
                DatePickerLockedDialogFragment datePickerFragment = new DatePickerLockedDialogFragment();
                Bundle arguments = new Bundle();
                if (this.date != null) {
                    arguments.putString("date", this.date);
                    arguments.putBoolean("locked", false);
                }
                datePickerFragment.setArguments(arguments);
                datePickerFragment.show(getSupportFragmentManager(), "datePicker");
                break;

            case R.id.btn_reminder_recurrence:
                ListView reminderRecurrenceListView = buildReminderRecurrenceListView();
                // Popup initialization
                Dialog recurrencePopup = buildCevaPopUp(getString(R.string.reminder_recurrence), reminderRecurrenceListView);
                reminderRecurrenceListView.setOnItemClickListener(new OnReminderRecurrenceClickListener(recurrencePopup));
                recurrencePopup.show();
                break;

            case R.id.btn_reminder_remove_or_done:
                if (reminder != null) {
                    // A recurring reminder gets its own confirmation text; the delete itself runs
                    // in notifyDismiss2.
                    int messageResId = (reminder.recurrence > 0) ? R.string.reminder_remove_confirmation_recurrence : R.string.reminder_remove_confirmation;
                    GenericPopupFragment.show(getSupportFragmentManager(), R.string.generic_remove, messageResId, this, this);
                }
                break;

            case R.id.btn_reminder_save:
                ArrayList<Integer> errorsResId = checkFields();
                // Edit mode needs selectedPet, which readPetsSuccess sets from reminder.pet; until
                // then the tap is only recorded in updateReminderClicked.
                if (errorsResId.size() == 0) {
                    if (reminder != null) {
                        if (this.selectedPet != null) {
                            updateReminder();
                        } else {
                            updateReminderClicked = true;
                        }
                    } else {
                        addReminder();
                    }
                } else {
                    printFieldsErrors(errorsResId);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Writes the form values into this.reminder, asks ReminderProvider to update it and closes
     * with the selected pet. It requires selectedPet, which onClick and readPetsSuccess make sure
     * of.
     */
    private void updateReminder() {
        EasyTracker.getInstance(this).send(
                        MapBuilder
                                        .createEvent(AnalyticsConstants.GA_EVENT_REMINDER, AnalyticsConstants.GA_EVENT_ACCOUNT,
                                                        AnalyticsConstants.GA_EVENT_EDIT_REMINDER, null).build());
        reminder.type = this.reminderType;
        reminder.pet = this.selectedPet.id;
        reminder.comment = ((EditText) findViewById(R.id.et_reminder_comment)).getText().toString();
        reminder.end_date = this.date;
        // In edit mode recurrence is always set, either by fillAllFieldsWithReminder (3 becomes
        // "3") or from a recurrence list key.
        reminder.recurrence = Integer.valueOf(this.recurrence);
        ReminderProvider.update(this, this, reminder);
        finishReminderWithSuccess();
    }

    private void addReminder() {
        EasyTracker.getInstance(this).send(
                        MapBuilder
                                        .createEvent(AnalyticsConstants.GA_EVENT_REMINDER, AnalyticsConstants.GA_EVENT_ACCOUNT,
                                                        AnalyticsConstants.GA_EVENT_ADD_REMINDER, null).build());
        String comment = ((EditText) findViewById(R.id.et_reminder_comment)).getText().toString();

        // Builds the new reminder against the reminder database; checkFields has made sure
        // selectedPet is set.
        Reminder newReminder = new Reminder(ReminderDatabase.getInstance(this));
        newReminder.comment = comment;
        newReminder.end_date = this.date;
        newReminder.type = this.reminderType;
        newReminder.pet = this.selectedPet.id;
        // A recurrence that was never picked defaults to "0", no recurrence, so Integer.valueOf
        // gets a number.
        this.recurrence = TextUtils.isEmpty(this.recurrence) ? "0" : this.recurrence;
        newReminder.recurrence = Integer.valueOf(this.recurrence);
        ReminderProvider.create(this, this, newReminder);
        finishReminderWithSuccess();
    }

    protected ListView buildReminderTypeListView() {
        ListView itemsListView = new ListView(this);
        itemsListView.setCacheColorHint(Color.TRANSPARENT);
        // Each row is one entry of remindersTitle; the key becomes reminderType and the value is
        // shown.
        SimpleMapAdapter<String, String> reminderAdapter = new SimpleMapAdapter<String, String>(R.layout.generic_simple_text_view_layout,
                        R.id.generic_simple_text_view_tv, this.remindersTitle);
        itemsListView.setAdapter(reminderAdapter);

        return itemsListView;
    }

    /**
     * Example: 0 gives the no-recurrence text, 1 the every-month text, and 5 the
     * reminder_everymonths text formatted with 5.
     */
    private String getFormattedRecurrence(int pRecurrence) {
        String string;

        switch (pRecurrence) {
            case 0:
                string = getString(R.string.reminder_no_recurrence);
                break;

            case 1:
                string = getString(R.string.reminder_everymonth);
                break;

            default:
                string = getString(R.string.reminder_everymonths, pRecurrence);
                break;
        }

        return string;
    }

    protected ListView buildReminderRecurrenceListView() {
        ListView itemsListView = new ListView(this);
        itemsListView.setCacheColorHint(Color.TRANSPARENT);
        // Keys "0" to "12" are kept in insertion order by the LinkedHashMap; the picked key
        // becomes recurrence.
        LinkedHashMap<String, String> recurrenceMap = new LinkedHashMap<String, String>();
        recurrenceMap.put("0", getFormattedRecurrence(0));
        recurrenceMap.put("1", getFormattedRecurrence(1));
        for (int i = 2; i <= 12; i++) {
            recurrenceMap.put("" + i, getFormattedRecurrence(i));
        }

        SimpleMapAdapter<String, String> reminderAdapter = new SimpleMapAdapter<String, String>(R.layout.generic_simple_text_view_layout,
                        R.id.generic_simple_text_view_tv, recurrenceMap);
        itemsListView.setAdapter(reminderAdapter);
        return itemsListView;
    }

    protected ListView buildPetListView() {
        ListView itemsListView = new ListView(this);
        itemsListView.setCacheColorHint(Color.TRANSPARENT);
        SimplePetAdapter itemsArrayAdapter = new SimplePetAdapter(R.layout.generic_simple_text_view,
                        R.id.generic_simple_text_view_tv, petsMap);
        itemsListView.setAdapter(itemsArrayAdapter);
        return itemsListView;
    }

    /**
     * Wraps any view in the generic popup, titled, closed by its close button, with the view
     * spanning the content area's width. Callers attach the item listener and show it.
     */
    protected Dialog buildCevaPopUp(String title, View viewToAdd) {
        // Popup initialization
        final Dialog dialog = new Dialog(this, R.style.PopupTheme);
        dialog.setContentView(R.layout.layout_generic_popup);

        ((TextView) dialog.findViewById(R.id.generic_popup_tv_title)).setText(title);
        dialog.findViewById(R.id.generic_popup_b_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        RelativeLayout emptyView = (RelativeLayout) dialog.findViewById(R.id.generic_popup_rl_content);
        emptyView.addView(viewToAdd, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return dialog;
    }

    private void sendAnalyticsNotification() {
        if (reminder == null) {
            // "&cd" sets the screen name, add or edit depending on whether a reminder was passed,
            // before the app view is sent.
            EasyTracker.getInstance(this).set("&cd", AnalyticsConstants.GA_SCREEN_ADD_REMINDER);
        } else {
            EasyTracker.getInstance(this).set("&cd", AnalyticsConstants.GA_SCREEN_EDIT_REMINDER);
        }

        EasyTracker.getInstance(this).send(MapBuilder.createAppView().build());

    }

    /**
     * Each item listener keeps its popup so it can dismiss it after storing the choice and
     * updating the button.
     */
    private class OnReminderTypeClickListener implements AdapterView.OnItemClickListener {
        private Dialog dialog;

        public OnReminderTypeClickListener(Dialog dialog) {
            this.dialog = dialog;
        }

        @SuppressWarnings("unchecked")
        public void onItemClick(AdapterView<?> adapterView, View cell, int position, long id) {
            // The entry's key is the type stored in the reminder; its value is the label shown.
            Map.Entry<String, String> item = (Map.Entry<String, String>) adapterView.getItemAtPosition(position);
            ReminderActivity.this.reminderType = item.getKey();
            ((TextView) findViewById(R.id.btn_reminder_type)).setText(item.getValue());
            dialog.dismiss();
        }
    }

    private class OnPetClickListener implements AdapterView.OnItemClickListener {

        private Dialog dialog;

        public OnPetClickListener(Dialog dialog) {
            this.dialog = dialog;
        }

        @SuppressWarnings("unchecked")
        public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
            // SimplePetAdapter hands out pet-to-name entries; the pet is kept for the save.
            SimplePetAdapter simpleAdapter = (SimplePetAdapter) adapter.getAdapter();
            Map.Entry<Pet, String> selectedFromList = simpleAdapter.getItem(position);
            ReminderActivity.this.selectedPet = selectedFromList.getKey();
            ((TextView) findViewById(R.id.btn_reminder_pet)).setText(selectedFromList.getValue());
            dialog.dismiss();
        }
    }

    private class OnReminderRecurrenceClickListener implements AdapterView.OnItemClickListener {

        private Dialog dialog;

        public OnReminderRecurrenceClickListener(Dialog dialog) {
            this.dialog = dialog;
        }

        @SuppressWarnings("unchecked")
        public void onItemClick(AdapterView<?> adapterView, View cell, int position, long id) {
            Map.Entry<String, String> item = (Map.Entry<String, String>) adapterView.getItemAtPosition(position);
            // The key, for example "3", is parsed to an int when saving.
            ReminderActivity.this.recurrence = item.getKey();
            ((TextView) findViewById(R.id.btn_reminder_recurrence)).setText(item.getValue());
            dialog.dismiss();
        }
    }

    @Override
    public void readPetsSuccess(List<Pet> pets, DataTask.DataStrategy strategy) {
        // Cleared and refilled on every load, so a second callback replaces the pets rather than
        // adding to them.
        buildPetsNameMap(pets);

        // No pet has the id Integer.MIN_VALUE, nor a removed pet's id: no pet is then preselected.
        Pet pet = findPetById(pets, this.petId);
        if (pet != null) {
            btnReminderPet.setText(pet.name);
            selectedPet = pet;
            // An edit saved before the pets arrived runs now that selectedPet is set.
            if (updateReminderClicked) {
                updateReminder();
            }
        }
    }

    private void buildPetsNameMap(List<Pet> pets) {
        petsMap.clear();
        for (Pet currentPet : pets) {
            petsMap.put(currentPet, currentPet.name);
        }
    }

    /**
     * Linear search that returns null when no pet has that id.
     */
    private Pet findPetById(List<Pet> pets, int petId) {
        for (Pet pet : pets) {
            if (pet.id == petId) {
                return pet;
            }
        }
        return null;
    }

    public void readOwnerSuccess(Owner owner) {
        // Second step for logged-in users: reads that owner's pets, which reports to
        // readPetsSuccess.
        PetProvider.read(this, this, owner.id);
    }

    public void deleteReminderSuccess() {
        // Each success callback passes the change on to the application's reminder manager.
        CevaApplication.getReminderManager().onLocalReminderDeleted(this, reminder);
    }

    public void updateReminderSuccess(Reminder reminder) {
        // this.reminder already holds the edited values, because updateReminder wrote into it
        // before the update.
        CevaApplication.getReminderManager().onLocalReminderUpdated(this, this.reminder, reminder);
    }

    public void createReminderSuccess(Reminder reminder) {
        CevaApplication.getReminderManager().onLocalReminderAdded(this, reminder);
    }

    /**
     * Left empty; only notifyDismiss2 acts on the remove popup.
     */
    public void notifyDismiss() {
    }

    /**
     * Runs the delete confirmed from the remove popup, then closes with RESULT_OK.
     */
    public void notifyDismiss2() {
        EasyTracker.getInstance(this).send(
                        MapBuilder.createEvent(AnalyticsConstants.GA_EVENT_REMINDER, AnalyticsConstants.GA_EVENT_ACCOUNT,
                                        AnalyticsConstants.GA_EVENT_DELETE_REMINDER, null).build());

        ReminderProvider.delete(this, this, reminder);
        finishReminderWithSuccess();
    }

    /**
     * Called when each task ends; hides the loading view if this screen has one.
     */
    public void ended(DataTask task) {
        Log.d(TAG, "Task ended : " + task);
        if (loadingView != null)
            loadingView.setVisibility(View.GONE);
    }

    public void authenticationError(DataTask task) {
        Log.d(TAG, "Authentication ERROR");
    }

    public void resourceDoesNotExist(DataTask task) {
        Log.d(TAG, "Resource does not exist ERROR");
    }

    public void webserviceError(DataTask task, boolean isNetworkError, int status, String reason) {
        // A failed owner creation clears the stored user; every web service error is logged with
        // its network flag, status and reason.
        if (task instanceof CreateOwnerTask) {
            UserPrefUtils.clearUser(this);
        }
        StringBuffer buf = new StringBuffer();
        buf.append("WS error\n");
        buf.append("isNetwork error: ");
        buf.append(isNetworkError);
        buf.append("\nstatus: ");
        buf.append(status);
        buf.append("\nreason: ");
        buf.append(reason);
        Log.d(TAG, buf.toString());
    }
}
