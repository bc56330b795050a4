/*
 * Shows one palette bank as a wrapping grid of color swatches in a vertical-only scroll pane, and
 * lets the user pick, recolor, add, remove and reorder its colors. The shared state is the index
 * selColor. The color-index combo box sets it in checkProperty. setSelectedColor clamps it and
 * republishes the combo model and the foreground color. Each swatch reads it to draw its selection
 * marks, and doAction moves it along with the color it follows. update copies the bank's colors
 * onto the swatches, trims extra swatches and enables the toolbar actions, while dragging one
 * swatch onto another reorders the bank through FDisplay.moveTo.
 */
package util.gui.frames;

import ctool.Loader;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

import util.CAction;
import util.CProperty;
import util.Common;
import util.FileAccess;
import util.TFileFilter;
import util.gui.CDesktop;
import util.gui.CFileChooser;
import util.gui.panels.CComboBoxModel;
import util.struct.DFormat;
import util.struct.DPalette;
import util.struct.DPath;
import util.struct.graphics.CPalette;

/** The CPaletteFrame is used to display palette data. */
public class CPaletteFrame extends CFrame {
   private JScrollPane scrollPane;
   private FDisplay displayPanel;
   /**
    * Index into the current palette bank of the selected color; it is read by the toolbar actions,
    * by checkProperty when it writes a new foreground color, and by FColorButton.isSelected.
    */
   private int selColor;

   public CPaletteFrame(DFormat format) {
      super(format);
      setPalette(getFormat());

      scrollPane = new JScrollPane();
      // A unit increment of 2 pixels makes each arrow or wheel step move a small fraction of one
      // 24-pixel swatch row.
      scrollPane.getVerticalScrollBar().setUnitIncrement(2);
      displayPanel = new FDisplay();

      scrollPane.setBorder(null);
      // Horizontal scrolling is off, so FDisplay wraps the swatches to the viewport width instead;
      // keeping the vertical bar always visible means the viewport width does not change when the
      // bar would otherwise appear.
      scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
      scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
      scrollPane.setViewportView(displayPanel);

      add(scrollPane);

      getToolBar().addComboBox(CProperty.SELECTED_PALETTE_INDEX, "Bank:", "Palette Bank");
      getToolBar().addComboBox(CProperty.PALETTE_COLOR_INDEX, "Color:", "Selected Color");

      // These match the cases in doAction: add appends, remove removes, and first, left, right
      // and last move the selection to the start, up one, down one and to the end.
      getToolBar().addButton(CAction.COLOR_ADD);
      getToolBar().addButton(CAction.COLOR_REMOVE);
      getToolBar().addButton(CAction.COLOR_FIRST);
      getToolBar().addButton(CAction.COLOR_PREV);
      getToolBar().addButton(CAction.COLOR_NEXT);
      getToolBar().addButton(CAction.COLOR_LAST);
   }

   @Override
   public DPalette getFormat() {
      return (DPalette) super.getFormat();
   }

   @Override
   public void checkProperty(PropertyChangeEvent evt, boolean run) {
      // run is recomputed here: it is true for the two properties handled below and false
      // otherwise, and that result goes to the superclass.
      run = true;

      String name = evt.getPropertyName();
      Object value = evt.getNewValue();
      CPalette selPalette = getPaletteBank();

      if (name.equals(CProperty.PALETTE_COLOR_INDEX.getName())) {
         // The combo model's items are the color indices themselves, because setSelectedColor
         // fills it with 0 to count-1.
         selColor = (Integer) ((CComboBoxModel) value).getSelectedItem();
         // Color.decode parses the stored int written as a decimal string, so a stored 16711680
         // gives red (0xFF0000); this pushes the chosen color into the shared foreground property.
         CProperty.COLOR_FOREGROUND.setValue(Color.decode("" + selPalette.getColor(selColor)));
      } else if (name.equals(CProperty.COLOR_FOREGROUND.getName())) {
         Color color = (Color) value;
         // Round-trips the picked RGB through the bank's color format, so the value stored is one
         // that format can represent.
         int encode = CPalette.encodeColor(color.getRGB(), selPalette.getColorFormat());
         int decode = CPalette.decodeColor(encode, selPalette.getColorFormat());
         selPalette.setColor(selColor, decode);
         // Writes the stored value back to the foreground property, so the shown color matches
         // what the bank actually holds after the round trip.
         CProperty.COLOR_FOREGROUND.setValue(Color.decode("" + selPalette.getColor(selColor)));
      } else {
         run = false;
      }

      super.checkProperty(evt, run);
   }

