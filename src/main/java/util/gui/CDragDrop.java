/*
 * One object handles both ends of a drag inside the desktop: it is the gesture listener, the drag
 * source listener, the drop target listener and the Transferable. A left-button gesture starts a
 * drag carrying this object; while it moves, the source side saves its DragSourceContext, which
 * getComponent turns back into the component where the gesture began. On the target side each
 * drag-over picks a dock, bar, insertion index, group and preview mode, stores them in fields and
 * shows the preview through the desktop's CDragBox. drop acts on those stored fields, so it
 * depends on the latest drag-over; dropped file lists go to Loader instead.
 */
package util.gui;

import ctool.Loader;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSourceContext;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Iterator;
import java.util.List;

import util.Common;
import util.gui.panels.CPanel;

public class CDragDrop implements DragGestureListener, DragSourceListener, DropTargetListener, Transferable {
	/**
	 * The DragSourceContext saved by the source-side dragOver and returned as local-object data;
	 * null until that first call, so getComponent returns null.
	 */
	private Object object;
	private CDesktop desktop;
	/**
	 * Set during drag-over and read by dropObject: dockId and barId pick the target dock, index
	 * the insertion position, groupId the group in it, mode the preview kind.
	 */
	private int dockId, barId, index, groupId, mode;
	private Point startMouse;
	
	public CDragDrop(CDesktop desktop) {
		this.desktop = desktop;
	}

	public void dragGestureRecognized(DragGestureEvent e) {
		MouseEvent mouseEvent = (MouseEvent) e.getTriggerEvent();
		// Only the primary button starts a drag; startDrag uses this object as both the
		// Transferable and the source listener.
		if(mouseEvent.getButton()==MouseEvent.BUTTON1) {
			startMouse = e.getDragOrigin();
			e.startDrag(null, this, this);
		}
	}
	
	public void dragEnter(DragSourceDragEvent e) {
	}

	public void dragOver(DragSourceDragEvent e) {
		// The event's source is the drag's DragSourceContext.
		object = e.getSource();
	}

	public void dropActionChanged(DragSourceDragEvent e) {
	}

	public void dragExit(DragSourceEvent e) {
	}

	public void dragDropEnd(DragSourceDropEvent e) {
	}

	public void dragEnter(DropTargetDragEvent e) {
	}

	public void dragOver(DropTargetDragEvent e) {
		dropTargetDrag(e);
	}

	public void dropActionChanged(DropTargetDragEvent e) {
		dropTargetDrag(e);
	}

	public void dragExit(DropTargetEvent e) {
		desktop.getDragBox().hideDrag();
	}

	private void dropTargetDrag(DropTargetDragEvent e) {
		boolean accept = false;

		Transferable t = e.getTransferable();
		// A readable file list is accepted anywhere; this class returns null for the file flavor,
		// so drags started here go to dropObjectDrag.
		if(getFileList(t) != null) {
			accept = true;
		} else {
			accept = dropObjectDrag(e);
		}

		if(accept) {
			e.acceptDrag(e.getDropAction());
		} else {
			e.rejectDrag();
		}
	}

	private boolean dropObjectDrag(DropTargetDragEvent e) {
		boolean accept = false;
		Component target = ((DropTarget) e.getSource()).getComponent();
		CDragBox dragBox = desktop.getDragBox();
		
		if(target instanceof CDesktop) {
			accept = dropDesktopDrag(e);
		} else if(target instanceof CDock) {
			accept = dropDockDrag(e);
		} else if(target instanceof CGroup) {
			accept = dropGroupDrag(e);
		} else {
			Common.msg("Unknown "+target);
			accept = false;
		}
		
		// A rejected position also clears the preview shown for an earlier position.
		if(!accept) {
			dragBox.hideDrag();
		}

		return accept;
	}

