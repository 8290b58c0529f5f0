/*
 * Login screen: it checks the typed email and password, hashes the password with SHA-1, saves the
 * credentials in user preferences and asks OwnerProvider to read the owner from the network. On
 * success it logs the owner into the host activity, then reads the locally stored pets and sets
 * each pet's owner to that owner's id. The forgotten-password link sends the email and the device
 * language to OwnerProvider.lostPassword. Authentication and webservice errors clear the saved
 * credentials, error popups appear only while the fragment is resumed, and ended hides the loading
 * view shown before each request.
 */
package com.dorvenex.mobile.presentation.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvenex.mobile.R;
import com.dorvenex.mobile.data.providers.OwnerProvider;
import com.dorvenex.mobile.data.providers.PetProvider;
import com.dorvenex.mobile.data.resources.Owner;
import com.dorvenex.mobile.data.resources.Pet;
import com.dorvenex.mobile.data.tasks.CreateOwnerTask;
import com.dorvenex.mobile.data.tasks.OwnerLostPasswordTask;
import com.dorvenex.mobile.data.tasks.ReadOwnerTask;
import com.dorvenex.mobile.data.tasks.ReadPetsTask;
import com.dorvenex.mobile.presentation.activities.MainContentFragmentActivity;
import com.dorvenex.mobile.utils.AnalyticsConstants;
import com.dorvenex.mobile.utils.NetworkUtils;
import com.dorvenex.mobile.utils.StringUtils;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.zalveza.tkmbusiness.datatasks.DataTask;
import com.zalveza.tkmbusiness.utils.UserPrefUtils;

import java.util.List;

