/*
 * Gallery of unlocked photos: the constructor loads fixed images, counts photos and loads the
 * first stage image, handleKey cycles selindex and reloads the image, and paint draws it with
 * three blinking hearts placed from per-photo tables. selindex is 1-based and wraps within
 * 1..photoCount.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PhotoScreen {
	private int selindex = 1;			// Selected Photo
	private Image baseImage;			//Base Windows Image
	private Image bigHeartImage;		//Big Red Heart Image
	private Image smallHeartImage;		//Small Red Heart Image
	private Image stageImage;			//Stage Photo Image
	private Image okImage;				//OK
	private Image arrowImage;			//leftarrow and rightarrow
	private Image titleImage;			//Title
	private boolean heartToggle;		//show big heart or small heart flag
	private int photoCount=0;			//unlocked photos count
	public PhotoScreen() {
		heartToggle=true;
		this.loadImages();
		this.countPhotos();
		// Checked after countPhotos has called SudokuGame.loadGame.
		if(SudokuGame.bigPass[0]==1)
			this.loadStageImage();
	}
	
	public void release()
	{
		 baseImage = null;
		 titleImage = null;
		 okImage = null;
		 stageImage = null;
		 bigHeartImage = null;
		 smallHeartImage = null;
		 arrowImage = null;
	}
	
	private void countPhotos() {
		// Counts non-zero entries among the first four of bigPass; when loadGame returns false the
		// count stays 0.
		if (SudokuGame.loadGame()) {
			for (int i = 0; i < 4; i++) {
				if (SudokuGame.bigPass[i] != 0) {
					photoCount++;
					System.out.println("Photo = "+photoCount);
				}
			}
		}
	}
	
	private void loadImages() {
		try {
			baseImage = Image.createImage("/Base.png");
			titleImage = Image.createImage("/Title_Photo.png");
			okImage = Image.createImage("/OK.png");
			bigHeartImage = Image.createImage("/Heart_b.png");
			smallHeartImage = Image.createImage("/Heart_s.png");
			arrowImage = Image.createImage("/Sel_Arrow.png");
		} catch (Exception localException) {
			localException.printStackTrace();
		}
	}
	
	public void loadStageImage() {
		try {
			stageImage = Image.createImage("/mm" + (selindex) + "_0.png");
		} catch (Exception localException) {
			localException.printStackTrace();
		}
	}
	
	// key 6 selects the previous photo, key 7 the next one
	public void handleKey(int keyCode) {
		// Selection moves only with two or more photos; any key then reloads the image, even one
		// that changed nothing.
		if (photoCount != 0 && photoCount!= 1) {
			if (keyCode == KeyCodes.ACTION_UP) {
				selindex--;
				// Wraps around: with 3 photos, up from 1 goes to 3 and down from 3 returns to 1.
				if (selindex == 0) {
					selindex = photoCount;
				}
			}
			else if (keyCode == KeyCodes.ACTION_DOWN) {
				selindex++;
				if (selindex > photoCount) {
					selindex = 1;
				}
			}
			this.loadStageImage();
		}
	}

	public void paint(Graphics g) {
		//stageImage
		int[][] stageP = new int[][] { { 47, 137, 49, 56, 3, 140, 18, 34, 54,
				35 }, { 73, 118, 42, 71, 74, 165, 21, 65, 38, 35 },
				{ 59, 93, 26, 48, 51, 116, 18, 46, 54, 35 },
				{ 33, 150, 25, 77, 24, 146, 18, 64, 61, 35 } };
		//Heart Image Pos
		int[][] heartP = new int[][] { { 117, 112, 153, 99, 121, 224 },
				{ 85, 169, 133, 156, 133, 156 }, { 75, 131, 75, 131, 155, 170 },
				{ 97, 135, 131, 140, 110, 206 } };
		int curpos = selindex - 1;
		// Only columns 8 and 9 of the selected stageP row, the image position, are read.
		int stagex = stageP[curpos][8];
		int stagey = stageP[curpos][9];
		g.drawImage(baseImage, 0, 0, 0);
		g.drawImage(titleImage, 82, 5, 0);
		g.drawImage(okImage, 31, 277, 0);
		if (photoCount > 1)
			
			g.drawImage(arrowImage, 111, 276, 0);
		// With no photos paint stops before stageImage, which the constructor loads only when
		// bigPass[0] is 1.
		if (photoCount == 0) {
			return;
		}
		g.drawImage(stageImage, stagex, stagey, 0);
		// Each repaint flips heartToggle, so small and big hearts alternate at the repaint rate;
		// big ones are offset 2 px up and left.
		if (heartToggle) {
			g.drawImage(smallHeartImage, heartP[curpos][0], heartP[curpos][1],
					0);
			g.drawImage(smallHeartImage, heartP[curpos][2], heartP[curpos][3],
					0);
			g.drawImage(smallHeartImage, heartP[curpos][4], heartP[curpos][5],
					0);
			heartToggle = false;
		} else {
			g.drawImage(bigHeartImage, (heartP[curpos][0] - 2), (heartP[curpos][1] - 2), 0);
			g.drawImage(bigHeartImage, (heartP[curpos][2] - 2), (heartP[curpos][3] - 2), 0);
			g.drawImage(bigHeartImage, (heartP[curpos][4] - 2), (heartP[curpos][5] - 2), 0);
			heartToggle = true;
		}
	}
}
