/*
 * A TextView that can turn itself into a single-line, endlessly scrolling marquee when the
 * scrollableText attribute is set. The constructors read the custom attributes and then apply them
 * in init. init only acts when the flag is true, so the flag stays false unless the attributes set
 * it.
 */
package com.dorvenex.mobile.presentation.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dorvenex.mobile.R;

public class CommonTextViewBehavior extends TextView {

    /* attrs */
    boolean isScrollableText;
    /* attrs */

    public CommonTextViewBehavior(Context context) {
        this(context, null);
        init();
    }

    public CommonTextViewBehavior(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        readCustomAttributeSet(context, attrs);
        init();
    }

    public CommonTextViewBehavior(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readCustomAttributeSet(context, attrs);
        init();
    }

    /**
     * Must run after readCustomAttributeSet, because it reads the flag that call sets. When the
     * flag is false it changes nothing.
     */
    protected void init(){
        if(isScrollableText){
            setHorizontalFadingEdgeEnabled(true);
            setEllipsize(TextUtils.TruncateAt.MARQUEE);
            // A limit of -1 makes the marquee repeat without end.
            setMarqueeRepeatLimit(-1);
            setSingleLine();
            // A marquee only scrolls while its view is selected, so selecting it here starts the
            // scroll without needing focus.
            setSelected(true);
        }
    }

    protected void readCustomAttributeSet(final Context context, final AttributeSet attrs){
        // Only the attributes actually present are visited, through getIndexCount and getIndex. A
        // missing scrollableText leaves the field as it was.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomTextView);
        int index;
        int count = typedArray.getIndexCount();
        for(int i = 0 ; i < count ; ++i){
            index = typedArray.getIndex(i);
            switch(index){
                case R.styleable.CustomTextView_scrollableText:
                    isScrollableText = typedArray.getBoolean(index, false);
                    break;
                default:
                    break;
            }
        }
        // Returns the TypedArray to the system, so it must not be read after this.
        typedArray.recycle();
    }

}
