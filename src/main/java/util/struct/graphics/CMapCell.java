/*
 * Holds a frame index, a position and a size for one cell; the position starts at the origin, and
 * setLocation replaces the Point instead of changing it.
 */
package util.struct.graphics;

import java.awt.Point;

import util.struct.CBankItem;

public class CMapCell extends CBankItem{
	
	private int frameIndex;
	private Point loc;
	private int size;
	
	public CMapCell(){
		this.loc = new Point(0, 0);
	}
	
	public void setFrame(int frameIndex){
		this.frameIndex = frameIndex;
	}
	
	public void setLocation(int x, int y){
		this.loc = new Point(x, y);
	}
	
	public void setSize(int size){
		this.size = size;
	}
	
	public int getFrame(){
		return frameIndex;
	}
	
	public Point getLocation(){
		return loc;
	}
	
	public int getX(){
		return loc.x;
	}
	
	public int getY(){
		return loc.y;
	}
	
	public int getSize(){
		return size;
	}
	
}
