/*
 * Robolectric tests for the screens around the game: the splash timer, the main menu's buttons and
 * exit dialog, the mode choice, the room and level grids with their lock flags, the high-score
 * screen and the shared ad banner. Each test builds an activity with setup(), clicks views by id,
 * and then checks the intent it started through nextStarted(), the preferences through prefs() and
 * the score table through ScoreDatabase. The mode is stored under "game" in the "PUZZLE"
 * preferences, 1 for puzzle and 2 for arcade. open() decides from a grid cell's text whether a
 * room or level is unlocked.
 */
package com.velrivel.bubbleshooter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;

public class MenuTest extends AppTest {

	@Test
	public void splashOpensTheMenuAfterItsTimerAndBackCancelsIt() throws Exception {
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		// Shortened after setup; the test then waits for the splash to finish and to start the
		// menu.
		splash.displayDuration = 200;
		waitFor(() -> splash.isFinishing());
		assertEquals(MenuOption.class.getName(), nextStarted().getComponent().getClassName());

		Splash left = Robolectric.buildActivity(Splash.class).setup().get();
		// Back comes first, and even after a 600 ms wait, three times the shortened timer, no
		// activity has started.
		left.onBackPressed();
		left.displayDuration = 200;
		Thread.sleep(600);
		assertNull(nextStarted());
	}

