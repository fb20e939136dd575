/*
 * Runs the rules of one level in design units: grid holds the fixed bubbles by row and column,
 * shot holds the bubble in flight and falling holds the bubbles dropping off. Each frame, update
 * moves the falling bubbles, then moves the shot in three substeps with wall bounces, and calls
 * stick once the shot touches the ceiling or a bubble. stick snaps the shot into a cell, pops a
 * same-colour group found through connected and neighbours, and drops loose bubbles with
 * dropLoose. Fixed bubbles' y follows top(), which grows with compressor.steps, so stepCompressor
 * must reposition them all; save and restore rebuild grid from the bubbles' saved positions.
 */
package com.velrivel.bubbleshooter;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Vector;

/**
 * The playing field in design units: the bubbles in a hexagonal grid between two side walls,
 * below the compressor, the shot in flight, the falling bubbles, the cannon and the next bubble.
 * Even rows hold 8 bubbles, odd rows 7, offset by half a bubble.
 */
public class GameBoard extends SpriteGroup {
	static final int SIZE = 32;
	static final int ROW_HEIGHT = 28;
	static final int ROWS = 13;
	static final int LEFT = 195;
	static final int RIGHT = 451;
	// Top of row 0 while the compressor has not moved.
	static final int TOP = 40;
	// A fixed bubble whose bottom passes the top of the cannon loses the level.
	static final int DEADLINE = 362;
	static final int SHOTS_PER_STEP = 8;
	static final double SPEED = 12;
	static final int MIN_DIRECTION = 3;
	static final int MAX_DIRECTION = 37;
	static final int PLAYING = 0, CLEARED = 1, LOST = 2;

	/**
	 * Every row is 8 wide, but odd rows use only columns 0 to 6, as columns(row) tells; column 7
	 * of an odd row stays null.
	 */
	final BubbleSprite[][] grid = new BubbleSprite[ROWS][8];
	final Compressor compressor;
	final Cannon cannon;
	final ImageSprite nextSprite;
	private final GameState[] bubbles;
	private final Random random = new Random();
	/**
	 * null when nothing is flying; shoot does nothing until stick clears it.
	 */
	BubbleSprite shot;
	final List<BubbleSprite> falling = new ArrayList<BubbleSprite>();
	/**
	 * Cannon steps of 4.5 degrees around 20, which points straight up, so 3 aims 76.5 degrees left
	 * and 37 aims 76.5 degrees right.
	 */
	int direction = 20;
	int color;
	int nextColor;
	int shots;

	/**
	 * Builds the board from one level: a line a row, a digit per bubble colour and '-' for none.
	 */
	public GameBoard(String level, GameState[] bubbles, Drawable cannonBase, GameState compressorImage, GameState pillarImage) {
		this.bubbles = bubbles;
		compressor = new Compressor(compressorImage, pillarImage);
		// Lines beyond ROWS and cells beyond a row's column count are ignored, and a cell whose
		// first character is not a digit stays empty.
		String[] lines = level.trim().split("\\r?\\n");
		for (int row = 0; row < lines.length && row < ROWS; row++) {
			String[] cells = lines[row].trim().split("\\s+");
			for (int col = 0; col < cells.length && col < columns(row); col++) {
				if (Character.isDigit(cells[col].charAt(0))) {
					place(new BubbleSprite(cells[col].charAt(0) - '0', cellX(row, col), cellY(row), 0, 0, bubbles), row, col);
				}
			}
		}
		// Colours are picked after the grid is filled, so only colours on the board are loaded; an
		// empty level gives 0.
		color = randomColor();
		nextColor = randomColor();
		cannon = new Cannon(color, direction, cannonBase, bubbles, bubbles);
		nextSprite = new ImageSprite(new Rect(228, 440, 228 + SIZE, 440 + SIZE), bubbles[nextColor]);
		moveToTop(cannon);
		moveToTop(nextSprite);
	}

	static int columns(int row) {
		return row % 2 == 0 ? 8 : 7;
	}

	static double cellX(int row, int col) {
		// Example: row 1, col 0 gives 195 + 0 + 16 = 211, half a bubble right of row 0.
		return LEFT + col * SIZE + (row % 2) * SIZE / 2;
	}

	/** Top of row 0: a bubble row lower per compressor step in puzzle mode, 0.13 units in arcade. */
	double top() {
		// Example: after two puzzle steps row 0 sits at 40 + 2 * 28 = 96.
		return TOP + compressor.steps * (BubbleShooter.gameMode == 2 ? 0.13 : ROW_HEIGHT);
	}

