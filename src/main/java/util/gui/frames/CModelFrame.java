package util.gui.frames;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import util.CAction;
import util.CProperty;
import util.struct.DFormat;
import util.struct.DImage;
import util.struct.DModel;
import util.struct.DPalette;

/**
 * <code>CModelFrame</code>
 */
public class CModelFrame extends CFrame {
	
	/**
	 * The model display layout.
	 */
	private FModelLayout display;
	
	/**
	 * The toggled preferences.
	 */
	private boolean toggleAlpha = false;
	
	/**
	 * Constructs a <code>CModelFrame</code>.
	 */
	public CModelFrame(DFormat format) {
		super(format);
		
		// init
		setBorder(null);
		
		// init properties
		setModel(getFormat());
		// The assets are cast to their expected types. An asset of another type throws
		// ClassCastException.
		setImage((DImage) getAsset(DFormat.IMAGE, null));
		setPalette((DPalette) getAsset(DFormat.PALETTE, null));
		
		// init
		display = new FModelLayout();
		
		// -----------------------------------------------------------------------------------------

		// add to components
		add(display);

		// side bar components
		getToolBar().addComboBox(CProperty.SELECTED_MODEL_INDEX, "Model", "Model Index");

		// separator
		getToolBar().addSeparator();

		// toggles
		getToolBar().addToggle(CAction.TOGGLE_ALPHA, CProperty.ALPHA);
	}
	
	/**
	 * Retrieves the <code>Format</code>.
	 * @return the <code>Format</code>.
	 */
	@Override
	public DModel getFormat() {
		return (DModel) super.getFormat();
	}
	
	/**
	 * Checks a <code>PropertyChangeEvent</code>
	 * @param event the <code>PropertyChangeEvent</code>.
	 * @param checked if the property is checked.
	 */
	@Override
	public void checkProperty(PropertyChangeEvent event, boolean checked) {
		// init
		checked = true;
		String name = event.getPropertyName();
		Object newValue = event.getNewValue();

		// alpha
		if (name.equals(CProperty.ALPHA.getName())) {
			toggleAlpha = (boolean) newValue;
		}
		
		else {
			checked = false;
		}
		
		// check property from super
		super.checkProperty(event, checked);
	}
	
	/**
	 * Sets all the properties.
	 */
	@Override
	public void setProperties() {
		// set properties from super
		super.setProperties();
		
		// set transparent
		CProperty.ALPHA.setValue(toggleAlpha);
	}

	/**
	 * Updates the <code>Model</code>.
	 */
	@Override
	public void update() {
		
	}
	
	/**
	 * Performs an <code>Action</code>.
	 * @param action
	 *            the <code>Action</code> id.
	 * @return if the <code>Action</code> was performed.
	 */
	@Override
	public boolean doAction(int action) {
		// init
		boolean accept = true;

		switch (action) {

		// reject
		default:
			accept = false;
		}

		return accept;
	}
	
	/**
	 * The model layout panel.
	 */
	private class FModelLayout extends JPanel {
		
		/**
		 * The graphical spacing.
		 */
		private static final int SPACE = 6;
		
		/**
		 * The bounds of rectangles.
		 */
		private ArrayList<Rectangle> bounds = new ArrayList<Rectangle>();
		
		/**
		 * Constructs the <code>FModelLayout</code>.
		 */
		public FModelLayout() {
			// init
			setBorder(BorderFactory.createEmptyBorder(SPACE - 2, SPACE - 2, SPACE - 2, SPACE - 2));
			// The empty border is SPACE-2, which is 4 pixels on each side.
			setBackground(new Color(180, 180, 180));
			
			// add canvas
			add(new FModelRender());
		}
		
		/**
		 * Performs the model layout.
		 */
		@Override
		public void doLayout() {
			// relative components
			int amount = getComponentCount(), rows = 1, cols = 1;
			
			// general layout
			if (amount > 1) {
				// With more than one component there are always two columns. Rows are amount / 2
				// rounded down, so 4 components give 2 rows and 5 also give 2.
				cols = 2;
				rows = amount / 2;
			}
			
			// calculate layout
			Insets insets = getInsets();
			int width = getWidth() - insets.left - insets.right;
			int height = getHeight() - insets.top - insets.bottom;
			// Gaps are removed first, then the rest is split. For width 201 with 2 columns, mwidth
			// is 195, cwidth is 97 and lwidth is 98. The last column takes the remainder, so the
			// row fills exactly.
			int mwidth = width - SPACE * (cols - 1);
			int mheight = height - SPACE * (rows - 1);
			int cwidth = (int) Math.floor((double) mwidth / cols);
			int cheight = (int) Math.floor((double) mheight / rows);
			int lwidth = mwidth - (cwidth * (cols - 1));
			int lheight = mheight - (cheight * (rows - 1));
			
			// set component bounds
			bounds = new ArrayList<Rectangle>();
			for (int i = 0; i < amount; i++) {
				Component comp = getComponent(i);
				int col = i % 2;
				int row = i / 2;
				int twidth = cwidth;
				int theight = cheight;
				
				// scale width of last column
				if (col + 1 == cols) {
					twidth = lwidth;
				}
				
				// scale height of last row
				if (row + 1 == rows) {
					theight = lheight;
				}
				
				// set bounds
				comp.setBounds(insets.left + col * SPACE + col * cwidth, insets.top + row * SPACE + row * cheight, twidth, theight);
				// These bounds are recorded so paintComponent can outline each component.
				bounds.add(comp.getBounds());
			}
			
		}

		/**
		 * Paints the <code>FModelLayout</code>.
		 * @param g the <code>Graphics</code>.
		 */
		@Override
		public void paintComponent(Graphics g) {
			// init
			super.paintComponent(g);
			// Swing passes a Graphics2D here, which the stroke and hints below need.
			Graphics2D g2 = (Graphics2D) g;

			// set rendering hints
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			
			// set colors
			g2.setColor(new Color(40, 40, 40));
			// A 5-pixel stroke is centered on each edge, so part of it falls into the 6-pixel gap
			// around each component.
			g2.setStroke(new BasicStroke(SPACE - 1));
			
			// draw outlines
			for (Rectangle rect : bounds) {
				// This is painted before the children, so the outlines sit behind them. The
				// width-1 and height-1 keep the right and bottom edges on the component.
				g.drawRoundRect(rect.x, rect.y, rect.width - 1, rect.height - 1, 1, 1);
			}
			
		}
		
	}

}
