/*
 * Checks GameBoard's rules on boards built straight from level strings, with no view: the bubble
 * images get ids 1 to 8 but no bitmaps, the cannon base is null, and draw is never called. land
 * runs frames until the shot sticks, count counts the fixed bubbles, and each test traces one rule
 * through update.
 */
package com.velrivel.bubbleshooter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The rules of the board, frame by frame. */
public class GameBoardTest extends AppTest {

	static GameBoard board(String level) {
		GameState[] bubbles = new GameState[8];
		for (int i = 0; i < bubbles.length; i++)
			bubbles[i] = new GameState(i + 1, 32, 32);
		return new GameBoard(level, bubbles, null, new GameState(0, 326, 47), new GameState(0, 20, 28));
	}

	static int land(GameBoard board) {
		int status = GameBoard.PLAYING;
		// 400 frames is only a cap; assertNull fails the test if the shot is still flying after
		// them.
		for (int frame = 0; frame < 400 && board.shot != null; frame++)
			status = board.update();
		assertNull(board.shot);
		return status;
	}

	static int count(GameBoard board) {
		int count = 0;
		for (BubbleSprite[] row : board.grid)
			for (BubbleSprite bubble : row)
				count += bubble == null ? 0 : 1;
		return count;
	}

	@Test
	public void levelRowsAlternateEightAndSevenOffsetByHalfABubble() {
		// Extra cells are dropped: nine cells in row 0 give 8 bubbles, eight in row 1 give 7, and
		// row 2 adds one, 16 in all.
		GameBoard board = board("0 0 0 0 0 0 0 0 0\n1 1 1 1 1 1 1 1\n- 2 - - - - - -");
		assertEquals(16, count(board));
		assertEquals(GameBoard.LEFT + 16, board.grid[1][0].x, 0);
		assertEquals(GameBoard.TOP + 2 * 28, board.grid[2][1].y, 0);
		assertEquals(2, board.grid[2][1].color);
	}

	@Test
	public void theCannonTurnsWithinItsRange() {
		GameBoard board = board("0");
		board.aim(323, 0);
		assertEquals(20, board.direction);
		board.aim(0, 430);
		// (0, 430) is 90 degrees left, 0 before clamping; (640, 420) is about 88 degrees right, 40
		// before clamping to 37.
		assertEquals(GameBoard.MIN_DIRECTION, board.direction);
		board.aim(640, 420);
		assertEquals(GameBoard.MAX_DIRECTION, board.direction);
	}

	@Test
	public void aShotBouncesOffTheWallsAndSticksInACell() {
		GameBoard board = board("- - - - - - - 1");
		// At direction 3 the shot heads 76.5 degrees left at about 11.7 units a frame, so within
		// 12 frames it crosses the 112 units to the left wall and bounces.
		board.setDirection(GameBoard.MIN_DIRECTION);
		board.shoot();
		double vx = board.shot.vx;
		for (int frame = 0; frame < 12; frame++) {
			board.update();
			assertTrue(board.shot.x >= GameBoard.LEFT);
		}
		assertEquals(-vx, board.shot.vx, 0);
		land(board);
		assertEquals(2, count(board));
		for (int row = 0; row < GameBoard.ROWS; row++)
			for (int col = 0; col < GameBoard.columns(row); col++)
				if (board.grid[row][col] != null)
					assertEquals(GameBoard.cellX(row, col), board.grid[row][col].x, 0);
	}

	@Test
	public void twoOfAColourStayThreePopAndWhatHungFromThemFalls() {
		GameBoard two = board("- - - 0 - - - 2");
		// Setting color before shoot picks the shot's colour; it lands beside the single 0, and a
		// pair neither pops nor scores.
		two.color = 0;
		two.shoot();
		land(two);
		assertEquals(3, count(two));
		assertEquals(0, BubbleShooter.score);

		// Two 0s plus the shot make three and score 3; the 1 hung only from them falls for 1 more,
		// and 2, the only colour left, becomes both loaded and next.
		GameBoard three = board("- - - 0 0 - - 2\n- - - - 1 - -");
		three.color = 0;
		three.shoot();
		assertEquals(GameBoard.PLAYING, land(three));
		assertEquals(1, count(three));
		assertEquals(1, three.falling.size());
		assertEquals(4, BubbleShooter.score);
		assertEquals(2, three.color);
		assertEquals(2, three.nextColor);
	}

	@Test
	public void inPuzzleTheEighthShotLowersTheCompressorAndTheBubblesARow() {
		GameBoard board = board("- - - - - - - 5");
		// With shots at 7, the landing shot is the eighth, so the compressor steps once and row 0
		// moves down one row height.
		board.shots = 7;
		board.shoot();
		land(board);
		assertEquals(1, board.compressor.steps);
		assertEquals(GameBoard.TOP + 28, board.grid[0][7].y, 0);
	}

	@Test
	public void inArcadeTheBubblesCreepDownUntilOneCrossesTheDeadline() {
		// Eleven rows put row 10's bottom at 40 + 312 = 352; at 0.13 a frame, 76 frames reach
		// 361.88 and the 77th reaches 362.01, past the deadline.
		BubbleShooter.gameMode = 2;
		StringBuilder level = new StringBuilder();
		for (int row = 0; row <= 10; row++)
			level.append("3\n");
		GameBoard board = board(level.toString());
		for (int frame = 1; frame < 77; frame++)
			assertEquals(GameBoard.PLAYING, board.update());
		assertEquals(GameBoard.TOP + 76 * 0.13, board.grid[0][0].y, 1e-9);
		assertEquals(GameBoard.LOST, board.update());
	}

	@Test
	public void theLastBubbleGoneClearsTheLevel() {
		// The only colour is 4, so the shot is a 4 and pops with the pair, emptying the board.
		GameBoard board = board("- - - 4 4 - - -");
		board.shoot();
		assertEquals(GameBoard.CLEARED, land(board));
	}
}
