/*
 * Shows pest sightings on a map page loaded from app assets into a WebView, with a sliding panel
 * that lists pests or shows one pest's details. The fragment drives the page by loading
 * "javascript:" URLs built from the format strings below. The page calls back through JSInterface
 * into onMapLoaded, onLayerClicked and onTileLoaded. A row of filter tabs and the action bar
 * buttons also send commands to the page. Location updates arrive over EventBus only between
 * onResume and onPause, and move the user marker.
 */
package com.dorvenex.mobile.presentation.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.dorvenex.mobile.CevaApplication;
import com.dorvenex.mobile.R;
import com.dorvenex.mobile.interfaces.JSInterface;
import com.dorvenex.mobile.managers.GeolocationManager;
import com.dorvenex.mobile.models.Pest;
import com.dorvenex.mobile.presentation.activities.MainContentFragmentActivity;
import com.dorvenex.mobile.presentation.activities.OverlayActivity;
import com.dorvenex.mobile.presentation.adapters.PestAdapter;
import com.dorvenex.mobile.presentation.adapters.PestDetailPagerAdapter;
import com.dorvenex.mobile.presentation.view.CevaPagerSlidingTabStrip;
import com.dorvenex.mobile.utils.AnalyticsConstants;
import com.dorvenex.mobile.utils.FontUtils;
import com.dorvenex.mobile.utils.NetworkUtils;
import com.dorvenex.mobile.utils.PrefUtils;
import com.dorvenex.mobile.utils.StringUtils;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.gms.maps.model.LatLng;
import com.slidinglayer.SlidingLayer;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Serves as a JSInterface listener for the map page and as the click listener for the two action
 * bar buttons set up in buildActionBar.
 */
public class PestPresenceFragment extends CevaBaseFragment implements JSInterface.JSListener, View.OnClickListener
{
    // region Constants
    private static final String JSINTERFACE_NAME = "JSInterface";

    /**
     * Every command URL starts with this prefix. Several formatted calls can follow one prefix and
     * run in order from a single loadUrl.
     */
    private static final String JS_FUNCTION = "javascript:";
    /**
     * Coordinates are formatted with Locale.ENGLISH wherever this and FUNCTION_SET_CENTER are
     * used, so the decimals always use a dot. %f writes six decimals, e.g. 45.5 becomes 45.500000.
     */
    private static final String FUNCTION_SET_USER_POSITION = "setUserPosition(%f, %f);";
    /**
     * The arguments are latitude, longitude and whether the move is animated.
     */
    private static final String FUNCTION_SET_CENTER = "setCenter(%f, %f, %b);";
    /**
     * The argument is a pest's fusion table key, or an empty string to show every pest.
     */
    private static final String FUNCTION_SET_FILTER = "setFilter(\"%s\");";
    private static final String FUNCTION_SET_ZOOM = "setZoom(%d);";
    private static final String FUNCTION_SET_MIN_ZOOM = "setMinZoom(%d);";
    private static final String FUNCTION_SET_MAX_ZOOM = "setMaxZoom(%d);";

    /**
     * Sent as the starting zoom in onMapLoaded. MAP_MIN_ZOOM and MAP_MAX_ZOOM bound the zoom
     * there, and centerMapOnLocation zooms to MAP_MAX_ZOOM.
     */
    private static final int MAP_DEFAULT_ZOOM = 5;
    private static final int MAP_MAX_ZOOM = 7;
    private static final int MAP_MIN_ZOOM = 3;

    /**
     * Fallback map center, used by onMapLoaded only when the geolocation manager has no last known
     * location.
     */
    private static final double DEFAULT_LATITUDE = 48.58101272583008;
    private static final double DEFAULT_LONGITUDE = 2.7702410221099854;

    /**
     * Milliseconds that onTileLoaded waits before hiding the loading view.
     */
    public static final int DELAY_TO_REMOVE_LOADING_SCREEN = 2000;

