package util.gui.panels;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

import util.CImageIcon;

/**
 * Create a info panel that can be added to. The information provide will display the information with separate categories.
 */
@SuppressWarnings("serial")
public class CInfoPanel extends CPanel {

	private ArrayList<CTableModel> modelList = new ArrayList<CTableModel>();
	private JScrollPane scrollPane;
	private CContentPane contentPane;

	public CInfoPanel(String name, int dock) {
		this(name, dock, 0, 0);
	}

	public CInfoPanel(String name, int dock, int bar) {
		this(name, dock, bar, 0);
	}

	public CInfoPanel(String name, int dock, int bar, int group) {
		super(name, dock, bar, group);
		setMinimumSize(new Dimension(150, 99));

		// Scroll Pane
		scrollPane = new JScrollPane();
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.getVerticalScrollBar().setUnitIncrement(5); // pixels
		add(scrollPane);

		// Create Content Pane
		contentPane = new CContentPane();
		scrollPane.setViewportView(contentPane);
	}

	/**
	 * Add table model to end of array list and reset the table.
	 */
	public void addModel(CTableModel model) {
		modelList.add(model);
		init();
	}

	/**
	 * Set the model of the table using the array list.
	 */
	public void setModel(ArrayList<CTableModel> modelList) {
		// The caller's list is kept, not copied, so later changes to it appear on the next init.
		this.modelList = modelList;
		init();
	}

	/**
	 * Replace a table model with a new table model with the same name.
	 */
	public void setModel(CTableModel model) {
		// Only the first model with the same name is replaced. If none matches, the model is
		// appended.
		for (CTableModel item : modelList) {
			if (item.getName().equals(model.getName())) {
				modelList.set(modelList.indexOf(item), model);
				init();
				return;
			}
		}
		addModel(model);
	}

	/**
	 * Get array list of models.
	 */
	public ArrayList<CTableModel> getModel() {
		return modelList;
	}

	/**
	 * Remove all information.
	 */
	public void removeModel() {
		contentPane.removeAll();
		// A new list is assigned, so a list obtained earlier through getModel keeps its contents.
		modelList = new ArrayList<CTableModel>();
	}

	/**
	 * Clear selection of other tables when a new table is selected.
	 */
	public void changeFocus(MouseEvent e) {
		// Expects the event to come from a CTable, and every content child to be a CAttribute, as
		// init builds them.
		CTable table = (CTable) e.getComponent();
		// If a new table is selected clear other table selections
		for (Component comp : contentPane.getComponents()) {
			CAttribute attr = (CAttribute) comp;
			if (attr.getTable() != table) {
				attr.getTable().clearSelection();
				attr.getTable().getDefaultEditor(Object.class).stopCellEditing();
				// Stopping commits a pending edit. Cancelling afterwards clears an editor that
				// refused to stop.
				attr.getTable().getDefaultEditor(Object.class).cancelCellEditing();
			}
		}
	}

	private CInfoPanel getThis() {
		return this;
	}

	/**
	 * Rebuilds every attribute panel from the models. Collapsed state survives because it is
	 * stored in each model.
	 */
	public void init() {
		contentPane.removeAll();
		for (CTableModel data : getModel()) {
			contentPane.add(new CAttribute(data));
		}
		contentPane.resize();
	}

	/**
	 * Content pane of the scroll pane that stacks the attribute panels vertically.
	 */
	private class CContentPane extends JLayeredPane {
	
		public CContentPane() {}

		@Override
		public void doLayout() {
			int height = 0;
			for (Component component : getComponents()) {
				component.setBounds(0, height, getWidth(), component.getHeight());
				height += component.getHeight();
				// The next panel starts one pixel higher when this one is expanded or the stack
				// has reached the viewport height. For example, a panel 70 tall puts the next one
				// at 69, while a 22-pixel header puts it at 22.
				if (component.getHeight() > CAttribute.HEIGHT || (height >= scrollPane.getHeight())) height--;
			}
		}

		public void resize() {
			int height = 0;
			for (Component component : getComponents()) {
				component.setBounds(0, height, getWidth(), component.getHeight());
				height += component.getHeight();
				if (component.getHeight() > CAttribute.HEIGHT || (height >= scrollPane.getHeight())) height--;
			}
			// The preferred height tells the scroll pane how far the stack extends.
			setPreferredSize(new Dimension(getWidth(), height));
			setSize(getWidth(), height);
		}
	}

	/**
	 * Creates an attribute panel with a header and a table with data models. The
	 * model's enabled state decides whether the table panel is collapsed.
	 */
	public class CAttribute extends JLayeredPane {

		private static final int HEIGHT = 22;

		private JPanel header;
		private JLabel headerLabel;
		private CTable table;
		private CImageIcon open = new CImageIcon("node_open");
		private CImageIcon close = new CImageIcon("node_close");
		private CTableModel dataModel;

		public CAttribute(CTableModel data) {
			this.dataModel = data;
			setLayout(new BorderLayout());
			setSize(getWidth(), HEIGHT);
	
			// Header Panel
			header = new JPanel();
			header.setLayout(new BorderLayout());
			header.setBackground(new Color(213, 213, 213));
			header.setPreferredSize(new Dimension(0, HEIGHT));
			header.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, new Color(180, 180, 180)));
			header.addMouseListener(new MouseAdapter() {
				public void mouseReleased(MouseEvent e) {
					// Clicking the header toggles expanded and collapsed, then restacks all
					// panels.
					if (isEnabled()) setEnabled(false);
					else setEnabled(true);
					contentPane.resize();
				}
				public void mouseEntered(MouseEvent e) { getDesktop().setCursor(new Cursor(Cursor.HAND_CURSOR)); }
				public void mouseExited(MouseEvent e) { getDesktop().setCursor(null); }
			});
			add(header, BorderLayout.NORTH);
	
			// Header Label 
			headerLabel = new JLabel(data.getName());
			headerLabel.setBorder(BorderFactory.createEmptyBorder(1, 0, 0, 0));
			header.add(headerLabel);

			// Table
			table = new CTable(CInfoPanel.this.getThis());
			table.setModel(data);
			add(table);
			setEnabled(data.isEnabled());
		}

		/**
		 * Enabled means expanded. The state is written to the model so a rebuilt panel opens the
		 * same way. Expanded height is the header plus the table rows, e.g. 3 rows of 16 gives 70.
		 * This needs table to exist, so the constructor calls it last.
		 */
		public void setEnabled(boolean enabled) {
			super.setEnabled(enabled);
			dataModel.setEnabled(enabled);
			if (enabled) {
				setSize(getWidth(), HEIGHT + (table.getRowCount() * table.getRowHeight()));
				headerLabel.setIcon(open);
			} else {
				setSize(getWidth(), HEIGHT);
				headerLabel.setIcon(close);
			}
			doLayout();
		}

		public CTable getTable() {
			return this.table;
		}
	}
}
