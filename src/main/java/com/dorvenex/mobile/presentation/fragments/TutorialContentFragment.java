/*
 * Shows one tutorial page whose layout resource id arrives through the arguments. If that layout
 * contains an add button, the button gets a custom font and opens the add-pet screen. After that,
 * the host activity is either finished or, when it is the main content activity, switched to the
 * my pets menu item.
 */
package com.dorvenex.mobile.presentation.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvenex.mobile.R;
import com.dorvenex.mobile.presentation.activities.AddPetActivity;
import com.dorvenex.mobile.presentation.activities.MainContentFragmentActivity;
import com.dorvenex.mobile.utils.FontUtils;

public class TutorialContentFragment extends Fragment implements View.OnClickListener {

	public static final String KEY_CONTENT = "KEY_CONTENT";

	private int contentId;

	@Override
	public void setArguments(Bundle bundle) {
		super.setArguments(bundle);

		// The content id is captured when the arguments are set, so the bundle must be non-null.
		this.contentId = bundle.getInt(KEY_CONTENT);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = null;
		// A content id of 0 means there is no layout, and onCreateView returns a null view.
		if (this.contentId != 0) {
			// inflate content
			v = inflater.inflate(this.contentId, null);
			
			// setup the add pet button in the holder view if any
			View btn = v.findViewById(R.id.btn_add);
			if (btn != null) {
				// apply font
				FontUtils.applyFontDeeplyWithName(getActivity(), btn, "fonts/libelsuit.ttf");
				btn.setOnClickListener(this);
			}
		}

		return v;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_add:
			Intent addPetAct = AddPetActivity.newInstance(getActivity());
			getActivity().startActivity(addPetAct);
			getActivity().overridePendingTransition(R.anim.modal_in, R.anim.modal);
			
			// A host other than the main content activity is closed; the main activity instead
			// switches to the my pets menu.
			if(!(getActivity() instanceof MainContentFragmentActivity)) {
			    getActivity().finish();
			} else {
			    ((MainContentFragmentActivity) getActivity()).setMenuItem(MainContentFragmentActivity.MenuItem.MY_PETS);
			}
			
			break;
		default:
			break;
		}

	}
}