	@Test
	public void newGameStoresPuzzleAndOpensTheModeMenu() {
		// Set to arcade first, so the test can see new game overwrite it with 1.
		prefs("PUZZLE").edit().putInt("game", 2).commit();
		MenuOption menu = Robolectric.buildActivity(MenuOption.class).setup().get();
		menu.findViewById(R.id.NewGame).performClick();
		assertEquals(1, prefs("PUZZLE").getInt("game", 0));
		assertEquals(LeveOptionMenu.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void soundButtonTurnsTheMenuMusicAndTheGameSoundOffAndOn() {
		// Gives every media source a 1000 ms duration and no preparation delay, so the shadow
		// player can prepare and play the menu music.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		MenuOption menu = Robolectric.buildActivity(MenuOption.class).setup().get();
		TextView sound = menu.findViewById(R.id.Sound);
		// The label names the action rather than the state: it reads "Sound Off" while the music
		// plays.
		assertEquals("Sound Off", sound.getText().toString());
		assertTrue(menu.mediaPlayer.isPlaying());
		sound.performClick();
		assertEquals("Sound On", sound.getText().toString());
		assertFalse(BubbleShooter.isSoundOn());
		// Turning sound off also sets the player field to null; turning it back on leaves a
		// playing player there again.
		assertNull(menu.mediaPlayer);
		sound.performClick();
		assertEquals("Sound Off", sound.getText().toString());
		assertTrue(MenuOption.soundOn);
		assertTrue(menu.mediaPlayer.isPlaying());
	}

	@Test
	public void moreAppsOpensTheMarketSearchOrElseTheWebPage() {
		MenuOption menu = Robolectric.buildActivity(MenuOption.class).setup().get();
		menu.findViewById(R.id.more_apps).performClick();
		// Without activity checking, the market intent is recorded even though nothing handles it.
		assertEquals("market://search?q=pub:SampleStudio", nextStarted().getData().toString());

		// With checking on, an intent that no activity resolves fails to start, so the menu falls
		// back to the web page, which is registered here for a browser entry.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		Uri web = Uri.parse("http://play.google.com/store/apps/developer?id=samplestudio");
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);
		menu.findViewById(R.id.more_apps).performClick();
		assertEquals(web, nextStarted().getData());
	}

	@Test
	public void shareWritesTheIconAndOffersItThroughTheFileProvider() {
		MenuOption menu = Robolectric.buildActivity(MenuOption.class).setup().get();
		menu.findViewById(R.id.Share).performClick();
		// The icon is written into the cache under images/ first and then offered as a content
		// URI.
		assertTrue(new File(menu.getCacheDir(), "images/appicon.jpg").length() > 0);
		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("content://com.velrivel.bubbleshooter.fileprovider/images/appicon.jpg",
				share.getParcelableExtra(Intent.EXTRA_STREAM).toString());
	}

	@Test
	public void backAsksToExitCancelOrRate() {
		MenuOption menu = Robolectric.buildActivity(MenuOption.class).setup().get();
		menu.onBackPressed();
		// Negative is Cancel, neutral opens the store page and positive exits; the main looper is
		// idled after each click so its posted work runs.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Cancel", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("https://play.google.com/store/apps/details?id=com.velrivel.bubbleshooter", nextStarted().getData().toString());
		menu.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(menu.isFinishing());
	}

	@Test
	public void puzzleOpensTheRoomsAndArcadeTheLevels() {
		// Arcade goes straight to the level grid and stores mode 2; puzzle goes to the room grid
		// and stores mode 1.
		ActivityController<LeveOptionMenu> modes = Robolectric.buildActivity(LeveOptionMenu.class).setup();
		modes.get().findViewById(R.id.Arcade).performClick();
		assertEquals(2, prefs("PUZZLE").getInt("game", 0));
		assertEquals(Grid.class.getName(), nextStarted().getComponent().getClassName());
		// Paused before the second screen is built, as a screen change would do.
		modes.pause();
		Robolectric.buildActivity(LeveOptionMenu.class).setup().get().findViewById(R.id.Puzzle).performClick();
		assertEquals(1, prefs("PUZZLE").getInt("game", 0));
		assertEquals(GridRoom.class.getName(), nextStarted().getComponent().getClassName());
	}

	static boolean open(GridView grid, int position) {
		// Asks the adapter for a fresh cell at the position; locked cells have empty level text
		// and open ones have a label.
		View cell = grid.getAdapter().getView(position, null, grid);
		return ((TextView) cell.findViewById(R.id.level)).getText().length() > 0;
	}

	@Test
	public void roomOneIsOpenAndAnotherOnceItsFlagIsSet() {
		// With cmp_room2 set, position 2 opens while position 1 stays locked.
		prefs("PUZZLE").edit().putBoolean("cmp_room2", true).commit();
		GridRoom rooms = Robolectric.buildActivity(GridRoom.class).setup().get();
		GridView grid = rooms.findViewById(R.id.gridView1);
		// Ten rooms, and the first is open with no flag set.
		assertEquals(10, grid.getAdapter().getCount());
		assertTrue(open(grid, 0));
		assertFalse(open(grid, 1));
		assertTrue(open(grid, 2));
		// A locked cell starts nothing; an open one starts the level grid with its position as the
		// room extra.
		grid.performItemClick(null, 1, 0);
		assertNull(nextStarted());
		grid.performItemClick(null, 2, 0);
		Intent room = nextStarted();
		assertEquals(Grid.class.getName(), room.getComponent().getClassName());
		assertEquals(2, room.getIntExtra("room", -1));
		// Back from the room grid goes to the mode menu.
		rooms.onBackPressed();
		assertEquals(LeveOptionMenu.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void levelOneIsOpenAndATapStoresTheLevelAndStartsTheGame() {
		// Room 9 in puzzle mode with cmp_level95 set: position 5 opens while position 4 stays
		// locked.
		prefs("PUZZLE").edit().putInt("game", 1).putBoolean("cmp_level95", true).commit();
		Grid levels = Robolectric.buildActivity(Grid.class, new Intent().putExtra("room", 9)).setup().get();
		GridView grid = levels.findViewById(R.id.gridView1);
		assertEquals(116, grid.getAdapter().getCount());
		assertTrue(open(grid, 0));
		assertFalse(open(grid, 4));
		assertTrue(open(grid, 5));
		grid.performItemClick(null, 4, 0);
		assertNull(nextStarted());
		// Tapping an open level stores level 5 and room 9 before it starts the game.
		grid.performItemClick(null, 5, 0);
		assertEquals(BubbleShooter.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals(5, prefs("PUZZLE").getInt("level", 0));
		assertEquals(9, prefs("PUZZLE").getInt("room", 0));
		// Back from the level grid goes to the room grid.
		levels.onBackPressed();
		assertEquals(GridRoom.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void scoreboardSaysWhenItIsEmpty() {
		HighScoreManager board = Robolectric.buildActivity(HighScoreManager.class).setup().get();
		// An empty table puts a message in the first row instead of a score.
		assertEquals("No Score available.", ((TextView) board.findViewById(R.id.high_score1)).getText().toString());
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-mdpi")
	public void scoreboardFitsATallScreenByWidthAndCentresItVertically() {
		HighScoreManager board = Robolectric.buildActivity(HighScoreManager.class).setup().get();
		// 320x480 design units at 360/320 = 1.125, with (640 - 540) / 2 = 50 px above and below.
		RelativeLayout.LayoutParams row = (RelativeLayout.LayoutParams) board.findViewById(R.id.high_score1).getLayoutParams();
		// At a scale of 1.125, 45 px is 40 design units; the top margin also includes the 50 px
		// band above.
		assertEquals(45, row.leftMargin);
		assertEquals(252, row.topMargin);
	}

	@Test
	public void scoreboardShowsTheFiveHighestAndKeepsOnlyThem() {
		SQLiteDatabase db = new ScoreDatabase(RuntimeEnvironment.getApplication(), "High_Score.sqlite", null, 1).getWritableDatabase();
		// Seven scores in no order; the screen lists the five highest: 1500, 1200, 900, 700, 300.
		for (int score : new int[] { 300, 1200, 700, 100, 900, 1500, 200 }) {
			ContentValues row = new ContentValues();
			row.put("highscore", score);
			db.insert("Score", null, row);
		}
		db.close();
		HighScoreManager board = Robolectric.buildActivity(HighScoreManager.class).setup().get();
		assertEquals("1. 1500", ((TextView) board.findViewById(R.id.high_score1)).getText().toString());
		assertEquals("5. 300", ((TextView) board.findViewById(R.id.high_score5)).getText().toString());
		db = new ScoreDatabase(RuntimeEnvironment.getApplication(), "High_Score.sqlite", null, 1).getReadableDatabase();
		// Opening the screen leaves only five rows: 100 and 200 are gone.
		assertEquals(5, db.query("Score", null, null, null, null, null, null).getCount());
	}

	@Test
	public void eachScreenTakesTheBannerOnResumeAndGivesItBackOnPause() {
		ActivityController<MenuOption> menu = Robolectric.buildActivity(MenuOption.class).setup();
		// One shared container moves into each screen's R.id.ad on resume and is detached on
		// pause, so the next screen can take it.
		assertSame(menu.get().findViewById(R.id.ad), AdManager.adContainer.getParent());
		assertEquals(4, MenuOption.interstitialManager.getStatus());
		menu.pause();
		assertNull(AdManager.adContainer.getParent());
		ActivityController<GridRoom> rooms = Robolectric.buildActivity(GridRoom.class).setup();
		assertSame(rooms.get().findViewById(R.id.ad), AdManager.adContainer.getParent());
		rooms.pause();
		assertNull(AdManager.adContainer.getParent());
	}

	@Test
	public void aViewIsAttachedOnlyOnceItsActivityShowsIt() {
		MenuOption menu = Robolectric.buildActivity(MenuOption.class).setup().get();
		assertTrue(android.support.v4.c.a.a(menu.findViewById(R.id.NewGame)));
		assertFalse(android.support.v4.c.a.a(new View(menu)));
	}
}
