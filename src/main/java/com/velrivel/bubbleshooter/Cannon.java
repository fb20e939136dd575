/*
 * Draws the aiming cannon at the bottom of the board and stores its state. The cannon keeps a
 * colour index and a direction: setColor and setDirection change them, and draw rotates the base
 * and the loaded bubble image by an angle taken from the direction. saveState writes the colour
 * and direction under keys built from the sprite index that Sprite.saveState leaves behind.
 */
package com.velrivel.bubbleshooter;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import java.util.Vector;

public class Cannon extends Sprite {
	// This class handles the Cannon in the lower center.
	private int currentColor;
	/**
	 * Aim value that draw turns into a rotation of 4.5 degrees per unit away from 20.
	 */
	private int direction;

	private Drawable cannonBase;
	private GameState[] loadedBubbles;
	private GameState[] nextBubbles;

	public Cannon(int color, int direction, Drawable cannonBase, GameState[] loadedBubbles, GameState[] nextBubbles) {

		// The hit area is fixed in unscaled board coordinates. draw scales each coordinate
		// separately.
		super(new Rect(276, 362, 362, 438));
		this.currentColor = color;
		this.direction = direction;
		this.cannonBase = cannonBase;
		this.loadedBubbles = loadedBubbles;
		this.nextBubbles = nextBubbles;
	}

	@Override
	public int getType() {
		return Sprite.TYPE_CANNON;
	}

	public void setColor(int color) {
		this.currentColor = color;
	}

	@Override
	public final void draw(Canvas canvas, double scale, int deviceHorizontalOffset, int deviceVerticalOffset) {
		// The rotation applies only between save and restore, so sprites drawn later are not
		// turned.
		canvas.save();
		// Pivot is board point (323, 430), scaled and offset. For example, direction 20 gives 0
		// degrees, 30 gives 45 and 10 gives -45.
		canvas.rotate((float) (4.5 * (direction - 20)), (float) (323 * scale + deviceHorizontalOffset), (float) (430 * scale + deviceVerticalOffset));
		cannonBase.setBounds((int) (273 * scale + deviceHorizontalOffset), (int) (380 * scale + deviceVerticalOffset), (int) (373 * scale
				+ deviceHorizontalOffset), (int) (480 * scale + deviceVerticalOffset));
		cannonBase.draw(canvas);
		drawImage(loadedBubbles[currentColor], 310, 426, canvas, scale, deviceHorizontalOffset, deviceVerticalOffset);
		canvas.restore();
	}

	@Override
	public void saveState(Bundle map, Vector allSprites) {
		// Only a sprite whose index is still -1 is written, so a second call in the same save
		// writes nothing.
		if (this.getIndex() == -1) {
			super.saveState(map, allSprites);
			// The index is read after super.saveState, so the keys use whatever index that call
			// assigns, for example "3-currentColor".
			int id = this.getIndex();
			map.putInt(String.format("%d-currentColor", id), this.currentColor);
			map.putInt(String.format("%d-currentDirection", id), this.direction);
		}
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}
}