	private boolean dropDesktopDrag(DropTargetDragEvent e) {
		boolean accept = true;
		Point mouse = e.getLocation();
		CDragBox dragBox = desktop.getDragBox();
		Component component = getComponent(e.getTransferable());

		CPanelBox groupBox = desktop.getPanelBox();
		int x = groupBox.getX();
		int y = groupBox.getY();
		Rectangle top = groupBox.getTopBounds();
		Rectangle bottom = groupBox.getBottomBounds();
		Rectangle left = groupBox.getLeftBounds();
		Rectangle right = groupBox.getRightBounds();
		// Four 25-pixel strips lie just inside the inner edges of the four regions, offset by the
		// panel box's position: with the box at 0,0 and a top region at x 0, 800 wide and 100
		// high, topDock is x 0, y 100, 800 by 25.
		Rectangle topDock = new Rectangle(x+top.x, y+top.height, top.width, 25); 
		Rectangle bottomDock = new Rectangle(x+bottom.x, y+bottom.y-25, bottom.width, 25); 
		Rectangle leftDock = new Rectangle(x+left.width, y+top.height, 25, left.height-top.height-bottom.height); 
		Rectangle rightDock = new Rectangle(x+right.x-25, y+top.height, 25, right.height-top.height-bottom.height);
		
		// A new bar is started holding the group at index 0, with its number from the panel box's
		// next-bar getter for that side.
		index = 0;
		boolean check = true;
		int oldDock = -1;
		// check is false when the dragged group is its dock's only component; then the LEFT or
		// RIGHT strip of the side it occupies is refused.
		if(component instanceof CGroup) {
			check = ((CGroup)component).getParentDock().getComponentCount() > 1;
			oldDock = ((CGroup)component).getDock();
		}
		// Strips are tested top, bottom, left, right, so where they overlap the earlier one wins.
		if(topDock.contains(mouse)) {
			dragBox.showDrag(CDesktop.TOP, topDock);
			dockId = CDesktop.TOP;
			barId = groupBox.getNextTopBar();
		} else if(bottomDock.contains(mouse)) {
			dragBox.showDrag(CDesktop.BOTTOM, bottomDock);
			dockId = CDesktop.BOTTOM;
			barId = groupBox.getNextBottomBar();
		} else if(leftDock.contains(mouse) && (check || oldDock!=CDesktop.LEFT)) {
			dragBox.showDrag(CDesktop.LEFT, leftDock);
			dockId = CDesktop.LEFT;
			barId = groupBox.getNextLeftBar();
		} else if(rightDock.contains(mouse) && (check || oldDock!=CDesktop.RIGHT)) {
			dragBox.showDrag(CDesktop.RIGHT, rightDock);
			dockId = CDesktop.RIGHT;
			barId = groupBox.getNextRightBar();
		} else {
			accept = false;
		}
		return accept;
	}

	private boolean dropDockDrag(DropTargetDragEvent e) {
		boolean accept = false;
		Point mouse = e.getLocation();
		Component target = ((DropTarget) e.getSource()).getComponent();
		CDragBox dragBox = desktop.getDragBox();
		Component component = getComponent(e.getTransferable());
		
		CDock dock = (CDock) target;
		dockId = dock.getDock();
		barId = dock.getBar();
		index = dock.getNextGroup();
		// Adds the dock's offset within its parent to the parent's offset, turning dock-relative
		// rectangles into the coordinates passed to showDrag.
		int dockX = dock.getParent().getX()+dock.getX();
		int dockY = dock.getParent().getY()+dock.getY();
		
		// A dragged panel tab targets the dock's next group number, which dropObject looks up with
		// getGroup.
		if(component instanceof CTab) {
			CTab tab = (CTab) component;
			if(tab.getTarget() instanceof CPanel) {
				groupId = dock.getNextGroup();
			}
		}
		
		// Mouse and group bounds are both in dock coordinates. A 10-pixel strip above each group
		// inserts before it; only on side docks does the last group get a 30-pixel strip below,
		// giving index equal to the group count.
		for(int i=0; i<dock.getGroups().size(); i++) {
			CGroup group = dock.getGroups().get(i);
			Rectangle rectTop = new Rectangle(group.getX(), group.getY()-10, group.getWidth(), 10);
			Rectangle rectBottom = new Rectangle(rectTop.x, group.getY()+group.getHeight(), group.getWidth(), 30);
			if(rectTop.contains(mouse)) {
				index = i;
				accept = true;
				mode = CDragBox.GROUP_MIDDLE;
				if(i==0) {
					mode = CDragBox.GROUP_TOP;
				}
				dragBox.showDrag(mode, new Rectangle(rectTop.x+dockX, rectTop.y+dockY, rectTop.width, rectTop.height));
			} else if(i+1==dock.getGroups().size() && rectBottom.contains(mouse) && dock.isSide()) {
				index = i+1;
				accept = true;
				dragBox.showDrag(CDragBox.GROUP_BOTTOM, new Rectangle(rectBottom.x+dockX, rectBottom.y+dockY, rectBottom.width, rectBottom.height));
			}
		}
		
		return accept;
	}

