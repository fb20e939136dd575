/*
 * Mode-selection screen. onResume styles the Puzzle and Arcade buttons, sets the background, binds
 * the click listeners and adds the shared banner container; onPause drops the button references
 * and removes the banner. The ad manager is the static MenuOption.adManager, so this screen drives
 * the main menu's banner and builds one only when none exists. Each button stores its mode under
 * game in the PUZZLE preferences (1 for Puzzle, 2 for Arcade), opens the matching game activity
 * and finishes this screen.
 */
package com.velrivel.bubbleshooter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.io.InputStream;

public class LeveOptionMenu extends Activity {

	Button puzzleButton;
	Button arcadeButton;
	Context context;
	RelativeLayout rootLayout;
	RelativeLayout adLayout;
	ImageView candyImage;

	/**
	 * An IOException on open is only printed, and the stream is closed only if it was opened.
	 */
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

	private void initAds() {
		if (MenuOption.adManager == null) {
			MenuOption.adManager = new AdManager(LeveOptionMenu.this);
		}
	}

	/**
	 * Must run in onPause, because the shared container can have only one parent and the next
	 * activity's attachAds adds it to its own layout.
	 */
	private void detachAds() {
		if (MenuOption.adManager != null) {
			MenuOption.adManager.pauseBanner();
			adLayout.removeAllViews();
		}
	}

	private void attachAds() {
		if (MenuOption.adManager != null) {
			// adLayout is assigned only here, so detachAds relies on this having run while
			// adManager was non-null.
			adLayout = (RelativeLayout) findViewById(R.id.ad);
			adLayout.addView(AdManager.adContainer);
			MenuOption.adManager.resumeBanner();
		}
	}

	/**
	 * Looks the buttons up on every resume because clearButtons nulls them in onPause. The
	 * listener setters that follow dereference these fields, so this must run first.
	 */
	private void styleButtons() {

		Typeface tf = Typeface.createFromAsset(this.getAssets(),
				"CooperBlackStd_2.ttf");

		arcadeButton = (Button) findViewById(R.id.Arcade);
		arcadeButton.setTypeface(tf);
		arcadeButton.setShadowLayer(4f, 2f, 2f,
				Color.rgb(254, 254, 254));

		puzzleButton = (Button) findViewById(R.id.Puzzle);
		puzzleButton.setTypeface(tf);
		puzzleButton.setShadowLayer(4f, 2f, 2f, Color.rgb(254,
				254, 254));

		rootLayout.setBackgroundDrawable(loadAssetDrawable("background_menu.jpg"));
	}

	private void clearButtons() {
		if (puzzleButton != null) {
			puzzleButton = null;
		}
		if (arcadeButton != null) {
			arcadeButton = null;
		}
	}

	public void setPuzzleListener() {
		puzzleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences settings = getSharedPreferences("PUZZLE",
						MODE_PRIVATE);

				SharedPreferences.Editor editor = settings.edit();

				editor.putInt("game", 1);

				// commit writes synchronously, so the mode is stored before the game activity
				// starts.
				editor.commit();

				Intent i = new Intent(LeveOptionMenu.this, GridRoom.class);

				startActivity(i);

				// Finishing removes this screen, so leaving the game does not return here.
				finish();

			}
		});
	}

	public void setArcadeListener() {
		arcadeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences settings = getSharedPreferences("PUZZLE",
						MODE_PRIVATE);

				SharedPreferences.Editor editor = settings.edit();

				// 2 marks Arcade, written to the same key that Puzzle sets to 1.
				editor.putInt("game", 2);

				editor.commit();

				Intent i = new Intent(LeveOptionMenu.this, Grid.class);

				startActivity(i);

				finish();

			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_leve_option_menu);
		rootLayout = (RelativeLayout) findViewById(R.id.linearLayout1);
		candyImage = (ImageView) findViewById(R.id.candy);
		candyImage.setImageResource(R.drawable.candy);
		context = this;
		initAds();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.leve_option_menu, menu);
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		clearButtons();
		detachAds();
	}

	@Override
	protected void onResume() {
		super.onResume();
		styleButtons();

		setPuzzleListener();
		setArcadeListener();
		attachAds();
	}
}
