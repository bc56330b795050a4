/*
 * Shows details of one archive entry in a read-only two-column table beside a preview area, both
 * placed by CSplitLayout with the table added under "West". setPath is the entry point: it clears
 * and refills the table from the entry's DFile and plugin, then passes an image or null to the
 * preview pane. The preview pane always holds one child, a "No Preview" label or a CPreview, and
 * its doLayout sizes a CPreview to fit and then centers the child.
 */
package util.gui.frames;

import ctool.Loader;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

import util.Common;
import util.gui.panels.CTable;
import util.struct.DFile;
import util.struct.DFormat;
import util.struct.DPath;

public class FFileInfoRender extends JLayeredPane{
	// -- Variables: Other --
	private CInfoTable table;
	private CPreviewPane preview;


	public FFileInfoRender(){
		setPreferredSize(new Dimension(0,150));
		setMinimumSize(new Dimension(0,95));
		setLayout(new CSplitLayout(this));
		
		table = new CInfoTable();
		add(table,"West");
		
		preview = new CPreviewPane();
		add(preview);
	}
	
	/**
	 * This never sets the pane's own cursor, so the pane keeps inheriting whatever the parent
	 * shows; getParent() must not be null here.
	 */
	public void setCursor(Cursor cursor){
		getParent().setCursor(cursor);
	}
	
	public void setPath(DPath path){
		//Reset table
		table.removeAll();
		
		//Filename
		table.addRow("Filename",path.getFile().getFullName());
		
		//Set table
		if(path.getFile().isFolder()){
			table.addRow("Type","Folder");
		}else{
			// Files get four more rows, five in all, which at 19 pixels per row gives the table a
			// preferred height of 95 pixels.
			DFile file = path.getFile();
			String type = path.getPlugin().getName();
			String size = Common.calSize(file.getSize());
			String comp = Common.formatBoolean(file.isCompressed());

			// For a compressed entry both cells gain a bracketed suffix: the size cell adds the
			// unpacked size and the compressed cell adds the compression info.
			if(path.getFile().isCompressed()){
				size += " ("+Common.calSize(file.getFullSize())+" Unpacked)";
				comp += " ("+file.getCompressionInfo()+")";
			}
			
			table.addRow("Type",type);
			table.addRow("Size",size);
			table.addRow("Compressed",comp);
			table.addRow("Offset","0x"+Common.getHex(file.getOffset(),2));
		}
		
		//Set preview
		BufferedImage image = null;
		DFormat format = Loader.getFormat(path);
		switch(format.getType()){
			case DFormat.PALETTE:{
				Common.msg("Preview Palette");
				break;
			}	
		}
		
		// No branch above assigns image, so setImage receives null and shows the No Preview label.
		preview.setImage(image);
	}
	
	
	
	// -- Subclasses --
	private class CInfoTable extends JTable{
		private CInfoTableModel model = new CInfoTableModel();
		
		// -- Constructors --
		public CInfoTable(){
			setPreferredSize(new Dimension(250,0));
			setMinimumSize(new Dimension(200,0));
			setBorder(BorderFactory.createLineBorder(new Color(180,180,180)));
			setGridColor(new Color(213,213,213));
			setIntercellSpacing(new Dimension(0,0));
			setRowHeight(19);
			setRowMargin(1);
			setDefaultRenderer(Object.class,new CInfoTableRender());
			setModel(model);
		}
		
		// -- Component Events --
		@Override
		public void doLayout(){
			// Column 0 is pinned to 80 pixels by equal minimum, maximum and preferred widths, so
			// only the value column takes up extra width.
			int width = 80;
			if(getColumnModel().getColumnCount() > 0){
				getColumnModel().getColumn(0).setResizable(false);
				getColumnModel().getColumn(0).setWidth(width);
				getColumnModel().getColumn(0).setPreferredWidth(width);
				getColumnModel().getColumn(0).setMinWidth(width);
				getColumnModel().getColumn(0).setMaxWidth(width);
				
				// Preferred height follows the row count, e.g. 5 rows of 19 pixels give 95.
				setPreferredSize(new Dimension(getPreferredSize().width,getRowCount()*getRowHeight()));
			}
			
			super.doLayout();
		}
		
		// -- Setters --
		public void addRow(String name, Object value){
			model.addRow(name,value);
		}
		public void removeAll(){
			// super.removeAll only removes child components; the rows live in the model and are
			// cleared separately.
			super.removeAll();
			model.removeAll();
		}
		
