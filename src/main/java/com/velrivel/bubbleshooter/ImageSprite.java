/*
 * Draws a single image at the sprite's current position and stores which image it shows. draw
 * takes the position from Sprite.getPosition, so moving the sprite moves the image. saveState adds
 * the image's imageId to the base sprite data, and setImage swaps the image that the next draw
 * uses.
 */
package com.velrivel.bubbleshooter;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;

import java.util.Vector;

public class ImageSprite extends Sprite {

	// This class is a wrapper class for simple
	// image sprites, which only require an image
	// and a draw method.
	private GameState image;

	public ImageSprite(Rect hitArea, GameState image) {
		super(hitArea);
		this.image = image;
	}

	@Override
	public int getType() {
		return Sprite.TYPE_IMAGE;
	}

	@Override
	public final void draw(Canvas canvas, double scale, int deviceHorizontalOffset, int deviceVerticalOffset) {
		Point p = super.getPosition();
		drawImage(image, p.x, p.y, canvas, scale, deviceHorizontalOffset, deviceVerticalOffset);
	}

	@Override
	public void saveState(Bundle map, Vector allSprites) {
		// Like the cannon, it writes only when its index is still -1, and reads the id after the
		// base class has saved.
		if (this.getIndex() == -1) {
			super.saveState(map, allSprites);
			int id = this.getIndex();
			map.putInt(String.format("%d-imageId", id), this.image.imageId);
		}
	}

	public void setImage(GameState image) {
		this.image = image;
	}

}
