/*
 * Finds and shows the veterinarian nearest to the device's last known location, with a call
 * button. While resumed it listens on the default EventBus for location changes, and each location
 * triggers a vetset query around that point. The returned vetsets are sorted by distance, and the
 * vets of the closest set are read, the first of them becoming the nearest vet. A status value
 * decides the title text or hides the view, and refreshNearestVetUi redraws from that status and
 * the static nearestVet. Failures from either read are ignored, leaving the previous status and
 * vet in place.
 */
package com.dorvenex.mobile.presentation.fragments.emergency;

import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dorvenex.mobile.CevaApplication;
import com.dorvenex.mobile.R;
import com.dorvenex.mobile.data.providers.VetProvider;
import com.dorvenex.mobile.data.providers.VetsetProvider;
import com.dorvenex.mobile.data.resources.Vet;
import com.dorvenex.mobile.data.resources.Vetset;
import com.dorvenex.mobile.data.tasks.ReadVetsTask;
import com.dorvenex.mobile.data.tasks.ReadVetsetsTask;
import com.dorvenex.mobile.data.webservices.Page;
import com.dorvenex.mobile.managers.GeolocationManager;
import com.dorvenex.mobile.utils.AsyncURLImage.PhoneUtils;
import com.dorvenex.mobile.utils.LocationUtils;
import com.dorvenex.mobile.utils.NetworkUtils;
import com.zalveza.tkmbusiness.datatasks.DataTask;

