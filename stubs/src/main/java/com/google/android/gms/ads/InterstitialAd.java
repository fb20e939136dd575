// Stand-in for the ad service's full-screen ad: no ad ever loads and no listener is called.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

	private String adUnitId;
	private AdListener adListener;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	/**
	 * Loads nothing here, unlike the real InterstitialAd, which fetches an ad.
	 */
	public void loadAd(AdRequest request) {
	}

	public void setAdListener(AdListener listener) {
		adListener = listener;
	}

	/** Whether an ad is loaded: never, without an ad service. */
	public boolean a() {
		return false;
	}

	/** Shows the loaded ad; there is none. */
	public void b() {
	}
}
