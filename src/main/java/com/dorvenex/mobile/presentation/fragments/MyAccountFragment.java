/*
 * Serves as both the registration form and the account editing screen, depending on whether an
 * owner is held. The owner comes from the arguments or, when a login is stored, from
 * OwnerProvider.read. setUIWithOwner then fills the form and keeps the stored login in step with
 * it. Saving validates the form and then either creates a new owner or, once the SHA-1 of the
 * current password matches, updates the existing one. The task callbacks refresh the form and show
 * errors; after registration they attach locally stored pets to the new owner.
 */
package com.dorvenex.mobile.presentation.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvenex.mobile.R;
import com.dorvenex.mobile.data.databases.OwnerDatabase;
import com.dorvenex.mobile.data.providers.OwnerProvider;
import com.dorvenex.mobile.data.providers.PetProvider;
import com.dorvenex.mobile.data.resources.Owner;
import com.dorvenex.mobile.data.resources.Pet;
import com.dorvenex.mobile.data.tasks.CreateOwnerTask;
import com.dorvenex.mobile.data.tasks.ReadOwnerTask;
import com.dorvenex.mobile.data.tasks.ReadPetsTask;
import com.dorvenex.mobile.data.tasks.UpdateOwnerTask;
import com.dorvenex.mobile.presentation.activities.MainContentFragmentActivity;
import com.dorvenex.mobile.utils.AnalyticsConstants;
import com.dorvenex.mobile.utils.NetworkUtils;
import com.dorvenex.mobile.utils.Sha1EditTextWrapper;
import com.dorvenex.mobile.utils.StringUtils;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.zalveza.tkmbusiness.datatasks.DataTask;
import com.zalveza.tkmbusiness.utils.UserPrefUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MyAccountFragment extends CevaBaseFragment implements View.OnClickListener, TextView.OnEditorActionListener, CreateOwnerTask.CreateOwnerListener, UpdateOwnerTask.UpdateOwnerListener, ReadPetsTask.ReadPetsListener, GenericListDialogFragment.GenericListListener, ReadOwnerTask.ReadOwnerListener {
	
	private static final long serialVersionUID = -4914196749001797258L;
	/**
	 * Argument key under which a caller can pass a ready Owner, which skips the load.
	 */
	public static String BUNDLE_OWNER_KEY = "BUNDLE_OWNER_KEY";
	
	private EditText name;
	private EditText address;
	private EditText zipCode;
	private EditText city;
	private TextView country;
	private EditText phone;
	private EditText email;
	private Sha1EditTextWrapper passwordWrapper;
	private Sha1EditTextWrapper newPasswordWrapper;
	private TextView tvName;
	private TextView tvEmail;
	private TextView tvPassword;
	private TextView tvNewPassword;
	
	private Button save;
	private Button logout;
	
	private Owner owner;
	/**
	 * False until the first setUIWithOwner call; together with owner it decides isRootFragment.
	 */
	private boolean isOwnerLoaded;
	MainContentFragmentActivity activity;
	
	@Override
	protected String getTitle() {
		// Reads the stored login rather than the owner field, so the title switches to my account
		// as soon as a login is saved.
		return activity.getString(UserPrefUtils.hasLogin(activity) ? R.string.menu_my_account : R.string.register_title);
	}
	
	@Override
	public boolean isRootFragment() {
		// False only once loading has finished with no owner, which is the registration form. In
		// that state the left action-bar button opens the login screen instead of the menu.
		return !isOwnerLoaded || owner != null;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activity = (MainContentFragmentActivity) getActivity();
		// Reset on each view creation, so the screen counts as root until the owner is known
		// again.
		isOwnerLoaded = false;
		View v = inflater.inflate(R.layout.fragment_my_account, null);
		
		name = (EditText) v.findViewById(R.id.et_name);
		email = (EditText) v.findViewById(R.id.et_email);
		passwordWrapper = new Sha1EditTextWrapper((EditText) v.findViewById(R.id.et_password));
		newPasswordWrapper = new Sha1EditTextWrapper((EditText) v.findViewById(R.id.et_new_password));
		address = (EditText) v.findViewById(R.id.et_address);
		zipCode = (EditText) v.findViewById(R.id.et_zip);
		city = (EditText) v.findViewById(R.id.et_city);
		phone = (EditText) v.findViewById(R.id.et_phone);
		
		tvName = (TextView) v.findViewById(R.id.tv_my_account_name);
		tvEmail = (TextView) v.findViewById(R.id.tv_my_account_email);
		tvPassword = (TextView) v.findViewById(R.id.tv_my_account_password);
		tvNewPassword = (TextView) v.findViewById(R.id.tv_my_account_new_password);
		
		// Only zip and city handle the Next action; see onEditorAction.
		zipCode.setOnEditorActionListener(this);
		city.setOnEditorActionListener(this);
		
		country = (TextView) v.findViewById(R.id.et_country);
		country.setOnClickListener(this);
		
		save = (Button) v.findViewById(R.id.btn_save);
		save.setOnClickListener(this);
		
		logout = (Button) v.findViewById(R.id.btn_logout);
		logout.setOnClickListener(this);
				
		return v;
	}
	
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// The arguments may be absent, which gives a null owner and triggers a load.
		owner = getArguments() != null ? (Owner) getArguments().getSerializable(BUNDLE_OWNER_KEY) : null;
		if (owner != null) {
			setUIWithOwner(owner);
		} else {
			loadOwner();
		}
	}

	private void loadOwner() {
		// Without a stored login there is nothing to read, so the blank registration form is shown
		// directly.
		if (UserPrefUtils.hasLogin(activity)) {
			showLoadingView();
			// readOwnerSuccess fills the form, and ended hides this loading view.
			OwnerProvider.read(activity, this, Thread.MAX_PRIORITY, DataTask.DataStrategy.NETWORK_FIRST);
		} else {
			setUIWithOwner(owner);
		}
	}
	
	/**
	 * The one place where the form and the stored login follow the owner. A non-null owner saves
	 * its email and password hash as the login, and a null owner clears the login. Because
	 * hasLogin is read after that change, clearing also hides the new-password field.
	 */
	private void setUIWithOwner(Owner owner) {
		if (owner != null) {
			logout.setVisibility(View.VISIBLE);
			UserPrefUtils.save(activity, owner.email, owner.password);
		} else {
			logout.setVisibility(View.GONE);
			UserPrefUtils.clearUser(activity);
		}
		
		this.owner = owner;
		isOwnerLoaded = true;
		name.setText(owner == null ? "" : owner.full_name);
		email.setText(owner == null ? "" : owner.email);
		// The password fields are always emptied, so a later save requires the current password to
		// be typed again.
		passwordWrapper.clear();
		newPasswordWrapper.clear();
		newPasswordWrapper.getEditText().setVisibility(UserPrefUtils.hasLogin(activity) ? View.VISIBLE : View.GONE);
		tvNewPassword.setVisibility(UserPrefUtils.hasLogin(activity) ? View.VISIBLE : View.GONE);
		address.setText(owner == null ? "" : owner.address);
		zipCode.setText(owner == null ? "" : owner.zip_code);
		city.setText(owner == null ? "" : owner.city);
		country.setText(owner == null ? "" : owner.country);
		phone.setText(owner == null ? "" : owner.phone_number);
		save.setText(owner == null ? R.string.registrer_button : R.string.generic_save);
	}
	
	@Override
	public View buildActionBar() {
		// Sets the title on top of the base action bar; createOwnerSuccess calls this again so the
		// title reflects the new login.
		View v = super.buildActionBar();
		
		((TextView) v.findViewById(R.id.ab_title)).setText(getTitle());
		
		return v;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.et_country:
			openCountryList();
			break;
			
		case R.id.btn_save:
			saveOwner();
			break;
			
		case R.id.btn_logout:
			logOut();
			break;
			
		case R.id.ab_left_image:
			// Uses the same check as isRootFragment to choose between toggling the menu and going
			// to login.
			if (isRootFragment()) {
				activity.getSlidingMenu().toggle();
			} else {
				activity.startFragment(MyAccountLoginFragment.class);
			}
			break;

		default:
			break;
		}
	}

	private void openCountryList() {
		GenericListDialogFragment countryFragment = new GenericListDialogFragment();
		
		Bundle bundle = new Bundle();
		// The list dialog reads these keys, and the chosen item comes back through
		// notifyItemClick.
		ArrayList<String> countries = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.countries)));
		bundle.putStringArrayList("items_key", countries);
		bundle.putInt("items_gravity", Gravity.CENTER);
		countryFragment.setArguments(bundle);
		
		countryFragment.show(getChildFragmentManager(), "dialog");
	}

	private void logOut() {
		// Clearing the owner first makes setUIWithOwner wipe the stored login and reset the form
		// to registration before the activity logs out.
		owner = null;
		setUIWithOwner(owner);
		EasyTracker.getInstance(activity).send(MapBuilder.createEvent(
				AnalyticsConstants.GA_EVENT_CATEGORY,
				AnalyticsConstants.GA_EVENT_ACCOUNT, 
				AnalyticsConstants.GA_EVENT_ACCOUNT_DISCONNECT, null).build());	
		activity.logout();
	}

	private void saveOwner() {
		FragmentManager manager = getChildFragmentManager();
		// Highlights from an earlier attempt are cleared, so only the first failing field is
		// marked.
		tvName.setSelected(false);
		tvEmail.setSelected(false);
		tvPassword.setSelected(false);
		String emailString = email.getText().toString();
		
		// The checks run in order and stop at the first failure: empty name, empty email, empty
		// current password, then email format.
		if (name.getText().toString().isEmpty()) {
			tvName.setSelected(true);
			GenericPopupFragment.show(manager, R.string.generic_error, R.string.form_mandatory_field_error_message);
		} else if (emailString.isEmpty()) {
			tvEmail.setSelected(true);
			GenericPopupFragment.show(manager, R.string.generic_error, R.string.form_mandatory_field_error_message);
		} else if (passwordWrapper.isEmpty()) {
			tvPassword.setSelected(true);
			GenericPopupFragment.show(manager, R.string.generic_error, R.string.form_mandatory_field_error_message);
		} else if (!StringUtils.isValidEmail(emailString)) {
			tvEmail.setSelected(true);
			GenericPopupFragment.show(manager, R.string.generic_error, R.string.form_email_field_error_message);
		} else if (owner == null) {
			setOwnerWithUI();
			
			EasyTracker.getInstance(activity).send(MapBuilder.createEvent(
					AnalyticsConstants.GA_EVENT_CATEGORY,
					AnalyticsConstants.GA_EVENT_ACCOUNT, 
					AnalyticsConstants.GA_EVENT_ACCOUNT_CREATED, null).build());	
			
			UserPrefUtils.save(activity, owner.email, owner.password);
			OwnerProvider.create(activity, this, Thread.MAX_PRIORITY, DataTask.DataStrategy.NETWORK_REQUIRED, owner);
			showLoadingView();
		} else if (passwordWrapper.getSha1Value().equals(owner.password)) {
			setOwnerWithUI();
			
			EasyTracker.getInstance(activity).send(MapBuilder.createEvent(
					AnalyticsConstants.GA_EVENT_CATEGORY,
					AnalyticsConstants.GA_EVENT_ACCOUNT, 
					AnalyticsConstants.GA_EVENT_ACCOUNT_UPDATED, null).build());	
			
			OwnerProvider.update(activity, this, Thread.MAX_PRIORITY, DataTask.DataStrategy.NETWORK_FIRST, owner, owner.password);
		} else {
			GenericPopupFragment.show(manager, R.string.generic_error, R.string.form_password_field_error_message);
		}		
	}

	/**
	 * Copies the form into owner, creating one bound to the owner database if none exists. The new
	 * password's hash replaces the old one only when that field is filled; otherwise the current
	 * password's hash is kept.
	 */
	private void setOwnerWithUI() {
		String emailString = email.getText().toString();
		owner = owner == null ? new Owner(OwnerDatabase.getInstance(activity)) : owner;
		owner.email = emailString;
		owner.password = !newPasswordWrapper.isEmpty() ? newPasswordWrapper.getSha1Value() : passwordWrapper.getSha1Value();
		// Marks the account as created from the form, and any social id is dropped.
		owner.account_type = "standard";
		owner.social_id = null;
		owner.full_name = name.getText().toString();
		owner.address = address.getText().toString();
		owner.zip_code = zipCode.getText().toString();
		owner.city = city.getText().toString();
		owner.country = country.getText().toString();
		owner.phone_number = phone.getText().toString();
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Next on zip moves focus to city, and Next on city opens the country picker, since
		// country is a TextView that is picked rather than typed. Returning false leaves the
		// default handling in place.
		if (actionId == EditorInfo.IME_ACTION_NEXT) {
			switch (v.getId()) {
			case R.id.et_zip:
				city.requestFocus();
				break;
				
			case R.id.et_city:
				openCountryList();
				break;

			default:
				break;
			}
		}
		return false;
	}
	
	/**
	 * Every task end hides the loading view; the two other failure callbacks do nothing here.
	 */
	@Override public void ended(DataTask dataTask) { hideLoadingView(); }
	@Override public void authenticationError(DataTask dataTask) { }
	@Override public void resourceDoesNotExist(DataTask dataTask) { }

	@Override
	public void webserviceError(DataTask task, boolean isNetworkError, int status, String message) {
		// A failed registration drops the login that was saved just before the create call.
		if(task instanceof CreateOwnerTask){
			UserPrefUtils.clearUser(this.getActivity());
		}
		// setOwnerWithUI already put the typed email and the new password hash into owner. Here
		// they are replaced from the stored login before the owner goes back to
		// OwnerProvider.update, with no listener.
		if (task instanceof UpdateOwnerTask && owner != null) {
			// The server kept the account's email and password, and so does the owner here.
			owner.email = UserPrefUtils.getLogin(activity);
			owner.password = UserPrefUtils.getPassword(activity);
			OwnerProvider.update(activity, null, owner, owner.password);
		}
		// The state changes above happen even when the fragment is not resumed; the popups are
		// shown only while it is.
		if (!isResumed()) { return; }
		
		// For a create, a network error shows the no-connection popup; any other create failure,
		// and any update failure, is reported as the account already existing.
		if (task instanceof CreateOwnerTask) {
			owner = null;
			if (isNetworkError) {
				NetworkUtils.showNoConnectionPopup(activity);
			} else {
				GenericPopupFragment.show(getChildFragmentManager(), R.string.generic_error, R.string.account_already_exists);
			}
		} else if (task instanceof UpdateOwnerTask) {
			GenericPopupFragment.show(getChildFragmentManager(), R.string.generic_error, R.string.account_already_exists);
		}
	}
	
	@Override
	public void createOwnerSuccess(Owner owner) {
		// The new owner's email and hash become the stored login, the title is rebuilt as my
		// account, and the activity receives the owner.
		setUIWithOwner(owner);
		buildActionBar();
		activity.owner = owner;
		
		// Reads local pets only; readPetsSuccess then gives each one the new owner's id and saves
		// it.
		PetProvider.read(activity, this, Thread.NORM_PRIORITY, DataTask.DataStrategy.LOCAL_ONLY, 0);
	}

	@Override
	public void updateOwnerSuccess(Owner owner) {
		setUIWithOwner(owner);
		// A title of -1 shows the popup without a title.
		GenericPopupFragment.show(getChildFragmentManager(), -1, R.string.account_updated);
	}

	@Override
	public void sendAnalyticsNotification(Context ctx) {
		// The screen name follows the stored login: register without one, my account with one.
		if (UserPrefUtils.getLogin(ctx) == null) {
			EasyTracker.getInstance(ctx).set("&cd", AnalyticsConstants.GA_SCREEN_REGISTER);
		} else {
			EasyTracker.getInstance(ctx).set("&cd", AnalyticsConstants.GA_SCREEN_MY_ACCOUNT);
		}
		EasyTracker.getInstance(ctx).send(MapBuilder.createAppView().build());
	}

	@Override
	public void readPetsSuccess(List<Pet> pets, DataTask.DataStrategy strategy) {
		for (Pet pet : pets) {
			// owner here is the one set in createOwnerSuccess, which starts the only pet read in
			// this class.
			pet.owner = owner.id;
			PetProvider.update(activity, null, pet);
		}
	}

	@Override
	public void notifyItemClick(String item) {
		// Puts the item picked from the list opened by openCountryList into the country field.
		country.setText(item);
	}
	
	@Override
	public void readOwnerSuccess(Owner owner) {
		this.owner = owner;
		setUIWithOwner(owner);
	}
}
