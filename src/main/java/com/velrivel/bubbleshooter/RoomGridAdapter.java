/*
 * Builds the ten room buttons of the room selection grid. Each getView picks the "PUZZLE" or
 * "ARCADE" preferences file from the saved game mode. It then shows the room number, or a lock
 * image when the room is not yet open.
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

class RoomGridAdapter extends BaseAdapter {
	private GridRoom activity;
	public static String prefsName;

	public RoomGridAdapter(GridRoom gridRoom) {
		activity = gridRoom;
	}

	@Override
	public int getCount() {
		// The room count is fixed at ten, so positions run from 0 to 9.
		return 10;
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
		// Mode comes from the "PUZZLE" file, default 1, and any other value means "ARCADE".
		int gameMode = settings.getInt("game", 1);
		if (gameMode == 1)
			prefsName = "PUZZLE";
		else
			prefsName = "ARCADE";

		try {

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
			// Room 1 is always open. Room n+1 opens when "cmp_room" + n is true, so position 4
			// checks "cmp_room4" and shows "5".
			if (position == 0) {
				levelText.setText((position + 1) + "");
				button.setBackgroundResource(R.drawable.button);
			} else if (prefs.getBoolean("cmp_room" + position, false)) {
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
