/*
 * Supplies the title sequence's drawing: the constructor loads only the logo, paintLogo shows it
 * on a white 240 by 300 fill, and paintTitleScreen loads four more images and draws the title with
 * its music choice. MainCanvas calls paintLogo first and paintTitleScreen after a pause; needsInit
 * turns false on the first paintTitleScreen, and MainCanvas drops title keys until then. The
 * static musicOn flag is set from the title and option choices and gates every music call in
 * MainCanvas.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TitleScreen {
    public boolean needsInit = true;
    public static boolean musicOn = true;
    private Image logoImage;
    private Image baseImage;
    private Image titleOptionImage;
    private Image musicToggleImage;
    private Image openCloseImage;

    public TitleScreen() {
        loadLogo();
    }

    public void release() {
        logoImage = null;
        baseImage = null;
        titleOptionImage = null;
        musicToggleImage = null;
        openCloseImage = null;
    }

    private void clearBackground(Graphics graphics) {
        graphics.setColor(0xffffff);
        graphics.fillRect(0, 0, KeyCodes.SCREEN_WIDTH, KeyCodes.SCREEN_HEIGHT);
    }

    private void loadLogo() {
        try {
            logoImage = Image.createImage("/Logo.png");
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void loadTitleImages() {
        try {
            baseImage = Image.createImage("/Base.png");
            titleOptionImage = Image.createImage("/Title_Option.png");
            musicToggleImage = Image.createImage("/IsOpenMusic.png");
            openCloseImage = Image.createImage("/OpenClose.png");
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public void paintLogo(Graphics graphics) {
        clearBackground(graphics);
        graphics.drawImage(logoImage, 77, 107, 0);
    }

    public void paintTitleScreen(Graphics graphics) {
        loadTitleImages();
        needsInit = false;
        graphics.drawImage(baseImage, 0, 0, 0);
        graphics.drawImage(titleOptionImage, 81, 5, 0);
        graphics.drawImage(musicToggleImage, 39, 116, 0);
        graphics.setClip(40, 278, 15, 15);
        // Both clips are 15 pixels square; drawing the image 15 pixels left of the left clip shows
        // its columns 15 to 29 there, while the right clip shows columns 0 to 14.
        graphics.drawImage(openCloseImage, 25, 278, 0);
        graphics.setClip(186, 278, 15, 15);
        graphics.drawImage(openCloseImage, 186, 278, 0);
    }
}
