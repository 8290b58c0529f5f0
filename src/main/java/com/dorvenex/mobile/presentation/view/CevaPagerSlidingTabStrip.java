/*
 * Styles the tab strip in one place so that every constructor ends with the same look. That look
 * is a transparent background, and a tab background and text colour taken from resources. It also
 * sets an indicator and divider colour, no underline, tabs stretched to fill the width, and a
 * regular face loaded from the app's assets.
 */
package com.dorvenex.mobile.presentation.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.astuetz.PagerSlidingTabStrip;
import com.dorvenex.mobile.R;

public class CevaPagerSlidingTabStrip extends PagerSlidingTabStrip {

    private static final int INDICATOR_HEIGHT = 500;

    public CevaPagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public CevaPagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CevaPagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Runs from the three-argument constructor after super, so these calls replace whatever the
     * superclass constructor set.
     */
    protected void init(Context context){
        setBackgroundResource(android.R.color.transparent);
        setTabBackground(R.drawable.tab_background);
        ColorStateList textColor = getResources().getColorStateList(R.color.tab_text_color);
        // Only the colour state list's default colour is passed, so the list's pressed or selected
        // colours do not reach the tab text.
        setTextColor(textColor.getDefaultColor());
        // getDimensionPixelSize already converts the dimension to whole pixels for the setter.
        setTextSize(getResources().getDimensionPixelSize(R.dimen.font_size_xs));

        setIndicatorHeight(INDICATOR_HEIGHT);
        setIndicatorColorResource(R.color.alpha_black_20);
        setUnderlineHeight(0);
        setDividerColorResource(R.color.menu_divider);

        setShouldExpand(true);

        // fonts are only loaded outside of edit mode
        if(!isInEditMode()){
            // Assets are only read at runtime. In the layout editor the superclass's default face
            // stays.
            Typeface tfFont = Typeface.createFromAsset(context.getAssets(), "fonts/arial.ttf");
            Typeface tfBoldFont = Typeface.createFromAsset(context.getAssets(), "fonts/arial_bold.ttf");

            // The library takes one face; the tabs start in the NORMAL style.
            setTypeface(tfFont, Typeface.NORMAL);
        }
    }

}
