/*
 * Shows the level-selection grid for one puzzle room or for arcade mode, and starts BubbleShooter
 * for the level the player taps. onCreate reads the "game" flag from the PUZZLE preference file,
 * where 1 means puzzle, and from it fixes the room number and cell count. onResume, and also
 * onRestart, attach the shared ad banner, load the background and font, set the title and build
 * the grid through setupLevelGrid. A level opens only if it is the first cell or its "cmp_level"
 * preference flag is true, and the choice is written to preference entries before BubbleShooter
 * starts. onPause detaches the banner so another screen can take it.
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
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

public class Grid extends Activity	 {
	
	GridView levelGrid;
	/**
	 * Set by setupLevelGrid to "PUZZLE" or "ARCADE" and also used as the name of the preference
	 * file that holds level progress, so in puzzle mode progress shares a file with the "game"
	 * flag.
	 */
	public static String gameMode;
	/**
	 * Set in onCreate, from the "room" extra in puzzle mode (0 when absent) or fixed to 1 in
	 * arcade; being static, it keeps the last value across instances of this class.
	 */
	public static  int roomNumber;
	/**
	 * Cell count handed to LevelGridAdapter: 116 for room 9, 100 otherwise.
	 */
	int gridSize;
	Context context;
	RelativeLayout adContainer;
	RelativeLayout backgroundLayout;
	TextView modeLabel;
	
	/**
	 * Opens the named asset, requests garbage collection before decoding so memory can be
	 * reclaimed ahead of the bitmap allocation, then closes the stream and wraps the bitmap in a
	 * drawable; an IOException on open or close is only printed, not rethrown.
	 */
	private BitmapDrawable loadAssetDrawable(String imageName)
	{
		AssetManager assetManager = getAssets();
		InputStream buttonStream = null;
		Bitmap buttonImage = null;
		try {
			buttonStream = assetManager.open(imageName);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		System.gc();
		Runtime.getRuntime().gc();
		buttonImage = BitmapFactory.decodeStream(buttonStream);
		try {
			if (buttonStream != null)
				buttonStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	    BitmapDrawable  buttonDisplay = new BitmapDrawable(buttonImage); 
		
		return buttonDisplay;
	}
	
	/***************************AD MANAGER **********************************/
	private void initAdManager()
	{
		// Creates the banner manager only if none exists yet and stores it in MenuOption's static
		// field, so all screens use the same instance.
		if(MenuOption.adManager == null)
		{
			MenuOption.adManager = new AdManager(this);
		}
	}
	/**
	 * Pauses the banner and detaches it from this screen. adContainer is assigned only in
	 * attachAd, so this relies on onResume having run before onPause, as the activity lifecycle
	 * orders them.
	 */
	private void releaseAd()
	{
		if(MenuOption.adManager != null)
		{
			MenuOption.adManager.pauseBanner();
			adContainer.removeAllViews();
		}
	}
	/**
	 * Adds the single shared banner view to this layout's ad slot and resumes it. Android throws
	 * if a view that still has a parent is added, so the previous screen must already have removed
	 * it in its own releaseAd.
	 */
	private void attachAd()
	{
		if(MenuOption.adManager != null)
		{
			adContainer = (RelativeLayout)findViewById(R.id.ad);
			adContainer.addView(AdManager.adContainer);
			MenuOption.adManager.resumeBanner();
		}
	}
	
	private void setupLevelGrid()
	{
		levelGrid = (GridView)findViewById(R.id.gridView1);
		// A fresh adapter with gridSize cells is built on every call.
		levelGrid.setAdapter(new LevelGridAdapter(Grid.this, gridSize));
		
		// The mode flag is stored under "game" in the PUZZLE file, and a missing value counts as
		// 1, which is puzzle mode.
		SharedPreferences settings = getSharedPreferences("PUZZLE", MODE_PRIVATE);
		int game = settings.getInt("game", 1);
		if (game==1) {
			gameMode = "PUZZLE";
		
			levelGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{

				@Override
				public void onItemClick(AdapterView parent, View v, int position,
						long id) 
				{
					// The first level is always open; any other level needs its completion flag.
					if(position==0){
						System.gc();
						SharedPreferences progress = getSharedPreferences(gameMode, MODE_PRIVATE);
						 SharedPreferences.Editor edit = progress.edit();
						 // commit writes synchronously, so level and room are stored before
						 // BubbleShooter is started.
						 edit.putInt("level", position);
						 edit.putInt("room", roomNumber);
						 edit.commit();
						 
						 // The grid is finished before the game starts, so it leaves the back
						 // stack; the arcade branch below does not finish it.
						 finish();
						 Intent i = new Intent(Grid.this, BubbleShooter.class);
						 Grid.this.startActivity(i);
					}else{
						SharedPreferences progress = getSharedPreferences(gameMode, MODE_PRIVATE);
						// The key is plain string concatenation, e.g. room 2, position 15 gives
						// "cmp_level215"; a missing key reads as false and the tap is ignored.
						boolean value = progress.getBoolean("cmp_level" + roomNumber+ position, false);
					
						if(value)
						{
							System.gc();
							 SharedPreferences.Editor edit = progress.edit();
							 edit.putInt("level", position);
							 edit.putInt("room", roomNumber);
							 edit.commit();
							 
							 finish();
							 Intent i = new Intent(Grid.this, BubbleShooter.class);
							 Grid.this.startActivity(i);
						}
					}
				}
				
			});

		}else{
			gameMode="ARCADE";
			
			levelGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView parent, View v, int position,
						long id) 
				{
					if(position==0)
					{
						System.gc();
						SharedPreferences progress = getSharedPreferences(gameMode, MODE_PRIVATE);
						 SharedPreferences.Editor edit = progress.edit();
						 // Arcade stores the level under "level_arcade" in the ARCADE file, and
						 // the room written is the fixed 1 set in onCreate.
						 edit.putInt("level_arcade", position);
						 edit.putInt("room", roomNumber);
						 edit.commit();
						 
						 Intent i = new Intent(Grid.this, BubbleShooter.class);
						 Grid.this.startActivity(i);					 
					}
					else
					{
						SharedPreferences progress = getSharedPreferences(gameMode, MODE_PRIVATE);
						boolean value = progress.getBoolean("cmp_level" + roomNumber+ position, false);
						Log.e("MY  000","called" + roomNumber + "  " + position);					
						if(value)
						{
							System.gc();
							 SharedPreferences.Editor edit = progress.edit();
							 edit.putInt("level_arcade", position);
							 edit.putInt("room", roomNumber);
							 edit.commit();
							 
							 Intent i = new Intent(Grid.this, BubbleShooter.class);
							 Grid.this.startActivity(i);
						}
					}
				}
				
			});
		}
	}
	
	/**
	 * After the default back handling, opens the room list in puzzle mode or LeveOptionMenu in
	 * arcade mode, then finishes this screen.
	 */
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		Log.e("Grid onBackPressed()", "Called");
		
		SharedPreferences settings = getSharedPreferences("PUZZLE", MODE_PRIVATE);
		int game = settings.getInt("game", 1);
		if (game==1) 
		{
			Intent intent = new Intent(Grid.this, GridRoom.class);
		    startActivity(intent);
		}
		else
		{
			Intent intent = new Intent(Grid.this, LeveOptionMenu.class);
		    startActivity(intent);
		}
		
		finish();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{			
		Log.e("Grid onCreate()", "Called");
		
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.grid);			
		
		SharedPreferences settings = getSharedPreferences("PUZZLE", MODE_PRIVATE);
		int game = settings.getInt("game", 1);
		if (game==1) 
		{
			// GridRoom puts the tapped room index under this extra; 0 is used if it is missing.
			roomNumber = getIntent().getIntExtra("room", 0);
			
			if(roomNumber == 9)
			{
				gridSize = 116;
			}
			else
			{
				gridSize = 100;
			}
		}
		else
		{
			// Arcade has a single fixed room 1 with 100 cells.
			roomNumber = 1;
			gridSize = 100;
		}
		
		context = this;
		
		// Only creates the shared ad manager; views, title and grid are set up in onResume.
		initAdManager();		
	
	}

	protected void onDestroy()
	{
		super.onDestroy();
	}
	
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
	}

	protected void onPause()
	{		
		super.onPause();
		Log.e("Grid onPause()", "Called");
		// Detaching the banner frees it for the next screen; the background drawable is dropped
		// here and reloaded on resume.
		releaseAd();
		backgroundLayout = null;
	}
	
    /**
     * Repeats the onResume setup, and since onResume also runs after onRestart, a returning screen
     * loads the background and builds the grid twice.
     */
    protected void onRestart()
    {
    	super.onRestart();			
		Log.e("Grid onRestart()", "Called");
		
		
		backgroundLayout = (RelativeLayout) findViewById(R.id.gridLayout2);
		backgroundLayout.setBackgroundDrawable(loadAssetDrawable("background_menu.jpg"));
		
		Typeface font = Typeface.createFromAsset(getAssets(), "CooperBlackStd_2.ttf");
		
		modeLabel  = (TextView)findViewById(R.id.mode);
	    modeLabel.setTypeface(font);
	    modeLabel.setShadowLayer(4, 1, 1, Color.rgb(254, 254, 254));
		
		SharedPreferences settings = getSharedPreferences("PUZZLE", MODE_PRIVATE);
		int game = settings.getInt("game", 1);
		if (game==1) 
		{
			// Rooms are numbered from 0 internally, so room 0 is shown as "ROOM - 1".
			modeLabel.setText("ROOM - "+ (roomNumber+1));
		}
		else
		{
			modeLabel.setText("ARCADE");
		}
		setupLevelGrid();
    }
	
	protected void onResume() 
	{
		super.onResume();
		Log.e("Grid onResume()", "Called");
		
		// The banner goes first, then background, font, title and grid, all rebuilt on every
		// resume.
		attachAd();

		backgroundLayout = (RelativeLayout) findViewById(R.id.gridLayout2);
		backgroundLayout.setBackgroundDrawable(loadAssetDrawable("background_menu.jpg"));
		
		Typeface font = Typeface.createFromAsset(getAssets(), "CooperBlackStd_2.ttf");
		
		modeLabel  = (TextView)findViewById(R.id.mode);
	    modeLabel.setTypeface(font);
	    modeLabel.setShadowLayer(4, 1, 1, Color.rgb(254, 254, 254));
		
		SharedPreferences settings = getSharedPreferences("PUZZLE", MODE_PRIVATE);
		int game = settings.getInt("game", 1);
		if (game==1) 
		{
			modeLabel.setText("ROOM - "+ (roomNumber+1));
		}
		else
		{
			modeLabel.setText("ARCADE");
		}
		setupLevelGrid();
	}		
	
	protected void onStop()
	{
		super.onStop();
		Log.e("Grid onStop()", "Called");
	}
}
