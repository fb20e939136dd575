/*
 * Robolectric tests that run the BubbleShooter activity through whole game flows: opening levels
 * from the grid, winning, losing, retrying and leaving, the touch, key and menu controls, pausing,
 * recreation from a saved Bundle, and level sets handed in by intent. Each test writes the mode
 * under "game" in the "PUZZLE" preferences (1 for puzzle, 2 for arcade) and then builds the
 * activity through play. Every check of game state goes through the static gameThread, so board()
 * reads the board of the most recently created game. That thread runs apart from the test, so
 * anything that takes frames is awaited with waitFor.
 */
package com.velrivel.bubbleshooter;

import static com.velrivel.bubbleshooter.GameBoardTest.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

import java.util.Arrays;

public class GameTest extends AppTest {

	// Three levels written by hand: 2, 8 and 7 bubbles; the second falls to one shot.
	static final byte[] SET = "1 1 - - - - - -\n\n0 0 0 0 0 0 0 0\n\n2 - 2 - 2 - 2 -\n- 3 - 3 - 3 -\n".getBytes();

	/**
	 * Commits the mode before the build, so the activity already sees it when setup() creates it.
	 * A null intent is passed through unchanged for tests that open the level stored in
	 * preferences.
	 */
	static ActivityController<BubbleShooter> play(int mode, Intent intent) {
		prefs("PUZZLE").edit().putInt("game", mode).commit();
		return Robolectric.buildActivity(BubbleShooter.class, intent).setup();
	}

	/**
	 * The bytes are level text as in SET: space-separated cells, '-' for an empty cell, a newline
	 * after each row and an empty line between levels. Puzzle games read the set under "levels"
	 * and arcade games under "levels_arcade".
	 */
	static Intent levelSet(String extra, byte[] levels) {
		return new Intent("com.velrivel.bubbleshooter.GAME").putExtra(extra, levels);
	}

	/**
	 * Not a fixed object: a recreated game has a new board (see aRecreatedGameGoesOnWhereItWas),
	 * so tests call this again after each rebuild instead of keeping the result.
	 */
	static GameBoard board() {
		return BubbleShooter.gameThread.board;
	}

