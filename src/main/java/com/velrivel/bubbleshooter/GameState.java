/*
 * Holds a drawable id and its size in design units. scale decodes the resource and keeps a copy
 * resized by the view scale, at least one pixel each way; bitmap stays null until scale runs.
 */
package com.velrivel.bubbleshooter;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * An image the sprites draw: the drawable's id and its bitmap, already scaled from its size in
 * design units to the view.
 */
public class GameState {
	public final int imageId;
	public Bitmap bitmap;
	private final int width;
	private final int height;

	public GameState(int imageId, int width, int height) {
		this.imageId = imageId;
		this.width = width;
		this.height = height;
	}

	public void scale(Resources resources, double scale) {
		Bitmap source = BitmapFactory.decodeResource(resources, imageId);
		bitmap = Bitmap.createScaledBitmap(source, Math.max(1, (int) Math.round(width * scale)),
				Math.max(1, (int) Math.round(height * scale)), true);
	}
}
