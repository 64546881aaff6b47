/*
 * Connects the team list panel to the desktop presenter. It opens the dialogs for adding, editing,
 * searching, renumbering, moving, deleting and importing teams, then refreshes the shared JList
 * and marks the raid as modified. Most actions read the current parcours and variante from the
 * desktop view. The list shows the selected variante's teams when a variante is chosen and the
 * whole parcours' teams otherwise. CSV work goes through CsvEquipeHelper, and a SportIdent reader
 * is toggled on and off, with a flag tracking its state.
 */
package fr.ixvetec.desktop.equipe_panel;

import fr.ixvetec.IxveTec;
import fr.ixvetec.L10n;
import fr.ixvetec.core.Raid;
import fr.ixvetec.core.SortType;
import fr.ixvetec.core.equipe.BadEquipeContent;
import fr.ixvetec.core.equipe.BadFileContent;
import fr.ixvetec.core.equipe.CsvEquipeHelper;
import fr.ixvetec.core.equipe.Equipe;
import fr.ixvetec.core.equipe.EquipeVector;
import fr.ixvetec.core.parcours.Parcours;
import fr.ixvetec.core.parcours.Variante;
import fr.ixvetec.desktop.DesktopPresenter;
import fr.ixvetec.desktop.DesktopView;
import fr.ixvetec.desktop.sportident_panel.PuceResultManagementDialog;
import fr.ixvetec.desktop.swing_ext.GComboBox;
import fr.ixvetec.desktop.swing_ext.MessagePane;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;

public final class EquipePanelPresenter
{
    private final DesktopPresenter _desktopPresenter;
    private final DesktopView _desktopView;
    private final EquipePanelView _equipePanelView;
    private final JList<Equipe> _equipeList;
    private final SportIdentPuceReaderInEquipePanel _sportIdentPuceReaderInEquipePanel;
    /**
     * Only becomes true after start() succeeds in activateSportIdentReader, and goes back to false
     * when the reader is stopped there.
     */
    private boolean _sportIdentReaderRunning = false;


    /*package*/
    EquipePanelPresenter(
        final EquipePanelView equipePanelView,
        final DesktopPresenter desktopPresenter,
        final DesktopView desktopView,
        final JList<Equipe> equipeList)
    {
        _equipePanelView = equipePanelView;
        _desktopPresenter = desktopPresenter;
        _desktopView = desktopView;
        _equipeList = equipeList;
        // One reader object is created per presenter and reused across every start/stop toggle;
        // its port is set again just before each start.
        _sportIdentPuceReaderInEquipePanel = new SportIdentPuceReaderInEquipePanel(_desktopPresenter);
    }


    public void resetVarianteComboBox()
    {
        // Selects the first entry of the parcours combo box; JComboBox throws
        // IllegalArgumentException here if the combo is empty.
        _desktopPresenter.getParcoursComboBox().setSelectedIndex(0);
    }


    public boolean hasResult(final Equipe equipe)
    {
        // Takes the teams holding a puce result for the etape currently selected in the view, so a
        // result on another etape does not count.
        final Vector<Equipe> equipesForEtape = _desktopPresenter.getRaid().getPuceResultVector().getEquipesForEtape(_desktopView.getSelectedEtape());

        return equipesForEtape.contains(equipe);
    }


    private Variante _getSelectedVariante()
    {
        return _desktopView.getSelectedVariante();
    }


    private Parcours _getSelectedParcours()
    {
        return _desktopView.getSelectedParcours();
    }


    public void renumberAllDossards()
    {
        // Needs a selected parcours; a null parcours would fail on the next line with a
        // NullPointerException.
        final Parcours parcours = _getSelectedParcours();
        final EquipeVector equipes = parcours.getEquipeVector();

        final DossardRenumberingDialog dialog = new DossardRenumberingDialog(
            _desktopView,
            (objects) -> {

                // The dialog hands back an Object array whose slots 0, 1 and 2 must hold a String,
                // an Integer and a String in that order, or the casts fail. Only the selected
                // parcours' teams are renumbered, while the last argument is the team count of the
                // whole raid.
                equipes.renumberEquipeDossards(
                    (String) objects[0],
                    (Integer) objects[1],
                    (String) objects[2],
                    _desktopPresenter.getRaid().getEquipeVector().size());

                // Dossards change inside the existing list data, so a repaint is enough and no new
                // model is set.
                _equipeList.repaint();
                _desktopPresenter.setModified(true);
            });
        // Passing null centres the dialog on the screen.
        dialog.setLocationRelativeTo(null);
        dialog.setVisible(true);
    }


