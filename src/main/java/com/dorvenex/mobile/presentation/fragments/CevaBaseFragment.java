/*
 * Base for screens that share the activity's custom action bar view. On every onStart it sets the
 * title and hides the search field and right-side icons. It also makes the left button open the
 * sliding menu or go back, and enables sliding only for root fragments. Subclasses supply the
 * title and the root flag, and may use the address search, whose geocoded result goes to
 * centerMapOnLocation. It also offers a loading overlay added on first use, and an analytics hook
 * that subclasses must override.
 */
package com.dorvenex.mobile.presentation.fragments;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.dorvenex.mobile.R;
import com.dorvenex.mobile.presentation.activities.MainContentFragmentActivity;
import com.dorvenex.mobile.utils.FontUtils;
import com.dorvenex.mobile.utils.NetworkUtils;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.List;

public abstract class CevaBaseFragment extends SherlockFragment {

	/**
	 * Returning null skips all action bar setup in buildActionBar.
	 */
	protected abstract String getTitle();
	/**
	 * True gives the menu icon that toggles the sliding menu; false gives a back button.
	 */
	public abstract boolean isRootFragment();
	
	protected TextView titleTextView;
	protected EditText searchEditText;
	
	protected View loadingView;
	
	/**
	 * Send an application view to analytics
	 * WARNING : This method needs to be overridden by all fragments to know exaclty which
	 * page is being seen and send good analytics stats
	 */
	public void sendAnalyticsNotification(Context ctx){
		throw new UnsupportedOperationException("Need to be define in children classes to be used");
	}
	
	public boolean isBackHandled() {
		return false;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// The custom view belongs to the activity and other fragments change it, so each fragment
		// sets it up again when it starts.
		buildActionBar();
	}
	
	protected void showLoadingView() {
		// The overlay is inflated and added to the root view only once; later calls just make it
		// visible. getView() must be a ViewGroup.
		if(loadingView == null){
			loadingView = LayoutInflater.from(getActivity()).inflate(R.layout.loading_view, null);
			((ViewGroup)getView()).addView(loadingView);
		}
		loadingView.setVisibility(View.VISIBLE);
	}
	
	public void hideLoadingView() {
		// Does nothing if the overlay was never shown.
		if(loadingView != null){
			loadingView.setVisibility(View.GONE);
		}
	}
	
	
	
	//
	// ActionBar
	////////////
	
	
	public View buildActionBar() {
		View v = null;

		SherlockFragmentActivity activity = getSherlockActivity();
		if (activity != null) {
			ActionBar actionBar = activity.getSupportActionBar();

			if (actionBar != null && getTitle() != null) {

				v = actionBar.getCustomView();

				initializeActionBarTitle(v);
				initializeActionBarSearch(v);

				FontUtils.applyFontDeeplyWithName(activity, v, "fonts/libelsuit.ttf");

				initializeUpLeftButton(v);

				// All three right-side items are hidden here, so a screen that wants them must
				// show them after onStart.
				v.findViewById(R.id.ab_right_image).setVisibility(View.GONE);
				v.findViewById(R.id.ab_right_right_image).setVisibility(View.GONE);
				v.findViewById(R.id.ab_right_separator).setVisibility(View.GONE);

				// Only MainContentFragmentActivity has the sliding menu, so sliding is set only
				// there.
				if (activity instanceof MainContentFragmentActivity) {
					((MainContentFragmentActivity)activity).setSlidingEnabled(isRootFragment());
				}
			}
		}
		
		return v;
	}

	private void initializeActionBarTitle(View v) {
		titleTextView = (TextView) v.findViewById(R.id.ab_title);
		titleTextView.setText(getTitle());
		titleTextView.setVisibility(View.VISIBLE);
		titleTextView.setSelected(true);
	}

