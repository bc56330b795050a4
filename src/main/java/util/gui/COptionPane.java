/*
 * Shows a modal dialog with a multi-line message and one button per option, then returns the
 * user's choice. showDialog blocks in setVisible until a button disposes the dialog, then reads
 * option: option button i gives i + 1, and Cancel or closing leaves 0. For MULTIPLE, a "do this
 * for all" checkbox is shown, and its state is OR-ed into the result as 0x10. The content pane
 * stacks its children with its own doLayout, and setContent sizes and packs the dialog.
 */
package util.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import util.CIcon;

@SuppressWarnings("serial")
public class COptionPane extends JDialog {
	public static final int SINGLE = 0x0;
	public static final int MULTIPLE = 0x1;
	public static final int WIN_WIDTH = 300;

	private CContentPane contentPane;
	private CFooterPane footerPane;
	private JCheckBox checkBox;
	/**
	 * Stays 0 unless a button sets it, and 0 is the value for cancel or close.
	 */
	private int option;
	/**
	 * Number of option buttons; a skip action returns this plus one, one past the last option.
	 */
	private int optionCount;

	public COptionPane(final int optionType) {
		Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
		setSize(320, 320);
		// Centered as 320x320, but the later pack changes the size without re-centering.
		setLocation((size.width - getWidth()) / 2, (size.height - getHeight()) / 2);
		setIconImage(CIcon.FILE_ROOT.getImage());
		setModalityType(DEFAULT_MODALITY_TYPE);
		setResizable(false);
		setLayout(new BorderLayout());

		contentPane = new CContentPane();
		add(contentPane);

		footerPane = new CFooterPane();
		JPanel optionPane = new JPanel();
		optionPane.setLayout(new FlowLayout(FlowLayout.RIGHT, 10, 0));
		footerPane.add(optionPane);

		checkBox = new JCheckBox("Do this for all conflicts");
		checkBox.setFocusable(false);
		// The checkbox is created for SINGLE too, but it is not shown there, so it stays
		// unchecked.
		if(optionType == MULTIPLE) {
			footerPane.add(checkBox, BorderLayout.WEST);
		}

		// Cancel only disposes the dialog, so the result stays 0, or 0x10 if the checkbox is
		// ticked.
		optionPane.add(new CFooterButton("Cancel", CFooterButton.CANCEL));
		add(footerPane, BorderLayout.SOUTH);
	}

	public void setContent(String message, String[] options) {
		contentPane.setContent(message, options);
	}

	public static int showDialog(String message, String title, String[] options, int optionType) {
		COptionPane pane = new COptionPane(optionType);
		pane.setTitle(title);
		pane.setContent(message, options);
		pane.setVisible(true);

		int option = pane.getOption();
		if(pane.isChecked()) {
			// Clicking the second option with the checkbox ticked returns 2 | 0x10 = 18.
			option |= 0x10;
		}

		return option;
	}

	public void setOption(int option) {
		this.option = option;
	}

	public int getOption() {
		return option;
	}

	public boolean isChecked() {
		return checkBox.isSelected();
	}

	private class CContentPane extends JPanel {
		public CContentPane() {
			setBackground(Color.WHITE);
			setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		}

		public void doLayout() {
			int y = 0;
			for(Component child : getComponents()) {
				// Each child takes the full inner width at its preferred height, with a 5 px gap
				// below it.
				child.setBounds(getInsets().left, getInsets().top + y, getWidth() - getInsets().left - getInsets().right, child.getPreferredSize().height);
				y += child.getPreferredSize().height + 5;
			}
		}

		public void setContent(String message, String[] options) {
			removeAll();
			// Content is rebuilt from scratch, so calling this again replaces the earlier message
			// and buttons.
			optionCount = options.length;

			for(String line : message.split("\n")) {
				JLabel label = new JLabel(line);
				label.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
				add(label);
			}

			for(int i = 0; i < options.length; i++) {
				// Actions start at 1, leaving 0 free for cancel.
				CContentButton button = new CContentButton(options[i], i + 1);
				add(button);
			}

			int height = 0;
			for(Component comp : getComponents()) {
				// The estimated height adds 10 px per child on top of its preferred height. Two
				// labels of height h and two 40 px buttons give 2(h+10) + 2(50).
				height += comp.getPreferredSize().height + 10;
			}

			setPreferredSize(new Dimension(WIN_WIDTH, height));
			revalidate();
			// Sizes the whole dialog to this preferred height plus the 40 px footer.
			pack();
		}
	}

	private class CContentButton extends JButton {
		private int action;

		public CContentButton(String text, int action) {
			this.action = action;

			// The 0 width is ignored because doLayout gives every child the full inner width.
			setPreferredSize(new Dimension(0, 40));
			setFocusable(false);
			setText(text);
			addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					setOption(action);
					// Disposing releases the modal wait in showDialog, which then reads the option
					// that was just set.
					dispose();
				}
			});
		}
	}

	private class CFooterPane extends JPanel {
		private final static int PADDING = 7;

		public CFooterPane() {
			setBackground(new Color(240, 240, 240));
			setBorder(BorderFactory.createEmptyBorder(PADDING, PADDING, PADDING, PADDING));
			setPreferredSize(new Dimension(0, 40));
			setLayout(new BorderLayout());
		}

		@Override
		public void paintComponent(Graphics g) {
			// Paints the grey background and a top separator line itself, without calling super.
			g.setColor(new Color(240, 240, 240));
			g.fillRect(0, 0, getWidth(), getHeight());

			g.setColor(new Color(223, 223, 223));
			g.drawLine(0, 0, getWidth(), 0);
		}
	}

	private class CFooterButton extends JButton {
		public final static int CANCEL = 0;
		public final static int SKIP = 1;
		private int action;

		public CFooterButton(String text, int action) {
			this.action = action;
			setText(text);
			addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					switch(action) {
					case CANCEL:
						dispose();
						break;
					case SKIP:
						setOption(optionCount + 1);
						dispose();
						break;
					}
				}
			});
		}

		public void setSize(int width, int height) {
			// Height is forced to the parent's height and y to 0, so each footer button fills the
			// option row top to bottom whatever its layout asks. A parent must exist when this
			// runs.
			super.setSize(width, getParent().getHeight());
		}

		public void setLocation(int x, int y) {
			super.setLocation(x, 0);
		}
	}
}
