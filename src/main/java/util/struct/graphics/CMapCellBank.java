/*
 * Gives typed access to the bank's items as CMapCell objects; get and getMapCells cast each item
 * and throw ClassCastException on any other type.
 */
package util.struct.graphics;

import java.util.ArrayList;

import util.struct.CBank;
import util.struct.CBankItem;

public class CMapCellBank extends CBank{
	
	@Override
	public CMapCell get(int index){
		return (CMapCell)super.get(index);	
	}
	
	public ArrayList<CMapCell> getMapCells(){
		ArrayList<CMapCell> items = new ArrayList<CMapCell>();
		for(CBankItem item : getItems()){
			items.add((CMapCell)item);
		}
		return items;
	}
	
	public void getBuffer(ArrayList<CAnimBuffer> frameBuffer){
		for(CMapCell cell : getMapCells()){
		}
	}
	
}
