/*
 * Loads a PNG from the classpath image folder by short name and cuts rectangular regions from it
 * as new ARGB images. The cuts are taken from a fresh copy of the loaded image each time. If
 * loading fails, the error is printed and the icon keeps no image.
 */
package util;

import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

public class CImageIcon extends ImageIcon {

	public CImageIcon(String ref){
		try{
			setImage(new ImageIcon(getClass().getResource("/util/images/" + ref + ".png")).getImage());			
		}
		catch(Exception e){
			System.out.println("Failed to load.../util/images/" + ref + ".png | " + e);
		}
	}
		
	/**
	 * Draws the current image into a new ARGB buffer on every call, so returned sub-images never
	 * share pixels with the icon itself. With no image loaded, it returns a blank 1x1 buffer.
	 */
	private BufferedImage getBufferedImage(){
		if(getImage() != null){
			BufferedImage image = new BufferedImage(getIconWidth(), getIconHeight(), BufferedImage.TYPE_INT_ARGB);
			image.getGraphics().drawImage(getImage(), 0, 0, null);
			return image;
		}
		else{
			return new BufferedImage(1,1, BufferedImage.TYPE_INT_ARGB);
		}
	}
	
	public BufferedImage getSubImage(int x, int y, int width, int height){
		// Only the origin is clamped to the last pixel and the size to the full extent, so x plus
		// width (and y plus height) must still fit. For example, on a 16-wide image x=20 and
		// width=8 become 15 and 8, and getSubimage then throws.
		if(x > getBufferedImage().getWidth()-1) x = getBufferedImage().getWidth()-1;
		if(y > getBufferedImage().getHeight()-1) y = getBufferedImage().getHeight()-1;
		
		if(width > getBufferedImage().getWidth()) width = getBufferedImage().getWidth();
		if(height > getBufferedImage().getHeight()) height= getBufferedImage().getHeight();
		
		return getBufferedImage().getSubimage(x, y, width, height);
	}
	
	
}