    /**
     * Exporte les équipes du raid au format csv dans le fichier indiqué.
     */
    public void exportEquipesAsCsv(final String filename)
    {
        // The export covers every team of the raid, not only the selected parcours. Any exception
        // is caught and reported with its class name and message.
        final File file = new File(filename);
        try {
            CsvEquipeHelper.exportEquipes(_desktopPresenter.getRaid(), file);
        } catch (final Exception e) {
            DesktopView.beep();
            MessagePane.showErrorMessageDialog(
                IxveTec.getRootFrame(),
                L10n.getString("csv_equipe_helper.error1", e.getClass().getName(), e.getMessage()));
        }
    }


    /**
     * Affiche la boite de dialogue pour chercher les équipes dans tout le raid.
     */
    public void searchEquipe()
    {
        // The search runs over the raid's full team vector, and the callback receives the team the
        // user picked.
        final JDialog dialog = new EquipeSearchDialog(
            _desktopView,
            _desktopPresenter.getRaid().getEquipeVector(),
            (e -> {

                final Parcours parcours = _desktopPresenter.getRaid().getParcoursOfEquipe(e);
                // A team that belongs to no parcours is ignored, and the selection stays
                // unchanged.
                if (parcours != null) {

                    // select the current parcours
                    final JComboBox<Parcours> comboParcours = _desktopPresenter.getParcoursComboBox();
                    // The parcours is selected first, and then the variante is looked up from that
                    // same parcours and selected in its combo box.
                    comboParcours.setSelectedItem(parcours);
                    // select the current variante
                    final Variante variante = parcours.getVarianteFromEquipe(e);
                    final GComboBox<Variante> varianteComboBox = _desktopPresenter.getVarianteComboBox();
                    varianteComboBox.setSelectedItem(variante);

                    // select the current equipe
                    _desktopPresenter.getEquipeList().setSelectedValue(e, true);
                    _desktopPresenter.getEquipeList().requestFocusInWindow();
                }
            })
        );
        dialog.setLocationRelativeTo(_desktopView);
        dialog.setVisible(true);
    }


    /**
     * Hands the directory on to the desktop presenter.
     */
    public void setLastOpenedDirectory(final File file)
    {
        _desktopPresenter.setLastOpenedDirectory(file);
    }


    /// <editor-fold desc="Getters & Setters">

    /*package*/
    boolean isSportIdentReaderRunning()
    {
        return _sportIdentReaderRunning;
    }

    /*package*/
    boolean hasEquipes()
    {
        // Counts the rows currently shown in the list model, not all the teams in the raid.
        return _equipeList.getModel().getSize() > 0;
    }


    /*package*/
    String getCurrentRaidFolderPath()
    {
        return _desktopPresenter.getCurrentRaidFolderPath();
    }


    /*package*/
    void setLastOpenDirectory(File path)
    {
        // Delegates to the same desktop presenter setter as setLastOpenedDirectory.
        _desktopPresenter.setLastOpenedDirectory(path);
    }

    /// </editor-fold>


    /*package*/
    void addEquipe()
    {
        final Parcours parcours = _desktopPresenter.getSelectedParcours();
        final Variante variante = _desktopPresenter.getSelectedVariante();
        // The new team is built on the raid's puce result vector. The trailing true, against false
        // in editEquipe, separates creating a team from editing one. The callback refreshes the
        // panel and marks the raid as modified.
        final EquipeEditor editor = new EquipeEditor(
            _desktopView,
            _desktopPresenter,
            new Equipe(_desktopPresenter.getRaid().getPuceResultVector()),
            parcours,
            variante,
            (e -> {
                _equipePanelView.update(_desktopPresenter);
                _desktopPresenter.setModified(true);
            }),
            true);

        editor.setLocationRelativeTo(null);
        editor.setVisible(true);
        // Runs as soon as setVisible returns. The total shows the variante's team count when a
        // variante is selected, and the parcours' total otherwise.
        if (_getSelectedVariante() == null) {
            _equipePanelView.updateEquipeTotal(_getSelectedParcours().getTotalNumberOfEquipes());
        } else {
            _equipePanelView.updateEquipeTotal(_getSelectedVariante().getNumberOfEquipes());
        }
    }


