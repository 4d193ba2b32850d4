/*
 * Scrollable help page: the constructor loads three images and wraps a fixed description into
 * 160-px lines, handleKey shifts a vertical offset in three-line steps, and paint draws the
 * images, then the visible lines in black through GraphicsUtil.drawLines. release drops the images
 * for collection.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GuideScreen {
	private Image baseImage;
	private Image okImage;
	private Image titleImage;

	private String[] txt;
	private Font font = Font.getDefaultFont();
 private int Ytranslate=0;
 private int height=0;
 private int width=160;
 private int viewheight=180;
 private int moveStep=3;
 private String description = "Description:\nYour intelligence will be challenged by four beautiful high-school girls during Sudoku gameplay. Enjoy the experience of playing SuDoKu with your one hand. By passing each stage, you will get surprising rewards as the girls take off their clothes. Try it! SuDoKu- Hot School Girls are waiting for you.\n\n"+"Instructions:\nOut of a total of 81 blocks, some of them will initially be filled in with a number. You need to fill each empty block with a number from 1- 9, and make sure that all of the numbers in the same row, the same column, and the same area of 3x3 blocks are not duplicated. You will pass each the stage after filling up all of the blocks correctly. \n"
 +"Direction keys: move the focusing block.\n"
 +"Keys 1-9: fill in the blank blocks with a number.\n"
 +"Left soft key: opens the game menu.\n"
 +"Right soft key: erases the number.\n"
 +"Key \u201c#\u201d : is the marking function."
 +"\nThe \u201cCheck\u201d option in game menu lets you check to see if all of your numbers are correct. Use \u201cCheck\u201d after filling up all of the blocks to see if you have passed the stage.";
 
 /**
  * Centres the 160-px text column horizontally.
  */
 private int firstX=(KeyCodes.SCREEN_WIDTH-width)/2;
 private int firstY=60;
 
	public GuideScreen() {
		Ytranslate=0;
		height=0;
		width=160;
		viewheight=180;
		firstX=(KeyCodes.SCREEN_WIDTH-width)/2;
		firstY=60;
		loadImages();
		// Line pitch is the font height plus 3 px, also the unit of each scroll step.
		height=font.getHeight()+3;
		txt = GraphicsUtil.wrapText(description,font,width);
		// Only the wrapped lines are used afterwards, so the source string is dropped.
		description=null;
	}
	
	public void release()
	{
		 baseImage   = null;
		 titleImage  = null;
		 okImage     = null;
	}
	
	private void loadImages() {
		try {
			baseImage = Image.createImage("/Base.png");
			titleImage = Image.createImage("/Title_Guide.png");
			okImage = Image.createImage("/OK.png");
		} catch (Exception localException) {
			localException.printStackTrace();
		}
	}

	// key 6 scrolls the text up, key 7 scrolls it down
	public void handleKey(int keyCode) {
		if (keyCode == KeyCodes.ACTION_UP) {
			// The offset stays at or below 0; since each step is the same 3*height, scrolling up
			// lands back exactly on 0.
			if(Ytranslate<0)
				Ytranslate+=moveStep*height;
		}
		else if (keyCode == KeyCodes.ACTION_DOWN) {
			// Down stops once the offset falls under -height*lines + (viewheight-height-firstY):
			// with pitch 15 and 40 lines that is -600+105 = -495.
			if(Ytranslate>=-height*txt.length+(viewheight-height-firstY))
			Ytranslate-=moveStep*height;
		}
	}

	public void paint(Graphics g) {
		g.drawImage(baseImage, 0, 0, 0);
		g.drawImage(titleImage, 82, 5, 0);
		g.drawImage(okImage, 31, 277, 0);
		// Colour 0 draws the text black over the background images.
		GraphicsUtil.drawLines(g, txt, font, firstX, firstY, height, viewheight,Ytranslate,0);
	}
}
