/*
 * Screen for creating a pet, or for editing one passed in the intent, along with its weight
 * measures, distinguishing signs, picture and vet, and for deleting it with its reminders. Startup
 * may first wait for an asynchronous owner read before init builds the form; in edit mode,
 * asynchronous reads of the vet, weights and signs then fill the form. The kind, breed, breed
 * group and birth date pickers write straight into the shared pet object. Save copies the other
 * inputs in, then creates or updates the pet locally; the success callback then creates weight and
 * sign records, removes dropped signs and closes. Deletion first removes weights and signs, then
 * reads reminders, and deletes the pet only once those reminders are unscheduled.
 */
package com.dorvenex.mobile.presentation.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dorvenex.mobile.CevaApplication;
import com.dorvenex.mobile.R;
import com.dorvenex.mobile.data.databases.DistinguishingsignDatabase;
import com.dorvenex.mobile.data.databases.PetDatabase;
import com.dorvenex.mobile.data.databases.WeightmeasureDatabase;
import com.dorvenex.mobile.data.providers.DistinguishingsignProvider;
import com.dorvenex.mobile.data.providers.OwnerProvider;
import com.dorvenex.mobile.data.providers.PetProvider;
import com.dorvenex.mobile.data.providers.ReminderProvider;
import com.dorvenex.mobile.data.providers.VetProvider;
import com.dorvenex.mobile.data.providers.WeightmeasureProvider;
import com.dorvenex.mobile.data.resources.Distinguishingsign;
import com.dorvenex.mobile.data.resources.Owner;
import com.dorvenex.mobile.data.resources.Pet;
import com.dorvenex.mobile.data.resources.Reminder;
import com.dorvenex.mobile.data.resources.Vet;
import com.dorvenex.mobile.data.resources.Weightmeasure;
import com.dorvenex.mobile.data.tasks.CreateDistinguishingsignTask;
import com.dorvenex.mobile.data.tasks.CreatePetTask;
import com.dorvenex.mobile.data.tasks.CreateWeightmeasureTask;
import com.dorvenex.mobile.data.tasks.DeleteDistinguishingsignTask;
import com.dorvenex.mobile.data.tasks.DeletePetTask;
import com.dorvenex.mobile.data.tasks.DeleteReminderTask;
import com.dorvenex.mobile.data.tasks.DeleteWeightmeasureTask;
import com.dorvenex.mobile.data.tasks.ReadDistinguishingsignsTask;
import com.dorvenex.mobile.data.tasks.ReadOwnerTask;
import com.dorvenex.mobile.data.tasks.ReadRemindersTask;
import com.dorvenex.mobile.data.tasks.ReadVetTask;
import com.dorvenex.mobile.data.tasks.ReadWeightmeasuresTask;
import com.dorvenex.mobile.data.tasks.UpdatePetTask;
import com.dorvenex.mobile.interfaces.CameraListener;
import com.dorvenex.mobile.presentation.fragments.CameraPopupFragment;
import com.dorvenex.mobile.presentation.fragments.DatePickerDialogFragment;
import com.dorvenex.mobile.presentation.fragments.DatePickerLockedDialogFragment;
import com.dorvenex.mobile.presentation.fragments.GenericPopupFragment;
import com.dorvenex.mobile.utils.AnalyticsConstants;
import com.dorvenex.mobile.utils.AsyncURLImage.AsyncImageUtils;
import com.dorvenex.mobile.utils.AsyncURLImage.MediaUtils;
import com.dorvenex.mobile.utils.DateUtils;
import com.dorvenex.mobile.utils.FontUtils;
import com.dorvenex.mobile.utils.PopupUtils;
import com.dorvenex.mobile.utils.PrefUtils;
import com.dorvenex.mobile.utils.StringUtils;
import com.dorvenex.mobile.utils.WeightUtils;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.zalveza.tkmbusiness.datatasks.DataTask;
import com.zalveza.tkmbusiness.utils.UserPrefUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Every data task started here receives this activity as both of its first two arguments, and its
 * results come back through the listener callbacks implemented below.
 */
