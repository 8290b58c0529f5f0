/*
 * Shows each row as a vertical stack of texts: every string in the row's inner list becomes a
 * TextView inflated from the given layout, and a thin divider closes the row. getView builds a new
 * row layout on every call and does not reuse convertView. For example, a row holding two strings
 * yields a layout with three children: two TextViews, then the divider.
 */
package com.dorvenex.mobile.presentation.adapters;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvenex.mobile.R;

import java.util.List;

public class MultipleTextPerFieldsArrayAdapter extends BaseAdapter {

    /**
     * Each inner list is one row, and its strings become the row's lines in list order.
     */
    protected List<List<String>> listData;
    /**
     * Layout resource whose root must be a TextView, since each inflated view is cast to TextView.
     */
    protected int ressourceTextView;

    public MultipleTextPerFieldsArrayAdapter(int ressourceTextView, List<List<String>> inputList) {
        listData = inputList;
        this.ressourceTextView = ressourceTextView;
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public List<String> getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not follow a row when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // An empty inner list still yields a row holding just the padding and the divider.
        List<String> items = getItem(position);

        // The padding and divider sizes are read from dimension resources as pixel sizes.
        Resources applicationResources = parent.getContext().getResources();
        // step 1, build the content
        LinearLayout textsContent = new LinearLayout(parent.getContext());
        int layoutPadding = applicationResources.getDimensionPixelSize(R.dimen.size_xs);
        textsContent.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
        // Bottom padding is zero because the divider, added last, ends the row.
        textsContent.setPadding(layoutPadding, layoutPadding, layoutPadding, 0);
        textsContent.setOrientation(LinearLayout.VERTICAL);
        // step 1b, just add all texts
        for (String currentItem : items) {
            // step 1c, build the textview
            TextView textView = (TextView) LayoutInflater.from(parent.getContext()).inflate(ressourceTextView, parent, false);
            // Replaces the layout params from inflation so each text fills the row's width.
            textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // step 1d set text and add to layout
            textView.setText(currentItem);
            textsContent.addView(textView);
        }
        // step 2, add an horizontal divider
        // step 2a, create divider
        View horizontalSeparator = new View(parent.getContext());
        // step 2b, set layout parameters
        LinearLayout.LayoutParams separatorLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, applicationResources.getDimensionPixelSize(R.dimen.add_a_pet_horizontal_divider_height));
        // The top margin keeps the divider one size_xs below the last text.
        separatorLayoutParams.setMargins(0, applicationResources.getDimensionPixelSize(R.dimen.size_xs), 0, 0);
        horizontalSeparator.setLayoutParams(separatorLayoutParams);
        // step 2c, set divider color
        horizontalSeparator.setBackgroundColor(applicationResources.getColor(R.color.add_a_pet_divider));
        // step 2d, add divider to content layout
        textsContent.addView(horizontalSeparator);
        // step 3, send complete view
        return textsContent;
    }
}
