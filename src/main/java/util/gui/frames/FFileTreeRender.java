/*
 * Shows an archive as a tree of folders and files inside a scroll pane, with each node holding a
 * DPath. setData rebuilds the nodes through the recursive drawFolder, then restores the expanded
 * rows and the selection by matching path strings against the new rows. A mouse press selects the
 * nearest row, and the selection listener stores that row in lastSelect, which getSelectedPath,
 * the expand toggle and the double-click open all read. Each selection change is fired again as a
 * "selected" property change on this pane.
 */
package util.gui.frames;

import ctool.Loader;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

import util.CAction;
import util.CIcon;
import util.CImageIcon;
import util.Common;
import util.Plugin;
import util.struct.CArchiveFolder;
import util.struct.DArchive;
import util.struct.DFile;
import util.struct.DFormat;
import util.struct.DPath;

public class FFileTreeRender extends JScrollPane{
	// -- Variables --
	private FDisplay displayPane;
	/**
	 * Row index of the last real selection: -1 until one is made, and left unchanged when the
	 * selection is cleared.
	 */
	private int lastSelect = -1;
	
	public FFileTreeRender(){
		displayPane = new FDisplay();
		
		setViewportView(displayPane);
		setBorder(BorderFactory.createLineBorder(new Color(180,180,180)));
		
		//Set preferred size
		setPreferredSize(new Dimension(300,0));
		setMinimumSize(new Dimension(250,100));
	}
	
	public void setData(DArchive archive){
		DefaultMutableTreeNode model = drawFolder(archive,0,archive.getPath());
		// Expanded rows and the selection must be read before the model is replaced, because
		// setModel discards both.
		ArrayList<TreePath> paths = displayPane.getExpandedPaths();
		TreePath selected = displayPane.getSelectionPath();
		
		//Change root model
		displayPane.setModel(new DefaultTreeModel(model));
		
		//Rebuild tree model
		for(TreePath path:paths){
			expandPath(path);
		}
		
		//Set selected
		if(selected != null){
			displayPane.setSelectionRow(expandPath(selected));
		}else{
			// With no earlier selection, row 1, the first row under the expanded root, is expanded
			// and the root row 0 is selected.
			displayPane.expandRow(1);
			displayPane.setSelectionRow(0);
		}
	}	
	/**
	 * Matching is by string because the rebuilt tree holds new node objects. Each pass adds one
	 * component to targetPath in TreePath's "[a, b]" form and expands the visible row whose path
	 * string equals it. For [root, data, x.bin] it looks for "[root]", then "[root, data]", then
	 * "[root, data, x.bin]". It returns the row of the last prefix found, or 0 if none matched;
	 * with repeated names the first matching row wins.
	 */
	private int expandPath(TreePath path){ //Very inefficient
		String targetPath = "[";
		int select = 0;
		
		for(int i = 0;i < path.getPathCount();i++){
			targetPath += path.getPathComponent(i).toString();
			
			for(int j = 0;j < displayPane.getRowCount();j++){
				String rowPath = displayPane.getPathForRow(j).toString();
				
				if(rowPath.equals(targetPath+"]")){
					displayPane.expandRow(j);
					
					select = j;
					
					break;
				}
			}
			
			// The separator is added after matching, so the next prefix carries the same ", " that
			// TreePath.toString puts between components.
			if(i < path.getPathCount()-1){
				targetPath += ", ";
			}
		}
		
		return select;
	}
	
	/**
	 * Reads lastSelect rather than the live selection, so after a clear it still returns the last
	 * chosen entry; it returns null when the tree is empty or that row no longer exists.
	 */
	public DPath getSelectedPath(){
		DPath path = null;
		
		if(displayPane.getRowCount() > 0){
			TreePath row = displayPane.getPathForRow(lastSelect);
			
			if(row != null){
				DefaultMutableTreeNode node = (DefaultMutableTreeNode)row.getLastPathComponent();
				
				path = (DPath)node.getUserObject();
			}
		}
		
		return path;
	}
	public int getSelectedIndex(){
		return lastSelect;
	}
	
	/**
	 * Builds the node for path and, when index names an existing folder, adds a leaf for each file
	 * entry and recurses for each folder entry with its getReference value as the next folder
	 * index. An index past the folder count gives a node with no children.
	 */
	private DefaultMutableTreeNode drawFolder(DArchive archive,int index,DPath path){
		DefaultMutableTreeNode model = new DefaultMutableTreeNode(path);
		
		//Preload subfolders
		if(archive.getFolderCount() > 0 && index < archive.getFolderCount()){
			CArchiveFolder folder = archive.getFolder(index);
			
			//Preload subfiles
			for(int i = 0;i < folder.getPathCount();i++){
				DPath filePath = folder.getPath(i);
				DFile file = filePath.getFile();
				
				if(file.isFile()){
					model.add(new DefaultMutableTreeNode(filePath));
				}else{
					model.add(drawFolder(archive,file.getReference(),filePath));
				}
			}
		}
		
		return model;
	}
	
	/**
	 * Lets the anonymous listeners reach this pane, since this inside them means the listener.
	 */
	private FFileTreeRender getThis(){
		return this;
	}
	
