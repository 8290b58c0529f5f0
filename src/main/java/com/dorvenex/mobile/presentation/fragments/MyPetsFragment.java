/*
 * Pet list screen. Each time it resumes while visible, it asks OwnerBusiness for the owner and
 * then, in order, stores the owner, shows a one-time tutorial overlay if there are pets, sends the
 * pet count to analytics and fills the list. The list adapter is built once per view and later
 * refreshes only replace its pet list; the last row and an action-bar button both open the add-pet
 * screen. A pest-alert banner twice the screen width slides left repeatedly and opens the
 * pest-presence menu when tapped. A retrieval error shows a popup that moves to the login fragment
 * once dismissed.
 */
package com.dorvenex.mobile.presentation.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvenex.mobile.R;
import com.dorvenex.mobile.business.OwnerBusiness;
import com.dorvenex.mobile.business.listener.BusinessListener;
import com.dorvenex.mobile.business.model.OwnerBusinessModel;
import com.dorvenex.mobile.business.model.PetBusinessModel;
import com.dorvenex.mobile.business.model.ReminderBusinessModel;
import com.dorvenex.mobile.converter.ReminderConverter;
import com.dorvenex.mobile.data.resources.Reminder;
import com.dorvenex.mobile.presentation.activities.AddPetActivity;
import com.dorvenex.mobile.presentation.activities.MainContentFragmentActivity;
import com.dorvenex.mobile.presentation.activities.OverlayActivity;
import com.dorvenex.mobile.presentation.activities.PetDetailsActivity;
import com.dorvenex.mobile.presentation.activities.ReminderActivity;
import com.dorvenex.mobile.presentation.adapters.MyPetsArrayAdapter;
import com.dorvenex.mobile.presentation.animation.SlideViewManager;
import com.dorvenex.mobile.utils.AnalyticsConstants;
import com.dorvenex.mobile.utils.FontUtils;
import com.dorvenex.mobile.utils.PrefUtils;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.List;

public class MyPetsFragment extends CevaBaseFragment {

	private static final long serialVersionUID = -5672632294255234893L;

	public static String TAG = MyPetsFragment.class.getSimpleName();

	private MainContentFragmentActivity activity;
	/**
	 * Replaced on every successful retrieval; refreshScreen and the analytics count read its pets
	 * list.
	 */
	private OwnerBusinessModel owner;
	/**
	 * Null until the first successful refresh after onCreateView; refreshScreen uses null to
	 * decide whether to build the adapter.
	 */
	private MyPetsArrayAdapter myPetsAdapter;
	private ListView myPetsListView;
    /**
     * Created at the end of onCreateView, before onResume calls updatePetsList, which uses it.
     */
    private OwnerBusiness ownerBusiness;
    private View pestAlertView;

	@Override
	public void sendAnalyticsNotification(Context ctx) {
		EasyTracker.getInstance(ctx).set("&cd", AnalyticsConstants.GA_SCREEN_MY_PETS);
		EasyTracker.getInstance(ctx).send(MapBuilder.createAppView().build());
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		activity = (MainContentFragmentActivity) getActivity();
		// Turns the activity's sliding menu back on for this screen.
		activity.getSlidingMenu().setSlidingEnabled(true);

		// Reset so that the next refresh builds a fresh adapter and attaches it to the newly
		// inflated list view, instead of only updating an adapter bound to the old list.
		myPetsAdapter = null;

		final View myPetsView = inflater.inflate(R.layout.fragment_my_pets, null); // Inflating
		                                                                           // all
		                                                                           // views
		                                                                           // related
		                                                                           // to
		                                                                           // this
		                                                                           // fragment
		FontUtils.applyFontDeeplyWithName(activity, myPetsView, "fonts/libelsuit.ttf");
		// The banner is found and sized before animatePestsAlertOn starts its animation on the
		// same view id.
		initializeMyPetsView(myPetsView);
		initializePestAlertOn(myPetsView);
        animatePestsAlertOn(myPetsView);
        initializeBusiness();

		return myPetsView;
	}

