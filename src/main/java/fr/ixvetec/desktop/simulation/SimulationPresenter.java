/*
 * Connects the simulation window's parcours combo box, etape combo box and equipe list to a
 * DummyResultData store that holds the simulated equipes and their results. Each user action reads
 * the current selections, changes the store, reloads the equipe list from the selected parcours,
 * then calls updateResult and refreshResultTable so the HTML result view and the classification
 * table match the new data. The generator dialogs call back into generateRandomResults and
 * generatePrescribedResult once the user confirms. saveResult and loadResult move the equipes to
 * and from CSV files whose delimiter is taken from the header line.
 */
package fr.ixvetec.desktop.simulation;

import fr.ixvetec.IxveTec;
import fr.ixvetec.L10n;
import fr.ixvetec.core.categorie.Categorie;
import fr.ixvetec.core.categorie.CategorieVector;
import fr.ixvetec.core.equipe.Equipe;
import fr.ixvetec.core.equipe.EquipeVector;
import fr.ixvetec.core.etape.Etape;
import fr.ixvetec.core.parcours.Parcours;
import fr.ixvetec.core.parcours.ParcoursVector;
import fr.ixvetec.core.parcours.Variante;
import fr.ixvetec.core.parcours.VarianteVector;
import fr.ixvetec.desktop.DesktopPresenter;
import fr.ixvetec.desktop.DesktopView;
import fr.ixvetec.desktop.swing_ext.GFileSaver;
import fr.ixvetec.desktop.swing_ext.MessagePane;
import fr.ixvetec.result.etape.EtapeResult;
import fr.ixvetec.result.parcours.ParcoursResult;
import fr.ixvetec.result.puce.PuceResult;
import fr.ixvetec.utils.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.ListModel;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

final class SimulationPresenter {
    private final SimulationView _view;
    private final DesktopPresenter _desktopPresenter;
    /**
     * Built from the desktop presenter in the constructor; every read or change of simulated data
     * goes through this store.
     */
    private final DummyResultData _dummyResultData;
    /**
     * These three components belong to the view and are shared with it; their selection state is
     * what every guard in this class checks.
     */
    private final JComboBox<Parcours> _parcoursComboBox;
    private final JComboBox<Etape> _etapeComboBox;
    private final JList<Equipe> _equipeList;

    SimulationPresenter(final SimulationView view, final DesktopPresenter presenter,
                        final JComboBox<Parcours> parcoursComboBox, final JComboBox<Etape> etapeComboBox,
                        final JList<Equipe> equipeList) {
        _view = view;
        _desktopPresenter = presenter;
        _dummyResultData = new DummyResultData(_desktopPresenter);
        _parcoursComboBox = parcoursComboBox;
        _etapeComboBox = etapeComboBox;
        _equipeList = equipeList;
    }

    // --- Methods -----------------------------------------------------

    void saveResult() {
        // A null file ends the save with nothing written and the last directory unchanged.
        final File file = GFileSaver.chooseFile(_view, _desktopPresenter.getCurrentRaidFolderPath(), "csv"); //$NON-NLS-1$
        if (file != null) {
            // Stores file path.
            _desktopPresenter.setLastOpenedDirectory(file);

            // Try-with-resources closes the writer even when a write throws, and the explicit
            // UTF-8 keeps the output independent of the platform's default encoding.
            try (Writer writer = new OutputStreamWriter(Files.newOutputStream(file.toPath()), StandardCharsets.UTF_8)) {
                final String header = L10n.getString("simulator.save.header");
                //writing the header to the file
                writer.write(header, 0, header.length());
                // End line.
                writer.write(System.lineSeparator());

                // Lines are built from whatever the equipe list currently holds, so the export
                // follows the list, not the whole store.
                final List<String> lines = _exportSimulationDataAsCSV();
                //writing the equipes to the file
                for (final String line : lines) {
                    //write each team to the file
                    writer.write(line, 0, line.length());
                    // End line.
                    writer.write(System.lineSeparator());
                }
            } catch (final IOException e) {
                // Any I/O failure is reported by a beep and an error dialog showing the exception
                // class and message; it is not rethrown.
                DesktopView.beep();
                MessagePane.showErrorMessageDialog(IxveTec.getRootFrame(), L10n.getString("simulator.save.error1", e.getClass().getName(), e.getMessage()));
            }
        }
    }

