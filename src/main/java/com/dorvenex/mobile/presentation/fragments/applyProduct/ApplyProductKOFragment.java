/*
 * Screen shown when an apply-product check fails: it offers a button to the vet finder and shows
 * the vet whose id arrives in the arguments. onCreateView builds the view and enables the side
 * menu. onActivityCreated then reads the vet, trying the network first. readVetSuccess fills in
 * the vet's name and address, plus a call button when a phone number exists.
 */
package com.dorvenex.mobile.presentation.fragments.applyProduct;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dorvenex.mobile.R;
import com.dorvenex.mobile.data.providers.VetProvider;
import com.dorvenex.mobile.data.resources.Vet;
import com.dorvenex.mobile.data.tasks.CreateOwnerTask;
import com.dorvenex.mobile.data.tasks.ReadVetTask;
import com.dorvenex.mobile.presentation.activities.MainContentFragmentActivity;
import com.dorvenex.mobile.presentation.fragments.CevaBaseFragment;
import com.dorvenex.mobile.utils.AnalyticsConstants;
import com.dorvenex.mobile.utils.AsyncURLImage.PhoneUtils;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.zalveza.tkmbusiness.datatasks.DataTask;
import com.zalveza.tkmbusiness.utils.UserPrefUtils;

/**
 * This fragment will be shown if the apply product is invalid. It will dislay the vet.
 *
 */
public class ApplyProductKOFragment extends CevaBaseFragment implements ReadVetTask.ReadVetListener {

    /**
     * Host activity, set in onCreateView and used by getTitle, the find button and the vet read.
     */
    private MainContentFragmentActivity activity;

    @Override
    public void sendAnalyticsNotification(Context ctx) {
        EasyTracker tracker = EasyTracker.getInstance(ctx);
        tracker.set("&cd", AnalyticsConstants.GA_SCREEN_APPLY_PRODUCT_INVALID);
        tracker.send(MapBuilder.createAppView().build());
    }

    @Override
    protected String getTitle() {
        return activity.getString(R.string.menu_apply_product);
    }

    @Override
    public boolean isRootFragment() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (MainContentFragmentActivity) getActivity();
        buildActionBar();

        activity.setSlidingEnabled(true);

        View v = inflater.inflate(R.layout.fragment_apply_product_ko, null);
        v.findViewById(R.id.btn_find).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches the host's menu to the find-a-vet entry.
                activity.setMenuItem(MainContentFragmentActivity.MenuItem.FIND_A_VET);
            };
        });
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Requires arguments: a null Bundle makes getArguments().getInt throw, and a missing
        // "vet_id" key reads as 0.
        VetProvider.read(activity, this, Thread.MAX_PRIORITY, DataTask.DataStrategy.NETWORK_FIRST, getArguments().getInt("vet_id"));
    }

    @Override
    public void readVetSuccess(final Vet vet) {
        View v = getView();
        // The result can arrive after the view has been destroyed; getView is then null and the
        // vet is not shown.
        if (v != null) {
            View vetArea = v.findViewById(R.id.vet_area);
            vetArea.setVisibility(View.VISIBLE);
            ((TextView) v.findViewById(R.id.vet_name)).setText(vet.full_name);
            ((TextView) v.findViewById(R.id.vet_address)).setText(vet.address);
            // The call button stays hidden when the phone number is null or empty, since
            // TextUtils.isEmpty treats both alike.
            if (!TextUtils.isEmpty(vet.phone_number)) {
                Button phoneCall = (Button) v.findViewById(R.id.btn_phone_call);
                phoneCall.setVisibility(View.VISIBLE);
                phoneCall.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PhoneUtils.makePhoneCall(getActivity(), vet.phone_number);
                    }
                });
            }
        }
    }

    @Override
    public void ended(DataTask dataTask) {
        // Hides the loading view once the vet read reports that it has ended.
        hideLoadingView();
    }

    @Override
    public void authenticationError(DataTask dataTask) {
    }

    /**
     * Authentication and missing-resource errors are ignored, so the vet area simply stays hidden.
     */
    @Override
    public void resourceDoesNotExist(DataTask dataTask) {
    }

    @Override
    public void webserviceError(DataTask task, boolean noConnection, int status, String errorCode) {
        // Only a failed owner creation clears the stored user; other errors leave the vet area
        // hidden.
        if (task instanceof CreateOwnerTask) {
            // If error occur during owner creation, clear all older info about user
            UserPrefUtils.clearUser(getActivity());
        }
    }
}
