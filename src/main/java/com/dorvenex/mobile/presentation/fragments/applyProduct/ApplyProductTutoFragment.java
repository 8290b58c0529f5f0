/*
 * Shows an instruction screen whose single button launches ScanActivity for a result, forwarding
 * this fragment's arguments into the intent. The scan's outcome then picks the next fragment:
 * RESULT_OK opens the success fragment, and RESULT_KO opens the failure fragment with the bundle
 * returned under "arguments". Any other result code, such as a cancel, leaves this screen in
 * place.
 */
package com.dorvenex.mobile.presentation.fragments.applyProduct;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvenex.mobile.R;
import com.dorvenex.mobile.presentation.activities.MainContentFragmentActivity;
import com.dorvenex.mobile.presentation.activities.ScanActivity;
import com.dorvenex.mobile.presentation.fragments.CevaBaseFragment;
import com.dorvenex.mobile.utils.AnalyticsConstants;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

public class ApplyProductTutoFragment extends CevaBaseFragment implements View.OnClickListener {

	/**
	 * The request code lets onActivityResult tell the scan's result apart from others, which are
	 * passed to super.
	 */
	private static final int REQUEST_CODE_SCAN = 2;
	public static final String ARGUMENTS_KEY = "arguments"; // Bundle containing arguments
	
	@Override
	public void sendAnalyticsNotification(Context ctx) {
		EasyTracker.getInstance(ctx).set("&cd", AnalyticsConstants.GA_SCREEN_APPLY_PRODUCT_TUTO);
		EasyTracker.getInstance(ctx).send(MapBuilder.createAppView().build());
	}

	@Override
	protected String getTitle() {
		return getActivity().getString(R.string.menu_apply_product);
	}
	
	@Override
	public boolean isRootFragment() {
		return false;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Disable the sliding menu
		((MainContentFragmentActivity)getActivity()).setSlidingEnabled(false);
		View v = inflater.inflate(R.layout.fragment_apply_product_tuto, null);
		v.findViewById(R.id.btn_apply_product_scan_now).setOnClickListener(this);
		return v;
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btn_apply_product_scan_now:
			// The fragment's own arguments are forwarded, so the scan screen receives what this
			// screen was opened with.
			startActivityForResult(ScanActivity.buildIntent(getActivity(), getArguments()), REQUEST_CODE_SCAN);
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE_SCAN) {
			MainContentFragmentActivity activity = (MainContentFragmentActivity)getActivity();
			if (resultCode == Activity.RESULT_OK) {
				activity.startFragment(ApplyProductOKFragment.class);
			} else if (resultCode == ScanActivity.RESULT_KO) {
				// The key read here is the same string as ARGUMENTS_KEY, and it must match the
				// extra that ScanActivity puts on a KO result.
				activity.startFragment(ApplyProductKOFragment.class, data.getBundleExtra("arguments"));
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