	double cellY(int row) {
		return top() + row * ROW_HEIGHT;
	}

	/**
	 * Stops the bubble and snaps it to the cell's exact spot, dropping whatever fraction the
	 * flight left.
	 */
	private void place(BubbleSprite bubble, int row, int col) {
		bubble.x = cellX(row, col);
		bubble.y = cellY(row);
		bubble.vx = 0;
		bubble.vy = 0;
		grid[row][col] = bubble;
		sendToBack(bubble);
	}

	@Override
	public void draw(Canvas canvas, double scale, int deviceHorizontalOffset, int deviceVerticalOffset) {
		compressor.draw(canvas, scale, deviceHorizontalOffset, deviceVerticalOffset);
		super.draw(canvas, scale, deviceHorizontalOffset, deviceVerticalOffset);
	}

	/** Turns the cannon towards a point in design units. */
	public void aim(double x, double y) {
		// The angle from the cannon point (323, 430) to the target, 0 straight up and positive to
		// the right, becomes 4.5-degree steps around 20. Example: (0, 430) is 90 degrees left,
		// giving 20 - 20 = 0, which setDirection clamps to 3.
		setDirection((int) Math.round(20 + Math.toDegrees(Math.atan2(x - 323, 430 - y)) / 4.5));
	}

	public void setDirection(int direction) {
		this.direction = Math.max(MIN_DIRECTION, Math.min(MAX_DIRECTION, direction));
		cannon.setDirection(this.direction);
	}

	/** Fires the loaded bubble along the cannon, unless a shot is still flying. */
	public void shoot() {
		if (shot != null)
			return;
		double angle = Math.toRadians((direction - 20) * 4.5);
		// The shot starts centred on (323, 414) and moves 12 units a frame along the cannon; vy is
		// negative so it rises. Direction 20 gives vx 0, vy -12.
		shot = new BubbleSprite(color, 323 - SIZE / 2, 414 - SIZE / 2, SPEED * Math.sin(angle), -SPEED * Math.cos(angle), bubbles);
		sendToBack(shot);
		color = nextColor;
		nextColor = randomColor();
		cannon.setColor(color);
		nextSprite.setImage(bubbles[nextColor]);
	}

	/** Moves everything one frame and tells whether the level goes on, is cleared or is lost. */
	public int update() {
		// In arcade mode the compressor steps every frame, so the rows creep down 0.13 units a
		// frame.
		if (BubbleShooter.gameMode == 2)
			stepCompressor();
		// Walks backwards so that removing a bubble skips none; gravity adds 1 to vy each frame
		// until the bubble is below the design space.
		for (int i = falling.size() - 1; i >= 0; i--) {
			BubbleSprite bubble = falling.get(i);
			bubble.vy += 1;
			bubble.y += bubble.vy;
			if (bubble.y > GameView.HEIGHT) {
				falling.remove(i);
				remove(bubble);
			}
		}
		// Three substeps of a third of the speed, 4 units each, keep the shot from skipping past a
		// bubble; the loop ends early once stick sets shot to null.
		for (int i = 0; i < 3 && shot != null; i++) {
			shot.x += shot.vx / 3;
			shot.y += shot.vy / 3;
			if (shot.x < LEFT || shot.x > RIGHT - SIZE) {
				// A shot past a wall is mirrored back inside by its overshoot. Example: x = 190
				// becomes 2 * 195 - 190 = 200.
				shot.x = shot.x < LEFT ? 2 * LEFT - shot.x : 2 * (RIGHT - SIZE) - shot.x;
				shot.vx = -shot.vx;
			}
			if (touches(shot))
				stick();
		}
		boolean empty = true;
		for (int row = 0; row < ROWS; row++) {
			for (int col = 0; col < 8; col++) {
				if (grid[row][col] != null) {
					empty = false;
					// A fixed bubble whose bottom passes DEADLINE loses at once, even if the rest
					// of the grid is empty.
					if (grid[row][col].y + SIZE > DEADLINE)
						return LOST;
				}
			}
		}
		// Cleared needs an empty grid and no shot in flight; falling bubbles are not counted.
		return empty && shot == null ? CLEARED : PLAYING;
	}

