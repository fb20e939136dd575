/*
 * Loads, shows and reloads one interstitial ad unless the stored remove-ads flag is set. The
 * constructor reads that flag from SharedPreferences. If the flag is absent or false, it builds
 * the ad, starts a load and registers itself as listener. The callback overrides update the state
 * field and log, and reload after a close. c() may finish a MenuOption or restart a BubbleShooter
 * level, so the Context passed in must be that kind of activity whenever those flags are set.
 */
package com.velrivel.bubbleshooter;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

public class InterstitialManager extends AdListener {

	private InterstitialAd interstitial;
	

	String logTag = "Interstitials";
	public boolean finishOnClose = false;
	Context context;
	/**
	 * The constructor sets 4 and changes it to 1 only when an ad is created. a() sets 2,
	 * onAdFailedToLoad and release set 4, load sets 1 and show sets 5.
	 */
	int state = 0;
	int maxRetries = 2;
	int failCount = 0;
	public boolean resumeGameOnClose = false;
	public InterstitialManager(Context con) {
		log(logTag);
		context = con;
		state = 4;
		// When the flag is true, interstitial stays null, and every later call checks for null
		// before using it.
		if (!getFlag(context.getResources().getString(R.string.IN_APP_ID_REMOVE_ADS), false)) {
			log(logTag + " created");
			interstitial = new InterstitialAd(context);
			interstitial.setAdUnitId(context.getResources().getString(R.string.interstitial_ad_id));
			interstitial.loadAd(AdManager.adRequest);

			interstitial.setAdListener(this);

			state = 1;
		}
	}

	// OVERRIDES
	@Override
	public void a() {
		super.a();
		state = 2;
		log(logTag + " onAdLoaded");
	}

	@Override
	public void onAdFailedToLoad(int errorCode) {
		super.onAdFailedToLoad(errorCode);
		state = 4;
		// Retries up to maxRetries times in a row. With maxRetries 2, the first and second
		// failures reload, and the third stops. load() and c() reset the count.
		if (failCount < maxRetries)
			interstitial.loadAd(AdManager.adRequest);
		failCount++;
		log(logTag + " onAdFailedToLoad");
	}

	void log(String s) {
		Log.e(logTag, ":: " + s);
	}

	public boolean getFlag(String name, boolean def) {
		SharedPreferences prefs = context.getSharedPreferences(context.getResources().getString(R.string.IN_APP_PREF_NAME), 0);
			boolean flagval = prefs.getBoolean(name, def);

		return flagval;
	}

	@Override
	public void b() {
		super.b();
		log(logTag + " onAdOpened");
	}

	@Override
	public void c() {
		super.c();
		System.out.println("Interstitial : " + resumeGameOnClose + " " + context);
		// finishOnClose takes priority. resumeGameOnClose is cleared before the restart, so one
		// close triggers one restart.
		if (finishOnClose) {
			((MenuOption) context).finish();
		} else if (resumeGameOnClose) {
			resumeGameOnClose = false;
			((BubbleShooter) context).restartLevel();
		}
		// After a close, the retry budget starts fresh and the next ad is requested at once.
		failCount = 0;
		interstitial.loadAd(AdManager.adRequest);
		log(logTag + " onAdClosed");
	}

	@Override
	public void d() {
		super.d();
		log(logTag + " onAdLeftApplication");
	}

	/**
	 * Detaches the listener and drops the ad, so later show, load and isLoaded calls do nothing or
	 * return false.
	 */
	public void release() {
		log(logTag + " nullAllListner");
		state = 4;
		if (interstitial != null) {
			interstitial.setAdListener(null);
			interstitial = null;
		}
	}

	/**
	 * Asks for a new interstitial, as the constructor and c() do.
	 */
	public void load() {
		failCount = 0;
		if (interstitial != null) {
			interstitial.loadAd(AdManager.adRequest);
			state = 1;
		}
	}

	public boolean isLoaded() {
		if (interstitial != null && interstitial.a())
			return true;
		else
			return false;
	}

	public void show() {
		if (interstitial != null && interstitial.a()) {
			state = 5;
			interstitial.b();
		}
	}

	/**
	 * Based only on the ad's a() result, not on the state field, so the value is either 2 or 4.
	 */
	public int getStatus() {
		if (interstitial != null && interstitial.a())
			return 2;
		else
			return 4;
	}

}
