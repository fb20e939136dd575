/*
 * Base of everything drawn: a fixed hit area for hits and getPosition, a type code used to rebuild
 * sprites, and a save index. saveState gives each sprite the next index in the shared vector and
 * writes its type under that index, which subclasses also use to prefix their own keys;
 * clearSavedState sets it back to -1 for the next save. drawImage maps design units to device
 * pixels by scale and offset.
 */
package com.velrivel.bubbleshooter;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;

import java.util.Vector;

/**
 * Something drawn on the board, placed by its hit area in design units.
 */
public abstract class Sprite {
	public static final int TYPE_CANNON = 1;
	public static final int TYPE_IMAGE = 2;
	public static final int TYPE_BUBBLE = 3;

	private final Rect hitArea;
	// Index in the vector of saved sprites; -1 until saved.
	private int index = -1;

	public Sprite(Rect hitArea) {
		this.hitArea = hitArea;
	}

	public abstract int getType();

	public abstract void draw(Canvas canvas, double scale, int deviceHorizontalOffset, int deviceVerticalOffset);

	public Point getPosition() {
		return new Point(hitArea.left, hitArea.top);
	}

	/** Whether a point in design units falls in the hit area. */
	public boolean hits(int x, int y) {
		return hitArea.contains(x, y);
	}

	public int getIndex() {
		return index;
	}

	/**
	 * Files the sprite in allSprites and writes its type under its index there.
	 */
	public void saveState(Bundle map, Vector allSprites) {
		index = allSprites.size();
		allSprites.addElement(this);
		map.putInt(String.format("%d-type", index), getType());
	}

	public void clearSavedState() {
		index = -1;
	}

	/**
	 * Draws the image with its top left at (x, y) in design units.
	 */
	public final void drawImage(GameState image, int x, int y, Canvas canvas, double scale, int deviceHorizontalOffset, int deviceVerticalOffset) {
		// Example: x = 100 at scale 1.5 with offset 160 draws at pixel 310.
		canvas.drawBitmap(image.bitmap, (float) (x * scale + deviceHorizontalOffset), (float) (y * scale + deviceVerticalOffset), null);
	}
}
