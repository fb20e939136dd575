/*
 * Shows the game on a 640 by 480 design space: onSizeChanged picks the largest scale that fits and
 * centres it, onDraw draws the background and the thread's board, and touches are converted back
 * to design units before they reach the thread. The inner GameThread owns the board and the choice
 * of level, updating the board every 40 ms under its own lock. Scaling, drawing, touches and keys
 * take the same lock, so a board update never interleaves with them. Finishing a level writes
 * progress to preferences and a score row to a database, then has the activity show the game-over
 * dialog.
 */
package com.velrivel.bubbleshooter;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.io.IOException;
import java.util.Scanner;

/**
 * The game screen. It draws the board on a 640 by 480 design space scaled to fit the view, and
 * hands touches and keys to its GameThread.
 */
public class GameView extends View {
	static final int WIDTH = 640;
	static final int HEIGHT = 480;

	private final BubbleShooter activity;
	private final GameThread thread;
	private final GameState background = new GameState(R.drawable.game_background, WIDTH, HEIGHT);
	private final GameState compressorImage = new GameState(R.drawable.compressor, 326, 47);
	private final GameState pillarImage = new GameState(R.drawable.pillar, 20, 28);
	/**
	 * One image per colour, found by the drawable names bubble_0 to bubble_7.
	 */
	private final GameState[] bubbles = new GameState[8];
	private final Drawable cannonBase;
	private double scale = 1;
	private int horizontalOffset;
	private int verticalOffset;

	/** Inflated from layout game: plays the level that Grid stored. */
	public GameView(Context context, AttributeSet attrs) {
		// The context must be the BubbleShooter activity, and levels null means the shipped level
		// file.
		this(context, attrs, (BubbleShooter) context, null, 0);
	}

	/** Plays a level set handed in, from startingLevel. */
	public GameView(Context context, BubbleShooter activity, byte[] levels, int startingLevel) {
		this(context, null, activity, levels, startingLevel);
	}

	private GameView(Context context, AttributeSet attrs, BubbleShooter activity, byte[] levels, int startingLevel) {
		super(context, attrs);
		this.activity = activity;
		setFocusable(true);
		setFocusableInTouchMode(true);
		for (int i = 0; i < bubbles.length; i++)
			bubbles[i] = new GameState(getResources().getIdentifier("bubble_" + i, "drawable", context.getPackageName()), GameBoard.SIZE, GameBoard.SIZE);
		cannonBase = getResources().getDrawable(R.drawable.cannon);
		thread = new GameThread(levels, startingLevel);
		// run calls postInvalidate on gameView, so it is set before start; until onSizeChanged
		// scales the images, onDraw returns early.
		thread.setGameView(this);
		thread.start();
	}

