/*
 * Splash screen. It shows a full-screen image, initializes the mobile ads SDK, starts an
 * interstitial load and then moves to MenuOption. A background thread waits up to displayDuration
 * in 100 ms sleeps and opens the menu if proceedToMenu is still set. The interstitial listener can
 * clear that flag and end the wait, and it opens the menu itself on failure or from its c()
 * override. menuOpened and backPressed stop these paths from opening the menu twice.
 */
package com.velrivel.bubbleshooter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ImageView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicBoolean;

public class Splash extends Activity {

	ImageView splashImage;
	Thread splashThread;
	public MediaPlayer mediaPlayer;
	
	protected boolean running = true;
	protected int displayDuration = 4000;
	
	protected boolean proceedToMenu = true;

	InterstitialAd interstitialAd;
	
	/**
	 * Also set by the timer after it opens the menu, so later listener callbacks neither show the
	 * ad nor open the menu again.
	 */
	boolean backPressed = false;

	/** Taken by whichever of the timer and the failure callback opens the menu first. */
	private final AtomicBoolean menuOpened = new AtomicBoolean();

	private BitmapDrawable loadAssetDrawable(String filename) {
		AssetManager asset = getAssets();
		InputStream is = null;
		try {
			is = asset.open(filename);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		Bitmap icon = BitmapFactory.decodeStream(is);
		try {
			if (is != null)
				is.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		BitmapDrawable draw = new BitmapDrawable(icon);
		System.gc();
		Runtime.getRuntime().gc();
		return draw;
	}

	private void loadInterstitialAd() {
		try {
			interstitialAd = new InterstitialAd(this);
			interstitialAd.setAdUnitId(getResources().getString(
					R.string.interstitial_ad_id));
			// Uses the static request filled by the AdManager built in onCreate, so that
			// construction must come first.
			interstitialAd.loadAd(AdManager.adRequest);

			interstitialAd.setAdListener(new AdListener() {
						@Override
						public void a() {
							super.a();
							// Zeroing the duration ends the timer loop, and the cleared flag stops
							// it from opening the menu; the c() override then opens it.
							proceedToMenu = false;
							displayDuration = 0;
							if (!backPressed)
								interstitialAd.b();
						}

						@Override
						public void onAdFailedToLoad(int errorCode) {
							// Cleared first so a timer that has not reached its check will not
							// launch; compareAndSet lets only one of the two paths start the menu.
							proceedToMenu = false;
							if (!backPressed && menuOpened.compareAndSet(false, true)) {
								displayDuration = 0;
								splashImage = null;
								System.gc();
								Runtime.getRuntime().gc();
								Intent menuIntent = new Intent(Splash.this,
										MenuOption.class);
								startActivity(menuIntent);
								finish();
							}

						}

						@Override
						public void c() {
							super.c();
							if (!backPressed) {
								splashImage = null;
								System.gc();
								Runtime.getRuntime().gc();
								finish();
								Intent menuIntent = new Intent(Splash.this,
										MenuOption.class);
								startActivity(menuIntent);
							}
						}
					});
		} catch (Exception ex) {
		}

	}


	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Both flags stop the timer and the listener callbacks from opening the menu after Back
		// finishes this activity.
		proceedToMenu = false;
		backPressed = true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.splash);

		MobileAds.initialize(this, getResources().getString(R.string.admob_app_id));
		// Built only for its effect on the static AdManager request and container; the instance
		// itself is discarded.
		new AdManager(this);
		splashImage = (ImageView) findViewById(R.id.splash);

		splashImage.setBackgroundDrawable(loadAssetDrawable("splash_candy.jpg"));
		loadInterstitialAd();

		splashThread = new Thread() {
			@Override
			public void run() {
				try {
					int elapsedTime = 0;
					// With displayDuration at 4000 the loop sleeps up to 40 times. It stops sooner
					// if running is cleared or if displayDuration drops to elapsedTime or below.
					while (running && (elapsedTime < displayDuration)) {
						sleep(100);
						if (running)
							elapsedTime = elapsedTime + 100;
					}
				} catch (InterruptedException e) {
					// do nothing
				} finally {
					if (proceedToMenu && menuOpened.compareAndSet(false, true)) {
						backPressed = true;
						splashImage = null;
						System.gc();
						Runtime.getRuntime().gc();
						Intent menuIntent = new Intent(Splash.this,
								MenuOption.class);
						startActivity(menuIntent);
						finish();
					}
				}
			}
		};
		splashThread.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

}
