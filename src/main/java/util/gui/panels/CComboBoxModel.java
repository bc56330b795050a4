package util.gui.panels;

import javax.swing.DefaultComboBoxModel;

/**
 * Modified DefaultComboBoxModel.
 */
@SuppressWarnings("serial")
public class CComboBoxModel extends DefaultComboBoxModel {

	public CComboBoxModel() {
		super(new Object[0]);
		// The array constructor of DefaultComboBoxModel selects the first item, so the selection
		// is reset here.
		setSelectedItem(null);
	}

	/**
	 * Construct new combo box model with the given items and selected item.
	 */
	public CComboBoxModel(Object[] items, Object selected) {
		super(items);
		// Overrides the first-item selection the superclass makes.
		setSelectedItem(selected);
	}

	/**
	 * Construct new combo box model with old data.
	 */
	public CComboBoxModel(CComboBoxModel oldModel) {
		super(oldModel.getItems());
		setSelectedItem(oldModel.getSelectedItem());
	}

	@Override
	public String toString() {
		return String.valueOf(getSelectedItem());
	}

	public Object[] getItems() {
		Object[] items = new Object[getSize()];
		for (int i = 0; i < items.length; i++) {
			items[i] = getElementAt(i);
		}
		return items;
	}

	/**
	 * Returns -1 when nothing is selected or the selection is not in the list.
	 */
	public int getSelectedIndex() {
		return getIndexOf(getSelectedItem());
	}
}