   @Override
   public void setProperties() {
      super.setProperties();

      CAction.getAction(CAction.EXPORT).setEnabled(true);

      // The info panel gets the bank's model only when a bank is set; the selection is reapplied
      // either way, and setSelectedColor does nothing without a bank.
      if (getPaletteBank() != null) {
         CDesktop.PANEL_INFO.addModel(getPaletteBank().getModel());
      }

      // Set Selection Model
      setSelectedColor(selColor);
   }

   /**
    * Clamps the requested index, rebuilds the color combo model with indices 0 to count-1, and
    * sets the foreground color only when accept holds. accept holds if the combo had no selection,
    * or if its selected item differs from the value getColor returns for the new index.
    */
   private void setSelectedColor(int selColor) {
      CPalette selPalette = getPaletteBank();

      if (selPalette != null) {
         // Only the upper end is clamped: with 16 colors, a request for 16 (as after removing the
         // last color) becomes 15.
         selColor = selColor >= selPalette.getColorCount() ? selPalette.getColorCount() - 1 : selColor;
         CComboBoxModel model = (CComboBoxModel) CProperty.PALETTE_COLOR_INDEX.getValue();

         boolean accept = model.getSelectedItem() == null;

         if (!accept) {
            accept = (Integer) model.getSelectedItem() != selPalette.getColor(selColor);
         }

         // Stored after clamping, so update, the swatches and doAction all read the clamped index.
         this.selColor = selColor;

         Integer[] colorModel = new Integer[selPalette.getColorCount()];
         for (int i = 0; i < colorModel.length; i++) {
            colorModel[i] = i;
         }
         // A new model is published each time, so the list length follows the current color count.
         CProperty.PALETTE_COLOR_INDEX.setValue(new CComboBoxModel(colorModel, selColor));

         if (accept) {
            CProperty.COLOR_FOREGROUND.setValue(Color.decode("" + selPalette.getColor(selColor)));
         }
      }
   }

   /** Update Call */
   @Override
   public void update() {
      CPalette selPalette = getPaletteBank();

      if (selPalette != null) {
         // checkButtons first drops swatches beyond the color count; the loop below then relies on
         // getButton creating any missing swatch, so walking every index grows the grid to match
         // the bank.
         displayPanel.checkButtons();

         // Set Color Button Colors
         int[] colors = selPalette.getColors();

         for (int i = 0; i < colors.length; i++) {
            int color = colors[i];

            FColorButton button = displayPanel.getButton(i);
            button.setBackground(new Color(color));
         }

         // Reset Layout
         revalidate();
         // The frame and the panel are revalidated before doLayout, so the preferred height
         // computed from the new row count reaches the scroll pane.
         displayPanel.revalidate();
         displayPanel.doLayout();

         // Update Buttons
         CAction.getAction(CAction.COLOR_REMOVE).setEnabled(colors.length > 1);
         CAction.getAction(CAction.COLOR_FIRST).setEnabled(selColor > 0);
         CAction.getAction(CAction.COLOR_PREV).setEnabled(selColor > 0);
         CAction.getAction(CAction.COLOR_NEXT).setEnabled(selColor < selPalette.getColorCount() - 1);
         CAction.getAction(CAction.COLOR_LAST).setEnabled(selColor < selPalette.getColorCount() - 1);

      }
   }

