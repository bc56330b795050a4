/*
 * A JPanel subclass that adds no behaviour of its own.
 */
package util.gui;

import javax.swing.JPanel;

public class CStatusBar extends JPanel {

}
