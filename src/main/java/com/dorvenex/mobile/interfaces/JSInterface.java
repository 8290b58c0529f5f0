/*
 * Bridges calls from JavaScript in a WebView page to a JSListener: each @JavascriptInterface
 * method forwards to the listener, and onLayerClicked first turns a JSON array string into a list
 * of names.
 */
package com.dorvenex.mobile.interfaces;

import android.webkit.JavascriptInterface;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class JSInterface {
	private JSListener listener;

	public JSInterface(JSListener listener) {
		this.listener = listener;
	}

	@JavascriptInterface
	public void onMapLoaded() {
		listener.onMapLoaded();
	}

	@JavascriptInterface
	public void onTileLoaded() {
		listener.onTileLoaded();
	}

	@JavascriptInterface
	public void onLayerClicked(String result) {
		List<String> scientificNames = new ArrayList<String>();

		// Malformed JSON is only logged, and the listener still receives the names parsed before
		// the error, which may be an empty list.
		try {
			JSONArray array = new JSONArray(result);
			for (int i = 0; i < array.length(); i++) {
				scientificNames.add(array.getString(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		listener.onLayerClicked(scientificNames);
	}

	public interface JSListener {
		void onMapLoaded();

		void onTileLoaded();

		void onLayerClicked(List<String> scientificNames);
	}
}
