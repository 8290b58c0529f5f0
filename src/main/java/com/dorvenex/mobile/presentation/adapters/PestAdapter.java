/*
 * Binds a list of pests to cells inflated from the vet cell layout, each showing the pest's common
 * name and icon. The adapter keeps its own list: setPests copies the given pests into it and
 * notifies the view.
 */
package com.dorvenex.mobile.presentation.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvenex.mobile.R;
import com.dorvenex.mobile.models.Pest;

import java.util.ArrayList;
import java.util.List;

public class PestAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Created on the first setPests call, made from the constructor, and reused afterwards; later
	 * calls clear and refill the same list.
	 */
	private List<Pest> pests;

	public PestAdapter(Context context, List<Pest> pests) {
		this.context = context;
		setPests(pests);
	}

	public void setPests(List<Pest> pests) {
		// A null argument fails on either path, in the ArrayList copy constructor or in addAll.
		if (this.pests == null) {
			this.pests = new ArrayList<Pest>(pests);
		} else {
			this.pests.clear();
			this.pests.addAll(pests);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return pests.size();
	}

	@Override
	public Object getItem(int position) {
		return pests.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they do not follow a pest when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PestHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_vet_cell, null);
			holder = new PestHolder();
			holder.nameTextView= (TextView) convertView.findViewById(R.id.vet_name);
			holder.iconView = (ImageView) convertView.findViewById(R.id.vet_icon);
			// Keeping the holder in the tag lets recycled cells skip the view lookups.
			convertView.setTag(holder);
        } else {
            holder = (PestHolder) convertView.getTag();
        }

        Pest pest = (Pest) getItem(position);
        holder.nameTextView.setText(pest.commonName);
        holder.iconView.setImageResource(pest.iconResourceId);

		return convertView;
	}
	
	private class PestHolder {
		TextView nameTextView;
		ImageView iconView;
	} 

}
