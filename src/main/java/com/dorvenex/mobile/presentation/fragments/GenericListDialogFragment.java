package com.dorvenex.mobile.presentation.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dorvenex.mobile.R;

import java.io.Serializable;
import java.util.List;

public class GenericListDialogFragment extends DialogFragment{

	/**
	 * Implemented by the fragment that shows the list on its child fragment manager.
	 */
	public interface GenericListListener extends Serializable {
		void notifyItemClick(String item);
	}

	public static final String DELEGATE_KEY = "delegate_key";
	public static final String ITEMS_KEY = "items_key";
	public static final String ITEMS_GRAVITY = "items_gravity";

	private GenericListListener delegate;
	private List<String> items;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.PopupTheme);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = null;

		Bundle bundle = getArguments();

		// With no arguments the dialog dismisses itself and returns no view.
		if (bundle == null) {
			dismiss();
		} else {
			v = buildView(inflater, bundle);
		}

		return v;
	}

	private View buildView(LayoutInflater inflater, Bundle args) {
		// The parent is the live fragment, also after a restored state; a copy kept in the
		// arguments could not be saved with its views.
		delegate = (GenericListListener) getParentFragment();
		items = args.getStringArrayList(ITEMS_KEY);

		int tvLayoutId = R.layout.generic_simple_text_view;
		// Only Gravity.CENTER picks the centered row layout. A missing value reads as 0 and keeps
		// the default.
		if(args.getInt(ITEMS_GRAVITY) == Gravity.CENTER){
			tvLayoutId = R.layout.generic_text_view_center;
		}
		
		View v = inflater.inflate(R.layout.layout_apply_product_list_popup, null);

		v.findViewById(R.id.generic_popup_b_close).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		ListView list = (ListView) v.findViewById(R.id.lv_doses);
		list.setAdapter(new ArrayAdapter<String>(getActivity(), tvLayoutId, items));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View cell, int position, long id) {
				// The clicked string is passed on and then the dialog closes.
				delegate.notifyItemClick(items.get(position));
				dismiss();
			}
		});

		return v;
	}
}
