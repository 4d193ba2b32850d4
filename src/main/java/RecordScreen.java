/*
 * Shows a table of saved times read from SudokuGame.scores, a 4 by 5 grid of strings whose "A"
 * entries are skipped. The constructor loads the images, slices a digit strip into ten 11 by 14
 * sprites and counts the entries that are not "A". paint draws one line per entry for two grid
 * rows at a time. togglePage switches between rows 0–1 and rows 2–3, but only when more than ten
 * entries exist.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class RecordScreen {

    // --- State ---
    private int totalCount = 0;

    // --- Background images ---
    private Image baseImage;
    private Image titleImage;
    private Image okImage;
    private Image arrowImage;

    // --- Time number sprite sheet digits (0..9) ---
    private Image[] digitImages;
    // --- Time separator and digit sprite sheet ---
    private Image colonImage;
    private Image timeDigitSheet;

    // --- Level labels ---
    private Image levelImage;    // "Lv" label
    private Image dividerImage; // dash between level and stage numbers

    // --- Page cycling (0 = levels 1-2, 1 = levels 3-4) ---
    private int page = 0;

    // ---------------------------------------------------------------
    public RecordScreen() {
        // The array must exist, and loadImages must have set timeDigitSheet, before sliceDigits
        // runs, so these steps keep this order.
        digitImages = new Image[10];
        loadImages();
        sliceDigits();
        countEntries();
    }

    // ---------------------------------------------------------------
    // Resource management
    // ---------------------------------------------------------------

    public void release() {
        baseImage = null;
        titleImage = null;
        okImage = null;
        timeDigitSheet = null;
        colonImage = null;
        // paint reads digitImages for every drawn entry, so paint must not run after this call.
        digitImages = null;
        arrowImage = null;
        levelImage = null;
        dividerImage = null;
    }

    private void countEntries() {
        // If loadGame returns false, totalCount stays 0 and paging stays off, while paint still
        // reads SudokuGame.scores directly.
        if (SudokuGame.loadGame()) {
            for (int i = 0; i < 4; i++) {
                for (int j = 0; j < 5; j++) {
                    if (!SudokuGame.scores[i][j].equals("A")) {
                        ++totalCount;
                        System.out.println("PHB -> TOTAL NUM = " + totalCount);
                    }
                }
            }
        }
    }

    private void loadImages() {
        // One try block covers all loads, so a failed load leaves every later field null. A null
        // timeDigitSheet then makes sliceDigits fail inside the constructor.
        try {
            baseImage      = Image.createImage("/Base.png");
            titleImage     = Image.createImage("/Title_PHB.png");
            okImage        = Image.createImage("/OK.png");
            timeDigitSheet = Image.createImage("/TimeNumber.png");
            colonImage     = Image.createImage("/MaoHao.png");
            levelImage     = Image.createImage("/Lv.png");
            dividerImage   = Image.createImage("/HengGang.png");
            arrowImage     = Image.createImage("/Sel_Arrow.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ---------------------------------------------------------------
    // Screen updating
    // ---------------------------------------------------------------

    public void togglePage() {
        // With ten or fewer entries, page stays 0, so only grid rows 0 and 1 are ever drawn.
        if (totalCount <= 10) {
            return;
        }
        if (page == 0) {
            page = 1;
        } else {
            page = 0;
        }
    }

    public void paint(Graphics g) {
        int textOffsetY = 52;
        int rowSpacing  = 20;
        int entryIndex  = 0;

        g.drawImage(baseImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.drawImage(titleImage, 91, 5, Graphics.TOP | Graphics.LEFT);
        g.drawImage(okImage, 31, 277, Graphics.TOP | Graphics.LEFT);

        // Each page covers two grid rows of five slots, which is at most ten drawn lines, so y
        // stays between 52 and 232.
        for (int i = 2 * page; i < 2 + 2 * page; i++) {
            for (int j = 0; j < 5; j++) {
                if (!SudokuGame.scores[i][j].equals("A")) {
                    // Characters 0–1 and 3–4 are parsed as the four time digits. Character 2 is
                    // skipped, and the colon image is drawn in its place; for example, "07:45"
                    // gives 0, 7, 4 and 5. A non-digit in those positions throws
                    // NumberFormatException.
                    int digit1 = Integer.parseInt(SudokuGame.scores[i][j].substring(0, 1));
                    int digit2 = Integer.parseInt(SudokuGame.scores[i][j].substring(1, 2));
                    int digit3 = Integer.parseInt(SudokuGame.scores[i][j].substring(3, 4));
                    int digit4 = Integer.parseInt(SudokuGame.scores[i][j].substring(4, 5));

                    // Draw level and stage numbers
                    g.drawImage(levelImage,    30, textOffsetY + entryIndex * rowSpacing, Graphics.TOP | Graphics.LEFT);
                    // The level and stage numbers are the 0-based indices plus one, so i 0..3
                    // shows 1..4 and j 0..4 shows 1..5. All of these stay within the ten digit
                    // sprites.
                    g.drawImage(digitImages[i + 1], 70, textOffsetY + entryIndex * rowSpacing, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(dividerImage,  88, textOffsetY + 4 + entryIndex * rowSpacing, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(digitImages[j + 1], 102, textOffsetY + entryIndex * rowSpacing, Graphics.TOP | Graphics.LEFT);

                    // Draw time
                    g.drawImage(digitImages[digit1], 155, textOffsetY + entryIndex * rowSpacing, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(digitImages[digit2], 167, textOffsetY + entryIndex * rowSpacing, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(colonImage,    179, textOffsetY + 2 + entryIndex * rowSpacing, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(digitImages[digit3], 186, textOffsetY + entryIndex * rowSpacing, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(digitImages[digit4], 198, textOffsetY + entryIndex * rowSpacing, Graphics.TOP | Graphics.LEFT);

                    // Only drawn entries advance the line index, so skipped "A" slots leave no gap
                    // between lines.
                    ++entryIndex;
                    System.out.println("PHB -> count = " + entryIndex);
                }
            }
        }

        if (totalCount > 10) {
            g.drawImage(arrowImage, 111, 276, Graphics.TOP | Graphics.LEFT);
        }
    }

    // ---------------------------------------------------------------
    // Digit sprite sheet slicing
    // ---------------------------------------------------------------

    public void sliceDigits() {
        for (int i = 0; i < 10; i++) {
            // Digit n is the 11 by 14 region starting at x = n * 11 of the sheet, so digit 7
            // starts at x = 77. Transform 0 copies the region unchanged.
            digitImages[i] = Image.createImage(timeDigitSheet, i * 11, 0, 11, 14, 0);
        }
    }
}
