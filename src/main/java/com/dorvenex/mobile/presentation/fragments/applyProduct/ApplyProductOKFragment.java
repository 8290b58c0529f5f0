/*
 * Screen shown when an apply-product check succeeds: it enables the side menu and, when its image
 * is tapped, opens a video screen.
 */
package com.dorvenex.mobile.presentation.fragments.applyProduct;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvenex.mobile.R;
import com.dorvenex.mobile.presentation.activities.MainContentFragmentActivity;
import com.dorvenex.mobile.presentation.activities.VideoViewActivity;
import com.dorvenex.mobile.presentation.fragments.CevaBaseFragment;
import com.dorvenex.mobile.utils.AnalyticsConstants;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

/**
 * This fragment will be shown if the apply product is valid. It will display a video.
 *
 */
public class ApplyProductOKFragment extends CevaBaseFragment implements View.OnClickListener {

    @Override
    public void sendAnalyticsNotification(Context ctx) {
        // Records the app view under the valid-application screen name set on the tracker just
        // before.
        EasyTracker.getInstance(ctx).set("&cd", AnalyticsConstants.GA_SCREEN_APPLY_PRODUCT_VALID);
        EasyTracker.getInstance(ctx).send(MapBuilder.createAppView().build());
    }

    @Override
    protected String getTitle() {
        return getActivity().getString(R.string.menu_apply_product);
    }

    @Override
    public boolean isRootFragment() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((MainContentFragmentActivity) getActivity()).setSlidingEnabled(true);

        View v = inflater.inflate(R.layout.fragment_apply_product_ok, null);
        v.findViewById(R.id.iv_apply_product_video).setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View v) {

        // Only the video image uses this listener; any other id is ignored.
        switch (v.getId()) {
        case R.id.iv_apply_product_video:
            // Starts VideoViewActivity without extras.
            startActivity(new Intent(getActivity(), VideoViewActivity.class));
            break;
        }
    }
}
