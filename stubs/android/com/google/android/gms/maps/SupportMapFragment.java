// Stand-in for Play services maps' support map fragment, which no registry serves: its view is
// the stand-in MapView, and getMap() answers that view's map once the view exists.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

    private MapView mapView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mapView = new MapView(getActivity());
        return mapView;
    }

    public GoogleMap getMap() {
        return mapView == null ? null : mapView.getMap();
    }
}