	private boolean touches(BubbleSprite bubble) {
		if (bubble.y <= top())
			return true;
		for (BubbleSprite[] row : grid) {
			for (BubbleSprite other : row) {
				if (other != null) {
					double dx = other.x - bubble.x, dy = other.y - bubble.y;
					// Same-size bubbles have equal top-left and centre distances, so centres
					// closer than 28 units, less than a bubble width, count as touching.
					if (dx * dx + dy * dy < ROW_HEIGHT * ROW_HEIGHT)
						return true;
				}
			}
		}
		return false;
	}

	/**
	 * Puts the shot in the nearest free cell that hangs from the ceiling or a bubble, pops its group
	 * of three or more, drops what no longer hangs from the ceiling, and steps the compressor every
	 * eighth shot in puzzle mode.
	 */
	private void stick() {
		int bestRow = 0, bestCol = 0;
		double best = Double.MAX_VALUE;
		for (int row = 0; row < ROWS; row++) {
			for (int col = 0; col < columns(row); col++) {
				// Candidates are free cells in row 0 or next to any fixed bubble, and the one
				// whose top left is nearest the shot's wins.
				if (grid[row][col] == null && (row == 0 || !neighbours(row, col, -1).isEmpty())) {
					double dx = cellX(row, col) - shot.x, dy = cellY(row) - shot.y;
					if (dx * dx + dy * dy < best) {
						best = dx * dx + dy * dy;
						bestRow = row;
						bestCol = col;
					}
				}
			}
		}
		BubbleSprite bubble = shot;
		// shot is cleared first so the substep loop in update stops and shoot can fire again.
		shot = null;
		place(bubble, bestRow, bestCol);
		List<int[]> group = connected(bestRow, bestCol, bubble.color);
		// The group includes the placed bubble, so two touching ones of its colour make three.
		// Each popped bubble scores 1, and dropLoose adds 1 for each bubble that falls.
		if (group.size() >= 3) {
			for (int[] cell : group) {
				remove(grid[cell[0]][cell[1]]);
				grid[cell[0]][cell[1]] = null;
			}
			BubbleShooter.score += group.size();
			dropLoose();
		}
		shots++;
		// In puzzle mode stuck shots 8, 16, 24 and so on lower the compressor.
		if (BubbleShooter.gameMode == 1 && shots % SHOTS_PER_STEP == 0)
			stepCompressor();
		// Loaded and next colours that left the board are redrawn from those still on it; on an
		// empty board they stay as they are.
		List<Integer> left = colors();
		if (!left.isEmpty()) {
			if (!left.contains(color))
				color = randomColor();
			if (!left.contains(nextColor))
				nextColor = randomColor();
			cannon.setColor(color);
			nextSprite.setImage(bubbles[nextColor]);
		}
	}

	void stepCompressor() {
		compressor.step();
		for (int row = 0; row < ROWS; row++)
			for (int col = 0; col < 8; col++)
				if (grid[row][col] != null)
					grid[row][col].y = cellY(row);
	}

	/** The occupied cells next to a cell, of one colour, or of any with -1. */
	private List<int[]> neighbours(int row, int col, int color) {
		// Odd rows sit half a bubble right, so the cells above and below are col - 1 and col on
		// even rows, col and col + 1 on odd rows. Example: row 1, col 2 touches row 0 columns 2
		// and 3.
		int shift = row % 2;
		int[][] around = { { row, col - 1 }, { row, col + 1 }, { row - 1, col - 1 + shift }, { row - 1, col + shift },
				{ row + 1, col - 1 + shift }, { row + 1, col + shift } };
		List<int[]> found = new ArrayList<int[]>();
		for (int[] cell : around) {
			if (cell[0] >= 0 && cell[0] < ROWS && cell[1] >= 0 && cell[1] < columns(cell[0])) {
				BubbleSprite other = grid[cell[0]][cell[1]];
				if (other != null && (color == -1 || other.color == color))
					found.add(cell);
			}
		}
		return found;
	}

	/** The cells joined to a cell through bubbles of one colour, or of any with -1. */
	private List<int[]> connected(int row, int col, int color) {
		// A breadth-first walk: group grows while i moves through it, and seen keeps any cell from
		// being added twice. The start cell is always included.
		boolean[][] seen = new boolean[ROWS][8];
		List<int[]> group = new ArrayList<int[]>();
		group.add(new int[] { row, col });
		seen[row][col] = true;
		for (int i = 0; i < group.size(); i++) {
			for (int[] cell : neighbours(group.get(i)[0], group.get(i)[1], color)) {
				if (!seen[cell[0]][cell[1]]) {
					seen[cell[0]][cell[1]] = true;
					group.add(cell);
				}
			}
		}
		return group;
	}

