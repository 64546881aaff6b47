/*
 * Table model over a categorie vector, showing the long name in column 0 and the short name in
 * column 1. Row and cell values are read from the vector on each call, so row i is always the
 * vector's i-th categorie. Editing a long-name cell trims the text, stores it in the categorie,
 * fires a cell update and then asks the button-state holder to refresh its buttons.
 */
package fr.ixvetec.desktop.raid_menu;

import fr.ixvetec.L10n;
import fr.ixvetec.core.categorie.Categorie;
import fr.ixvetec.core.categorie.CategorieVector;
import fr.ixvetec.desktop.IButtonState;

import javax.swing.table.AbstractTableModel;

/**
 * Column 0 the long name, the only editable one; column 1 the short name, the categorie's key, given when it is added.
 */
public final class CategorieTableModel extends AbstractTableModel {

    private final transient CategorieVector _categories;
    private final transient IButtonState _buttonState;

    public CategorieTableModel(final CategorieVector categories, final IButtonState buttonState) {
        _categories = categories;
        _buttonState = buttonState;
    }

    @Override
    public int getRowCount() {
        return _categories.size();
    }

    @Override
    public int getColumnCount() {
        return 2;
    }

    @Override
    public String getColumnName(final int column) {
        return L10n.getString(column == 0 ? "categorie_table.long_name" : "categorie_table.short_name");
    }

    @Override
    public Object getValueAt(final int row, final int column) {
        final Categorie categorie = _categories.get(row);
        // Any column other than 0 is treated as the short-name column.
        return column == 0 ? categorie.getLongName() : categorie.getShortName();
    }

    @Override
    public boolean isCellEditable(final int row, final int column) {
        return column == 0;
    }

    @Override
    public void setValueAt(final Object value, final int row, final int column) {
        // Only column 0 reaches this method because isCellEditable refuses the others, so the
        // value always replaces the long name.
        _categories.get(row).setLongName(value.toString().trim());
        fireTableCellUpdated(row, column);
        // Runs after the table is notified so the buttons reflect the edited data.
        _buttonState.updateButtonsState();
    }
}