    /**
     * Child indexes inside viewFlipper: 0 is the pest list and 1 is the pest detail pager.
     */
    private static final int FLIPPER_PEST_LIST_POSITION = 0;
    private static final int FLIPPER_PEST_DETAIL_POSITION = 1;
    // endregion

    // region Members
    private WebView webView;
    /**
     * Shared with the rest of the app. Its lastKnownLocation is read when the map loads and when
     * the locate button is pressed.
     */
    private GeolocationManager mGeolocationManager = CevaApplication.getGeolocationManager();
    private EventBus mBus = EventBus.getDefault();
    private SlidingLayer slidingLayer;
    private LinearLayout tabs;
    /**
     * Keyed by fusion table key. LinkedHashMap keeps the resource array order, so the list adapter
     * and the tabs show pests in that order.
     */
    private Map<String, Pest> mPests;
    private ViewFlipper viewFlipper;
    private TextView pestNameTextView;
    private PestAdapter adapter;
    private PestDetailPagerAdapter pestDetailPagerAdapter;
    /**
     * Set when the view is created without a connection. The next onViewCreated that finds a
     * connection reloads the map page. onMapLoaded also clears it.
     */
    private boolean fromOffline = false;
    private ViewPager details;
    private CevaPagerSlidingTabStrip detailsTab;
    // endregion

    // region Life cycle
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Must run before the adapter and the tabs are built, because both read mPests.
        initializePests();

        // View
        View v = inflater.inflate(R.layout.fragment_pest_presence, null);

        webView = (WebView) v.findViewById(R.id.pest_webview);
        // JavaScript is needed for the page scripts and for the page to reach JSInterface under
        // JSINTERFACE_NAME. The same URL is reloaded in onViewCreated after an offline start.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new JSInterface(this), JSINTERFACE_NAME);
        webView.loadUrl("file:///android_asset/pests_map/pestalert.html?platform=2");

        slidingLayer = (SlidingLayer) v.findViewById(R.id.sliding_layer);
        final ImageView slideImage = (ImageView) v.findViewById(R.id.pest_slide);

        // Only the start of opening or closing matters here: the slide handle icon rotates out or
        // back in.
        slidingLayer.setOnInteractListener(new SlidingLayer.OnInteractListener()
        {
            @Override
            public void onOpen()
            {
                slideImage.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_out));
            }

