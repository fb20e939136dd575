/*
 * Shows the top five scores over a layout designed for a 320x480 screen and scaled to the display.
 * onCreate computes the scale and offsets, then positions the title and the five score rows. It
 * reads every highscore from the Score table of High_Score.sqlite, clears the table, sorts the
 * values highest first and writes back at most the best five, so the table is trimmed on each
 * visit. Each score up to the fifth appears in its row with a slide-in animation, and a message
 * takes the place of the rows when there are no scores.
 */
package com.velrivel.bubbleshooter;

import android.app.Activity;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class HighScoreManager extends Activity	 {
	
	/**
	 * Raw highscore strings read from the table before it is cleared.
	 */
	ArrayList highScoreList = new ArrayList();
	/**
	 * Filled from the cursor after the table is rewritten; only its size and contents are printed.
	 */
	ArrayList currentScores = new ArrayList();
	/**
	 * Values parsed from highScoreList, sorted highest first.
	 */
	int[] scores;
	/**
	 * index and swapTemp are loop state for the parse and the sort; scoreCount is the number of
	 * rows read.
	 */
	int index,swapTemp,scoreCount;
	TextView highLabel;
	ImageView candyImage;
	TextView score1View,score2View,score3View,score4View,score5View;	
	RelativeLayout highLayout;
	RelativeLayout.LayoutParams rowParams;
	RelativeLayout.LayoutParams highParams;

	/**
	 * textSize comes from a dimension resource; topOffset, rowGap and leftOffset are in 320x480
	 * design units and are multiplied by scale when applied.
	 */
	float textSize; 
	float topOffset;
	float rowGap;
	float leftOffset;
	
	/**
	 * Set by computeScale and used for every size and margin in onCreate.
	 */
	private double scale;
	private int offsetX;
	private int offsetY;
	int displayWidth,displayHeight;
	/**
	 * Decodes the asset directly into the drawable and only then closes the stream; IOExceptions
	 * are printed, not rethrown.
	 */
	private BitmapDrawable loadAssetDrawable(String imageName)
	{
		AssetManager assetManager = getAssets();
		InputStream buttonStream = null;
		try {
			buttonStream = assetManager.open(imageName);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		System.gc();
		Runtime.getRuntime().gc();
		
	    BitmapDrawable  buttonDisplay = new BitmapDrawable(BitmapFactory.decodeStream(buttonStream)); 
		try {
			if (buttonStream != null)
				buttonStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return buttonDisplay;
	}
	
		/**
		 * Fits a 320x480 layout onto the screen. For example, with height 800 and width 480, scale
		 * = 480/320 = 1.5, offsetX = 0 and offsetY = (800 - 720) / 2 = 40.
		 */
		public void computeScale(int width,int height)
	{
		// Compute the scaling factor
		double xAspect = width * 1.0 / height;
		
		if(xAspect >= 320.0/480)	// Pillarboxing, scale to fit height
		{	
		    scale = height * 1.0 / 480;
		    // E.g. 1280x720: aspect 1.78, scale = 720/480 = 1.5, offsetX = (1280 - 480) / 2 = 400.
		    offsetX = (int)((width - 320 * scale) / 2);
		    offsetY = 0;
			  
		}
		
		else	// Letterboxing, scale to fit width
		{	
		    scale = width * 1.0 / 320;
		    offsetX = 0;
		    offsetY = (int)((height - 480 * scale) / 2);
		}
	}

	
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		
		finish();
	}
	/**
	 * All the work happens here, once; onResume adds nothing, so the scores are read and trimmed
	 * only when the screen is created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.scoreboard);
		
		Display screen = getWindowManager().getDefaultDisplay();
		Typeface font = Typeface.createFromAsset(getAssets(), "CooperBlackStd_2.ttf");
		
		
		// Raw display size in pixels, the input to computeScale.
		displayWidth = screen.getWidth();
		displayHeight = screen.getHeight();
		
		computeScale(displayWidth, displayHeight);
		
		highLayout = (RelativeLayout) findViewById(R.id.highLayout);
		highLayout.setBackgroundDrawable(loadAssetDrawable("background_menu.jpg"));
		
		highLabel = (TextView) findViewById(R.id.high); 			
		score1View = (TextView) findViewById(R.id.high_score1);
		score2View = (TextView) findViewById(R.id.high_score2);
		score3View = (TextView) findViewById(R.id.high_score3);
		score4View = (TextView) findViewById(R.id.high_score4);
		score5View = (TextView) findViewById(R.id.high_score5);
		
		
		// getDimension returns pixels for the current density, and this value is scaled again by
		// scale for both text size and row spacing.
		textSize = getResources().getDimension(R.dimen.scoreboard_text_size);
		
		topOffset = 160.0f;
		rowGap =	17.0f;
		leftOffset = 80.0f;
		
		
		// The title box is 180x33 design units, centred horizontally, with its top 125 units below
		// the top of the scaled area.
		highParams = new RelativeLayout.LayoutParams((int)(180 * scale), (int)(33 * scale));
		highParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		highParams.topMargin = (int) (125 * scale + offsetY);
		
		highLabel.setTypeface(font);
		highLabel.setShadowLayer(4, 2, 2, Color.rgb(254, 254, 254));
		
		// The scaled pixel value is passed to setTextSize(int), whose default unit is scaled
		// pixels.
		highLabel.setTextSize((int)(textSize * scale));
		highLabel.setLayoutParams(highParams);
			
		rowParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		rowParams.leftMargin = (int) (leftOffset * scale + offsetX);
		rowParams.topMargin = (int) ((topOffset) * scale +offsetY);
		score1View.setTypeface(font);
		score1View.setShadowLayer(4, 2, 2, Color.rgb(254, 254, 254));
		score1View.setTextSize((int)(textSize * scale));
		score1View.setLayoutParams(rowParams);
		
		// Each row gets its own params object, because a view keeps the object it is given and
		// shared params would give all rows the same margins.
		rowParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rowParams.leftMargin = (int) (leftOffset * scale + offsetX);
		// Rows step down by rowGap + textSize. E.g. with scale 1.5, offsetY 40 and textSize 20,
		// row one sits at 160*1.5+40 = 280 and row two at 197*1.5+40 = 335, truncated from 335.5.
		rowParams.topMargin =  (int) ((topOffset + (rowGap + textSize)) * scale+offsetY);
		score2View.setTypeface(font);
		score2View.setShadowLayer(4, 2, 2, Color.rgb(254, 254, 254));
		score2View.setTextSize((int)(textSize * scale));
		score2View.setLayoutParams(rowParams);
	
		rowParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rowParams.leftMargin = (int) (leftOffset * scale + offsetX);
		rowParams.topMargin = (int) ((topOffset + 2 * (rowGap + textSize)) * scale+offsetY);
		score3View.setTypeface(font);
		score3View.setShadowLayer(4, 2, 2, Color.rgb(254, 254, 254));
		score3View.setTextSize((int)(textSize * scale));
		score3View.setLayoutParams(rowParams);
		
		
		rowParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rowParams.leftMargin = (int) (leftOffset * scale + offsetX);
		rowParams.topMargin = (int) ((topOffset + 3 * (rowGap + textSize)) * scale+offsetY);
		score4View.setTypeface(font);
		score4View.setShadowLayer(4, 2, 2, Color.rgb(254, 254, 254));
		score4View.setTextSize((int)(textSize * scale));
		score4View.setLayoutParams(rowParams);


		rowParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rowParams.leftMargin = (int) (leftOffset * scale + offsetX);
		rowParams.topMargin = (int) ((topOffset + 4 * (rowGap + textSize)) * scale+offsetY);
		score5View.setTypeface(font);
		score5View.setShadowLayer(4, 2, 2, Color.rgb(254, 254, 254));
		score5View.setTextSize((int)(textSize * scale));
		score5View.setLayoutParams(rowParams);

		candyImage = (ImageView) findViewById(R.id.candy);
		candyImage.setImageResource(R.drawable.candy);
		
		highParams = new RelativeLayout.LayoutParams((int)(180 * scale), (int)(33 * scale));
		highParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		highParams.topMargin = (int) (125 * scale + offsetY);
	
	    // The candy drops 250 pixels from above into place over 800 ms, and fill-after keeps it at
	    // its end position.
	    TranslateAnimation anim = new TranslateAnimation(0.0f, 0.0f, -250.0f, 0.0f);
	   	anim.setDuration(800);
	   	anim.setFillAfter(true);
	   	candyImage.startAnimation(anim);
	   		

		// Opens version 1 of High_Score.sqlite through ScoreDatabase; the Score table and its
		// highscore column are used below.
		ScoreDatabase helper = new ScoreDatabase(getApplicationContext(), "High_Score.sqlite", null, 1);
		
		SQLiteDatabase scoreDatabase = helper.getWritableDatabase(); 
	
		// No selection and no ordering, so every row is read in the database's own order.
		Cursor cursor = scoreDatabase.query("Score", new String[] {"highscore"}, null, null, null, null, null);
		cursor.moveToFirst();
		while(!cursor.isAfterLast()){
			highScoreList.add(cursor.getString(0));
			
			cursor.moveToNext();
		}
	
		cursor.moveToFirst();
		while(!cursor.isAfterLast()){
			// delete with a null where clause clears the whole table, so the first pass empties it
			// and later passes remove nothing; from here on the scores exist only in
			// highScoreList.
			scoreDatabase.delete("Score", null, null);
			
			cursor.moveToNext();
		}
		
		
			scoreCount = highScoreList.size();
				
		scores = new int[scoreCount];
	
	
		System.out.println(scoreCount);
		System.out.println("Contents of arraylist: " + highScoreList); 				
	
		//converting arraylist to array
		
		for(index = 0; index < scoreCount; index++){						
			// Stored values are parsed as integers; a non-numeric value makes parseInt throw
			// NumberFormatException.
			scores[index] = Integer.parseInt((String)highScoreList.get(index));			
		}
		//sorting the scores
		
		for(index=0; index<scoreCount-1;index++){								
			// Bubble sort, largest first: each pass swaps neighbours whose left value is smaller,
			// so the smallest remaining value sinks to the end. E.g. [3, 9, 5] becomes [9, 3, 5]
			// and then [9, 5, 3] in the first pass, and the second pass swaps nothing.
			for(int j=0; j<scoreCount-1-index; j++){
				if(scores[j] < scores[j+1]){
					
					swapTemp = scores[j];
					scores[j] = scores[j+1];
					scores[j+1] = swapTemp;
				}
			}
		}								
		// Only the best five are written back, e.g. seven stored scores leave five rows; equal
		// scores stay as separate rows.
		if(scoreCount <= 5){
			for(index=0; index < scoreCount; index++){				
				scoreDatabase.execSQL("insert into Score values("+scores[index]+")");
			}
		}else{
			for(index=0; index < 5; index++){					
				scoreDatabase.execSQL("insert into Score values("+scores[index]+")");
			}
		}
		cursor.moveToFirst();
		while(!cursor.isAfterLast()){
			currentScores.add(cursor.getString(0));
			cursor.moveToNext();
				
		}										
		cursor.close();
		scoreDatabase.close();
		int size = currentScores.size();
		System.out.println(size);
		System.out.println("Contents of arraylist2: " + currentScores);					
		
		
		// The loop covers every score, but only indices 0 to 4 have a row. Each row slides up from
		// 800*scale+offsetY pixels below, and durations grow from 1000 to 1400 ms, so the rows
		// land one after another.
		for (int i=0; i<scoreCount; i++)
		{
	   		if (i == 0)
	   		{
	   			score1View.setText("1. " + scores[i]);	
	   			score1View.setVisibility(View.VISIBLE);
	   			TranslateAnimation anim1 = new TranslateAnimation(0.0f, 0.0f, (float) (800 * scale + offsetY), 0.0f);
	   			anim1.setDuration(1000);
	   			anim1.setFillAfter(true);
	   			score1View.startAnimation(anim1);
	   		}
	   		
	   		if (i == 1)
	   		{
	   			score2View.setText("2. " + scores[i]);	

	   			score2View.setVisibility(View.VISIBLE);
	   			TranslateAnimation anim1 = new TranslateAnimation(0.0f, 0.0f, (float) (800 * scale + offsetY), 0.0f);
	   			anim1.setDuration(1100);
	   			anim1.setFillAfter(true);
	   			score2View.startAnimation(anim1);
	   		}
	   		
	   		if (i == 2)
	   		{
	   			score3View.setText("3. " + scores[i]);	
	   			score3View.setVisibility(View.VISIBLE);
	   			TranslateAnimation anim1 = new TranslateAnimation(0.0f, 0.0f, (float) (800 * scale + offsetY), 0.0f);
	   			anim1.setDuration(1200);
	   			anim1.setFillAfter(true);
				score3View.startAnimation(anim1);
	   		}
	   		
	   		if (i == 3)
	   		{
	   			score4View.setText("4. " + scores[i]);	
	   			score4View.setVisibility(View.VISIBLE);
	   			TranslateAnimation anim1 = new TranslateAnimation(0.0f, 0.0f, (float) (800 * scale + offsetY), 0.0f);
	   			anim1.setDuration(1300);
	   			anim1.setFillAfter(true);
				score4View.startAnimation(anim1);
	   		}
	   		if (i == 4)
	   		{
	   			score5View.setText("5. " + scores[i]);	
	   			score5View.setVisibility(View.VISIBLE);
	   			TranslateAnimation anim1 = new TranslateAnimation(0.0f, 0.0f, (float) (800 * scale + offsetY), 0.0f);
	   			anim1.setDuration(1400);
	   			anim1.setFillAfter(true);
				score5View.startAnimation(anim1);
	   		}
	   		
	   			   		
	   	}
	
		
		// With no scores, the first row moves to 40,180 design units and shows a message instead
		// of a score.
		if (scoreCount == 0)
	   	{
			rowParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			rowParams.leftMargin = (int) (40 * scale + offsetX);
			rowParams.topMargin = (int) (180 * scale+offsetY);
			score1View.setLayoutParams(rowParams);
			score1View.setText("No Score available.");	
			score1View.setVisibility(View.VISIBLE);
			TranslateAnimation anim1 = new TranslateAnimation(0.0f, 0.0f, (float) (800 * scale + offsetY), 0.0f);
			anim1.setDuration(1000);
			anim1.setFillAfter(true);
			score1View.startAnimation(anim1);					
	   	}
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
	}
	
	protected void onResume() 
	{
		super.onResume();
	}	
}
