package com.dorvenex.mobile.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvenex.mobile.R;
import com.dorvenex.mobile.presentation.adapters.MultipleTextPerFieldsArrayAdapter;
import com.dorvenex.mobile.presentation.adapters.SimpleMapAdapter;

import java.util.List;
import java.util.Map;

public class PopupUtils {

	/** @brief Initialise the common generic popup view */
	public static void initialisePopup(final Dialog customPopup, String popupTitle) {
		
		// Title
		TextView popupTitleView = (TextView)customPopup.findViewById(R.id.generic_popup_tv_title);
		// The dialog must already have a content view holding generic_popup_tv_title and
		// generic_popup_b_close. Otherwise findViewById returns null and this line throws.
		popupTitleView.setText(popupTitle);

		// Cross listener
		ImageButton closePopup = (ImageButton)customPopup.findViewById(R.id.generic_popup_b_close);
		// The cross only dismisses the popup, so any dismiss listener the caller set still fires.
		closePopup.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Dismiss popup
				customPopup.dismiss();
			}
		});
	}
	
	/** @brief Show an error message in a popup with a generic title */
	public static void showErrorMessage(final Context ctx, String errorMessage,
	                final View.OnClickListener onCloseClickListener, DialogInterface.OnDismissListener dismissListener) {
	    
	    // Inflate popup layout
        final Dialog errorPopup = new Dialog(ctx, R.style.PopupTheme);
        errorPopup.setContentView(R.layout.layout_generic_popup);
        
        // Set a dismiss listener if needed
        if (dismissListener != null) {
            // The dismiss listener runs on every dismissal, back press included.
            // onCloseClickListener runs only when the cross is tapped.
            errorPopup.setOnDismissListener(dismissListener);
        }
        
        // Set the error message
        TextView contentText = (TextView)errorPopup.findViewById(R.id.generic_popup_tv_no_content);
        // The no-content text view doubles as the message area, so it is made visible here.
        contentText.setVisibility(View.VISIBLE);
        contentText.setText(errorMessage);
        
        // Set the popup title (generic)
        TextView popupTitleView = (TextView)errorPopup.findViewById(R.id.generic_popup_tv_title);
        popupTitleView.setText(ctx.getString(R.string.generic_error));

        // Cross listener
        ImageButton closePopup = (ImageButton)errorPopup.findViewById(R.id.generic_popup_b_close);
        closePopup.setOnClickListener(new View.OnClickListener() {
            
            // onCloseClickListener must be non-null, including when it comes through the
            // three-argument overload. It runs before dismiss, so it sees the dialog still
            // showing, and if it throws the popup stays open.
            @Override
            public void onClick(View v) {
                // Click on cross action
                onCloseClickListener.onClick(v);
                
                // Dismiss popup
                errorPopup.dismiss();
            }
        });
        
        // Finally, show the generic popup
        errorPopup.show();
	}
	
	/** @brief Show an error message in a popup with a generic title */
	public static void showErrorMessage(final Context ctx, String errorMessage,
	                final View.OnClickListener onCloseClickListener) {
	    
	    showErrorMessage(ctx, errorMessage, onCloseClickListener, null);
	}
	

	/** @brief Generate a simple list view with the specified string array */
	public static ListView buildSimpleListView(Context ctx, String[] itemsData, Dialog popupDialog) {
		
		// Create the list item
		ListView itemsListView = new ListView(ctx);
		// A transparent cache colour hint keeps the list from painting a solid colour behind its
		// rows while scrolling.
		itemsListView.setCacheColorHint(0);
		
		// Create an array adapter
		ArrayAdapter<String> arrayItemsAdapter =
				new ArrayAdapter<String>(ctx, R.layout.generic_simple_text_view, itemsData);
		itemsListView.setAdapter(arrayItemsAdapter);
		
		// Add the view to the main content
		RelativeLayout contentLayout = (RelativeLayout)popupDialog.findViewById(R.id.generic_popup_rl_content);
		// Each call adds a new ListView to generic_popup_rl_content, so two calls on the same
		// dialog stack two lists. The dialog must already use the generic popup layout, or the
		// lookup returns null.
		contentLayout.addView(itemsListView, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));
		
		return itemsListView;
	}
	
	/** @brief Generate a multiple list text view, with the items text stored in a list */
	public static ListView buildListTextListView(Context ctx, List<List<String>> itemsData, Dialog popupDialog) {

		// Create the list item
		ListView itemsListView = new ListView(ctx);
		itemsListView.setCacheColorHint(0);
		
		// Create an array adapter
		BaseAdapter arrayItemsAdapter = new MultipleTextPerFieldsArrayAdapter(R.layout.generic_simple_text_view, itemsData);
		itemsListView.setAdapter(arrayItemsAdapter);
		
		// Add the view to the main content
		RelativeLayout contentLayout = (RelativeLayout)popupDialog.findViewById(R.id.generic_popup_rl_content);
		contentLayout.addView(itemsListView, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));
		
		return itemsListView;
	}
	
	/** @brief Generate a simple list view with the specified map */
	public static ListView buildSimpleListView(Context ctx, Map<String, String> itemsData, Dialog popupDialog) {
		
		// Create the list item
		ListView itemsListView = new ListView(ctx);
		itemsListView.setCacheColorHint(0);
		
		// Create an array adapter
		SimpleMapAdapter<String, String> itemsArrayAdapter =
				new SimpleMapAdapter<String, String>(R.layout.generic_simple_text_view_layout, R.id.generic_simple_text_view_tv, itemsData);
		// The map version needs a row layout plus the id of its text view, while the array version
		// takes only the row layout.
		itemsListView.setAdapter(itemsArrayAdapter);
		
		// Add the view to the main content
		RelativeLayout contentLayout = (RelativeLayout)popupDialog.findViewById(R.id.generic_popup_rl_content);
		contentLayout.addView(itemsListView, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));
		
		return itemsListView;
	}
}