   /**
    * Handles export and the color toolbar actions, and returns false for any action it does not
    * handle.
    */
   @Override
   public boolean doAction(int action) {
      CPalette selPalette = getPaletteBank();
      boolean accept = true;

      switch (action) {
      case CAction.EXPORT:
         CFileChooser dialog = new CFileChooser(CFileChooser.EXPORT, getFormat());

         if (dialog.showChooser()) {
            Common.msg("Export As: " + dialog.getSelectedFile());

            DPath path = new DPath(dialog.getSelectedFile());
            // The target format comes from the first plugin of the chosen file filter. This
            // frame's palette is saved into it, the write is ended, and the new file's source is
            // added to the loader.
            DPalette palette = (DPalette) Loader.getFormat(path, ((TFileFilter) dialog.getFileFilter()).getPlugins().get(0));
            palette.save(getFormat());
            FileAccess.endWrite();
            Loader.add(path.getSource());
         }
         break;

      case CAction.COLOR_ADD:
         // New colors are appended as 0 and become the selection; the scroll bar then jumps to its
         // maximum so the new swatch at the end comes into view.
         selPalette.addColor(0);
         setSelectedColor(selPalette.getColorCount() - 1);

         JScrollBar vscroll = scrollPane.getVerticalScrollBar();
         vscroll.setValue(vscroll.getMaximum());
         break;

      case CAction.COLOR_REMOVE:
         selPalette.removeColor(selColor);
         // Reselecting the same index lands on the color that moved into the removed one's place,
         // or on the new last color when the last one was removed.
         setSelectedColor(selColor);
         break;

      case CAction.COLOR_FIRST:
         selPalette.moveTo(selColor, 0);
         setSelectedColor(0);
         break;

      case CAction.COLOR_PREV:
         // The selection follows the moved color: moving index 5 to 4 selects 4.
         selPalette.moveTo(selColor, selColor - 1);
         setSelectedColor(selColor - 1);
         break;

      case CAction.COLOR_NEXT:
         selPalette.moveTo(selColor, selColor + 1);
         setSelectedColor(selColor + 1);
         break;

      case CAction.COLOR_LAST:
         selPalette.moveTo(selColor, selPalette.getColorCount() - 1);
         setSelectedColor(selPalette.getColorCount() - 1);
         break;

      default:
         accept = false;
      }
      return accept;
   }

   /**
    * Holds the swatches in palette order and places them left to right in rows no wider than
    * getMaxWidth. Its buttons list, not the Swing child order, decides the layout order.
    */
   private class FDisplay extends JPanel {

      /** The color buttons shown in the panel. */
      private ArrayList<FColorButton> buttons;

      public FDisplay() {
         super();
         buttons = new ArrayList<>();
      }

      @Override
      public void setCursor(Cursor cursor) {
         // Cursor changes go to the desktop, but are skipped while a swatch drag has the desktop
         // marked as resizing.
         if (!getDesktop().isResizing()) {
            getDesktop().setCursor(cursor);
         }
      }

      public void add(FColorButton button) {
         super.add(button);
         // The index is set before the list grows, so it equals the new swatch's position at the
         // end of the list.
         button.setIndex(getButtonCount());
         buttons.add(button);
      }

      public void remove(FColorButton button) {
         super.remove(button);
         buttons.remove(button);
      }

      public void moveTo(FColorButton target, int index) {
         // The bank is reordered first and the button list is then changed the same way.
         // checkButtons renumbers every swatch, so the target's index becomes its new position,
         // and that index is then selected.
         getPaletteBank().moveTo(target.getIndex(), index);

         buttons.remove(target);
         buttons.add(index, target);
         checkButtons();
         setSelectedColor(target.getIndex());
      }

      /**
       * Renumbers swatches by list position, then removes trailing swatches until there are no
       * more than the bank has colors; for example, 16 swatches and 14 colors drop the last two.
       */
      private void checkButtons() {
         // Reindex Buttons
         for (int i = 0; i < getButtonCount(); i++) {
            getButton(i).setIndex(i);
         }

         // Delete Extra Buttons
         while (getButtonCount() > getPaletteBank().getColorCount()) {
            remove(getButton(getButtonCount() - 1));
         }
      }

      public ArrayList<FColorButton> getButtons() {
         return buttons;
      }

      public int getButtonCount() {
         return buttons.size();
      }

      public FColorButton getButton(int index) {
         // An index at or past the end appends one black swatch, so callers must step at most one
         // past the current count, as update's loop does.
         if (getButtonCount() <= index) {
            add(new FColorButton(0));
         }
         return buttons.get(index);
      }

      public int getSelectedIndex() {
         // Returns the position of the swatch whose index equals selColor, or -1 when none
         // matches.
         for (int i = 0; i < getButtonCount(); i++) {
            if (getButton(i).isSelected()) {
               return i;
            }
         }
         return -1;
      }

