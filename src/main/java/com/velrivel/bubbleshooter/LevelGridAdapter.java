/*
 * Builds the level buttons for one world in the level grid. Each getView reads the saved game mode
 * to choose the preferences file. It then shows the level number on the button, or a lock image
 * when the level is still closed. The world is fixed at construction from Grid.roomNumber, and the
 * grid has count cells.
 */
package com.velrivel.bubbleshooter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

class LevelGridAdapter extends BaseAdapter {
	private Grid activity;
	private int count;
	int worldId;
	/**
	 * Static, so every adapter instance, and RoomGridAdapter's field of the same name, is set on
	 * each getView call.
	 */
	public static String prefsName;

	public LevelGridAdapter(Grid grid, int count) {
		activity = grid;
		this.count = count;
		worldId = Grid.roomNumber;
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View grid = convertView;
		SharedPreferences settings = activity.getSharedPreferences("PUZZLE", Context.MODE_PRIVATE);
		// The mode is always read from the "PUZZLE" file, with a default of 1. Any value other
		// than 1 selects "ARCADE".
		int gameMode = settings.getInt("game", 1);
		if (gameMode == 1)
			prefsName = "PUZZLE";
		else
			prefsName = "ARCADE";
		try {
			// Reuses the recycled view when one is given and inflates a new button only when none
			// is.
			if (convertView == null) {
				LayoutInflater inflater = activity.getLayoutInflater();
				grid = inflater.inflate(R.layout.grid_button, null);
			}
			SharedPreferences prefs = activity.getSharedPreferences(prefsName, Context.MODE_PRIVATE);

			ImageView button = (ImageView) grid.findViewById(R.id.button);

			Typeface tf = Typeface.createFromAsset(activity.getAssets(), "CooperBlackStd_2.ttf");
			TextView levelText = (TextView) grid.findViewById(R.id.level);
			levelText.setTypeface(tf);

			levelText.setShadowLayer(1, 0, 0, Color.rgb(4, 4, 4));
			// The first level is always open. Another level opens when "cmp_level" + worldId +
			// position is true, so worldId 2 at position 3 checks "cmp_level23" and shows "4".
			if (position == 0) {
				levelText.setText((position + 1) + "");
				button.setBackgroundResource(R.drawable.button);
			} else if (prefs.getBoolean("cmp_level" + worldId + position, false)) {
				levelText.setText((position + 1) + "");
				button.setBackgroundResource(R.drawable.button);
			} else {
				levelText.setText("");
				button.setBackgroundResource(R.drawable.lock);
			}

		} catch (Exception e) {
		}
		return grid;
	}
}
