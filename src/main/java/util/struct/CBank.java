/*
 * Base for one bank inside a format: it holds a display name, its position in the owning list and
 * its own ordered list of items. getModel shows the name in an editable table, and edits to that
 * table write back through setName.
 */
package util.struct;

import ctool.Main;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import util.gui.panels.CTableModel;

public abstract class CBank {

    public static final String FIELD_NAME = "Name";

    private ArrayList<CBankItem> banks = new ArrayList<>();
    private String name = "";
    private int index;
    private int selectedIndex;
    
    @Override
    public String toString() {
        return getIndex() + ": " + getName();
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    public String getName() {
        return name;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
    
    public CTableModel getModel() {
        CTableModel model = new CTableModel("Bank Information");
        model.addRow(FIELD_NAME, getName());
        model.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // Keeps the text before the first dot of the property name; a name without a dot
                // makes indexOf return -1, and substring then throws.
                String name = evt.getPropertyName().substring(0, evt.getPropertyName().indexOf("."));
                Object value = evt.getNewValue();

                if (name.equals(FIELD_NAME.toLowerCase())) {
                    setName((String) value);
                }

                // After any edit, including one to a row other than Name, setProperties is called
                // on the frame box's selected frame in the main window.
                Main.getWindow().getDesktop().getFrameBox().getSelected().setProperties();
            }
        });
        return model;
    }

    //Bank Items
    public int getItemCount() {
        return banks.size();
    }

    public ArrayList<CBankItem> getItems() {
        return banks;
    }

    public CBankItem get(int index) {
        return banks.get(index);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * With selectedIndex at its default 0, an empty item list makes this throw
     * IndexOutOfBoundsException.
     */
    public CBankItem getSelected() {
        return get(selectedIndex);
    }

    public void add(CBankItem item) {
        // The index is the count before appending, so items are numbered 0, 1, 2 in insertion
        // order.
        item.setIndex(getItemCount());
        banks.add(item);
    }

}