	private boolean dropGroupDrag(DropTargetDragEvent e) {
		// Always returns true; only the preview depends on the pointer.
		boolean accept = true;
		Point mouse = e.getLocation();
		Component target = ((DropTarget) e.getSource()).getComponent();
		CDragBox dragBox = desktop.getDragBox();
		Component component = getComponent(e.getTransferable());
		
		CGroup group = (CGroup) target;
		CDock dock = group.getParentDock();
		dockId = group.getDock();
		barId = group.getBar();
		groupId = group.getGroup();
		int dockX = dock.getParent().getX()+dock.getX();
		int dockY = dock.getParent().getY()+dock.getY();
		
		Rectangle rect = group.getBounds();
		rect.x += dockX;
		rect.y += dockY;
		// Top 10 pixels of the group in its own coordinates, matching the mouse, which is relative
		// to the group.
		Rectangle rectTop = new Rectangle(0, 0, group.getWidth(), 10);

		CTabPane tabPane = group.getTabPane();
		boolean show = component != null;
		
		if(component instanceof CTab) {
			CTab tab = (CTab) component;
			// A tab over its own pane, with more than one tab there, is reordered live with no
			// preview; leaving the pane ends the reorder via dragTabStop, and a tab from another
			// pane only has its dragging flag cleared.
			if(tab.getParent() == tabPane) {
				if(tabPane.getBounds().contains(mouse) && tab.isDragging() && tabPane.getTabCount() > 1) {
					show = false;
					tabPane.dragTab(tab, new Point(mouse.x-tabPane.getX()-tab.getX(), mouse.y-tabPane.getY()-tab.getY()));
				} else {
					tab.setDragging(false);
					tab.getParent().dragTabStop(tab);
				}
			} else {
				tab.setDragging(false);
			}
		}

		if(show) {
			if(rectTop.contains(mouse)) {
				// In the top strip the group's position in the dock becomes the insertion index
				// with a new group number, and the preview sits 10 pixels above the group.
				index = dock.getComponentZOrder(group);
				groupId = dock.getNextGroup();
				mode = CDragBox.GROUP_MIDDLE;
				if(index==0) {
					mode = CDragBox.GROUP_TOP;
				}
				Rectangle dragRectTop = new Rectangle(rectTop.x+group.getX()+dockX, rectTop.y+group.getY()+dockY-10, rectTop.width, rectTop.height); 
				dragBox.showDrag(mode, dragRectTop);
			} else {
				// Elsewhere the whole group is outlined, meaning a merge into it.
				mode = CDragBox.GROUP;
				dragBox.showDrag(mode, rect);
			}
		} else {
			dragBox.hideDrag();
		}
		return accept;
	}
	
	public void drop(DropTargetDropEvent e) {
		e.acceptDrop(e.getDropAction());
		if(getFileList(e.getTransferable()) != null) {
			// Each file goes to Loader in order, with focus only on the last: three files give
			// false, false, true.
			Iterator iter = getFileList(e.getTransferable()).iterator();
			while(iter.hasNext()) {
				File file = (File) iter.next();
				boolean focus = !iter.hasNext();
				Loader.add(file, focus);
			}
		} else {
			dropObject(e);
		}
		// Completion is reported as successful in both branches.
		e.dropComplete(true);
	}

