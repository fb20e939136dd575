// Stand-in for the ad service's banner view: an empty layout; no ad ever loads and no listener is called.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout {

	private AdListener adListener;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Loads nothing here, unlike the real AdView, which requests an ad.
	 */
	public void loadAd(AdRequest request) {
	}

	public void setAdListener(AdListener listener) {
		adListener = listener;
	}

	/** Resumes the banner. */
	public void a() {
	}

	/** Pauses the banner. */
	public void b() {
	}

	/** Destroys the banner. */
	public void c() {
		adListener = null;
	}
}
