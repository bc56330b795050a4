/*
 * Lays out children like a BorderLayout with 4-pixel gaps, and also lets the user drag a gap
 * between two children of the target component to resize them. Mouse moves call checkLocation,
 * which probes 4 pixels on each side of the pointer for two different children, then sets the
 * cursor, the mode and the pair. A press starts resizing only when a mode is set. Each drag then
 * changes one child's preferred size by the mouse movement and revalidates the target.
 */
package util.gui.frames;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.JComponent;

public class CSplitLayout extends BorderLayout {
  private static final int NONE = 0;
  private static final int VERTICAL = 1;
  private static final int HORIZONTAL = 2;
  /**
   * One of NONE, VERTICAL or HORIZONTAL, set by checkLocation; firstComponent is the left or top
   * child and secondComponent the right or bottom one.
   */
  private int mode = 0;
  private Component firstComponent;
  private Component secondComponent;

  private Point mouseStart;
  private boolean resizing = false;
  private JComponent target;

  public CSplitLayout(JComponent component) {
    super(4, 4);

    target = component;

    target.addMouseListener(new MouseAdapter() {
      @Override
      public void mousePressed(MouseEvent e) {
        mouseStart = e.getPoint();
        // A press away from any gap leaves resizing off, so leaving the target still clears the
        // cursor.
        resizing = mode != NONE;
      }

      @Override
      public void mouseReleased(MouseEvent e) {
        resizing = false;
        checkLocation(e);
      }

      @Override
      public void mouseExited(MouseEvent e) {
        if (!resizing) {
          target.setCursor(null);
        }
      }
    });

    target.addMouseMotionListener(new MouseMotionListener() {
      @Override
      public void mouseDragged(MouseEvent e) {
        // y is start minus current here, so upward movement is positive before the per-mode sign
        // change below.
        Point diff = new Point(e.getX() - mouseStart.x, mouseStart.y - e.getY());
        Component other = secondComponent;
        Component resized = firstComponent;
        Dimension pref;

        switch (mode) {
        case VERTICAL:
          // Resize the component that has a preferred height
          if (resized.getPreferredSize().height == 0) {
            other = firstComponent;
            resized = secondComponent;
          } else {
            // The top component grows as the gap moves down.
            diff.y = -diff.y;
          }

          // Growth is capped so the other child keeps its minimum: another child 200 high with a
          // minimum of 50 allows at most 150 more.
          if (diff.y > other.getHeight() - other.getMinimumSize().height) {
            diff.y = other.getHeight() - other.getMinimumSize().height;
          }
          pref = resized.getPreferredSize();
          pref = new Dimension(pref.width, pref.height + diff.y);

          if (pref.height < resized.getMinimumSize().height) {
            pref.height = resized.getMinimumSize().height;
          }
          resized.setPreferredSize(pref);
          break;

        case HORIZONTAL:
          // Resize the component that has a preferred width
          if (resized.getPreferredSize().width == 0) {
            other = firstComponent;
            resized = secondComponent;
            // The right component grows as the gap moves left.
            diff.x = -diff.x;
          }

          if (diff.x > other.getWidth() - other.getMinimumSize().width) {
            diff.x = other.getWidth() - other.getMinimumSize().width;
          }
          pref = resized.getPreferredSize();
          pref = new Dimension(pref.width + diff.x, pref.height);

          if (pref.width < resized.getMinimumSize().width) {
            pref.width = resized.getMinimumSize().width;
          }
          resized.setPreferredSize(pref);
          break;
        }

        target.revalidate();
        // Resetting mouseStart makes each drag event apply only the movement since the previous
        // one.
        mouseStart = e.getPoint();
      }

      @Override
      public void mouseMoved(MouseEvent e) {
        checkLocation(e);
      }
    });
  }

  /**
   * Finds a gap when the probe points on opposite sides fall in different children. Left and right
   * are checked before top and bottom, so where both apply the resize is horizontal. When several
   * children contain a probe point, the last one in getComponents is used.
   */
  private void checkLocation(MouseEvent e) {
    Component[] children = target.getComponents();
    Component left = null;
    Component right = null;
    Component top = null;
    Component bottom = null;
    Point mouse = e.getPoint();

    // Check all components
    for (Component child : children) {
      Rectangle bounds = child.getBounds();

      if (bounds.contains(new Point(mouse.x - 4, mouse.y))) {
        left = child;
      }
      if (bounds.contains(new Point(mouse.x + 4, mouse.y))) {
        right = child;
      }
      if (bounds.contains(new Point(mouse.x, mouse.y - 4))) {
        top = child;
      }
      if (bounds.contains(new Point(mouse.x, mouse.y + 4))) {
        bottom = child;
      }
    }

    // Set Cursor
    if ((left != null && right != null) && left != right) {
      target.setCursor(new Cursor(Cursor.W_RESIZE_CURSOR));
      mode = HORIZONTAL;
      firstComponent = left;
      secondComponent = right;
    } else if ((top != null && bottom != null) && top != bottom) {
      target.setCursor(new Cursor(Cursor.N_RESIZE_CURSOR));
      mode = VERTICAL;
      firstComponent = top;
      secondComponent = bottom;
    } else {
      target.setCursor(null);
      mode = NONE;
      firstComponent = null;
      secondComponent = null;
    }
  }
}
