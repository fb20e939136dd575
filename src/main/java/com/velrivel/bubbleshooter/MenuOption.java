/*
 * Main menu. It plays the looping menu track while the static soundOn flag is set, hosts the
 * shared banner and shows an interstitial once enough menu actions are counted. onResume builds
 * the ad manager if needed, attaches the banner, runs updateInterstitial with clickCount, restarts
 * the music and rebinds the four buttons. onPause reverses this by detaching the banner, releasing
 * the player and dropping the button references. Back opens an exit dialog, and finish releases
 * the banner and interstitial.
 */
package com.velrivel.bubbleshooter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MenuOption extends Activity {

	/**
	 * Static, so the count survives across instances. New game, more apps and share each add one.
	 * updateInterstitial reads it on every resume and sets it back to 0 when it shows or reloads an
	 * interstitial.
	 */
	public static int clickCount = 0;
	public static boolean debugFlag = false;
	/**
	 * Shared with LeveOptionMenu and created by whichever menu resumes first. It survives finish,
	 * because releaseAds destroys only its banner.
	 */
	static AdManager adManager;
	public static boolean soundOn = true;
	public static InterstitialManager interstitialManager = null;
	
	final Context activity = this;
	ImageView candyImage;
	RelativeLayout rootLayout;
	Context context;
	RelativeLayout adLayout;
	int counter = 0;

	MediaPlayer mediaPlayer;

	AnimationDrawable candyAnimation;
	Button newGameButton;
	Button moreAppsButton;
	Button shareButton;
	Button soundButton;

	/**
	 * Tried first by openMoreApps; webUrl is the fallback when no app opens this scheme.
	 */
	private String marketUrl = "market://search?q=pub:SampleStudio";
	private String webUrl = "http://play.google.com/store/apps/developer?id=samplestudio";
	/**
	 * rateApp appends the package name to this to form the store page for this app.
	 */
	private String storeDetailsUrl = "https://play.google.com/store/apps/details?id=";
	Dialog exitDialog = null;

	/**
	 * Makes sure an images folder exists under dataFolder and returns the File for fileName inside
	 * it. The file itself is created only when it is written.
	 */
	private File getImageFile(File dataFolder, String fileName, boolean invert) {
		File file;
		File folder;

		// Create Image folder, if not exists
		folder = new File(dataFolder, "images");

		if (!folder.exists())
			folder.mkdirs();

		file = new File(folder, fileName);

		return file;
	}

	private BitmapDrawable loadAssetDrawable(String filename) {
		AssetManager asset = getAssets();
		InputStream is = null;
		try {
			is = asset.open(filename);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		System.gc();
		Runtime.getRuntime().gc();
		BitmapDrawable draw = new BitmapDrawable(BitmapFactory.decodeStream(is));
		try {
			if (is != null)
				is.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return draw;
	}

	/**
	 * Called from both onCreate and onResume, so the manager exists before attachAds even after it
	 * was never built.
	 */
	private void initAds() {
		context = this;
		if (adManager == null) {
			adManager = new AdManager(context);
		}
	}

	private void setupButtons() {

		Typeface tf = Typeface.createFromAsset(this.getAssets(),
				"CooperBlackStd_2.ttf");

		newGameButton = (Button) findViewById(R.id.NewGame);
		newGameButton.setTypeface(tf);
		newGameButton.setShadowLayer(4f, 2f, 2f,
				Color.rgb(254, 254, 254));

		soundButton = (Button) findViewById(R.id.Sound);
		soundButton.setTypeface(tf);
		soundButton.setShadowLayer(4f, 2f, 2f, Color.rgb(254,
				254, 254));
		// The label names the action a tap performs, so it reads Sound On while sound is off.
		if (!MenuOption.soundOn) {
			soundButton.setText("Sound On");
		} else {
			soundButton.setText("Sound Off");
		}

		moreAppsButton = (Button) findViewById(R.id.more_apps);
		moreAppsButton.setTypeface(tf);
		moreAppsButton.setShadowLayer(4f, 2f, 2f,
				Color.rgb(254, 254, 254));

		shareButton = (Button) findViewById(R.id.Share);
		shareButton.setTypeface(tf);
		shareButton.setShadowLayer(4f, 2f, 2f, Color.rgb(254,
				254, 254));
	}

	/**
	 * After this runs, the listener setters must wait until setupButtons looks the buttons up
	 * again.
	 */
	private void releaseButtons() {
		candyAnimation = null;
		newGameButton = null;
		soundButton = null;
		moreAppsButton = null;
		shareButton = null;
		System.gc();
		Runtime.getRuntime().gc();
	}

	/**
	 * Writes the drawer_menu drawable as a quality-100 JPEG to cache/images/appicon.jpg, wraps it
	 * in a content URI and offers it, with the share subject and text, in a chooser. Any exception
	 * is swallowed and no chooser appears.
	 */
	private void shareApp() {
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				getResources().getIdentifier("drawer_menu", "drawable",
						getPackageName()));

		File file = getImageFile(getCacheDir(), "appicon.jpg", false);

		OutputStream os = null;
		try {
			os = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
			os.flush();
			os.close();

			// The authority must equal the one the FileProvider is declared under, otherwise
			// getUriForFile throws.
			Uri uri = FileProvider.getUriForFile(getApplicationContext(),
					"com.velrivel.bubbleshooter.fileprovider", file);

			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_app_subject));
			intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_app_text));
			intent.putExtra(Intent.EXTRA_STREAM, uri);
			intent.setType("image/jpeg");
			startActivity(Intent.createChooser(intent, getResources().getString(R.string.send_to)));
		} catch (Exception e) {
		}
	}

	private void rateApp() {
		Intent rateIntent = new Intent(Intent.ACTION_VIEW);
		rateIntent.setData(Uri.parse(storeDetailsUrl + getPackageName()));

		startActivity(rateIntent);
	}

	/**
	 * ActivityNotFoundException means no app handles the market scheme, so the listing opens
	 * through the web address instead.
	 */
	private void openMoreApps() {
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse(marketUrl)));
		} catch (ActivityNotFoundException anfe) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl)));
		}
	}

	/**
	 * Runs first in onPause so the shared container is free before the next activity's attachAds
	 * adds it.
	 */
	public void detachAds() {
		if (adManager != null) {
			adManager.pauseBanner();
			adLayout.removeAllViews();
		}
	}

	/**
	 * Called with clickCount from onResume and does nothing while offline. Worked: 0 creates
	 * interstitialManager or reloads it; 1 and 2 do nothing; 3 or more shows on status 2 or reloads on
	 * status 4, resetting the count. Any other status leaves the count growing, so a later resume
	 * tries again.
	 */
	public void updateInterstitial(int clicks) {
		try {
			if (isNetworkAvailable(activity)) {
				// Interstitial status codes: 0, 4 and 5 allow a new load, 2 allows showing
				switch (clicks) {
				case 0:
					if (interstitialManager == null) {
						interstitialManager = new InterstitialManager(context);
					} else if (interstitialManager.getStatus() == 0
							|| interstitialManager.getStatus() == 4
							|| interstitialManager.getStatus() == 5) {
						interstitialManager.load();
					}
					break;
				case 1:
				case 2:
					break;
				default:
					// If interstitialManager is null at this point, the resulting exception is swallowed
					// by the outer catch and nothing happens.
					if (interstitialManager.getStatus() == 2) {
						clickCount = 0;
						interstitialManager.show();
					} else if (interstitialManager.getStatus() == 4) {
						clickCount = 0;
						interstitialManager.load();
					}
					break;
				}
			}
		} catch (Exception ex) {
		}

	}

	void logEvent(String event) {
	
	}

	/**
	 * True only for active network info that is connected and available; a null context, missing
	 * info or any exception gives false.
	 */
	public boolean isNetworkAvailable(Context context) {
		boolean result;
		if (context == null) {
			result = false;
		} else {
			result = false;
			try {
				ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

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

	public boolean getBooleanSetting(String strKey, boolean value) {
		return getSharedPreferences(getResources().getString(R.string.IN_APP_PREF_NAME),
				0).getBoolean(strKey, value);
	}

	/**
	 * Does nothing until initAds has built adManager. The adLayout stored here is the one that
	 * detachAds later clears.
	 */
	public void attachAds() {
		if (adManager != null) {
			adLayout = (RelativeLayout) findViewById(R.id.ad);
			adLayout.addView(AdManager.adContainer);
			adManager.resumeBanner();
		}
	}

	/**
	 * The banner is destroyed but adManager is kept, so the next resumeBanner loads a fresh
	 * banner. interstitialManager is nulled so that updateInterstitial(0) builds a new one.
	 */
	public void releaseAds() {
		if (adManager != null){
			adManager.destroyBanner();
		}
		if (interstitialManager != null){
			interstitialManager.release();
			interstitialManager = null;
		}
	}

	/**
	 * Exit goes through the overridden finish, so ads are released. Rating opens the store page
	 * and leaves the menu open.
	 */
	public void showExitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle("Confirm Exit...");

		builder.setIcon(R.drawable.icon);

		builder.setPositiveButton("Exit",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});

		builder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
					}
				});

		builder.setNeutralButton("Rating",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						rateApp();
					}
				});

		builder.show();
	}

	public void setNewGameListener() {
		newGameButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Counted before leaving, so the next resume passes the new total to
				// updateInterstitial. After three taps with returns in between, the third resume
				// sees 3 and may show an interstitial.
				clickCount++;
				SharedPreferences settings = getSharedPreferences("PUZZLE",
						MODE_PRIVATE);

				SharedPreferences.Editor editor = settings.edit();

				editor.putInt("game", 1);

				editor.commit();

				Intent i = new Intent(MenuOption.this, LeveOptionMenu.class);

				// This activity is not finished, so returning from the mode screen resumes it and
				// runs the interstitial check again.
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);

			}
		});

	}

	public void setSoundListener() {
		soundButton = (Button) findViewById(R.id.Sound);
		if (MenuOption.soundOn) {

		}
		soundButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Turning sound on releases any old player before creating the new looping one, so
				// only one instance plays. The new state also goes to BubbleShooter.setSoundOn and
				// to the static flag that onResume checks.
				if (!MenuOption.soundOn) {
					soundButton.setText("Sound Off");
					BubbleShooter.setSoundOn(true);
					try {
						if (mediaPlayer != null)
							mediaPlayer.release();
						mediaPlayer = MediaPlayer.create(
								getApplicationContext(), R.raw.menu);

						if (mediaPlayer != null) {
							mediaPlayer.setVolume(100, 100);
							mediaPlayer.setLooping(true);
							mediaPlayer.start();
						} else {

							mediaPlayer.prepare();
							mediaPlayer.start();
						}
					} catch (Exception ex) {
					}
					MenuOption.soundOn = true;
				} else {
					soundButton.setText("Sound On");
					// Releasing and nulling the player means onResume recreates it only once sound
					// is turned back on.
					BubbleShooter.setSoundOn(false);
					if (mediaPlayer != null) {
						mediaPlayer.release();
						mediaPlayer = null;
					}
					MenuOption.soundOn = false;
				}

			}
		});

	}

	/**
	 * Covers every path that calls finish, including the dialog's Exit button.
	 */
	public void finish() {
		releaseAds();
		super.finish();
	}

	public void reloadState() {

	}

	public void checkState() {

	}

	public void setMoreAppsListener() {
		moreAppsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				try {
					clickCount++;
					openMoreApps();
				} catch (Exception ex) {
				}
			}
		});

	}

	public void setShareListener() {
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickCount++;
				shareApp();

			}
		});

	}

	public void refreshViews() {

	}

	public void syncViews() {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// Back never closes the menu directly; only the dialog's Exit button does.
		showExitDialog();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menuoption);
		rootLayout = (RelativeLayout) findViewById(R.id.linearLayout1);
		rootLayout
				.setBackgroundDrawable(loadAssetDrawable("background_menu.jpg"));
		if (!getBooleanSetting(getResources().getString(R.string.IN_APP_ID_REMOVE_ADS), false)) {
		}

		try {
			mediaPlayer = MediaPlayer.create(getApplicationContext(),
					R.raw.menu);
			if (mediaPlayer != null && MenuOption.soundOn) {
				mediaPlayer.setVolume(100, 100);
				mediaPlayer.setLooping(true);
				mediaPlayer.start();
			} else {
				mediaPlayer.prepare();
				mediaPlayer.start();
			}
		} catch (Exception ex) {
		}

		candyImage = (ImageView) findViewById(R.id.candy);
		candyImage.setImageResource(R.drawable.candy);
		initAds();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		logEvent("onPause");
		// The banner leaves the shared container before the next activity resumes and attaches it.
		detachAds();
		super.onPause();
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		releaseButtons();
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		try {
			mediaPlayer.release();
			mediaPlayer.reset();
			mediaPlayer = null;
			mediaPlayer = new MediaPlayer();
			mediaPlayer = MediaPlayer.create(getApplicationContext(),
					R.raw.menu);

			if (mediaPlayer != null && MenuOption.soundOn) {
				mediaPlayer.setVolume(100, 100);
				mediaPlayer.setLooping(true);
				mediaPlayer.start();
			} else {
				mediaPlayer.prepare();
				mediaPlayer.start();
			}
		} catch (Exception ex) {
		}
	}

	@Override
	protected void onResume() {

		super.onResume();
		logEvent("OnResume");
		initAds();
		attachAds();
		// Uses the count that the button listeners have accumulated since the last reset.
		updateInterstitial(clickCount);
		refreshViews();
		try {
			// The player is recreated only when onPause or the sound toggle released it and sound
			// is on.
			if ((mediaPlayer == null) && (MenuOption.soundOn)) {
				mediaPlayer = MediaPlayer.create(getApplicationContext(),
						R.raw.menu);
			}

			if (mediaPlayer != null && MenuOption.soundOn) {
				mediaPlayer.setVolume(100, 100);
				mediaPlayer.setLooping(true);
				mediaPlayer.start();
			} else {
				mediaPlayer.prepare();
				mediaPlayer.start();
			}
		} catch (Exception ex) {
		}

		// Must come before the listener setters, which dereference the fields that releaseButtons
		// cleared.
		setupButtons();
		setNewGameListener();
		setSoundListener();
		reloadState();
		checkState();
		setMoreAppsListener();
		setShareListener();
		syncViews();

		try {
			candyAnimation.start();
		} catch (Exception ex) {

		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// Checked on every focus gain, so once the remove-ads flag is stored, the next focus
		// detaches the container and releases the banner and interstitial.
		if (hasFocus
				&& getBooleanSetting(
                    getResources().getString(R.string.IN_APP_ID_REMOVE_ADS),
                    false)) {
			detachAds();
			releaseAds();
		}
	}
}
