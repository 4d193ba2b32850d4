/*
 * Checks SudokuGame and LevelSelect objects directly, without key presses, setting and reading
 * their private fields through Phone. Phone.start runs first so the emulator and record store are
 * up before any game object is built. Each test builds its own objects, and the record store is
 * cleared around the tests that touch saved data.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the jobs rest on: the board generator, the check's counting and the stage list's
 * wrapping.
 */
public class SudokuRulesTest {

    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start();
    }

    /**
     * The timeout makes a fill that keeps restarting fail the test instead of hanging it.
     */
    @Test(timeout = 60000)
    public void generatorRestartsAtDeadEndsAndFillsValidGrids() throws Exception {
        SudokuGame game = new SudokuGame(0);
        // Thirty boards are generated; each solution must hold digit indices 0 to 8 with no
        // repeats.
        for (int n = 0; n < 30; n++) {
            game.newGame();
            int[][] solution = (int[][]) Phone.get(game, "solution");
            for (int r = 0; r < 9; r++) {
                for (int c = 0; c < 9; c++) {
                    assertTrue(solution[r][c] >= 0 && solution[r][c] < 9);
                }
            }
            SudokuMIDletTest.assertNoRepeats(solution);
        }

        // An unsolved cell with no candidate left starts the fill over.
        int[][] solution = (int[][]) Phone.get(game, "solution");
        int[][] counts = (int[][]) Phone.get(game, "candidateCount");
        // Cell (4,4) gets 9, the value every cell holds after the reset, and a count of 9. After
        // findMinCandidateCell, solvedCount is 0, every cell is 9 and every count is 0.
        solution[4][4] = 9;
        counts[4][4] = 9;
        Phone.call(game, "findMinCandidateCell");
        assertEquals(0, Phone.getInt(game, "solvedCount"));
        for (int r = 0; r < 9; r++) {
            for (int c = 0; c < 9; c++) {
                assertEquals(9, solution[r][c]);
                assertEquals(0, counts[r][c]);
            }
        }
    }

    @Test
    public void checkCountsRowsColumnsAndBoxes() throws Exception {
        SudokuGame game = new SudokuGame(0);
        game.newGame();
        // A grid with every cell entered correctly passes.
        assertTrue("solved", validate(game, entries()));

        int[][] grid = entries();
        // A single blank fails the check.
        grid[8][8] = 99;
        assertFalse("a blank", validate(game, grid));

        grid = entries();
        // Swapping two cells in row 0 keeps the row complete but repeats digits in columns 0 and
        // 1.
        swap(grid, 0, 0, 0, 1);
        assertFalse("columns repeat", validate(game, grid));

        grid = entries();
        swap(grid, 0, 0, 1, 0);
        assertFalse("rows repeat", validate(game, grid));

        grid = entries();
        // Swapping columns 0 and 4 in every row keeps all rows and columns complete but breaks the
        // boxes.
        for (int r = 0; r < 9; r++) {
            swap(grid, r, 0, r, 4);
        }
        assertFalse("boxes repeat", validate(game, grid));

        // An entry that repeats a given is marked; the given is not.
        grid = solved();
        // All cells are givens except one entry copying its neighbour's digit. Row 0 holds 0 to 8
        // in order, so (0,0) becomes (1 + 1) * 111 = 222.
        grid[0][0] = (grid[0][1] + 1) * 111;
        assertFalse(validate(game, grid));
        int[][] conflicts = (int[][]) Phone.get(game, "conflicts");
        assertEquals(44, conflicts[0][0]);
        assertEquals(0, conflicts[0][1]);
        Phone.clearStore();
    }

    @Test
    public void stageListWrapsWithinPassedChapters() throws Exception {
        Phone.clearStore();
        // With all four chapters passed, key 7 steps forward through all four and key 6 steps
        // back, as the expected indices show.
        SudokuGame.bigPass = new int[] { 1, 1, 1, 1 };
        SudokuGame.saveGame();
        assertStageKeys(new LevelSelect(), new int[] { 7, 7, 7, 7, 6 }, new int[] { 1, 2, 3, 0, 3 });

        Phone.clearStore();
        SudokuGame.bigPass[0] = 1;
        SudokuGame.bigPass[1] = 1;
        SudokuGame.saveGame();
        // Two passed chapters give three entries, and the selection wraps from 2 to 0.
        assertStageKeys(new LevelSelect(), new int[] { 7, 7, 7, 6 }, new int[] { 1, 2, 0, 2 });
        Phone.clearStore();
    }

    private static void assertStageKeys(LevelSelect stage, int[] keys, int[] selected) {
        for (int i = 0; i < keys.length; i++) {
            stage.handleKey(keys[i]);
            assertEquals(selected[i], stage.selected);
        }
    }

    /** A solved grid of givens (digit indices 0 to 8). */
    private static int[][] solved() {
        int[][] grid = new int[9][9];
        for (int r = 0; r < 9; r++) {
            for (int c = 0; c < 9; c++) {
                // Row r starts at 3r + r/3 mod 9. For example, row 3 starts at 10 mod 9 = 1, so
                // every row, column and box holds 0 to 8.
                grid[r][c] = (r * 3 + r / 3 + c) % 9;
            }
        }
        return grid;
    }

    /** The solved grid with every cell entered by the player. */
    private static int[][] entries() {
        int[][] grid = solved();
        for (int r = 0; r < 9; r++) {
            for (int c = 0; c < 9; c++) {
                // A player entry is stored as (digit index + 1) * 111.
                grid[r][c] = (grid[r][c] + 1) * 111;
            }
        }
        return grid;
    }

    private static void swap(int[][] grid, int r1, int c1, int r2, int c2) {
        int value = grid[r1][c1];
        grid[r1][c1] = grid[r2][c2];
        grid[r2][c2] = value;
    }

    private static boolean validate(SudokuGame game, int[][] grid) throws Exception {
        // validateBoard checks whatever is in the game's grid field, so the test grid takes the
        // board's place.
        Phone.set(game, "grid", grid);
        return game.validateBoard();
    }
}