	public GameThread getThread() {
		return thread;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Example: a 1280 by 720 view gives scale min(2, 1.5) = 1.5, a 960 by 720 drawing area,
		// 160 pixels in from the left and 0 from the top.
		scale = Math.min(w * 1.0 / WIDTH, h * 1.0 / HEIGHT);
		horizontalOffset = (int) ((w - WIDTH * scale) / 2);
		verticalOffset = (int) ((h - HEIGHT * scale) / 2);
		// The bitmaps are replaced under the thread's lock, so onDraw never sees half of them
		// rescaled.
		synchronized (thread) {
			background.scale(getResources(), scale);
			compressorImage.scale(getResources(), scale);
			pillarImage.scale(getResources(), scale);
			for (GameState bubble : bubbles)
				bubble.scale(getResources(), scale);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		synchronized (thread) {
			if (background.bitmap == null)
				return;
			canvas.drawBitmap(background.bitmap, horizontalOffset, verticalOffset, null);
			thread.board.draw(canvas, scale, horizontalOffset, verticalOffset);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Device pixels become design units by removing the offset and dividing by the scale, the
		// inverse of drawImage.
		return thread.touch(event.getAction(), (event.getX() - horizontalOffset) / scale, (event.getY() - verticalOffset) / scale);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Keys the thread refuses go on to the view's default handling.
		return thread.key(keyCode) || super.onKeyDown(keyCode, event);
	}

	/** Sets the game running. */
	public void restart() {
		thread.startGame();
	}

	/** Leaves an ended level: the flags are cleared and the game stays still. */
	public void endGame() {
		thread.endGame();
	}

	/** Ends the game thread. */
	public void release() {
		// Clearing alive ends the loop after its pass, and interrupt wakes it from sleep so it
		// returns at once.
		thread.alive = false;
		thread.interrupt();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		release();
	}

	/**
	 * Moves the game about 25 times a second and has the view redrawn. It plays the shipped levels
	 * (puzzle entry room*100+level, arcade entry level_arcade) or a level set handed in.
	 */
	public class GameThread extends Thread {
		private static final int RUNNING = 0, PAUSED = 1, OVER = 2;
		private final String[] levels;
		private final boolean custom;
		private final String preferences;
		private GameView gameView;
		private int room;
		private int level;
		private int mode = RUNNING;
		volatile boolean alive = true;
		GameBoard board;

		GameThread(byte[] levelSet, int startingLevel) {
			custom = levelSet != null;
			preferences = BubbleShooter.gameMode == 2 ? "ARCADE" : "PUZZLE";
			SharedPreferences settings = activity.getSharedPreferences(preferences, Context.MODE_PRIVATE);
			room = settings.getInt("room", 0);
			level = custom ? startingLevel : settings.getInt(BubbleShooter.gameMode == 2 ? "level_arcade" : "level", 0);
			// Levels are separated by a blank line, and each one is lines of cells as GameBoard
			// reads them.
			levels = (custom ? new String(levelSet) : readLevels()).trim().split("\\r?\\n\\s*\\r?\\n");
			newBoard();
		}

		private String readLevels() {
			try {
				// The \A delimiter makes next() return the whole asset at once.
				Scanner scanner = new Scanner(activity.getAssets().open("levels.txt")).useDelimiter("\\A");
				String text = scanner.next();
				scanner.close();
				return text;
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}

		private void newBoard() {
			// Puzzle levels are numbered across rooms, so room 2, level 5 is entry 205; the index
			// wraps by the number of levels read.
			int entry = custom || BubbleShooter.gameMode == 2 ? level : room * 100 + level;
			board = new GameBoard(levels[entry % levels.length], bubbles, cannonBase, compressorImage, pillarImage);
			clearFlags();
		}

		private void clearFlags() {
			setFlags(false, false, false, false);
		}

		/** Sets levelFinished, gameOver, levelCleared and awaitingRestart, in that order. */
		private void setFlags(boolean... flags) {
			GameFlags.levelFinished = flags[0];
			GameFlags.gameOver = flags[1];
			GameFlags.levelCleared = flags[2];
			GameFlags.awaitingRestart = flags[3];
		}

		public void setGameView(GameView gameView) {
			this.gameView = gameView;
		}

		@Override
		public void run() {
			// Each pass updates the board under the lock if running, asks for a redraw and sleeps
			// 40 ms, about 25 frames a second; an interrupt ends the thread.
			while (alive) {
				synchronized (this) {
					if (mode == RUNNING) {
						int status = board.update();
						if (status != GameBoard.PLAYING)
							finishLevel(status == GameBoard.CLEARED);
					}
				}
				gameView.postInvalidate();
				try {
					sleep(40);
				} catch (InterruptedException e) {
					return;
				}
			}
		}

		/**
		 * Stops the game, unlocks the next level (and room) after a clear, records the score and
		 * has the activity show the game-over dialog.
		 */
		private void finishLevel(boolean cleared) {
			// mode becomes OVER first, so later passes neither update the board nor finish the
			// level again.
			mode = OVER;
			setFlags(true, true, cleared, true);
			if (cleared && !custom) {
				SharedPreferences.Editor editor = activity.getSharedPreferences(preferences, Context.MODE_PRIVATE).edit();
				// The key joins room and the next level's number with no separator: room 1 after
				// level 4 gives cmp_level15.
				editor.putBoolean("cmp_level" + room + (level + 1), true);
				if (BubbleShooter.gameMode == 1 && level + 1 == levelCount())
					editor.putBoolean("cmp_room" + (room + 1), true);
				editor.commit();
			}
			SQLiteDatabase scores = new ScoreDatabase(activity, "High_Score.sqlite", null, 1).getWritableDatabase();
			// The stored score is the running score times 100.
			scores.execSQL("insert into Score values(?)", new Object[] { BubbleShooter.score * 100 });
			scores.close();
			showGameOver();
		}

		private void showGameOver() {
			// The dialog has to be shown on the UI thread, so the call is posted there.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					activity.showGameOver();
				}
			});
		}

		private int levelCount() {
			if (custom)
				return levels.length;
			return BubbleShooter.gameMode == 1 && room == 9 ? 116 : 100;
		}

		/**
		 * A touch after the end of a level starts the next level after a clear or the same one
		 * after a loss; on a paused game it resumes; otherwise it aims and shoots.
		 */
		synchronized boolean touch(int action, double x, double y) {
			// While awaitingRestart is set, every touch is consumed and does nothing.
			if (GameFlags.awaitingRestart)
				return true;
			if (GameFlags.levelFinished) {
				// ++level runs only after a clear, so a loss rebuilds the same level. Reaching
				// levelCount wraps to 0, and in puzzle mode below room 9 the room advances and is
				// saved.
				if (GameFlags.levelCleared && ++level == levelCount()) {
					level = 0;
					if (!custom && BubbleShooter.gameMode == 1 && room < 9) {
						room++;
						activity.getSharedPreferences(preferences, Context.MODE_PRIVATE).edit().putInt("room", room).commit();
					}
				}
				newBoard();
			} else if (mode != RUNNING) {
				mode = RUNNING;
			} else if (action == MotionEvent.ACTION_DOWN && BubbleShooter.isTouchAim() && board.cannon.hits((int) x, (int) y)) {
				board.shoot();
			} else if (action == MotionEvent.ACTION_DOWN || (action == MotionEvent.ACTION_MOVE && BubbleShooter.isTouchAim())) {
				board.aim(x, y);
				if (!BubbleShooter.isTouchAim())
					board.shoot();
			}
			return true;
		}

		/** Left and right turn the cannon, up and centre shoot. */
		synchronized boolean key(int keyCode) {
			// Refusing keys unless running lets them reach the view's default handling.
			if (mode != RUNNING)
				return false;
			if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
				board.setDirection(board.direction + (keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? -1 : 1));
			else if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
				board.shoot();
			else
				return false;
			return true;
		}

		public synchronized void startGame() {
			mode = RUNNING;
		}

		public synchronized void pause() {
			if (mode == RUNNING)
				mode = PAUSED;
		}

		/**
		 * The flags are cleared but mode stays OVER, so the board stays still until startGame.
		 */
		synchronized void endGame() {
			clearFlags();
			mode = OVER;
		}

		public synchronized int getLevel() {
			return level;
		}

		/** Keeps the level, the score, the board and how the level stands. */
		public synchronized void saveState(Bundle map) {
			// Flags are kept in setFlags order, so restoreState can pass the array straight back.
			map.putBooleanArray("flags", new boolean[] { GameFlags.levelFinished, GameFlags.gameOver, GameFlags.levelCleared, GameFlags.awaitingRestart });
			map.putInt("level", level);
			map.putInt("room", room);
			map.putInt("score", BubbleShooter.score);
			board.save(map);
		}

		public synchronized void restoreState(Bundle map) {
			level = map.getInt("level");
			room = map.getInt("room");
			BubbleShooter.score = map.getInt("score");
			// A fresh board supplies the cannon and next sprite, then restore replaces its
			// contents.
			newBoard();
			board.restore(map);
			// A finished level stays finished: its dialog shows again, with nothing recorded again.
			boolean[] flags = map.getBooleanArray("flags");
			if (flags != null && flags[0]) {
				mode = OVER;
				setFlags(flags);
				showGameOver();
			}
		}
	}
}