public class AddPetActivity extends CevaBaseActivity implements CameraListener, View.OnClickListener,
        CreatePetTask.CreatePetListener, UpdatePetTask.UpdatePetListener,
        CreateWeightmeasureTask.CreateWeightmeasureListener, ReadWeightmeasuresTask.ReadWeightmeasuresListener,
        ReadDistinguishingsignsTask.ReadDistinguishingsignsListener,
        CreateDistinguishingsignTask.CreateDistinguishingsignListener, DeletePetTask.DeletePetListener,
        ReadOwnerTask.ReadOwnerListener, ReadVetTask.ReadVetListener,
        DeleteDistinguishingsignTask.DeleteDistinguishingsignListener,
        DeleteWeightmeasureTask.DeleteWeightmeasureListener, DeleteReminderTask.DeleteReminderListener,
        ReadRemindersTask.ReadRemindersListener, GenericPopupFragment.GenericPopupListener,
        GenericPopupFragment.DoubleBtnsPopupListener {
    /**
     * Tag on the picture button while it shows only a default picture. The kind picker swaps in
     * the kind's default image only while this tag is set, so a chosen photo is never replaced.
     */
    private final static String NOT_SET_PICTURE_TAG = "pictureNotSet";
	/**
	 * Set once a real picture is shown, either by notifyPictureSuccess or by the asynchronous load
	 * in loadPet.
	 */
	private final static String SET_PICTURE_TAG = "pictureSet";
	
	/**
	 * Fewest sign rows kept on screen. Unchecking the only remaining row clears its text instead
	 * of removing it, so at least one input row stays visible.
	 */
	private final static int MIN_DISTINCTIVE_SIGNS_FIELDS = 1;

	/**
	 * Request code : find a vet screen
	 */
	private static final int REQUEST_CODE_FIND_A_VET = 1;

    /**
     * Used when the device has no camera feature and the gallery picker is started directly;
     * onActivityResult copies the picked image to a temporary JPEG.
     */
    public static final int REQUEST_CODE_PICK_PICTURE = 2;

	/**
	 * Extra key that carries the pet to edit; its presence switches the screen into edit mode in
	 * init and in sendAnalyticsNotification.
	 */
	private static final String BUNDLE_PET = "bundlePetId";

	/**
	 * Bundle id
	 */
	public static final String BUNDLE_VET = "bundleVet";

	/**
	 * Bundle id
	 */
	public static final String INTENT_ID_VET = "idVet";
	/**
	 * Form widgets, looked up once in initializeClassAttributes; none of these may be used before
	 * init runs.
	 */
	private EditText petName;
	private RadioButton maleRadioButton;
	private RadioButton yesNeuteredRadioButton;
	private EditText weightEditText;
	private EditText tatooEditText;
	private EditText electroncIdEditText;
	private EditText commentEditText;
	private ImageButton petPicture;
	private Button selectKindButton;
	private Button findAVetButton;
	private Button selectBreedButton;
	private Button selectBreedsGroup;
	private Button selectDateOfBirth;
	private Button saveButton;
	private Button removeButton;
	/**
	 * Breed and breed group widgets exist only while their cells are inflated. They are set back
	 * to null when the cells are removed, and the validation and reset code use that null to skip
	 * them.
	 */
	private TextView breedTextView;
	private TextView breedsGroupTextView;

	private TextView tvPicture;
	private TextView tvName;
	private TextView tvKind;
	private TextView tvBirthday;

	/**
	 * Single pet object shared by all pickers and callbacks: it is taken from the intent or newly
	 * built in init, and createPetSuccess and updatePetSuccess replace it with the stored result.
	 */
	private Pet pet;
	/**
	 * Set only by a successful owner read; it stays null when the user has no login or the read
	 * fails, and gatherActivityData then keeps the pet's own owner value.
	 */
	private Owner owner;
	/**
	 * Vet id written to the pet on save: 0 until loadPet copies the pet's vet or the find-a-vet
	 * screen returns one.
	 */
	private int selectedVetId = 0;
	private LinearLayout distinctiveSignsList;

	/**
	 * True when a pet came in the intent. It selects edit-only setup in init and stops
	 * finishWithoutSaving from deleting the pet's picture file.
	 */
	private boolean editMod;

	/**
	 * Maps each sign row view that was checked (or loaded from storage) to the text it held at
	 * that moment. Later edits to a checked row's text are not reflected here, and its values are
	 * what createDistinguishingsign saves.
	 */
	private Map<View, String> distinctiveSignLayoutPosition;

	/**
	 * Signs read from storage, keyed by their value, so two stored signs with the same text keep
	 * only the last one. createDistinguishingsign uses it to skip values already stored, and the
	 * removal logic uses it to delete only signs that exist.
	 */
	private Map<String, Distinguishingsign> initialDistinguisingSigns;
	/**
	 * Lists filled by the asynchronous reads in edit mode and used only by notifyDismiss2 to
	 * delete the pet's records; they stay null if deletion is confirmed before the reads return.
	 */
	private List<Weightmeasure> petWeigthMeasure;

	private List<Distinguishingsign> petDistinguishingSigns;

    /**
     * Stored signs whose rows the user removed, keyed by value. A value typed and checked again is
     * taken back out, so it is not deleted on save.
     */
    private Map<String, Distinguishingsign> distinguishingSignsToRemove;


    /**
     * Set on the first valid save and never cleared, so repeated taps cannot start a second create
     * or update while the first is pending; the button is disabled at the same time.
     */
    protected boolean saveButtonClicked;


    /**
     * Default picture resource for each kind key, parsed from a string array; loadPet and the kind
     * picker look up pet.kind in it.
     */
    private Map<String, Integer> defaultPictures;
	private static String TAG = AddPetActivity.class.getName();

	/**
	 * Intent for creating a new pet; without the pet extra, init builds a fresh pet and the screen
	 * is in create mode.
	 */
	public static Intent newInstance(Context from) {
    	return new Intent(from, AddPetActivity.class);
    }
    
    /**
     * Intent for editing the given pet; the pet is put in as a Serializable extra and read back in
     * init and sendAnalyticsNotification.
     */
    public static Intent newInstance(Context from, Pet pet) {
    	Intent intent = newInstance(from);
    	intent.putExtra(BUNDLE_PET, pet);
    	return intent;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.activity_add_a_pet);
    	
    	/* Read owner if needed */
    	if (UserPrefUtils.hasLogin(this)) {
    		// With a login, init is deferred until the owner read calls readOwnerSuccess, or
    		// webserviceError if it fails, so the form is empty until then.
    		OwnerProvider.read(this, this);
    	} else {
    		init();
    	}
        // The overlay is shown only on the first visit, and the flag is set right after starting
        // it, so it is never shown again even if the user leaves it early.
        if(PrefUtils.isFirstLaunch(this, "ADD_A_PET_FIRSTLAUNCH")){
            Intent intentOverlay = OverlayActivity.newInstance(this, R.layout.overlay_add_a_pet);
            startActivity(intentOverlay);
            PrefUtils.setFirstLaunchDone(this, "ADD_A_PET_FIRSTLAUNCH");
        }
    }


	/**
	 * Builds the form once the owner question is settled; it must run only once, since it
	 * re-creates the view lookups, maps and listeners.
	 */
	private void init() {
		pet = (Pet) getIntent().getSerializableExtra(BUNDLE_PET);
    	// A pet passed in the intent means edit mode; in that case pet stays the intent's instance
    	// and is filled from the form on save.
    	editMod = pet != null;

    	
    	initializeClassAttributes(pet);


        applyFontOnFields();

    	if (editMod) {
            /* Edit a pet */
    		VetProvider.read(this, this, pet.vet);
    		loadPet();
            addRemoveListener();
            WeightmeasureProvider.read(this, this, pet.id);
            // The trailing empty sign row is added by readDistinguishingsignsSuccess, so in edit
            // mode no sign row exists until this read returns.
            DistinguishingsignProvider.read(this, this, pet.id);
    	} else {
            /* New pet */
            pet = new Pet(PetDatabase.getInstance(this));
            // A new pet starts with exactly one blank sign row.
            addDistinctiveSignField();
    	}

    	addSaveListenner();
    	loadOrTakePictureListener();
    	addFindAVetListener();
    	addKindSelectionListener();
    	addDateOfBirthListener();
	}

	/**
	 * Looks up every fixed widget and resets the per-screen maps; the breed widgets are not looked
	 * up here because they are inflated on demand.
	 */
	private void initializeClassAttributes(Pet pet) {
		distinctiveSignsList = (LinearLayout) findViewById(R.id.add_a_pet_lv_add_sign_container);
    	distinctiveSignLayoutPosition = new HashMap<>();
    	
    	petName = (EditText) findViewById(R.id.add_a_pet_et_name);
    	maleRadioButton = (RadioButton) findViewById(R.id.add_a_pet_rb_gender_male);
    	yesNeuteredRadioButton = (RadioButton) findViewById(R.id.add_a_pet_rb_neutered_yes);
    	weightEditText = (EditText) findViewById(R.id.add_a_pet_et_weight);
    	tatooEditText = (EditText) findViewById(R.id.add_a_pet_et_tatoo);
    	commentEditText = (EditText) findViewById(R.id.add_a_pet_et_comment);
    	petPicture = (ImageButton) findViewById(R.id.add_a_pet_ib_add_picture);
    	electroncIdEditText = (EditText) findViewById(R.id.add_a_pet_et_id);
    	selectKindButton = (Button) findViewById(R.id.add_a_pet_b_kind);
    	findAVetButton = (Button) findViewById(R.id.add_a_pet_b_find_a_vet);
    	selectDateOfBirth = (Button) findViewById(R.id.add_a_pet_b_birthday);
    	saveButton = (Button) findViewById(R.id.add_a_pet_b_save_new);
        removeButton = (Button) findViewById(R.id.add_a_pet_b_remove);


    	tvPicture = (TextView) findViewById(R.id.add_a_pet_tv_picture_label);
    	tvName = (TextView) findViewById(R.id.add_a_pet_tv_name);
    	tvKind = (TextView) findViewById(R.id.add_a_pet_tv_kind);
    	tvBirthday = (TextView) findViewById(R.id.add_a_pet_tv_birthday);

    	// Starts as not set, so choosing a kind shows that kind's default picture until a real
    	// picture is set.
    	petPicture.setTag(NOT_SET_PICTURE_TAG);

        distinguishingSignsToRemove = new HashMap<String, Distinguishingsign>();

        initialDistinguisingSigns = new HashMap<String, Distinguishingsign>();

    	defaultPictures = StringUtils.parseStringArrayDrawablesToHashMap(this, R.array.my_pets_default_background);

	}


	/**
	 * Shown only in edit mode. Tapping it opens a two-button confirmation whose confirming button
	 * arrives as notifyDismiss2.
	 */
	private void addRemoveListener() {
        removeButton.setVisibility(View.VISIBLE);
        removeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GenericPopupFragment
                        .show(getSupportFragmentManager(), R.string.generic_remove,
                                R.string.pet_info_remove_pet_confirmation, AddPetActivity.this, AddPetActivity.this);
			}
		});
    }


    /**
     * Dismissing single-button information popups needs no action.
     */
    @Override
    public void notifyDismiss() {

    }

    /**
     * Confirmed deletion. Weight measures and signs are deleted only if their reads have already
     * returned, and the pet itself is deleted later, in readRemindersSuccess.
     */
    @Override
    public void notifyDismiss2() {
        EasyTracker.getInstance(this).send(MapBuilder.createEvent(AnalyticsConstants.GA_EVENT_PET,
                AnalyticsConstants.GA_EVENT_ACCOUNT, AnalyticsConstants.GA_EVENT_DELETE_PET, null).build());
        if (petWeigthMeasure != null) {
            for (Weightmeasure currentWeightMeasure : petWeigthMeasure) {
                WeightmeasureProvider.delete(this, this, currentWeightMeasure);
            }
        }
        if (petDistinguishingSigns != null) {
            for (Distinguishingsign currentDistinguishingSign : petDistinguishingSigns) {
                DistinguishingsignProvider.delete(this, this, currentDistinguishingSign);
            }
        }


        /* Get reminders to be delete */
        ReminderProvider.read(this, this, pet.id);
    }

    /**
     * The error colours are reset before validation, so only the fields that are still missing
     * turn red.
     */
    private void addSaveListenner() {
    	saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetErrorsFields();
				// Check mandatory fields
                if (isMandatoryFilled() && ! saveButtonClicked) {
                    saveButtonClicked = true;
                    saveButton.setEnabled(false);
					gatherActivityData();

					// An id of Integer.MIN_VALUE is taken to mean the pet has not been stored yet;
					// an edited pet from the intent goes through update. Both paths use the
					// LOCAL_ONLY strategy.
					if (pet.id == Integer.MIN_VALUE) {
						// Create
                        PetProvider.create(AddPetActivity.this, AddPetActivity.this, Thread.MAX_PRIORITY, DataTask.DataStrategy.LOCAL_ONLY, pet);

                        // Analytics
                        EasyTracker.getInstance(AddPetActivity.this).send(MapBuilder.createEvent(AnalyticsConstants.GA_EVENT_PET,
                                AnalyticsConstants.GA_EVENT_ACCOUNT, AnalyticsConstants.GA_EVENT_ADD_PET, null).build());

                    } else	 {
						// Edit

                        PetProvider.update(AddPetActivity.this, AddPetActivity.this, Thread.MAX_PRIORITY, DataTask.DataStrategy.LOCAL_ONLY, pet);

                        // Analytics
                        EasyTracker.getInstance(AddPetActivity.this).send(MapBuilder.createEvent(AnalyticsConstants.GA_EVENT_PET,
                                AnalyticsConstants.GA_EVENT_ACCOUNT, AnalyticsConstants.GA_EVENT_EDIT_PET, null).build());

                    }
                }

			}
		});
    }


    /**
     * Reports success to the caller and closes; the create, update and delete callbacks all end
     * here.
     */
    private void activityEnd() {
        setResult(RESULT_OK);
        finish();
    }


    /**
	 * Gather the activity data
	 */
	private void gatherActivityData() {
		/* General */
    	pet.name = petName.getText().toString();
    	// Gender is read only from the male button, so any state other than male checked is saved
    	// as female.
    	pet.gender = maleRadioButton.isChecked() ? "male"
    			: "female";
    	pet.neutered = yesNeuteredRadioButton.isChecked();
    	pet.tatoo =  tatooEditText.getText().toString();
    	pet.electronic_id = electroncIdEditText.getText().toString();
    	pet.comment = commentEditText.getText().toString();
    	// Without an owner the pet keeps its stored owner, 0 for a new pet. Kind, breed, breed group
    	// and birth date are written to pet directly by their pickers, not here.
    	pet.owner = owner == null ? pet.owner : owner.id;
    	// Overwrites the pet's vet with selectedVetId, which is 0 for a new pet unless a vet was
    	// picked.
    	pet.vet = selectedVetId;
	}
	
	/**
	 * Load a pet if there is available one to EDIT
	 */
	private void loadPet() {
		// Used only in edit mode, so pet.name must be non-null here.
		updateTitle(pet.name.toUpperCase(Locale.getDefault()));
    	
    	/* General */
    	petName.setText(pet.name);
    	selectedVetId = pet.vet;

        /** Kind and breed */
    	Map<String, String> kindMap = StringUtils.parseStringArrayToHashMap(this, R.array.my_pets_kind);
    	// kindMap maps stored kind keys to their display labels; the button shows the label for
    	// pet.kind.
    	selectKindButton.setText(kindMap.get(pet.kind));
    	if (pet.breed != null) {
    		// The breed cell is inflated only when the pet has a breed, and its default prompt
    		// text is then replaced by the stored breed's label.
    		addBreedListenner();
    		Map<String, String> breedsMap = StringUtils.parseStringArrayToHashMap(this, R.array.my_dogs_breed);
    		selectBreedButton.setText(breedsMap.get(pet.breed));
    	}
    	if (pet.breed_group != null) {
    		// Same for the breed group cell, which exists only when a breed group was stored.
    		addBreedsGroupListenner();
    		Map<String, String> breedGroupMap = StringUtils.parseStringArrayToHashMap(this, R.array.my_pets_breeds_group);
    		selectBreedsGroup.setText(breedGroupMap.get(pet.breed_group));
    	}

    	selectDateOfBirth.setText(DateUtils.convertDateAccordingLocaleFulldate(this, pet.birth_date));
    	
    	/* Gender */
    	String gender = pet.gender;
    	// Both radio buttons are set explicitly, so a gender other than male or female leaves both
    	// unchecked.
    	maleRadioButton.setChecked(gender.equals("male"));
    	((RadioButton)findViewById(R.id.add_a_pet_rb_gender_female))
    		.setChecked(gender.equals("female"));
    	
    	/* Neutered */
    	boolean neutered = pet.neutered;
    	yesNeuteredRadioButton.setChecked(neutered);
    	((RadioButton)findViewById(R.id.add_a_pet_rb_neutered_no))
    		.setChecked(!neutered);
    	
    	/** Others informations */
    	tatooEditText.setText(pet.tatoo == null ? "" : pet.tatoo);
    	electroncIdEditText.setText(pet.electronic_id == null ? "" : pet.electronic_id);
    	commentEditText.setText(pet.comment == null ? "" : pet.comment);
    	// Picture
        int picture = defaultPictures.get(pet.kind);
    	if(pet.picture != null){
            // The loader receives SET_PICTURE_TAG, so once a stored picture is shown, picking a
            // kind no longer replaces it.
            AsyncImageUtils.loadUriIntoImageContainerAndScale(petPicture, pet.picture, picture, ImageView.ScaleType.CENTER_CROP, SET_PICTURE_TAG);
    	}else{
    		petPicture.setImageResource(picture);
    	}
	}
	
	/**
	 * Check all mandatory fields
	 * 
	 * @return
	 * 		true if the field are filled
	 */
	private boolean isMandatoryFilled() {
		// Collects the labels of every missing field so that all of them turn red together, not
		// only the first one.
		List<TextView> labelFieldEmpty = new ArrayList<TextView>();
		boolean mandatoryFilled = true;
		/** Check name **/
		if (petName.getText().toString().equals("")) {
			labelFieldEmpty.add(tvName);
			mandatoryFilled = false;
		}
		// The kind counts as missing while the button still shows its prompt text; a picked kind
		// replaces that text in displayHideBreed.
		if (selectKindButton.getText().toString().equals(getString(R.string.pet_info_select_kind))) {
			labelFieldEmpty.add(tvKind);
			mandatoryFilled = false;
		}
		if (pet.birth_date == null) {
			labelFieldEmpty.add(tvBirthday);
			mandatoryFilled = false;
		}
        // Breed and breed group are required only while their selectors exist: for a non-dog kind
        // both are null and skipped. For example, a dog with no breed chosen turns the breed label
        // red.
        if (selectBreedButton != null && pet.breed == null) {
        	labelFieldEmpty.add(breedTextView);
			mandatoryFilled = false;
        }
        if(selectBreedsGroup != null && pet.breed_group == null){
        	labelFieldEmpty.add(breedsGroupTextView);
			mandatoryFilled = false;
        }

		
		if (! mandatoryFilled) {
			printFieldsErrors(labelFieldEmpty);
		}
		return mandatoryFilled;
	}
	
	/**
	 * The picture label is reset together with the others, though isMandatoryFilled never adds it
	 * to the error list.
	 */
	private void resetErrorsFields() {
		Resources res = getResources();
		tvPicture.setTextColor(res.getColor(R.color.add_a_pet_purple_text));
		tvName.setTextColor(res.getColor(R.color.add_a_pet_purple_text));
		tvKind.setTextColor(res.getColor(R.color.add_a_pet_purple_text));
		tvBirthday.setTextColor(res.getColor(R.color.add_a_pet_purple_text));
		
		if (breedTextView  != null) {
			breedTextView.setTextColor(res.getColor(R.color.add_a_pet_purple_text));
		}
		if (breedsGroupTextView != null) {
			breedsGroupTextView.setTextColor(res.getColor(R.color.add_a_pet_purple_text));
		}
	}
	
	/**
	 * Shows a single information popup, then colours each missing field's label red; the next save
	 * tap resets them.
	 */
	private void printFieldsErrors(List<TextView> errorsTextView) {
		showInformationPopup(R.string.generic_error, R.string.form_mandatory_field_error_message);
		for (TextView view : errorsTextView) {
			view.setTextColor(Color.RED);
		}
	}
	
	private void showInformationPopup(int title, int message) {
		GenericPopupFragment.show(getSupportFragmentManager(),title, message);
	}
	
	/**
	 * Add a listenner for add a personnal distinctive sign field 
	 */
	private void addDistinctiveSignListener(View newView) {
		newView.findViewById(R.id.add_a_pet_tb_add_sign)
			.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ToggleButton refView = (ToggleButton) v;
					
					View fullFieldView = (View) v.getParent();
					EditText distinctiveSignInput = (EditText) fullFieldView
							.findViewById(R.id.add_a_pet_et_distinctive_sign);
					
					if (refView.isChecked()) {
						String distinctiveSignEntered = distinctiveSignInput.getText().toString();
						// Blank or whitespace-only text is refused: the toggle is unchecked again
						// and an error popup is shown.
						if (! distinctiveSignEntered.trim().equals("")) {
							// The text is captured now, so edits made after checking are not
							// saved. A row checked twice simply overwrites its own map entry.
							distinctiveSignLayoutPosition.put(fullFieldView, distinctiveSignEntered);
							// A stored sign removed and then typed again is kept.
							distinguishingSignsToRemove.remove(distinctiveSignEntered);
							View newField = addDistinctiveSignField();
							newField.requestFocus();
						} else {
							refView.setChecked(false);
							showInformationPopup(R.string.generic_error, R.string.pet_info_add_sign_error);
						}
					} else {
						// For example, with one row left, unchecking clears its text; its map
						// entry, if any, stays in place.
						if (distinctiveSignsList.getChildCount() <= MIN_DISTINCTIVE_SIGNS_FIELDS) {
							/* Clear the field */
							distinctiveSignInput.setText("");
						} else {
							/* Remove the field */
							removeDistinctiveSignField(fullFieldView);
						}
					}
				}
			});
	}
	
	/**
	 * Only stored signs matter here, because unsaved rows disappear simply by dropping their map
	 * entry. The lookup must come before the entry is removed below.
	 */
	private void removeDistinctiveSignField(View fieldViewToRemove) {
        String signName = distinctiveSignLayoutPosition.get(fieldViewToRemove);

        // Only signs already stored need to be deleted on save
        if(initialDistinguisingSigns != null && initialDistinguisingSigns.containsKey(signName)){
            distinguishingSignsToRemove.put(signName, initialDistinguisingSigns.get(signName));
        }
		distinctiveSignLayoutPosition.remove(fieldViewToRemove);
		distinctiveSignsList.removeView(fieldViewToRemove);
	}
	
	/**
	 * Inflates one sign row, appends it at the bottom of the list and wires its toggle. It is
	 * returned so callers can focus it or pre-fill it.
	 */
	private View addDistinctiveSignField() {
		View distinctiveSignField = getLayoutInflater().inflate(R.layout.add_a_pet_distinctive_sign_line, null);
		
		FontUtils.applyFontWithName(this,
				distinctiveSignField.findViewById(R.id.add_a_pet_tv_distinctive_sign),
				"fonts/" + "arial_bold.ttf");
		
		distinctiveSignsList.addView(distinctiveSignField);
		addDistinctiveSignListener(distinctiveSignField);
		return distinctiveSignField;
	}
	
	/**
	 * Opens the locked date picker, starting on the stored birth date or today. The chosen ISO
	 * date is written straight into pet.birth_date and also shown in the locale's full date
	 * format.
	 */
	private void addDateOfBirthListener() {
		selectDateOfBirth.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DatePickerDialogFragment datePickerFragment = new DatePickerLockedDialogFragment();
		        Bundle arguments = new Bundle();
		        // The delegate travels in the fragment's argument bundle, so it must be
		        // Serializable, hence the serialVersionUID.
		        arguments.putSerializable("delegate_key", new DatePickerDialogFragment.DatePickerDelegate() {
					private static final long serialVersionUID = 1L;

					@Override
		        	public void notifyDateSet(String date) {
		        		selectDateOfBirth.setText(DateUtils.convertDateAccordingLocaleFulldate(AddPetActivity.this, date));
		        		pet.birth_date = date;
		        	}
		        });
		        if (pet.birth_date == null) {
		        	arguments.putString("date", DateUtils.getNowDateInISO8601(AddPetActivity.this));
		        } else {
		        	arguments.putString("date", pet.birth_date);
		        }
		        
		        arguments.putBoolean("locked", true);
		        datePickerFragment.setArguments(arguments);
		        datePickerFragment.show(getSupportFragmentManager(), "datePicker");
			}
		});
	}
	
	/**
	 * Opens a popup listing kinds as key-to-label entries. Choosing one rebuilds the breed cells,
	 * then stores the key in pet.kind.
	 */
	private void addKindSelectionListener() {
		selectKindButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Dialog kindListDialog = new Dialog(AddPetActivity.this, R.style.PopupTheme);
				kindListDialog.setContentView(R.layout.layout_generic_popup);
				PopupUtils.initialisePopup(kindListDialog, getString(R.string.pet_info_select_kind));
				Map<String, String> petKindsMap = StringUtils.parseStringArrayToHashMap(AddPetActivity.this, R.array.my_pets_kind);
				final ListView kindsListView = PopupUtils.buildSimpleListView(AddPetActivity.this, petKindsMap , kindListDialog);

                kindsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						@SuppressWarnings("unchecked")
						Map.Entry<String, String> selectedFromList = (Map.Entry<String, String>) kindsListView.getItemAtPosition(position);
						
						/* Display/Hide Breed */
						displayHideBreed(selectedFromList.getValue());
						
						pet.kind = selectedFromList.getKey();
						
						// set default picture if none was set
						if(petPicture.getTag().toString().equals(NOT_SET_PICTURE_TAG)){
							// Relies on every kind key having an entry in defaultPictures; the
							// lookup result is unboxed to an int.
							petPicture.setImageResource(defaultPictures.get(pet.kind));
						}
						kindListDialog.dismiss();
					}
				});
				kindListDialog.show();
			}
		});
	}
	
	/**
	 * Inflates the breed cell into its container and wires a picker over the dog breeds. Callers
	 * must remove any earlier cell first (removeBreedAndBreedsGroupView), or two cells would be
	 * stacked.
	 */
	private void addBreedListenner() {
		/** Create the view */
		View breedView = getLayoutInflater().inflate(R.layout.layout_add_a_pet_breed_cell, null);
		applyFontOnBreedView(breedView);
		
		/** Configuration */
		breedTextView = (TextView) breedView.findViewById(R.id.layout_add_a_pet_tv_label);
        breedTextView.setText(R.string.pet_info_breed);
		selectBreedButton =((Button) breedView.findViewById(R.id.layout_add_a_pet_b_selector));
		selectBreedButton.setText(R.string.pet_info_select_breed);
		
		selectBreedButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Dialog selectBreedDialog = new Dialog(AddPetActivity.this, R.style.PopupTheme);
				selectBreedDialog.setContentView(R.layout.layout_generic_popup);
				PopupUtils.initialisePopup(selectBreedDialog, getString(R.string.pet_info_select_breed));
				
				Map<String, String> dogBreedsMap = StringUtils.parseStringArrayToHashMap(AddPetActivity.this, R.array.my_dogs_breed);
				final ListView breedsListView = PopupUtils.buildSimpleListView(AddPetActivity.this, dogBreedsMap, selectBreedDialog);
                breedsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						@SuppressWarnings("unchecked")
						Map.Entry<String, String> selectedFromList = (Map.Entry<String, String>) breedsListView.getItemAtPosition(position);
						
						// Runs before pet.breed is set, and it always clears pet.breed_group, so
						// changing the breed drops a previously picked group.
						displayHideBreedsGroup(selectedFromList.getValue());
						
						pet.breed = selectedFromList.getKey();
						selectBreedDialog.dismiss();
					}
				});
				selectBreedDialog.show();
			}
		});
		
		/** Add to the view */
		RelativeLayout breedContainer = (RelativeLayout) findViewById(R.id.add_a_pet_v_breed);
		breedContainer.addView(breedView);
	}

	/**
	 * The breed group selector is rebuilt only for the breed whose label equals R.string.BRD000;
	 * for any other breed the group cell is removed and its value cleared.
	 */
	private void displayHideBreedsGroup(String selectedBreed) {
		if (selectedBreed.equals(getString(R.string.BRD000))) {
			removeBreedsGroupView();
			addBreedsGroupListenner();
		} else {
			removeBreedsGroupView();
		}
		
		selectBreedButton.setText(selectedBreed);
	}
	
	/**
	 * Inflates the breed group cell. Unlike the other pickers, its list shows plain labels from a
	 * sorted value array.
	 */
	private void addBreedsGroupListenner() {
		/** Create the view */
		View breedsGroupView = getLayoutInflater().inflate(R.layout.layout_add_a_pet_breed_cell, null);
		applyFontOnBreedView(breedsGroupView);
		
		/** Configuration */
		breedsGroupTextView = (TextView) breedsGroupView.findViewById(R.id.layout_add_a_pet_tv_label);
        breedsGroupTextView.setText(R.string.pet_info_breed_group);
		selectBreedsGroup =((Button) breedsGroupView.findViewById(R.id.layout_add_a_pet_b_selector));
		selectBreedsGroup.setText(R.string.pet_info_select_breed_group);
		
		selectBreedsGroup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Dialog breedsGroupDialog = new Dialog(AddPetActivity.this, R.style.PopupTheme);
				breedsGroupDialog.setContentView(R.layout.layout_generic_popup);
				PopupUtils.initialisePopup(breedsGroupDialog, getString(R.string.pet_info_select_breed_group));
				
				final ListView breedsGroupView = PopupUtils.buildSimpleListView(AddPetActivity.this, getResources().getStringArray(R.array.my_pets_breeds_group_sorted_value), breedsGroupDialog);
                breedsGroupView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						String selectedFromList = (String) breedsGroupView.getItemAtPosition(position);
						selectBreedsGroup.setText(selectedFromList);
						
						String[] breedsGroupKeyTable = getResources().getStringArray(R.array.my_pets_breeds_group_sorted_key);
						// The key comes from a parallel sorted key array at the same position, so
						// both arrays must keep the same order and length; for example, label
						// index 2 stores key index 2.
						pet.breed_group = breedsGroupKeyTable[position];
						breedsGroupDialog.dismiss();
					}
				});
				breedsGroupDialog.show();
			}
		});
		
		/** Add to the view */
		RelativeLayout breedContainer = (RelativeLayout) findViewById(R.id.add_a_pet_v_breeds_group);
		breedContainer.addView(breedsGroupView);
	}
	
	private void applyFontOnBreedView(View breedView) {
		FontUtils.applyFontWithName(this,
				breedView.findViewById(R.id.layout_add_a_pet_tv_label),
				"fonts/" + "arial_bold.ttf");
		
		FontUtils.applyFontWithName(this,
				breedView.findViewById(R.id.layout_add_a_pet_b_selector),
				"fonts/" + "arial.ttf");
	}
	
	/**
	 * The chosen vet comes back in onActivityResult under BUNDLE_VET.
	 */
	private void addFindAVetListener() {
    	findAVetButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivityForResult(FindAVetActivity.newInstance(AddPetActivity.this, pet), REQUEST_CODE_FIND_A_VET);
			}
		});
    }

	/**
	 * Allow to load a picture with the camera or to load a picture from the gallery
	 */
	private void loadOrTakePictureListener() {
		petPicture.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With a camera, the popup fragment handles camera or gallery and reports through
				// notifyPictureSuccess; without one, the gallery picker result is copied in
				// onActivityResult.
				if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
					CameraPopupFragment f = new CameraPopupFragment();
				    f.show(getSupportFragmentManager(), "dialog");        
				} else {					
					Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
					photoPickerIntent.setType("image/*");
					startActivityForResult(photoPickerIntent, REQUEST_CODE_PICK_PICTURE);
				}				
			}
		});
	}
	
	/**
	 * Compares the chosen display label, not the key, with the dog label, so the breed cell
	 * appears only for that label; the kind button then shows the label.
	 */
	private void displayHideBreed(String selectedKind) {
		if (selectedKind.equals(getString(R.string.pet_kind_dog))) {
			removeBreedAndBreedsGroupView();
			addBreedListenner();
		} else {
			removeBreedAndBreedsGroupView();
		}
		
		selectKindButton.setText(selectedKind);
	}
	
	/**
	 * Nulling the widget fields tells validation and error reset that the breed cells are gone,
	 * and nulling pet.breed keeps an old breed from being saved under a new kind.
	 */
	private void removeBreedAndBreedsGroupView() {
		breedTextView = null;
		selectBreedButton = null;
		pet.breed = null;
		((RelativeLayout) findViewById(R.id.add_a_pet_v_breed)).removeAllViews();
		
		removeBreedsGroupView();
	}
	
	private void removeBreedsGroupView() {
		breedsGroupTextView = null;
		selectBreedsGroup = null;
		pet.breed_group = null;
		((RelativeLayout) findViewById(R.id.add_a_pet_v_breeds_group)).removeAllViews();
	}

    /**
     * Only the action bar's back image is wired to this listener, in customizeActionBar.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ab_left_image:
                finishWithoutSaving();
                break;
        }
    }

    /**
     * A picture file created while adding a new pet is deleted, because no pet will refer to it.
     * In edit mode the file is kept, since pet.picture may be the stored picture.
     */
    private void finishWithoutSaving() {
        if (!editMod && pet != null && pet.picture != null) {
            MediaUtils.removeImage(pet.picture);

        }
        finish();
        overridePendingTransition(R.anim.no_anim, R.anim.modal_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back runs the same cleanup as the header button, and super.onKeyDown still receives the
        // event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithoutSaving();
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Hides the right action bar image and turns the left one into a back-down button, routed
     * through onClick.
     */
    @Override
	protected void customizeActionBar() {
		View v = actionBar.getCustomView();
    	v.findViewById(R.id.ab_right_image).setVisibility(View.INVISIBLE);
    	ImageButton btnBack = (ImageButton) v.findViewById(R.id.ab_left_image);
    	btnBack.setImageResource(R.drawable.btn_header_back_down);
        btnBack.setOnClickListener(this);
	}

	@Override
	protected String getCevaTitle() {
    	return getString(R.string.add_a_pet_title);
	}
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	
		// Cancelled or failed results are ignored, so the current vet and picture stay as they
		// are.
		if(resultCode == RESULT_OK){
            Vet vet = null;
            switch (requestCode) {
                case REQUEST_CODE_FIND_A_VET:
                    if (data != null && data.hasExtra(BUNDLE_VET)) {
                        vet = (Vet) data.getSerializableExtra(BUNDLE_VET);
                        // Only the button text and selectedVetId change here; the pet's vet field
                        // is updated from selectedVetId on save.
                        findAVetButton.setText(vet.full_name);
                        selectedVetId = vet.id;
                    }
                    break;
                case REQUEST_CODE_PICK_PICTURE:
                    // No camera: the picked picture is saved as the camera popup's gallery path does.
                    try {
                        String path = MediaUtils.createTempImageFile().getAbsolutePath();
                        ParcelFileDescriptor pfd = getContentResolver().openFileDescriptor(data.getData(), "r");
                        Bitmap image = BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor());
                        // The descriptor is closed after decoding and before the bitmap is
                        // written, so it is not held open during the save.
                        pfd.close();
                        MediaUtils.saveBitmap(image, path, Bitmap.CompressFormat.JPEG);
                        notifyPictureSuccess(path);
                    } catch (IOException e) {
                        showInformationPopup(R.string.generic_error, R.string.gallery_image_ko);
                    }
                    break;
                default:
                    break;
            }
        }
    }
	
	/**
	 * Applies the regular font to every fixed field and button, and walks the two radio groups
	 * deeply so each radio button gets it too.
	 */
	private void applyFontOnFields() {
		// Pet general
    	FontUtils.applyFontWithName(getApplicationContext(), petName, "fonts/" + "arial.ttf");
    	FontUtils.applyFontWithName(getApplicationContext(), findAVetButton, "fonts/" + "arial.ttf");
    	FontUtils.applyFontWithName(getApplicationContext(), selectKindButton, "fonts/" + "arial.ttf");
    	FontUtils.applyFontWithName(getApplicationContext(), selectDateOfBirth, "fonts/" + "arial.ttf");
    	
    	// Other informations
    	FontUtils.applyFontWithName(getApplicationContext(), weightEditText, "fonts/" + "arial.ttf");
    	FontUtils.applyFontWithName(getApplicationContext(), tatooEditText, "fonts/" + "arial.ttf");
    	FontUtils.applyFontWithName(getApplicationContext(), electroncIdEditText, "fonts/" + "arial.ttf");
    	FontUtils.applyFontWithName(getApplicationContext(), commentEditText, "fonts/" + "arial.ttf");
    	
    	// Button save
    	FontUtils.applyFontWithName(getApplicationContext(), saveButton, "fonts/" + "arial.ttf");
        FontUtils.applyFontWithName(getApplicationContext(), removeButton, "fonts/" + "arial.ttf");

    	// Radio button
    	FontUtils.applyFontDeeplyWithName(getApplicationContext(), findViewById(R.id.add_a_pet_rg_gender), "fonts/" + "arial.ttf");
    	FontUtils.applyFontDeeplyWithName(getApplicationContext(), findViewById(R.id.add_a_pet_rg_neutered), "fonts/" + "arial.ttf");
	}

	/**
	 * Sends the screen view on each start, including when returning from the vet or picture
	 * screens.
	 */
	@Override
	protected void onStart(){
		super.onStart();
		
		sendAnalyticsNotification();
	}
	
	private void sendAnalyticsNotification() {
		// Read from the intent as init does: with a login, init runs only after onStart.
		if (getIntent().getSerializableExtra(BUNDLE_PET) != null) {
			// Edit a pet
    		EasyTracker.getInstance(this).set("&cd", AnalyticsConstants.GA_SCREEN_EDIT_PET);
    	} else {
            /* New pet */
    		EasyTracker.getInstance(this).set("&cd", AnalyticsConstants.GA_SCREEN_ADD_PET);
    	}
		
    	EasyTracker.getInstance(this).send(MapBuilder.createAppView().build());
	}

    /* Overriding callbacks. */
	@Override
	public void createPetSuccess(Pet pet) {
        // The pet is replaced by the stored result, so the sign and weight records below use the
        // id it was given.
        this.pet = pet;
        createWeightMeasure();

        createDistinguishingsign(pet);

        // The activity ends right after launching these tasks, without waiting for their
        // callbacks.
        activityEnd();
	}

	@Override
	public void updatePetSuccess(Pet pet) {
        this.pet = pet;
        // Same as creation, plus deletion of any stored signs the user removed; removal runs only
        // on this path.
        createWeightMeasure();

        createDistinguishingsign(pet);
        removeDistinguishingSign();

        activityEnd();
	}

    private void removeDistinguishingSign() {
        // Nothing is deleted when the pet had no stored signs. Each queued sign is checked against
        // the stored map again before deletion.
        if(initialDistinguisingSigns != null && ! initialDistinguisingSigns.isEmpty()) {
            for (Distinguishingsign currentDistinguishingSign : distinguishingSignsToRemove.values()) {
                if (initialDistinguisingSigns.containsKey(currentDistinguishingSign.value)) {
                    DistinguishingsignProvider.delete(this, this, currentDistinguishingSign);
                }
            }
        }
    }


    /**
     * A measure dated now is created whenever the field is non-empty, including when it still
     * holds the value loaded from the latest stored measure. The text is converted from the
     * locale's display format before storing.
     */
    private void createWeightMeasure() {
        String weight = weightEditText.getText().toString();
        if(! weight.isEmpty()){
            Weightmeasure wm = new Weightmeasure(WeightmeasureDatabase.getInstance(this));
            wm.date = DateUtils.getNowDateInISO8601(this);
            wm.pet = pet.id;
            wm.value = WeightUtils.convertWeightModelFromViewAccordingLocale(this, weight);
            WeightmeasureProvider.create(this, this, wm);
        }
    }

    private void createDistinguishingsign(Pet pet) {
        // Creates only values that were not stored before. For example, with stored "scar" and
        // rows "scar" and "spot", only "spot" is created.
        for(String s : distinctiveSignLayoutPosition.values()){
            if(! initialDistinguisingSigns.containsKey(s)) {
                Distinguishingsign sign = new Distinguishingsign(DistinguishingsignDatabase.getInstance(this));

                sign.pet = pet.id;
                sign.value = s;
                DistinguishingsignProvider.create(this, this, sign);
            }
        }
    }

    @Override
    public void createWeightmeasureSuccess(Weightmeasure weightmeasure) {
        // Shows the newly created measure in the weight field.
        setWeightText(weightmeasure);
    }

    @Override
    public void readWeightmeasuresSuccess(List<Weightmeasure> weightmeasures) {
        petWeigthMeasure = weightmeasures;
        // The list is sorted newest first, and only the newest measure is shown; with an empty
        // list the field stays blank.
        if(! weightmeasures.isEmpty()){
            WeightUtils.sortWeightMeasureByDateNewestFirst(weightmeasures);
            setWeightText(weightmeasures.get(0));
        }
    }

    private void setWeightText(Weightmeasure weightmeasure) {
        weightEditText.setText(WeightUtils.getWeightDisplay(this, weightmeasure));
    }

    @Override
    public void readDistinguishingsignsSuccess(List<Distinguishingsign> distinguishingsigns) {
        // Each stored sign becomes a checked row and is recorded as initial, then one blank row is
        // added for new input.
        petDistinguishingSigns = distinguishingsigns;
        if(! distinguishingsigns.isEmpty()){
            for(Distinguishingsign distinguishingSign : distinguishingsigns) {
                addDistinguishingSign(distinguishingSign);
                initialDistinguisingSigns.put(distinguishingSign.value, distinguishingSign );
            }
        }
        addDistinctiveSignField();
    }

    private void addDistinguishingSign(Distinguishingsign distinguishingSign) {
        View newSignView = addDistinctiveSignField();
        EditText inputText = (EditText) newSignView.findViewById(R.id.add_a_pet_et_distinctive_sign);
        ToggleButton button  = (ToggleButton) newSignView.findViewById(R.id.add_a_pet_tb_add_sign);
        // setChecked does not fire the toggle's click listener, so pre-checking here does not
        // append an extra blank row.
        button.setChecked(true);
        inputText.setText(distinguishingSign.value);
        distinctiveSignLayoutPosition.put(newSignView, distinguishingSign.value);
    }

    @Override
    public void createDistinguishingsignSuccess(Distinguishingsign distinguishingSign) {

    }

    @Override
	public void deletePetSuccess() {
		activityEnd();
	}

	@Override
	public void readOwnerSuccess(Owner owner) {
		this.owner = owner;
		// Init now we have the account
		init();
	}

	@Override
	public void readVetSuccess(Vet vet) {
		// Only the label changes; selectedVetId was already set from pet.vet in loadPet.
		Button vetPetButton = (Button) findViewById(R.id.add_a_pet_b_find_a_vet);
		vetPetButton.setText(vet.full_name);
	}

	@Override
	public void webserviceError(DataTask task, boolean isNetworkError,
			int status, String reason) {
		// A failed owner read still builds the form, without an owner; other task errors get no
		// handling here.
		if (task instanceof ReadOwnerTask) {
			init();
		}
	}

    @Override
    public void deleteDistinguishingsignSuccess() {

    }

    @Override
    public void deleteReminderSuccess() {

    }

    @Override
    public void deleteWeightmeasureSuccess() {
        
    }

    @Override
    public void readRemindersSuccess(List<Reminder> reminders) {
        // Each reminder is unscheduled locally before its stored record is deleted.
        for (Reminder currentReminder : reminders) {
            /* Unschedule and delete the reminder */
            CevaApplication.getReminderManager().onReminderDeletedFromServer(this, currentReminder);
            ReminderProvider.delete(this, this, currentReminder);
        }
        // The pet goes once its reminders are unscheduled, as its deletion wipes them.
        PetProvider.delete(this, this, pet);
    }

    @Override
    public void notifyPictureSuccess(String path) {
        // The path goes straight into the pet. It is saved with the pet, or its file is deleted by
        // finishWithoutSaving for an unsaved new pet.
        this.pet.picture = path;
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        petPicture.setImageBitmap(bitmap);
        // Marks the picture as set, so later kind changes keep this image.
        petPicture.setTag(SET_PICTURE_TAG);
        petPicture.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    @Override
    public void ended(DataTask task) {
        Log.d(TAG, "Task ended : " + task);
        // loadingView may be absent, so it is hidden only when present.
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void authenticationError(DataTask task) {
        Log.d(TAG, "Authentication ERROR");
    }

    @Override
    public void resourceDoesNotExist(DataTask task) {
        Log.d(TAG, "Resource does not exist ERROR");
    }
}