    /*package*/
    void editEquipe(final Equipe equipe)
    {
        // Parcours and variante come from the team itself rather than from the current selection,
        // so any team of the raid can be edited.
        final Parcours parcours = _desktopPresenter.getRaid().getParcoursOfEquipe(equipe);
        final Variante variante = _desktopPresenter.getVariante(equipe);
        final EquipeEditor editor = new EquipeEditor(
            _desktopView,
            _desktopPresenter,
            equipe,
            parcours,
            variante,
            // callback
            (e -> _desktopPresenter.setModified(true)),
            false);
        editor.setLocationRelativeTo(null);
        editor.setVisible(true);
    }


    /**
     * Supprime les équipes actuellement sélectionnées.
     * Une demande de confirmation est demandée.
     */
    /*package*/
    void deleteCurrentSelectedEquipes(final List<Equipe> equipes)
    {
        final Parcours parcours = _getSelectedParcours();

        // Nothing happens if no parcours is selected.
        if (parcours != null) {
            // The message names the team when exactly one is passed and shows a count otherwise,
            // so an empty list produces the plural message with 0.
            final int reply = JOptionPane.showConfirmDialog(
                _desktopView.getRootPane(),
                (equipes.size() == 1)
                    ? L10n.getString("equipe_panel.delete.message1", equipes.get(0)) // one
                    : L10n.getString("equipe_panel.delete.message2", equipes.size()), // several
                L10n.getString("equipe_panel.delete.acknowledgment"),
                JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE);

            if (reply == JOptionPane.YES_OPTION) {
                // Teams are removed from the selected parcours before the list is reloaded, so the
                // reloaded list no longer contains them.
                _deleteEquipes(equipes);
                final Variante variante = _getSelectedVariante();
                if (variante != null) {
                    // setListData installs a new model, so earlier selection indices are lost and
                    // the selection is set again just below.
                    _equipeList.setListData(variante.getEquipeVector().getVector());
                } else {
                    _equipeList.setListData(parcours.getEquipeVector().getVector());
                }
                _equipeList.repaint();

                if (_equipeList.getModel().getSize() == 0) {
                    _equipeList.setSelectedIndex(-1);
                } else {
                    _equipeList.setSelectedIndex(0);
                }

                // The panel is refreshed first, and then the total is recomputed from the variante
                // when one is selected, or from the parcours otherwise.
                _equipePanelView.update(_desktopPresenter);
                _desktopPresenter.setModified(true);
                final int numberOfEquipes;
                if (variante != null) {
                    numberOfEquipes = variante.getNumberOfEquipes();
                } else {
                    numberOfEquipes = parcours.getTotalNumberOfEquipes();
                }
                _equipePanelView.updateEquipeTotal(numberOfEquipes);
            }
        }
    }


