/*
 * Dialog for editing the short and long names of one categorie held in a list of categories. The
 * constructor fills both fields from the categorie and registers _validate as the form's validate
 * action. _validate refuses a bad short name with a beep and a message, leaving the dialog open.
 * Otherwise it writes the trimmed names into the categorie, adds it to the list when it is not
 * there yet, passes the list to the callback and closes.
 */
package fr.ixvetec.desktop.raid_menu;

import fr.ixvetec.L10n;
import fr.ixvetec.core.categorie.Categorie;
import fr.ixvetec.core.categorie.CategorieVector;
import fr.ixvetec.desktop.DesktopView;
import fr.ixvetec.desktop.swing_ext.GDialog;
import fr.ixvetec.desktop.swing_ext.MessagePane;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.Window;
import java.util.function.Consumer;

import javax.swing.JTextField;

/**
 * Edits the names of a categorie; on Validate the categorie is put in the list, which goes to the callback.
 */
@ExcludeFromJacocoGeneratedReport
public final class CategorieEditorDialog extends GDialog {

    private final transient Categorie _categorie;
    private final transient CategorieVector _categories;
    private final transient Consumer<CategorieVector> _onValidate;
    private final JTextField _shortNameField = new JTextField(10);
    private final JTextField _longNameField = new JTextField(25);

    public CategorieEditorDialog(final Window owner, final Categorie categorie, final CategorieVector categories,
                                 final Consumer<CategorieVector> onValidate) {
        super(owner);
        _categorie = categorie;
        _categories = categories;
        _onValidate = onValidate;
        setTitle(L10n.getString("categorie_editor.title"));
        _shortNameField.setText(categorie.getShortName());
        _longNameField.setText(categorie.getLongName());
        setContent(createForm("categorie_editor.short_name", _shortNameField,
                "categorie_editor.long_name", _longNameField), this::_validate);
    }

    /**
     * Name checks happen before any setter runs, so a refused entry leaves the categorie
     * untouched.
     */
    private void _validate() {
        final String shortName = _shortNameField.getText().trim();
        // a short name empty or used by another categorie is refused
        final Categorie other = _categories.getCategorieFromShortName(shortName);
        // The comparison is by identity, so the categorie being edited may keep its own short name
        // while any other holder of that name causes a refusal.
        if (shortName.isEmpty() || other != null && other != _categorie) {
            DesktopView.beep();
            MessagePane.showErrorMessageDialog(this, shortName.isEmpty() ? L10n.getString("categorie_editor.error.empty")
                    : L10n.getString("categorie_editor.error.used", shortName));
            // Returning without dispose keeps the dialog open for another try.
            return;
        }
        final String longName = _longNameField.getText().trim();
        _categorie.setShortName(shortName);
        // An empty long name falls back to the short name; for example short "V" with a blank long
        // name gives long name "V".
        _categorie.setLongName(longName.isEmpty() ? shortName : longName);
        // The containment check keeps an edited, already listed categorie from being added a
        // second time.
        if (!_categories.getVector().contains(_categorie)) {
            _categories.add(_categorie);
        }
        // The callback receives the list after it has been changed, and only on success.
        _onValidate.accept(_categories);
        dispose();
    }
}
