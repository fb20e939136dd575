// Stand-in for the ad service's start-up call: there is no ad service to start.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {

	private MobileAds() {
	}

	/**
	 * Does nothing here; the real call starts the SDK.
	 */
	public static void initialize(Context context, String appId) {
	}
}
