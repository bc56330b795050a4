/*
 * Edits the foreground and background colors held in two shared color properties. Two overlapping
 * swatches choose which property is being edited. Three red, green and blue rows (each a slider
 * plus a three-digit field) and a six-digit hex field all feed editColor, which builds a new color
 * and writes it into the selected property. Each swatch's property listener then repaints the
 * swatch and calls setSelected, which pushes the stored color back into every slider and field.
 * The shared lock flag is raised during that push so the resulting slider and document events do
 * not loop back into editColor.
 */
package util.gui.panels;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;

import util.CProperty;
import util.Common;
import util.TextFilter;

/**
 * Color panel with foreground/background swatches and RGB/hex editing.
 */
@SuppressWarnings("serial")
public class CColorPanel extends CPanel {

	/**
	 * Swatch whose property the editors currently read and write; it is assigned only through
	 * setSelected.
	 */
	private ColorSwap selected;
	private ColorSwap foreground;
	private ColorSwap background;

	private ColorPane red;
	private ColorPane green;
	private ColorPane blue;

	private JTextField hexText;

	public CColorPanel(String name, int dock) {
		this(name, dock, 0, 0);
	}

	public CColorPanel(String name, int dock, int bar) {
		this(name, dock, bar, 0);
	}

	public CColorPanel(String name, int dock, int bar, int group) {
		super(name, dock, bar, group);

		// With a null layout every child is placed by the absolute coordinates below, so sizes and
		// offsets must be kept consistent by hand.
		setLayout(null);
		setMinimumSize(new Dimension(202, 110));

		// Foreground Color
		foreground = new ColorSwap(ColorSwap.FOREGROUND);
		foreground.setLocation(5, 20);
		add(foreground);

		// Background Color
		background = new ColorSwap(ColorSwap.BACKGROUND);
		// Offset by 16 px each way, so the 28 px background swatch overlaps the lower right of the
		// foreground one.
		background.setLocation(foreground.getX() + 16, foreground.getY() + 16);
		add(background);

		// Red
		red = new ColorPane(ColorPane.RED);
		red.setLocation(55, 5);
		add(red);

		// Green
		green = new ColorPane(ColorPane.GREEN);
		// Each row is placed from the previous row's bounds: 24 px tall plus a 2 px gap.
		green.setLocation(red.getX(), red.getY() + red.getHeight() + 2);
		add(green);

		// Blue
		blue = new ColorPane(ColorPane.BLUE);
		blue.setLocation(green.getX(), green.getY() + green.getHeight() + 2);
		add(blue);

		// Hex
		JLabel hex = new JLabel("#");
		hex.setBounds(blue.getX(), blue.getY() + blue.getHeight() + 4, 10, 20);
		add(hex);

		// Hex Text
		hexText = new JTextField();
		// The filter document takes hexadecimal input of at most 6 characters, two per channel of
		// RRGGBB.
		hexText.setDocument(new TextFilter(TextFilter.HEXIDECIMAL, 6));
		hexText.setBounds(hex.getX() + hex.getWidth(), hex.getY(), 60, hex.getHeight());
		hexText.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Pressing Enter reloads the selected property, rewriting the field in its
				// formatted form and dropping any partial entry that did not change the color.
				setSelected(selected);
			}
		});
		hexText.addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e) {}
			public void focusLost(FocusEvent e) {
				// Leaving the field runs the same reload, so a half-typed value does not stay
				// visible.
				setSelected(selected);
			}
		});

		hexText.getDocument().addDocumentListener(new DocumentListener() {
			// Every keystroke is applied live; editColor sees the filter document as its source
			// and takes the hex branch.
			public void insertUpdate(DocumentEvent e) { editColor(e.getDocument()); }
			public void removeUpdate(DocumentEvent e) { editColor(e.getDocument()); }
			public void changedUpdate(DocumentEvent e) { editColor(e.getDocument()); }
		});
		add(hexText);

		// Set Foreground Selected Color First
		setSelected(foreground);
	}

	private void setSelected(ColorSwap selected) {
		this.selected = selected;
		// The color is read from the shared property, not from the swatch's painted background.
		Color color = (Color) selected.getProperty().getValue();

		// Update Color Panels
		red.setValue(color.getRed());
		green.setValue(color.getGreen());
		blue.setValue(color.getBlue());

		// Update Hex Text Field
		try {
			// Raised again because setText fires document events that would otherwise reach
			// editColor and write the property back in the middle of this update.
			lock = true;
			hexText.setText(Common.getHex(color.getRGB(), 3, true));
		} catch (Exception e) {}
		lock = false;

		revalidate();
	}
	/**
	 * Guard shared by setSelected, ColorPane.setValue and editColor: while it is true, editColor
	 * ignores the slider and document events caused by programmatic updates.
	 */
	private boolean lock = false;

	private void editColor(Object source) {
		if (!lock) {
			int r = 0;
			int g = 0;
			int b = 0;

			// A slider change rebuilds the color from all three sliders, so only the channel that
			// moved differs.
			if (source instanceof JSlider) {
				r = red.getSlider().getValue();
				g = green.getSlider().getValue();
				b = blue.getSlider().getValue();
			} else if (source instanceof TextFilter) {
				TextFilter filter = (TextFilter) source;
				String string = "";
				try {
					// Reads the document's full text; if that fails the string stays empty.
					string = filter.getText(0, filter.getLength());
				} catch (BadLocationException ex) {}

				if (filter.getFilter().equals(TextFilter.HEXIDECIMAL)) {
					// Example: "FF8000" parses to 0xFF8000, giving r 255, g 128 and b 0 from the
					// shifted bytes.
					int value = Common.getInt(string, 16);
					r = (value >> 16 & 255);
					g = (value >> 8 & 255);
					b = (value & 255);
				}

				if (filter.getFilter().equals(TextFilter.NUMERIC)) {
					int value = Common.getInt(string);
					// A channel field fired, so all three field texts are read first, then the
					// channel whose field owns the firing document is overwritten with the value
					// read from that document.
					r = Common.getInt(red.getTextField().getText());
					g = Common.getInt(green.getTextField().getText());
					b = Common.getInt(blue.getTextField().getText());

					if (red.getTextField().getDocument() == filter) r = value;
					if (green.getTextField().getDocument() == filter) g = value;
					if (blue.getTextField().getDocument() == filter) b = value;

				}
			}

			// Change Color
			Color oldColor = (Color) selected.getProperty().getValue();
			// A three-digit field can hold up to 999, so channels are capped at 255 before the
			// Color is built; typing 300 in the red field gives r 255.
			if (r > 255) r = 255;
			if (g > 255) g = 255;
			if (b > 255) b = 255;
			Color newColor = new Color(r, g, b);
			// The property is written only on a real change, so edits that leave the color the
			// same do not fire the property listeners and their setSelected reload.
			if (oldColor.getRGB() != newColor.getRGB()) selected.getProperty().setValue(newColor);
		}
	}

	/**
	 * Create Foreground/Background button and check selected state.
	 */
	private class ColorSwap extends JPanel {
	
		public static final String BACKGROUND = "Background";
		public static final String FOREGROUND = "Foreground";
		private CProperty.CPropertyOption property;

		public ColorSwap(String name) {
			setSize(28, 28);
			setName(name);
			addMouseListener(new MouseAdapter() {
				public void mousePressed(MouseEvent e) {
					// Clicking a swatch makes it the edited one and loads its color into the
					// sliders and fields.
					setSelected((ColorSwap) e.getComponent());
				}
			});

			// Only the exact FOREGROUND name maps to the foreground property; any other name edits
			// the background.
			if (name.equals(FOREGROUND)) {
				property = CProperty.COLOR_FOREGROUND;
			} else {
				property = CProperty.COLOR_BACKGROUND;
			}

			// Each property change repaints this swatch and selects it, so a change to either
			// property from any source moves the selection to that swatch.
			property.addPropertyChangeListener(new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
	
					setBackground((Color) evt.getNewValue());
					// getThis is needed because a bare this here would be the anonymous listener.
					setSelected(getThis());
				}
			});
			setBackground((Color) property.getValue());
		}

		private boolean isSelected() {
			return selected == this;
		}

		@Override
		public String toString() {
			return getName() + " #" + Common.getHex(getBackground().getRGB(), 3);
		}

		@Override
		public void setBackground(Color color) {
			super.setBackground(color);
			// The tooltip follows the color, so hovering shows its hex value.
			setToolTipText("#" + Common.getHex(color.getRGB(), 3));
		}

		private ColorSwap getThis() {
			return this;
		}

		public CProperty.CPropertyOption getProperty() {
			return property;
		}

		@Override
		public void paintComponent(Graphics g) {
			Color color = new Color(100, 100, 100);
			// The selected swatch gets a black outer border and the others dark gray; a white
			// inner ring separates the border from the color fill.
			if (isSelected()) color = Color.BLACK;
			g.setColor(color);
			g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
			g.setColor(Color.WHITE);
			g.drawRect(1, 1, getWidth() - 3, getHeight() - 3);
			g.setColor(getBackground());
			g.fillRect(2, 2, getWidth() - 4, getHeight() - 4);
		}
	}

	/**
	 * Pane that consists of a label letter, slider and textfield to represent
	 * color values.
	 */
	private class ColorPane extends JLayeredPane {

		public final static int RED = 0;
		public final static int GREEN = 1;
		public final static int BLUE = 2;
		private JLabel label;
		private JSlider slider;
		private JTextField text;
		private int mode;

		public ColorPane(int mode) {
			// mode only picks the label letter; editColor reads all three panes whichever one
			// fired.
			this.mode = mode;
			setSize(142, 24);

			// Letter Label
			label = new JLabel(getLetter());
			label.setSize(10, getHeight());
			add(label);

			// Color Slider
			slider = new JSlider();
			slider.setFocusable(false);
			slider.setOpaque(false);
			slider.setBounds(label.getWidth(), 5, 100, getHeight());
			slider.setPaintTicks(true);
			slider.setMinimum(0);
			// A range of 0 to 255 matches one color channel.
			slider.setMaximum(255);
			slider.setValue(0);
			slider.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					// The event source is the JSlider, which sends editColor down its slider
					// branch.
					editColor(e.getSource());
				}
			});
			add(slider);

			// Slider Value
			text = new JTextField();
			// The field takes at most three decimal digits.
			text.setDocument(new TextFilter(TextFilter.NUMERIC, 3));
			text.setBounds(slider.getX() + slider.getWidth(), 2, 32, 20);
			text.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Same reload as the hex field: Enter, or losing focus, loads the channel
					// values again from the selected property.
					setSelected(selected);
				}
			});
			text.addFocusListener(new FocusListener() {
				public void focusGained(FocusEvent e) {}
				public void focusLost(FocusEvent e) {
					setSelected(selected);
				}
			});
			text.getDocument().addDocumentListener(new DocumentListener() {
				public void insertUpdate(DocumentEvent e) { editColor(e.getDocument()); }
				public void removeUpdate(DocumentEvent e) { editColor(e.getDocument()); }
				public void changedUpdate(DocumentEvent e) { editColor(e.getDocument()); }
			});
			add(text);
		}

		public String getLetter() {
			switch (mode) {
			case RED:   return "R";
			case GREEN: return "G";
			case BLUE:  return "B";
			default:    return "?";
			}
		}

		public void setValue(int value) {
			// Locked so the change event from the slider and the document events from setText are
			// ignored by editColor; lock is cleared afterward in every case.
			lock = true;
			slider.setValue(value);
			try {
				text.setText(value + "");
			} catch (Exception e) {}
			lock = false;
		}

		public JSlider getSlider() {
			return this.slider;
		}

		public JTextField getTextField() {
			return this.text;
		}
	}
}
