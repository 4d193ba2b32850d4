/*
 * Runs one round of a nine-by-nine number-placement puzzle on a MIDP device: it builds a full
 * solution, blanks random cells for the level, takes cursor moves, entries, erasures and up to
 * four notes per cell, then checks the board and stores times and chapter-clear flags in a
 * RecordStore. Each grid cell holds a code: 0..8 for a given, 99 for a blank, and 111, 222 … 999
 * for a player entry. Input methods set flags such as cursorHidden, pendingErase and inputLocked,
 * and the per-frame draw methods finish the change and clear them. newGame must run before any
 * board drawing or input, because until then grid and notes are null.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class SudokuGame {
	// Game states
	public boolean inputLocked;
	/**
	 * Set in drawTimer once the clock runs past 99:59; the caller reads it.
	 */
	public boolean gameOver;
	/**
	 * Picks the branch in drawEndScreen: while false it draws the buttons and unlocks input; once
	 * true it runs the title slide.
	 */
	public boolean endScreenShown;
	/**
	 * Set by drawMenu each time the menu is drawn.
	 */
	public boolean menuShown;
	public boolean roundCleared;

	/**
	 * Set by eraseCell. The cell keeps its digit until drawCheckAnimation reaches step 1, which
	 * writes 99 there and clears the flag. While it is set, drawCell still draws the digit under
	 * the cursor.
	 */
	private boolean pendingErase;
	/**
	 * Set by every entry or erase. While it is true, drawGame runs drawCheckAnimation each frame
	 * and clears it, together with inputLocked, once the animation reports that it has finished.
	 */
	private boolean cursorHidden;
	/**
	 * Shared by drawCursorFrame and the heart blink in drawEndScreen; each of those calls flips
	 * it.
	 */
	private boolean blinkFlag;
	/**
	 * Shared by drawGameOver and drawBigMessage, so their banner image appears on every other
	 * call.
	 */
	private boolean bannerFlag;
	/**
	 * Used with blinkCount in drawHighlight: the note marker shows for two calls, then stays
	 * hidden for two.
	 */
	private boolean highlightOn;
	/**
	 * Note-entry mode. While it is true, moveCursor ignores keys, the cursor frame is not drawn,
	 * and drawHighlight marks the next note slot. addNote clears it after the fourth note.
	 */
	public boolean entering;

	// Generation
	private boolean inGenerate;
	/**
	 * Number of cells the solver has filled. newGame loops until it reaches 81, and resetSolver
	 * sets it back to zero on a dead end.
	 */
	private int solvedCount;
	/**
	 * Used through randomInt for solver choices; the per-instance random below picks the blank
	 * columns.
	 */
	private static Random rng = new Random();
	private Random random;

	// Chapter / level
	public int chapter = 0;
	/**
	 * Runs from 1 to 5, and chapter from 1 to 4. setupLevel, recordScore and drawEndScreen index
	 * their tables with these values minus one.
	 */
	public int round = 0;
	/**
	 * Menu row 0..4, wrapped by moveMenuSelection.
	 */
	public int menuSelection = 0;

	// Board state
	private int[][] grid;
	/**
	 * Holds 44 for a player-entered cell that validateBoard found repeated in its row, column or
	 * block, and 0 otherwise.
	 */
	private int[][] conflicts;
	/**
	 * Holds the column picks for the row that newGame is blanking; picks may repeat.
	 */
	private int[] blankCols;
	/**
	 * Number of random column picks per row, not the exact number of blanks, because repeated
	 * picks land on the same cell.
	 */
	private int blankCount;
	/**
	 * Count of cells still holding 99. drawGame shows it as two digits.
	 */
	private int blanksLeft;
	/**
	 * Four note slots per cell, each 0 (empty) or an entry code 111..999.
	 */
	private int[][][] notes;
	/**
	 * The next note slot to write. It is one counter for the whole board rather than per cell;
	 * clearNotes resets it, and so does addNote after the fourth note.
	 */
	private int noteIndex;
	private int cursorRow;
	private int cursorCol;

	// Rendering
	private int boardX;
	/**
	 * boardX and boardY place the digits and cursorOriginX/Y place the frames. A cell sits 24 px
	 * from its neighbour, plus 4 px more for each block boundary crossed.
	 */
	private int boardY;
	/**
	 * Written by setBlockOffsets for the cell being drawn. drawNotes reads them, so they must be
	 * set for the same cell first.
	 */
	private int blockOffsetX;
	private int blockOffsetY;
	/**
	 * The cursor frame's origin is offset from the digit origin so that the frame surrounds the
	 * 15×19 digit.
	 */
	private int cursorOriginX;
	private int cursorOriginY;
	private int cursorBlockX;
	private int cursorBlockY;
	/**
	 * Set to 22 for the blocks at block positions (0,1), (1,0), (1,2) and (2,1), which shifts
	 * gridSpinImage left so the spin sheet's second 22-pixel column shows.
	 */
	private int cursorBlockPad;
	/**
	 * Selects the 22-pixel-tall row of gridSpinImage shown in the cursor cell; drawCheckAnimation
	 * steps it 1, 2, 3, 2, 1.
	 */
	private int cursorFrame;
	/**
	 * Step of drawCheckAnimation, 0..4.
	 */
	public int checkStep;
	/**
	 * Current row of bounceTable, 0..14; it wraps back to 0 after the last row.
	 */
	private int animFrame;
	private int blinkCount;
	/**
	 * X position of titlePassImage in slideTitle. It starts off-screen at −76.
	 */
	private int slideX;
	/**
	 * X position of the first of the nine bars in drawBackgroundAnimation.
	 */
	private int barX;
	/**
	 * Each row is one frame and each column one of the nine bars, holding a height from 0 to 3.
	 * The 1-2-3-2-1 bump moves one column right per frame; in row 6, for example, the peak sits on
	 * column 3.
	 */
	private int bounceTable[][] = { { 0, 0, 0, 0, 0, 0, 0, 0, 0 }, // 0
			{ 1, 0, 0, 0, 0, 0, 0, 0, 0 }, // 1
			{ 2, 1, 0, 0, 0, 0, 0, 0, 0 }, // 2
			{ 3, 2, 1, 0, 0, 0, 0, 0, 0 }, // 3
			{ 2, 3, 2, 1, 0, 0, 0, 0, 0 }, // 4
			{ 1, 2, 3, 2, 1, 0, 0, 0, 0 }, // 5
			{ 0, 1, 2, 3, 2, 1, 0, 0, 0 }, // 6
			{ 0, 0, 1, 2, 3, 2, 1, 0, 0 }, // 7
			{ 0, 0, 0, 1, 2, 3, 2, 1, 0 }, // 8
			{ 0, 0, 0, 0, 1, 2, 3, 2, 1 }, // 9
			{ 0, 0, 0, 0, 0, 1, 2, 3, 2 }, // 10
			{ 0, 0, 0, 0, 0, 0, 1, 2, 3 }, // 11
			{ 0, 0, 0, 0, 0, 0, 0, 1, 2 }, // 12
			{ 0, 0, 0, 0, 0, 0, 0, 0, 1 }, // 13
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 }, // 14
	};

	// Solver working arrays
	private int[][][] candidates;
	/**
	 * Number of candidates removed from a cell. The live candidates are candidates[r][c][0] up to
	 * index 8 − count, and the removed ones are swapped to the tail.
	 */
	private int[][] candidateCount;
	/**
	 * 9 marks an empty cell; any other value is the digit 0..8 placed there.
	 */
	private int[][] solution;
	/**
	 * Incremented on each placement and zeroed by resetSolver, as is colFilled.
	 */
	private int[] rowFilled;
	private int[] colFilled;
	private int[] boxFilled;
	/**
	 * The cell chosen by the previous solveStep. findMinCandidateCell compares against it so it
	 * does not pick the same cell twice in a row.
	 */
	private int cellRow;
	private int cellCol;
	private int candidate;
	private int stepPlaced;
	/**
	 * Running minimum of live candidates during one scan; it is reset to 9 after each scan.
	 */
	private int minCandidates;
	/**
	 * Row and column of the next cell to fill. resetSolver seeds it with a random cell.
	 */
	private int nextCell[];

	// Timer
	private int tickCount;
	/**
	 * The clock is kept as four decimal digits (MM:SS) so drawTimeDigits can index digitImages
	 * with each one directly.
	 */
	private int secondOnes;
	private int secondTens;
	private int minuteOnes;
	private int minuteTens;

	// Images
	private Image titlePassImage;
	private Image checkingMsg;
	private Image frame;
	private Image frameAlt;
	private Image bigMsgImage;
	private Image flagFrame;
	private Image flagNumbers;
	private Image heartBig;
	private Image heartSmall;

	/**
	 * Each array holds nine 15×19 tiles cut from a sheet by loadNumberImages. Black is used for
	 * givens, blue for entries and red for conflicts.
	 */
	private Image[] blackNumbers;
	private Image[] blueNumbers;
	private Image[] redNumbers;
	private Image[] noteImages;
	/**
	 * Holds the digits 0..9 used by the timer, the blanks counter and the chapter and round
	 * labels.
	 */
	private Image[] digitImages;
	private Image gridBgImage;
	private Image gridSpinImage;
	private Image cellBgImage;
	private Image checkBgImage;
	private Image checkSpinImage;
	private Image leftMenuBg;
	private Image leftMenuImage;
	private Image leftMenuFlag;
	private Image avatarImage;
	private Image timeNumberImage;
	private Image colonImage;
	private Image dashImage;

	private Image gameOverImage;
	private Image baseImage;
	private Image backImage;
	private Image continueImage;

	private Image portrait0;
	private Image portrait1;
	private Image portrait2;
	private Image portrait3;
	private Image portrait4;

	/**
	 * Held only between loadBoardImages and loadNumberImages, which cuts the tiles and then drops
	 * the sheets.
	 */
	private Image numberSheetBlack;
	private Image numberSheetBlue;
	private Image numberSheetRed;

	// Static score data
	public static String[][] scores = {
			{ "A", "A", "A", "A", "A" }, { "A", "A", "A", "A", "A" },
			{ "A", "A", "A", "A", "A" }, { "A", "A", "A", "A", "A" } };
	/**
	 * Set to 1 for a chapter once its round 5 has been validated.
	 */
	public static int[] bigPass = { 0, 0, 0, 0 };

	public static boolean optionsFromGame = false;

	/**
	 * chapterIndex is zero-based and stored one higher, since setupLevel and the image names use
	 * chapters 1..4. The order below matters: setupLevel needs chapter and round, and the tile
	 * loaders need the sheets that loadBoardImages opens.
	 */
	public SudokuGame(int chapterIndex) {
		blanksLeft = 0;
		gameOver = false;
		roundCleared = false;
		endScreenShown = false;
		cursorHidden = false;
		pendingErase = false;
		inputLocked = false;
		menuShown = false;
		// This starting value is replaced by setupLevel at the end of the constructor.
		blankCount = 5;
		cursorRow = 0;
		cursorCol = 0;
		random = new Random();
		blackNumbers = new Image[9];
		blueNumbers = new Image[9];
		redNumbers = new Image[9];
		boardX = 13;
		boardY = 3;
		blockOffsetY = 0;
		blockOffsetX = 0;
		cursorOriginX = 7;
		cursorOriginY = 0;
		cursorBlockX = 0;
		cursorBlockY = 0;
		cursorFrame = 1;
		checkStep = 0;
		cursorBlockPad = 0;
		animFrame = 0;
		barX = 30;

		candidates = new int[9][9][9];
		candidateCount = new int[9][9];
		solution = new int[9][9];
		rowFilled = new int[9];
		colFilled = new int[9];
		boxFilled = new int[9];
		cellRow = 0;
		cellCol = 0;
		candidate = 0;
		stepPlaced = 0;
		minCandidates = 9;
		solvedCount = 0;
		nextCell = new int[2];
		inGenerate = false;

		digitImages = new Image[10];
		tickCount = 0;
		minuteTens = 0;
		minuteOnes = 0;
		secondTens = 0;
		secondOnes = 0;
		entering = false;
		noteIndex = 0;
		blinkCount = 0;
		highlightOn = true;
		noteImages = new Image[9];
		blinkFlag = true;
		bannerFlag = true;
		slideX = -76;

		chapter = chapterIndex + 1;
		round = 1;

		setupLevel();
		loadBoardImages();
		loadNumberImages();
		loadDigitImages();
	}

	/**
	 * Moves the title 10 px per call. Starting from −76 it takes 34 calls to reach 264, which is
	 * snapped to 270 and reported as done. Later calls stay past 260, so they return true at once.
	 */
	public boolean slideTitle(Graphics g) {
		g.drawImage(titlePassImage, slideX, 139, 0);
		slideX += 10;
		if (slideX >= 260) {
			slideX = 270;
			return true;
		}
		return false;
	}

	/**
	 * Adds 4 px for each block boundary left of or above the cursor, the same rule setBlockOffsets
	 * uses for drawn cells. It also chooses the spin-sheet padding from the cursor's block.
	 */
	private void updateCursorOffsets() {
		if (cursorCol >= 3) {
			if (cursorCol >= 6) {
				cursorBlockX = 8;
			} else {
				cursorBlockX = 4;
			}
		} else {
			cursorBlockX = 0;
		}
		if (cursorRow >= 3) {
			if (cursorRow >= 6) {
				cursorBlockY = 8;
			} else {
				cursorBlockY = 4;
			}
		} else {
			cursorBlockY = 0;
		}
		// Padding is 0 unless the cursor lies in the top-middle, middle-left, middle-right or
		// bottom-middle block. For example, the cell at row 4, column 1 sits in the middle-left
		// block and gets 22.
		if ((cursorCol < 3 || cursorCol > 5 || cursorRow < 0 || cursorRow > 2)
				&& (cursorCol < 0 || cursorCol > 2 || cursorRow < 3
						|| cursorRow > 5)
				&& (cursorCol < 6 || cursorCol > 8 || cursorRow < 3
						|| cursorRow > 5)
				&& (cursorCol < 3 || cursorCol > 5 || cursorRow < 6
						|| cursorRow > 8)) {
			cursorBlockPad = 0;
		} else {
			cursorBlockPad = 22;
		}
	}

	/**
	 * Example: row 7, column 4 gives blockOffsetY 8 and blockOffsetX 4.
	 */
	private void setBlockOffsets(int row, int col) {
		if (row >= 3) {
			if (row >= 6) {
				blockOffsetY = 8;
			} else {
				blockOffsetY = 4;
			}
		} else {
			blockOffsetY = 0;
		}
		if (col >= 3) {
			if (col >= 6) {
				blockOffsetX = 8;
			} else {
				blockOffsetX = 4;
			}
		} else {
			blockOffsetX = 0;
		}
	}

	/**
	 * Places one random candidate in the most constrained empty cell. A step may place nothing
	 * when the chosen cell is already filled, and newGame simply calls it again.
	 * findMinCandidateCell may restart the whole grid before a cell is chosen.
	 */
	private void solveStep() {
		findMinCandidateCell();
		stepPlaced = 0;
		cellRow = nextCell[0];
		cellCol = nextCell[1];
		// When findMinCandidateCell leaves nextCell on a filled cell (for instance after its row
		// nudge), this step returns without placing anything.
		if (solution[cellRow][cellCol] < 9) {
			return;
		}

		// The index is drawn from the live prefix. With 3 candidates removed, the index falls in
		// 0..5.
		candidate = randomInt(9 - candidateCount[cellRow][cellCol]);
		if (cellRow > 8 || cellCol > 8 || candidate > 8) {
			return;
		}
		placeValue(cellRow, cellCol, candidate);
		rowFilled[cellRow]++;
		colFilled[cellCol]++;
		stepPlaced++;
	}

	/**
	 * One frame of the checking screen: it tiles the background, draws nine bars whose clipped
	 * spin image rises with the bounceTable height, and shows red digits behind the wave. It
	 * returns true after the fifteenth frame and wraps animFrame back to 0.
	 */
	public boolean drawBackgroundAnimation(Graphics g) {
		int col;
		int row;

		for (col = 0; col < 12; col++) {
			for (row = 0; row < 16; row++) {
				g.drawImage(leftMenuBg, col * 20, row * 20, 0);
			}
		}
		for (col = 0; col < 12; col++) {
			for (row = 0; row < 4; row++) {
				g.drawImage(checkBgImage, col * 20, 180 + row * 20, 0);
			}
		}
		g.drawImage(checkingMsg, 72, 230, 0);

		for (int i = 0; i < 9; i++) {
			// A height h moves the sheet up 20·h px, so the 20×20 clip at y 195 shows the sheet's
			// row h.
			int offsetY = 195 - 20 * bounceTable[animFrame][i];
			g.setClip(barX + i * 20, 195, 20, 20);
			g.drawImage(checkSpinImage, barX + i * 20, offsetY, 0);
			// A bar shows its digit only once the wave has passed it. Bar 0 first qualifies at
			// frame 5, where its height is 1.
			if (animFrame > 4 + i
					&& (bounceTable[animFrame][i] == 0 || bounceTable[animFrame][i] == 1)) {
				g.drawImage(redNumbers[i], barX + 3 + i * 20, 196, 0);
			}
		}

		animFrame++;
		if (animFrame == 15) {
			animFrame = 0;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Adds one to a running count for every blank and every repeated pair in the rows, columns and
	 * blocks. Only a count of zero, meaning a full board with no repeats, records the time, saves,
	 * and returns true. The conflict marks are rebuilt from scratch on each call.
	 */
	public boolean validateBoard() {
		int contentCount = 0;
		int k = 0;
		conflicts = new int[9][9];

		for (int i = 0; i < 9; i++) {
			for (int j = 0; j < 9; j++) {
				int cellVal = getCellValue(i, j);

				// A blank adds one for itself and one more for each non-blank cell before it in
				// the line, so any blank keeps the count above zero.
				if (cellVal != 1000) {
					for (int m = j + 1; m < 9; m++) {
						int otherVal = getCellValue(i, m);
						if (otherVal == 1000) {
							contentCount++;
						} else if (cellVal == otherVal) {
							contentCount++;

							// Only player entries (codes above 10) get a conflict mark; givens are
							// compared but never marked.
							if (grid[i][j] > 10) {
								conflicts[i][j] = 44;
							}
							if (grid[i][m] > 10) {
								conflicts[i][m] = 44;
							}
						}
					}
				} else {
					contentCount++;
				}
			}
		}

		for (int j = 0; j < 9; j++) {
			for (int i = 0; i < 9; i++) {
				int cellVal = getCellValue(i, j);

				if (cellVal != 1000) {
					for (int m = i + 1; m < 9; m++) {
						int otherVal = getCellValue(m, j);
						if (otherVal == 1000) {
							contentCount++;
						} else if (cellVal == otherVal) {
							contentCount++;

							if (grid[i][j] > 10) {
								conflicts[i][j] = 44;
							}
							if (grid[m][j] > 10) {
								conflicts[m][j] = 44;
							}
						}
					}
				} else {
					contentCount++;
				}
			}
		}

		// The running count passes through all nine block checks in turn.
		for (int blockRow = 0; blockRow < 3; blockRow++) {
			for (int blockCol = 0; blockCol < 3; blockCol++) {
				contentCount = countBlockConflicts(contentCount, blockRow,
						blockCol);
			}
		}

		System.out.println("iCount = " + contentCount);

		// With zero the board is solved; the score is written before saveGame so the new time goes
		// into the saved record.
		if (contentCount == 0) {
			recordScore();
			saveGame();
			return true;
		}

		return false;
	}

	/**
	 * Applies the same counting rule as the row and column scans to one 3×3 block. It copies the
	 * block into flat buffers, and 1234 in flagBuf tags the player entries whose coordinates may
	 * need marking. It returns the updated count.
	 */
	private int countBlockConflicts(int contentCount, int blockRow, int blockCol) {
		int iOff = 0;
		int[] rowIdx = new int[9];
		int[] colIdx = new int[9];
		int[] flagBuf = new int[9];
		int[] valBuf = new int[9];

		for (int i = 0 + 3 * blockRow; i < 3 + 3 * blockRow; i++) {
			for (int j = 0 + 3 * blockCol; j < 3 + 3 * blockCol; j++) {
				if (grid[i][j] > 10) {
					flagBuf[iOff] = 1234;
					rowIdx[iOff] = i;
					colIdx[iOff] = j;
				}
				valBuf[iOff] = getCellValue(i, j);
				iOff++;
			}
		}

		for (int m = 0; m < 9; m++) {
			int cellVal = valBuf[m];

			if (cellVal != 1000) {
				for (int n = m + 1; n < 9; n++) {
					int otherVal = valBuf[n];
					if (otherVal == 1000) {
						contentCount++;
					} else if (cellVal == otherVal) {
						contentCount++;

						if (flagBuf[m] == 1234) {
							conflicts[rowIdx[m]][colIdx[m]] = 44;
						}
						if (flagBuf[n] == 1234) {
							conflicts[rowIdx[n]][colIdx[n]] = 44;
						}
					}
				}
			} else {
				contentCount++;
			}
		}

		return contentCount;
	}

	/**
	 * Acts only on a player entry; givens and blanks are left alone. The cell is cleared later,
	 * partway through drawCheckAnimation, and input stays locked until that animation ends.
	 */
	public void eraseCell(Graphics g) {
		if (grid[cursorRow][cursorCol] == 111 || grid[cursorRow][cursorCol] == 222
				|| grid[cursorRow][cursorCol] == 333
				|| grid[cursorRow][cursorCol] == 444
				|| grid[cursorRow][cursorCol] == 555
				|| grid[cursorRow][cursorCol] == 666
				|| grid[cursorRow][cursorCol] == 777
				|| grid[cursorRow][cursorCol] == 888
				|| grid[cursorRow][cursorCol] == 999) {

			// The counter goes up now, although the cell only turns to 99 a few frames later.
			blanksLeft++;
			cursorHidden = true;
			pendingErase = true;
			inputLocked = true;
		}
	}

	/**
	 * Clears only the first four slots of the cursor cell and restarts the shared note slot at 0.
	 */
	public void clearNotes() {
		noteIndex = 0;
		for (int k = 0; k < 4; k++) {
			notes[cursorRow][cursorCol][k] = 0;
		}
	}

	/**
	 * Drops the board, solver arrays, bounceTable and board images. After this the board and
	 * check-animation draw methods, newGame and validateBoard have nothing left to work on, since
	 * they use these fields.
	 */
	public void releaseBoard() {
		blankCols = null;
		grid = null;
		conflicts = null;
		random = null;
		bounceTable = null;
		candidates = null;
		candidateCount = null;
		solution = null;
		rowFilled = null;
		colFilled = null;
		boxFilled = null;
		nextCell = null;
		cellBgImage = null;
		gridSpinImage = null;
		gridBgImage = null;
		blackNumbers = null;
		blueNumbers = null;
		redNumbers = null;
		digitImages = null;
		colonImage = null;
		dashImage = null;
		frame = null;
		frameAlt = null;
		flagFrame = null;
		flagNumbers = null;
		avatarImage = null;
		leftMenuImage = null;
		leftMenuFlag = null;
		leftMenuBg = null;
		checkBgImage = null;
		checkSpinImage = null;
		checkingMsg = null;
		System.gc();
	}

	/**
	 * Drops the images drawn by drawGameOver.
	 */
	public void releaseEndImages() {
		gameOverImage = null;
		baseImage = null;
		backImage = null;
		continueImage = null;
		System.gc();
	}

	/**
	 * Drops the images used by drawEndScreen, slideTitle and drawBigMessage.
	 */
	public void releasePortraitImages() {
		portrait4 = null;
		portrait3 = null;
		portrait2 = null;
		portrait1 = null;
		portrait0 = null;
		baseImage = null;
		titlePassImage = null;
		backImage = null;
		continueImage = null;
		heartBig = null;
		heartSmall = null;
		bigMsgImage = null;
		System.gc();
	}

	/**
	 * Clears the board, notes, cursor and clock, builds a full solution, copies it in as givens,
	 * then blanks cells row by row. The reset above runs before the re-entry guard, so a nested
	 * call still wipes the board even though it skips generation.
	 */
	public void newGame() {
		cursorRow = 0;
		cursorCol = 0;
		grid = new int[9][9];
		conflicts = new int[9][9];
		entering = false;
		notes = new int[9][9][4];
		blanksLeft = 0;

		resetTimer();

		if (inGenerate) {
			return;
		}
		inGenerate = true;

		resetSolver();

		// resetSolver, called from within solveStep on a dead end, sets solvedCount back to zero,
		// so this loop runs until a full 81-cell grid is built without a dead end.
		while (solvedCount < 81) {
			solveStep();
		}

		for (int r = 0; r < 9; r++) {
			for (int c = 0; c < 9; c++) {
				grid[r][c] = solution[r][c];
			}
		}

		// Each row gets blankCount random column picks. With blankCount 5 and picks 2, 7, 2, 0, 4,
		// the row ends up with four blanks. Even at 20 picks, a row can hold at most nine blanks.
		blankCols = new int[blankCount];
		for (int row = 0; row < 9; row++) {
			for (int k = 0; k < blankCount; k++) {
				blankCols[k] = (random.nextInt() >>> 1) % 9;
				grid[row][blankCols[k]] = 99;
			}
		}

		// The true blank total is counted afterwards, because repeated picks make it smaller than
		// 9 × blankCount.
		for (int i = 0; i < 9; i++) {
			for (int j = 0; j < 9; j++) {
				if (grid[i][j] == 99) {
					blanksLeft++;
				}
			}
		}

		System.out.println("iRemainCount = " + blanksLeft);
		inGenerate = false;
	}

	/**
	 * Keys 101..109 store codes 111..999 in the shared slot noteIndex of the cursor cell. Any
	 * other key stores nothing but still moves the slot on.
	 */
	public void addNote(int keyCode) {
		switch (keyCode) {
		case 101:
			notes[cursorRow][cursorCol][noteIndex] = 111;
			break;
		case 102:
			notes[cursorRow][cursorCol][noteIndex] = 222;
			break;
		case 103:
			notes[cursorRow][cursorCol][noteIndex] = 333;
			break;
		case 104:
			notes[cursorRow][cursorCol][noteIndex] = 444;
			break;
		case 105:
			notes[cursorRow][cursorCol][noteIndex] = 555;
			break;
		case 106:
			notes[cursorRow][cursorCol][noteIndex] = 666;
			break;
		case 107:
			notes[cursorRow][cursorCol][noteIndex] = 777;
			break;
		case 108:
			notes[cursorRow][cursorCol][noteIndex] = 888;
			break;
		case 109:
			notes[cursorRow][cursorCol][noteIndex] = 999;
			break;
		}

		// After the fourth note, the slot wraps to 0 and note entry ends.
		noteIndex++;
		if (noteIndex == 4) {
			noteIndex = 0;
			entering = false;
		}
	}

	/**
	 * Only a blank or a player entry can be changed; a given returns at once. Key 105, for
	 * example, stores 555, which getCellValue reads as 4 and drawCell shows as blueNumbers[4]. The
	 * cursor digit is then hidden while the check animation plays.
	 */
	public void setCellValue(int keyCode) {
		if (grid[cursorRow][cursorCol] != 99
				&& grid[cursorRow][cursorCol] != 111
				&& grid[cursorRow][cursorCol] != 222
				&& grid[cursorRow][cursorCol] != 333
				&& grid[cursorRow][cursorCol] != 444
				&& grid[cursorRow][cursorCol] != 555
				&& grid[cursorRow][cursorCol] != 666
				&& grid[cursorRow][cursorCol] != 777
				&& grid[cursorRow][cursorCol] != 888
				&& grid[cursorRow][cursorCol] != 999) {
			return;
		}
		// Only filling a blank lowers the count; replacing one entry with another leaves it as it
		// is.
		if (grid[cursorRow][cursorCol] == 99 && keyCode >= 101
				&& keyCode <= 109) {
			blanksLeft--;
		}
		cursorHidden = true;
		inputLocked = true;

		switch (keyCode) {
		case 101:
			grid[cursorRow][cursorCol] = 111;
			break;
		case 102:
			grid[cursorRow][cursorCol] = 222;
			break;
		case 103:
			grid[cursorRow][cursorCol] = 333;
			break;
		case 104:
			grid[cursorRow][cursorCol] = 444;
			break;
		case 105:
			grid[cursorRow][cursorCol] = 555;
			break;
		case 106:
			grid[cursorRow][cursorCol] = 666;
			break;
		case 107:
			grid[cursorRow][cursorCol] = 777;
			break;
		case 108:
			grid[cursorRow][cursorCol] = 888;
			break;
		case 109:
			grid[cursorRow][cursorCol] = 999;
			break;
		}

		// The new value drops this cell's conflict mark until the next validateBoard, and clears
		// its notes.
		conflicts[cursorRow][cursorCol] = 0;
		clearNotes();
	}

	/**
	 * Writes the 20 score strings row by row, then the four bigPass flags, each followed by a
	 * comma, and ends with "END". loadState reads tokens in the same order and ignores the
	 * trailer, so a score string must not contain a comma.
	 */
	private static String encodeState() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 5; j++) {
				sb.append(scores[i][j]);
				sb.append(',');
			}
		}
		for (int i = 0; i < 4; i++) {
			sb.append(bigPass[i]);
			sb.append(',');
		}
		sb.append("END");
		return sb.toString();
	}

	// Picks the empty cell with the fewest remaining candidates; restarts
	// generation when an empty cell has none left.
	private void findMinCandidateCell() {
		// Scans row-major and takes a cell only when it has strictly fewer live candidates, so
		// ties go to the first cell found. A cell with no removals has 9 live candidates, which
		// never beats the starting 9; on the first scan after a reset, the random nextCell
		// therefore stands.
		for (int r = 0; r < 9; r++) {
			for (int c = 0; c < 9; c++) {
				// An empty cell with all nine candidates removed cannot be filled, so the whole
				// grid is restarted.
				if (candidateCount[r][c] > 8 && solution[r][c] == 9) {
					resetSolver();
					return;
				}
				if (solution[r][c] == 9 && candidateCount[r][c] <= 8
						&& 9 - candidateCount[r][c] < minCandidates) {
					minCandidates = 9 - candidateCount[r][c];
					nextCell[0] = r;
					nextCell[1] = c;
				}
			}
		}

		// If the scan chose the cell just filled, the row is nudged down by one (except on the
		// last row); solveStep then skips if that cell is filled too.
		if (nextCell[0] == cellRow && nextCell[1] == cellCol && cellRow < 8) {
			nextCell[0]++;
		}
		minCandidates = 9;
	}

	/**
	 * blankCount comes out as 5·(chapter − 1) + round; for example, chapter 2, round 3 gives 8.
	 */
	public void setupLevel() {
		int iLevelCount[][] = { { 1, 2, 3, 4, 5 }, { 6, 7, 8, 9, 10 },
				{ 11, 12, 13, 14, 15 }, { 16, 17, 18, 19, 20 } };
		blankCount = iLevelCount[chapter - 1][round - 1];
	}

	// Player entries (111..999) map back to 0..8, blanks (99) to 1000
	private int getCellValue(int row, int col) {
		int cellVal;
		switch (grid[row][col]) {
		case 111:
			cellVal = 0;
			break;
		case 222:
			cellVal = 1;
			break;
		case 333:
			cellVal = 2;
			break;
		case 444:
			cellVal = 3;
			break;
		case 555:
			cellVal = 4;
			break;
		case 666:
			cellVal = 5;
			break;
		case 777:
			cellVal = 6;
			break;
		case 888:
			cellVal = 7;
			break;
		case 999:
			cellVal = 8;
			break;
		case 99:
			cellVal = 1000;
			break;
		default:
			// Givens pass through as 0..8, the same scale the entry codes map to, so a given and
			// an entry of the same digit compare equal.
			cellVal = grid[row][col];
			break;
		}
		return cellVal;
	}

	/**
	 * Marks every cell empty, with all nine candidates live and in order 0..8. It clears the
	 * counters and chooses a random cell for the first placement.
	 */
	private void resetSolver() {
		for (int r = 0; r < 9; r++) {
			for (int c = 0; c < 9; c++) {
				for (int k = 0; k < 9; k++) {
					candidates[r][c][k] = k;
				}
				solution[r][c] = 9;
				candidateCount[r][c] = 0;
			}
			rowFilled[r] = 0;
			colFilled[r] = 0;
			boxFilled[r] = 0;
		}
		nextCell[0] = randomInt(9);
		nextCell[1] = randomInt(9);
		cellRow = 0;
		cellCol = 0;
		candidate = 0;
		stepPlaced = 0;
		minCandidates = 9;
		solvedCount = 0;
	}

	/**
	 * Clears only the shown digits; tickCount keeps its partial second.
	 */
	private void resetTimer() {
		minuteTens = 0;
		minuteOnes = 0;
		secondTens = 0;
		secondOnes = 0;
	}

	public boolean isBlankCell() {
		if (grid[cursorRow][cursorCol] == 99) {
			return true;
		}
		return false;
	}

	/**
	 * Reads record 1 only when the store holds exactly one record. If the store is missing,
	 * openRecordStore with false throws; the exception is printed and the data stays empty. It
	 * returns false on empty data, and otherwise parses the data into scores and bigPass.
	 */
	public static boolean loadGame() {
		String gameData = "";

		try {
			RecordStore rs = RecordStore.openRecordStore("GirlSudoku", false);
			if (rs.getNumRecords() == 1) {
				byte[] recordBuffer = rs.getRecord(1);
				gameData = new String(recordBuffer);
			}
			rs.closeRecordStore();
			rs = null;
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		System.out.println("LOAD -> gameData = " + gameData);

		if (gameData.equals("")) {
			return false;
		} else {
			loadState(gameData);
			return true;
		}
	}

	/**
	 * All images load in one try block, so the first failure skips every image after it.
	 */
	private void loadBoardImages() {
		try {
			gridBgImage = Image.createImage("/Grid_MuWen.png");
			gridSpinImage = Image.createImage("/Grid_MuWen_Zhuan.png");
			cellBgImage = Image.createImage("/Grid_BG_Black.png");

			numberSheetBlack = Image.createImage("/Number_1_Black.png");
			numberSheetBlue = Image.createImage("/Number_1_Blue.png");
			numberSheetRed = Image.createImage("/Number_1_Red.png");

			timeNumberImage = Image.createImage("/TimeNumber.png");
			colonImage = Image.createImage("/MaoHao.png");
			dashImage = Image.createImage("/HengGang.png");

			frame = Image.createImage("/Frame_1.png");
			frameAlt = Image.createImage("/Frame_2.png");
			flagFrame = Image.createImage("/Flag_Frame.png");
			flagNumbers = Image.createImage("/Flag_Number.png");

			// The avatar file name depends on chapter, so the constructor sets chapter before this
			// call.
			avatarImage = Image.createImage("/mm" + chapter + "_Touxiang.png");
			leftMenuImage = Image.createImage("/LeftMenu.png");
			leftMenuFlag = Image.createImage("/LeftMenu_Flag.png");
			leftMenuBg = Image.createImage("/LeftMenu_bg.png");

			checkBgImage = Image.createImage("/Check_bg.png");
			checkSpinImage = Image.createImage("/Check_Zhuan.png");
			checkingMsg = Image.createImage("/Msg_Checking.png");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Loads the images for drawGameOver; releaseEndImages drops them again.
	 */
	public void loadEndImages() {
		try {
			gameOverImage = Image.createImage("/GameOver.png");
			baseImage = Image.createImage("/Base.png");
			backImage = Image.createImage("/Back.png");
			continueImage = Image.createImage("/Continue.png");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Loads the five portrait layers for the current chapter, plus the end-screen extras.
	 */
	public void loadPortraitImages() {
		try {
			portrait0 = Image.createImage("/mm" + chapter + "_0.png");
			portrait1 = Image.createImage("/mm" + chapter + "_1.png");
			portrait2 = Image.createImage("/mm" + chapter + "_2.png");
			portrait3 = Image.createImage("/mm" + chapter + "_3.png");
			portrait4 = Image.createImage("/mm" + chapter + "_4.png");
			baseImage = Image.createImage("/Base.png");
			titlePassImage = Image.createImage("/Title_Pass.png");
			backImage = Image.createImage("/Back.png");
			continueImage = Image.createImage("/Continue.png");
			heartBig = Image.createImage("/Heart_b.png");
			heartSmall = Image.createImage("/Heart_s.png");
			bigMsgImage = Image.createImage("/BigMsg.png");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Wraps at the edges; for example, Left from column 0 moves to column 8.
	 */
	public void moveCursor(int keyCode) {
		if (entering) {
			return;
		}

		switch (keyCode) {
		case KeyCodes.ACTION_UP:
			if (cursorRow == 0) {
				cursorRow = 8;
			} else {
				cursorRow--;
			}
			break;
		case KeyCodes.ACTION_DOWN:
			if (cursorRow == 8) {
				cursorRow = 0;
			} else {
				cursorRow++;
			}
			break;
		case KeyCodes.ACTION_LEFT:
			if (cursorCol == 0) {
				cursorCol = 8;
			} else {
				cursorCol--;
			}
			break;
		case KeyCodes.ACTION_RIGHT:
			if (cursorCol == 8) {
				cursorCol = 0;
			} else {
				cursorCol++;
			}
			break;
		}
	}

	/**
	 * Five menu rows, wrapping from 0 up to 4 and from 4 down to 0.
	 */
	public void moveMenuSelection(int keyCode) {
		if (keyCode == KeyCodes.ACTION_UP) {
			menuSelection--;
			if (menuSelection == -1) {
				menuSelection = 4;
			}
		} else if (keyCode == KeyCodes.ACTION_DOWN) {
			menuSelection++;
			if (menuSelection == 5) {
				menuSelection = 0;
			}
		}
	}

	/**
	 * The background and buttons are drawn every call; the banner appears only on every other
	 * call, through bannerFlag.
	 */
	public void drawGameOver(Graphics g) {
		g.drawImage(baseImage, 0, 0, 0);
		g.drawImage(continueImage, 31, 277, 0);
		g.drawImage(backImage, 178, 278, 0);

		if (bannerFlag) {
			g.drawImage(gameOverImage, 48, 121, 0);
			bannerFlag = false;
		} else {
			bannerFlag = true;
		}
	}

	public void drawBigMessage(Graphics g) {
		if (bannerFlag) {
			g.drawImage(bigMsgImage, 64, 273, 0);
			bannerFlag = false;
		} else {
			bannerFlag = true;
		}
	}

	/**
	 * Stores the time as "MM:SS", e.g. "03:07", for the current chapter and round. Round 5 also
	 * marks the chapter as cleared.
	 */
	private void recordScore() {
		scores[chapter - 1][round - 1] = "" + minuteTens + minuteOnes + ":" + secondTens
				+ secondOnes;
		if (round == 5) {
			bigPass[chapter - 1] = 1;
		}
	}

	/**
	 * The unsigned shift clears the sign bit, so the modulo yields 0..range − 1. A range below 1
	 * returns 0.
	 */
	private int randomInt(int range) {
		if (range < 1) {
			return 0;
		}
		return (rng.nextInt() >>> 1) % range;
	}

	/**
	 * Fills the cell with its chosen candidate and counts it. The value is then removed from every
	 * live list in the same row, column and block.
	 */
	private void placeValue(int row, int col, int index) {
		solution[row][col] = candidates[row][col][index];
		solvedCount++;
		candidateCount[row][col] = 8;

		eliminateFromRow(row, solution[row][col]);
		eliminateFromColumn(col, solution[row][col]);
		// Example: row 4, column 7 gives box (4/3)·3 + 7/3 = 5.
		eliminateFromBox((row / 3) * 3 + col / 3,
				solution[row][col]);
	}

	/**
	 * For each cell in the row, it searches the live prefix for value and swaps it into the last
	 * live slot (8 − count), then grows count. With count 0 and the value at index 2, index 2
	 * takes index 8's value, index 8 takes value, and the live range shrinks to 0..7.
	 */
	private void eliminateFromRow(int row, int value) {
		for (int c = 0; c < 9; c++) {
			for (int k = 0; k < 9 - candidateCount[row][c]; k++) {
				if (candidates[row][c][k] == value) {
					candidates[row][c][k] = candidates[row][c][8 - candidateCount[row][c]];
					candidates[row][c][8 - candidateCount[row][c]] = value;
					candidateCount[row][c]++;
					break;
				}
			}
		}
	}

	private void eliminateFromColumn(int col, int value) {
		for (int r = 0; r < 9; r++) {
			for (int k = 0; k < 9 - candidateCount[r][col]; k++) {
				if (candidates[r][col][k] == value) {
					candidates[r][col][k] = candidates[r][col][8 - candidateCount[r][col]];
					candidates[r][col][8 - candidateCount[r][col]] = value;
					candidateCount[r][col]++;
					break;
				}
			}
		}
	}

	/**
	 * Box b covers rows (b/3)·3 + n/3 and columns (b%3)·3 + n%3. For b = 5, that is rows 3..5 and
	 * columns 6..8.
	 */
	private void eliminateFromBox(int boxIndex, int value) {
		int br = 0;
		int bc = 0;
		for (int n = 0; n < 9; n++) {
			br = (boxIndex / 3) * 3 + n / 3;
			bc = (boxIndex % 3) * 3 + n % 3;
			for (int k = 0; k < 9 - candidateCount[br][bc]; k++) {
				if (candidates[br][bc][k] == value) {
					candidates[br][bc][k] = candidates[br][bc][8 - candidateCount[br][bc]];
					candidates[br][bc][8 - candidateCount[br][bc]] = value;
					candidateCount[br][bc]++;
					break;
				}
			}
		}
	}

	/**
	 * Creates the store if it is missing, then adds the first record or overwrites record 1, so
	 * the store holds a single record, as loadGame expects. Failures are only printed.
	 */
	public static void saveGame() {
		String gameData = encodeState();
		System.out.println("SAVE -> gameData = " + gameData);

		try {
			RecordStore rs = RecordStore
					.openRecordStore("GirlSudoku", true);

			byte data[] = gameData.getBytes();

			// An empty store needs addRecord; after that, setRecord(1, …) replaces the same
			// record.
			if (rs.getNumRecords() == 0) {
				rs.addRecord(data, 0, data.length);
			} else {
				rs.setRecord(1, data, 0, data.length);
			}

			rs.closeRecordStore();
			rs = null;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * drawBoard calls this after drawCell, so the red digit covers the blue one in a marked cell.
	 */
	private void drawConflictMark(Graphics g, int row, int col, int px, int py) {
		if (conflicts[row][col] != 44) {
			return;
		}

		switch (grid[row][col]) {
		case 111:
			g.drawImage(redNumbers[0], px, py, 0);
			break;
		case 222:
			g.drawImage(redNumbers[1], px, py, 0);
			break;
		case 333:
			g.drawImage(redNumbers[2], px, py, 0);
			break;
		case 444:
			g.drawImage(redNumbers[3], px, py, 0);
			break;
		case 555:
			g.drawImage(redNumbers[4], px, py, 0);
			break;
		case 666:
			g.drawImage(redNumbers[5], px, py, 0);
			break;
		case 777:
			g.drawImage(redNumbers[6], px, py, 0);
			break;
		case 888:
			g.drawImage(redNumbers[7], px, py, 0);
			break;
		case 999:
			g.drawImage(redNumbers[8], px, py, 0);
			break;
		}
	}

	/**
	 * The incoming px and py are replaced by four quadrant positions (−2 or +8 px across, 0 or +11
	 * px down). These use blockOffsetX/Y, which drawBoard has just set for this cell.
	 */
	private void drawNotes(Graphics g, int row, int col, int px, int py) {
		for (int k = 0; k < 4; k++) {
			switch (k) {
			case 0:
				px = boardX + 24 * col + blockOffsetX - 2;
				py = boardY + 24 * row + blockOffsetY - 0;
				break;
			case 1:
				px = boardX + 24 * col + blockOffsetX + 8;
				py = boardY + 24 * row + blockOffsetY - 0;
				break;
			case 2:
				px = boardX + 24 * col + blockOffsetX - 2;
				py = boardY + 24 * row + blockOffsetY + 11;
				break;
			case 3:
				px = boardX + 24 * col + blockOffsetX + 8;
				py = boardY + 24 * row + blockOffsetY + 11;
				break;
			}

			switch (notes[row][col][k]) {
			case 111:
				g.drawImage(noteImages[0], px, py, 0);
				break;
			case 222:
				g.drawImage(noteImages[1], px, py, 0);
				break;
			case 333:
				g.drawImage(noteImages[2], px, py, 0);
				break;
			case 444:
				g.drawImage(noteImages[3], px, py, 0);
				break;
			case 555:
				g.drawImage(noteImages[4], px, py, 0);
				break;
			case 666:
				g.drawImage(noteImages[5], px, py, 0);
				break;
			case 777:
				g.drawImage(noteImages[6], px, py, 0);
				break;
			case 888:
				g.drawImage(noteImages[7], px, py, 0);
				break;
			case 999:
				g.drawImage(noteImages[8], px, py, 0);
				break;
			}
		}
	}

	/**
	 * Blue entries are drawn except in one case: the cursor cell during a new entry's check
	 * animation (cursorHidden true and pendingErase false). That way the digit appears once the
	 * spin ends.
	 */
	private void drawCell(Graphics g, int row, int col, int px, int py) {
		switch (grid[row][col]) {
		case 111:
			if (!cursorHidden || pendingErase
					|| row != cursorRow
					|| col != cursorCol) {
				g.drawImage(blueNumbers[0], px, py, 0);
			}
			break;
		case 222:
			if (!cursorHidden || pendingErase
					|| row != cursorRow
					|| col != cursorCol) {
				g.drawImage(blueNumbers[1], px, py, 0);
			}
			break;
		case 333:
			if (!cursorHidden || pendingErase
					|| row != cursorRow
					|| col != cursorCol) {
				g.drawImage(blueNumbers[2], px, py, 0);
			}
			break;
		case 444:
			if (!cursorHidden || pendingErase
					|| row != cursorRow
					|| col != cursorCol) {
				g.drawImage(blueNumbers[3], px, py, 0);
			}
			break;
		case 555:
			if (!cursorHidden || pendingErase
					|| row != cursorRow
					|| col != cursorCol) {
				g.drawImage(blueNumbers[4], px, py, 0);
			}
			break;
		case 666:
			if (!cursorHidden || pendingErase
					|| row != cursorRow
					|| col != cursorCol) {
				g.drawImage(blueNumbers[5], px, py, 0);
			}
			break;
		case 777:
			if (!cursorHidden || pendingErase
					|| row != cursorRow
					|| col != cursorCol) {
				g.drawImage(blueNumbers[6], px, py, 0);
			}
			break;
		case 888:
			if (!cursorHidden || pendingErase
					|| row != cursorRow
					|| col != cursorCol) {
				g.drawImage(blueNumbers[7], px, py, 0);
			}
			break;
		case 999:
			if (!cursorHidden || pendingErase
					|| row != cursorRow
					|| col != cursorCol) {
				g.drawImage(blueNumbers[8], px, py, 0);
			}
			break;
		case 99:
			break;
		// Givens index blackNumbers directly with their value 0..8.
		default:
			g.drawImage(blackNumbers[grid[row][col]], px, py, 0);
			break;
		}
	}

	/**
	 * Only on a blank cell: it marks the quadrant where the next note will go, chosen by
	 * noteIndex, with a blink of two calls on and two off.
	 */
	private void drawHighlight(Graphics g) {
		int px = 0;
		int py = 0;

		if (grid[cursorRow][cursorCol] != 99) {
			return;
		}

		updateCursorOffsets();
		// The quadrant offsets of 2 and 13 px match the four note positions in drawNotes.
		switch (noteIndex) {
		case 0:
			px = cursorOriginX + 2 + 24 * cursorCol + cursorBlockX;
			py = cursorOriginY + 3 + 24 * cursorRow + cursorBlockY;
			break;
		case 1:
			px = cursorOriginX + 13 + 24 * cursorCol + cursorBlockX;
			py = cursorOriginY + 3 + 24 * cursorRow + cursorBlockY;
			break;
		case 2:
			px = cursorOriginX + 2 + 24 * cursorCol + cursorBlockX;
			py = cursorOriginY + 13 + 24 * cursorRow + cursorBlockY;
			break;
		case 3:
			px = cursorOriginX + 13 + 24 * cursorCol + cursorBlockX;
			py = cursorOriginY + 13 + 24 * cursorRow + cursorBlockY;
			break;
		}

		if (highlightOn) {
			g.drawImage(flagFrame, px, py, 0);
			blinkCount++;
			if (blinkCount == 2) {
				blinkCount = 0;
				highlightOn = false;
			}
		} else {
			blinkCount++;
			if (blinkCount == 2) {
				blinkCount = 0;
				highlightOn = true;
			}
		}
	}

	/**
	 * Alternates between the two frame images on each call; the second is drawn 2 px lower and
	 * further right.
	 */
	private void drawCursorFrame(Graphics g) {
		updateCursorOffsets();
		int px = cursorOriginX + 24 * cursorCol + cursorBlockX;
		int py = cursorOriginY + 24 * cursorRow + cursorBlockY;

		if (blinkFlag) {
			g.drawImage(frame, px, py, 0);
			blinkFlag = false;
		} else {
			g.drawImage(frameAlt, px + 2, py + 2, 0);
			blinkFlag = true;
		}
	}

	/**
	 * The marker row is y = 116 + 20·selection, e.g. 156 for row 2.
	 */
	public void drawMenu(Graphics g) {
		int y = 116 + 10 + menuSelection * 20 - 10;
		menuShown = true;

		for (int col = 0; col < 12; col++) {
			for (int row = 0; row < 16; row++) {
				g.drawImage(leftMenuBg, col * 20, row * 20, 0);
			}
		}

		g.drawImage(leftMenuImage, 26, 79, 0);
		g.setClip(75, y, 9, 9);
		g.drawImage(leftMenuFlag, 75, y, 0);
		// The image is drawn 9 px left of this clip, so the clip shows its second 9-pixel column.
		g.setClip(156, y + 8, 9, 9);
		g.drawImage(leftMenuFlag, 147, y + 8, 0);
	}

	/**
	 * setBlockOffsets must come first for each cell, because drawNotes reads the block offsets
	 * rather than the px and py passed in.
	 */
	private void drawBoard(Graphics g) {
		for (int r = 0; r < 9; r++) {
			for (int c = 0; c < 9; c++) {
				setBlockOffsets(r, c);
				int px = boardX + 24 * c + blockOffsetX;
				int py = boardY + 24 * r + blockOffsetY;
				drawCell(g, r, c, px, py);
				drawConflictMark(g, r, c, px, py);
				drawNotes(g, r, c, px, py);
			}
		}
	}

	/**
	 * Draws the chapter portrait with fewer layers as the round rises. Round 1 shows all five
	 * layers, and round 5 only the base plus three blinking hearts. It returns true only on the
	 * call where the title slide ends.
	 */
	public boolean drawEndScreen(Graphics g) {
		int i = chapter - 1;
		int offsets[][] = {
				{ 47, 137, 49, 56, 3, 140, 18, 34, 54, 35 },
				{ 73, 118, 42, 71, 74, 165, 21, 65, 38, 35 },
				{ 59, 93, 26, 48, 51, 116, 18, 46, 54, 35 },
				{ 33, 150, 25, 77, 24, 146, 18, 64, 61, 35 } };
		int hearts[][] = { { 117, 112, 153, 99, 121, 224 },
				{ 85, 169, 133, 156, 133, 156 },
				{ 75, 131, 75, 131, 155, 170 },
				{ 97, 135, 131, 140, 110, 206 } };
		// Columns 8 and 9 anchor the base portrait; columns 0..7 are x,y offsets for layers 1..4.
		int personX = offsets[i][8];
		int personY = offsets[i][9];

		g.drawImage(baseImage, 0, 0, 0);
		g.drawImage(titlePassImage, 82, 5, 0);

		// Rounds 4 and 5 switch between small hearts and big hearts shifted 2 px up and left,
		// using the shared blinkFlag.
		switch (round) {
		case 1:
			g.drawImage(portrait0, personX, personY, 0);
			g.drawImage(portrait1, personX + offsets[i][0],
					personY + offsets[i][1], 0);
			g.drawImage(portrait2, personX + offsets[i][2],
					personY + offsets[i][3], 0);
			g.drawImage(portrait3, personX + offsets[i][4],
					personY + offsets[i][5], 0);
			g.drawImage(portrait4, personX + offsets[i][6],
					personY + offsets[i][7], 0);
			break;
		case 2:
			g.drawImage(portrait0, personX, personY, 0);
			g.drawImage(portrait1, personX + offsets[i][0],
					personY + offsets[i][1], 0);
			g.drawImage(portrait2, personX + offsets[i][2],
					personY + offsets[i][3], 0);
			g.drawImage(portrait3, personX + offsets[i][4],
					personY + offsets[i][5], 0);
			break;
		case 3:
			g.drawImage(portrait0, personX, personY, 0);
			g.drawImage(portrait1, personX + offsets[i][0],
					personY + offsets[i][1], 0);
			g.drawImage(portrait2, personX + offsets[i][2],
					personY + offsets[i][3], 0);
			break;
		case 4:
			g.drawImage(portrait0, personX, personY, 0);
			g.drawImage(portrait1, personX + offsets[i][0],
					personY + offsets[i][1], 0);
			if (blinkFlag) {
				g.drawImage(heartSmall, hearts[i][0], hearts[i][1], 0);
				g.drawImage(heartSmall, hearts[i][2], hearts[i][3], 0);
				blinkFlag = false;
			} else {
				g.drawImage(heartBig, hearts[i][0] - 2, hearts[i][1] - 2, 0);
				g.drawImage(heartBig, hearts[i][2] - 2, hearts[i][3] - 2, 0);
				blinkFlag = true;
			}
			break;
		case 5:
			g.drawImage(portrait0, personX, personY, 0);
			if (blinkFlag) {
				g.drawImage(heartSmall, hearts[i][0], hearts[i][1], 0);
				g.drawImage(heartSmall, hearts[i][2], hearts[i][3], 0);
				g.drawImage(heartSmall, hearts[i][4], hearts[i][5], 0);
				blinkFlag = false;
			} else {
				g.drawImage(heartBig, hearts[i][0] - 2, hearts[i][1] - 2, 0);
				g.drawImage(heartBig, hearts[i][2] - 2, hearts[i][3] - 2, 0);
				g.drawImage(heartBig, hearts[i][4] - 2, hearts[i][5] - 2, 0);
				blinkFlag = true;
			}
			break;
		}

		if (!endScreenShown) {
			g.drawImage(continueImage, 31, 277, 0);
			g.drawImage(backImage, 178, 278, 0);
		}

		// Once endScreenShown is set, input stays locked until slideTitle finishes; before that,
		// input is unlocked on every call.
		if (endScreenShown) {
			if (slideTitle(g)) {
				drawBigMessage(g);
				inputLocked = false;
				return true;
			}
		} else {
			inputLocked = false;
		}

		return false;
	}

	/**
	 * The order below matters: drawCheckAnimation paints the cursor cell before drawBoard, so the
	 * digits land on top of the spin frame, and the note highlight is drawn last.
	 */
	public void drawGame(Graphics g) {
        // 绘制游戏背景
        g.drawImage(gridBgImage, 0, 0, 0);

        // 绘制剩余空格数
        int remainTens = blanksLeft / 10;
        int remainOnes = blanksLeft % 10;
        // Two digits are enough, since a board has at most 81 blanks.
        g.drawImage(digitImages[remainTens], 144, 235, 0);
        g.drawImage(digitImages[remainOnes], 156, 235, 0);

        // 绘制章节和回合
        g.drawImage(digitImages[chapter], 72, 256, 0);
        g.drawImage(dashImage, 90, 261, 0);
        g.drawImage(digitImages[round], 104, 256, 0);

        // 绘制光标
        if (!entering) {
            drawCursorFrame(g);
        }

        // 绘制时间
        drawTimer(g);

        // 绘制头像
        g.drawImage(avatarImage, 186, 231, 0);

        // 绘制单元格检查动画
        if (cursorHidden && drawCheckAnimation(g)) {
            // Once the five-step check animation ends, the cursor shows again and input is
            // accepted.
            cursorHidden = false;
            inputLocked = false;
        }

        // 绘制数独板
        drawBoard(g);

        // 如果正在输入，绘制高亮
        if (entering) {
            drawHighlight(g);
        }
	}

	/**
	 * The clock advances one second for every 10 calls, rolling each digit over (10 seconds to
	 * tens, 6 tens to a minute).
	 */
	private void drawTimer(Graphics g) {
		drawTimeDigits(g);
		tickCount++;

		if (tickCount == 10) {
			tickCount = 0;
			secondOnes++;

			if (secondOnes == 10) {
				secondOnes = 0;
				secondTens++;

				if (secondTens == 6) {
					secondTens = 0;
					minuteOnes++;

					if (minuteOnes == 10) {
						minuteOnes = 0;
						minuteTens++;

						// When the count passes 99:59, gameOver is set and the clock restarts at
						// 00:00.
						if (minuteTens == 10) {
							gameOver = true;
							resetTimer();
						}
					}
				}
			}
		}
	}

	/**
	 * Positions are fixed: the minutes at x 41 and 53, the colon at 65, and the seconds at 72 and
	 * 84.
	 */
	private void drawTimeDigits(Graphics g) {
		g.drawImage(digitImages[minuteTens], 41, 235, 0);
		g.drawImage(digitImages[minuteOnes], 53, 235, 0);
		g.drawImage(colonImage, 65, 237, 0);
		g.drawImage(digitImages[secondTens], 72, 235, 0);
		g.drawImage(digitImages[secondOnes], 84, 235, 0);
	}

	/**
	 * Five calls show spin rows 1, 2, 3, 2, 1 in the cursor cell, and the fifth call resets
	 * checkStep and returns true. A pending erase turns the cell to 99 on the second call.
	 */
	private boolean drawCheckAnimation(Graphics g) {
		updateCursorOffsets();
		int px = cursorOriginX + 1 + 24 * cursorCol + cursorBlockX;
		int py = cursorOriginY + 1 + 24 * cursorRow + cursorBlockY;

		g.setClip(px, py, 22, 22);
		g.drawImage(cellBgImage, px, py, 0);
		// The sheet is drawn 22 px up per cursorFrame and left by the block padding, so the 22×22
		// clip shows a single frame.
		g.drawImage(gridSpinImage, px - cursorBlockPad, py - 22
				* cursorFrame, 0);
		// Resets the clip to the full 240×320 screen so that the board drawn next is not cut down
		// to this cell.
		g.setClip(0, 0, 240, 320);

		switch (checkStep) {
		case 0:
			cursorFrame = 2;
			break;
		case 1:
			if (pendingErase) {
				pendingErase = false;
				// The deferred erase from eraseCell happens mid-animation, so the digit
				// disappears while the spin frame covers the cell.
				grid[cursorRow][cursorCol] = 99;
			}
			cursorFrame = 3;
			break;
		case 2:
			cursorFrame = 2;
			break;
		case 3:
			cursorFrame = 1;
			break;
		case 4:
			checkStep = 0;
			return true;
		}
		checkStep++;
		return false;
	}

	/**
	 * Reads comma-ended tokens in encodeState's order: 20 score strings, then four integers.
	 * tokenStart always sits just past the previous comma.
	 */
	private static void loadState(String data) {
		int pos = 0;
		int tokenStart = 0;
		String token = "";

		for (int row = 0; row < 4; row++) {
			for (int col = 0; col < 5; col++) {
				pos = data.indexOf(",", pos);
				token = data.substring(tokenStart, pos);
				scores[row][col] = token;
				System.out.println("arrScore[i][j] = " + scores[row][col]);
				tokenStart = ++pos;
			}
		}

		for (int i = 0; i < 4; i++) {
			pos = data.indexOf(",", pos);
			token = data.substring(tokenStart, pos);
			// A non-numeric token makes parseInt throw NumberFormatException, which nothing here
			// catches.
			bigPass[i] = Integer.parseInt(token);
			System.out.println("arrBigPass[i] = " + bigPass[i]);
			tokenStart = ++pos;
		}
	}

	/**
	 * Cuts nine 15×19 tiles from each sheet at x = 15·i. It must run after loadBoardImages,
	 * because it then drops the sheets.
	 */
	public void loadNumberImages() {
		for (int i = 0; i < 9; i++) {
			blackNumbers[i] = Image.createImage(numberSheetBlack, i * 15, 0,
					15, 19, 0);
		}
		for (int i = 0; i < 9; i++) {
			blueNumbers[i] = Image.createImage(numberSheetBlue, i * 15, 0, 15,
					19, 0);
		}
		for (int i = 0; i < 9; i++) {
			redNumbers[i] = Image.createImage(numberSheetRed, i * 15, 0, 15, 19,
					0);
		}
		// The sheets are released once cut, so this method only has sheets to work with after
		// loadBoardImages has run again.
		numberSheetBlack = null;
		numberSheetBlue = null;
		numberSheetRed = null;
	}

	/**
	 * Cuts ten 11×14 clock digits and nine 8×8 note digits, then drops both sheets.
	 */
	private void loadDigitImages() {
		for (int i = 0; i < 10; i++) {
			digitImages[i] = Image.createImage(timeNumberImage, i * 11, 0, 11,
					14, 0);
		}
		for (int i = 0; i < 9; i++) {
			noteImages[i] = Image.createImage(flagNumbers, i * 8, 0, 8, 8, 0);
		}
		timeNumberImage = null;
		flagNumbers = null;
	}
}