            @Override
            public void onClose()
            {
                slideImage.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_in));
            }

            @Override
            public void onOpened()
            {
            }

            @Override
            public void onClosed()
            {
            }
        });

        viewFlipper = (ViewFlipper) v.findViewById(R.id.view_flipper);
        viewFlipper.setInAnimation(getActivity(), android.R.anim.fade_in);
        viewFlipper.setOutAnimation(getActivity(), android.R.anim.fade_out);

        pestNameTextView = (TextView) v.findViewById(R.id.pest_name);

        ListView pestListView = (ListView) v.findViewById(R.id.pest_list);

        // The list starts with every pest, in mPests order.
        adapter = new PestAdapter(getActivity(), new ArrayList<>(mPests.values()));
        pestListView.setAdapter(adapter);
        pestListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Pest currentPest = (Pest) adapter.getItem(position);
                updatePestDetail(currentPest);
            }
        });
        // On touch down, the sliding layer is told not to intercept, so vertical drags scroll the
        // list instead of moving the layer. Returning false lets the list still handle the event.
        pestListView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    slidingLayer.requestDisallowInterceptTouchEvent(true);
                }

                return false;
            }
        });

        tabs = (LinearLayout) v.findViewById(R.id.pest_tabs);
        // Needs both tabs and mPests to be set first.
        buildPestTabs();

        initializePestDetail(v);

        return v;
    }

    /**
     * The first pager adapter has no pest. updatePestDetail replaces it with a new adapter for
     * each pest shown.
     */
    private void initializePestDetail(View v)
    {
        details = (ViewPager) v.findViewById(R.id.pest_presence_vp_detail);
        pestDetailPagerAdapter = new PestDetailPagerAdapter(getChildFragmentManager(), getActivity());

        details.setAdapter(pestDetailPagerAdapter);

        detailsTab = (CevaPagerSlidingTabStrip) v.findViewById(R.id.pest_presence_cpstp_tabs);
        detailsTab.setViewPager(details);

    }

    /**
     * Shows one pest: sets the title, flips to the detail child and gives the pager a fresh
     * adapter built for that pest.
     */
    private void updatePestDetail(Pest currentPest)
    {
        pestNameTextView.setText(currentPest.commonName);
        setViewFlipperPosition(FLIPPER_PEST_DETAIL_POSITION);

        details.setAdapter(new PestDetailPagerAdapter(getChildFragmentManager(), getActivity(), currentPest));
        details.refreshDrawableState();
    }

    /**
     * A null list means the "All" tab, so every pest is shown. onLayerClicked passes the pests
     * found under a map tap.
     */
    private void updatePestsList(List<Pest> pests)
    {

        // List can be null if the user click on "All" tab
        if (pests == null)
        {
            pests = new ArrayList<>(mPests.values());
        }

        setViewFlipperPosition(FLIPPER_PEST_LIST_POSITION);
        pestNameTextView.setText(R.string.overlay_pest_presence_select);

        adapter.setPests(pests);
    }

    /**
     * Builds mPests from parallel resource arrays matched by index. The scientific names array
     * sets the count, so the other string arrays need at least as many entries. Pictures and icons
     * are looked up by scientific name. If two pests share a fusion table key, the later one
     * replaces the earlier one's value in the map.
     */
    private void initializePests()
    {
        String[] scientificNames = getResources().getStringArray(R.array.pest_scientific_names);
        String[] commonNames = getResources().getStringArray(R.array.pest_translated_names);
        String[] descriptions = getResources().getStringArray(R.array.pest_descriptions);
        Map<String, Integer> pictures = StringUtils.parseStringArrayDrawablesToHashMap(getActivity(), R.array.pest_pictures);
        Map<String, Integer> icons = StringUtils.parseStringArrayDrawablesToHashMap(getActivity(), R.array.pest_icons);
        String[] fusionTableKey = getResources().getStringArray(R.array.fusion_table_keys);

        // The capacity comes from the key array, while the loop length comes from the scientific
        // names.
        mPests = new LinkedHashMap<>(fusionTableKey.length);

        for (int i = 0; i < scientificNames.length; i++)
        {
            Pest pest = new Pest();
            pest.scientificName = scientificNames[i];
            pest.commonName = commonNames[i];
            pest.description = descriptions[i];
            pest.fusionTableKey = fusionTableKey[i];
            pest.iconResourceId = icons.get(pest.scientificName);
            pest.pictureResourceId = pictures.get(pest.scientificName);

            mPests.put(pest.fusionTableKey, pest);
        }
    }

    @Override
    public void onResume()
    {
        // Subscribing before location updates start means no early LocationChangedEvent is missed.
        // onPause undoes both steps in reverse order.
        mBus.register(this);

        mGeolocationManager.startLocationUpdates();

        super.onResume();
    }

    @Override
    public void onPause()
    {
        mGeolocationManager.stopLocationUpdates();

        mBus.unregister(this);

        super.onPause();
    }
    // endregion

    // region Events
    public void onEvent(GeolocationManager.LocationChangedEvent event)
    {
        // Each update only moves the user marker. The map is not recentered.
        Location currentLocation = event.mLocation;
        webView.loadUrl(String.format(Locale.ENGLISH, JS_FUNCTION + FUNCTION_SET_USER_POSITION, currentLocation
                .getLatitude(), currentLocation.getLongitude()));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        // The loading view stays until the page reports onMapLoaded or onTileLoaded, or until the
        // offline branch below hides it.
        super.onViewCreated(view, savedInstanceState);

        // Display loading layout at the first entrance
        showLoadingView();

        // First launch
        if (!isHidden() && PrefUtils.isFirstLaunch(getActivity(), "PEST_PRESENCE_FIRSTLAUNCH"))
        {
            // The tutorial overlay opens only while the fragment is visible and the first-launch
            // flag is still unset. The flag is then set so the overlay is not shown again.
            Intent intentOverlay = OverlayActivity.newInstance(getActivity(), R.layout.overlay_pests_map);
            startActivity(intentOverlay);

            PrefUtils.setFirstLaunchDone(getActivity(), "PEST_PRESENCE_FIRSTLAUNCH");
        }

        SherlockFragmentActivity activity = getSherlockActivity();
        // With no connection, the loading view is dropped, a popup is shown and fromOffline is
        // set. When a connection is back on a later call, the page is loaded again because the
        // first load may have failed.
        if (!NetworkUtils.isConnected(activity))
        {
            hideLoadingView();

            NetworkUtils.showNoConnectionPopup(activity);
            fromOffline = true;
        }
        else if (fromOffline)
        {
            webView.loadUrl("file:///android_asset/pests_map/pestalert.html?platform=2");
            fromOffline = false;
        }
    }
    // endregion

    // region Private methods
    private void buildPestTabs()
    {
        Activity activity = getActivity();
        Resources res = activity.getResources();

        // The "All" tab comes first. Each pest then adds a separator and a button, so the children
        // of tabs alternate between plain Views and Buttons.
        addPestButton(null);

        for (Pest pest : mPests.values())
        {
            // Separator
            View separator = new View(activity);
            // Each separator has a fixed width and fills the height, minus size_md margins at the
            // top and bottom.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(res
                    .getDimensionPixelSize(R.dimen.pest_tabs_separator), LinearLayout
                    .LayoutParams.MATCH_PARENT);
            params.setMargins(0, res.getDimensionPixelSize(R.dimen.size_md), 0, res
                    .getDimensionPixelSize(R.dimen.size_md));
            separator.setLayoutParams(params);
            separator.setBackgroundResource(R.color.alpha_white_20);

            tabs.addView(separator);

            // Button tab
            addPestButton(pest);
        }
    }

    /**
     * A null pest makes the "All" tab. It starts selected and bold, while every pest tab starts
     * unselected in the regular font.
     */
    private void addPestButton(final Pest pest)
    {
        Activity activity = getActivity();
        Resources res = activity.getResources();

        Button pestButton = new Button(activity);
        // The upper-casing uses the default locale.
        pestButton.setText(pest != null ? pest.commonName.toUpperCase() : activity.getString(R.string
                .pest_presence_filter_all).toUpperCase());
        pestButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, res.getDimension(R.dimen.pest_tabs_text_size));
        pestButton.setTextColor(res.getColorStateList(R.color.tab_text_color));
        pestButton.setGravity(Gravity.CENTER);
        pestButton.setBackgroundResource(R.drawable.tab_background);
        pestButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout
                .LayoutParams.MATCH_PARENT));
        pestButton.setSingleLine();
        pestButton.setSelected(pest == null);
        FontUtils.applyFontWithName(getActivity(), pestButton, pest == null ? "fonts/arial_bold.ttf" :
                "fonts/arial.ttf");
        pestButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Only Buttons are reset, so the separator Views are skipped. This keeps exactly
                // one tab selected and bold.
                for (int i = 0; i < tabs.getChildCount(); i++)
                {
                    View child = tabs.getChildAt(i);
                    if (child instanceof Button)
                    {
                        child.setSelected(false);
                        FontUtils.applyFontWithName(getActivity(), child, "fonts/arial.ttf");
                    }
                }
                v.setSelected(true);
                FontUtils.applyFontWithName(getActivity(), v, "fonts/arial_bold.ttf");

                // A pest tab opens that pest's detail, while "All" goes back to the full list.
                if (pest != null)
                {
                    updatePestDetail(pest);
                }
                else
                {
                    updatePestsList(null);
                }


                if (slidingLayer.isOpened())
                {
                    slidingLayer.closeLayer(true);
                }
                // Formatted without Locale.ENGLISH because the only argument is a string. "All"
                // sends setFilter(""). The loading view shown next is hidden by onTileLoaded once
                // the filtered tiles arrive.
                webView.loadUrl(String.format(JS_FUNCTION + FUNCTION_SET_FILTER, pest !=
                        null ? pest.fusionTableKey : ""));

                showLoadingView();
            }
        });

        tabs.addView(pestButton);
    }

    /**
     * Retrieve all the {@link com.dorvenex.mobile.models.Pest} from some fusionTableKeys.
     *
     * @param fusionTableKeys The keys to use to retrieve the pests.
     * @return A list of {@link Pest}.
     */
    private List<Pest> getPestsFromFusionTableKeys(List<String> fusionTableKeys)
    {
        // One entry per key, in the same order as the input and including duplicate keys.
        List<Pest> pests = new ArrayList<Pest>();

        for (String fusionTableKey : fusionTableKeys)
        {
            pests.add(mPests.get(fusionTableKey));
        }

        return pests;
    }
    // endregion

    // region Abstract overrided methods

    @Override
    protected String getTitle()
    {
        return getActivity().getString(R.string.menu_pest_presence);
    }

    @Override
    public boolean isRootFragment()
    {
        return true;
    }
    // endregion

    // region OnClickListener.onClick implementation
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.ab_right_image:
                // The search button has two modes: the first press shows the field, and a press
                // while the field is visible runs the search.
                if (searchEditText.getVisibility() == View.VISIBLE)
                {
                    searchAddress();
                }
                else
                {
                    showSearchField();
                }
                break;
            case R.id.ab_right_right_image:
                // The locate button always hides the search field, but it recenters (animated)
                // only when a last known location exists. Otherwise it does nothing else.
                hideSearchField();
                if (mGeolocationManager.lastKnownLocation != null)
                {
                    webView.loadUrl(String.format(Locale.ENGLISH, JS_FUNCTION + FUNCTION_SET_CENTER,
                            mGeolocationManager.lastKnownLocation.getLatitude(), mGeolocationManager.lastKnownLocation
                            .getLongitude(), true));
                }
                break;
            default:
                break;
        }
    }
    // endregion

    // region CevaBaseFragment override
    @Override
    public boolean isBackHandled()
    {
        // Back is consumed only to close an open sliding layer. Otherwise it is left to the
        // caller.
        boolean handled = true;

        if (slidingLayer.isOpened())
        {
            slidingLayer.closeLayer(true);
        }
        else
        {
            handled = false;
        }

        return handled;
    }

    @Override
    public View buildActionBar()
    {
        // Both right-hand buttons route their clicks to onClick in this fragment.
        View v = super.buildActionBar();

        ImageButton rightBtn = (ImageButton) v.findViewById(R.id.ab_right_image);
        rightBtn.setImageResource(R.drawable.btn_search);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setOnClickListener(this);

        ImageButton rightRightBtn = (ImageButton) v.findViewById(R.id.ab_right_right_image);
        rightRightBtn.setImageResource(R.drawable.btn_localisation);
        rightRightBtn.setVisibility(View.VISIBLE);
        rightRightBtn.setOnClickListener(this);

        v.findViewById(R.id.ab_right_separator).setVisibility(View.VISIBLE);

        ((MainContentFragmentActivity) getActivity()).setSlidingEnabled(false);

        return v;
    }

    @Override
    protected void centerMapOnLocation(LatLng latLng, boolean animated)
    {
        // Two calls in one URL. The format arguments are used in order: latitude and longitude for
        // %f %f, true for %b, then MAP_MAX_ZOOM for %d. The animated argument is not read, and the
        // move is always animated.
        webView.loadUrl(String.format(Locale.ENGLISH, JS_FUNCTION + FUNCTION_SET_CENTER + FUNCTION_SET_ZOOM,
                latLng.latitude, latLng.longitude, true, MAP_MAX_ZOOM));
    }
    // endregion

    // region CevaBaseFragment implementation
    @Override public void sendAnalyticsNotification(Context ctx)
    {
        // The screen name is set on the tracker before the app view hit is sent, so the hit
        // carries it.
        EasyTracker.getInstance(ctx).set(Fields.SCREEN_NAME, AnalyticsConstants.GA_SCREEN_PEST_PRESENCE);
        EasyTracker.getInstance(ctx).send(MapBuilder.createAppView().build());
    }
    // endregion

    // region JSListener implementation
    @Override
    public void onMapLoaded()
    {
        // Clearing the flag here means a later onViewCreated with a connection does not reload the
        // already loaded page.
        fromOffline = false;
        // JSInterface callbacks may arrive off the main thread, and WebView and view calls must
        // run on the UI thread, so the work is posted there.
        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                hideLoadingView();
                // Builds one command URL for the first map setup. For a last known location of
                // 45.5, 4.8 it becomes
                // javascript:setZoom(5);setMinZoom(3);setMaxZoom(7);setFilter("");setCenter(45.500000,
                // 4.800000, false);setUserPosition(45.500000, 4.800000);
                String url = JS_FUNCTION + String.format(Locale.ENGLISH, FUNCTION_SET_ZOOM, MAP_DEFAULT_ZOOM)
                        + String.format(Locale.ENGLISH, FUNCTION_SET_MIN_ZOOM, MAP_MIN_ZOOM)
                        + String.format(Locale.ENGLISH, FUNCTION_SET_MAX_ZOOM, MAP_MAX_ZOOM)
                        + String.format(FUNCTION_SET_FILTER, "");

                Location currentLocation = mGeolocationManager.lastKnownLocation;

                if (currentLocation != null)
                {
                    url += String.format(Locale.ENGLISH, FUNCTION_SET_CENTER, currentLocation.getLatitude(),
                            currentLocation.getLongitude(), false);
                    url += String.format(Locale.ENGLISH, FUNCTION_SET_USER_POSITION, currentLocation.getLatitude
                            (), currentLocation.getLongitude());
                }
                else
                {
                    // Without a location, only the center is set, to the default coordinates, and
                    // no user marker is placed.
                    url += String.format(Locale.ENGLISH, FUNCTION_SET_CENTER, DEFAULT_LATITUDE, DEFAULT_LONGITUDE, false);
                }

                webView.loadUrl(url);
            }
        });
    }

    @Override
    public void onLayerClicked(final List<String> fusionTableKeys)
    {
        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // A tap with no keys changes nothing and leaves the layer as it is.
                if (fusionTableKeys != null && !fusionTableKeys.isEmpty())
                {
                    List<Pest> pestsToShow = getPestsFromFusionTableKeys(fusionTableKeys);

                    // If more than one pest is returned, just display the list
                    if (pestsToShow.size() == 1)
                    {
                        updatePestDetail(pestsToShow.get(0));
                    }
                    else
                    {
                        updatePestsList(pestsToShow);
                    }

                    slidingLayer.openLayer(true);
                }
            }
        });
    }

    @Override public void onTileLoaded()
    {
        // postDelayed on the WebView runs the hide on the UI thread after
        // DELAY_TO_REMOVE_LOADING_SCREEN, i.e. 2000 ms.
        webView.postDelayed(new Runnable()
        {
            @Override public void run()
            {
                hideLoadingView();
            }
        }, DELAY_TO_REMOVE_LOADING_SCREEN);
    }
    // endregion

    private void setViewFlipperPosition(int position)
    {
        // Skipping the child already on screen avoids replaying the fade animations. The null
        // check covers calls made before onCreateView has set the flipper.
        if (viewFlipper != null && position != viewFlipper.getDisplayedChild())
        {
            viewFlipper.setDisplayedChild(position);
        }
    }
}