    void loadResult() {
        final JFileChooser chooser = new JFileChooser(_desktopPresenter.getCurrentRaidFolderPath());
        final FileFilter filter = new FileNameExtensionFilter(L10n.getString("csv_file.description"), "csv");
        chooser.setFileFilter(filter);
        final int returnValue = chooser.showOpenDialog(_view);
        // Only an approved choice is loaded; cancelling leaves all data as it was.
        if (returnValue == JFileChooser.APPROVE_OPTION) {
            final String filename = chooser.getSelectedFile().getAbsolutePath();
            // The directory is stored before loading, so it is kept even when loading fails.
            _desktopPresenter.setLastOpenedDirectory(chooser.getSelectedFile());
            try {
                _loadSimulationDataFromCSV(filename);
            } catch (final IOException e) {
                DesktopView.beep();
                MessagePane.showErrorMessageDialog(_view,
                        L10n.getString("csv_puce_result_error2", e.getMessage()));
            }
        }
    }

    ParcoursVector getParcoursVector() {
        return _dummyResultData.getParcoursVector();
    }

    CategorieVector getCategorieVector() {
        return _dummyResultData.getCategorieVector();
    }

    EtapeResult createEtapeResult(final JComboBox<Categorie> categorieJComboBox) {
        return _dummyResultData.createEtapeResult((Etape) _etapeComboBox.getSelectedItem(), (Categorie) categorieJComboBox.getSelectedItem());
    }

    ParcoursResult createParcoursResult(final JComboBox<Categorie> categorieComboBox) {
        return _dummyResultData.createParcoursResult((Parcours) _parcoursComboBox.getSelectedItem(), (Categorie) categorieComboBox.getSelectedItem());
    }

    boolean isEtapeSelected() {
        return _etapeComboBox.getSelectedIndex() > -1;
    }

    boolean isNotEmptyEquipeList() {
        return _equipeList.getModel().getSize() > 0;
    }

    boolean isEquipeSelected() {
        return _equipeList.getSelectedIndex() > -1;
    }

    /**
     * Callers must have a parcours selected; the assert is the only check and runs only when
     * assertions are enabled.
     */
    void clearResultsForCurrentParcours() {
        final Parcours parcours = (Parcours) _parcoursComboBox.getSelectedItem();
        assert parcours != null;
        _dummyResultData.clearData(parcours);
        // Emptying the list also clears its selection, so the following updateResult shows an
        // empty result view.
        _equipeList.setListData(new Vector<>());
        updateResult();
        refreshResultTable();
        _view.updateButtonState();
    }

    void editResult() {
        if (isEtapeSelected() && isEquipeSelected()) {
            // Get puce result for this equipe.
            final PuceResult puceResult = _dummyResultData.getPuceResult((Etape) _etapeComboBox.getSelectedItem(), _equipeList.getSelectedValue());
            // A null result means the equipe has nothing for this etape, and no editor is opened.
            if (puceResult != null) {
                // Open result editor for selected time result.
                final RandomResultEditor dialog = new RandomResultEditor(_view, puceResult);
                dialog.setLocationRelativeTo(IxveTec.getRootFrame());
                dialog.setVisible(true);

                // Refresh result for this equipe.
                updateResult();

                refreshResultTable();

                _view.updateButtonState();
            }
        }
    }

