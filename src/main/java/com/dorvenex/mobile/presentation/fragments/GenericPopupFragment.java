/*
 * Shows a modal message popup whose title and body come from string resources, in a one-button or
 * two-button form. The static show overloads put the resource ids and up to two Serializable
 * listeners into the fragment arguments. onCreateView reads them back and switches to the no/yes
 * layout only when the second listener is present. A button click reports to that button's
 * listener, if it has one, and then always dismisses the popup.
 */
package com.dorvenex.mobile.presentation.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dorvenex.mobile.R;

import java.io.Serializable;

public class GenericPopupFragment extends DialogFragment implements View.OnClickListener {
	
	public static final String TEXT_KEY = "text_key";
	public static final String TITLE_KEY = "title_key";
	public static final String LISTENER_KEY = "listener_key";
	public static final String LISTENER2_KEY = "listener2_key";
	
	private GenericPopupListener listener1;
	private DoubleBtnsPopupListener listener2;
	
	/**
	 * Plain popup with no listeners, so a click only dismisses it.
	 */
	public static void show(FragmentManager fragmentManager, int titleId, int textId) {
		GenericPopupFragment.show(fragmentManager, titleId, textId, null, null);
	}
	
	public static void show(FragmentManager fragmentManager, int titleId, int textId, GenericPopupListener listener) {
		GenericPopupFragment.show(fragmentManager, titleId, textId, listener, null);
	}
	
	/**
	 * Pass -1 as titleId for an empty title. The listeners travel as Serializable arguments, so
	 * they must be serializable together with everything they reference.
	 */
	public static void show(FragmentManager fragmentManager, 
							int titleId, 
							int textId, 
							GenericPopupListener listener, 
							DoubleBtnsPopupListener listener2) {
		GenericPopupFragment popup = new GenericPopupFragment();
		
		Bundle bundle = new Bundle();
		bundle.putInt(TEXT_KEY, textId);
		bundle.putInt(TITLE_KEY, titleId);
		bundle.putSerializable(LISTENER_KEY, listener);
		bundle.putSerializable(LISTENER2_KEY, listener2);
		popup.setArguments(bundle);
		
		popup.show(fragmentManager, "dialog");
	}
	
	/**
	 * Called when the first button is pressed; in two-button mode that is the no button.
	 */
	public interface GenericPopupListener extends Serializable {
		public void notifyDismiss();
	}
	
	/**
	 * Extends the one-button listener, so one object can be passed for both listener arguments and
	 * receive both the no and the yes click.
	 */
	public interface DoubleBtnsPopupListener extends GenericPopupListener {
		public void notifyDismiss2();
	}
	
	public GenericPopupFragment() {
		// Empty constructor required for DialogFragment
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setStyle(DialogFragment.STYLE_NO_TITLE, R.style.PopupTheme);
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View v = inflater.inflate(R.layout.fragment_my_account_password_popup, null);    	
    	v.findViewById(R.id.btn_popup_1).setOnClickListener(this);
    	v.findViewById(R.id.btn_popup_2).setOnClickListener(this);
    	
    	// A title id of -1 marks "no title" and gives an empty string instead of a resource
    	// lookup.
    	Bundle bundle = getArguments();
    	
    	((TextView) v.findViewById(R.id.generic_popup_title)).setText(bundle.getInt(TITLE_KEY) == -1 ? "" : getString(bundle.getInt(TITLE_KEY)));
    	((TextView) v.findViewById(R.id.generic_popup_text)).setText(bundle.getInt(TEXT_KEY));
    	listener1 = (GenericPopupListener) bundle.getSerializable(LISTENER_KEY);
    	listener2 = (DoubleBtnsPopupListener) bundle.getSerializable(LISTENER2_KEY);
    	
    	// Two-button mode depends only on listener2 being present. In that mode the first button
    	// reads no, and the second button is made visible and reads yes.
    	if (listener2 != null) {
    		((Button) v.findViewById(R.id.btn_popup_1)).setText(R.string.generic_no);
    		((Button) v.findViewById(R.id.btn_popup_2)).setText(R.string.generic_yes);
    		v.findViewById(R.id.btn_popup_2).setVisibility(View.VISIBLE);
    	}
    	
    	return v;
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_popup_1:
			if (listener1 != null) {
				listener1.notifyDismiss();
			}
			break;
			
		case R.id.btn_popup_2:				
			if (listener2 != null) {
				listener2.notifyDismiss2();
			}
			break;

		default:
			break;
		}
		
		// Dismissal happens for either button, whether or not a listener was set.
		this.dismiss();
	}

}
