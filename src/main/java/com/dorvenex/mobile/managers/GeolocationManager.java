/*
 * Gets device locations from the fused location provider and republishes them on an EventBus as
 * LocationChangedEvent. The constructor builds the location request and starts connecting the
 * Google API client. startLocationUpdates records the request in mLocationRequested and subscribes
 * at once if the client is connected; otherwise onConnected subscribes later. Each fix updates
 * lastKnownLocation and isLocationEnabled before it is posted.
 */
package com.dorvenex.mobile.managers;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.dorvenex.mobile.utils.Constants;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import de.greenrobot.event.EventBus;

public class GeolocationManager {

	private static final String TAG = GeolocationManager.class.getSimpleName();

	private static final int UPDATE_INTERVAL_IN_SECONDS = 30;
	private static final int FASTEST_INTERVAL_IN_SECONDS = 10;

	/**
	 * 30 and 10 seconds are converted to milliseconds through the shared constant. The fastest
	 * interval caps delivery at one fix every 10 seconds.
	 */
	private static final long UPDATE_INTERVAL = Constants.MILLISECONDS_PER_SECOND * UPDATE_INTERVAL_IN_SECONDS;
	private static final long FASTEST_INTERVAL = Constants.MILLISECONDS_PER_SECOND * FASTEST_INTERVAL_IN_SECONDS;

	private Context mContext;

	private EventBus mBus;
	private LocationRequest locationRequest;
	private GoogleApiClient apiClient;

	public boolean isLocationEnabled;
	public Location lastKnownLocation;
	/**
	 * Remembers whether updates are wanted, so a request made before the client connects is
	 * replayed in onConnected.
	 */
	public boolean mLocationRequested = false;

	private LocationListener mLocationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			LocationManager locationManager = (LocationManager) mContext.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
			// Rechecked on every fix: true when either the network provider or the GPS provider is
			// enabled.
			isLocationEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ||
					locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			lastKnownLocation = location;
			postLocationEvent(location);
		}
	};

	public GeolocationManager(Context context, EventBus bus) {
		mContext = context;
		mBus = bus;

		locationRequest = LocationRequest.create();
		locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		locationRequest.setInterval(UPDATE_INTERVAL);
		locationRequest.setFastestInterval(FASTEST_INTERVAL);

		buildGoogleApiClient();
		apiClient.connect();
	}

	protected synchronized void buildGoogleApiClient() {
		apiClient = new GoogleApiClient.Builder(mContext)
				.addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
					@Override
					public void onConnected(Bundle bundle) {
						Log.d(TAG, "On connected");
						if (mLocationRequested)
							startLocationUpdates();
					}

					@Override
					public void onConnectionSuspended(int i) {
						Log.d(TAG, "On connection suspended");
					}
				})
				.addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
					@Override
					public void onConnectionFailed(ConnectionResult connectionResult) {
					}
				})
				.addApi(LocationServices.API).build();
	}

	public void startLocationUpdates() {
		Log.d(TAG, "Requesting location");
		mLocationRequested = true;
		if (apiClient.isConnected()) {
			LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, mLocationListener);
			// Posts the cached fix right away, so subscribers get a position before the first new
			// update. Nothing is posted if no fix has arrived yet.
			postLocationEvent(lastKnownLocation);
		}
	}

	public void stopLocationUpdates() {
		Log.d(TAG, "Stopping locations");
		mLocationRequested = false;
		// When the client is not connected only the flag is cleared, which is enough to stop
		// onConnected from subscribing.
		if (apiClient.isConnected())
			LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, mLocationListener);
	}

    /*
			EVENTBUS
		 */

	private void postLocationEvent(Location location) {
		if (location != null) {
			Log.d(TAG, "Post location");
			// The event carries lastKnownLocation, not the argument. The null check still covers
			// both callers, because the listener sets the field first and startLocationUpdates
			// passes the field itself.
			mBus.post(new LocationChangedEvent(this.lastKnownLocation));
		}
	}

	public class LocationChangedEvent {

		public Location mLocation;

		public LocationChangedEvent(Location l) {
			mLocation = l;
		}
	}
}