	// -- Classes --
	private class FDisplay extends JTree{
		public FDisplay(){
			setBorder(BorderFactory.createEmptyBorder(2,2,2,2));
			setModel(null);
			setCellRenderer(new CTreeRender());
			// Drops the first registered mouse listener, so click selection and expansion go
			// through the adapter added below.
			removeMouseListener(getMouseListeners()[0]);
			
			//Add listeners: Selection Listener
			addTreeSelectionListener(new TreeSelectionListener(){
				@Override
				public void valueChanged(TreeSelectionEvent e){
					//Check if not dis-selecting
					int newSelect = getRowForPath(e.getNewLeadSelectionPath());
							
					if(newSelect != -1){
						lastSelect = newSelect;
					}
							
					//Fire action event
					getThis().firePropertyChange("selected",e.getOldLeadSelectionPath(),e.getNewLeadSelectionPath());
				}
			});
			
			//Add listeners: Mouse Listener
			addMouseListener(new MouseAdapter(){
				@Override
				public void mousePressed(MouseEvent e){
					JTree tree = (JTree)e.getComponent();
					int select;
					
					//Change the mouse selection
					select = tree.getClosestRowForLocation(e.getX(), e.getY());
					
					// getClosestRowForLocation gives -1 only when there are no rows; the previous
					// row is then reused, and higher values are clamped to the last row.
					if(select < 0){
						select = lastSelect;
					}
					if(select >= tree.getRowCount()){
						select = tree.getRowCount()-1;
					}
					
					tree.setSelectionRow(select);
					
				}
				
				@Override
				public void mouseReleased(MouseEvent e){
					JTree tree = (JTree)e.getComponent();
					Rectangle leaf = tree.getRowBounds(lastSelect);
					// No row selected yet, e.g. an empty tree.
					if(leaf == null) return;
					
					//Check to sub nodes
					leaf = new Rectangle(leaf.x-16,leaf.y,16,leaf.height);

					if(leaf.contains(e.getPoint())){
						if(tree.isCollapsed(lastSelect)){
							tree.expandRow(lastSelect);
						}else{
							tree.collapseRow(lastSelect);
						}
					}else{
						//Get selected file
						getSelectedPath();
						
						// The right button only logs a message; a double-click with any other
						// button toggles the row and then fires OPEN_FILE, for files and folders
						// alike.
						if(e.getButton() == MouseEvent.BUTTON3){
							Common.msg("Right-Click");
						}else if(e.getClickCount() > 1){
							//Expand if is folder
							if(tree.isCollapsed(lastSelect)){
								tree.expandRow(lastSelect);
							}else{
								tree.collapseRow(lastSelect);
							}
							
							CAction.doAction(CAction.OPEN_FILE);
						}
					}
				}
			});
		}
		
		/**
		 * Only visible rows are scanned, so expanded nodes under a collapsed parent are not
		 * recorded and stay collapsed after setData.
		 */
		public ArrayList<TreePath> getExpandedPaths(){
			ArrayList<TreePath> paths = new ArrayList<TreePath>();
			
			for(int i = 0;i < getRowCount();i++){
				TreePath path = getPathForRow(i);
				
				if(isExpanded(path)){
					paths.add(path);
				}
			}
			
			return paths;
		}
	}
	
	/**
	 * One instance paints every cell, so each call must reset text, icon, opacity and linkage from
	 * the current node.
	 */
	private class CTreeRender extends DefaultTreeCellRenderer implements TreeCellRenderer{
		//Variables: Icons
		private CImageIcon node_open = new CImageIcon("node_open");
		private CImageIcon node_close = new CImageIcon("node_close");
		private boolean linkage = false;
		
		
		@Override
		public Component getTreeCellRendererComponent(JTree tree,Object value,boolean selected,boolean expanded,boolean leaf,int row,boolean hasFocus){
			//Colors
			Color colorSelect = new Color(255,255,255);
			Color colorDefault = new Color(0,0,0);
			Color colorCompressed = new Color(66,97,240);
			
			setBackground(new Color(51,153,255));
			setOpenIcon(node_open);
			setClosedIcon(node_close);
			
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
			DPath path = (DPath)node.getUserObject();
			
			//Check path
			if(!path.isChecked()){
				// Each DPath is checked the first time it is rendered, before its plugin is read
				// below.
				path.check();
			}
			
			//Set the text
			String text = path.getFile().getFullName();
			
			// Only NONE plugins with a non-empty stamp, such as the placeholder for an unrecognised
			// file, show it in brackets after the name.
			if(path.getPlugin().getType() == Plugin.NONE){
				if(path.getPlugin().getStamp().length() > 0){
					text += " ["+path.getPlugin().getStamp()+"]";
				}
			}
			
			//Set linkage
			linkage = false;
			
			DFormat cache = Loader.getCache(path.getPlugin().getFormat());
			
			if(cache != null){
				// Linkage marks the node whose DPath is the same object the format cache holds,
				// compared by reference; the root row is never marked.
				linkage = (cache.getPath() == path && row > 0);
			}
			
			//Set the values
			setText(text);
			setIcon(path.getPlugin().getIcon().getIcon());
			
			if(path.getFile().isCompressed()){
				colorDefault = colorCompressed;
			}
			
			// Opaque only when selected, so the blue background set above fills only the selected
			// row.
			if(selected){
				setOpaque(true);
				setForeground(colorSelect);
			}else{
				setOpaque(false);
				setForeground(colorDefault);
			}
			
			// Root and folder icons replace the plugin icon; the folder check runs last, so a
			// folder at row 0 still gets the folder icon.
			if(row == 0){
				setIcon(CIcon.FILE_ROOT.getIcon());
			}
			
			if(path.getFile().isFolder()){
				setIcon(CIcon.FILE_FOLDER.getIcon());
			}
			
			return this;
		}
		
		@Override
		public void paintComponent(Graphics g){
			super.paintComponent(g);
			
			//Draw the linkage symbol
			if(linkage){
				CIcon icon = CIcon.LINK;
				g.drawImage(icon.getImage(),getWidth()-icon.getWidth(),0,this);
			}
		}
		
		@Override
		public Dimension getPreferredSize(){
			Dimension size = super.getPreferredSize();
			
			//Add link space
			size.width += 16;
			
			return size;
		}
	}
}
