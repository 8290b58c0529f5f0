package com.dorvenex.mobile.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;

/**
 * Applies typefaces loaded from asset paths. Each path is loaded once and then kept for the life
 * of the process.
 */
public class FontUtils {

	// Typefaces
	private static HashMap<String, Typeface> TYPEFACES = null;
	
	/** @brief Apply font based on view */
	public static void applyFontWithName(Context ctx , View v, String font) {
		
		Typeface tfFont = getTypeface(ctx, font);
		applyFont(ctx, tfFont, v); 
	}
	
	/** @brief Apply font to any view (parents and children) */
	public static void applyFontDeeplyWithName(Context ctx , View v, String font) {
		
		Typeface tfFont = getTypeface(ctx, font);
		deepApplyFont(ctx, tfFont, v); 
	}
	
	/**
	 * The cache is created on first use. The path serves as both asset path and cache key, so one
	 * file reached by two spellings is loaded twice. A load that throws stores nothing, so the
	 * next call tries again.
	 */
	private static Typeface getTypeface(Context ctx, String font)
	{	
		// Create a new HashMap in case it wasn't created yet 
		if(TYPEFACES == null)
			TYPEFACES = new HashMap<String, Typeface>();
		
		// Try to load the typeface from its name
		Typeface tfFont = TYPEFACES.get(font);
		
		// If the typeface is null, we create it from the assets file
		if(tfFont == null)
		{
			// Create a new typeface instance from the assets file
			tfFont = Typeface.createFromAsset(ctx.getAssets(), font);
			
			// Add the created font to the HashMap
			TYPEFACES.put(font, tfFont);
		}
		return tfFont;
	}
	
	/** @brief Apply font to children and parents views */	
	protected static void deepApplyFont(Context ctx, Typeface font, View view) {
		
		// Only leaf TextViews get the typeface, including subclasses such as Button and EditText.
		// A ViewGroup itself is never set, and other views are skipped.
		if(view instanceof ViewGroup) {
			final int n = ((ViewGroup)view).getChildCount();
			for(int i = 0 ; i < n ; i++) {
				deepApplyFont(ctx, font, ((ViewGroup)view).getChildAt(i));
			}
		} else if (view instanceof TextView) {
			applyFont(ctx, font, view);
		}
	}

	/** @brief Apply font for text views */
	protected static void applyFont(Context ctx, Typeface font, View v) {
		
		// Views that are not TextViews are ignored without any error.
		if (v instanceof TextView) {
			final TextView txt = (TextView)v;
			txt.setTypeface(font);
		}
	}

}
