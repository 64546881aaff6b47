/*
 * Dialog for editing the global settings: working and backup directories, the two short-printing
 * flags and the categories template. The fields are filled from the presenter's GlobalSettings at
 * construction, and categorie edits act on the list held in _categories. Nothing reaches the
 * settings until the validate action copies every value back, saves them to the settings file and
 * runs the onModified callback.
 */
package fr.ixvetec.desktop.setting_menu;

import fr.ixvetec.L10n;
import fr.ixvetec.core.GlobalSettings;
import fr.ixvetec.core.categorie.Categorie;
import fr.ixvetec.core.categorie.CategorieVector;
import fr.ixvetec.desktop.DesktopPresenter;
import fr.ixvetec.desktop.DesktopView;
import fr.ixvetec.desktop.raid_menu.CategorieEditorDialog;
import fr.ixvetec.desktop.raid_menu.CategorieTableModel;
import fr.ixvetec.desktop.swing_ext.GDialog;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

@ExcludeFromJacocoGeneratedReport
public final class GlobalSettingsDialog extends GDialog {

    private final transient DesktopPresenter _presenter;
    private final transient Runnable _onModified;
    /**
     * Working list of template categories; _setCategories replaces it together with the table
     * model, so the list shown and the list saved are the same object.
     */
    private transient CategorieVector _categories;
    private final JTextField _workingDirectoryField = new JTextField(30);
    private final JTextField _backupDirectoryField = new JTextField(30);
    private final JCheckBox _shortIndividualCheckBox = new JCheckBox();
    private final JCheckBox _shortGlobalCheckBox = new JCheckBox();
    private final JTable _categorieTable = new JTable();

    public GlobalSettingsDialog(final DesktopView parent, final DesktopPresenter presenter, final Runnable onModified) {
        super(parent);
        _presenter = presenter;
        _onModified = onModified;
        setTitle(L10n.getString("global_settings.title"));
        final GlobalSettings settings = presenter.getGlobalSettings();
        _workingDirectoryField.setText(settings.getWorkingDirectoryPath());
        _backupDirectoryField.setText(settings.getBackupDirectoryPath());
        _shortIndividualCheckBox.setSelected(settings.isShortIndividualResultPrinting());
        _shortGlobalCheckBox.setSelected(settings.isShortGlobalResultPrinting());
        _setCategories(settings.getCategoriesTemplateCopy());
        _initializeUI();
    }

    private void _initializeUI() {
        final JPanel content = new JPanel(new BorderLayout(5, 5));
        content.add(createForm("global_settings.working_directory", _workingDirectoryField,
                "global_settings.backup_directory", _backupDirectoryField,
                "global_settings.short_individual_result", _shortIndividualCheckBox,
                "global_settings.short_global_result", _shortGlobalCheckBox), BorderLayout.NORTH);
        content.add(_createCategoriesPanel(), BorderLayout.CENTER);
        setContent(content, this::_validate);
    }

    private JPanel _createCategoriesPanel() {
        final JButton addButton = new JButton(L10n.getString("raid_settings.categorie.add"));
        addButton.addActionListener(event -> {
            // The editor gets the current list and _setCategories as its callback, so whatever
            // list it hands back becomes the one shown and saved.
            final CategorieEditorDialog editor =
                    new CategorieEditorDialog(this, new Categorie(), _categories, this::_setCategories);
            editor.setLocationRelativeTo(this);
            editor.setVisible(true);
        });
        final JButton deleteButton = new JButton(L10n.getString("raid_settings.categorie.delete"));
        deleteButton.addActionListener(event -> {
            final int row = _categorieTable.getSelectedRow();
            if (row >= 0) {
                // The selected row is used directly as the list index, as the table has no sorter
                // set; rebuilding the model afterwards refreshes the table.
                _categories.remove(_categories.get(row));
                _setCategories(_categories);
            }
        });
        // a cell still being edited is committed when Valider is clicked
        _categorieTable.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        final JScrollPane scrollPane = new JScrollPane(_categorieTable);
        scrollPane.setPreferredSize(new Dimension(300, 120));
        final JPanel buttons = new JPanel();
        buttons.add(addButton);
        buttons.add(deleteButton);
        final JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(BorderFactory.createTitledBorder(L10n.getString("global_settings.categories_template")));
        panel.add(buttons, BorderLayout.NORTH);
        panel.add(scrollPane, BorderLayout.CENTER);
        return panel;
    }

    private void _setCategories(final CategorieVector categories) {
        _categories = categories;
        // Each change installs a new model, which is how the table is refreshed after an add or a
        // delete.
        _categorieTable.setModel(new CategorieTableModel(categories, () -> { }));
    }

    private void _validate() {
        final GlobalSettings settings = _presenter.getGlobalSettings();
        // Paths are trimmed before storing, so spaces typed around a directory do not end up in
        // the saved value.
        settings.setWorkingDirectoryPath(_workingDirectoryField.getText().trim());
        settings.setBackupDirectoryPath(_backupDirectoryField.getText().trim());
        settings.setCategoriesTemplate(_categories);
        settings.setShortIndividualResultPrinting(_shortIndividualCheckBox.isSelected());
        settings.setShortGlobalResultPrinting(_shortGlobalCheckBox.isSelected());
        // Saving comes before onModified and dispose; if it throws, neither runs and the dialog
        // stays open, although the settings object in memory has already been changed.
        PlatformSettingsHandler.saveGlobalSettings(settings);
        _onModified.run();
        dispose();
    }
}
