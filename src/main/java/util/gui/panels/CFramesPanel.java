/*
 * Shows the animation's frames as a horizontally scrolling strip of thumbnail buttons, with a
 * playback toolbar to its left. The strip is rebuilt from the shared FRAMES property whenever it
 * changes. The selected frame lives in the shared SELECTED_FRAME property: a button click writes
 * it, and each button compares its frame's index with it while painting to decide its highlight.
 * FScrollPane's layout narrows the horizontal scroll bar so that the toolbar, installed as the
 * lower left corner, sits beside it.
 */
package util.gui.panels;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

import util.CAction;
import util.CProperty;
import util.Common;
import util.gui.CToolBar;
import util.gui.frames.FFrameRender;
import util.gui.frames.FImageRender;

/**
 * Create the frame panel where you can select frames.
 */
@SuppressWarnings("serial")
public class CFramesPanel extends CPanel {

	private FScrollPane scrollPane;
	private FContentPane contentPane;
	private FToolBar toolBar;

	public CFramesPanel(String name, int dock) {
		this(name, dock, 0, 0);
	}

	public CFramesPanel(String name, int dock, int bar) {
		this(name, dock, bar, 0);
	}

	public CFramesPanel(String name, int dock, int bar, int group) {
		super(name, dock, bar, group);
		setMinimumSize(new Dimension(300, 100));

		// Create scroll pane window
		scrollPane = new FScrollPane();
		// Only horizontal scrolling is offered for the strip.
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
		scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
		scrollPane.getHorizontalScrollBar().setUnitIncrement(10); // pixels
		scrollPane.setBorder(null);
		add(scrollPane);

		// Create the content pane
		contentPane = new FContentPane();
		scrollPane.setViewportView(contentPane);

		// Create the tool bar
		toolBar = new FToolBar();
		// FScrollPane.doLayout gives the toolbar this 200 px preferred width; the height is
		// replaced there by the scroll bar's height.
		toolBar.setPreferredSize(new Dimension(200, 0));
		toolBar.addButton(CAction.PLAYBACK_FIRST);
		toolBar.addButton(CAction.PLAYBACK_PREV);
		// Toggle tied to the PLAYBACK property, placed between the step buttons.
		toolBar.addToggle(CAction.PLAYBACK, CProperty.PLAYBACK);
		toolBar.addButton(CAction.PLAYBACK_NEXT);
		toolBar.addButton(CAction.PLAYBACK_LAST);
		scrollPane.setCorner(ScrollPaneConstants.LOWER_LEFT_CORNER, toolBar);

		// Add the frames to the content pane
		CProperty.addPropertyChangeListener(CProperty.FRAMES.getName(), new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				// Each change discards all buttons and creates one per frame in list order, then
				// revalidates so the viewport picks up the new strip width.
				ArrayList<FFrameRender> frames = (ArrayList) CProperty.FRAMES.getValue();
				contentPane.removeAll();
				for (FFrameRender frame : frames) {
					contentPane.add(new FFrameButton(frame));
				}
				contentPane.revalidate();
			}
		});

		// Watch for when the selected frame changes
		CProperty.addPropertyChangeListener(CProperty.SELECTED_FRAME.getName(), new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				// Revalidates after any change to the selection, including changes made elsewhere.
				revalidate();
			}
		});
	}

	public void setSelectedFrame(int frameIndex) {
		// Storing the index in the shared property also notifies the SELECTED_FRAME listener
		// registered in the constructor.
		CProperty.SELECTED_FRAME.setValue(frameIndex);
		revalidate();
	}

	public int getSelectedFrame() {
		// The property is expected to hold an Integer.
		return (Integer)CProperty.SELECTED_FRAME.getValue();
	}

	/**
	 * Compares against the frame's own index, not the button's position in the strip.
	 */
	private boolean isSelected(int frameIndex) {
		return frameIndex == getSelectedFrame();
	}

	/**
	 * Scroll pane that overrides the layout to place the lower left corner
	 * beside the horizontal scroll bar.
	 */
	private class FScrollPane extends JScrollPane {

		@Override
		public void doLayout() {
			super.doLayout();
			JScrollBar hscroll = getHorizontalScrollBar();
			Component bottom = getCorner(ScrollPaneConstants.LOWER_LEFT_CORNER);
			// The corner gets its preferred width and the scroll bar's height, and the bar then
			// starts after it and shrinks by the same amount; a 200 px toolbar and a 600 px bar
			// give a bar from x 200 that is 400 px wide.
			bottom.setSize(bottom.getPreferredSize().width, hscroll.getHeight());
			hscroll.setBounds(bottom.getWidth(), hscroll.getY(), hscroll.getWidth() - bottom.getWidth(), hscroll.getHeight());
		}
	}

	/**
	 * This represents the panel that will hold the button frames.
	 */
	private class FContentPane extends JPanel {

		public final Color LINE = new Color(160, 160, 160);

		public FContentPane() {
			// Left flow with zero gaps, so buttons sit edge to edge.
			setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
			setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, LINE));
		}

		@Override
		public void paintComponent(Graphics g) {
			super.paintComponent(g);

			// Draw bottom line of the visible area
			g.setColor(LINE);
			// Drawn at the bottom of the visible rectangle rather than of the whole pane, so the
			// line stays in view.
			int y = getVisibleRect().height - 1;
			g.drawLine(0, y, getWidth(), y);
		}
	}

	private class FFrameButton extends JPanel {

		private final Color SELECTED = new Color(51,153,255);

		private FFrameRender frame;

		public FFrameButton(FFrameRender frame) {
			this.frame = frame;
			setPreferredSize(new Dimension(69, 80));
			addMouseListener(new MouseAdapter() {
				public void mousePressed(MouseEvent e) {
					// Selection uses the frame's own index.
					setSelectedFrame(getIndex());
				}
				public void mouseReleased(MouseEvent e) {}
				public void mouseEntered(MouseEvent e) { getDesktop().setCursor(new Cursor(Cursor.HAND_CURSOR)); }
				public void mouseExited(MouseEvent e) { getDesktop().setCursor(null); }
			});
		}

		@Override
		public void paintComponent(Graphics g) {
			final Color BG = new Color(237, 237, 237);
			// Colors for the unselected state; selection swaps in a blue fill with white outline
			// and text.
			Color bg = BG;
			Color outline = new Color(200, 200, 200);
			final Color border = new Color(160, 160, 160);
			Color text = new Color(30, 30, 30);
			

			// Change Colors if Selected
			if (isSelected(getIndex())) {
				bg = SELECTED;
				outline = Color.WHITE;
				text = Color.WHITE;
			}

			// Background
			g.setColor(bg);
			g.fillRect(0, 0, getWidth(), getHeight() - 1);

			// Draw right border line
			int width = getWidth() - 2;
			g.setColor(new Color(160, 160, 160));
			g.drawLine(getWidth() - 1, 0, width + 1, getHeight());

			// Draw outline
			int size = 4;
			g.setColor(outline);
			// Outline square 4 px in, with a side of width minus 8, which is 59 px for a 67 px
			// width.
			g.drawRect(size, size, width - (size * 2), width - (size * 2));

			// Draw frame
			size = 7;
			// The grid from FImageRender.drawGrid is drawn first and the frame image over it, both
			// 8 px in; the grid side is width minus 14, which is 53 px for a 67 px width.
			g.drawImage(FImageRender.drawGrid(4, 4, width - (size * 2), width - (size * 2)), size + 1, size + 1, this);
			g.drawImage(frame.getImage(), size + 1, size + 1, this);

			// Draw Frame Number Background
			String num = (getIndex() + 1) + "";
			// The label box grows 5 px per digit plus 7 px, so frame 12 gives a 17 px box that is
			// 14 px high.
			int numWidth = (num.length() * 5) + 7;
			g.setColor(BG);
			g.fillRect(size, size, numWidth, 14);
			g.setColor(border);
			g.drawRect(size, size, width - (size * 2), width - (size * 2));
	
			// Draw frame number
			g.drawRect(size, size, numWidth, 14);
			g.setColor(new Color(100, 100, 100));
			g.setFont(new Font("Tahoma", Font.PLAIN, 9));
			g.drawString(num, size + 4, size + 11);

			// Draw time
			g.setColor(text);
			// The duration text sits just below the thumbnail, with its baseline at 7 plus width
			// plus 1, which is 75 px for a 67 px width.
			g.drawString(Common.calTime(getTime()), size + 2, size + width + 1);
		}

		public int getIndex() {
			return frame.getIndex();
		}

		public int getTime() {
			return frame.getTime();
		}
	}

	private class FToolBar extends CToolBar {

		public FToolBar() {
			// Left flow with a 2 px horizontal gap and a vertical gap of -1.
			setLayout(new FlowLayout(FlowLayout.LEFT, 2, -1));
		}

		@Override
		public void paintComponent(Graphics g) {

			// Fill the background only
			g.setColor(getBackground());
			g.fillRect(0, 0, getWidth(), getHeight());
		}

		@Override
		public void lockSize(JComponent target, int width, int height) {
			// Heights above 20 are capped at 20 before the inherited lockSize runs.
			if (height > 20) height = 20;
			super.lockSize(target, width, height);
		}
	}
}
