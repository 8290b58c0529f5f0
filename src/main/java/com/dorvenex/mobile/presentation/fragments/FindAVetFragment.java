/*
 * Shows a map of vet practices (vetsets) around the user, with a sliding detail panel that lists
 * the vets of the selected practice and offers call, mail, route and website actions for it. A
 * FindAVetViewModel holds the data and the selection (currentVetset, currentVets, vetsets). It is
 * handed this fragment as its view, and public methods such as clearMap, addMarkers,
 * setUserLocation and refreshVetsAndVetset draw what it holds. Map listeners are installed only
 * after the nested map fragment reports it is ready, and most map calls do nothing until isReady
 * is true. The model is connected in onResume and disconnected in onPause. Marker taps set the
 * model's current vetset, open the panel and recenter the camera above it; map taps or the locate
 * button close the panel.
 */
package com.dorvenex.mobile.presentation.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.dorvenex.mobile.CevaApplication;
import com.dorvenex.mobile.R;
import com.dorvenex.mobile.data.resources.Vet;
import com.dorvenex.mobile.data.resources.Vetset;
import com.dorvenex.mobile.presentation.activities.FindAVetActivity;
import com.dorvenex.mobile.presentation.activities.MainContentFragmentActivity;
import com.dorvenex.mobile.presentation.activities.OverlayActivity;
import com.dorvenex.mobile.presentation.adapters.VetAdapter;
import com.dorvenex.mobile.presentation.viewmodels.FindAVetViewModel;
import com.dorvenex.mobile.utils.AnalyticsConstants;
import com.dorvenex.mobile.utils.AsyncURLImage.PhoneUtils;
import com.dorvenex.mobile.utils.NetworkUtils;
import com.dorvenex.mobile.utils.PopupUtils;
import com.dorvenex.mobile.utils.PrefUtils;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.slidinglayer.SlidingLayer;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the view side of FindAVetViewModel, receives open and close events from the sliding
 * detail layer, and is told by EnhancedMapFragment when its map is ready.
 */
