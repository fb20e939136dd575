// Stand-in for the ad service's listener: there is no ad service here, so nothing calls it.
package com.google.android.gms.ads;

/** Callbacks of an ad: a() loaded, b() opened, c() closed, d() left the application. */
public abstract class AdListener {

	public void a() {
	}

	public void b() {
	}

	public void c() {
	}

	public void d() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}