      public int getIndex(FColorButton button) {
         return buttons.indexOf(button);
      }

      public int getMaxWidth() {
         int width = getParent().getWidth();
         // For BIT4 depth the grid is capped at 384 pixels (12*32), which fits 16 swatches of 24
         // pixels per row; other depths use the full parent width.
         if (getPaletteBank() != null && getPaletteBank().getDepth() == DFormat.BIT4) {
            if (12 * 32 <= width) {
               width = 12 * 32;
            }
         }
         return width;
      }

      public int getColumnCount() {
         // A 500-pixel width gives floor(500/24) = 20 columns.
         return (int) Math.floor(getMaxWidth() / (double) FColorButton.SIZE);
      }

      public int getRowCount() {
         // Check Bounds
         return getRow(getButtonCount() - 1) + 1;
      }

      public int getRow(int index) {
         return (int) Math.floor(index / (double) getColumnCount());
      }

      public int getColumn(int index) {
         // The column is what remains after the full rows: with 16 columns, index 19 is row 1,
         // column 3.
         return index - (getRow(index) * getColumnCount());
      }

      public Rectangle getButtonBounds(int index) {
         int row = getRow(index);
         int column = getColumn(index);
         int size = FColorButton.SIZE;

         return new Rectangle(column * size, row * size, size, size);
      }

      @Override
      public void doLayout() {
         // Set Size
         int height = getRowCount() * FColorButton.SIZE;
         // The panel is at least as tall as the viewport. Swatches wrap when the next one would
         // pass getMaxWidth, and a swatch being dragged keeps the position the mouse gave it.
         if (getParent().getHeight() > (height)) {
            height = getParent().getHeight();
         }
         setPreferredSize(new Dimension(getMaxWidth(), height));

         int x = 0;
         int y = 0;
         int width;

         for (FColorButton item : buttons) {
            width = item.getWidth();

            if (x + width > getMaxWidth()) {
               x = 0;
               y += FColorButton.SIZE;
            }
            if (!item.isDragging()) {
               item.setLocation(x, y);
            }
            x += width;
         }

         repaint();
      }

      private void orderButtons() {
         // The selected swatch gets z-order 0, so it paints above the others; with no selection,
         // each swatch gets its list position.
         int selectedTab = getSelectedIndex();

         for (int i = 0; i < buttons.size(); i++) {
            FColorButton button = buttons.get(i);
            if (i < selectedTab) {
               setComponentZOrder(button, selectedTab - i);
            } else if (i > selectedTab) {
               setComponentZOrder(button, i);
            } else {
               setComponentZOrder(button, 0);
            }
         }
      }
   }

   /**
    * A 24-pixel square swatch for one palette color. Its index is its position in the bank, kept
    * in step by FDisplay.checkButtons, and it counts as selected when that index equals selColor.
    */
   private class FColorButton extends JPanel {
      public static final int SIZE = 24;

      private int index;
      private boolean dragging = false;
      private boolean mouseOver = false;
      /**
       * Screen position at the press or at the last drag step; move adds the change since then to
       * the swatch's location.
       */
      private Point mouseStart;

      public FColorButton(int color) {
         setSize(new Dimension(SIZE, SIZE));
         setBackground(new Color(color));

         listeners();
      }

      public void setIndex(int index) {
         this.index = index;
      }

      public int getIndex() {
         return index;
      }

      private void setDragging(boolean dragging) {
         this.dragging = dragging;
         // Also marks the desktop as resizing, which stops hover highlighting in other swatches
         // and cursor changes during the drag.
         getDesktop().setResizing(dragging);
      }

      public boolean isDragging() {
         return dragging;
      }

      private void setMouseOver(boolean mouseOver) {
         this.mouseOver = mouseOver;
      }

      public boolean isMouseOver() {
         return mouseOver;
      }

      public boolean isSelected() {
         return selColor == getIndex();
      }

      @Override
      public String toString() {
         return "Button #" + getIndex() + " (" + Common.getHex(getBackground().getRGB(), 3, true) + ")";
      }

      @Override
      public void setBackground(Color color) {
         super.setBackground(color);
         setToolTipText("#" + Common.getHex(color.getRGB(), 3, true));
      }

