package com.velrivel.bubbleshooter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

	@Test
	public void puzzleLevelOneIsClearedByOneShot() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("PUZZLE", 0).edit().putInt("game", 1).putInt("level", 0).putInt("room", 0).commit();
		ActivityController<BubbleShooter> controller = Robolectric.buildActivity(BubbleShooter.class).setup();
		BubbleShooter game = controller.get();
		game.gameView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 323, 100, 0));
		long end = System.currentTimeMillis() + 10000;
		while (game.gameOverDialog == null && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertTrue(GameFlags.levelCleared);
		assertEquals(16, BubbleShooter.score);
		controller.pause().stop().destroy();
	}
}
