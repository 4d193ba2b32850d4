/*
 * Runs a difficulty-choice screen whose four options sit in a two-by-two grid. The constructor
 * loads every image and then counts the nonzero SudokuGame.bigPass entries into levelCount.
 * handleKey moves selected only among the options that count allows, and ignores keys when the
 * count is zero. Each paint call draws the chosen option bright at its cell corner, the other
 * options dim, and a bobbing arrow, then advances the bob frame.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class LevelSelect {

    // --- Selection state ---
    public int selected = 0;
    /**
     * Ranges 0 to 4. With a count of n, the reachable selections are 0 through n, except that n =
     * 4 still stops at index 3.
     */
    private int levelCount = 0;

    // --- Background images ---
    private Image baseImage;
    private Image cancelImage;
    private Image okImage;
    private Image arrowImage;
    private Image titleImage;

    // --- Difficulty option images (bright = selected, dim = not selected) ---
    private Image option1Lit;
    private Image option1Dim;
    private Image option2Lit;
    private Image option2Dim;
    private Image option3Lit;
    private Image option3Dim;
    private Image option4Lit;
    private Image option4Dim;

    // --- Option grid origin ---
    private int originX = 30;
    private int originY = 55;

    /**
     * Cycles 0 to 3, one step per paint call. The arrow is drawn 2 pixels lower per step, so it
     * sits 0, 2, 4 or 6 pixels down and then jumps back.
     */
    private int blinkFrame = 0;

    // --- Constructor ---
    public LevelSelect() {
        loadImages();
        countPasses();
    }

    // ---------------------------------------------------------------
    // Resource management
    // ---------------------------------------------------------------

    public void release() {
        // paint hands these fields straight to drawImage, so paint must not run after this call.
        baseImage = null;
        titleImage = null;
        okImage = null;
        cancelImage = null;
        arrowImage = null;
        option1Lit = null;
        option2Lit = null;
        option3Lit = null;
        option4Lit = null;
        option1Dim = null;
        option2Dim = null;
        option3Dim = null;
        option4Dim = null;
    }

    private void countPasses() {
        // When loadGame returns false nothing is counted and levelCount stays 0, which fixes the
        // selection at the first option.
        if (SudokuGame.loadGame()) {
            for (int i = 0; i < 4; i++) {
                if (SudokuGame.bigPass[i] != 0) {
                    ++levelCount;
                    System.out.println("Pass = " + levelCount);
                }
            }
        }
    }

    private void loadImages() {
        // All loads share one try block, so if one image fails, the stack trace is printed and
        // every field after it in this list stays null.
        try {
            baseImage    = Image.createImage("/Base.png");
            titleImage   = Image.createImage("/Title_SelLevel.png");
            okImage      = Image.createImage("/OK.png");
            cancelImage  = Image.createImage("/Cancel.png");
            arrowImage   = Image.createImage("/Sel_Arrow.png");
            option1Lit   = Image.createImage("/mm1_sel_liang.png");
            option2Lit   = Image.createImage("/mm2_sel_liang.png");
            option3Lit   = Image.createImage("/mm3_sel_liang.png");
            option4Lit   = Image.createImage("/mm4_sel_liang.png");
            option1Dim   = Image.createImage("/mm1_sel_an.png");
            option2Dim   = Image.createImage("/mm2_sel_an.png");
            option3Dim   = Image.createImage("/mm3_sel_an.png");
            option4Dim   = Image.createImage("/mm4_sel_an.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ---------------------------------------------------------------
    // Screen updating
    // ---------------------------------------------------------------

    public void handleKey(int key) {
        // With no counted entries, every key is ignored and selected stays at 0.
        if (levelCount == 0) {
            return;
        }
        switch (key) {
            case KeyCodes.ACTION_DOWN:
                // move selection forward
                ++selected;
                // Wraps to the first option either past the fourth slot or past levelCount. For
                // example, with levelCount 1 the presses go 0, 1, and then 2 is greater than 1, so
                // selected resets to 0.
                if (selected == 4) {
                    selected = 0;
                } else if (selected > levelCount) {
                    selected = 0;
                }
                break;
            case KeyCodes.ACTION_UP:
                // move selection back
                --selected;
                if (selected == -1) {
                    // Wrapping backwards lands on the highest reachable option, which matches the
                    // forward limit: 3 when all four are counted (there is no index 4), otherwise
                    // levelCount itself.
                    if (levelCount == 4) {
                        selected = 3;
                    } else {
                        selected = levelCount;
                    }
                }
                break;
        }
    }

    public void paint(Graphics g) {
        g.drawImage(baseImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.drawImage(titleImage, 82, 5, Graphics.TOP | Graphics.LEFT);
        g.drawImage(okImage,     31, 277, Graphics.TOP | Graphics.LEFT);
        g.drawImage(cancelImage, 178, 277, Graphics.TOP | Graphics.LEFT);

        // The selected option is drawn full-size at its cell corner, and each other option uses
        // its dim image shifted 6 pixels right and down inside its cell. For example, with
        // selected 2, option 3 lit goes at (30, 183) and option 4 dim at (151, 189).
        switch (selected) {
            case 0:
                g.drawImage(option1Lit, originX, originY, Graphics.TOP | Graphics.LEFT);
                g.drawImage(option2Dim, originX + 115 + 6, originY + 6, Graphics.TOP | Graphics.LEFT);
                g.drawImage(option3Dim, originX + 6, originY + 128 + 6, Graphics.TOP | Graphics.LEFT);
                g.drawImage(option4Dim, originX + 115 + 6, originY + 128 + 6, Graphics.TOP | Graphics.LEFT);
                break;
            case 1:
                g.drawImage(option2Lit, originX + 115, originY, Graphics.TOP | Graphics.LEFT);
                g.drawImage(option1Dim, originX + 6, originY + 6, Graphics.TOP | Graphics.LEFT);
                g.drawImage(option3Dim, originX + 6, originY + 128 + 6, Graphics.TOP | Graphics.LEFT);
                g.drawImage(option4Dim, originX + 115 + 6, originY + 128 + 6, Graphics.TOP | Graphics.LEFT);
                break;
            case 2:
                g.drawImage(option3Lit, originX, originY + 128, Graphics.TOP | Graphics.LEFT);
                g.drawImage(option1Dim, originX + 6, originY + 6, Graphics.TOP | Graphics.LEFT);
                g.drawImage(option2Dim, originX + 115 + 6, originY + 6, Graphics.TOP | Graphics.LEFT);
                g.drawImage(option4Dim, originX + 115 + 6, originY + 128 + 6, Graphics.TOP | Graphics.LEFT);
                break;
            case 3:
                g.drawImage(option4Lit, originX + 115, originY + 128, Graphics.TOP | Graphics.LEFT);
                g.drawImage(option1Dim, originX + 6, originY + 6, Graphics.TOP | Graphics.LEFT);
                g.drawImage(option2Dim, originX + 115 + 6, originY + 6, Graphics.TOP | Graphics.LEFT);
                g.drawImage(option3Dim, originX + 6, originY + 128 + 6, Graphics.TOP | Graphics.LEFT);
                break;
            default:
                break;
        }

        // Arrow positions are fixed screen coordinates and are not derived from originX or
        // originY, so moving the grid origin leaves the arrow where it was.
        switch (selected) {
            case 0:
                g.drawImage(arrowImage, 60, 31 + blinkFrame * 2, Graphics.TOP | Graphics.LEFT);
                break;
            case 1:
                g.drawImage(arrowImage, 175, 31 + blinkFrame * 2, Graphics.TOP | Graphics.LEFT);
                break;
            case 2:
                g.drawImage(arrowImage, 60, 159 + blinkFrame * 2, Graphics.TOP | Graphics.LEFT);
                break;
            case 3:
                g.drawImage(arrowImage, 175, 159 + blinkFrame * 2, Graphics.TOP | Graphics.LEFT);
                break;
            default:
                break;
        }

        // The frame advances here rather than on a timer, so the bob speed follows how often paint
        // is called.
        ++blinkFrame;
        if (blinkFrame == 4) {
            blinkFrame = 0;
        }
    }
}
