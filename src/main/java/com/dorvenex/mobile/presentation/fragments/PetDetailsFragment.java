/*
 * Shows one pet's detail screen, loaded piece by piece through asynchronous provider reads.
 * onCreateView takes the pet id from the arguments and requests the pet. readPetSuccess stores the
 * pet, and buildPetInfoView fills the header and requests the vet, reminders, weight measures and
 * distinguishing signs. Each of those answers arrives in its own success callback, which rebuilds
 * its section only while the view exists; the vet callback also requests the vet set. A one-shot
 * global layout listener pads the first part to fill the scroll viewport, and any OK activity
 * result reloads the pet and so every section.
 */
package com.dorvenex.mobile.presentation.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.dorvenex.mobile.R;
import com.dorvenex.mobile.data.providers.DistinguishingsignProvider;
import com.dorvenex.mobile.data.providers.PetProvider;
import com.dorvenex.mobile.data.providers.ReminderProvider;
import com.dorvenex.mobile.data.providers.VetProvider;
import com.dorvenex.mobile.data.providers.VetsetProvider;
import com.dorvenex.mobile.data.providers.WeightmeasureProvider;
import com.dorvenex.mobile.data.resources.Distinguishingsign;
import com.dorvenex.mobile.data.resources.Pet;
import com.dorvenex.mobile.data.resources.Reminder;
import com.dorvenex.mobile.data.resources.Vet;
import com.dorvenex.mobile.data.resources.Vetset;
import com.dorvenex.mobile.data.resources.Weightmeasure;
import com.dorvenex.mobile.data.tasks.CreateOwnerTask;
import com.dorvenex.mobile.data.tasks.ReadDistinguishingsignsTask;
import com.dorvenex.mobile.data.tasks.ReadPetTask;
import com.dorvenex.mobile.data.tasks.ReadRemindersTask;
import com.dorvenex.mobile.data.tasks.ReadVetTask;
import com.dorvenex.mobile.data.tasks.ReadVetsetTask;
import com.dorvenex.mobile.data.tasks.ReadWeightmeasuresTask;
import com.dorvenex.mobile.presentation.activities.FindAVetActivity;
import com.dorvenex.mobile.presentation.activities.PetDetailsActivity;
import com.dorvenex.mobile.presentation.activities.ReminderActivity;
import com.dorvenex.mobile.utils.AsyncURLImage.AsyncImageUtils;
import com.dorvenex.mobile.utils.AsyncURLImage.PhoneUtils;
import com.dorvenex.mobile.utils.DateUtils;
import com.dorvenex.mobile.utils.StringUtils;
import com.dorvenex.mobile.utils.WeightUtils;
import com.zalveza.tkmbusiness.datatasks.DataTask;
import com.zalveza.tkmbusiness.utils.UserPrefUtils;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Receives the result of every data task through the listener interfaces; ended hides the loading
 * view after any task, and the error callbacks only act for CreateOwnerTask.
 */
