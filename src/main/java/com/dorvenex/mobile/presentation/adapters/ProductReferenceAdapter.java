/*
 * Supplies list cells for a list of products, each showing two drawables picked by the product's
 * image names and a text resolved from the product's name. Both name-to-drawable maps are built
 * once in the constructor from array resources, and getView looks up both images for each position
 * while reusing inflated cells through a tag holder.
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
import com.dorvenex.mobile.models.Product;
import com.dorvenex.mobile.utils.ResourceUtils;
import com.dorvenex.mobile.utils.StringUtils;

import java.util.List;
import java.util.Map;

public class ProductReferenceAdapter extends BaseAdapter{

	/**
	 * Maps a product's vignette name to the drawable id shown on the right; it is filled only by
	 * initializeImageResources.
	 */
	private Map<String, Integer> pastilleResources;
	private Map<String, Integer> dogResources;
	private List<Product> products;
	
	/**
	 * Caches the three child views of a cell so that recycled cells skip the findViewById lookups.
	 */
	private static class ReferenceHolder {
		public ImageView leftIcon;
		public ImageView rightIcon;
		public TextView reference;
	}
	
	public ProductReferenceAdapter(Context ctx, List<Product> products) {
		this.products = products;
		initializeImageResources(ctx);
	}

	private void initializeImageResources(Context ctx) {
		dogResources = StringUtils.parseStringArrayDrawablesToHashMap(ctx, R.array.apply_product_refs_dog_resource);
		pastilleResources = StringUtils.parseStringArrayDrawablesToHashMap(ctx, R.array.apply_product_refs_pastille_resource);
	}

	@Override
	public int getCount() {
		return products.size();
	}

	@Override
	public Object getItem(int position) {
		return products.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ReferenceHolder holder;
		if (view == null) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			view = inflater.inflate(R.layout.layout_apply_product_reference_cell, parent, false);
			
			holder = new ReferenceHolder();
			holder.leftIcon = (ImageView) view.findViewById(R.id.reference_cell_left_image);
			holder.rightIcon = (ImageView) view.findViewById(R.id.reference_cell_right_image);
			holder.reference = (TextView) view.findViewById(R.id.reference_cell_text);
			
			// The holder travels with the view as its tag, which is what the else branch relies on
			// when the list hands back a recycled view.
			view.setTag(holder);
		} else {
			holder = (ReferenceHolder) view.getTag();
		}
		
		Product currentProduct = (Product) getItem(position);
        holder.leftIcon.setImageResource(getLeftImageWith(currentProduct.images.picture));
        holder.rightIcon.setImageResource(getRightImageWith(currentProduct.images.vignette));
        // The product name serves as a lookup key into the string resource class, and the id found
        // there is what setText receives.
        holder.reference.setText(ResourceUtils.getResourceId(currentProduct.name, R.string.class));
        return view;
	}

	private int getLeftImageWith(String pictureName) {
		// The map returns an Integer that is unboxed to int, so a picture name with no entry in
		// the map throws NullPointerException here.
		return dogResources.get(pictureName);
	}
	
	private int getRightImageWith(String pictureName) {
		return pastilleResources.get(pictureName);
	}
}
