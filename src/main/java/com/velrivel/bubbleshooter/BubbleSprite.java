/*
 * A bubble keeps its colour, its top-left position and its per-frame speed as doubles, and draws
 * its colour's image at the rounded position. saveState writes these values under keys that start
 * with the index Sprite.saveState assigns, and the Bundle constructor reads the same keys back, so
 * the two must keep matching key names.
 */
package com.velrivel.bubbleshooter;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;

import java.util.Vector;

/**
 * One bubble, 32 design units across: fixed in the board's grid, flying as a shot, or falling.
 */
public class BubbleSprite extends Sprite {
	final int color;
	private final GameState[] images;
	// Top left and speed per frame, in design units.
	double x, y, vx, vy;
	boolean falling;

	public BubbleSprite(int color, double x, double y, double vx, double vy, GameState[] images) {
		// The hit area comes from the starting position only; later moves change just x and y,
		// which is what draw uses.
		super(new Rect((int) x, (int) y, (int) x + GameBoard.SIZE, (int) y + GameBoard.SIZE));
		this.color = color;
		this.x = x;
		this.y = y;
		this.vx = vx;
		this.vy = vy;
		this.images = images;
	}

	public BubbleSprite(Bundle map, int id, GameState[] images) {
		this(map.getInt(String.format("%d-color", id)), map.getDouble(String.format("%d-x", id)),
				map.getDouble(String.format("%d-y", id)), map.getDouble(String.format("%d-vx", id)),
				map.getDouble(String.format("%d-vy", id)), images);
		// falling is not a constructor argument, so it is read after delegating to the other
		// constructor.
		falling = map.getBoolean(String.format("%d-falling", id));
	}

	@Override
	public int getType() {
		return Sprite.TYPE_BUBBLE;
	}

	@Override
	public final void draw(Canvas canvas, double scale, int deviceHorizontalOffset, int deviceVerticalOffset) {
		drawImage(images[color], (int) Math.round(x), (int) Math.round(y), canvas, scale, deviceHorizontalOffset, deviceVerticalOffset);
	}

	@Override
	public void saveState(Bundle map, Vector allSprites) {
		// An index other than -1 means the bubble was already filed in this save pass, so its keys
		// are not written a second time.
		if (this.getIndex() == -1) {
			super.saveState(map, allSprites);
			int id = this.getIndex();
			map.putInt(String.format("%d-color", id), color);
			map.putDouble(String.format("%d-x", id), x);
			map.putDouble(String.format("%d-y", id), y);
			map.putDouble(String.format("%d-vx", id), vx);
			map.putDouble(String.format("%d-vy", id), vy);
			map.putBoolean(String.format("%d-falling", id), falling);
		}
	}
}
