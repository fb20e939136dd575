/*
 * Shows the list of puzzle rooms and opens Grid for the room tapped, passing its index as the
 * "room" extra. Any room other than the first opens only when the PUZZLE preference file holds
 * true under "cmp_room" followed by its index. Like Grid, it creates the shared ad manager in
 * onCreate, attaches the banner and rebuilds background, title and grid in onResume and onRestart,
 * and detaches the banner in onPause.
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

public class GridRoom extends Activity 
{	
	GridView roomGrid;
	/**
	 * Set to "PUZZLE" at each grid setup and used as the preference file the click handler reads.
	 */
	public static String prefsName ;
	Context context;
	RelativeLayout adContainer;
	RelativeLayout backgroundLayout;
	TextView modeLabel;
	
	/**
	 * Same asset loading as in Grid, except that garbage collection is requested after the bitmap
	 * has been decoded and wrapped; IOExceptions are printed, not rethrown.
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
		buttonImage = BitmapFactory.decodeStream(buttonStream);
		try {
			if (buttonStream != null)
				buttonStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	    BitmapDrawable  buttonDisplay = new BitmapDrawable(buttonImage); 
	    
	    System.gc();
		Runtime.getRuntime().gc();
		
		return buttonDisplay;
	}
	
	/***************************AD MANAGER **********************************/
	private void initAdManager()
	{
		// Uses the same MenuOption ad manager as the other screens and creates it only when none
		// exists yet.
		if(MenuOption.adManager == null)
		{
			MenuOption.adManager = new AdManager(this);
		}
	}
	/**
	 * Relies on attachAd having set adContainer during onResume; detaching frees the single banner
	 * view for the next screen's container.
	 */
	private void releaseAd()
	{
		if(MenuOption.adManager != null)
		{
			MenuOption.adManager.pauseBanner();
			adContainer.removeAllViews();
		}
	}
	private void attachAd()
	{
		if(MenuOption.adManager != null)
		{
			adContainer = (RelativeLayout)findViewById(R.id.ad);
			adContainer.addView(AdManager.adContainer);
			MenuOption.adManager.resumeBanner();
		}
	}
	
	private void setupRoomGrid()
	{
		roomGrid = (GridView)findViewById(R.id.gridView1);
		roomGrid.setAdapter(new RoomGridAdapter(GridRoom.this));
		prefsName = "PUZZLE";
		
		roomGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView parent, View v, int position,long id) 
			{
				// Room 0 is always open. Its index goes to Grid, which reads it in onCreate, and
				// this screen finishes, so Grid's own back handler starts it again.
				if(position==0)
				{
					Intent i = new Intent(GridRoom.this, Grid.class);
					i.putExtra("room", position);
					GridRoom.this.startActivity(i);
					finish();
					
				}else{
					SharedPreferences roomCmp = getSharedPreferences(prefsName, MODE_PRIVATE);
					// E.g. position 3 reads "cmp_room3"; the value is false when the key is
					// absent, and the tap is then ignored.
					boolean value = roomCmp.getBoolean("cmp_room" + position, false);
					
					if(value)
					{
						Intent i = new Intent(GridRoom.this, Grid.class);
						i.putExtra("room", position);
						GridRoom.this.startActivity(i);
						finish();
					}
				}
			}
			
		});
	}
	
	/**
	 * Back leads to LeveOptionMenu and finishes this screen.
	 */
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		Intent intent = new Intent(GridRoom.this, LeveOptionMenu.class);
		startActivity(intent);
		finish();
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.gridroom);
		context = this;
		initAdManager();
	}
	
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
	protected void onPause()
	{
		super.onPause();
		releaseAd();
		backgroundLayout = null;
	}
	
    /**
     * Same setup as onResume, which runs right after it, so the room grid is built twice after a
     * restart.
     */
    protected void onRestart() 
    {
		super.onRestart();
		backgroundLayout = (RelativeLayout) findViewById(R.id.gridLayout);
		backgroundLayout.setBackgroundDrawable(loadAssetDrawable("background_menu.jpg"));
		
		Typeface font = Typeface.createFromAsset(getAssets(), "CooperBlackStd_2.ttf");
		
		modeLabel  = (TextView)findViewById(R.id.mode);
	    modeLabel.setTypeface(font);
	    modeLabel.setShadowLayer(4, 1, 1, Color.rgb(254, 254, 254));
	    modeLabel.setText("PUZZLE ROOM");
	    
		setupRoomGrid();
	}
    
	protected void onResume() 
	{
		super.onResume();
		// The banner is attached before the views are refreshed.
		attachAd();
		
		backgroundLayout = (RelativeLayout) findViewById(R.id.gridLayout);
		backgroundLayout.setBackgroundDrawable(loadAssetDrawable("background_menu.jpg"));
		
		Typeface font = Typeface.createFromAsset(getAssets(), "CooperBlackStd_2.ttf");
		
		modeLabel  = (TextView)findViewById(R.id.mode);
	    modeLabel.setTypeface(font);
	    modeLabel.setShadowLayer(4, 1, 1, Color.rgb(254, 254, 254));
	    modeLabel.setText("PUZZLE ROOM");
	    
		setupRoomGrid();
	}
	
	protected void onStop() 
	{
		super.onStop();		
	}
}
