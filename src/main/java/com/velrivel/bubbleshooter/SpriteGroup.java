/*
 * Holds sprites in draw order and saves or restores that order. Index 0 is drawn first, so later
 * sprites appear on top. The reordering methods remove a sprite and put it back at the end or the
 * front. saveState stores each sprite's index, and restoreState uses those indexes to pick sprites
 * from a list supplied by the caller.
 */
package com.velrivel.bubbleshooter;

import android.graphics.Canvas;
import android.os.Bundle;

import java.util.Vector;

public abstract class SpriteGroup {
	// This class contains a vector of sprites (obvious)
	// and appropriate methods to draw them.
	private Vector sprites = new Vector();

	public void draw(Canvas canvas, double scale, int deviceHorizontalOffset, int deviceVerticalOffset) {
		for (int i = 0; i < sprites.size(); i++) {
			((Sprite) sprites.elementAt(i)).draw(canvas, scale, deviceHorizontalOffset, deviceVerticalOffset);
		}
	}

	public final void remove(Sprite s) {
		sprites.removeElement(s);
	}

	public final void bringToFront(Sprite s) {
		// removeElement removes only the first match, and a sprite not yet present is still
		// appended, so this also adds new sprites.
		sprites.removeElement(s);
		sprites.addElement(s);
	}

	/**
	 * Same effect as bringToFront.
	 */
	public final void moveToTop(Sprite s) {
		sprites.removeElement(s);
		sprites.addElement(s);
	}
   
	public final void sendToBack(Sprite s) {
		sprites.removeElement(s);
		sprites.insertElementAt(s, 0);
	}

	public final void saveState(Bundle map, Vector allSprites) {
		int i;
		for (i = 0; i < sprites.size(); i++) {
			((Sprite) sprites.elementAt(i)).saveState(map, allSprites);
			// The sprite saves itself first, because its index is only read after its own
			// saveState.
			map.putInt(String.format("game-%d", i), ((Sprite) sprites.elementAt(i)).getIndex());
		}
		map.putInt("numGameSprites", sprites.size());
	}

	public final void restoreState(Bundle map, Vector sprites) {
		// The old list is replaced, not merged. The given vector must be indexed the same way as
		// the indexes saved earlier: with game-0 = 4 and game-1 = 1, the group becomes
		// [sprites[4], sprites[1]].
		this.sprites = new Vector();
		int num = map.getInt("numGameSprites");
		for (int i = 0; i < num; i++) {
			int id = map.getInt(String.format("game-%d", i));
			this.sprites.addElement(sprites.elementAt(id));
		}
	}
}