public class PetDetailsFragment extends CevaBaseFragment implements ViewTreeObserver.OnGlobalLayoutListener, View.OnClickListener, ReadPetTask.ReadPetListener, ReadRemindersTask.ReadRemindersListener, ReadWeightmeasuresTask.ReadWeightmeasuresListener,
	ReadDistinguishingsignsTask.ReadDistinguishingsignsListener, ReadVetTask.ReadVetListener, ReadVetsetTask.ReadVetsetListener {

    /**
     * newInstance stores the pet id under this key, and onCreateView reads it back with getInt.
     */
    public static String BUNDLE_PET_ID = "petId";
    /**
     * Used both as the saved-state key for the pet and as the extra name read from activity result
     * data.
     */
    public static String BUNDLE_PET = "pet";

    /**
     * Taken from the arguments; used to reload the pet, to create new reminders and to compare
     * against a pet returned in activity result data.
     */
    private int petId;
    private SherlockFragmentActivity activity;
    private ScrollView scrollView;
    private RelativeLayout rlDetailContent;

    /** used to display the pet picture */
    private ImageView petImage;
    private Pet pet;
    /**
     * When set, buildPetInfoView replaces pet.picture with this file's absolute path, so a newly
     * taken picture takes precedence over the stored one.
     */
    public File pictureFile;
    private Map<String, Integer> pictoReminder;
    protected Map<String, String> remindersTitle;
    /**
     * Replaced by readRemindersSuccess; buildReminders reorders this list in place.
     */
    private List<Reminder> reminders;
    private List<Distinguishingsign> distinguishingsigns;
    private List<Weightmeasure> weightmeasures;
    /**
     * Null until readVetSuccess; the click-to-call button gets its listener only after this is
     * assigned.
     */
    private Vet petVet;
    /**
     * Passed to FindAVetActivity; the vet info button gets its listener only after this is
     * assigned.
     */
    private Vetset vetset;

    /** used to display a default background image according to the pet kind */
    private ImageView backgroundImage;
    /**
     * Both request codes lead to the same reload in onActivityResult, which does not branch on the
     * code.
     */
    public static final int REQUEST_ADD_REMINDER = 2;
    public static final int REQUEST_MODIFY_REMINDER = 3;

    /**
     * create a new instance of the pet details fragment
     */
    public static PetDetailsFragment newInstance(int petId) {
	PetDetailsFragment frag = new PetDetailsFragment();
	Bundle b = new Bundle();

	// The int is boxed and stored as a Serializable Integer, which getInt reads back in
	// onCreateView.
	b.putSerializable(BUNDLE_PET_ID, petId);

	frag.setArguments(b);

	return frag;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
	super.onSaveInstanceState(outState);
	outState.putSerializable(BUNDLE_PET, pet);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

	if (savedInstanceState != null) {
	    // The restored pet is not drawn here; the header is filled only when readPetSuccess
	    // arrives from the read below.
	    pet = (Pet) savedInstanceState.getSerializable(BUNDLE_PET);
	}

	petId = getArguments().getInt(BUNDLE_PET_ID);
	activity = getSherlockActivity();

	// The request is sent before the layout is inflated; each success callback checks getView()
	// and drops an answer that arrives while the view is absent.
	PetProvider.read(activity, this, petId);

	View v = inflater.inflate(R.layout.fragment_pet_details, null);
	this.scrollView = (ScrollView) v.findViewById(R.id.sv_pet_detail_content);
	this.rlDetailContent = (RelativeLayout) v.findViewById(R.id.rl_pet_detail_detail_content);
	// Runs onGlobalLayout once the content has been measured; that method removes itself after its
	// first pass.
	this.rlDetailContent.getViewTreeObserver().addOnGlobalLayoutListener(this);

	v.findViewById(R.id.rl_pet_details_content_add_reminder).setOnClickListener(this);
	v.findViewById(R.id.btn_camera).setOnClickListener(this);

	this.petImage = (ImageView) v.findViewById(R.id.iv_pet_detail_pet_picture);
	this.backgroundImage = (ImageView) v.findViewById(R.id.iv_pet_detail_default_picture);
	
	return v;
    }

    protected void buildPetInfoView(View v) {
	Map<String, String> genders = StringUtils.parseStringArrayToHashMap(activity, R.array.my_pets_gender);

	TextView petName = (TextView) v.findViewById(R.id.tv_pet_detail_pet_name);
	Map<String, Integer> pictoKinds = StringUtils.parseStringArrayDrawablesToHashMap(activity, R.array.my_pets_picto);

	ImageView ivPetPicto = (ImageView) v.findViewById(R.id.iv_pet_details_picto);
	// pet.kind must be a key of the my_pets_picto array, because the looked-up Integer is unboxed
	// for setImageResource.
	ivPetPicto.setImageResource(pictoKinds.get(pet.kind));

	// name and picto
	petName.setText(pet.name.toUpperCase());

	// Gender
	TextView tvGenderValue = (TextView) v.findViewById(R.id.tv_pet_details_gender_value);
	tvGenderValue.setText(genders.get(pet.gender));

	// birth_date
	String birthInfo = DateUtils.convertDateAccordingLocale(activity, pet.birth_date);
	TextView birthDate = (TextView) v.findViewById(R.id.tv_pet_detail_pet_birthday_value);
	birthDate.setText(birthInfo);

	// birth_date (full date)
	birthInfo = DateUtils.convertDateAccordingLocaleFulldate(activity, pet.birth_date);
	TextView birthDateFull = (TextView) v.findViewById(R.id.tv_pet_details_birth_value);
	birthDateFull.setText(birthInfo);

	// age old
	TextView ageOldTV = (TextView) v.findViewById(R.id.tv_pet_details_age_old_value);
	String ageOld = DateUtils.convertDateToAgeOld(activity,pet.birth_date);
	ageOldTV.setText(ageOld);
	
	// neutered/not neutered
	TextView neuteredTv = (TextView) v.findViewById(R.id.tv_pet_details_neuteured_value);
	neuteredTv.setText(pet.neutered ? getString(R.string.pet_details_neutered) : getString(R.string.pet_details_not_neutered));
	
	// set pet default background images according to kind
	Map<String, Integer> defaultBackgrounds = StringUtils.parseStringArrayDrawablesToHashMap(activity, R.array.my_pets_default_background);
	// As with the picto, pet.kind must also be a key of the default background array.
	backgroundImage.setImageResource(defaultBackgrounds.get(pet.kind));
	
	if (pictureFile != null) {
	    pet.picture = pictureFile.getAbsolutePath();
	}

	// The picture is loaded only for a non-empty path, either stored on the pet or taken from
	// pictureFile above.
	if (pet.picture != null && !pet.picture.isEmpty()) {
	    // The image load waits for the next layout pass of the picture view, and the listener
	    // removes itself so it runs once per build.
	    this.petImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

		@Override
		@SuppressLint("NewApi")
		public void onGlobalLayout() {
		    AsyncImageUtils.loadUriIntoImageContainer(petImage, pet.picture, R.drawable.picture_fail);
		    
		    // removeGlobalOnLayoutListener is the method name before API 16;
		    // removeOnGlobalLayoutListener exists from Jelly Bean on.
		    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
     			petImage.getViewTreeObserver().removeGlobalOnLayoutListener(this);
     		    } else {
     			petImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
     		    }
		}
	    });
	    
	}

	// breed
	if (pet.breed != null && !pet.breed.isEmpty()) {
	    // The breed is stored as the name of a string resource, and getIdentifier turns it into
	    // that resource's id within this package.
	    int breed = getResources().getIdentifier(pet.breed, "string", activity.getPackageName());
	    TextView petBreed = (TextView) v.findViewById(R.id.tv_pet_details_breed_value);
	    petBreed.setText(breed);
	    v.findViewById(R.id.ll_pet_details_info).setVisibility(View.VISIBLE);
	} else {
	    v.findViewById(R.id.ll_pet_details_info).setVisibility(View.GONE);
	}

	// The tattoo, electronic id and comment rows are made visible only when their value is
	// non-empty.
	if (pet.tatoo != null && !pet.tatoo.isEmpty()) {
	    v.findViewById(R.id.ll_pet_details_tatoo).setVisibility(View.VISIBLE);
	    TextView petTatoo = (TextView) v.findViewById(R.id.tv_pet_details_tatoo_value);
	    petTatoo.setText(pet.tatoo);
	}

	if (pet.electronic_id != null && !pet.electronic_id.isEmpty()) {
	    v.findViewById(R.id.ll_pet_details_electronic_id).setVisibility(View.VISIBLE);
	    TextView petElectronicId = (TextView) v.findViewById(R.id.tv_pet_details_electronic_id_value);
	    petElectronicId.setText(pet.electronic_id);
	}

	if (pet.comment != null && !pet.comment.isEmpty()) {
	    v.findViewById(R.id.tv_pet_details_pet_comment_value).setVisibility(View.VISIBLE);
	    TextView petComment = (TextView) v.findViewById(R.id.tv_pet_details_pet_comment_value);
	    petComment.setText(pet.comment);
	}


	// load the vet, reminders, weight measures and distinguishing signs;
	// the UI is (async) rebuilt when each response is successful
	VetProvider.read(activity, this, pet.vet);

	// These reads run on every pet rebuild, so a reload after an activity result also refreshes
	// the vet, reminders, weights and signs.
	ReminderProvider.read(activity, this, pet.id);

	WeightmeasureProvider.read(activity, this, pet.id);

	DistinguishingsignProvider.read(activity, this, pet.id);
    }

    /**
     * Clears the container and adds one inflated row per sign; it is called only with a non-empty
     * list, and the container is made visible inside the loop.
     */
    private void buildDistinguishingSigns() {
	LinearLayout llDs = (LinearLayout) getView().findViewById(R.id.ll_pet_details_distinguishing_signs);
	llDs.removeAllViews();
	for (Distinguishingsign ds : distinguishingsigns) {
	    View dsLayout = getLayoutInflater(getArguments()).inflate(R.layout.layout_pet_details_distinguishing_signs, null);
	    TextView dsValue = (TextView) dsLayout.findViewById(R.id.tv_pet_details_distinguishing_signs_value);
	    dsValue.setText(ds.value);
	    llDs.setVisibility(View.VISIBLE);
	    llDs.addView(dsLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}
    }

    /**
     * Shows only the newest measurement: the list is sorted in place, newest first, and entry 0 is
     * displayed. It needs a non-empty list, which readWeightmeasuresSuccess guarantees.
     */
    private void buildWeightMeasure() {
	View v = getView();

	v.findViewById(R.id.ll_pet_details_weight).setVisibility(View.VISIBLE);

	// most recent weight measurement goes first
	WeightUtils.sortWeightMeasureByDateNewestFirst(weightmeasures);

	Weightmeasure wm = weightmeasures.get(0);
	TextView weightTV = (TextView) v.findViewById(R.id.tv_pet_details_weight_value);
	weightTV.setText(WeightUtils.getWeightDisplayWithUnit(this.getActivity(), wm));
    }

    /**
     * Fills the highlighted first-reminder block and then the full list below it. It relies on
     * readRemindersSuccess calling it only with a non-empty list.
     */
    private void buildReminders() {
	View v = getView();

	LinearLayout ll = (LinearLayout) v.findViewById(R.id.ll_pet_details_content_reminder);
	ll.removeAllViews();

	// The picto and title maps are keyed by reminder type, and each type must appear in the picto
	// map because the value is unboxed.
	pictoReminder = StringUtils.parseStringArrayDrawablesToHashMap(activity, R.array.my_pets_rem_picto_white);
	remindersTitle = StringUtils.parseStringArrayToHashMap(activity, R.array.reminder_map);

	// first reminder (closest to its date)
	View firstReminderLayout = v.findViewById(R.id.ll_pet_details_reminder);
	firstReminderLayout.setVisibility(View.VISIBLE);
	firstReminderLayout.setOnClickListener(this);

	// evolve first all recurrent reminders
	DateUtils.calculateDateIfRecurrence(reminders);

	// sort them
	DateUtils.sortReminders(reminders);

	// Index 0 is taken only after recurrence handling and sorting, so the highlighted block shows
	// the first reminder in sorted order.
	final Reminder firstReminder = reminders.get(0);
	// we use the tag from that layout to pass the reminder to the intent used to modify a reminder
	firstReminderLayout.setTag(firstReminder);

	// reminder's picto
	ImageView iv = (ImageView) v.findViewById(R.id.iv_pet_details_first_reminder_picto);
	iv.setImageResource(pictoReminder.get(firstReminder.type));

	// reminder's type
	TextView tv = (TextView) v.findViewById(R.id.tv_pet_details_first_reminder);
	tv.setText(remindersTitle.get(firstReminder.type));

	// reminder's date
	tv = (TextView) v.findViewById(R.id.tv_pet_details_first_reminder_value);
	// An expired first reminder shows a red expired label in place of its date; otherwise the full
	// date is shown in white.
	if (DateUtils.isExpired(activity, firstReminder.end_date)) {
	    tv.setTextColor(Color.RED);
	    tv.setText(R.string.pet_details_expired);
	} else {
	    tv.setTextColor(Color.WHITE);
	    tv.setText(DateUtils.convertDateAccordingLocaleFulldate(activity, firstReminder.end_date));
	}

	// additional reminders
	for (Reminder rem : reminders) {
	    View remLayout = getLayoutInflater(getArguments()).inflate(R.layout.layout_pet_details_reminder, null);

	    ll.setVisibility(View.VISIBLE);

	    // reminder's picto
	    iv = (ImageView) remLayout.findViewById(R.id.iv_pet_picto);
	    iv.setImageResource(pictoReminder.get(rem.type));

	    // reminder's type
	    tv = (TextView) remLayout.findViewById(R.id.tv_pet_details_reminder);
	    String title = remindersTitle.get(rem.type);
	    tv.setText(title);

	    // reminder's date
	    String date = DateUtils.convertDateAccordingLocaleFulldate(activity, rem.end_date);
	    tv = (TextView) remLayout.findViewById(R.id.tv_pet_details_reminder_date);
	    tv.setText(date);

	    // Click on reminder
	    // we use the tag from that layout to pass the reminder to the intent used to modify a reminder
	    remLayout.setOnClickListener(this);
	    // onClick reads this tag back to open the reminder for editing.
	    remLayout.setTag(rem);

	    ll.addView(remLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	    // For list rows, an expired reminder's date text is replaced by the expired label, but the
	    // text colour is left unchanged.
	    if (DateUtils.isExpired(activity, rem.end_date)) {
		tv = (TextView) remLayout.findViewById(R.id.tv_pet_details_reminder_date);
		tv.setText(R.string.pet_details_expired);
	    }
	}
    }

    @Override
    protected String getTitle() {
	return null;
    }

    @Override
    public boolean isRootFragment() {
	return false;
    }

    @SuppressLint("NewApi")
	@Override
    public void onGlobalLayout() {
	// Pads the first part so that, together with its content, it spans the scroll view height. For
	// example, a 800 px scroll view and a 300 px first part give 500 px of top padding, so its
	// content sits at the bottom of the first screen.
	int svHeight = scrollView.getHeight();
	RelativeLayout firstPart = (RelativeLayout) rlDetailContent.findViewById(R.id.rl_pet_detail_content_first_part);
	RelativeLayout allPart = (RelativeLayout) rlDetailContent.findViewById(R.id.rl_pet_detail_container);

	// push the first part down so that it fills the bottom of the visible scroll area
	firstPart.setPadding(0, svHeight - firstPart.getHeight(), 0, 0);
	// The rest of the content is shown only after the padding has been set.
	allPart.setVisibility(View.VISIBLE);

	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
	    rlDetailContent.getViewTreeObserver().removeGlobalOnLayoutListener(this);
	} else {
	    rlDetailContent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
	}
    }

    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	// Both the highlighted reminder and the list rows carry their Reminder as the view tag, so one
	// branch edits either.
	case R.id.ll_pet_details_reminder:
	case R.id.ll_reminder_cell:
	    Reminder rem = (Reminder) v.getTag();
	    Intent intent = ReminderActivity.newInstance(activity, rem);
	    startActivityForResult(intent, REQUEST_MODIFY_REMINDER);
	    activity.overridePendingTransition(R.anim.modal_in, R.anim.modal);
	    break;
	case R.id.ib_pet_details_click_to_call:
	    // This listener is attached only in readVetSuccess after petVet is set, so petVet is
	    // non-null here.
	    PhoneUtils.makePhoneCall(getActivity(), petVet.phone_number);
	    break;
	case R.id.ib_pet_details_vet_info:
	    // This listener is attached only in readVetsetSuccess after vetset is set.
	    startActivity(FindAVetActivity.newInstance(activity, vetset));
	    break;
	case R.id.rl_pet_details_content_add_reminder:
	    // A new reminder needs only the pet id; the result comes back as REQUEST_ADD_REMINDER.
	    Intent addAReminder = ReminderActivity.newInstance(activity, petId);
	    startActivityForResult(addAReminder, REQUEST_ADD_REMINDER);
	    activity.overridePendingTransition(R.anim.modal_in, R.anim.modal);
	    break;
	case R.id.btn_camera:
	    ((PetDetailsActivity) getActivity()).showCameraPopupFragment();
	    break;
	default:
	    break;
	}
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Only OK results act. If the data carries a pet with another id, the activity switches to
        // it and no reload happens; for example, pet 7 returned while showing 5 goes to updatePet.
        // The same id or no pet triggers a fresh read of petId.
        if (Activity.RESULT_OK == resultCode) {
            if (data != null) {
        	Pet updatedPet = (Pet) data.getSerializableExtra(BUNDLE_PET);
        	
        	if (updatedPet != null && updatedPet.id != petId) {
        	    ((PetDetailsActivity) getActivity()).updatePet(updatedPet);
        	    return;
        	}
            }
            
            // send an update request to reload the data
            PetProvider.read(activity, this, petId);
        }
    }

    @Override
    public void readPetSuccess(Pet pet) {
	// The pet is stored and the view rebuilt only while the fragment has a view; otherwise the
	// answer is dropped.
	if (getView() != null) {
	    this.pet = pet;
	    buildPetInfoView(getView());
	}
    }

    @Override
    public void readDistinguishingsignsSuccess(List<Distinguishingsign> distinguishingsigns) {
	if (getView() != null) {
	    this.distinguishingsigns = distinguishingsigns;
	    // An empty list leaves the section as it is and builds nothing.
	    if (!distinguishingsigns.isEmpty()) {
		buildDistinguishingSigns();
	    }
	}
    }

    @Override
    public void readWeightmeasuresSuccess(List<Weightmeasure> weightmeasures) {
	if (getView() != null) {
	    this.weightmeasures = weightmeasures;
	    // buildWeightMeasure reads index 0, so it runs only for a non-empty list.
	    if (!weightmeasures.isEmpty()) {
		buildWeightMeasure();
	    }
	}
    }

    @Override
    public void readRemindersSuccess(List<Reminder> reminders) {
	if (getView() != null) {
	    this.reminders = reminders;
	    // With no reminders, both the highlighted block and the list are hidden.
	    if (!reminders.isEmpty()) {
		buildReminders();
	    } else {
		getView().findViewById(R.id.ll_pet_details_content_reminder).setVisibility(View.GONE);
		getView().findViewById(R.id.ll_pet_details_reminder).setVisibility(View.GONE);
	    }
	}
    }

    @Override
    public void readVetSuccess(Vet vet) {
	// The vet set is requested and the vet stored before the view check, so both happen even when
	// the view is gone.
	VetsetProvider.read(activity, this, vet.vetset);

	this.petVet = vet;
	View v = getView();
	if (v != null) {
	    TextView tv = (TextView) v.findViewById(R.id.tv_pet_details_vet_name);
	    tv.setText(vet.full_name);
	    ImageButton ib = (ImageButton) v.findViewById(R.id.ib_pet_details_click_to_call);
	    // The call button is visible only when the vet has a non-empty phone number.
	    ib.setVisibility(this.petVet.phone_number != null && !this.petVet.phone_number.isEmpty() ? View.VISIBLE : View.GONE);
	    ib.setOnClickListener(this);
	}
    }

    @Override
    public void readVetsetSuccess(Vetset vetset) {
	this.vetset = vetset;
	View v = getView();
	if (v != null) {
	    v.findViewById(R.id.ll_pet_details_content_vet_part).setVisibility(View.VISIBLE);
	    v.findViewById(R.id.ib_pet_details_vet_info).setOnClickListener(this);
	}
    }

    @Override
    public void ended(DataTask dataTask) {
	hideLoadingView();
    }

    @Override
    public void authenticationError(DataTask dataTask) {
    }

    @Override
    public void resourceDoesNotExist(DataTask dataTask) {
    }

    @Override
    public void webserviceError(DataTask dataTask, boolean isNetworkError, int errorCode, String message) {
	// Only a failed CreateOwnerTask clears the stored user; other web service errors are ignored
	// here.
	if (dataTask instanceof CreateOwnerTask) {
	    UserPrefUtils.clearUser(getActivity());
	}
    }
    
}