	private void initializeActionBarSearch(View v) {
		searchEditText = (EditText) v.findViewById(R.id.ab_search);
		searchEditText.setVisibility(View.GONE);
		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Searches only for this field, on IME_NULL (Enter), and only on key down. The key
				// up that follows is not handled, so one Enter gives one search.
				if (v.getId() == searchEditText.getId()
						&& actionId == EditorInfo.IME_NULL
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					searchAddress();
					handled = true;
				}
				return handled;
			}
		});
	}
	
	
	private void initializeUpLeftButton(View v) {
		// Up/Left button
		((ImageView)v.findViewById(R.id.ab_left_image)).setImageResource(isRootFragment() ? R.drawable.btn_header_menu : R.drawable.btn_header_back);
		v.findViewById(R.id.ab_left_image).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				hideSearchField();

				Activity activity = getActivity();
				// Root fragments toggle the sliding menu and rely on the activity being
				// MainContentFragmentActivity. Other fragments are closed through that activity,
				// or the activity itself is finished if it is of another type.
				if (isRootFragment()) {
					((MainContentFragmentActivity)activity).getSlidingMenu().toggle();
				}
				else {
					if (activity instanceof MainContentFragmentActivity) {
						((MainContentFragmentActivity)activity).finishFragment();
					} else {
						activity.finish();
					}
				}
			}
		}
				);
	}
	
	
	
	//
	// Search field
	///////////////
	
	
	protected void showSearchField() {
		titleTextView.setVisibility(View.GONE);
		searchEditText.setVisibility(View.VISIBLE);
		searchEditText.requestFocus();
		((InputMethodManager)getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE))
		.showSoftInput(searchEditText, 0);
	}

	protected void hideSearchField() {
		// searchEditText is null until buildActionBar has run, and the method then does nothing.
		if (searchEditText != null) {
			((InputMethodManager) getActivity().getSystemService(
					Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
							searchEditText.getApplicationWindowToken(), 0);

			titleTextView.setVisibility(View.VISIBLE);
			searchEditText.setVisibility(View.GONE);
			// The text is cleared so the next search starts empty.
			searchEditText.setText("");
		}
	}
	
	/**
	 * Empty by default; subclasses override it to receive the geocoded search result.
	 */
	protected void centerMapOnLocation(LatLng latLng, boolean animated) {
		// Override to implement if needed
	}
	
	protected void searchAddress() {
		SherlockFragmentActivity activity = getSherlockActivity();
		// Without a connection, a popup is shown and no lookup starts.
		if (NetworkUtils.isConnected(activity)) {
			// The lookup waits on the network, so it runs off the UI thread.
			new AsyncTask<String, Void, LatLng>() {
				@Override
				protected LatLng doInBackground(String... address) {
					return getLatLngFromAddress(address[0]);
				}

				@Override
				protected void onPostExecute(LatLng latLng) {
					// The screen may have been left while the lookup ran.
					if (!isAdded()) {
						return;
					}
					// A null result means no match or a failed lookup; either way it shows the
					// incorrect address popup on the child fragment manager.
					if (latLng != null) {
						hideSearchField();
						centerMapOnLocation(latLng, true);
					} else {
						GenericPopupFragment.show(getChildFragmentManager(), R.string.find_vet_incorrect_address_title,
								R.string.find_vet_incorrect_address_msg);
					}
				}
			}.execute(searchEditText.getText().toString());
		} else {
			NetworkUtils.showNoConnectionPopup(activity);
		}
	}

	/*
	 * Geocodes the address synchronously, returns null when nothing is found
	 */
	private LatLng getLatLngFromAddress(String strAddress){

		Geocoder geocoder = new Geocoder(getActivity());
		List<Address> address;
		LatLng latLng = null;

		try {
			// Asks for up to 5 matches but uses only the first. An IOException from the lookup is
			// printed and the method returns null.
			address = geocoder.getFromLocationName(strAddress,5);
			if (address !=null && !address.isEmpty()) {
				Address location = address.get(0);
				latLng = new LatLng(location.getLatitude(), location.getLongitude());
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return latLng;
	}
}