	private void dropObject(DropTargetDropEvent e) {
		CDragBox dragBox = desktop.getDragBox();
		dragBox.hideDrag();
		Component component = getComponent(e.getTransferable());
		
		if(component != null) {
			Component oldParent = component.getParent();
			Component newParent = ((DropTarget) e.getSource()).getComponent();
			// The target dock comes from dockId and barId stored by the last drag-over.
			CDock dock = desktop.getPanelBox().getDock(dockId, barId);
			
			if(component instanceof CGroup) {
				CGroup group = (CGroup) component;
				
				// A drop on a group's body merges all panels into that group. Any other drop,
				// including one on the strip above a group, re-docks the group at dockId, barId
				// and index.
				boolean check = mode!=CDragBox.GROUP_TOP && mode!=CDragBox.GROUP_MIDDLE;
				if(newParent instanceof CGroup && check) {
					CGroup newGroup = (CGroup) newParent;
					if(group != newGroup) {					
						// Copying panels to an array first keeps the loop independent of
						// removePanel; the first panel becomes the selection in the target group.
						// Dropping a group on itself changes nothing.
						Object[] panels = group.getPanels().toArray();
						CPanel selectPanel = (CPanel) panels[0];
						for(Object panelObject : panels) {
							CPanel panel = (CPanel) panelObject;
							panel.setSize(panel.getPanelSize());
							group.removePanel(panel);
							newGroup.addPanel(panel);
						}
						newGroup.setSelected(selectPanel);
					}
				} else {
					group.setDock(dockId);
					group.setBar(barId);
					// The group is moved and resized only when the target dock differs from its
					// current parent; a drop within its own dock leaves it in place.
					if(dock != oldParent) {
						dock.addGroup(group, index);
						CPanel selectPanel = group.getSelected();
						selectPanel.setSize(selectPanel.getPanelSize());
						group.setSize(group.getMinimumSize());
					}
				}
			} else if(component instanceof CTab) {
				CTab tab = (CTab) component;
				// A tab still flagged as dragging was being reordered in its pane, so the drop
				// just ends that.
				if(!tab.isDragging()) {
					CPanel panel = (CPanel) tab.getTarget();
					CGroup group = dock.getGroup(groupId);
					CGroup oldGroup = panel.getParentGroup();
					// An empty target group in a dock with other groups is first moved to the
					// chosen index; the panel moves only if it is not already in that group.
					if(dock.getGroupCount() > 1 && group.getPanelCount()==0) {
						dock.moveTo(group, index);
					}
					if(group != oldGroup) {
						panel.setSize(panel.getPanelSize());
						group.addPanel(panel);
						group.setSelected(panel);
					}
				} else {
					tab.getParent().dragTabStop(tab);
				}
			}

			// Layout is redone after any component drop.
			desktop.doLayout();
		} else {
			Common.msg("Not a Component!!");
		}
	}

	/**
	 * The JVM-local object reference that carries the DragSourceContext, and the standard file
	 * list.
	 */
	public DataFlavor[] getTransferDataFlavors() {
		DataFlavor[] supportedFlavors = new DataFlavor[2];
		try
		{
			supportedFlavors = new DataFlavor[] {
				new DataFlavor("application/x-java-jvm-local-objectref"),
				DataFlavor.javaFileListFlavor
			};
		} catch(ClassNotFoundException e) {
			e.printStackTrace();
		}
		return supportedFlavors;
	}

	/**
	 * Matches on MIME type alone, ignoring the representation class.
	 */
	public boolean isDataFlavorSupported(DataFlavor flavor) {
		for(DataFlavor dataFlavor : getTransferDataFlavors()) {
			if(flavor.isMimeTypeEqual(dataFlavor)) return true;
		}
		return false;
	}

	public Object getTransferData(DataFlavor flavor) {
		// Only the local-object flavor yields data; every other flavor, file list included, gives
		// null.
		if(flavor.isMimeTypeEqual("application/x-java-jvm-local-objectref")) {
			return object;
		}
		return null;
	}

	/**
	 * Returns null when the flavor is unsupported or reading fails, as every exception is caught.
	 */
	public List getFileList(Transferable t) {
		try {
			Object data = t.getTransferData(DataFlavor.javaFileListFlavor);
			return (List) data;
		} catch(Exception ex) {
			return null;
		}
	}

	/**
	 * Reads the saved DragSourceContext and returns the component of its triggering gesture, where
	 * the drag began; null when nothing was saved or reading fails.
	 */
	public Component getComponent(Transferable t) {
		try {
			DataFlavor flavor = new DataFlavor("application/x-java-jvm-local-objectref");
			DragSourceContext source = (DragSourceContext) t.getTransferData(flavor);
			if(source == null) {
				return null;
			}
			return source.getTrigger().getComponent();
		} catch(Exception ex) {
			return null;
		}
	}
}
