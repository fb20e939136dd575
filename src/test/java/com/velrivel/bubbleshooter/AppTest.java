/*
 * Base for Robolectric tests of the app. Before each test it resets the static fields the screens
 * share, so no game mode, score, touch aim, flag or game thread carries over from an earlier test;
 * after each test it interrupts any game thread left running. prefs, nextStarted and waitFor are
 * helpers for the subclasses.
 */
package com.velrivel.bubbleshooter;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * What the app's screens share between tests: its static fields, reset before each test, and its
 * preferences. The screen is 640 by 480 so that game design units are pixels.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h480dp-mdpi")
public abstract class AppTest {

	@Before
	public void resetStatics() throws Exception {
		// FileProvider keeps the first test's folders; each test has folders of its own.
		Field paths = FileProvider.class.getDeclaredField("sCache");
		// sCache is a private static field, so reflection opens it and the map is emptied in
		// place.
		paths.setAccessible(true);
		((Map<?, ?>) paths.get(null)).clear();
		MenuOption.adManager = null;
		MenuOption.interstitialManager = null;
		MenuOption.soundOn = true;
		MenuOption.clickCount = 0;
		BubbleShooter.score = 0;
		// Each test starts in puzzle mode, gameMode 1, where a single press both aims and shoots.
		BubbleShooter.gameMode = 1;
		BubbleShooter.setTouchAim(false);
		BubbleShooter.gameThread = null;
		GameFlags.levelFinished = GameFlags.gameOver = GameFlags.levelCleared = GameFlags.awaitingRestart = false;
	}

	@After
	public void stopGame() {
		if (BubbleShooter.gameThread != null)
			BubbleShooter.gameThread.interrupt();
	}

	static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
	}

	static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Runs the main looper until the condition holds, for ten seconds at most. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		// Idling the main looper runs work other threads posted, such as the game-over dialog sent
		// through runOnUiThread; the assert fails the test after ten seconds.
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
