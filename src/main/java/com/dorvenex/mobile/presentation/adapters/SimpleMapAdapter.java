package com.dorvenex.mobile.presentation.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class SimpleMapAdapter <T, U> extends BaseAdapter {
	protected List<Entry<T, U>> listData;
	protected int ressource;
	protected int ressourceTextView;
	
	/**
	 * Constructor of a simple map Adapter displaying only text for an item and having a Map as input parameter.
	 * @param ressourceXML : The ressource xml to inflate.
	 * @param ressourceTextViewID : The textView Id to fill in with the Map item.
	 * @param inputMap : The map, back-up of the Adapter.
	 */
	public SimpleMapAdapter(int ressourceXML, int ressourceTextViewID, Map<T, U> inputMap) {
		// Entries are copied once, in the map's iteration order. Keys added to or removed from the
		// map afterwards never reach this list.
		listData =  new ArrayList<Entry<T, U>>(inputMap.entrySet());
		this.ressource = ressourceXML;
		this.ressourceTextView = ressourceTextViewID;
	}
	
	/**
	 * Reorders the rows in place. Call notifyDataSetChanged afterwards so the list redraws.
	 */
	public void sortMapEntries(Comparator<Entry<T, U>> mapComparator) {
		Collections.sort(listData, mapComparator);
	}
	
	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Entry<T, U> getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			convertView = inflater.inflate(ressource, parent, false);
		}
		
		Entry<T, U> currentItem = getItem(position);
		TextView itemTextView = (TextView) convertView.findViewById(ressourceTextView);
		// Only the value is shown, through toString, so a null value throws here.
		itemTextView.setText(currentItem.getValue().toString());
		
		return convertView;
	}

}