import de.greenrobot.event.EventBus;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NearestVetFragment extends Fragment {

    private TextView vetName;
    private TextView vetAddress;
    private Button phoneCallButton;
    private TextView phoneCallTitle;
    /**
     * Static, so all instances share the last vet found, and a new instance fills it into its
     * views on its first refresh before any read of its own finishes.
     */
    private static Vet nearestVet;
    private GeolocationManager mGeolocationManager;
    private EventBus mBus;

    /**
     * Starts UNKNOWN, which hides the view. It becomes AVAILABLE only after a vet list is read,
     * and changes after that only when retrieveNearestVetInfos finds no connection or no
     * geolocation.
     */
    private NearestVetStatus status = NearestVetStatus.UNKNOWN;

    private enum NearestVetStatus {
        UNKNOWN, NO_GEOLOC, NO_CONNECTION, AVAILABLE
    };

    public NearestVetFragment() {
        // Taken in the constructor, so the manager and bus exist before any lifecycle callback
        // uses them.
        mGeolocationManager = CevaApplication.getGeolocationManager();
        mBus = EventBus.getDefault();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_nearest_vet, container, false);
        phoneCallTitle = (TextView) rootView.findViewById(R.id.call_nearest_vet);
        vetName = (TextView) rootView.findViewById(R.id.closest_name);
        vetAddress = (TextView) rootView.findViewById(R.id.closest_address);
        phoneCallButton = (Button) rootView.findViewById(R.id.btn_closest_call);
        return rootView;
    }

    @Override
    public void onResume() {
        // The bus is registered before updates start, so location events are received from the
        // first update onward; onPause undoes both in reverse order.
        mBus.register(this);
        mGeolocationManager.startLocationUpdates();
        retrieveNearestVetInfos();
        super.onResume();
    }

    @Override
    public void onPause() {
        mGeolocationManager.stopLocationUpdates();
        mBus.unregister(this);
        super.onPause();
    }

    /**
     * Handle ui view state according to current status :
     * <ul>
     * <li>No Internet connexion -> title shows explicit message
     * <li>No geopositioning available -> title shows explicit message
     * <li>Data available -> title invites to call the nearest vet.
     * </ul>
     * If status is unknown then view is hidden.
     * When a nearest vet is known, its name and address are shown.
     */
    public void refreshNearestVetUi() {
        // Nothing is drawn before onCreateView or after the view is gone, so task results arriving
        // then only update the fields.
        View rootView = getView();
        if (rootView != null) {
            switch (status) {
                case NO_CONNECTION:
                    rootView.setVisibility(View.VISIBLE);
                    phoneCallTitle.setText(R.string.emergency_no_connection);
                    break;
                case NO_GEOLOC:
                    rootView.setVisibility(View.VISIBLE);
                    phoneCallTitle.setText(R.string.emergency_no_geoloc);
                    break;
                case AVAILABLE:
                    rootView.setVisibility(View.VISIBLE);
                    phoneCallTitle.setText(R.string.call_nearest_vet);
                    break;
                case UNKNOWN:
                    rootView.setVisibility(View.GONE);
                    break;
            }

            // Name and address are written whenever a vet is known, even under NO_CONNECTION or
            // NO_GEOLOC. The call button is only ever made visible here, never hidden again.
            if (nearestVet != null) {
                vetName.setText(nearestVet.full_name);
                vetAddress.setText(nearestVet.address);
                if (nearestVet.phone_number != null) {
                    phoneCallButton.setVisibility(View.VISIBLE);
                    phoneCallButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The listener reads the static field at click time, so it dials the
                            // vet found most recently by any instance.
                            if (nearestVet != null) {
                                PhoneUtils.makePhoneCall(NearestVetFragment.this.getActivity(), nearestVet.phone_number);
                            }
                        }
                    });
                }
            }
        }
    }

    public void retrieveNearestVetInfos() {
        // Checks run in order: no connectivity wins over disabled geolocation. With neither
        // problem, a missing location only starts updates and leaves the status unchanged, so an
        // UNKNOWN status keeps the view hidden until a location event arrives.
        if (!NetworkUtils.isConnected(CevaApplication.getInstance())) { // No connectivity
            status = NearestVetStatus.NO_CONNECTION;
        } else if (!mGeolocationManager.isLocationEnabled) {
            status = NearestVetStatus.NO_GEOLOC;
        } else if (mGeolocationManager.lastKnownLocation == null) { // Location not initialized.
            mGeolocationManager.startLocationUpdates();
        } else {
            // With a location already known, the query starts at once instead of waiting for the
            // next event.
            readClosestVetsets(mGeolocationManager.lastKnownLocation);
        }

        refreshNearestVetUi();
    }

    // VETSETS
    private void readClosestVetset(float longitude, float latitude) {
        // Latitude is passed before longitude, the reverse of this method's parameters.
        VetsetProvider.read(CevaApplication.getInstance(), nearestVetsetListener, Thread.MAX_PRIORITY,
                DataTask.DataStrategy.NETWORK_REQUIRED, 1, EmergencyFragment.VETSET_PAGE_SIZE, latitude, longitude,
                EmergencyFragment.VETSET_RADIUS);
    }

    private ReadVetsetsTask.ReadVetsetsListener nearestVetsetListener = new ReadVetsetsTask.ReadVetsetsListener() {

        @Override
        public void readVetsetsSuccess(List<Vetset> vetsets, Page page) {
            // A null or empty result leaves the current nearest vet and status as they were.
            if (vetsets != null && !vetsets.isEmpty()) {
                // Distances are measured to the manager's current last known location, which may
                // differ from the location the query was made with.
                final Location currentLocation = mGeolocationManager.lastKnownLocation;
                Comparator<Vetset> comparator = new Comparator<Vetset>() {

                    @Override
                    public int compare(Vetset vs1, Vetset vs2) {
                        Float distance1 = LocationUtils.distanceBetween(vs1, currentLocation);
                        Float distance2 = LocationUtils.distanceBetween(vs2, currentLocation);
                        // Ascending distance order, so index 0 after sorting is the closest
                        // vetset.
                        return distance1.compareTo(distance2);
                    }

                };
                Collections.sort(vetsets, comparator);

                Vetset nearestVetSet = vetsets.get(0);
                // Only the closest vetset's vets are read; the rest of the page is discarded.
                VetProvider.readVets(CevaApplication.getInstance(), vetsListListener, Thread.MAX_PRIORITY,
                        DataTask.DataStrategy.NETWORK_REQUIRED, nearestVetSet.id);
            }
        }

        @Override
        public void ended(DataTask dataTask) {

        }

        @Override
        public void authenticationError(DataTask dataTask) {

        }

        @Override
        public void resourceDoesNotExist(DataTask dataTask) {

        }

        @Override
        public void webserviceError(DataTask dataTask, boolean isNetworkError, int errorCode,
                String message) {

        }

    };

    public void onEvent(GeolocationManager.LocationChangedEvent event) {
        // Every location change starts a new vetset query, so results can arrive repeatedly and
        // each success overwrites nearestVet.
        readClosestVetsets(event.mLocation);
    }

    // VETS
    private VetsListListener vetsListListener = new VetsListListener();

    private class VetsListListener implements ReadVetsTask.ReadVetsListener {

        @Override
        public void ended(DataTask dataTask) {

        }

        @Override
        public void authenticationError(DataTask dataTask) {

        }

        @Override
        public void resourceDoesNotExist(DataTask dataTask) {

        }

        @Override
        public void webserviceError(DataTask dataTask, boolean isNetworkError, int errorCode,
                String message) {

        }

        @Override
        public void readVetsSuccess(List<Vet> vets) {
            if (vets == null || vets.isEmpty()) {
                return;
            }
            // The first vet of the closest set is taken as the nearest vet; vets within the set
            // are not compared by distance.
            nearestVet = vets.get(0);
            status = NearestVetStatus.AVAILABLE;
            refreshNearestVetUi();
        }

    }

    private void readClosestVetsets(Location l) {
        // Coordinates are narrowed from double to float before the query.
        readClosestVetset((float) l.getLongitude(), (float) l.getLatitude());
    }

}
