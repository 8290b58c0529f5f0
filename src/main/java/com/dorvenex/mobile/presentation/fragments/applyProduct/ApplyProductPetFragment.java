/*
 * First apply-product step for one pet: shows the icon for its kind, a background for its kind,
 * its photo if one is set, and a scan button. pet, activity, weightmeasures and scanClicked come
 * from ApplyProductWithManualEntry. The scan button asks that base class to check the pet, and
 * once the pet is valid it opens the tutorial fragment with the same arguments. When weight
 * measures finish loading while scanClicked is set, they open the tutorial as well, or show an
 * error popup when the list is empty. Success and error lead to the OK and KO fragments.
 */
package com.dorvenex.mobile.presentation.fragments.applyProduct;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.dorvenex.mobile.R;
import com.dorvenex.mobile.data.resources.Weightmeasure;
import com.dorvenex.mobile.presentation.activities.MainContentFragmentActivity;
import com.dorvenex.mobile.presentation.fragments.GenericPopupFragment;
import com.dorvenex.mobile.utils.AnalyticsConstants;
import com.dorvenex.mobile.utils.AsyncURLImage.AsyncImageUtils;
import com.dorvenex.mobile.utils.StringUtils;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.List;
import java.util.Map;

/**
 * This fragment is the first step of the apply product. It shows a lot of info about the choosen pet.
 *
 */
public class ApplyProductPetFragment extends ApplyProductWithManualEntry {

	private ImageView petImage;

	/**
	 * Argument key under which the pet is passed.
	 */
	public static final String PET_KEY = "pet";

	@Override
	public void sendAnalyticsNotification(Context ctx) {
		EasyTracker.getInstance(ctx).set("&cd", AnalyticsConstants.GA_SCREEN_APPLY_PRODUCT);
		EasyTracker.getInstance(ctx).send(MapBuilder.createAppView().build());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		SherlockFragmentActivity activity = getSherlockActivity();

		// Maps pet kinds to drawable ids. Each pet kind must appear in this array and in the
		// background array, because the Integer looked up is unboxed for setImageResource.
		Map<String, Integer> pictoPets = StringUtils.parseStringArrayDrawablesToHashMap(activity, R.array.my_pets_picto);

		View v = inflater.inflate(R.layout.fragment_apply_product_pet, null);

		((ImageView) v.findViewById(R.id.iv_apply_product_icon)).setImageResource(pictoPets.get(pet.kind));
		v.findViewById(R.id.btn_apply_product_scan).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				checkPetValidity(new ApplyProductWithManualEntry.ChoosePetListener() {
					
					@Override
					public void onValidPet() {
						displayApplyProductTutorial();
					}
				});
				
			}
		});

		Map<String, Integer> defaultPictures = StringUtils.parseStringArrayDrawablesToHashMap(activity, R.array.my_pets_default_background);
		((ImageView) v.findViewById(R.id.iv_apply_product_background)).setImageResource(defaultPictures.get(pet.kind));

		// Pet's image
		if (pet.picture != null && !pet.picture.isEmpty()) {
			// The photo loads only after a layout pass, when the ImageView has its size. The
			// listener then removes itself, so the load runs once.
			petImage = (ImageView) v.findViewById(R.id.iv_apply_product_photo);
			petImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				@SuppressLint("NewApi")
				public void onGlobalLayout() {
					// Loading image
					AsyncImageUtils.loadUriIntoImageContainer(petImage, pet.picture, R.drawable.picture_fail);
					// Removing this listener
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						// removeOnGlobalLayoutListener exists from API 16; older versions fall
						// back to removeGlobalOnLayoutListener.
						petImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					} else {
						petImage.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}
				}
			});
		}
		return v;

	}

	/**
	 * Forwards this fragment's arguments, so the tutorial receives the same pet.
	 */
	private void displayApplyProductTutorial() {
		((MainContentFragmentActivity) getActivity()).startFragment(ApplyProductTutoFragment.class, getArguments());

	}

	@Override
	protected void displaySuccessScreen() {
		((MainContentFragmentActivity) activity).startFragment(ApplyProductOKFragment.class);
	}

	@Override
	protected void displayErrorScreen(Bundle arguments) {
		((MainContentFragmentActivity) activity).startFragment(ApplyProductKOFragment.class, arguments);
	}

	@Override
	protected void onWeightmeasuresLoaded(List<Weightmeasure> weightmeasures) {
		super.onWeightmeasuresLoaded(weightmeasures);
		this.weightmeasures = weightmeasures;
		/* If the user has previously clicked the "scan" button and the weightmeasures are not loaded yet, we will redirect here */
		if (scanClicked) {
			if (weightmeasures.isEmpty()) {
				/* If the weightmeasures list is empty, it means that this pet has no weight registered */
				if (isResumed()) {
					// The popup is shown only while resumed, because a fragment transaction
					// committed after state is saved can throw.
					GenericPopupFragment.show(getFragmentManager(), R.string.generic_error, R.string.apply_product_no_pet_weight);
				}
			} else {
				/* else, we start the tutorial fragment */
				((MainContentFragmentActivity) getActivity()).startFragment(ApplyProductTutoFragment.class, getArguments());
			}
		}
	}

	@Override
	protected String getTitle() {
		// Returns null, so this step supplies no title of its own.
		return null;
	}
}
