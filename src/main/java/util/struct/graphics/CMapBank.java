/*
 * Holds CMap tile entries for a map of width by height pixels and draws them as one image made of
 * 8x8 tiles; getModel adds the tile count.
 */
package util.struct.graphics;

import java.awt.image.BufferedImage;
import java.util.ArrayList;

import util.gui.panels.CTableModel;
import util.struct.CBank;
import util.struct.CBankItem;

public class CMapBank extends CBank{
	
	private int width, height;
	
	public CMapBank(int width, int height){
		this.width = width;
		this.height = height;
	}
	
	@Override
	public CTableModel getModel(){
		CTableModel model = super.getModel();
		model.addRow("Tiles", getItemCount(), false);
		return model;
	}
	
	public ArrayList<CMap> getTiles(){
		ArrayList<CMap> items = new ArrayList<CMap>();
		for(CBankItem item : getItems()){
			items.add((CMap)item);
		}
		return items;
	}
	
	@Override
	public CMap get(int index){
		return (CMap)super.get(index);
	}
	
	@Override
	public CMap getSelected(){
		return (CMap)super.getSelected();
	}
	
	public BufferedImage getBuffer(CPalette palette, CGraphic graphic, boolean alpha){
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		// Entries are read row by row, width/8 to a row: in a 256-wide map, cell (3, 2) uses entry
		// 67. Sizes not divisible by 8 leave a transparent edge.
		for(int y = 0; y < height/8; y++){
			for(int x = 0; x < width/8; x++){
				CMap map = get(y*(width/8)+x);
				BufferedImage tileImage = map.getBuffer(palette, graphic, alpha);
				image.getGraphics().drawImage(tileImage, x*8, y*8, null);
			}
		}
		return image;
	}
	
}
