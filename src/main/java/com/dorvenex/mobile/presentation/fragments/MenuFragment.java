/*
 * Side menu for a sliding-menu layout. Each row click marks that row as pressed and is passed on
 * to an item-click listener supplied from outside, with the row's tag as the position. The pressed
 * row is held in menuSelected, and MenuActionListener applies the pressed state to it again when
 * the sliding menu opens, defaulting to the pets row.
 */
package com.dorvenex.mobile.presentation.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.dorvenex.mobile.R;
import com.dorvenex.mobile.presentation.activities.MainContentFragmentActivity;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class MenuFragment extends CevaBaseFragment implements View.OnClickListener {
	
	protected AdapterView.OnItemClickListener clickListener;
	protected View menuSelected;
	protected MenuActionListener menuListener = new MenuActionListener();
	
	/**
	 * Handed to the SlidingMenu through getMenuListener; both callbacks run the same step that
	 * restores the pressed row.
	 */
	public class MenuActionListener implements  
	SlidingMenu.OnOpenListener, 
	SlidingMenu.OnOpenedListener {		
		@Override
		public void onOpen() {			
			if (menuSelected == null) {
				// Before any selection the pets row is highlighted; it is looked up through the
				// activity rather than through this fragment's view.
				menuSelected = getActivity().findViewById(R.id.ll_menu_my_pets);
			}
			menuSelected.setPressed(true);
		}
		
		@Override 
		public void onOpened() { 
			this.onOpen(); 
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {				
		View v = inflater.inflate(R.layout.fragment_menu, null);
				
		v.findViewById(R.id.ll_menu_my_pets).setOnClickListener(this);		
		v.findViewById(R.id.ll_menu_emergency).setOnClickListener(this);
		v.findViewById(R.id.ll_menu_pest_presence).setOnClickListener(this);
		v.findViewById(R.id.ll_menu_apply_product).setOnClickListener(this);
		v.findViewById(R.id.ll_menu_find_a_vet).setOnClickListener(this);
		v.findViewById(R.id.ll_menu_my_account).setOnClickListener(this);
		v.findViewById(R.id.ll_menu_tutorial).setOnClickListener(this);
		v.findViewById(R.id.ll_menu_about).setOnClickListener(this);
		
		return v;
	}

	@Override
	protected String getTitle() {
		return null;
	}

	@Override
	public boolean isRootFragment() {
		return false;
	}
	
	@Override
	public void onClick(View v) {
		selectMenuItem(v);
		// setClickListener must have run before any click. Each row's tag must hold an integer
		// string: a tag "3" is sent as position 3, with a null parent and id 0.
		clickListener.onItemClick(null, v, Integer.valueOf(v.getTag().toString()), 0L);
	}
	
	/**
	 * Keeps exactly one row pressed by releasing the previous row first.
	 */
	public void selectMenuItem(View v) {
		if (menuSelected != null) {
			menuSelected.setPressed(false);
		}
		
		v.setPressed(true);
		menuSelected = v;
	}
	
	public void selectMenuItem(MainContentFragmentActivity.MenuItem item) {
		// Needs this fragment's view to exist, because the row is found by the item's resource id.
		selectMenuItem(getView().findViewById(item.getResId()));
	}
	
	public MenuActionListener getMenuListener() {
		return menuListener;
	}
	
	public void setClickListener(AdapterView.OnItemClickListener clickListener) {
		this.clickListener = clickListener;
	}

}
