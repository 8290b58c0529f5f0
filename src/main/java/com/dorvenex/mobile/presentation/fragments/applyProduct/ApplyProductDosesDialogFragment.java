/*
 * Popup that lists dose strings from its arguments and hands the tapped one to a serializable
 * delegate, then closes. Both the arguments and the delegate are read in onCreateView. The close
 * button and a list selection both dismiss the dialog.
 */
package com.dorvenex.mobile.presentation.fragments.applyProduct;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dorvenex.mobile.R;
import com.dorvenex.mobile.utils.FontUtils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Simple popup dialog fragment to show a list of doses to choose for the apply product list.
 *
 */
public class ApplyProductDosesDialogFragment extends DialogFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
	public final static String DELEGATE_KEY = "delegate_key";
	public final static String ITEMS_KEY = "items_key";

	/**
	 * Serializable so the caller can place the delegate in the argument Bundle under DELEGATE_KEY.
	 */
	public interface DosesDelegate extends Serializable {
		void notifyDosesSet(String quantity);
	}

	private DosesDelegate delegate;
	private ArrayList<String> items;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.PopupTheme);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle b = getArguments();
		View v = null;
		// Without arguments the dialog dismisses itself and returns a null view, so nothing is
		// shown.
		if (b == null) {
			dismiss();
		} else {
			delegate = (DosesDelegate) b.getSerializable(DELEGATE_KEY);
			items = b.getStringArrayList(ITEMS_KEY);

			v = inflater.inflate(R.layout.layout_apply_product_list_popup, null);
			v.findViewById(R.id.generic_popup_b_close).setOnClickListener(this);

			ListView list = (ListView) v.findViewById(R.id.lv_doses);
			// Rows keep the order of items, so the tapped position indexes straight into items in
			// onItemClick.
			list.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.generic_text_view_center, items));
			list.setOnItemClickListener(this);
			FontUtils.applyFontDeeplyWithName(getActivity(), list, "fonts/arial.ttf");
		}
		return v;
	}

	@Override
	public void onClick(View view) {
		dismiss();
	}

	@Override
	public void onItemClick(AdapterView<?> listView, View cell, int position, long id) {
		// For position 2 the delegate receives the third dose string, and only then does the
		// dialog close.
		delegate.notifyDosesSet(items.get(position));
		dismiss();
	}
}
