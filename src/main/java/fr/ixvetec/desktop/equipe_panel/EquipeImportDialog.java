/*
 * Collects an equipe CSV path, an optional puce CSV path and a vacant count for each parcours,
 * then hands them to the EquipePanelPresenter to import. The constructor sets the title and builds
 * the layout: two file rows with browse buttons, two template buttons, and one spinner per
 * parcours. The layout passes _import as the dialog's action. _import picks one of two presenter
 * import methods depending on whether the puce path is blank. It disposes the dialog on success,
 * and on failure it keeps the dialog open with an error message. Browsing and template creation
 * both record the chosen file's directory through the presenter.
 */
package fr.ixvetec.desktop.equipe_panel;

import fr.ixvetec.L10n;
import fr.ixvetec.core.equipe.BadEquipeContent;
import fr.ixvetec.core.equipe.BadFileContent;
import fr.ixvetec.core.parcours.Parcours;
import fr.ixvetec.core.parcours.ParcoursVector;
import fr.ixvetec.desktop.DesktopView;
import fr.ixvetec.desktop.swing_ext.GDialog;
import fr.ixvetec.desktop.swing_ext.GFileSaver;
import fr.ixvetec.desktop.swing_ext.MessagePane;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.filechooser.FileNameExtensionFilter;

@ExcludeFromJacocoGeneratedReport
final class EquipeImportDialog extends GDialog {

    private static final long serialVersionUID = 1L;

    private final transient EquipePanelPresenter _presenter;
    private final JTextField _equipeFileField = new JTextField(30);
    private final JTextField _puceFileField = new JTextField(30);
    /**
     * Keyed by parcours name and filled in the ParcoursVector's order. LinkedHashMap keeps that
     * order, so the vacants map built in _import lists the parcours in the same order.
     */
    private final Map<String, JSpinner> _vacantSpinners = new LinkedHashMap<>();

    EquipeImportDialog(final DesktopView desktopView, final EquipePanelPresenter presenter,
                       final ParcoursVector parcoursVector) {
        super(desktopView);
        _presenter = presenter;
        setTitle(L10n.getString("equipe_import.title"));
        _initializeUI(parcoursVector);
    }

    private void _initializeUI(final ParcoursVector parcoursVector) {
        final JPanel files = createForm("equipe_import.equipe_file", _createFileRow(_equipeFileField),
                "equipe_import.puce_file", _createFileRow(_puceFileField));
        files.add(_createTemplateButton("equipe_import.equipe_template", _presenter::createEquipeCsvTemplateFile));
        files.add(_createTemplateButton("equipe_import.puce_template", _presenter::createPuceAsCsvTemplateFile));
        final JPanel vacants = new JPanel(new GridLayout(0, 2, 5, 5));
        vacants.setBorder(BorderFactory.createTitledBorder(L10n.getString("equipe_import.vacants")));
        for (final Parcours parcours : parcoursVector) {
            // Starts at 0 and ranges from 0 to 999 in steps of 1, so each vacant count read in
            // _import is an Integer within that range.
            final JSpinner spinner = new JSpinner(new SpinnerNumberModel(0, 0, 999, 1));
            _vacantSpinners.put(parcours.getName(), spinner);
            vacants.add(new JLabel(parcours.getName()));
            vacants.add(spinner);
        }
        final JPanel content = new JPanel(new BorderLayout(5, 5));
        content.add(files, BorderLayout.NORTH);
        content.add(vacants, BorderLayout.CENTER);
        // _import disposes the dialog itself only when the import succeeds, so a failed import
        // leaves the entered paths in place for correction.
        setContent(content, this::_import);
    }

    private JPanel _createFileRow(final JTextField field) {
        final JButton browseButton = new JButton(L10n.getString("equipe_import.browse"));
        browseButton.addActionListener(e -> {
            // The chooser opens in the current raid folder. The field and the remembered directory
            // change only on approval, so cancelling leaves the field as it was.
            final JFileChooser chooser = new JFileChooser(_presenter.getCurrentRaidFolderPath());
            chooser.setFileFilter(new FileNameExtensionFilter(L10n.getString("csv_file.description"), "csv"));
            if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
                field.setText(chooser.getSelectedFile().getAbsolutePath());
                _presenter.setLastOpenDirectory(chooser.getSelectedFile());
            }
        });
        final JPanel row = new JPanel();
        row.add(field);
        row.add(browseButton);
        return row;
    }

    private JButton _createTemplateButton(final String key, final Consumer<String> creator) {
        final JButton button = new JButton(L10n.getString(key));
        button.addActionListener(e -> {
            // A null file means no choice was made, which skips both the directory update and the
            // template creation; otherwise the creator receives the absolute path.
            final File file = GFileSaver.chooseFile(this, _presenter.getCurrentRaidFolderPath(), "csv");
            if (file != null) {
                _presenter.setLastOpenDirectory(file);
                creator.accept(file.getAbsolutePath());
            }
        });
        return button;
    }

    private void _import() {
        final String equipeFile = _equipeFileField.getText().trim();
        final String puceFile = _puceFileField.getText().trim();
        try {
            // An empty equipe path is raised as an IOException so that it takes the same
            // beep-and-message path as a read failure.
            if (equipeFile.isEmpty()) {
                throw new IOException(L10n.getString("equipe_import.no_equipe_file"));
            }
            // Without a puce file the vacant spinners are ignored. For example, equipe "a.csv"
            // with a blank puce field only calls importEquipesFromEquipeFile("a.csv").
            if (puceFile.isEmpty()) {
                _presenter.importEquipesFromEquipeFile(equipeFile);
            } else {
                final Map<String, Integer> vacants = new LinkedHashMap<>();
                // The values are Integer because the spinner model was built from int arguments.
                // For example, parcours "A" set to 2 and "B" left at 0 give {A=2, B=0}.
                _vacantSpinners.forEach((name, spinner) -> vacants.put(name, (Integer) spinner.getValue()));
                _presenter.importEquipesFromEquipeAndPuceFiles(equipeFile, puceFile, vacants);
            }
            // Reached only when the presenter call threw none of the caught exceptions.
            dispose();
        } catch (final IOException | BadFileContent | BadEquipeContent e) {
            DesktopView.beep();
            MessagePane.showErrorMessageDialog(this, L10n.getString("equipe_import.error", e.getMessage()));
        }
    }
}
