/*
 * Holds the main menu's images and selection: paint draws the background, a pair of arrows that
 * shift one pixel outward per call over a three-frame cycle, and one 19-pixel row of a strip image
 * chosen by selectedIndex. MainCanvas calls paint from its 100 ms loop, which drives the arrow
 * animation, and calls moveSelection with its left and right step codes. release drops the images
 * once the menu is no longer needed.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuScreen {
    private Image backgroundImage;
    private Image menuImage;
    private Image arrowImage;
    /**
     * Ranges over 0 to 5 and is read by MainCanvas.openMenuItem.
     */
    public int selectedIndex;
    /**
     * Takes the values 1, 2 or 3; paint advances it once per call.
     */
    private int arrowFrame;

    public MenuScreen() {
        arrowFrame = 1;
        selectedIndex = 0;
        loadImages();
    }

    private void loadImages() {
        try {
            backgroundImage = Image.createImage("/Menu_BG.png");
            menuImage = Image.createImage("/Menu.png");
            arrowImage = Image.createImage("/Arrow.png");
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public void release() {
        backgroundImage = null;
        menuImage = null;
        arrowImage = null;
        System.gc();
    }

    public void paint(Graphics graphics) {
        graphics.drawImage(backgroundImage, 0, 0, 0);
        switch (arrowFrame) {
            case 1:
                drawArrowPair(graphics, 60, 167);
                arrowFrame = 2;
                break;
            case 2:
                drawArrowPair(graphics, 59, 168);
                arrowFrame = 3;
                break;
            case 3:
                drawArrowPair(graphics, 58, 169);
                arrowFrame = 1;
                break;
            default:
                break;
        }
        // The clip admits one 19-pixel row at y 270, and drawing at y = 270 - 19 * selectedIndex
        // puts that entry's row in it; index 2 draws at 232 and shows image rows 38 to 56.
        graphics.setClip(82, 270, 75, 19);
        graphics.drawImage(menuImage, 82, 280 - selectedIndex * 19 - 10, 0);
    }

    public void moveSelection(int direction) {
        if (direction == KeyCodes.ACTION_LEFT) {
            selectedIndex--;
            // Wrapping keeps the index inside the six entries: left from 0 gives 5, right from 5
            // gives 0.
            if (selectedIndex == -1) {
                selectedIndex = 5;
            }
        } else if (direction == KeyCodes.ACTION_RIGHT) {
            selectedIndex++;
            if (selectedIndex == 6) {
                selectedIndex = 0;
            }
        }
    }

    private void drawArrowPair(Graphics graphics, int leftX, int rightX) {
        graphics.setClip(leftX, 272, 11, 15);
        graphics.drawImage(arrowImage, leftX, 272, 0);
        graphics.setClip(rightX, 272, 11, 15);
        // The right clip starts at rightX but the image is drawn 11 pixels left of it, so image
        // columns 11 to 21 show there, while the left clip shows columns 0 to 10.
        graphics.drawImage(arrowImage, rightX - 11, 272, 0);
    }
}
