/*
 * Owns the menu banner. The constructor inflates one shared container and builds two static
 * requests. loadBanner finds the AdView in that container, requests an ad and installs a listener
 * that retries a failed load once while online. Activities add the static adContainer to their own
 * layout and then call resumeBanner, which loads the banner on first use. destroyBanner clears the
 * view so the next resume loads a new one, and a stored remove-ads flag makes resumeBanner destroy
 * it at once.
 */
package com.velrivel.bubbleshooter;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class AdManager {

	private AdView adView;
	Context context;
	String logTag = "AdViewClass";
	LayoutInflater layoutInflater = null;
	/**
	 * Static and replaced by every construction, so the AdManager built last supplies the request
	 * that Splash passes to its interstitial.
	 */
	public static AdRequest adRequest;

	/**
	 * Shared by every screen that shows the banner. Android gives a view only one parent, so each
	 * activity must remove it from its layout before another activity adds it.
	 */
	static RelativeLayout adContainer = null;
	public static AdRequest fallbackAdRequest;

	public AdManager(Context c) {
		context = c;
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		adContainer = (RelativeLayout) layoutInflater.inflate(
				R.layout.service, null);
		adRequest = new AdRequest.Builder().a(false).a();
		fallbackAdRequest = new AdRequest.Builder().a(false).a();
	}

	/**
	 * Returns true only when active network info exists and reports both connected and available.
	 * A null context, missing info or any exception from the lookup gives false.
	 */
	private boolean isNetworkAvailable(Context context) {
		boolean result;
		if (context == null) {
			result = false;
		} else {
			result = false;
			try {
				ConnectivityManager cm = (ConnectivityManager) this.context
						.getSystemService(Context.CONNECTIVITY_SERVICE);

				NetworkInfo netInfo = cm.getActiveNetworkInfo();
				if (netInfo == null) {
					result = false;
				} else if (!netInfo.isConnected()) {
					result = false;
				} else if (!netInfo.isAvailable()) {
					result = false;
				} else {
					result = true;
				}
			} catch (Exception ex) {
			}
		}
		return result;
	}

	private Location getLastKnownLocation() {
		Location locationGPS = null;
		Location locationNet = null;
		if (locationGPS != null) {
			saveLocation(locationGPS);
		} else if (locationNet != null) {
			saveLocation(locationNet);
		}

		return null;
	}

	public void loadBanner() {
		logMessage("createBanner");

		logMessage("createBanner 000");

		// The view is taken from the shared container, so repeated calls reuse the same AdView.
		adView = (AdView) adContainer.findViewById(R.id.ad);

		// Set Targeting Details & Ad Request
		Location location = getLastKnownLocation();
		AdRequest adRequest = (location != null) ? new AdRequest.Builder()
				.setLocation(location).a(false).a() : new AdRequest.Builder()
				.a(false).a();
		adView.loadAd(adRequest);

		adView.setAdListener(new AdListener() {
			// Held per listener. loadBanner installs a new listener on every call, so a new banner
			// always starts with its retry available.
			private boolean retried;

			@Override
			public void onAdFailedToLoad(int errorCode) {
				// Retries once while online. Only a loaded ad allows another retry, so failures
				// don't chain into requests without end.
				if (!retried && isNetworkAvailable(context)) {
					retried = true;
					adView.loadAd(fallbackAdRequest);
				}
			}

			@Override
			public void a() {
				retried = false;
			}

			@Override
			public void c() {

			}

			@Override
			public void d() {

			}

			@Override
			public void b() {

			}
		});

		logMessage("createBanner 111");
	}

	/**
	 * Copies each field of the location into the LOCATION preference file, under keys named after
	 * the fields, and sets SAVED to true as a marker. Doubles are cast because they are stored
	 * with putFloat, and commit writes synchronously.
	 */
	public void saveLocation(Location l) {
		String mProvider = l.getProvider();
		long mTime = l.getTime();
		double mLatitude = l.getLatitude();
		double mLongitude = l.getLongitude();
		boolean mHasAltitude = l.hasAltitude();
		double mAltitude = l.getAltitude();
		boolean mHasSpeed = l.hasSpeed();
		float mSpeed = l.getSpeed();
		boolean mHasBearing = l.hasBearing();
		float mBearing = l.getBearing();
		boolean mHasAccuracy = l.hasAccuracy();
		float mAccuracy = l.getAccuracy();

		SharedPreferences settings = context.getSharedPreferences("LOCATION", Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = settings.edit();

		editor.putBoolean("SAVED", true);
		editor.putString("mProvider", mProvider);
		editor.putLong("mTime", mTime);
		editor.putLong("mElapsedRealtimeNanos", 0);
		editor.putFloat("mLatitude", (float) mLatitude);
		editor.putFloat("mLongitude", (float) mLongitude);
		editor.putBoolean("mHasAltitude", mHasAltitude);
		editor.putFloat("mAltitude", (float) mAltitude);
		editor.putBoolean("mHasSpeed", mHasSpeed);
		editor.putFloat("mSpeed", mSpeed);
		editor.putBoolean("mHasBearing", mHasBearing);
		editor.putFloat("mBearing", mBearing);
		editor.putBoolean("mHasAccuracy", mHasAccuracy);
		editor.putFloat("mAccuracy", mAccuracy);

		editor.commit();

	}

	void logMessage(String message) {
	}

	/**
	 * Reads from the preference file named by the IN_APP_PREF_NAME string, opened with mode 0
	 * (private), and returns value when the key is absent.
	 */
	public boolean getBooleanSetting(String strKey, boolean value) {
		return context.getSharedPreferences(context.getResources().getString(R.string.IN_APP_PREF_NAME),
				0).getBoolean(strKey, value);

	}

	public void pauseBanner() {
		logMessage("AdOnPause 000");
		if (adView != null) {
			logMessage("AdOnPause 111");
			adView.b();
		}
	}

	/**
	 * A null adView, either on first use or after destroyBanner, leads to a full loadBanner
	 * instead of a resume.
	 */
	public void resumeBanner() {
		logMessage("AdOnResume 555");
		if (adView != null) {
			logMessage("AdOnResume 000");
			adView.a();
		} else {
			logMessage("AdOnResume 111");
			loadBanner();
		}
		
		// Checked after loading, so with the flag set a banner can be requested and then destroyed
		// in the same call.
		if (getBooleanSetting(context.getResources().getString(R.string.IN_APP_ID_REMOVE_ADS), false)) {
			destroyBanner();
		}
	}

	public void destroyBanner() {
		logMessage("AdOnDestroy 000");
		if (adView != null) {
			adView.c();
		}
		// Nulled outside the check so that the next resumeBanner always goes through loadBanner.
		adView = null;
		logMessage("AdOnDestroy 111");
	}

}