	/**
	 * Sends the event straight to the game view's onTouchEvent, with down and event time 0 and no
	 * meta state, so no window dispatch takes part.
	 */
	static void touch(BubbleShooter game, int action, float x, float y) {
		game.gameView.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/** Shoots straight up and waits for the game-over dialog. */
	static void shootToTheEnd(BubbleShooter game) throws InterruptedException {
		// (323, 100) lies between the left aim (direction below 20) and the right aim (above 20);
		// the touch-aim test shows a move to this point gives exactly 20. In point-to-shoot mode
		// the down itself fires.
		touch(game, MotionEvent.ACTION_DOWN, 323, 100);
		// Checks for null first, because the field is read before any dialog may exist.
		waitFor(() -> game.gameOverDialog != null && game.gameOverDialog.isShowing());
	}

	/**
	 * Gives the drawable resource the image was inflated from, which is how these tests tell the
	 * win and lose panels, and the next and retry buttons, apart.
	 */
	static int createdFrom(ImageView view) {
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void puzzleAndArcadeLevelOneOpenFromTheGridAndShowTheirLevel() throws Exception {
		// Level grid for room 0 in puzzle mode; clicking cell 0 starts the game, and nextStarted()
		// hands that same intent to play.
		prefs("PUZZLE").edit().putInt("game", 1).commit();
		ActivityController<Grid> grid = Robolectric.buildActivity(Grid.class, new Intent().putExtra("room", 0)).setup();
		((GridView) grid.get().findViewById(R.id.gridView1)).performItemClick(null, 0, 0);
		// Pauses the grid before the game is built, as a screen change would; MenuTest shows that
		// pausing also gives back the shared ad container.
		grid.pause();
		ActivityController<BubbleShooter> puzzle = play(1, nextStarted());
		assertEquals(15, count(board()));
		// A puzzle board does not creep down: no compressor step has run.
		assertEquals(0, board().compressor.steps);
		puzzle.pause().stop().destroy();

		prefs("PUZZLE").edit().putInt("game", 2).commit();
		grid = Robolectric.buildActivity(Grid.class).setup();
		((GridView) grid.get().findViewById(R.id.gridView1)).performItemClick(null, 0, 0);
		grid.pause();
		play(2, nextStarted());
		assertEquals(15, count(board()));
		// In arcade the compressor steps on its own; after more than three steps the top-left
		// bubble lies below GameBoard.TOP.
		waitFor(() -> board().compressor.steps > 3);
		assertTrue(board().grid[0][0].y > GameBoard.TOP);
	}

	@Test
	public void aClearedLevelShowsTheWinPanelShareAndNextToTheNextLevel() throws Exception {
		// Level 0 of room 0 falls to one straight shot, so shootToTheEnd ends it with a win.
		prefs("PUZZLE").edit().putInt("level", 0).putInt("room", 0).commit();
		BubbleShooter game = play(1, null).get();
		shootToTheEnd(game);
		// The static score is 16, and the dialog shows it times 100: "Current Score: 1600".
		assertEquals(16, BubbleShooter.score);
		assertEquals("Current Score: 1600", ((TextView) game.gameOverDialog.findViewById(R.id.textScore)).getText().toString());
		assertEquals(R.drawable.win_panel, createdFrom(game.gameOverDialog.findViewById(R.id.Tital)));
		assertEquals(R.drawable.next_button, shadowOf(game.nextButton.getBackground()).getCreatedFromResId());
		game.shareButton.performClick();
		// The share button starts a chooser whose EXTRA_INTENT carries the icon as a content URI
		// from the app's file provider.
		Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().startsWith("content://com.velrivel.bubbleshooter.fileprovider/images/appicon"));

		// Next moves to level index 1, which has 19 bubbles, and resets levelFinished.
		game.nextButton.performClick();
		assertEquals(1, BubbleShooter.gameThread.getLevel());
		assertFalse(GameFlags.levelFinished);
		assertEquals(19, count(board()));
	}

	/** Eleven rows in three colours, no two neighbours alike: the next bubble passes the deadline. */
	static byte[] lostLevel() {
		// Each cell's colour is (col + row % 2 + 2 * row) % 3, so every row cycles 0, 1, 2 from an
		// offset set by the row: row 0 starts at 0, row 1 at (1 + 2) % 3 = 0, and row 2 at 4 % 3 =
		// 1.
		StringBuilder level = new StringBuilder();
		for (int row = 0; row < 11; row++, level.append('\n'))
			for (int col = 0; col < GameBoard.columns(row); col++)
				level.append((col + row % 2 + 2 * row) % 3).append(' ');
		// Rows end in a single newline with no blank line between them, so the text holds exactly
		// one level.
		return level.toString().getBytes();
	}

	@Test
	public void aLostLevelShowsTheLosePanelAndRetryPlaysItAgain() throws Exception {
		BubbleShooter game = play(1, levelSet("levels", lostLevel())).get();
		// count gives 83 for the eleven rows, which fits rows alternating eight and seven cells
		// wide as in SET: 6 × 8 + 5 × 7.
		assertEquals(83, count(board()));
		shootToTheEnd(game);
		// A lost level leaves levelCleared false; the same dialog then shows the lose panel and
		// turns next into retry.
		assertFalse(GameFlags.levelCleared);
		assertEquals(R.drawable.lose_panel, createdFrom(game.gameOverDialog.findViewById(R.id.Tital)));
		assertEquals(R.drawable.retry_button, shadowOf(game.nextButton.getBackground()).getCreatedFromResId());
		// Retry rebuilds level 0: 83 bubbles again and no shot left in flight.
		game.nextButton.performClick();
		assertEquals(0, BubbleShooter.gameThread.getLevel());
		assertEquals(83, count(board()));
		assertNull(board().shot);
	}

	@Test
	public void clearingPuzzleLevelOneOpensLevelTwoScoresItAndBackLeavesToTheGrid() throws Exception {
		prefs("PUZZLE").edit().putInt("level", 0).putInt("room", 0).commit();
		ActivityController<BubbleShooter> controller = play(1, null);
		BubbleShooter game = controller.get();
		shootToTheEnd(game);
		// Back on the game-over dialog opens the level grid and finishes the game; awaitingRestart
		// must be false afterwards.
		game.gameOverDialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent grid = nextStarted();
		assertEquals(Grid.class.getName(), grid.getComponent().getClassName());
		assertTrue(game.isFinishing());
		assertFalse(GameFlags.awaitingRestart);
		controller.pause().stop().destroy();

		// The grid built from the started intent shows that winning level one unlocked position 1
		// and nothing beyond it.
		GridView levels = Robolectric.buildActivity(Grid.class, grid).setup().get().findViewById(R.id.gridView1);
		assertTrue(MenuTest.open(levels, 1));
		assertFalse(MenuTest.open(levels, 2));
		// The win also wrote 1600 to the score table, which now heads the high scores.
		HighScoreManager scores = Robolectric.buildActivity(HighScoreManager.class).setup().get();
		assertEquals("1. 1600", ((TextView) scores.findViewById(R.id.high_score1)).getText().toString());
	}

	@Test
	public void clearingTheLastLevelOfARoomOpensTheNextRoom() throws Exception {
		// Level index 99 is played as the last level of room 0; emptying the grid below clears it
		// without a shot.
		prefs("PUZZLE").edit().putInt("level", 99).putInt("room", 0).commit();
		ActivityController<BubbleShooter> controller = play(1, null);
		BubbleShooter game = controller.get();
		// Holds the gameThread monitor while the rows are cleared, as the test does around every
		// direct change to the board.
		synchronized (BubbleShooter.gameThread) {
			for (BubbleSprite[] row : board().grid)
				Arrays.fill(row, null);
		}
		// Waits only for the dialog to exist, not for it to show, before clicking next.
		waitFor(() -> game.gameOverDialog != null);
		// Next after the last level opens level 0 and stores room 1.
		game.nextButton.performClick();
		assertEquals(0, BubbleShooter.gameThread.getLevel());
		assertEquals(1, prefs("PUZZLE").getInt("room", 0));
		controller.pause();
		// Room position 1 is now unlocked and position 2 is still locked.
		GridView rooms = Robolectric.buildActivity(GridRoom.class).setup().get().findViewById(R.id.gridView1);
		assertTrue(MenuTest.open(rooms, 1));
		assertFalse(MenuTest.open(rooms, 2));
	}

	@Test
	public void clearingArcadeLevelOneOpensArcadeLevelTwo() throws Exception {
		// Arcade progress lives in the "ARCADE" preferences, under "level_arcade".
		prefs("ARCADE").edit().putInt("level_arcade", 0).putInt("room", 1).commit();
		ActivityController<BubbleShooter> controller = play(2, null);
		shootToTheEnd(controller.get());
		controller.pause();
		// The arcade grid, built with no room extra, shows level two unlocked and level three
		// locked.
		GridView levels = Robolectric.buildActivity(Grid.class).setup().get().findViewById(R.id.gridView1);
		assertTrue(MenuTest.open(levels, 1));
		assertFalse(MenuTest.open(levels, 2));
	}

	@Test
	public void pointToShootFiresAtTheTouchAndAimThenShootFiresFromTheCannon() throws Exception {
		// Level index 2; in the default point-to-shoot control a single down fires at once.
		prefs("PUZZLE").edit().putInt("level", 2).commit();
		BubbleShooter game = play(1, null).get();
		touch(game, MotionEvent.ACTION_DOWN, 200, 200);
		assertNotNull(board().shot);
		// (200, 200) lies left of x 323, so the direction comes out below 20.
		assertTrue(board().direction < 20);
		waitFor(() -> board().shot == null);

		// In touch-aim mode a down at (500, 300) only turns the aim, to above 20, and a move to
		// (323, 100) turns it to 20 without firing.
		BubbleShooter.setTouchAim(true);
		touch(game, MotionEvent.ACTION_DOWN, 500, 300);
		assertTrue(board().direction > 20);
		touch(game, MotionEvent.ACTION_MOVE, 323, 100);
		assertEquals(20, board().direction);
		assertNull(board().shot);
		// A down at (320, 400) fires where the one at (500, 300) did not.
		touch(game, MotionEvent.ACTION_DOWN, 320, 400);
		assertNotNull(board().shot);
	}

	@Test
	public void theOptionsMenuTurnsTheSoundAndPicksTheControls() {
		BubbleShooter game = play(1, null).get();
		// Menu items are clicked by id through the activity's shadow.
		shadowOf(game).clickMenuItem(BubbleShooter.MENU_SOUND_OFF);
		assertFalse(BubbleShooter.isSoundOn());
		shadowOf(game).clickMenuItem(BubbleShooter.MENU_CONTROL_TOUCH_AIM_THEN_SHOOT);
		assertTrue(BubbleShooter.isTouchAim());
		// A fresh RoboMenu is created and prepared so visibility can be read: with sound off the
		// sound-on item shows, and with touch aim on its own item is hidden.
		Menu menu = new RoboMenu(game);
		game.onCreateOptionsMenu(menu);
		game.onPrepareOptionsMenu(menu);
		assertTrue(menu.findItem(BubbleShooter.MENU_SOUND_ON).isVisible());
		assertFalse(menu.findItem(BubbleShooter.MENU_CONTROL_TOUCH_AIM_THEN_SHOOT).isVisible());
		shadowOf(game).clickMenuItem(BubbleShooter.MENU_CONTROL_TOUCH_TO_SHOOT);
		assertFalse(BubbleShooter.isTouchAim());
	}

	@Test
	public void theKeysTurnAndShoot() {
		BubbleShooter game = play(1, null).get();
		// Each key turns one step: two lefts and a right net one step left, and the assertion
		// expects 19, one below the straight-up 20. Up then fires.
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		assertEquals(19, board().direction);
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
		assertNotNull(board().shot);
	}

	@Test
	public void pauseStoresTheLevelAndFreezesTheGameUntilATouch() throws Exception {
		prefs("PUZZLE").edit().putInt("level", 3).commit();
		ActivityController<BubbleShooter> controller = play(1, null);
		// Changed under the running game; pause must write back the game's own level, 3, and not
		// keep this 7.
		prefs("PUZZLE").edit().putInt("level", 7).commit();
		// Fires a shot so there is a moving sprite whose y can be watched while paused.
		touch(controller.get(), MotionEvent.ACTION_DOWN, 323, 100);
		controller.pause();
		assertEquals(3, prefs("PUZZLE").getInt("level", 0));
		// While paused, the shot's y stays unchanged over 200 ms; the next touch resumes the game
		// and lets the shot land.
		double y = board().shot.y;
		Thread.sleep(200);
		assertEquals(y, board().shot.y, 0);
		touch(controller.get(), MotionEvent.ACTION_DOWN, 323, 100);
		waitFor(() -> board().shot == null);
	}

	@Test
	public void aRecreatedGameGoesOnWhereItWas() throws Exception {
		prefs("PUZZLE").edit().putInt("level", 2).commit();
		ActivityController<BubbleShooter> controller = play(1, null);
		touch(controller.get(), MotionEvent.ACTION_DOWN, 200, 200);
		waitFor(() -> board().shot == null);
		GameBoard before = board();
		synchronized (BubbleShooter.gameThread) {
			// Changes the board under the gameThread monitor: one compressor step and direction
			// 25, both expected back after recreation.
			before.stepCompressor();
			before.setDirection(25);
		}
		// The score is static; it is set to 5 to check that it reads 5 after the rebuild.
		BubbleShooter.score = 5;
		Bundle state = new Bundle();
		// Lifecycle order: pause, save into the Bundle, then stop and destroy, before a new
		// activity is set up from that Bundle.
		controller.pause().saveInstanceState(state).stop().destroy();

		Robolectric.buildActivity(BubbleShooter.class).setup(state);
		// The new game has a new board object, filled from the Bundle rather than kept.
		assertTrue(before != board());
		assertEquals(5, BubbleShooter.score);
		assertEquals(25, board().direction);
		assertEquals(1, board().compressor.steps);
		assertEquals(before.color, board().color);
		assertEquals(before.nextColor, board().nextColor);
		assertEquals(count(before), count(board()));
		// Compares colours cell by cell over eight columns per row and skips empty cells; a cell
		// that was full before but is empty after recreation throws a NullPointerException here.
		for (int row = 0; row < GameBoard.ROWS; row++)
			for (int col = 0; col < 8; col++)
				if (before.grid[row][col] != null)
					assertEquals(before.grid[row][col].color, board().grid[row][col].color);
	}

	@Test
	public void aFinishedLevelRecreatedShowsItsDialogOnceAndRecordsNothingAgain() throws Exception {
		prefs("PUZZLE").edit().putInt("level", 0).putInt("room", 0).commit();
		// Pass 0 wins level one from preferences and pass 1 loses lostLevel. The arrays give each
		// pass its panel, the level that next or retry leads to, and that level's bubble count.
		Intent[] intents = { new Intent(), levelSet("levels", lostLevel()) };
		int[] panels = { R.drawable.win_panel, R.drawable.lose_panel }, levels = { 1, 0 }, bubbles = { 19, 83 };
		for (int i = 0; i < 2; i++) {
			ActivityController<BubbleShooter> controller = play(1, intents[i]);
			shootToTheEnd(controller.get());
			Bundle state = new Bundle();
			controller.pause().saveInstanceState(state).stop().destroy();

			// Rebuilt from the same intent and the Bundle saved while the game-over dialog was up.
			controller = Robolectric.buildActivity(BubbleShooter.class, intents[i]).setup(state);
			BubbleShooter game = controller.get();
			Dialog dialog = game.gameOverDialog;
			// Waits, then runs the main looper's pending work so any delayed show of the dialog
			// happens before the checks.
			Thread.sleep(200);
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(dialog.isShowing());
			// The same dialog object: recreation shows it once and makes no second copy.
			assertSame(dialog, game.gameOverDialog);
			SQLiteDatabase db = new ScoreDatabase(game, "High_Score.sqlite", null, 1).getReadableDatabase();
			// The table persists across both passes, with one row after the win and two after the
			// loss, so recreation records no extra score.
			assertEquals(i + 1, DatabaseUtils.queryNumEntries(db, "Score"));
			assertEquals(panels[i], createdFrom(dialog.findViewById(R.id.Tital)));
			game.nextButton.performClick();
			assertEquals(levels[i], BubbleShooter.gameThread.getLevel());
			assertEquals(bubbles[i], count(board()));
			controller.pause().stop().destroy();
		}
	}

	@Test
	public void aLevelSetPlaysFromItsStartingLevelThenItsNextAndKeepsItsPlace() throws Exception {
		// startingLevel 1 picks the second level of SET, which has eight bubbles.
		ActivityController<BubbleShooter> controller = play(1, levelSet("levels", SET).putExtra("startingLevel", 1));
		BubbleShooter game = controller.get();
		// No ad view is laid out while a level set is played.
		assertNull(game.findViewById(R.id.ad));
		assertEquals(8, count(board()));
		shootToTheEnd(game);
		// Next moves on inside the set, to level 2 with seven bubbles.
		game.nextButton.performClick();
		assertEquals(7, count(board()));
		controller.pause();
		// Pause stores the place in the set under "levelCustom": 2.
		assertEquals(2, prefs("PUZZLE").getInt("levelCustom", 0));
		controller.resume();
	}

	@Test
	public void aRunningGameTakesOneLevelSetThroughItsIntent() {
		ActivityController<BubbleShooter> controller = play(1, null);
		assertEquals(15, count(board()));
		// A running game takes a set from a new intent: startingLevel 2 gives seven bubbles.
		controller.newIntent(levelSet("levels", SET).putExtra("startingLevel", 2));
		assertEquals(7, count(board()));
		// A second set with startingLevel 0 is ignored: the board keeps seven bubbles instead of
		// level 0's two.
		controller.newIntent(levelSet("levels", SET).putExtra("startingLevel", 0));
		assertEquals(7, count(board()));
	}

	@Test
	public void anArcadeLevelSetWithoutStartingLevelOpensTheStoredOne() {
		// With no startingLevel, the arcade set opens at the stored "levelCustom" 2, which has
		// seven bubbles.
		prefs("ARCADE").edit().putInt("levelCustom", 2).commit();
		ActivityController<BubbleShooter> controller = play(2, levelSet("levels_arcade", SET));
		assertEquals(7, count(board()));
		// Reset under the running game; pause writes the game's 2 back.
		prefs("ARCADE").edit().putInt("levelCustom", 0).commit();
		controller.pause();
		assertEquals(2, prefs("ARCADE").getInt("levelCustom", 0));
	}
}