	/** Every bubble no longer joined to the ceiling falls, and scores. */
	private void dropLoose() {
		// Everything reachable from a row 0 bubble through bubbles of any colour is held; each
		// other bubble moves from grid into falling but stays a sprite until update removes it
		// below the screen.
		boolean[][] held = new boolean[ROWS][8];
		for (int col = 0; col < 8; col++)
			if (grid[0][col] != null)
				for (int[] cell : connected(0, col, -1))
					held[cell[0]][cell[1]] = true;
		for (int row = 0; row < ROWS; row++) {
			for (int col = 0; col < 8; col++) {
				if (grid[row][col] != null && !held[row][col]) {
					grid[row][col].falling = true;
					falling.add(grid[row][col]);
					grid[row][col] = null;
					BubbleShooter.score++;
				}
			}
		}
	}

	private List<Integer> colors() {
		List<Integer> found = new ArrayList<Integer>();
		for (BubbleSprite[] row : grid)
			for (BubbleSprite bubble : row)
				if (bubble != null && !found.contains(bubble.color))
					found.add(bubble.color);
		return found;
	}

	private int randomColor() {
		List<Integer> left = colors();
		return left.isEmpty() ? 0 : left.get(random.nextInt(left.size()));
	}

	/** Keeps every sprite, the compressor and the shot count; the saved indexes are reset after. */
	public void save(Bundle map) {
		Vector saved = new Vector();
		// The group's saveState files each sprite in saved and gives it an index; numSavedSprites
		// tells restore how many ids to read.
		saveState(map, saved);
		map.putInt("numSavedSprites", saved.size());
		compressor.saveState(map);
		map.putInt("shots", shots);
		// Indexes go back to -1, or the next save would skip every sprite.
		for (Object sprite : saved)
			((Sprite) sprite).clearSavedState();
	}

	/** Rebuilds what save kept: the cannon and the next bubble are this board's own. */
	public void restore(Bundle map) {
		Vector sprites = new Vector();
		List<BubbleSprite> restored = new ArrayList<BubbleSprite>();
		// Saved ids are rebuilt by type: the cannon and next image reuse this board's own sprites
		// and copy their colour and direction, while anything else becomes a new BubbleSprite.
		for (int id = 0; id < map.getInt("numSavedSprites"); id++) {
			int type = map.getInt(String.format("%d-type", id));
			if (type == Sprite.TYPE_CANNON) {
				color = map.getInt(String.format("%d-currentColor", id));
				cannon.setColor(color);
				setDirection(map.getInt(String.format("%d-currentDirection", id)));
				sprites.addElement(cannon);
			} else if (type == Sprite.TYPE_IMAGE) {
				int imageId = map.getInt(String.format("%d-imageId", id));
				// The next colour is found by matching the saved image id against bubbles; if none
				// matches, nextColor keeps its value.
				for (int i = 0; i < bubbles.length; i++)
					if (bubbles[i].imageId == imageId)
						nextColor = i;
				nextSprite.setImage(bubbles[nextColor]);
				sprites.addElement(nextSprite);
			} else {
				BubbleSprite bubble = new BubbleSprite(map, id, bubbles);
				restored.add(bubble);
				sprites.addElement(bubble);
			}
		}
		restoreState(map, sprites);
		compressor.restoreState(map);
		shots = map.getInt("shots");
		// The grid the constructor built from the level text is discarded; only restored bubbles
		// fill it.
		for (BubbleSprite[] row : grid)
			java.util.Arrays.fill(row, null);
		falling.clear();
		shot = null;
		for (BubbleSprite bubble : restored) {
			// Restored bubbles are sorted by state: falling by its flag, the shot by any nonzero
			// speed, and the rest into the cell their position rounds to. Example: y = 96 with
			// top() 40 gives row 2, and x = 243 on row 1 gives (243 - 195 - 16) / 32 = 1.
			if (bubble.falling) {
				falling.add(bubble);
			} else if (bubble.vx != 0 || bubble.vy != 0) {
				shot = bubble;
			} else {
				int row = (int) Math.round((bubble.y - top()) / ROW_HEIGHT);
				grid[row][(int) Math.round((bubble.x - LEFT - (row % 2) * SIZE / 2) / SIZE)] = bubble;
			}
		}
	}
}
