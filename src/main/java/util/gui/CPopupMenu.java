package util.gui;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import util.CAction;

/**
 * Context menu of a component, shown on its popup trigger. Numeric entries are action ids
 * resolved through CAction.getAction.
 */
@SuppressWarnings("serial")
public class CPopupMenu extends JPopupMenu {

	public CPopupMenu(Component invoker) {
		invoker.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {showPopup(e);}
			public void mouseReleased(MouseEvent e) {showPopup(e);}
		});
	}

	private void showPopup(MouseEvent e) {
		if (e.isPopupTrigger()) show(e.getComponent(),e.getX(),e.getY());
	}

	public JMenuItem add(int actionId) {
		return add(CAction.getAction(actionId));
	}
}