public class MyAccountLoginFragment extends CevaBaseFragment implements View.OnClickListener,
		ReadOwnerTask.ReadOwnerListener, ReadPetsTask.ReadPetsListener, OwnerLostPasswordTask.OwnerLostPasswordListener {

	/**
	 * Assigned in onCreateView, so getTitle and every callback rely on the view having been
	 * created first.
	 */
	MainContentFragmentActivity activity;
	/**
	 * Field labels whose selected state marks the field that failed validation.
	 */
	private TextView tvEmail, tvPassword;
	private EditText email, password;
	/**
	 * Kept from readOwnerSuccess so that readPetsSuccess can link the pets to this owner's id.
	 */
	private Owner owner;

	@Override
	public void sendAnalyticsNotification(Context ctx) {
		EasyTracker.getInstance(ctx).set("&cd", AnalyticsConstants.GA_SCREEN_LOGIN);
		EasyTracker.getInstance(ctx).send(MapBuilder.createAppView().build());
	}

	@Override
	protected String getTitle() {
		return activity.getString(R.string.login_title);
	}

	@Override
	public boolean isRootFragment() {
		return true;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		activity = (MainContentFragmentActivity) getActivity();
		final View v = inflater.inflate(R.layout.fragment_my_account_login, null);

		v.findViewById(R.id.tv_password_forgotten).setOnClickListener(this);
		v.findViewById(R.id.btn_login).setOnClickListener(this);
		v.findViewById(R.id.btn_register).setOnClickListener(this);

		email = (EditText) v.findViewById(R.id.et_email);
		password = (EditText) v.findViewById(R.id.et_password);

		tvEmail = (TextView) v.findViewById(R.id.tv_my_account_email);
		tvPassword = (TextView) v.findViewById(R.id.tv_my_account_password);

		return v;
	}

	@Override
	public void onClick(final View v) {

		switch (v.getId()) {
		case R.id.tv_password_forgotten:
			checkToPasswordForgotten();
			break;

		case R.id.btn_login:
			checkToLogin();
			break;

		case R.id.btn_register:
			activity.startFragment(MyAccountFragment.class);
			break;
		default:
			break;
		}
	}

	private void checkToPasswordForgotten() {
		final String emailString = email.getText().toString();
		// An empty address and a badly formed one both lead to the same email error popup, and no
		// request is sent.
		if (emailString.isEmpty() || !StringUtils.isValidEmail(emailString)) {
			GenericPopupFragment.show(getChildFragmentManager(), R.string.generic_error, R.string.form_email_field_error_message);
		} else {
			showLoadingView();
			// The second argument is the current locale's language code, such as "en".
			OwnerProvider.lostPassword(getActivity(), this, emailString, getResources().getConfiguration().locale.getLanguage());
		}
	}

	private void checkToLogin() {

		// Both highlights are cleared first so that only the field failing this attempt stays
		// marked. The checks run in a fixed order: empty email, then empty password, then email
		// format.
		tvEmail.setSelected(false);
		tvPassword.setSelected(false);

		final String emailString = email.getText().toString();
		final String passwordString = password.getText().toString();
		if (emailString.isEmpty()) {
			tvEmail.setSelected(true);
			GenericPopupFragment.show(getChildFragmentManager(), R.string.generic_error,
					R.string.form_mandatory_field_error_message);
		} else if (passwordString.isEmpty()) {
			tvPassword.setSelected(true);
			GenericPopupFragment.show(getChildFragmentManager(), R.string.generic_error,
					R.string.form_mandatory_field_error_message);
		} else if (!StringUtils.isValidEmail(emailString)) {
			tvEmail.setSelected(true);
			GenericPopupFragment.show(getChildFragmentManager(), R.string.generic_error,
					R.string.form_email_field_error_message);
		} else {

			EasyTracker.getInstance(activity).send(
					MapBuilder
							.createEvent(AnalyticsConstants.GA_EVENT_CATEGORY, AnalyticsConstants.GA_EVENT_ACCOUNT,
									AnalyticsConstants.GA_EVENT_ACCOUNT_LOGGIN, null).build());

			// Only this SHA-1 digest is saved and sent to the webservice, never the typed
			// password.
			final String encodedPassword = StringUtils.computeSHA1(passwordString);

			// Saving login data
			UserPrefUtils.save(activity, emailString, encodedPassword);

			/*
			 * Trying to authenticate on remote webservice (the encoded password
			 * will be sent)
			 */
			OwnerProvider.read(activity, this, Thread.MAX_PRIORITY,
					DataTask.DataStrategy.NETWORK_REQUIRED, emailString, encodedPassword);

			// The loading view stays up until ended is called for the read task.
			showLoadingView();

		}

	}

	@Override
	public void readOwnerSuccess(final Owner owner) {
		this.owner = owner;
		// The owner is logged into the activity before the local pets are read. readPetsSuccess
		// then uses the stored owner, so it cannot run before this method.
		activity.login(owner);
		// Reading the locally stored pets so they can be linked to this owner
		PetProvider.read(activity, this, Thread.NORM_PRIORITY, DataTask.DataStrategy.LOCAL_ONLY, 0);
	}

	@Override
	public void readPetsSuccess(final List<Pet> pets, DataTask.DataStrategy strategy) {
		// Linking each pet to the logged-in owner, without waiting for the updates
		for (final Pet pet : pets) {
			// Each pet is updated with a null listener, so these updates report nothing back to
			// this fragment.
			pet.owner = owner.id;
			PetProvider.update(activity, null, pet);
		}

	}

	@Override
	public void ended(DataTask dataTask) {
		hideLoadingView();
	}

	@Override
	public void authenticationError(DataTask task) {
		// Removes the credentials saved in checkToLogin, so rejected credentials are not kept.
		UserPrefUtils.clearUser(activity);

		// The popup uses the child fragment manager, so it is only shown while the fragment is in
		// the foreground.
		if(isResumed()) {
			GenericPopupFragment.show(getChildFragmentManager(), R.string.generic_error,
					R.string.no_account_found);
		}
	}

	@Override
	public void resourceDoesNotExist(DataTask task) {
		// Shows the same "no account found" message as authenticationError.
		if(isResumed()) {
			GenericPopupFragment.show(getChildFragmentManager(), R.string.generic_error,
					R.string.no_account_found);
		}
	}

	@Override
	public void webserviceError(DataTask task, boolean isNetworkError, final int status, final String reason) {

		// clear stored username/pass if this was a newUser and task failed
		if (task instanceof CreateOwnerTask) {
			UserPrefUtils.clearUser(activity);
		}

		// Runs for every webservice error whatever the task type, so failed logins never keep
		// saved credentials.
		UserPrefUtils.clearUser(activity);

		// Errors that are not network errors, such as a server status, clear the credentials but
		// show no popup.
		if (isResumed() && isNetworkError) {
			NetworkUtils.showNoConnectionPopup(activity);
		}
	}

	@Override
	public void newPasswordSent(String email) {
		// Confirms the request to the user. Unlike the error popups, this one is not guarded by
		// isResumed.
		GenericPopupFragment.show(getChildFragmentManager(), R.string.password_sent_title, R.string.password_sent_text);
	}

}