public class FindAVetFragment extends CevaBaseFragment implements
    FindAVetViewModel.IFindAVetView,
    SlidingLayer.OnInteractListener,
    EnhancedMapFragment.OnMapReadyListener {
    /**
     * Degrees added to the location's bearing when rotating the user marker; a bearing of 90 gives
     * a rotation of 50.
     */
    private static final float DEFAULT_ICON_ANGLE = -40f;
    /**
     * Zoom used when centering on the user or on a vetset passed in at launch.
     */
    private static final float MAP_DEFAULT_ZOOM = 13f;
    private static final String TAG = FindAVetFragment.class.getSimpleName();
    /**
     * Route URL with the start (saddr) and destination (daddr) latitude and longitude. It is
     * filled with Locale.ENGLISH so the decimals use a dot: 48.8566 prints as 48.856600, not as
     * 48,856600 as it would in a French locale.
     */
    private static final String MAPS_ROUTE_URL = "http://maps.google.com/maps?saddr=%f,%f&daddr=%f,%f";
    /**
     * Becomes true on a map tap or on any camera change after the first one, so the camera's first
     * positioning does not count.
     */
    private boolean mMapAlreadyMovedOrTouched = false;
    private ListView vetListView;
    private EnhancedMapFragment mapFragment;
    /**
     * Marker for the user's position; the marker click handler treats it apart from the vetset
     * pins.
     */
    private Marker locationMarker;
    private Button callButton;
    private Button mailButton;
    private Button webSiteButton;
    private VetAdapter vetAdapter;
    private RelativeLayout detailsLayout;
    private ImageView slideImage;
    private TextView nameTextView;
    private TextView scheduleTextView;
    private FindAVetViewModel model;
    /**
     * Last location given to setUserLocation. It is null until then, and while it is null
     * centerMapOnUser and the route button do nothing.
     */
    private Location currentLocation;
    /**
     * Animation that slides the detail layout in. refreshVetsAndVetset checks hasEnded on it to
     * decide whether to refresh the list now or leave that to the animation's end.
     */
    private Animation bottomUpAnimation;
    /**
     * Latest camera position reported by the camera change listener; its zoom is kept when
     * recentering on a tapped marker.
     */
    private CameraPosition currentCameraPosition;
    private SlidingLayer slidingLayer;
    /**
     * Maps each vetset marker on the map back to its vetset; the user marker is not put here.
     * clearMap empties it to match the map's own clear, which removes the markers themselves.
     */
    private HashMap<Marker, Vetset> vetsetMarkers;

    /**
     * Views are looked up first, then the adapter and the model are built, and the map fragment is
     * added last. The buttons read model state only when clicked, so they can be wired before any
     * data exists.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the fragment framework attaches the returned view.
        final View v = inflater.inflate(R.layout.fragment_find_a_vet, null);
        Activity activity = getActivity();
        this.slideImage = (ImageView) v.findViewById(R.id.find_vet_slide);
        this.vetListView = (ListView) v.findViewById(R.id.find_vet_list);
        this.detailsLayout = (RelativeLayout) v.findViewById(R.id.find_vet_details_layout);
        this.nameTextView = (TextView) v.findViewById(R.id.find_vet_name);
        this.scheduleTextView = (TextView) v.findViewById(R.id.find_vet_schedule);
        this.slidingLayer = (SlidingLayer) v.findViewById(R.id.sliding_layer);
        this.vetListView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // From the start of each touch, the sliding layer stops intercepting, so the
                // gesture scrolls the list instead of dragging the layer.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    FindAVetFragment.this.slidingLayer.requestDisallowInterceptTouchEvent(true);
                }

                // Returning false lets the list handle the touch as usual.
                return false;
            }
        });
        this.vetAdapter = new VetAdapter(this.getActivity(), null, null, this.model);
        this.vetListView.setAdapter(this.vetAdapter);
        this.model = new FindAVetViewModel(activity, this.vetAdapter, this, EventBus.getDefault(), CevaApplication.getGeolocationManager());
        // The adapter was built before the model existed; the model refreshes the rows after a pet update.
        this.vetAdapter.setListener(this.model);
        this.vetsetMarkers = new HashMap();
        this.slidingLayer.setOnInteractListener(this);
        // The arrow image starts in the rotate_out state, the same one onOpen plays when the layer
        // opens.
        this.slideImage.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.rotate_out));
        this.initializeCallButton(v);
        this.initializeMailButton(v);
        this.initializeFindRouteButton(v);
        this.initializeWebSiteButton(v);
        v.findViewById(R.id.find_vet_name).setSelected(true);
        this.initializeMap(savedInstanceState, v);
        return v;
    }

    /**
     * The map lives in a child fragment placed into map_container. Replace swaps out any map
     * fragment already in that container instead of stacking a second one.
     */
    private void initializeMap(Bundle savedInstanceState, View v) {
        FragmentManager fragmentManager = this.getChildFragmentManager();
        this.mapFragment = EnhancedMapFragment.newInstance();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.map_container, this.mapFragment);
        // The commit is asynchronous, so the map is not ready when this returns; setup continues
        // in onMapReady.
        fragmentTransaction.commit();
        // Initializes the Maps library so that BitmapDescriptorFactory can be used before the map
        // itself is ready.
        MapsInitializer.initialize(this.getActivity());
    }

    private void initializeWebSiteButton(View v) {
        this.webSiteButton = (Button) v.findViewById(R.id.find_vet_website);
        this.webSiteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FindAVetFragment.this.websiteButtonClicked();
            }
        });
    }

    private void initializeFindRouteButton(View v) {
        v.findViewById(R.id.find_vet_route).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FindAVetFragment.this.routeButtonClicked();
            }
        });
    }

    private void initializeMailButton(View v) {
        this.mailButton = (Button) v.findViewById(R.id.find_vet_mail);
        this.mailButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FindAVetFragment.this.mailButtonClicked();
            }
        });
    }

    private void initializeCallButton(View v) {
        this.callButton = (Button) v.findViewById(R.id.find_vet_call);
        this.callButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FindAVetFragment.this.phoneButtonClicked();
            }
        });
    }

    /**
     * Shows the help overlay once, on the first visible creation. The flag is stored only after
     * the overlay activity starts, and a hidden fragment leaves the flag unset, so the overlay
     * still appears on a later visible creation.
     */
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if(!this.isHidden() && PrefUtils.isFirstLaunch(this.getActivity(), "FIND_VET_FIRSTLAUNCH")) {
            Intent intentOverlay = OverlayActivity.newInstance(this.getActivity(), R.layout.overlay_find_a_vet);
            this.startActivity(intentOverlay);
            PrefUtils.setFirstLaunchDone(this.getActivity(), "FIND_VET_FIRSTLAUNCH");
        }

    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Disconnects the model before the superclass pauses, mirroring onResume, which connects it
     * after the superclass resumes; the model is connected only while the fragment is resumed.
     */
    public void onPause() {
        this.model.disconnectViewModel();
        super.onPause();
    }

    public void onResume() {
        super.onResume();
        this.model.connectViewModel();
    }

    protected String getTitle() {
        return this.getActivity().getString(R.string.menu_find_a_vet);
    }

    /**
     * The fragment is a root only when hosted by MainContentFragmentActivity; in any other host,
     * such as FindAVetActivity, it is not.
     */
    public boolean isRootFragment() {
        return this.getActivity() instanceof MainContentFragmentActivity;
    }

    /**
     * Adds the search and locate buttons to the base action bar and shows the right separator.
     * When the host is a MainContentFragmentActivity that is not finishing, it also turns off the
     * host's sliding.
     */
    public View buildActionBar() {
        View v = super.buildActionBar();
        this.initializeSearchButton(v);
        this.initializeCenterOnUserButton(v);
        v.findViewById(R.id.ab_right_separator).setVisibility(View.VISIBLE);
        Activity activity = this.getActivity();
        if(activity != null && !activity.isFinishing() && activity instanceof MainContentFragmentActivity) {
            ((MainContentFragmentActivity)activity).setSlidingEnabled(false);
        }

        return v;
    }

    /**
     * One button does two things: the first tap shows the search field, and a tap while the field
     * is visible runs the address search.
     */
    private void initializeSearchButton(View v) {
        ImageButton rightBtn = (ImageButton) v.findViewById(R.id.ab_right_image);
        rightBtn.setImageResource(R.drawable.btn_search);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(FindAVetFragment.this.searchEditText.getVisibility() == View.VISIBLE) {
                    FindAVetFragment.this.searchAddress();
                } else {
                    FindAVetFragment.this.showSearchField();
                }

            }
        });
    }

    /**
     * Closes the detail panel and the search field before centering, so the selection is cleared
     * and all pins go back to normal.
     */
    private void initializeCenterOnUserButton(View v) {
        ImageButton rightRightBtn = (ImageButton) v.findViewById(R.id.ab_right_right_image);
        rightRightBtn.setImageResource(R.drawable.btn_localisation);
        rightRightBtn.setVisibility(View.VISIBLE);
        rightRightBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FindAVetFragment.this.hideDetailView();
                FindAVetFragment.this.hideSearchField();
                FindAVetFragment.this.centerMapOnUser();
            }
        });
    }

    /**
     * Closes the detail panel before the base class shows the search field, so the two are not
     * open at the same time.
     */
    protected void showSearchField() {
        this.hideDetailView();
        super.showSearchField();
    }

    /**
     * Needs model.currentVetset to be set. It asks the model for the vetset's vets, shows the
     * schedule row only when a schedule exists, then opens the panel. If the panel is already
     * visible, as when another marker is tapped, only the sliding layer is opened. Otherwise the
     * layout slides in, and when that animation ends the layer opens and the list is attached or
     * refreshed.
     */
    private void showDetailView() {
        this.hideSearchField();
        Activity activity = this.getActivity();
        this.model.retrieveVets();
        this.scheduleTextView.setVisibility(this.model.currentVetset.schedule != null?View.VISIBLE:View.GONE);
        this.scheduleTextView.setText(this.model.currentVetset.schedule != null?this.model.currentVetset.schedule:"");
        if(this.detailsLayout.getVisibility() == View.VISIBLE) {
            this.slidingLayer.openLayer(true);
        } else {
            this.bottomUpAnimation = AnimationUtils.loadAnimation(activity, R.anim.modal_in);
            this.bottomUpAnimation.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    FindAVetFragment.this.slidingLayer.openLayer(true);
                    if(FindAVetFragment.this.vetAdapter != null) {
                        if(FindAVetFragment.this.vetListView.getAdapter() == null) {
                            FindAVetFragment.this.vetListView.setAdapter(FindAVetFragment.this.vetAdapter);
                        } else {
                            FindAVetFragment.this.vetAdapter.notifyDataSetChanged();
                        }
                    }

                }
            });
            this.detailsLayout.startAnimation(this.bottomUpAnimation);
            // Visibility is set just after the animation starts, so the layout is shown while it
            // animates in.
            this.detailsLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Does nothing when the panel is not visible. Otherwise it clears the model's selection, turns
     * every vetset pin back to normal, closes the sliding layer and animates the layout out. After
     * this, addMarkers draws no pin as selected.
     */
    private void hideDetailView() {
        if(this.detailsLayout.getVisibility() == View.VISIBLE) {
            this.model.currentVetset = null;
            this.model.currentVets = null;
            BitmapDescriptor pin = BitmapDescriptorFactory.fromResource(R.drawable.btn_vet_map_normal);
            Iterator<Marker> markerIterator = this.vetsetMarkers.keySet().iterator();

            while(markerIterator.hasNext()) {
                Marker m = markerIterator.next();
                m.setIcon(pin);
            }

            this.slidingLayer.closeLayer(true);
            Animation bottomDownAnimation = AnimationUtils.loadAnimation(this.getActivity(), R.anim.modal_out);
            this.detailsLayout.startAnimation(bottomDownAnimation);
            this.detailsLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Moves the camera to latLng at pZoomLevel. It jumps there when not animated. When animated,
     * it runs over duration milliseconds if that is positive, or with the map's default animation
     * if it is zero or negative, as with the -1 passed by the overload below.
     */
    protected void centerMapOnLocation(LatLng latLng, boolean animated, int duration, float pZoomLevel) {
        GoogleMap theMap = this.mapFragment.getMap();
        CameraUpdate cam = CameraUpdateFactory.newLatLngZoom(latLng, pZoomLevel);
        if(animated) {
            if(duration > 0) {
                theMap.animateCamera(cam, duration, null);
            } else {
                theMap.animateCamera(cam);
            }
        } else {
            theMap.moveCamera(cam);
        }

    }

    /**
     * Asks the model for vetsets around latLng before moving there at MAP_DEFAULT_ZOOM, so the
     * request goes out for the new target while the camera is still moving.
     */
    protected void centerMapOnLocation(LatLng latLng, boolean animated) {
        this.model.readVetsets(latLng);
        this.centerMapOnLocation(latLng, animated, -1, MAP_DEFAULT_ZOOM);
    }

    /**
     * Does nothing until setUserLocation has stored a location. Once one is stored, it centers on
     * that location with animation and requests vetsets there.
     */
    public void centerMapOnUser() {
        if(this.currentLocation != null) {
            Log.d(TAG, "Center map on user)");
            this.centerMapOnLocation(new LatLng(this.currentLocation.getLatitude(), this.currentLocation.getLongitude()), true);
        }

    }

    /**
     * Returns the flag set by the map click and camera change listeners.
     */
    public boolean mapAlreadyMovedOrTouched() {
        return this.mMapAlreadyMovedOrTouched;
    }

    /**
     * Does nothing before the map is ready. Once it is ready, it removes every marker from the
     * map, including the user marker, so the user marker is re-added at the last known location
     * and the vetset map is emptied to match.
     */
    public void clearMap() {
        if(this.mapFragment.isReady()) {
            GoogleMap googleMap = this.mapFragment.getMap();
            googleMap.clear();
            if(this.currentLocation != null) {
                this.locationMarker = googleMap.addMarker((new MarkerOptions()).position(new LatLng(this.currentLocation.getLatitude(), this.currentLocation.getLongitude())).icon(BitmapDescriptorFactory.fromResource(R.drawable.btn_header_localisation_pressed)).flat(true).anchor(0.7F, 0.3F));
            }

            if(this.vetsetMarkers == null) {
                this.vetsetMarkers = new HashMap();
            } else {
                this.vetsetMarkers.clear();
            }
        }

    }

    /**
     * Adds one pin per vetset, but only once the map is ready. A vetset whose latitude and
     * longitude both equal those of model.currentVetset gets the selected pin, so a selection
     * survives a redraw. Because the test compares coordinates, two vetsets at the same spot would
     * both be drawn as selected. Pins are anchored at their bottom center (0.5, 1.0), so the tip
     * marks the position.
     */
    public void addMarkers(List<Vetset> vetsets) {
        if(this.mapFragment.isReady()) {
            BitmapDescriptor normalPin = BitmapDescriptorFactory.fromResource(R.drawable.btn_vet_map_normal);
            BitmapDescriptor selectedPin = BitmapDescriptorFactory.fromResource(R.drawable.btn_vet_map_selected);
            Iterator<Vetset> vetsetIterator = vetsets.iterator();

            while(vetsetIterator.hasNext()) {
                Vetset vetset = vetsetIterator.next();
                BitmapDescriptor descriptor;
                if(this.model.currentVetset == null || this.model.currentVetset.latitude != vetset.latitude || this.model.currentVetset.longitude != vetset.longitude) {
                    descriptor = normalPin;
                } else {
                    descriptor = selectedPin;
                }

                MarkerOptions options = (new MarkerOptions()).position(new LatLng(vetset.latitude, vetset.longitude)).icon(descriptor).anchor(0.5F, 1.0F);
                Marker marker = this.mapFragment.getMap().addMarker(options);
                // Each new marker is recorded so a tap on it can be mapped back to its vetset.
                this.vetsetMarkers.put(marker, vetset);
            }
        }

    }

    /**
     * Shows or hides every vetset pin; the user marker is not in vetsetMarkers and stays as it is.
     */
    public void setMarkersVisible(boolean visible) {
        Iterator<Marker> markerIterator = this.vetsetMarkers.keySet().iterator();

        while(markerIterator.hasNext()) {
            Marker marker = markerIterator.next();
            marker.setVisible(visible);
        }

    }

    /**
     * Sets the title to the find_vet_vets_in_set text filled with the count (for example 3) when
     * the model holds more than one vet, or to the single vet's full name otherwise. It then hands
     * the vets to the adapter and sets the action buttons from the new data.
     */
    public void refreshVetsAndVetset() {
        if(this.model.currentVets != null && this.model.currentVets.size() > 1) {
            this.nameTextView.setText(this.getActivity().getString(R.string.find_vet_vets_in_set, this.model.currentVets.size()));
        } else {
            this.nameTextView.setText(this.model.currentVets.get(0).full_name);
        }

        this.vetAdapter.setVets(this.model.currentVets);
        // While the slide-in animation is still running, the refresh is left to its end listener
        // in showDetailView, which attaches or refreshes the list.
        if(this.bottomUpAnimation.hasEnded()) {
            this.vetAdapter.notifyDataSetChanged();
        }

        this.updateActionButtonState();
    }

    /**
     * Null locations are ignored. A non-null location is always stored, but the marker is drawn
     * only once the map is ready: it is created on first use and afterwards moved and rotated. The
     * rotation is the bearing plus DEFAULT_ICON_ANGLE, so a bearing of 0 gives -40 degrees. The
     * marker is flat, so it turns with the map.
     */
    public void setUserLocation(Location location) {
        if(location != null) {
            this.currentLocation = location;
            if(this.mapFragment.isReady()) {
                LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                if(this.locationMarker == null) {
                    this.locationMarker = this.mapFragment.getMap().addMarker((new MarkerOptions()).position(latLng).rotation(location.getBearing() + DEFAULT_ICON_ANGLE).icon(BitmapDescriptorFactory.fromResource(R.drawable.btn_header_localisation_pressed)).flat(true).anchor(0.7F, 0.3F));
                } else {
                    this.locationMarker.setPosition(latLng);
                    this.locationMarker.setRotation(location.getBearing() + DEFAULT_ICON_ANGLE);
                }
            }
        }

    }

    /**
     * Builds a list of [name, phone] pairs: the vetset's own number first, then each vet that has
     * a number, skipping null or blank values. With exactly one entry it calls straight away.
     * Otherwise it shows the choice dialog, whose rows are built from itemsData, so a row's
     * position indexes that list.
     */
    private void phoneButtonClicked() {
        final Dialog phoneNumberListDialog = new Dialog(this.getActivity(), R.style.PopupTheme);
        phoneNumberListDialog.setContentView(R.layout.layout_generic_popup);
        PopupUtils.initialisePopup(phoneNumberListDialog, this.getActivity().getString(R.string.pet_info_choose_vet));
        final List<List<String>> itemsData = new ArrayList();
        String vetSetPhoneNumber = this.model.currentVetset.phone_number;
        if(vetSetPhoneNumber != null && !vetSetPhoneNumber.trim().equals("")) {
            List vetSetData = new ArrayList();
            vetSetData.add(this.model.currentVetset.name);
            vetSetData.add(vetSetPhoneNumber);
            itemsData.add(vetSetData);
        }

        Iterator<Vet> vetIterator = this.model.currentVets.iterator();

        while(vetIterator.hasNext()) {
            Vet currentVet = vetIterator.next();
            String vetPhoneNumber = currentVet.phone_number;
            if(vetPhoneNumber != null && !vetPhoneNumber.trim().equals("")) {
                List vetData = new ArrayList();
                vetData.add(currentVet.full_name);
                vetData.add(vetPhoneNumber);
                itemsData.add(vetData);
            }
        }

        if(itemsData.size() == 1) {
            this.callTheVet(itemsData.get(0));
            return;
        }

        ListView listView = PopupUtils.buildListTextListView(this.getActivity(), itemsData, phoneNumberListDialog);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FindAVetFragment.this.callTheVet(itemsData.get(position));
                phoneNumberListDialog.dismiss();
            }
        });
        phoneNumberListDialog.show();
    }

    /**
     * Element 0 is the display name and element 1 is the number, as built by phoneButtonClicked.
     */
    private void callTheVet(List<String> vetData) {
        PhoneUtils.makePhoneCall(this.getActivity(), vetData.get(1));
    }

    /**
     * Follows the same flow as the phone button, over email addresses: a single usable address is
     * mailed directly, and several open the choice dialog.
     */
    private void mailButtonClicked() {
        final Dialog emailListDialog = new Dialog(this.getActivity(), R.style.PopupTheme);
        emailListDialog.setContentView(R.layout.layout_generic_popup);
        PopupUtils.initialisePopup(emailListDialog, this.getActivity().getString(R.string.pet_info_choose_vet));
        final List<List<String>> itemsData = new ArrayList();
        String vetSetEmail = this.model.currentVetset.email;
        if(vetSetEmail != null && !vetSetEmail.trim().equals("")) {
            List vetSetData = new ArrayList();
            vetSetData.add(this.model.currentVetset.name);
            vetSetData.add(vetSetEmail);
            itemsData.add(vetSetData);
        }

        Iterator<Vet> vetIterator = this.model.currentVets.iterator();

        while(vetIterator.hasNext()) {
            Vet currentVet = vetIterator.next();
            String vetEmail = currentVet.email;
            if(vetEmail != null && !vetEmail.trim().equals("")) {
                List vetData = new ArrayList();
                vetData.add(currentVet.full_name);
                vetData.add(vetEmail);
                itemsData.add(vetData);
            }
        }

        if(itemsData.size() == 1) {
            this.sendMail(itemsData.get(0));
            return;
        }

        ListView listView = PopupUtils.buildListTextListView(this.getActivity(), itemsData, emailListDialog);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FindAVetFragment.this.sendMail(itemsData.get(position));
                emailListDialog.dismiss();
            }
        });
        emailListDialog.show();
    }

    /**
     * ACTION_SEND typed as message/rfc822, so the chooser lists apps that handle email messages;
     * the address in element 1 is the recipient, and the chooser has no title.
     */
    private void sendMail(List<String> vetData) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        String[] recipients = new String[]{vetData.get(1)};
        intent.putExtra(Intent.EXTRA_EMAIL, recipients);
        intent.setType("message/rfc822");
        this.startActivity(Intent.createChooser(intent, null));
    }

    /**
     * Needs a known user location; without one the tap does nothing. The route runs from the
     * user's location to the selected vetset.
     */
    private void routeButtonClicked() {
        if(this.currentLocation != null) {
            String uri = String.format(Locale.ENGLISH, MAPS_ROUTE_URL, this.currentLocation.getLatitude(), this.currentLocation.getLongitude(), this.model.currentVetset.latitude, this.model.currentVetset.longitude);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            // Targets the Google Maps app's activity directly. If that app is not installed,
            // startActivity throws ActivityNotFoundException and the same URL is opened with a
            // plain view intent, so any app that handles it, such as a browser, can take it.
            intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");

            try {
                this.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                this.startActivity(intent2);
            }
        }

    }

    /**
     * Follows the same flow as the phone and mail buttons, over websites.
     */
    private void websiteButtonClicked() {
        final Dialog websiteListDialog = new Dialog(this.getActivity(), R.style.PopupTheme);
        websiteListDialog.setContentView(R.layout.layout_generic_popup);
        PopupUtils.initialisePopup(websiteListDialog, this.getActivity().getString(R.string.pet_info_choose_vet));
        final List<List<String>> itemsData = new ArrayList();
        String vetSetWebSite = this.model.currentVetset.website;
        if(vetSetWebSite != null && !vetSetWebSite.trim().equals("")) {
            List vetSetData = new ArrayList();
            vetSetData.add(this.model.currentVetset.name);
            vetSetData.add(vetSetWebSite);
            itemsData.add(vetSetData);
        }

        Iterator<Vet> vetIterator = this.model.currentVets.iterator();

        while(vetIterator.hasNext()) {
            Vet currentVet = vetIterator.next();
            String vetWebSite = currentVet.website;
            if(vetWebSite != null && !vetWebSite.trim().equals("")) {
                List vetData = new ArrayList();
                vetData.add(currentVet.full_name);
                vetData.add(vetWebSite);
                itemsData.add(vetData);
            }
        }

        if(itemsData.size() == 1) {
            this.openWebSite(itemsData.get(0));
            return;
        }

        ListView listView = PopupUtils.buildListTextListView(this.getActivity(), itemsData, websiteListDialog);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FindAVetFragment.this.openWebSite(itemsData.get(position));
                websiteListDialog.dismiss();
            }
        });
        websiteListDialog.show();
    }

    private void openWebSite(List<String> vetData) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // A website stored without its scheme, e.g. "www.vet.example", is opened as http.
        Uri uri = Uri.parse(vetData.get(1));
        intent.setData(uri.getScheme() == null ? Uri.parse("http://" + vetData.get(1)) : uri);

        try {
            this.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No browser on the phone: nothing opens.
        }
    }

    /**
     * Starts with all three buttons disabled, then enables each one if any vet or the vetset has a
     * non-blank value for it. These are the fields the click handlers collect, so an enabled
     * button has at least one entry to act on. Each loop stops at the first match.
     */
    private void updateActionButtonState() {
        this.mailButton.setEnabled(false);
        this.callButton.setEnabled(false);
        this.webSiteButton.setEnabled(false);
        Iterator<Vet> vetIterator = this.model.currentVets.iterator();

        Vet currentVet;
        while(vetIterator.hasNext()) {
            currentVet = vetIterator.next();
            if(currentVet.email != null && !currentVet.email.trim().equals("")) {
                this.mailButton.setEnabled(true);
                break;
            }
        }

        vetIterator = this.model.currentVets.iterator();

        while(vetIterator.hasNext()) {
            currentVet = vetIterator.next();
            if(currentVet.phone_number != null && !currentVet.phone_number.trim().equals("")) {
                this.callButton.setEnabled(true);
                break;
            }
        }

        vetIterator = this.model.currentVets.iterator();

        while(vetIterator.hasNext()) {
            currentVet = vetIterator.next();
            if(currentVet.website != null && !currentVet.website.trim().equals("")) {
                this.webSiteButton.setEnabled(true);
                break;
            }
        }

        // The vetset's own contact data counts too: a vetset with a phone number enables the call
        // button even when none of its vets has one.
        if(this.model.currentVetset != null) {
            if(this.model.currentVetset.email != null && !this.model.currentVetset.email.trim().equals("")) {
                this.mailButton.setEnabled(true);
            }

            if(this.model.currentVetset.phone_number != null && !this.model.currentVetset.phone_number.trim().equals("")) {
                this.callButton.setEnabled(true);
            }

            if(this.model.currentVetset.website != null && !this.model.currentVetset.website.trim().equals("")) {
                this.webSiteButton.setEnabled(true);
            }
        }

    }

    /**
     * The screen name is set on the tracker first, so the app-view hit sent next is recorded for
     * that screen.
     */
    public void sendAnalyticsNotification(Context ctx) {
        EasyTracker.getInstance(ctx).set("&cd", AnalyticsConstants.GA_SCREEN_FIND_A_VET);
        EasyTracker.getInstance(ctx).send(MapBuilder.createAppView().build());
    }

    /**
     * Plays rotate_out on the arrow as the layer starts opening; onClose plays rotate_in as it
     * starts closing.
     */
    public void onOpen() {
        this.slideImage.startAnimation(AnimationUtils.loadAnimation(this.getActivity(), R.anim.rotate_out));
    }

    public void onClose() {
        this.slideImage.startAnimation(AnimationUtils.loadAnimation(this.getActivity(), R.anim.rotate_in));
    }

    public void onOpened() {
    }

    public void onClosed() {
    }

    // Shifts the camera so the marker stays visible above the sliding detail layer.
    private void centerMapWithSlider(Marker marker) {
        GoogleMap map = this.mapFragment.getMap();
        double latTop = map.getProjection().getVisibleRegion().latLngBounds.northeast.latitude;
        double latBottom = map.getProjection().getVisibleRegion().latLngBounds.southwest.latitude;
        double deltaLat = latTop - latBottom;
        float mapHeight = this.mapFragment.getView().getHeight();
        float sliderHeight = this.getResources().getDimensionPixelSize(R.dimen.find_vet_detail_sliding_layer_height);
        // This treats latitude as linear over the screen. The slider covers 1/ratioMap of the
        // map's height, so it covers about deltaLat / ratioMap of the latitude. For example, a
        // span of 0.03 degrees, a 1200 px map and a 400 px slider give ratioMap 3 and diff 0.01.
        // The new center is then 0.005 south of the marker, which puts the marker half the
        // slider's height above the screen's middle, in the middle of the area left above the
        // slider.
        double ratioMap = (double)mapHeight / (double)sliderHeight;
        double diff = deltaLat / ratioMap;
        double latFixed = marker.getPosition().latitude - diff / 2.0D;
        // Keeps the current zoom, read from the position stored by the camera change listener.
        this.centerMapOnLocation(new LatLng(latFixed, marker.getPosition().longitude), true, -1, this.currentCameraPosition.zoom);
    }

    /**
     * Called by the map fragment once its map exists; the listeners, the launch selection and the
     * first vetset load all wait for this. A null map leaves all of them unset.
     */
    public void onMapReady() {
        final GoogleMap map = this.mapFragment.getMap();
        if(map != null) {
            UiSettings mapSettings = map.getUiSettings();
            mapSettings.setMyLocationButtonEnabled(false);
            mapSettings.setZoomControlsEnabled(false);
            map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                public boolean onMarkerClick(Marker marker) {
                    // Tapping a vetset pin selects it: every other pin goes back to normal, this
                    // one gets the selected icon, and the model's current vetset is looked up in
                    // vetsetMarkers before the panel is shown. Tapping the user marker closes the
                    // panel instead.
                    if(!marker.equals(FindAVetFragment.this.locationMarker)) {
                        BitmapDescriptor pin = BitmapDescriptorFactory.fromResource(R.drawable.btn_vet_map_normal);
                        Iterator<Marker> markerIterator = FindAVetFragment.this.vetsetMarkers.keySet().iterator();

                        while(markerIterator.hasNext()) {
                            Marker m = markerIterator.next();
                            if(!marker.equals(m)) {
                                m.setIcon(pin);
                            }
                        }

                        marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.btn_vet_map_selected));
                        FindAVetFragment.this.model.currentVetset = FindAVetFragment.this.vetsetMarkers.get(marker);
                        FindAVetFragment.this.showDetailView();
                    } else {
                        FindAVetFragment.this.hideDetailView();
                    }

                    // Both cases recenter on the tapped marker. Returning true consumes the tap,
                    // so the map's default behaviour of moving the camera and showing an info
                    // window does not run.
                    FindAVetFragment.this.centerMapWithSlider(marker);
                    return true;
                }
            });
            map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                public void onMapClick(LatLng latLng) {
                    // A tap on the empty map closes the panel and counts as user interaction.
                    FindAVetFragment.this.hideDetailView();
                    FindAVetFragment.this.mMapAlreadyMovedOrTouched = true;
                }
            });
            map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                public void onCameraChange(CameraPosition cameraPosition) {
                    // The model gets the old zoom, the new zoom and the new target. On the first
                    // change there is no old position, so the new zoom is passed as both values
                    // and the flag is not set.
                    CameraPosition oldPosition = FindAVetFragment.this.currentCameraPosition;
                    FindAVetFragment.this.currentCameraPosition = cameraPosition;
                    FindAVetFragment.this.model.zoomLevelChanged(oldPosition == null?FindAVetFragment.this.currentCameraPosition.zoom:oldPosition.zoom, FindAVetFragment.this.currentCameraPosition.zoom, FindAVetFragment.this.currentCameraPosition.target);
                    if(oldPosition != null) {
                        FindAVetFragment.this.mMapAlreadyMovedOrTouched = true;
                    }

                }
            });
            Activity activity = this.getActivity();
            // When the fragment is opened through FindAVetActivity with a vetset, the map jumps
            // there without animation, which also requests vetsets around it, and the panel opens
            // for that vetset.
            if(activity != null && activity instanceof FindAVetActivity) {
                this.model.retrievePets();
                this.model.currentVetset = ((FindAVetActivity) activity).getVetset();
                if(this.model.currentVetset != null) {
                    this.centerMapOnLocation(new LatLng(this.model.currentVetset.latitude, this.model.currentVetset.longitude), false);
                    this.showDetailView();
                }
            }

            SherlockFragmentActivity parentActivity = this.getSherlockActivity();
            // Loads vetsets around the current camera target only when connected and the model has
            // none yet; offline, the no-connection popup is shown instead.
            if(NetworkUtils.isConnected(activity)) {
                if(this.model.vetsets == null || this.model.vetsets.isEmpty()) {
                    this.model.readVetsets(map.getCameraPosition().target);
                }
            } else {
                NetworkUtils.showNoConnectionPopup(parentActivity);
            }

            this.model.retrievePets();
        }

    }
}
