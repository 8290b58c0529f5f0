/*
 * Drives the find-a-vet map screen. It searches vetsets around a point page by page, filters and
 * accumulates them, and tells the view which markers to add. It also loads the user's pets into
 * the vet adapter and the vets of the current vetset. Results arrive through task listener
 * callbacks, and connect and disconnect toggle isConnected, which the map-related callbacks check
 * before touching the view. Location events from the bus move the user marker and centre the map
 * until the user has moved it.
 */
package com.dorvenex.mobile.presentation.viewmodels;

import android.content.Context;
import android.location.Location;

import com.dorvenex.mobile.data.providers.OwnerProvider;
import com.dorvenex.mobile.data.providers.PetProvider;
import com.dorvenex.mobile.data.providers.VetProvider;
import com.dorvenex.mobile.data.providers.VetsetProvider;
import com.dorvenex.mobile.data.resources.Owner;
import com.dorvenex.mobile.data.resources.Pet;
import com.dorvenex.mobile.data.resources.Vet;
import com.dorvenex.mobile.data.resources.Vetset;
import com.dorvenex.mobile.data.tasks.CreateOwnerTask;
import com.dorvenex.mobile.data.tasks.ReadOwnerTask;
import com.dorvenex.mobile.data.tasks.ReadPetsTask;
import com.dorvenex.mobile.data.tasks.ReadVetsTask;
import com.dorvenex.mobile.data.tasks.ReadVetsetsTask;
import com.dorvenex.mobile.data.tasks.UpdatePetTask;
import com.dorvenex.mobile.data.webservices.Page;
import com.dorvenex.mobile.managers.GeolocationManager;
import com.dorvenex.mobile.presentation.adapters.VetAdapter;
import com.dorvenex.mobile.utils.LocationUtils;
import com.google.android.gms.maps.model.LatLng;
import com.zalveza.tkmbusiness.datatasks.DataTask;
import com.zalveza.tkmbusiness.utils.UserPrefUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class FindAVetViewModel implements ReadOwnerTask.ReadOwnerListener, ReadVetsetsTask.ReadVetsetsListener,
        ReadVetsTask.ReadVetsListener, ReadPetsTask.ReadPetsListener, UpdatePetTask.UpdatePetListener,
        ViewModel
{

    /**
     * Each vetset request asks for up to 100 results within VETSET_RADIUS of the search point. The
     * same radius decides when a moved map starts a new search.
     */
    private static final int VETSET_PAGE_SIZE = 100, VETSET_RADIUS = 10000;
    /**
     * Zoom threshold: above it markers are shown and searches follow the map centre, below it
     * markers are hidden.
     */
    private static final float MAP_MAX_ZOOM = 11.0f;

    private Context context;

    /**
     * Page being requested for the active search. It starts at 1 and then follows the server's
     * next page.
     */
    private int pageNumber;
    /**
     * resetVetsets makes the first page of a new search clear the map. isConnected is true only
     * between connectViewModel and disconnectViewModel.
     */
    private boolean resetVetsets, isConnected;

    private VetAdapter vetAdapter;
    /**
     * Listener of the current search's pages, kept here because tasks hold listeners weakly. A new
     * search replaces it, so the pages of an earlier one that still arrive are dropped.
     */
    private VetsetsSearch vetsetsSearch;

    public List<Pet> pets;
    public List<Vetset> vetsets;
    public List<Vet> currentVets;

    public LatLng searchLatLng;
    public Vetset currentVetset;

    private IFindAVetView view;

    private EventBus mBus;
    private GeolocationManager mGeolocManager;

    public interface IFindAVetView {
        public void addMarkers(List<Vetset> vetsets);
        public void clearMap();
        public void hideLoadingView();
        public void refreshVetsAndVetset();
        public void setUserLocation(Location loc);
        public boolean mapAlreadyMovedOrTouched();
        public void centerMapOnUser();
        public void setMarkersVisible(boolean visible);
    }

    /**
     * Example: zooming from 10 to 12 shows the markers, from 12 to 10 hides them, and landing
     * exactly on 11 counts as neither. Above 11, a centre farther than VETSET_RADIUS from the last
     * search point starts a new search there. Nothing is searched before searchLatLng is first
     * set.
     */
    public void zoomLevelChanged(float prevZoom, float zoomLevel, LatLng mapCenter) {
        if(isConnected) {
            if((prevZoom < MAP_MAX_ZOOM && zoomLevel > MAP_MAX_ZOOM) ||
                    (prevZoom > MAP_MAX_ZOOM && zoomLevel < MAP_MAX_ZOOM)) {
                view.setMarkersVisible(prevZoom < MAP_MAX_ZOOM);
            }
            if (zoomLevel > MAP_MAX_ZOOM && searchLatLng != null &&
                    LocationUtils.distanceBetween(searchLatLng, mapCenter) > VETSET_RADIUS) {
                readVetsets(mapCenter);
            }
        }
    }

    @Override
    public void connectViewModel() {
        mBus.register(this);
        mGeolocManager.startLocationUpdates();
        isConnected = true;
    }

    @Override
    public void disconnectViewModel() {
        mBus.unregister(this);
        mGeolocManager.stopLocationUpdates();
        isConnected = false;
    }

    /**
     * Delivered only while registered on the bus by connectViewModel. The map follows the user
     * only until the view reports it was moved or touched.
     */
    public void onEvent(GeolocationManager.LocationChangedEvent event) {
        view.setUserLocation(event.mLocation);
        if(!view.mapAlreadyMovedOrTouched()) {
            view.centerMapOnUser();
        }
    }

    public FindAVetViewModel(Context c, VetAdapter adapter, IFindAVetView view, EventBus bus,
                             GeolocationManager geolocManager) {
        context = c;
        vetAdapter = adapter;
        this.view = view;
        mBus = bus;
        mGeolocManager = geolocManager;
    }

    /**
     * Starts a new search: paging restarts at 1, the shared list is emptied and a fresh
     * VetsetsSearch is installed. Pages still arriving from an earlier search are dropped. The map
     * itself is cleared only when the first page arrives.
     */
    public void readVetsets(LatLng latLng) {
        searchLatLng = latLng;
        pageNumber = 1;
        resetVetsets = true;
        if(vetsets == null) {
            vetsets = new ArrayList<Vetset>();
        } else {
            vetsets.clear();
        }
        vetsetsSearch = new VetsetsSearch();
        VetsetProvider.read(context, vetsetsSearch, Thread.NORM_PRIORITY, DataTask.DataStrategy.NETWORK_REQUIRED, pageNumber,
                VETSET_PAGE_SIZE, (float) searchLatLng.latitude, (float) searchLatLng.longitude,
                VETSET_RADIUS);
    }

    /**
     * Does nothing once pets are loaded. With a login it reads the owner first and then that
     * owner's pets; otherwise pets are read with owner id 0.
     */
    public void retrievePets() {
        if (pets == null) {
            if (UserPrefUtils.hasLogin(context)) {
                OwnerProvider.read(context, this);
            } else {
                PetProvider.read(context, this, 0);
            }
        }
    }

    /**
     * currentVetset must be set before this call. The result arrives in readVetsSuccess.
     */
    public void retrieveVets() {
        // retrieve vets
        VetProvider.readVets(context, this, Thread.MAX_PRIORITY, DataTask.DataStrategy.NETWORK_REQUIRED, currentVetset.id);
    }

    @Override
    public void readOwnerSuccess(Owner owner) {
        // A null owner ends the chain without reading pets.
        if (owner != null) {
            PetProvider.read(context, this, owner.id);
        }
    }

    @Override
    public void readPetsSuccess(List<Pet> pets, DataTask.DataStrategy dataStrategy) {
        this.pets = pets;
        if (vetAdapter != null) {
            vetAdapter.setPets(pets);
            vetAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void readVetsetsSuccess(List<Vetset> vetsets, Page page) {
        if(isConnected) {
            List<Vetset> validVetsets = new ArrayList<>();
            for (Vetset vs : vetsets) {
                // Vetsets at exactly 0,0 count as having no position and are skipped. So are ones
                // already in the list (by equals), so overlapping pages add no duplicate markers.
                if ((vs.latitude != 0 || vs.longitude != 0) && !this.vetsets.contains(vs)) {
                    validVetsets.add(vs);
                }
            }
            this.vetsets.addAll(validVetsets);
            // Clearing waits for the first page, so old markers stay until new ones are ready.
            if (resetVetsets) {
                view.clearMap();
                resetVetsets = false;
            }
            view.addMarkers(validVetsets);
            // Paging stops when the server's next page equals the page just read. Example: page 1
            // with next 2 requests page 2, and page 2 with next 2 stops.
            int nextPageNumber = Integer.valueOf(page.next);
            if (nextPageNumber != pageNumber) {
                pageNumber = nextPageNumber;
                // Goes through vetsetsSearch so the next page stays tied to this search.
                VetsetProvider.read(context, vetsetsSearch, Thread.NORM_PRIORITY, DataTask.DataStrategy.NETWORK_REQUIRED, pageNumber,
                        VETSET_PAGE_SIZE, (float) searchLatLng.latitude, (float) searchLatLng.longitude,
                        VETSET_RADIUS);
            }
        }
    }
    @Override
    public void updatePetSuccess(Pet pet) {
        // update the adapter
        vetAdapter.notifyDataSetChanged();
    }

    @Override
    public void readVetsSuccess(List<Vet> vets) {
        if(isConnected) {
            currentVets = vets;
            view.refreshVetsAndVetset();
        }
    }

    @Override
    public void ended(DataTask dataTask) {
        // Hides the loading view after any task ends while connected, including ends forwarded
        // from a replaced search.
        if(isConnected) {
            view.hideLoadingView();
        }
    }

    @Override
    public void authenticationError(DataTask dataTask) {

    }

    @Override
    public void resourceDoesNotExist(DataTask dataTask) {

    }

    @Override
    public void webserviceError(DataTask dataTask, boolean isNetworkError, int errorStatusCode,
                                String message) {
        // Only a failed owner creation signs the user out; other errors are ignored here.
        if(dataTask instanceof CreateOwnerTask){
            // sign out the user
            UserPrefUtils.clearUser(context);
        }
    }

    /**
     * Hands one search's answers on to the view model; its pages only while it is the current
     * search.
     */
    private class VetsetsSearch implements ReadVetsetsTask.ReadVetsetsListener {
        @Override
        public void readVetsetsSuccess(List<Vetset> vetsets, Page page) {
            if (this == vetsetsSearch) {
                FindAVetViewModel.this.readVetsetsSuccess(vetsets, page);
            }
        }

        @Override
        public void ended(DataTask dataTask) {
            // Unlike pages, end and error callbacks are forwarded even for a replaced search.
            FindAVetViewModel.this.ended(dataTask);
        }

        @Override
        public void authenticationError(DataTask dataTask) {
            FindAVetViewModel.this.authenticationError(dataTask);
        }

        @Override
        public void resourceDoesNotExist(DataTask dataTask) {
            FindAVetViewModel.this.resourceDoesNotExist(dataTask);
        }

        @Override
        public void webserviceError(DataTask dataTask, boolean isNetworkError, int errorStatusCode, String message) {
            FindAVetViewModel.this.webserviceError(dataTask, isNetworkError, errorStatusCode, message);
        }
    }

}
