/*
 * Static options page: loads four images and paints a background, a title, a label image and two
 * 15×15 windows cut from one toggle strip.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

	public class OptionScreen {
		private Image baseImage;
		private Image titleImage;		
		private Image musicToggleImage;
		private Image toggleImage;
		public OptionScreen(){
			this.loadImages();
		}
		
		public void release()
		{
			 baseImage   = null;
			 titleImage  = null;
			 musicToggleImage=null;
			 toggleImage=null;
		}

		private void loadImages() {
			try {
				baseImage = Image.createImage("/Base.png");
				titleImage = Image.createImage("/Title_Option.png");
				musicToggleImage = Image.createImage("/IsOpenMusic.png");
				toggleImage = Image.createImage("/OpenClose.png");
			} catch (Exception localException) {
				localException.printStackTrace();
			}
		}

		public void paint(Graphics g) {
			// 画底图，标题
			g.drawImage(baseImage, 0, 0, 0);
			g.drawImage(titleImage, 81, 5, 0);
			g.drawImage(musicToggleImage, 39, 116, 0);
			// Drawn at x 25 under a clip starting at 40, this window shows the strip from 15 px
			// in; the next one shows its first 15 px.
			g.setClip(40, 278, 15, 15);
			g.drawImage(toggleImage, 25, 278, 0);
			g.setClip(186, 278, 15, 15);
			g.drawImage(toggleImage, 186, 278, 0);
		}
	}