      @Override
      public void setCursor(Cursor cursor) {
         getParent().setCursor(cursor);
      }

      /**
       * Draws from the edge inward. When hovered or selected, it draws four 5-pixel black corner
       * squares and a white outline. It always draws a gray outline and fills the color inset by 5
       * pixels, so a 24-pixel swatch shows a 14 by 14 fill.
       */
      @Override
      public void paintComponent(Graphics g) {
         // Set Border
         int edge = 2;

         if (isMouseOver() || isSelected()) {
            g.setColor(Color.BLACK);

            int width = 4;

            int min = edge;
            int max = width + edge + 1;
            // Corners
            g.drawRect(min, min, width, width);
            g.drawRect(getWidth() - max, min, width, width);
            g.drawRect(min, getHeight() - max, width, width);
            g.drawRect(getWidth() - max, getHeight() - max, width, width);

            // Outside White Border
            min = edge + 1;
            max = (min * 2) + 1;
            g.setColor(Color.WHITE);
            g.drawRect(min, min, getWidth() - max, getHeight() - max);
         }

         // Dark Gray Edge
         int min = edge + 2;
         int max = (min * 2) + 1;
         g.setColor(new Color(100, 100, 100));
         g.drawRect(min, min, getWidth() - max, getHeight() - max);

         // Fill Color
         min = edge + 3;
         max = (min * 2);
         g.setColor(getBackground());
         g.fillRect(min, min, getWidth() - max, getHeight() - max);
      }

      private void listeners() {
         addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
               // The press records the start point, starts a drag and selects this swatch, so a
               // plain click works as a selection.
               mouseStart = e.getLocationOnScreen();
               setDragging(true);
               setSelectedColor(getIndex());
            }

            @Override
            public void mouseReleased(MouseEvent e) {
               setDragging(false);
               // The final move runs after dragging is turned off, so the relayout snaps this
               // swatch back into its grid cell.
               move(e);
            }

            @Override
            public void mouseEntered(MouseEvent e) {
               if (!isDragging() && !getDesktop().isResizing()) {
                  setMouseOver(true);
                  setCursor(new Cursor(Cursor.HAND_CURSOR));
                  getParent().repaint();
               }
            }

            @Override
            public void mouseExited(MouseEvent e) {
               setMouseOver(false);
               setCursor(null);
               getParent().repaint();
            }
         });

         addMouseMotionListener(new MouseAdapter() {
            @Override
            public void mouseDragged(MouseEvent e) {
               move(e);
            }
         });
      }

      private void move(MouseEvent e) {
         Point mouse = e.getLocationOnScreen();
         // The swatch follows the mouse by the screen-space change since mouseStart.
         Point pos = new Point(getX() + (mouse.x - mouseStart.x), getY() + (mouse.y - mouseStart.y));
         setLocation(pos);

         Component[] components = getParent().getComponents();
         FColorButton target = (FColorButton) e.getComponent();

         for (int i = 0; i < components.length; i++) {
            FColorButton button = (FColorButton) components[i];

            if (button != target) {
               Point screen = button.getLocationOnScreen();
               Rectangle rect = new Rectangle(screen.x, screen.y, button.getWidth(), button.getHeight());

               // The last column, and the last swatch overall, get a drop area stretched to the
               // panel's right edge, and the last row's area is stretched to the panel bottom, so
               // drops past the grid still find a target.
               if (displayPanel.getColumn(button.getIndex()) == displayPanel.getColumnCount() - 1 || button.getIndex() == displayPanel.getButtonCount() - 1) {
                  rect.width = displayPanel.getPreferredSize().width - button.getX();
               }

               if (displayPanel.getRow(button.getIndex()) == displayPanel.getRowCount() - 1) {
                  rect.height = displayPanel.getPreferredSize().height - button.getY();
               }

               if (rect.contains(mouse)) {
                  // Only the first swatch under the mouse takes the drop.
                  displayPanel.moveTo(target, button.getIndex());
                  break;
               }
            }
         }

         // The relayout places the other swatches in their new cells, and advancing mouseStart
         // makes the next step add only new movement.
         getParent().doLayout();
         mouseStart = mouse;
      }
   }
}
