/*
 * Wraps LocationManager so that a subclass only implements the four callbacks. start() first stops
 * any earlier run, then records startTime, registers one shared listener with every enabled
 * provider and posts tick. tick reposts itself each second until timeout. The listener and tick
 * both measure elapsed time from startTime, and stop() removes both the pending tick and the
 * listener registration.
 */
package travel.itours.miyoshi;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Asks the enabled GPS and network providers for fixes until stop() or until timeout ms have
 * passed; a timeout stops the updates before onLocationTimeout. All callbacks come on the main
 * thread: onLocationProgress about once a second with the ms since start (0 first), and
 * onUpdateLocation for each fix with the ms since start, after currentLocation is set to the fix.
 */
public abstract class BetterLocationManager {

	/**
	 * The order matters in getCurrentLocation only for ties: a network fix replaces the GPS fix
	 * only when it is strictly newer.
	 */
	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };

	/** The newest fix received since this object was made; null until the first one. */
	public Location currentLocation;
	/**
	 * Milliseconds of elapsedRealtime after start() at which tick gives up. It is read on every
	 * tick, so a change takes effect at the next tick.
	 */
	public long timeout = 60000L;

	private final LocationManager locationManager;
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * elapsedRealtime at the last start(), not wall-clock time, so changing the device clock does
	 * not shift the elapsed times.
	 */
	private long startTime;

	private final LocationListener listener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			currentLocation = location;
			// The int cast holds elapsed times of up to about 24 days in ms.
			onUpdateLocation(location, (int)(SystemClock.elapsedRealtime() - startTime));
		}
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
		@Override
		public void onProviderEnabled(String provider) {
		}
		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	/**
	 * The next tick is posted before the callback, so a stop() inside the callback removes it.
	 */
	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			// With timeout 60000, the tick at about 60000 ms ends the run, so onLocationProgress
			// sees roughly 0, 1000, … 59000, with some drift from postDelayed.
			long elapsed = SystemClock.elapsedRealtime() - startTime;
			if( elapsed >= timeout ){
				stop();
				onLocationTimeout();
			}else{
				handler.postDelayed(this, 1000);
				onLocationProgress(elapsed);
			}
		}
	};

	public BetterLocationManager(LocationManager locationManager) {
		this.locationManager = locationManager;
	}

	/**
	 * Restarts from 0 if already running. Without location permission a provider counts as not
	 * enabled.
	 */
	public void start() {
		// Clearing first keeps a second start() from leaving two ticks posted at once.
		stop();
		startTime = SystemClock.elapsedRealtime();
		boolean requested = false;
		for( String provider : PROVIDERS ){
			if( locationManager.isProviderEnabled(provider) ){
				try{
					// The minimum interval is 1000 ms and the minimum distance 0 m, so a fix is
					// asked for every second whether or not the device moves.
					locationManager.requestLocationUpdates(provider, 1000L, 0f, listener, Looper.getMainLooper());
					requested = true;
				}catch(SecurityException e){}
			}
		}
		// No provider was registered, so no tick is posted and the subclass gets only
		// onLocationProviderNotAvailable. startTime has still been reset.
		if( !requested ){
			onLocationProviderNotAvailable();
			return;
		}
		handler.postDelayed(tick, 1000);
		onLocationProgress(0);
	}

	public void stop() {
		handler.removeCallbacks(tick);
		locationManager.removeUpdates(listener);
	}

	/**
	 * currentLocation, or when there is none yet the newer of the GPS and network last known
	 * fixes; null if neither has one.
	 */
	public Location getCurrentLocation() {
		if( currentLocation != null ){
			return currentLocation;
		}
		Location newest = null;
		for( String provider : PROVIDERS ){
			// Each provider is queried on its own, so a missing or forbidden one is skipped
			// without losing the other's fix.
			try{
				Location location = locationManager.getLastKnownLocation(provider);
				if( location != null && ( newest == null || location.getTime() > newest.getTime() ) ){
					newest = location;
				}
			}catch(SecurityException e){
			}catch(IllegalArgumentException e){
				// The device has no such provider.
			}
		}
		return newest;
	}

	protected abstract void onUpdateLocation(Location location, int elapsedTime);

	protected abstract void onLocationTimeout();

	protected abstract void onLocationProviderNotAvailable();

	protected abstract void onLocationProgress(long elapsedTime);
}
