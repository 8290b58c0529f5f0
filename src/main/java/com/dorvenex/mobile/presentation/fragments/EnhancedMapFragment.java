package com.dorvenex.mobile.presentation.fragments;

import android.os.Bundle;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * Map fragment that tells its listener once the map can be used. The listener is the parent
 * fragment or, failing that, the activity, when it implements OnMapReadyListener.
 */
public class EnhancedMapFragment extends SupportMapFragment {

    private boolean ready;

    public interface OnMapReadyListener {
        public void onMapReady();
    }

    public static EnhancedMapFragment newInstance() {
        return new EnhancedMapFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The map view exists once onCreateView has run.
        if (getMap() != null) {
            ready = true;
            OnMapReadyListener listener = getOnMapReadyListener();
            if (listener != null) {
                listener.onMapReady();
            }
        }
    }

    public boolean isReady() {
        return ready;
    }

    private OnMapReadyListener getOnMapReadyListener() {
        if (getParentFragment() instanceof OnMapReadyListener) {
            return (OnMapReadyListener) getParentFragment();
        }
        if (getActivity() instanceof OnMapReadyListener) {
            return (OnMapReadyListener) getActivity();
        }
        return null;
    }
}
