package fr.ixvetec.desktop.raid_menu;

import fr.ixvetec.L10n;
import fr.ixvetec.core.categorie.Categorie;
import fr.ixvetec.core.categorie.CategorieVector;
import fr.ixvetec.desktop.DesktopView;
import fr.ixvetec.desktop.IButtonState;
import fr.ixvetec.desktop.swing_ext.MessagePane;

import java.awt.Component;

import javax.swing.table.AbstractTableModel;

/**
 * Column 0 the long name, column 1 the short name, both editable; a short name empty or already used is refused.
 */
public final class CategorieTableModel extends AbstractTableModel {

    private final transient CategorieVector _categories;
    private final transient IButtonState _buttonState;

    public CategorieTableModel(final CategorieVector categories, final IButtonState buttonState) {
        _categories = categories;
        _buttonState = buttonState;
    }

    /**
     * @return whether the short name is not empty nor used by another categorie; if not, tells the user so
     */
    static boolean isShortNameAccepted(final Component parent, final CategorieVector categories,
                                       final Categorie categorie, final String shortName) {
        final Categorie other = categories.getCategorieFromShortName(shortName);
        if (!shortName.isEmpty() && (other == null || other == categorie)) {
            return true;
        }
        DesktopView.beep();
        MessagePane.showErrorMessageDialog(parent, shortName.isEmpty() ? L10n.getString("categorie_editor.error.empty")
                : L10n.getString("categorie_editor.error.used", shortName));
        return false;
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
        return column == 0 ? categorie.getLongName() : categorie.getShortName();
    }

    @Override
    public boolean isCellEditable(final int row, final int column) {
        return true;
    }

    @Override
    public void setValueAt(final Object value, final int row, final int column) {
        final String text = value.toString().trim();
        final Categorie categorie = _categories.get(row);
        if (column == 0) {
            categorie.setLongName(text);
        } else {
            if (!isShortNameAccepted(null, _categories, categorie, text)) {
                return;
            }
            categorie.setShortName(text);
        }
        fireTableCellUpdated(row, column);
        _buttonState.updateButtonsState();
    }
}