    private void initializeBusiness() {
        ownerBusiness = new OwnerBusiness(getActivity());
    }

    private void initializeMyPetsView(final View myPetsView) {
		// Defining the list view and its items' action
		myPetsListView = (ListView) myPetsView.findViewById(R.id.lv_my_pets);
		myPetsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The "Add a pet" button is the last item, so we intercept it
				// and call the function that adds a pet
				if (position == parent.getCount() - 1) {
					startAddAPet();

				} else {
					// In regular cases, the activity corresponding to the clicked pet starts
					startActivity(PetDetailsActivity.newInstance(activity, position));
				}
			}
		});
	}

    private void initializePestAlertOn(View view) {
        pestAlertView = view.findViewById(R.id.my_pets_in_pests_alert);

        setPestAlertTextOn(pestAlertView);
        updatePestAlertWidth();
        pestAlertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((MainContentFragmentActivity)getActivity()).setMenuItem(MainContentFragmentActivity.MenuItem.PEST_PRESENCE);
            }
        });
    }

    @SuppressLint("NewApi")
    private void updatePestAlertWidth () {
        Display applicationDisplay = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int currentAPIVersion = Build.VERSION.SDK_INT;
        // The banner width is the screen width times this factor, so a 720 px wide screen gives a
        // 1440 px banner.
        int enlargeWidthWithBigEnoughFactor = 2;

        // Below Honeycomb MR2, Display.getSize does not exist and getWidth is used instead; the
        // NewApi suppression covers the getSize branch.
        if(currentAPIVersion <Build.VERSION_CODES.HONEYCOMB_MR2){
            setPestsAlertMessageWidth(applicationDisplay.getWidth() * enlargeWidthWithBigEnoughFactor);
        }else{
            Point screenSize = new Point();

            applicationDisplay.getSize(screenSize);
            setPestsAlertMessageWidth(screenSize.x * enlargeWidthWithBigEnoughFactor);
        }
    }

    private void setPestsAlertMessageWidth(int width) {
        pestAlertView.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    private void animatePestsAlertOn(View view) {
        View pestsAlertSlideArea = view.findViewById(R.id.my_pets_in_pests_alert);
        // Builds an animation that slides the banner to the left and repeats.
        SlideViewManager pestsSliderAnimation = SlideViewManager.buildToSlideToLeftAndRepeat(pestsAlertSlideArea, activity);

        pestsSliderAnimation.startAnimation();
    }

    private void setPestAlertTextOn(View view) {
        TextView pestAlertText = (TextView) view.findViewById(R.id.tv_my_pets_pest_alert_info);

        // Inserts the default pest name into the scrolling message, then upper-cases the whole
        // text.
        pestAlertText.setText(getResources().getString(R.string.my_pets_scrolling_pest,
                getString(R.string.pest_alert_default)).toUpperCase());
    }

    private void refreshScreen() {
		// The adapter is built on the first refresh only; its reminder listener opens
		// ReminderActivity with a modal transition.
		if (myPetsAdapter == null) {
			myPetsAdapter = new MyPetsArrayAdapter(activity, owner.pets, new MyPetsArrayAdapter.ReminderListener() {

                @Override
				public void notifyReminderClick(ReminderBusinessModel rem, int petId) {
					// Converts the business model into the data object that ReminderActivity
					// takes, together with the pet id.
					Reminder reminderDTO = ReminderConverter.parseBMToDTO(getActivity(), rem, petId);
					Intent intent = ReminderActivity.newInstance(activity, reminderDTO);
					startActivity(intent);
				}

                @Override
				public void notifyReminderClick(int petId) {
					// This overload has no reminder, so ReminderActivity receives only the pet id.
					Intent intent = ReminderActivity.newInstance(activity, petId);
					startActivity(intent);
				}

				// Shadows the fragment's startActivity inside the listener, so both reminder paths
				// launch through the activity and apply the modal animation.
				private void startActivity(Intent intent) {
					activity.startActivity(intent);
					activity.overridePendingTransition(R.anim.modal_in, R.anim.modal);
				}
			});
			myPetsListView.setAdapter(myPetsAdapter);
		} else {
			// Later refreshes hand the new list to the existing adapter and keep the list view's
			// adapter unchanged.
			myPetsAdapter.setPetsList(owner.pets);
		}
	}

    private void refreshPetsData(OwnerBusinessModel ownerBM) {
        // The owner must be stored before the count and the list refresh, because both read this
        // field.
        owner = ownerBM;
        displayTutoIfNecessary(owner.pets);
        countPetsAndSendToAnalytics();
        refreshScreen();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is fetched again on every resume, so changes made in pet, add-pet or reminder
        // screens are shown when returning.
        updatePetsList();
    }

    private void updatePetsList() {
        // We do not refresh the view if the fragment is hidden (e.g. My account menu is over it)
        if(!isHidden()) {
            showLoadingView();
            ownerBusiness.retrieveOwner(new BusinessListener() {

                @Override
                public void onTaskEnd() {
                    hideLoadingView();
                }

                @Override
                public void onError() {
                    // Uses the fragment manager, not the child fragment manager, and moves to
                    // login only after the user dismisses the popup.
                    GenericPopupFragment.show(getFragmentManager(),
                            R.string.generic_error, R.string.generic_authentication_error,
                            new GenericPopupFragment.GenericPopupListener() {

                                @Override
                                public void notifyDismiss() {
                                    activity.startFragment(MyAccountLoginFragment.class);
                                }
                            });
                }

                @Override
                public void onSuccess(Object result) {
                    // The result is assumed to be an OwnerBusinessModel.
                    refreshPetsData((OwnerBusinessModel) result);
                }

            });
        }
    }

    private void startAddAPet() {
        Intent addPetAct = AddPetActivity.newInstance(activity);

        startActivity(addPetAct);
        // Applies the same modal transition used for reminders.
        activity.overridePendingTransition(R.anim.modal_in, R.anim.modal);
    }

	@Override
	public View buildActionBar() {
		// The base action bar is built first, then its far-right image button is turned into an
		// add-pet button.
		final View v = super.buildActionBar();

		// Adds an "add pet" button to the action bar
		final ImageButton rightBtn = (ImageButton) v.findViewById(R.id.ab_right_right_image);
		rightBtn.setImageResource(R.drawable.btn_add_picture);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						startAddAPet();
					}
				});

		return v;
	}

	@Override
	protected String getTitle() {
		return activity.getString(R.string.menu_my_pets);
	}

	@Override
	public boolean isRootFragment() {
		return true;
	}

	private void displayTutoIfNecessary(List<PetBusinessModel> pets) {
		// The tutorial runs only when the fragment is visible, the first-launch flag is still set
		// and there is at least one pet. The flag is cleared right after launching the overlay, so
		// it shows once.
		if (!isHidden() && PrefUtils.isFirstLaunch(getActivity(), "MY_PETS_FIRSTLAUNCH")
				&& pets.size() > 0) {
			Intent intentOverlay = OverlayActivity.newInstance(getActivity(), R.layout.overlay_my_pets);
			startActivity(intentOverlay);
			PrefUtils.setFirstLaunchDone(getActivity(), "MY_PETS_FIRSTLAUNCH");
		}
	}

	private void countPetsAndSendToAnalytics() {
		// Counts zero when the owner or its pet list is null, so the event is sent even without
		// data.
		long petCount = owner != null && owner.pets != null ? owner.pets.size() : 0;
		EasyTracker
				.getInstance(activity)
				.send(MapBuilder
						.createEvent(AnalyticsConstants.GA_EVENT_CATEGORY, AnalyticsConstants.GA_EVENT_PET,
								AnalyticsConstants.GA_VALUE_NB_PETS, petCount).build());
	}

}
