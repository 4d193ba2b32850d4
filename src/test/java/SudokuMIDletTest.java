/*
 * Drives the running MIDlet screen by screen with key presses and checks the screens' private
 * state, which Phone reads and writes by reflection. The tests run in name order on the single
 * shared canvas, so each one starts on the main menu where the one before left it, and t14 ends
 * the MIDlet. Keys are handled and screens change on the game's own loop, so most steps poll
 * fields such as screenState, subState and inputLocked rather than sleeping. The helpers at the
 * bottom chain these waits into bigger moves: reaching a screen, opening a menu entry, starting a
 * chapter, and filling or checking the board.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * One test per job of the game, each driven through the running MIDlet with the phone's keys.
 * They run in name order on the one canvas, each starting and ending on the main menu; Exit is
 * last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SudokuMIDletTest {
    /**
     * Shared by every test and helper, and set once before the first test.
     */
    private static MainCanvas canvas;

    @BeforeClass
    public static void startPhone() throws Exception {
        // Phone.start launches the emulator only once per JVM, so this class and SudokuRulesTest
        // work on the same canvas.
        canvas = Phone.start();
    }

    @Test
    public void t01_startAndTitle() throws Exception {
        assertTrue(canvas.isShown());
        // On the first run the phone may still show the logo, so this waits for the start-up title
        // to finish before the title is started again below.
        Phone.waitFor("logo over", () -> screen() != KeyCodes.SCREEN_TITLE
                || !((TitleScreen) Phone.get(canvas, "titleScreen")).needsInit);
        // Starting the title again brings the logo back, so the right soft press that follows
        // lands while the logo is still showing.
        final TitleScreen title = enterTitle();
        Phone.press(KeyCodes.KEY_RIGHT_SOFT);
        Phone.waitFor("title drawn", () -> !title.needsInit);
        // An ignored key changes no field that could be waited on, so a fixed pause gives the loop
        // time to run before the screen is checked.
        Thread.sleep(300);
        assertEquals("a key during the logo is ignored", KeyCodes.SCREEN_TITLE, screen());

        // Right soft on the title opens the menu with music off, so no player is held.
        Phone.press(KeyCodes.KEY_RIGHT_SOFT);
        waitScreen(KeyCodes.SCREEN_MENU, "menuScreen");
        assertFalse(TitleScreen.musicOn);
        assertNull(notifier().player);

        final TitleScreen again = enterTitle();
        Phone.waitFor("title drawn", () -> !again.needsInit);
        // Key 53 is the phone's 5 key. On the title it opens the menu with music on and a player
        // prepared.
        Phone.press(53);
        waitScreen(KeyCodes.SCREEN_MENU, "menuScreen");
        assertTrue(TitleScreen.musicOn);
        assertNotNull(notifier().player);
    }

    @Test
    public void t02_mainMenu() throws Exception {
        final MenuScreen menu = (MenuScreen) Phone.get(canvas, "menuScreen");
        // Starting from entry 0: left wraps to the last entry, 5; the 6 key (54) wraps forward to
        // 0; the 4 key (52) goes back to 5; then right steps through 0, 1 and 2.
        int[] keys = { KeyCodes.KEY_LEFT, 54, 52, KeyCodes.KEY_RIGHT, KeyCodes.KEY_RIGHT,
                KeyCodes.KEY_RIGHT };
        int[] expected = { 5, 0, 5, 0, 1, 2 };
        moveMenu(0);
        for (int i = 0; i < keys.length; i++) {
            listKey(keys[i]);
            assertEquals(expected[i], menu.selectedIndex);
        }
        // Entry 2 opens the photo screen, and right soft returns to the menu.
        Phone.press(KeyCodes.KEY_SELECT);
        waitScreen(KeyCodes.SCREEN_PHOTO, "photoScreen");
        Phone.press(KeyCodes.KEY_RIGHT_SOFT);
        waitScreen(KeyCodes.SCREEN_MENU, "menuScreen");
    }

    @Test
    public void t03_stageSelect() throws Exception {
        // With no passes saved, the stage list holds only the first chapter, so right stays at
        // index 0.
        Phone.clearStore();
        openMenuEntry(0);
        waitScreen(KeyCodes.SCREEN_LEVEL_SELECT, "stageScreen");
        LevelSelect stage = (LevelSelect) Phone.get(canvas, "stageScreen");
        listKey(KeyCodes.KEY_RIGHT);
        assertEquals("nothing passed: only chapter 1", 0, stage.selected);
        Phone.press(KeyCodes.KEY_RIGHT_SOFT);
        waitScreen(KeyCodes.SCREEN_MENU, "menuScreen");

        // One passed chapter adds a second entry, and the selection wraps between indices 0 and 1.
        SudokuGame.bigPass[0] = 1;
        SudokuGame.saveGame();
        openMenuEntry(0);
        waitScreen(KeyCodes.SCREEN_LEVEL_SELECT, "stageScreen");
        stage = (LevelSelect) Phone.get(canvas, "stageScreen");
        listKey(KeyCodes.KEY_RIGHT);
        assertEquals(1, stage.selected);
        listKey(KeyCodes.KEY_RIGHT);
        assertEquals(0, stage.selected);
        listKey(KeyCodes.KEY_LEFT);
        assertEquals(1, stage.selected);
        // Selecting index 1 starts chapter 2, as the game's chapter field shows.
        Phone.press(KeyCodes.KEY_SELECT);
        SudokuGame game = waitBoard();
        assertEquals(2, game.chapter);
        gameToMenu();
    }

    @Test
    public void t04_play() throws Exception {
        Phone.clearStore();
        SudokuGame game = startChapter();
        // This is the live board array, so the asserts below see the game's changes without
        // reading the field again.
        int[][] grid = (int[][]) Phone.get(game, "grid");
        assertNoRepeats(grid);
        int blanks = 0;
        for (int r = 0; r < 9; r++) {
            int inRow = 0;
            for (int c = 0; c < 9; c++) {
                // 99 marks a blank cell.
                inRow += grid[r][c] == 99 ? 1 : 0;
            }
            assertEquals("level 1 blanks one cell a row", 1, inRow);
            blanks += inRow;
        }
        // blanksLeft starts equal to the number of blanks counted on the board.
        assertEquals(blanks, Phone.getInt(game, "blanksLeft"));

        int row = 4;
        int blank = find(grid[row], 99);
        // Each row has exactly one blank, so the next column, wrapping at 9, holds a given. For
        // example, a blank in column 8 gives column 0.
        int given = (blank + 1) % 9;
        moveTo(game, row, given);
        // Key 49 is the phone's 1 key.
        gameKey(49);
        assertEquals("a digit on a given changes nothing", blanks, Phone.getInt(game, "blanksLeft"));
        // A given stays a digit index below 9.
        assertTrue(grid[row][given] < 9);

        moveTo(game, row, blank);
        // The 5 key enters digit index 4, stored as (4 + 1) * 111 = 555, and one fewer blank is
        // left.
        gameKey(53);
        assertEquals(555, grid[row][blank]);
        assertEquals(blanks - 1, Phone.getInt(game, "blanksLeft"));

        gameKey(KeyCodes.KEY_RIGHT_SOFT);
        assertEquals("right soft erases", 99, grid[row][blank]);
        assertEquals(blanks, Phone.getInt(game, "blanksLeft"));

        // Pound switches the current cell to note entry.
        Phone.press(KeyCodes.KEY_POUND);
        assertTrue(game.entering);
        // Keys 1 to 4 each add one note, stored as the same multiples of 111 that entries use.
        int[] keys = { 49, 50, 51, 52 };
        for (int i = 0; i < keys.length; i++) {
            gameKey(keys[i]);
        }
        int[][][] notes = (int[][][]) Phone.get(game, "notes");
        assertArrayEquals(new int[] { 111, 222, 333, 444 }, notes[row][blank]);
        assertFalse("four notes end note entry", game.entering);
        gameToMenu();
    }

    @Test
    public void t05_check() throws Exception {
        Phone.clearStore();
        final SudokuGame game = startChapter();
        // fillCorrectly writes the solution into every open cell and sets blanksLeft to zero, so
        // the check passes.
        fillCorrectly(game);
        check(game);
        Phone.waitFor("round passed", () -> game.roundCleared);
        // The first round's time is stored in scores[0][0] in mm:ss form.
        String time = SudokuGame.scores[0][0];
        assertTrue(time, time.matches("\\d\\d:\\d\\d"));
        // The entry is cleared in memory and then loaded again, which shows the time was written
        // to the record store.
        SudokuGame.scores[0][0] = "A";
        assertTrue(SudokuGame.loadGame());
        assertEquals("kept in the record store", time, SudokuGame.scores[0][0]);
        // Left soft after a passed round starts round 2, whose board has a blankCount of 2.
        waitIdle(game);
        Phone.press(KeyCodes.KEY_LEFT_SOFT);
        Phone.waitFor("round 2", () -> game.round == 2 && !game.roundCleared && subState() == 111);
        assertEquals(2, Phone.getInt(game, "blankCount"));

        // A repeated digit fails the check and play resumes.
        final int[][] grid = (int[][]) Phone.get(game, "grid");
        final int row = 0;
        final int col = find(grid[row], 99);
        fillCorrectly(game);
        int[][] solution = (int[][]) Phone.get(game, "solution");
        // The entry copies the solution digit of the next cell in the same row, so that row
        // repeats. For example, if that cell's digit index is 6, the entry is 777.
        grid[row][col] = (solution[row][(col + 1) % 9] + 1) * 111;
        check(game);
        // 44 in conflicts marks the clashing cell. After the check, input unlocks and the board
        // resumes.
        Phone.waitFor("failed check", () -> ((int[][]) Phone.get(game, "conflicts"))[row][col] == 44
                && !game.inputLocked && subState() == 111);
        assertFalse(game.roundCleared);

        // Jumping to round 5 makes this check the last one of the chapter. It records the pass in
        // bigPass[0] and shows the end screen.
        game.round = 5;
        fillCorrectly(game);
        check(game);
        Phone.waitFor("chapter passed", () -> game.endScreenShown);
        assertEquals(1, SudokuGame.bigPass[0]);
        waitIdle(game);
        // Select on the end screen leads back to the stage list.
        Phone.press(KeyCodes.KEY_SELECT);
        waitScreen(KeyCodes.SCREEN_LEVEL_SELECT, "stageScreen");
        Phone.press(KeyCodes.KEY_RIGHT_SOFT);
        waitScreen(KeyCodes.SCREEN_MENU, "menuScreen");
    }

    @Test
    public void t06_inGameMenu() throws Exception {
        final SudokuGame game = startChapter();
        // In-game menu items: 0 continues, 1 checks, 2 deals a new board, 3 opens options and 4
        // returns to the main menu.
        gameMenu(game, 0);
        Phone.waitFor("continued", () -> !game.menuShown && subState() == 111);
        final Object board = Phone.get(game, "grid");
        gameMenu(game, 2);
        // A new board replaces the grid array, so a reference comparison detects it.
        Phone.waitFor("new board", () -> Phone.get(game, "grid") != board && subState() == 111);
        gameMenu(game, 3);
        waitScreen(KeyCodes.SCREEN_OPTION, "optionScreen");
        // Left soft on options turns music on and returns to the same game object, as assertSame
        // confirms.
        Phone.press(KeyCodes.KEY_LEFT_SOFT);
        waitScreen(KeyCodes.SCREEN_GAME, "gameScreen");
        Phone.waitFor("board again", () -> subState() == 111);
        assertSame(game, Phone.get(canvas, "gameScreen"));
        assertTrue(TitleScreen.musicOn);
        gameToMenu();
    }

    @Test
    public void t07_timeOut() throws Exception {
        final SudokuGame game = startChapter();
        final Object board = Phone.get(game, "grid");
        // After a time-out, left soft deals a new board in the same game, while right soft leaves
        // for the main menu.
        timeOut(game);
        Phone.press(KeyCodes.KEY_LEFT_SOFT);
        Phone.waitFor("new board",
                () -> !game.gameOver && Phone.get(game, "grid") != board && subState() == 111);
        timeOut(game);
        Phone.press(KeyCodes.KEY_RIGHT_SOFT);
        waitScreen(KeyCodes.SCREEN_MENU, "menuScreen");
    }

    @Test
    public void t08_guide() throws Exception {
        openMenuEntry(1);
        waitScreen(KeyCodes.SCREEN_GUIDE, "guideScreen");
        final GuideScreen guide = (GuideScreen) Phone.get(canvas, "guideScreen");
        String[] lines = (String[]) Phone.get(guide, "txt");
        // Every wrapped guide line must be at most 160 pixels wide in the default font.
        Font font = Font.getDefaultFont();
        assertTrue(lines.length > 10);
        for (int i = 0; i < lines.length; i++) {
            assertTrue(lines[i], font.stringWidth(lines[i]) <= 160);
        }
        int height = Phone.getInt(guide, "height");
        // A single down press scrolls by three times the guide's height field, and a single up
        // press returns the offset to 0.
        scrollGuide(guide, KeyCodes.KEY_DOWN, -3 * height);
        scrollGuide(guide, KeyCodes.KEY_UP, 0);
        Phone.press(KeyCodes.KEY_UP);
        // An ignored key changes no state that could be waited on, so a pause lets the loop run
        // before the offset is checked.
        Thread.sleep(500);
        assertEquals("up stops at the top", 0, Phone.getInt(guide, "Ytranslate"));
        Phone.press(KeyCodes.KEY_LEFT_SOFT);
        waitScreen(KeyCodes.SCREEN_MENU, "menuScreen");
    }

    @Test
    public void t09_photos() throws Exception {
        Phone.clearStore();
        // Passing chapters 1 and 3 unlocks two photos.
        SudokuGame.bigPass[0] = 1;
        SudokuGame.bigPass[2] = 1;
        SudokuGame.saveGame();
        openMenuEntry(2);
        waitScreen(KeyCodes.SCREEN_PHOTO, "photoScreen");
        final PhotoScreen photos = (PhotoScreen) Phone.get(canvas, "photoScreen");
        assertEquals(2, Phone.getInt(photos, "photoCount"));
        // The selection moves only between 1 and 2: down gives 2, down again wraps to 1, and up
        // wraps back to 2.
        int[] keys = { KeyCodes.KEY_DOWN, KeyCodes.KEY_DOWN, KeyCodes.KEY_UP };
        int[] expected = { 2, 1, 2 };
        for (int i = 0; i < keys.length; i++) {
            listKey(keys[i]);
            assertEquals(expected[i], Phone.getInt(photos, "selindex"));
        }
        Phone.press(KeyCodes.KEY_RIGHT_SOFT);
        waitScreen(KeyCodes.SCREEN_MENU, "menuScreen");
    }

    @Test
    public void t10_records() throws Exception {
        Phone.clearStore();
        // Eleven scores fill scores[0] to scores[2]. For example, k = 10 goes to scores[2][0] as
        // 00:10.
        for (int k = 0; k < 11; k++) {
            SudokuGame.scores[k / 5][k % 5] = "0" + (k % 10) + ":1" + (k % 10);
        }
        SudokuGame.saveGame();
        // Only the in-memory first score is cleared; the asserts below still expect ten rows and
        // then one, eleven in all.
        SudokuGame.scores[0][0] = "A";
        openMenuEntry(3);
        waitScreen(KeyCodes.SCREEN_RECORD, "recordScreen");
        final RecordScreen records = (RecordScreen) Phone.get(canvas, "recordScreen");
        // A page lists at most ten rows, so the eleventh appears alone on page 1.
        assertEquals(10, listedRows(records));
        listKey(KeyCodes.KEY_DOWN);
        assertEquals(1, Phone.getInt(records, "page"));
        assertEquals(1, listedRows(records));
        listKey(KeyCodes.KEY_UP);
        assertEquals(0, Phone.getInt(records, "page"));
        Phone.press(KeyCodes.KEY_RIGHT_SOFT);
        waitScreen(KeyCodes.SCREEN_MENU, "menuScreen");

        Phone.clearStore();
        // Exactly ten scores fill one page, so down does not change the page.
        for (int k = 0; k < 10; k++) {
            SudokuGame.scores[k / 5][k % 5] = "12:34";
        }
        SudokuGame.saveGame();
        openMenuEntry(3);
        waitScreen(KeyCodes.SCREEN_RECORD, "recordScreen");
        final RecordScreen ten = (RecordScreen) Phone.get(canvas, "recordScreen");
        listKey(KeyCodes.KEY_DOWN);
        assertEquals("ten: one page", 0, Phone.getInt(ten, "page"));
        // Left soft also leaves the record screen.
        Phone.press(KeyCodes.KEY_LEFT_SOFT);
        waitScreen(KeyCodes.SCREEN_MENU, "menuScreen");
    }

    @Test
    public void t11_musicOption() throws Exception {
        // On the option screen, left soft turns music on and prepares a player; right soft turns
        // it off and releases the player.
        openMenuEntry(4);
        waitScreen(KeyCodes.SCREEN_OPTION, "optionScreen");
        Phone.press(KeyCodes.KEY_LEFT_SOFT);
        waitScreen(KeyCodes.SCREEN_MENU, "menuScreen");
        assertTrue(TitleScreen.musicOn);
        assertNotNull(notifier().player);

        openMenuEntry(4);
        waitScreen(KeyCodes.SCREEN_OPTION, "optionScreen");
        Phone.press(KeyCodes.KEY_RIGHT_SOFT);
        waitScreen(KeyCodes.SCREEN_MENU, "menuScreen");
        assertFalse(TitleScreen.musicOn);
        assertNull(notifier().player);
    }

    @Test
    public void t12_savedData() throws Exception {
        Phone.clearStore();
        // An empty store makes loadGame return false.
        assertFalse(SudokuGame.loadGame());
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 5; j++) {
                // Each score encodes its own position. For example, i = 2 and j = 3 give 23:32.
                SudokuGame.scores[i][j] = i + "" + j + ":" + j + i;
            }
        }
        SudokuGame.bigPass[1] = 1;
        SudokuGame.bigPass[3] = 1;
        SudokuGame.saveGame();
        // These changes come after the save, and the load undoes them, so both scores and passes
        // survive a save and load.
        SudokuGame.scores[2][3] = "A";
        SudokuGame.bigPass[3] = 0;
        assertTrue(SudokuGame.loadGame());
        assertEquals("23:32", SudokuGame.scores[2][3]);
        assertEquals("01:10", SudokuGame.scores[0][1]);
        assertArrayEquals(new int[] { 0, 1, 0, 1 }, SudokuGame.bigPass);
    }

    @Test
    public void t13_graphicsUtil() throws Exception {
        Font font = Font.getDefaultFont();
        // wrapText breaks at newlines, expands a tab to eight spaces and splits a word wider than
        // the limit. Four W's in the width of three give WWW and W.
        assertArrayEquals(new String[] { "ab", "cd" }, GraphicsUtil.wrapText("ab\ncd", font, 160));
        assertArrayEquals(new String[] { "a        b" }, GraphicsUtil.wrapText("a\tb", font, 160));
        int width = 3 * font.charWidth('W');
        assertArrayEquals(new String[] { "WWW", "W" }, GraphicsUtil.wrapText("WWWW", font, width));

        // A strip of ten digit cells, each 10 pixels wide; cell d is filled with grey d *
        // 0x101010, so a pixel's colour names its digit.
        Image strip = Image.createImage(100, 10);
        Graphics g = strip.getGraphics();
        for (int d = 0; d < 10; d++) {
            g.setColor(d * 0x101010);
            g.fillRect(d * 10, 0, 10, 10);
        }
        Image left = Image.createImage(30, 10);
        // 305 is drawn from x 0 left to right. The call with the flag set anchors at x 20 and
        // still puts 3, 0 and 5 in the same three cells, so there x is the left edge of the last
        // digit.
        GraphicsUtil.drawNumberImages(left.getGraphics(), strip, 305, 0, 0, 10, 10, 0, false);
        Image right = Image.createImage(30, 10);
        GraphicsUtil.drawNumberImages(right.getGraphics(), strip, 305, 20, 0, 10, 10, 0, true);
        int[] digits = { 3, 0, 5 };
        for (int k = 0; k < 3; k++) {
            // getRGB returns opaque ARGB, hence the 0xff000000 alpha. Here * binds tighter than |.
            assertEquals(0xff000000 | digits[k] * 0x101010, pixel(left, k * 10 + 5, 5));
            assertEquals(0xff000000 | digits[k] * 0x101010, pixel(right, k * 10 + 5, 5));
        }
    }

    @Test
    public void t14_exit() throws Exception {
        // This test runs last by name. Entry 5 ends the MIDlet, after which the emulator no longer
        // reports a SudokuMIDlet as current.
        assertTrue(MIDletBridge.getCurrentMIDlet() instanceof SudokuMIDlet);
        openMenuEntry(5);
        Phone.waitFor("MIDlet ended",
                () -> !(MIDletBridge.getCurrentMIDlet() instanceof SudokuMIDlet));
    }

    // --- navigation ---

    private static int screen() throws Exception {
        return Phone.getInt(canvas, "screenState");
    }

    private static int subState() throws Exception {
        return Phone.getInt(canvas, "subState");
    }

    private static Notifier notifier() throws Exception {
        return (Notifier) Phone.get(canvas, "notifier");
    }

    /**
     * Waits until the screen state matches and the screen's object exists. For screens with their
     * own loop, it also waits until threadStopped reads false.
     */
    private static void waitScreen(final int screen, final String field) throws Exception {
        // Screens with a loop start it last, after their own object is in place.
        boolean loopless = screen == KeyCodes.SCREEN_GUIDE || screen == KeyCodes.SCREEN_OPTION
                || screen == KeyCodes.SCREEN_RECORD;
        Phone.waitFor("screen " + screen, () -> screen() == screen && Phone.get(canvas, field) != null
                && (loopless || !(Boolean) Phone.get(canvas, "threadStopped")));
    }

    /** Starts the title again, as the phone does at start-up: logo first, then the title. */
    private static TitleScreen enterTitle() throws Exception {
        // The running loop is stopped before initTitle sets up the logo and then the title.
        Phone.call(canvas, "stopLoop");
        Phone.call(canvas, "initTitle");
        return (TitleScreen) Phone.get(canvas, "titleScreen");
    }

    private static void moveMenu(final int index) throws Exception {
        final MenuScreen menu = (MenuScreen) Phone.get(canvas, "menuScreen");
        // Right wraps after the last entry, so this loop ends for any index from 0 to 5.
        while (menu.selectedIndex != index) {
            listKey(KeyCodes.KEY_RIGHT);
        }
    }

    private static void openMenuEntry(int index) throws Exception {
        moveMenu(index);
        Phone.press(KeyCodes.KEY_SELECT);
    }

    /**
     * Presses a key on a screen that resets the step once it has run (menu, stage list, guide,
     * photos, records), so that the next key is not lost to that reset.
     */
    private static void listKey(int key) throws Exception {
        Phone.press(key);
        // subState goes back to 0 once the screen has run the step for the key.
        Phone.waitFor("key taken", () -> subState() == 0);
    }

    private static SudokuGame startChapter() throws Exception {
        // Outside the main menu, the stage list must already be showing, and select starts its
        // current entry.
        if (screen() == KeyCodes.SCREEN_MENU) {
            openMenuEntry(0);
            waitScreen(KeyCodes.SCREEN_LEVEL_SELECT, "stageScreen");
        }
        Phone.press(KeyCodes.KEY_SELECT);
        return waitBoard();
    }

    private static SudokuGame waitBoard() throws Exception {
        waitScreen(KeyCodes.SCREEN_GAME, "gameScreen");
        // The board is ready once subState reads 111 and the canvas takes input.
        Phone.waitFor("board",
                () -> subState() == 111 && (Boolean) Phone.get(canvas, "inputEnabled"));
        return (SudokuGame) Phone.get(canvas, "gameScreen");
    }

    /** Opens the in-game menu, moves down to the item and selects it. */
    private static void gameMenu(final SudokuGame game, final int item) throws Exception {
        Phone.press(KeyCodes.KEY_LEFT_SOFT);
        Phone.waitFor("in-game menu", () -> game.menuShown);
        // Each down press is confirmed on menuSelection before the next one, so no press is lost.
        for (int i = 0; i < item; i++) {
            final int next = i + 1;
            Phone.press(KeyCodes.KEY_DOWN);
            Phone.waitFor("menu item " + next, () -> game.menuSelection == next);
        }
        Phone.press(KeyCodes.KEY_SELECT);
    }

    private static void gameToMenu() throws Exception {
        gameMenu((SudokuGame) Phone.get(canvas, "gameScreen"), 4);
        waitScreen(KeyCodes.SCREEN_MENU, "menuScreen");
    }

    private static void check(SudokuGame game) throws Exception {
        // Keys are not taken while input is locked, so the test waits before opening the menu.
        waitIdle(game);
        gameMenu(game, 1);
    }

    /** Waits until the game takes keys again. */
    private static void waitIdle(final SudokuGame game) throws Exception {
        Phone.waitFor("keys taken", () -> !game.inputLocked);
    }

    /** Presses a key on the board and waits until the step it set has run. */
    private static void gameKey(int key) throws Exception {
        Phone.press(key);
        // Waits for subState to return to 111, then for input to unlock.
        Phone.waitFor("step run", () -> subState() == 111);
        waitIdle((SudokuGame) Phone.get(canvas, "gameScreen"));
    }

    /** Holds direction keys, as a player does, until the cursor stands on the cell. */
    private static void moveTo(SudokuGame game, int row, int col) throws Exception {
        while (Phone.getInt(game, "cursorRow") != row || Phone.getInt(game, "cursorCol") != col) {
            int key = Phone.getInt(game, "cursorRow") != row ? KeyCodes.KEY_DOWN : KeyCodes.KEY_RIGHT;
            final String field = key == KeyCodes.KEY_DOWN ? "cursorRow" : "cursorCol";
            final int from = Phone.getInt(game, field);
            // The key is held until the cursor field changes and then released, so each pass moves
            // one step. Rows are reached first by moving down, then columns by moving right, and
            // the pause spaces out the presses.
            canvas.keyPressed(key);
            Phone.waitFor("cursor moves", () -> Phone.getInt(game, field) != from);
            canvas.keyReleased(key);
            Thread.sleep(300);
        }
    }

    private static void fillCorrectly(SudokuGame game) throws Exception {
        int[][] grid = (int[][]) Phone.get(game, "grid");
        int[][] solution = (int[][]) Phone.get(game, "solution");
        for (int r = 0; r < 9; r++) {
            for (int c = 0; c < 9; c++) {
                // Givens are digit indices below 9, while blanks (99) and entries (multiples of
                // 111) are above 10, so only open cells are overwritten.
                if (grid[r][c] > 10) {
                    grid[r][c] = (solution[r][c] + 1) * 111;
                }
            }
        }
        // The grid was written directly, not through the game, so blanksLeft is set by hand to
        // match.
        Phone.set(game, "blanksLeft", Integer.valueOf(0));
    }

    /** Sets the clock to 99:59 and one tick short of a second, and waits for the game-over screen. */
    private static void timeOut(final SudokuGame game) throws Exception {
        Phone.set(game, "minuteTens", Integer.valueOf(9));
        Phone.set(game, "minuteOnes", Integer.valueOf(9));
        Phone.set(game, "secondTens", Integer.valueOf(5));
        Phone.set(game, "secondOnes", Integer.valueOf(9));
        Phone.set(game, "tickCount", Integer.valueOf(9));
        // The wait ends when the game-over flag is set, subState reads 144 and input is unlocked.
        Phone.waitFor("game over", () -> game.gameOver && subState() == 144 && !game.inputLocked);
    }

    private static void scrollGuide(final GuideScreen guide, int key, final int offset) throws Exception {
        listKey(key);
        assertEquals(offset, Phone.getInt(guide, "Ytranslate"));
    }

    /** Counts the record rows drawn, by the "Lv" label at the start of each 20-pixel row. */
    private static int listedRows(RecordScreen records) throws Exception {
        // Paints into an off-screen 240 by 300 image so that its pixels can be read.
        Image screen = Image.createImage(240, 300);
        records.paint(screen.getGraphics());
        // The reference colour is pixel (1, 1) of the label image. A row counts when pixel (31, 53
        // + 20 * row) matches it, for example row 2 at y 93. Counting stops at 12.
        int label = pixel(Image.createImage("/Lv.png"), 1, 1);
        int rows = 0;
        while (rows < 12 && pixel(screen, 31, 53 + rows * 20) == label) {
            rows++;
        }
        return rows;
    }

    private static int pixel(Image image, int x, int y) {
        int[] argb = new int[1];
        // Reads one ARGB pixel.
        image.getRGB(argb, 0, 1, x, y, 1, 1);
        return argb[0];
    }

    private static int find(int[] row, int value) {
        for (int c = 0; c < row.length; c++) {
            if (row[c] == value) {
                return c;
            }
        }
        // Returns -1 when the value is absent.
        return -1;
    }

    /** No digit repeats in a row, column or box; player entries and blanks are skipped. */
    static void assertNoRepeats(int[][] grid) {
        // Visits each unordered pair of the 81 cells once; cell index a maps to row a / 9 and
        // column a % 9.
        for (int a = 0; a < 81; a++) {
            for (int b = a + 1; b < 81; b++) {
                int r1 = a / 9, c1 = a % 9, r2 = b / 9, c2 = b % 9;
                // Two cells share a box when both their rows and their columns fall in the same
                // third. For example, (0,0) and (1,1) share box 0.
                boolean shared = r1 == r2 || c1 == c2 || (r1 / 3 == r2 / 3 && c1 / 3 == c2 / 3);
                // Only values below 9 (givens) are compared, which skips blanks and multiples of
                // 111.
                if (shared && grid[r1][c1] < 9 && grid[r1][c1] == grid[r2][c2]) {
                    fail("repeat at " + r1 + "," + c1 + " and " + r2 + "," + c2);
                }
            }
        }
    }
}
