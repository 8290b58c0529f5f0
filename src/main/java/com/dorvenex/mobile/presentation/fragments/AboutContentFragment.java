/*
 * Shows one asset file in a WebView. The file name arrives in the arguments bundle under
 * KEY_CONTENT and is appended to the app's about asset folder when the view is created.
 */
package com.dorvenex.mobile.presentation.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.dorvenex.mobile.R;

public class AboutContentFragment extends Fragment {
	public static final String KEY_CONTENT = "KEY_CONTENT";

	/*
	 * The content filename to show
	 */
	private String content;
	
	private WebView webView;

	@Override
	public void setArguments(Bundle bundle) {
		super.setArguments(bundle);
		// Only setArguments fills content, so arguments must be given before onCreateView runs. A
		// bundle without the key leaves content null, and the loaded URL then ends in "null".
		content = (String) bundle.get(KEY_CONTENT);
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_about_content, null);
		webView = (WebView) v.findViewById(R.id.about_content);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setScrollbarFadingEnabled(false);
		webView.loadUrl("file:///android_asset/about/" + content);

		return v;
	}
}