    /**
     * Demarre ou arrete le lecteur de puces.
     * <pre>
     * Demarre le thread du lecteur de puces et change l'icone si necessaire.
     * </pre>
     */
    /*package*/
    void activateSportIdentReader()
    {
        // Stopping restores the start state, clears the flag and enables the SportIdent panel's
        // reader button again.
        if (this._sportIdentReaderRunning) {
            _sportIdentPuceReaderInEquipePanel.stop();
            _equipePanelView.changeStateToStart();
            _sportIdentReaderRunning = false;
            _desktopView.setReaderButtonInSportIdentPanelEnabled(true);

        } else {
            // If no port is selected, the error2 message is shown and the flag stays false.
            final String port = _desktopView.getSelectedPort();
            if (port != null) {
                _sportIdentPuceReaderInEquipePanel.setPortName(port);
                // If start() returns false, the error1 message is shown and nothing else changes.
                if (_sportIdentPuceReaderInEquipePanel.start()) {
                    // The view moves to a waiting-for-initialization state rather than a running
                    // one, even though the flag is already true.
                    _equipePanelView.changeStateToWaitForInitialization();
                    _sportIdentReaderRunning = true;
                    // disable the reader in SportIdent Panel when this lecteur is active
                    _desktopView.setReaderButtonInSportIdentPanelEnabled(false);

                } else {
                    MessagePane.showErrorMessageDialog(
                        _desktopView,
                        L10n.getString("equipe_panel.puce_reader.error1"));
                }

            } else {
                MessagePane.showErrorMessageDialog(
                    _desktopView,
                    L10n.getString("equipe_panel.puce_reader.error2"));
            }
        }
    }


    /**
     * Trie les équipes du parcours.
     */
    /*package*/
    void sortEquipes()
    {
        // The user picks among every SortType, with the first one preselected; the dialog returns
        // null on cancel.
        final SortType sortType = (SortType) JOptionPane.showInputDialog(
            _desktopView.getRootPane(),
            L10n.getString("equipe_panel.sort.message"),
            L10n.getString("equipe_panel.sort.title"),
            JOptionPane.PLAIN_MESSAGE,
            null,
            SortType.values(),
            SortType.values()[0]);

        if (sortType != null) {
            // The chosen sort type is stored in the view before the selected parcours is sorted
            // and the team display is refreshed.
            _desktopView.setCurrentSelectedType(sortType);
            _getSelectedParcours().sortEquipes(sortType);
            _desktopPresenter.updateEquipes();
        }
    }


    /**
     * Ouvre la boite de dialogue pour déplacer les équipes vers une autre variante.
     */
    /*package*/
    void moveEquipesToAnotherParcours(final List<Equipe> equipes)
    {
        // Works only when at least one row is selected in the list; the given teams are then
        // passed to the dialog.
        if (_equipeList.getSelectedIndex() > -1) {
            final EquipeDisplacementDialog view = new EquipeDisplacementDialog(
                _desktopView,
                this._desktopPresenter,
                equipes,
                (targetVariante) -> {
                    // The callback receives the variante the user chose as the destination.
                    _moveEquipesToVariante(equipes, targetVariante);
                    _desktopPresenter.setModified(true);
                });
            view.setLocationRelativeTo(null);
            view.setVisible(true);
        }
    }


    /*package*/
    void displaySportIdentPuceResults(final Equipe equipe)
    {
        // The dialog is opened for the selected parcours and etape together with the given team.
        final PuceResultManagementDialog dialog = new PuceResultManagementDialog(
            _desktopView,
            _desktopPresenter,
            _getSelectedParcours(),
            _desktopView.getSelectedEtape(),
            equipe);
        dialog.setLocationRelativeTo(null);
        dialog.setVisible(true);
    }


    /*package*/
    void createEquipeCsvTemplateFile(final String fileName)
    {
        try {
            // Any exception is caught here, whereas the puce template method below catches only
            // IOException and lets other exceptions propagate.
            CsvEquipeHelper.createEquipesTemplateFile(fileName);
        } catch (final Exception e) {
            DesktopView.beep();
            MessagePane.showErrorMessageDialog(
                IxveTec.getRootFrame(),
                L10n.getString("csv_equipe_helper.error1", e.getClass().getName(), e.getMessage()));
        }
    }


    /*package*/
    void createPuceAsCsvTemplateFile(final String fileName)
    {
        try {
            CsvEquipeHelper.createPucesTemplateFile(fileName);
        } catch (final IOException e) {
            DesktopView.beep();
            MessagePane.showErrorMessageDialog(
                IxveTec.getRootFrame(),
                L10n.getString("csv_equipe_helper.error1", e.getClass().getName(), e.getMessage()));
        }

    }


