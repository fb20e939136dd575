/*
 * Draws the pillars and pointer that mark how far the board has been pushed down, and stores that
 * count. step() raises steps by one. draw lays out steps pairs of pillars plus one pointer, with a
 * vertical spacing that depends on BubbleShooter.gameMode. saveState and restoreState pass steps
 * through the Bundle key "compressor-steps".
 */
package com.velrivel.bubbleshooter;

import android.graphics.Canvas;
import android.os.Bundle;

public class Compressor {
  private GameState pointer;
  private GameState pillars;
  
  /**
   * Count of step() calls. It is also the number of pillar pairs drawn.
   */
  int steps;
  
  public Compressor(GameState pointer, GameState pillars) {
    this.pointer = pointer;
    this.pillars = pillars;
    this.steps = 0;
  }
  public void step() {
    steps ++;
  }
  public void draw(Canvas canvas, double scale, int deviceHorizontalOffset, int deviceVerticalOffset) {
    // In mode 1 each step moves down 28 board units. With steps = 3, pillars sit at y -4, 24 and
    // 52, and the pointer sits at 77. Modes other than 1 and 2 draw nothing.
    if(BubbleShooter.gameMode == 1){
	    for(int i = 0; i < steps; i++) {
	      canvas.drawBitmap(pillars.bitmap, (float)(235 * scale+ deviceHorizontalOffset), (float)((i * 28 - 4) * scale+ deviceVerticalOffset), null);
	      canvas.drawBitmap(pillars.bitmap, (float)(391 * scale+ deviceHorizontalOffset), (float)((i * 28 - 4) * scale+ deviceVerticalOffset), null);
	    }
	    canvas.drawBitmap(pointer.bitmap, (float)(160 * scale+ deviceHorizontalOffset), (float)((steps * 28 - 7) * scale+ deviceVerticalOffset), null);
    }else if(BubbleShooter.gameMode == 2){
    	for(int i = 0; i < steps; i++) {
  	      canvas.drawBitmap(pillars.bitmap, (float)(235 * scale+ deviceHorizontalOffset), (float)((i * 0.13 - 4) * scale+ deviceVerticalOffset), null);
  	      canvas.drawBitmap(pillars.bitmap, (float)(391 * scale+ deviceHorizontalOffset), (float)((i * 0.13 - 4) * scale+ deviceVerticalOffset), null);
  	    }
  	    canvas.drawBitmap(pointer.bitmap, (float)(160 * scale+ deviceHorizontalOffset), (float)((steps * 0.13 - 7) * scale+ deviceVerticalOffset), null);
    }
  }
  public void saveState(Bundle outState) {
    outState.putInt("compressor-steps", steps);
    
  }
  public void restoreState(Bundle inState) {
    // A Bundle without the key gives 0, so the compressor starts empty again.
    steps = inState.getInt("compressor-steps");
  }
  
}
