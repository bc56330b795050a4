/*
 * Shows a property table whose first column stays 80 pixels wide and whose preferred height
 * follows the row count. Cells are drawn by CRenderer and edited by CEditor, both of which read
 * the per-cell type from CTableModel.getCellClass and unwrap a CPropertyOption to its current
 * value before choosing how to show it. A combo box model is shown as its selected item and edited
 * in a JComboBox; Integer and Float values are edited as text that is parsed back on commit. Mouse
 * presses on the table are forwarded to the owning CInfoPanel through changeFocus.
 */
package util.gui.panels;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import util.CProperty.CPropertyOption;
import util.TextFilter;

/**
 * CTable class describes custom table
 */
public class CTable extends JTable {
    /**
     * Receives the forwarded mouse presses; the renderer and the editor each register a listener
     * on this table, so one press calls changeFocus twice.
     */
    private CInfoPanel parent;

    public CTable(CInfoPanel parent) {
        this.parent = parent;
        setGridColor(new Color(180,180,180));
        setIntercellSpacing(new Dimension(0,0));
        setRowHeight(19);
        setRowMargin(1);
        setFocusable(false);
        setOpaque(false);
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        setDefaultRenderer(Object.class, new CRenderer());
        setDefaultEditor(Object.class, new CEditor());
        // Runs on every property change of the table, such as a new model, and pins column 0 to
        // exactly 80 pixels. Preferred height becomes row count times row height, e.g. 5 rows at
        // 19 give 95; repeating setPreferredSize with an equal size fires no further change, so
        // the listener does not keep re-running itself.
        addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                int width = 80;
                getColumnModel().getColumn(0).setResizable(false);
                getColumnModel().getColumn(0).setWidth(width);
                getColumnModel().getColumn(0).setPreferredWidth(width);
                getColumnModel().getColumn(0).setMinWidth(width);
                getColumnModel().getColumn(0).setMaxWidth(width);
                setPreferredSize(new Dimension(getPreferredSize().width,getRowCount()*getRowHeight()));
            }
        });
    }

    /**
     * Builds a fresh opaque JLabel for every cell each time it is asked, rather than reusing one
     * component.
     */
    private class CRenderer implements TableCellRenderer {
        public CRenderer() {
            // addMouseListener here belongs to the enclosing table, not to the renderer.
            addMouseListener(new MouseAdapter() {
                @Override
                public void mousePressed(MouseEvent e) {
                    parent.changeFocus(e);
                }
            });
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            CTableModel model = (CTableModel) table.getModel();
            Class type = model.getCellClass(row,column);
            JComponent target = new JLabel(""+value);
            Object data = value;
            // After unwrapping, the runtime class of the option's value, not the option, decides
            // how the cell is shown.
            if(type == CPropertyOption.class) {
                CPropertyOption property = (CPropertyOption) value;
                data = property.getValue();
                type = data.getClass();
            }
            if(type == CComboBoxModel.class) {
                CComboBoxModel combo = (CComboBoxModel) data;
                target = new JLabel(""+combo.getSelectedItem());
            }
            // The last column gets cspace 0: a 1-pixel unpainted top inset and no right line;
            // other columns get no top inset and a 1-pixel right line in the grid color. The
            // bottom is flagged but its inset is 0, so nothing is drawn there, and the left inset
            // of 5 is only padding.
            int cspace = 1;
            if(column == table.getColumnCount()-1) cspace = 0;
            target.setBorder(new CBorder(1-cspace, 5, 0, cspace,
                    new boolean[]{false, false, true, true},
                    getGridColor()));
            // Name column light grey, values white; selection overrides both with blue and white
            // text.
            if(column == 0)
                target.setBackground(new Color(240,240,240));
            else target.setBackground(new Color(255,255,255));
            target.setForeground(new Color(0,0,0));
            if(isSelected) {
                target.setBackground(new Color(51,153,255));
                target.setForeground(new Color(255,255,255));
            }

            target.setOpaque(true);
            return target;
        }
    }

    /**
     * Keeps the cell type, unwrapped option and component of the current edit in fields, so
     * getCellEditorValue must follow the getTableCellEditorComponent call for the same cell.
     */
    private class CEditor extends AbstractCellEditor implements TableCellEditor {
        private JComponent component = null;
        private Class type;
        private CPropertyOption property;
        protected boolean error = false;

        public CEditor() {
            addMouseListener(new MouseAdapter() {
                @Override
                public void mousePressed(MouseEvent e) {
                    parent.changeFocus(e);
                }
                @Override
                public void mouseWheelMoved(MouseWheelEvent e) {

                }
            });
        }

        @Override
        public Component getTableCellEditorComponent(final JTable table, Object value, boolean isSelected, final int row, final int column) {
            CTableModel model = (CTableModel) table.getModel();
            type = model.getCellClass(row,column);
            // Cleared so an option from an earlier edit is not written to by this one.
            property = null;
            String text = ""+value;
            // A text field is always built first; the combo branch replaces it and the Integer
            // branch adjusts it.
            component = new JTextField(text);
            setTextField(component);
            Class typeClass = type;
            Object data = value;
            if(typeClass == CPropertyOption.class) {
                property = (CPropertyOption) data;
                data = property.getValue();
                typeClass = data.getClass();
            }
            if(typeClass == CComboBoxModel.class) {
                CComboBoxModel comboModel = (CComboBoxModel) data;
                JComboBox combo = new JComboBox(comboModel);
                combo.setSelectedItem(comboModel.getSelectedItem());
                int cspace = 1;
                if(column == table.getColumnCount()-1) cspace = 0;
                combo.setBorder(new CBorder(1-cspace, 1, 0, cspace,
                        new boolean[]{false, false, true, true},
                        getGridColor()));
                combo.setFocusable(false);
                // A selection commits straight to the table without stopping the edit, so the
                // cell's value changes as soon as an item is picked.
                combo.addItemListener(new ItemListener() {
                    @Override
                    public void itemStateChanged(ItemEvent e) {
                        if(e.getStateChange() == ItemEvent.SELECTED) table.setValueAt(getCellEditorValue(),row,column);
                    }
                });
                component = combo;
            }
            // setDocument swaps in a new, empty document, so the text is set again; Float cells
            // get no such filter.
            if(typeClass == Integer.class) {
                ((JTextField)component).setDocument(new TextFilter(TextFilter.NUMERIC));
                ((JTextField)component).setText(text);
            }
            return component;
        }

        /**
         * Converts the field back to the cell's type: Integer and Float text is parsed, e.g. "42"
         * gives Integer 42, a combo becomes a new CComboBoxModel holding the same items and
         * selection, and any other type is returned as the field's text.
         */
        @Override
        public Object getCellEditorValue() {
            Class typeClass = type;
            Object value = null;
            // Uses the option's current value class, which matches what the editor was built for
            // as long as that value keeps its type.
            if(typeClass == CPropertyOption.class) typeClass = property.getValue().getClass();
            if(typeClass == Integer.class)  {
                value = Integer.parseInt(((JTextField) component).getText());
            }
            if(typeClass == Float.class) value = Float.parseFloat(((JTextField) component).getText());
            if(typeClass == CComboBoxModel.class) {
                JComboBox combo = (JComboBox) component;
                // Copies the combo's items into an array so the returned model is a new object
                // rather than the one the combo uses.
                Object[] list = new Object[combo.getItemCount()];
                for(int i = 0;i< list.length;i++) {
                    list[i] = combo.getItemAt(i);
                }
                value = new CComboBoxModel(list,combo.getSelectedItem());
            }
            if(value == null && component instanceof JTextField) value = ((JTextField) component).getText();
            // With an option, the value is stored into it and the option itself is returned, so
            // the model keeps the same option object in the cell.
            if(property != null) {
                property.setValue(value);
                return property;
            }
            return value;
        }

        /**
         * Applied to the default text field even when a combo later replaces it.
         */
        private void setTextField(JComponent target) {
            target.setBorder(new EBorder(1,5,1,1));
            target.addFocusListener(new FocusListener() {
                @Override
                public void focusGained(FocusEvent e) {
                    JTextField source = (JTextField) e.getComponent();
                    // Only raw Float cells get this: "3" becomes "3.0" with the caret at 1, just
                    // before ".0".
                    if(type == Float.class && !source.getText().contains(".")) {
                        source.setText(source.getText() + ".0");
                        source.setCaretPosition(source.getText().length()-2);
                    }
                }

                @Override
                public void focusLost(FocusEvent e) {
                }
            });
            target.addKeyListener(new KeyListener() {
                @Override
                public void keyTyped(KeyEvent e) {
                }
                @Override
                public void keyPressed(KeyEvent e) {
                }
                @Override
                public void keyReleased(KeyEvent e) {
                    keyAction(e);
                }
                // Runs after every key release that leaves no text selected, so selecting keeps
                // the text. For raw Integer and Float cells it keeps the text a parsed number,
                // and empty text becomes "0" with the caret at 1. Text that is not a float makes
                // the parse throw.
                private void keyAction(KeyEvent e) {
                    JTextField source = (JTextField) e.getComponent();
                    int pos = source.getCaretPosition();
                    int start = source.getSelectionStart();
                    int end = source.getSelectionEnd();
                    if(start != end) return;
                    String text = source.getText();
                    if((type == Integer.class || type == Float.class) && text.length()==0) {
                        text = "0";
                        pos = 1;
                    }
                    if(type == Integer.class) {
                        text = ""+Integer.parseInt(text);
                    }
                    if(type == Float.class) {
                        text = ""+Float.parseFloat(text);
                    }
                    // When parsing shortens the text the caret moves left by the lost characters:
                    // Integer "007" with the caret at 3 becomes "7" and the caret 3-2=1. Longer
                    // text keeps the caret, and it is then clamped into 0 to length.
                    if(text.length() < source.getText().length()) pos=pos-(source.getText().length()-text.length());
                    source.setText(text);
                    if(pos>text.length()) pos = text.length();
                    if(pos<0) pos = 0;
                    source.setCaretPosition(pos);
                }
            });
        }

        /**
         * Frames the edit field with a 1-pixel line on all four sides, drawn from the component's
         * own size rather than the given bounds, and turns red while error is true; the insets
         * only set the text padding.
         */
        private class EBorder implements Border {
            private Insets insets = new Insets(1,1,1,1);
            public EBorder(int top, int left, int bottom, int right) {
                insets = new Insets(top,left,bottom,right);
            }
            public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
                g.setColor(Color.black);
                if(error) g.setColor(Color.red);
                g.fillRect(0,0,c.getWidth(),1);
                g.fillRect(0,0,1,c.getHeight());
                g.fillRect(0,c.getHeight()-1,c.getWidth(),1);
                g.fillRect(c.getWidth()-1,0,1,c.getHeight());
            }
            public Insets getBorderInsets(Component c) {
                return insets;
            }
            public boolean isBorderOpaque() {
                return true;
            }
        }

    }

    /**
     * Fills each side whose flag is set in colored, read as top, left, bottom, right, with a band
     * as thick as that side's inset in the given color, so a side with inset 0 draws nothing; the
     * x, y, width and height passed in are ignored.
     */
    public static class  CBorder implements Border {
        private Insets insets = new Insets(1,1,1,1);
        private boolean[] colored;
        private Color color;
        public CBorder(int top, int left, int bottom, int right, boolean[] colored, Color color) {
            insets = new Insets(top,left,bottom,right);
            // The array is kept as given and needs at least four entries.
            this.colored = colored;
            this.color = color;
        }
        public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
            g.setColor(color);
            if(colored[0]) g.fillRect(0,0,c.getWidth(),insets.top);
            if(colored[1]) g.fillRect(0,0,insets.left,c.getHeight());
            if(colored[2]) g.fillRect(0,c.getHeight()-insets.bottom,c.getWidth(),insets.bottom);
            if(colored[3]) g.fillRect(c.getWidth()-insets.right,0,insets.right,c.getHeight());
        }
        public Insets getBorderInsets(Component c) {
            return insets;
        }
        public boolean isBorderOpaque() {
            return true;
        }
    }

}