    /**
     * Affiche la boite de dialogue pour importer les équipes et les puces.
     */
    /*package*/
    void importEquipesFromCSV()
    {
        // The dialog gets this presenter so that it can call the import methods below.
        final EquipeImportDialog equipeImportDialog = new EquipeImportDialog(
            _desktopView,
            this,
            _desktopPresenter.getRaid().getParcoursVector());
        equipeImportDialog.setLocationRelativeTo(_desktopView);
        equipeImportDialog.setVisible(true);
    }


    /**
     * Importe les équipes et les puces à partir du fichier csv.
     */
    /*package*/
    void importEquipesFromEquipeAndPuceFiles(
        final String equipeFile,
        final String puceFile,
        final Map<String, Integer> vacantEquipeParcours)
        throws IOException, BadFileContent, BadEquipeContent
    {
        // Exceptions propagate to the caller, and the list is refreshed only after a successful
        // import. vacantEquipeParcours is passed through unchanged.
        CsvEquipeHelper.importEquipesFromEquipeAndPuceFile(_desktopPresenter.getRaid(), equipeFile, puceFile,
                                                           vacantEquipeParcours);
        _updateEquipeList();
    }


    /**
     * Importe les équipes à partir d'un fichier csv.
     */
    /*package*/
    void importEquipesFromEquipeFile(final String fileName)
        throws IOException, BadFileContent
    {
        CsvEquipeHelper.importEquipesFromEquipeFile(_desktopPresenter.getRaid(), fileName);
        _updateEquipeList();
    }


    /**
     * Met à jour le jlist après un import d'équipes.
     */
    private void _updateEquipeList()
    {
        // The assert is checked only when assertions are enabled; otherwise a null parcours fails
        // on the next line. The list always shows the whole parcours after an import.
        final Parcours parcours = _getSelectedParcours();
        assert parcours != null;
        _equipeList.setListData(parcours.getEquipeVector().getVector());
        _equipeList.repaint();
        // The first row is selected only if the list is not empty; otherwise the selection is left
        // as it is.
        if (_equipeList.getModel().getSize() > 0) {
            _equipeList.setSelectedIndex(0);
        }
        _desktopPresenter.setModified(true);
    }


    /**
     * Supprime les équipes du parcours actuellement sélectionné.
     * Cette opération est sans confirmation.
     */
    private void _deleteEquipes(final List<Equipe> equipes)
    {
        // Each team is removed through the raid for the selected parcours, with one call per team
        // and no confirmation.
        final Parcours parcours = _getSelectedParcours();

        final Raid raid = _desktopPresenter.getRaid();
        for (final Equipe equipe : equipes) {
            raid.removeEquipe(parcours, equipe);
        }
    }


    private void _moveEquipesToVariante(final List<Equipe> equipes, final Variante targetVariante)
    {
        final Parcours sourceParcours = _getSelectedParcours();

        for (Equipe equipe : equipes) {
            // Each team's source variante is looked up in the selected parcours, and teams already
            // in the target variante are skipped.
            final Variante sourceVariante = sourceParcours.getVarianteFromEquipe(equipe);
            if (!targetVariante.equals(sourceVariante)) {
                // A moved team is added to the target first, then its puce result is removed from
                // the raid, and finally it is removed from its source variante's vector.
                targetVariante.transferEquipe(equipe);
                // Supprime le resultat de la puce
                _desktopPresenter.getRaid().removePuceResultForEquipe(equipe);
                sourceVariante.getEquipeVector().removeEquipe(equipe);
            }
        }
        // After all the moves, the list and the total are rebuilt from the selected variante if
        // there is one, and from the parcours otherwise.
        if (_getSelectedVariante() == null) {
            _equipeList.setListData(_getSelectedParcours().getEquipeVector().getVector());
            _equipePanelView.updateEquipeTotal(_getSelectedParcours().getTotalNumberOfEquipes());
        } else {
            _equipeList.setListData(_getSelectedVariante().getEquipeVector().getVector());
            _equipePanelView.updateEquipeTotal(_getSelectedVariante().getNumberOfEquipes());
        }
        // The first row is selected if any row remains; otherwise the selection is cleared with
        // -1.
        _equipeList.setSelectedIndex((_equipeList.getModel().getSize() > 0) ? 0 : -1);
    }
}