		// -- Classes --
		private class CInfoTableRender implements TableCellRenderer{
			@Override
			public Component getTableCellRendererComponent(JTable table,Object value,boolean isSelected,boolean hasFocus,int row,int column){
				// -- Variables: Other --
				JLabel target = new JLabel(""+value);
				int cspace = 1;
				
				//Set the border
				if(column == table.getColumnCount()-1){
					cspace = 0;
				}
				
				target.setBorder(new CTable.CBorder(1-cspace,5,0,cspace,new boolean[]{false,false,true,true},table.getGridColor()));
				
				//Set options
				target.setBackground(new Color(255,255,255));
				target.setForeground(new Color(0,0,0));
				target.setOpaque(true);
				
				return target;
			}
		}
		
		private class CInfoTableModel extends DefaultTableModel{
			/**
			 * Each addRow grows this array and pushes all of it into the model through
			 * setDataVector, so adding n rows rebuilds the model n times.
			 */
			private Object[][] data = new Object[0][];
			private ArrayList<String> names = new ArrayList<String>();
			
			public CInfoTableModel(){
				names.add("Property");
				names.add("Value");
			}
			
			public void addRow(String name,Object value){
				Object[] rowData = {name,value};
				
				//Add a row
				data = Common.addItem(data,rowData);
				setDataVector(data,names.toArray());
			}

			@Override
			public boolean isCellEditable(int row,int column){
				return false;
			}
			
			public void removeAll(){
				data = new Object[0][];
				setDataVector(data,names.toArray());
			}
		}
	}
	
	private class CPreviewPane extends JPanel{
		public CPreviewPane(){
			setMinimumSize(new Dimension(250,0));
			setBackground(new Color(227,227,227));
			setBorder(BorderFactory.createLineBorder(new Color(180,180,180)));
			setOpaque(true);
			
			addMouseMotionListener(new MouseAdapter(){
				@Override
				public void mouseMoved(MouseEvent e){
				}
			});
			
			// Starting with the label means doLayout can always take the child at index 0, since
			// setImage always leaves exactly one.
			setImage(null);
		}
		
		public void setImage(BufferedImage image){
			//Reset display
			removeAll();
			
			if(image == null){
				add(new JLabel("No Preview"));
			}else{
				add(new CPreview(image));
			}
			
			// revalidate schedules a new layout, which runs doLayout below to size and center the
			// new child.
			revalidate();
		}
		
		public void doLayout(){
			//Have normal behavior
			super.doLayout();
			
			//Get target
			Component target = getComponent(0);
			
			if(target instanceof CPreview){
				((CPreview)target).resize();
			}
			
			//Set correct location
			target.setLocation((getWidth()-(target.getWidth()))/2,(getHeight()-(target.getHeight()))/2);
		}
		
		private class CPreview extends JPanel{
			private BufferedImage image = new BufferedImage(64,64,BufferedImage.TYPE_INT_ARGB);
			private double scale;
			
			public CPreview(BufferedImage image){
				this.image = image;
			}
			
			public void resize(){
				// The image is fitted to the parent's size minus 25 pixels in each dimension, and
				// then 10 is added so the 5-pixel inset used in paintComponent fits on both sides.
				// For example, a 300 by 150 parent and a 200 by 200 image give an area of 275 by
				// 125, a scale of 0.625 and a 135 by 135 panel.
				Dimension size = getParent().getSize();
				
				//Subtract the border pixels on each side
				size = new Dimension(size.width-25,size.height-25);
				
				//Calculate the difference
				scale = getScale(size,new Dimension(image.getWidth(),image.getHeight()));
				
				//Resize the viewport
				Dimension scaleSize = new Dimension((int)(image.getWidth()*scale)+10,(int)(image.getHeight()*scale)+10);
				setSize(scaleSize);
			}
			
			public void paintComponent(Graphics g){
				//Calculate the default dimensions
				int panelWidth = getWidth()-1;
				int scaleWidth;
				int panelHeight = getHeight()-1;
				int scaleHeight;
				
				//Draw the background
				g.setColor(Color.WHITE);
				g.fillRect(0,0,panelWidth,panelHeight);
				
				//Draw the outline
				g.setColor(new Color(180,180,180));
				g.drawRect(0,0,panelWidth,panelHeight);
				
				//Calculate the scaled dimensions
				scaleWidth = (int)Math.floor(image.getWidth()*scale);
				scaleHeight = (int)Math.floor(image.getHeight()*scale);
				
				Image scaledImage = image.getScaledInstance(scaleWidth,scaleHeight,Image.SCALE_AREA_AVERAGING);
				
				//Draw the image
				g.drawImage(scaledImage,5,5,null);
			}
			
			private double getScale(Dimension area, Dimension size){
				// -- Variables --
				double xscale = 1,yscale = 1;
				
				//Get individual scales
				if(size.width > area.width){
					xscale = (double)area.width/size.width;
				}
				if(size.height > area.height){
					yscale = (double)area.height/size.height;
				}
				
				//Check individual scales
				if(xscale <= yscale){
					return xscale;
				}
				
				return yscale;
			}
		}
	}
}