    void deleteResult() {
        if (_isParcoursSelected() && isEtapeSelected() && isEquipeSelected()) {
            assert _etapeComboBox.getSelectedItem() != null;
            assert _equipeList.getSelectedValue() != null;
            assert _parcoursComboBox.getSelectedItem() != null;

            // Confirmation and removal happen only when the selected equipe has a puce result;
            // otherwise the click does nothing.
            if (_dummyResultData.existsPuceResult(_equipeList.getSelectedValue())) {
                // Asks for confirmation.
                final int reply = JOptionPane.showConfirmDialog(_view.getRootPane(),
                        L10n.getString("simulator.delete.confirmation_message"),
                        L10n.getString("simulator.delete.confirmation_title"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

                if (reply == JOptionPane.YES_OPTION) {
                    // Equipes of the variante the selected equipe belongs to.
                    final EquipeVector equipes = ((Parcours) _parcoursComboBox.getSelectedItem())
                            .getVarianteFromEquipe(_equipeList.getSelectedValue()).getEquipeVector();
                    _dummyResultData.removeEquipe(equipes, _equipeList.getSelectedValue());
                    //replace equipeJList data
                    final Parcours selectedParcours = (Parcours) _parcoursComboBox.getSelectedItem();
                    _equipeList.setListData(selectedParcours.getEquipeVector().getVector());
                    updateResult();//refresh result view because of removed Equipe

                    refreshResultTable();

                    _view.updateButtonState();
                }
            }
        }
    }

    /**
     * The etape combo and equipe list are refilled only when a parcours is selected, but the
     * result view and table are refreshed in both cases.
     */
    void selectParcours() {
        if (_isParcoursSelected()) {
            assert _parcoursComboBox.getSelectedItem() != null;

            final Parcours selectedParcours = (Parcours) _parcoursComboBox.getSelectedItem();

            // Fill etape combo box.
            _etapeComboBox.setModel(new DefaultComboBoxModel<>(selectedParcours.getEtapeVector()));

            // Fill list of equipe.
            _equipeList.setListData(selectedParcours.getEquipeVector().getVector());
        }

        // Refresh results and classification table, since a new parcours has been selected.
        updateResult();

        refreshResultTable();
    }

    void updateResult() {
        // Both an etape and an equipe are needed to pick one result; with either missing the view
        // is given null, which clears it.
        if (isEtapeSelected() && isEquipeSelected()) {
            final Equipe equipe = _equipeList.getSelectedValue();
            final Etape etape = (Etape) _etapeComboBox.getSelectedItem();
            final String htmlCode = _dummyResultData.getPuceResultAsHtml(etape, equipe);
            _view.updateResultView(htmlCode);
        } else {
            _view.updateResultView(null);
        }

        // Repainting redraws the list so its cells reflect any result that changed.
        _equipeList.repaint();
    }

    void addRandomResults() {
        if (_isParcoursSelected() && isEtapeSelected()) {
            // The dialog is document-modal, so setVisible blocks until it is disposed; by then any
            // generateRandomResults callback has run and updateButtonState sees the new equipes.
            final RandomResultGeneratorDialog dialog = new RandomResultGeneratorDialog(_view, this);
            dialog.setLocationRelativeTo(_view);
            dialog.setVisible(true);
            _view.updateButtonState();
        }
    }

    void addPresetResults() {
        if (_isParcoursSelected() && isEtapeSelected()) {
            final Parcours parcours = (Parcours) _parcoursComboBox.getSelectedItem();
            assert parcours != null;

            final VarianteVector variantes;

            // A parcours without variantes passes null, which generatePrescribedResult later
            // replaces with the parcours' first variante.
            if (parcours.hasVariantes()) {
                variantes = parcours.getVarianteVector();
            } else {
                variantes = null;
            }

            final PrescribedResultGeneratorDialog dialog = new PrescribedResultGeneratorDialog(_view, this, variantes);
            dialog.setLocationRelativeTo(_view);
            dialog.setVisible(true);
            _view.updateButtonState();
        }
    }

    void refreshResultTable() {
        _view.refreshClassificationTable();
    }

    /**
     * Called by the random generator dialog on validate; for example 5 equipes, 2 random PM, codes
     * {31, 45}, a start of 08:30:00 and a gap of 0 min 10 s built on the epoch date.
     */
    void generateRandomResults(final int totalEquipesToGenerate, final int totalRandomPmToGenerate,
                               final Set<Integer> codesToBeSetAsPm, final Date startTime, final Date timeGapBetweenBalises) {
        if (_isParcoursSelected()) {
            final Parcours parcours = (Parcours) _parcoursComboBox.getSelectedItem();
            assert parcours != null;

            _dummyResultData.generateEquipesWithResult(parcours, totalEquipesToGenerate, totalRandomPmToGenerate,
                    codesToBeSetAsPm, startTime, timeGapBetweenBalises);

            _equipeList.setListData(parcours.getEquipeVector().getVector());

            updateResult();

            refreshResultTable();
        }
    }

    void generatePrescribedResult(Variante variante, final Date startTime, final Date timeGapBetweenBalises,
                                  final List<Integer> codes) {
        if (_isParcoursSelected()) {
            final Parcours parcours = (Parcours) _parcoursComboBox.getSelectedItem();
            assert parcours != null;

            // Set default variante, if the current parcours does not have any variante.
            if (variante == null) {
                // Assumes the variante vector holds at least one entry even when hasVariantes was
                // false.
                variante = parcours.getVarianteVector().get(0);
            }

            // Unlike random generation, the prescribed result is tied to the selected etape.
            final Etape etape = (Etape) _etapeComboBox.getSelectedItem();
            _dummyResultData.generateEquipeWithResult(parcours, variante, etape, startTime, timeGapBetweenBalises, codes);
            _equipeList.setListData(parcours.getEquipeVector().getVector());

            updateResult();

            refreshResultTable();
        }
    }

    // --- Private methods ---------------------------------------------

    private List<String> _exportSimulationDataAsCSV() {
        final ListModel<Equipe> equipes = _equipeList.getModel();

        return _dummyResultData.convertEquipesAsCSV(equipes);
    }


    private void _loadSimulationDataFromCSV(final String filename) throws IOException {
        final File file = new File(filename);
        // Turning a missing file into an IOException sends it to loadResult's error dialog.
        if (!file.exists()) {
            throw new IOException("Unknown file");
        }

        // All data is cleared before reading starts, so a read that fails partway leaves only the
        // equipes created before the failure.
        _clearEquipeList();
        try (final BufferedReader fileReader = new BufferedReader(new FileReader(file, StandardCharsets.UTF_8))) {
            // The first line is the header; it is not turned into an equipe and only serves to
            // find the delimiter.
            String line = fileReader.readLine();  // header line, used to find the delimiter
            final String delimiter = FileUtils.extractDelimiterFromCsvHeader(line);
            // Dossard numbers are given in line order: the first data line gets 1, the third gets
            // 3.
            int dossardNumberCounter = 1;
            while ((line = fileReader.readLine()) != null) {
                // String.split treats the delimiter as a regular expression; a blank line still
                // yields one empty field, is passed on and uses up a dossard number.
                final String[] text = line.trim().split(delimiter);
                _dummyResultData.createEquipeFromData(text, dossardNumberCounter++);
            }
        }

        // Update the results, if parcours is selected.
        if (_isParcoursSelected()) {
            final Parcours parcours = (Parcours) _parcoursComboBox.getSelectedItem();
            assert parcours != null;

            _equipeList.setListData(parcours.getEquipeVector().getVector());

            updateResult();

            refreshResultTable();
        }
    }

    private void _clearEquipeList() {
        _dummyResultData.clearAllData();
    }

    private boolean _isParcoursSelected() {
        return _parcoursComboBox.getSelectedIndex() > -1;
    }
}
