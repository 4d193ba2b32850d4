/*
 * Static drawing helpers: wrapText splits text into lines fitting a pixel width, drawLines paints
 * them in a scrolled band, and drawNumberImages clips digits out of one strip image, then resets a
 * full-screen clip.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GraphicsUtil {

	//处理字符串的自动换行
 public static final String[] wrapText(String text, Font font,int totalWidth) {
       if (text == null)
           return null;
       // Floors the width at one reference character's width; empty text gives one empty line.
       if(totalWidth<font.charWidth('\u6826'))
    	   totalWidth = font.charWidth('\u6826');
       Vector vector = new Vector();
       int i = 0;
       int length = 0;

       while (text.length() > i) {
           char char0 = text.charAt(i);
           switch (char0) {
           case 9: // '\t' 
        	   StringBuffer stringbuffer = new StringBuffer(text);
        	   stringbuffer.deleteCharAt(i);
        	   // i stays put, so the next pass measures the eight spaces normally.
        	   stringbuffer.insert(i, "        ");
        	   text = stringbuffer.toString();
        	   break;
           case 10: // '\n' 
               vector.addElement(text.substring(0, i));
               text = text.substring(i + 1);
               length = 0;
               i = 0;
               break;
           default:
               // The overflowing character is re-measured on the next line: 8-px glyphs at width
               // 160 fit 20, and the 21st wraps.
               if ((length += font.charWidth(char0)) > totalWidth) {
                   vector.addElement(text.substring(0, i));
                   text = text.substring(i);
                   length = 0;
                   i = 0;
               } else {
                   i++;
               }
               break;
           }
       }
       vector.addElement(text);
       String DescArray[] = new String[vector.size()];
       vector.copyInto(DescArray);
       return (DescArray);
   }
	
 //底层绘制 显示字符串
public static final void drawLines(Graphics g, String txt[], Font font, int x,
		int y,int height,int viewheight,int Ytranslate,int Color) {
	g.setColor(Color);
	g.setFont(font);
	for (int i = 0; i < txt.length; i++) {
		if (y + i * height + Ytranslate < y+viewheight
				&& y + i * height + Ytranslate >= y)
			g.drawString(txt[i], x, y + i * height + Ytranslate,0);
	}
}

//绘制数字组成的图片
public static final void drawNumberImages(Graphics g,Image numImage,int no,int x,int y,
		int width,int height,int per,boolean posEnd)
{
	int pos = 0;
	int i = 1 ;
	if(no==0)
	{
		g.setClip(x,y,width,height);
		// With per 1 the code expects digit d at d-1 widths into the strip and 0 at nine widths;
		// otherwise d sits at d widths.
		if(per==1)
			g.drawImage(numImage,x-9*width,y,0);
		else
			g.drawImage(numImage,x,y,0);
		g.setClip(0,0,KeyCodes.SCREEN_WIDTH,KeyCodes.SCREEN_HEIGHT);
		return;
	}
	
	// Counts digits, then stores them least significant first: 305 gives pos 3 and num {5, 0, 3}.
	while(no/i>0)
	{
		i*=10;
		pos++;
	}
	int[]num = new int[pos];
	i = 1;
	int pos1 = 0;
	while(no/i>0)
	{
		num[pos1] = (no/i)%10;
		i*=10;
		pos1++;
	}
	// posEnd takes x as the rightmost digit and walks left from the units; otherwise digits run
	// rightward from x.
	if(posEnd)
	{
		for(int index =0;index<pos;index++)
		{
			g.setClip(x,y,width,height);
			if(num[index]==0)
			{
				if(per==1)
					g.drawImage(numImage,x-9*width,y,0);
				else
					g.drawImage(numImage,x,y,0);
			}
			else
			{
				if(per==1)
					g.drawImage(numImage,x-(num[index]-1)*width,y,0);
				else
					g.drawImage(numImage,x-num[index]*width,y,0);
			}
			x-=width;
		}
	}
	else
	{
		for(int index = pos-1;index>=0;index--)
		{
			g.setClip(x,y,width,height);
			if(num[index]==0)
			{
				if(per==1)
					g.drawImage(numImage,x-9*width,y,0);
				else
					g.drawImage(numImage,x,y,0);
			}
			else
			{
				if(per==1)
					g.drawImage(numImage,x-(num[index]-1)*width,y,0);
				else
					g.drawImage(numImage,x-num[index]*width,y,0);
			}
			x+=width;
		}
	}
	g.setClip(0,0,KeyCodes.SCREEN_WIDTH,KeyCodes.SCREEN_HEIGHT);
}

public static final void fillBlack(Graphics g)
{
	g.setColor(0x00000);
	g.fillRect(0,0,KeyCodes.SCREEN_WIDTH,KeyCodes.SCREEN_HEIGHT);
}

public static final void fillWhite(Graphics g)
{
	g.setColor(0xffffff);
	g.fillRect(0,0,KeyCodes.SCREEN_WIDTH,KeyCodes.SCREEN_HEIGHT);
}
}
