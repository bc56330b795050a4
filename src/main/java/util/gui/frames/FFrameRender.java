/*
 * Pairs an index and a time value with a 52 by 52 thumbnail of an image, scaled to fit with its
 * aspect ratio kept and centered on a transparent background.
 */
package util.gui.frames;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;

public class FFrameRender{
	private int index,time;
	private BufferedImage bufferedImage = new BufferedImage(52,52,BufferedImage.TYPE_INT_ARGB);
	
	public FFrameRender(int index,int time,BufferedImage image){
		this.index = index;
		this.time = time;
		
		setImage(image);
	}
	
	// -- Setters --
	public void setImage(BufferedImage image){
		bufferedImage = new BufferedImage(52,52,BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = (Graphics2D)bufferedImage.getGraphics();
		// The smaller factor is used and can also enlarge: a 104 by 52 image gives 0.5 and a 52 by
		// 26 thumbnail drawn 13 pixels down, while a 26 by 26 image is doubled.
		double xscale = (double)bufferedImage.getWidth()/image.getWidth();
		double yscale = (double)bufferedImage.getHeight()/image.getHeight();
		double scale = xscale;
		
		if(yscale < xscale){
			scale = yscale;
		}
		
		int scaleWidth = (int)Math.floor(image.getWidth()*scale);
		int scaleHeight = (int)Math.floor(image.getHeight()*scale);
		
		Image scaledImage = image.getScaledInstance(scaleWidth,scaleHeight,Image.SCALE_AREA_AVERAGING);
		int x = (bufferedImage.getWidth()-scaledImage.getWidth(null))/2;
		int y = (bufferedImage.getHeight()-scaledImage.getHeight(null))/2;
		g.drawImage(scaledImage,x,y,null);
	}
	
	// -- Getters --
	public int getIndex(){
		return index;
	}
	public int getTime(){
		return time;
	}
	public BufferedImage getImage(){
		return bufferedImage;
	}
}
