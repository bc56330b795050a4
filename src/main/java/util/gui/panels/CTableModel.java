/*
 * Stores property rows for a CTable: column 0 holds the row name and later columns its values,
 * with per-cell editability and runtime type kept in arrays parallel to the rows. Each addRow
 * overload declared here ends in the four-argument one, which extends data, editable and types
 * together and reloads the table from data with setDataVector. Edits to value columns are copied
 * into data and announced to listeners as a property change named after the row and column, and
 * rows are looked up by name through setRow and getRow.
 */
package util.gui.panels;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.table.DefaultTableModel;

import util.Common;

public class CTableModel extends DefaultTableModel {
    private String name;
    /**
     * Only stored and reported by isEnabled; no method here consults it.
     */
    private boolean enabled;
    private String[] names;
    private Class[][] types;
    private boolean[][] editable;
    /**
     * Row i of data, editable and types describes the same table row, which isCellEditable and
     * getCellClass rely on.
     */
    private Object[][] data;

    private PropertyChangeSupport pcs = new PropertyChangeSupport(this);

    public CTableModel(String name) {
        this.name = name;
        setEnabled(true);
        // Column names handed to setDataVector; a loaded row longer than names is cut to that many
        // columns.
        setColumns(new String[]{"Property", "Value"});
        data = new Object[0][];
        editable = new boolean[0][];
        types = new Class[0][];
        setDataVector(data,names);
    }
    public String toString() {
        return "TableModel: "+getName();
    }
    public String getName() {
        return name;
    }
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Takes effect only at the next setDataVector, which addRow performs.
     */
    public void setColumns(String[] names) {
        this.names = names;
    }
    /**
     * Column 0, the row name, is never changed. E.g. editing row "Speed" in column "Value" fires
     * an event named Common.trimName("Speed.Value") carrying the old and new cell values.
     */
    public void setValueAt(Object value, int row, int column) {
        Object oldValue = getValueAt(row,column);
        if(column>0) {
            super.setValueAt(value, row, column);
            data[row][column] = value;
            pcs.firePropertyChange(Common.trimName(getRowName(row)+"."+getColumnName(column)),oldValue,value);
        }
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        pcs.addPropertyChangeListener(listener);
    }
    public void addPropertyChangeListener(String propertyName,PropertyChangeListener listener) {
        pcs.addPropertyChangeListener(propertyName,listener);
    }

    /**
     * Only the first row with that name is set, in column 1; an unknown name changes nothing.
     */
    public void setRow(String rowName, Object value) {
        for(int i = 0;i<getRowCount();i++) {
            if(getRowName(i).equals(rowName)) {
                setValueAt(value,i,1);
                return;
            }
        }
    }
    public Object getRow(String rowName) {
        return getRow(rowName,null);
    }
    /**
     * Returns column 1 of the first row named rowName, or defaultValue when none matches.
     */
    public Object getRow(String rowName, Object defaultValue) {
        for(int i = 0;i<getRowCount();i++) {
            if(getRowName(i).equals(rowName)) {
                return getValueAt(i,1);
            }
        }
        return defaultValue;
    }
    public void addRow(String name, Object value) {
        addRow(name,value,true);
    }
    public void addRow(String name, Object value, boolean editable) {
        addRow(name,new Object[]{value},new boolean[]{editable});
    }
    public void addRow(String name, Object[] values) {
        boolean[] editList = new boolean[values.length];
        for(int i = 0;i<editList.length;i++) {
            editList[i] = true;
        }
        addRow(name,values,editList);
    }
    /**
     * The name cell is always a non-editable String and a null value gets type Object, e.g.
     * addRow("Count", 5) stores {"Count", 5}, editability {false, true} and types {String,
     * Integer}. editable must be at least as long as values.
     */
    public void addRow(String name, Object[] values, boolean[] editable) {
        Object[] list = new Object[values.length+1];
        boolean[] editList = new boolean[values.length+1];
        Class[] typeList = new Class[values.length+1];
        list[0] = name;
        editList[0] = false;
        typeList[0] = String.class;
        for(int i = 0;i<values.length;i++) {
            list[i+1] = values[i];
            editList[i+1] = editable[i];
            if(values[i] != null)
                typeList[i+1] = values[i].getClass();
            else typeList[i+1] = Object.class;
        }
        // setDataVector rebuilds the whole table from data on every added row.
        data = Common.addItem(data,list);
        this.editable = Common.addItem(this.editable,editList);
        types = Common.addItem(types,typeList);
        setDataVector(data,names);
    }

    public void removeAll() {
        int count = getRowCount();
        // Always removes index 0, since each removal shifts the later rows up.
        for(int i = 0;i<count;i++) {
            removeRow(0);
        }
        // keep the backing arrays in step so later rows don't bring the removed ones back
        data = new Object[0][];
        editable = new boolean[0][];
        types = new Class[0][];
    }

    @Override
    public Class getColumnClass(int column) {
        // Column-wide classes are only String and Object; CTable reads per-cell types from
        // getCellClass instead.
        if(column == 0) return String.class;
        return Object.class;
    }
    @Override
    public boolean isCellEditable(int row, int column) {
        return editable[row][column];
    }

    public Class getCellClass(int row, int column) {
        return types[row][column];
    }
    public String getRowName(int row) {
        return (String) getValueAt(row,0);
    }

}
