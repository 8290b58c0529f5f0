/*
 * One page of a pest detail pager. The create factory puts the page index, a drawable resource id
 * and a description into the arguments, and onCreate reads them back. onCreateView returns a bare
 * ImageView for page PHOTO_DETAIL_POSITION (0) and an inflated description layout for any other
 * page.
 */
package com.dorvenex.mobile.presentation.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvenex.mobile.R;

public class PestDetailFragment extends Fragment {

	public static final int PHOTO_DETAIL_POSITION = 0;

	public static final String PHOTO_NAME_KEY = "PHOTO_NAME_KEY";
	/**
	 * The key string differs from the constant's name; only create and onCreate must share it.
	 */
	public static final String DESCRIPTION_KEY = "DETAIL_KEY";

	private static final String PAGE_POSITION_KEY = "PAGE_POSITION_KEY";

	private int pageNumber;
	private int pestPhoto;
	private String pestDescription;
	/**
	 * Saved in onCreateView because makeDescriptionView has no inflater parameter.
	 */
	private LayoutInflater inflater;

	public static PestDetailFragment create(int page, int photo, String description) {
		Bundle args = new Bundle();

		args.putInt(PAGE_POSITION_KEY, page);
		args.putInt(PHOTO_NAME_KEY, photo);
		args.putString(DESCRIPTION_KEY, description);

		PestDetailFragment f = new PestDetailFragment();
		f.setArguments(args);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The fragment must be built through create, because these reads expect the arguments
		// bundle it sets.
		pageNumber = getArguments().getInt(PAGE_POSITION_KEY);
		pestPhoto = getArguments().getInt(PHOTO_NAME_KEY);
		pestDescription = getArguments().getString(DESCRIPTION_KEY);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		return pageNumber == PHOTO_DETAIL_POSITION ? makePhotoView() : makeDescriptionView();
	}

	private View makePhotoView() {

		ImageView pestPicture = new ImageView(getActivity());
		pestPicture.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		// A photo id of 0 is not a resource, so the image view is returned empty.
		if (pestPhoto != 0) {
			pestPicture.setImageDrawable(getActivity().getResources().getDrawable(pestPhoto));
		}

		return pestPicture;
	}

	private View makeDescriptionView() {
		// Inflated without a parent, so the root's layout parameters from the XML are not applied.
		View descriptionView = this.inflater.inflate(R.layout.pest_detail_description, null);

		TextView descriptionText = (TextView) descriptionView.findViewById(R.id.pdd_atv_description);
		descriptionText.setText(this.pestDescription);

		return descriptionView;
	}

}
