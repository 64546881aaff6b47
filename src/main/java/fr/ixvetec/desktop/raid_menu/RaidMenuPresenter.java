/*
 * Carries out the raid menu's actions on the raid held by the desktop presenter, using the desktop
 * view it was built with as the parent window. Dialog actions open a window centered on the view.
 * File actions pick a CSV file starting from the current raid folder, remember its directory, hand
 * the path to CsvPuceResult, then refresh the view. The summary window is kept in a field so that
 * only one is open at a time, and package-private accessors read and write the raid's name,
 * categories, print header and print footer.
 */
package fr.ixvetec.desktop.raid_menu;

import fr.ixvetec.L10n;
import fr.ixvetec.core.categorie.CategorieVector;
import fr.ixvetec.core.equipe.Equipe;
import fr.ixvetec.desktop.DesktopPresenter;
import fr.ixvetec.desktop.DesktopView;
import fr.ixvetec.desktop.sportident_panel.PuceResultManagementDialog;
import fr.ixvetec.desktop.swing_ext.GFileSaver;
import fr.ixvetec.desktop.swing_ext.MessagePane;
import fr.ixvetec.result.penalite.Penalite;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

public final class RaidMenuPresenter {

    final DesktopPresenter _desktopPresenter;
    final DesktopView _desktopView;
    /**
     * Non-null exactly while a summary window is open; the window listener added in
     * displayRaidSummary clears it on close.
     */
    private JFrame _raidSummary; // HtmlViewer or null

    RaidMenuPresenter(DesktopPresenter desktopPresenter, DesktopView desktopView) {
        _desktopPresenter = desktopPresenter;
        _desktopView = desktopView;
    }

    /**
     * Only a call made while no summary is open builds HTML from the parcours; a later call just
     * raises the existing window, so its content stays as the raid was when it opened. Closing
     * disposes the window, which fires windowClosed and resets the field, so the next call
     * rebuilds from current data.
     */
    public void displayRaidSummary() {
        if (_raidSummary == null) {
            String htmlCode = _desktopPresenter.getRaid().exportAllParcoursAsHTML();
            _raidSummary = new HtmlViewer(_desktopPresenter, L10n.getString("desktop.menu.raid.summary.menuitem"), htmlCode);
            _raidSummary.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
            _raidSummary.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosed(WindowEvent e) {
                    super.windowClosed(e);
                    _raidSummary = null;
                }
            });
            _raidSummary.setLocationRelativeTo(_desktopView);
            _raidSummary.setVisible(true);
        } else
            _raidSummary.toFront();
    }

    public void managePenalties() {
        JDialog dialog = new PenalitesManagementDialog(_desktopView, this, _desktopPresenter);
        dialog.setLocationRelativeTo(_desktopView);
        dialog.setVisible(true);
    }

    public void setModified(boolean value) {
        _desktopPresenter.setModified(value);
    }

    /**
     * Appends to the raid's penalty vector without marking the raid modified; that is done
     * separately through setModified.
     */
    void addPenalty(Penalite penalite) {
        _desktopPresenter.getRaid().getPenaliteVector().add(penalite);
    }

    void searchEquipe() {
        _desktopView.getEquipePanel().searchEquipe();
    }

    /**
     * The callback repaints the team list and refreshes the whole view; when it runs is up to
     * RaidSettingsDialog.
     */
    void configureRaid() {
        JDialog dialog = new RaidSettingsDialog(_desktopView, this, () -> {
            _desktopView.repaintEquipeList();
            _desktopView.update();
        });
        dialog.setLocationRelativeTo(_desktopView);
        dialog.setVisible(true);
    }

    /**
     * Does nothing when the raid has no SportIdent results, the same case in which the menu item
     * is disabled.
     */
    void managePuceResults() {
        if (_desktopPresenter.getRaid().getPuceResultVector().isNotEmpty()) {
            JDialog dialog = new PuceResultManagementDialog(_desktopView, _desktopPresenter);
            dialog.setLocationRelativeTo(_desktopView);
            dialog.setVisible(true);
        }
    }

    /**
     * A null file from the saver ends the export without writing; otherwise the file's directory
     * is remembered before the results are written to its absolute path.
     */
    void exportResultToCsvFile() {
        File file = GFileSaver.chooseFile(_desktopView, _desktopPresenter.getCurrentRaidFolderPath(), "csv");
        if (file != null) {
            _desktopPresenter.setLastOpenedDirectory(file);
            CsvPuceResult.exportToFile(_desktopPresenter.getRaid().getPuceResultVector(), file.getAbsolutePath());
        }
    }

    /**
     * The chooser opens in the current raid folder and filters for .csv; cancelling leaves
     * everything untouched. The raid is marked modified only when the import succeeds, while the
     * result table refresh and the button and menu update run after both success and failure.
     */
    void importResultFromCsvFile() {
        JFileChooser chooser = new JFileChooser(_desktopPresenter.getCurrentRaidFolderPath());
        FileFilter filter = new FileNameExtensionFilter(L10n.getString("csv_file.description"), "csv");
        chooser.setFileFilter(filter);
        int returnValue = chooser.showOpenDialog(_desktopView);
        if (returnValue == JFileChooser.APPROVE_OPTION) {
            String filename = chooser.getSelectedFile().getAbsolutePath();
            _desktopPresenter.setLastOpenedDirectory(chooser.getSelectedFile());
            try {
                CsvPuceResult.importFromFile(_desktopPresenter.getRaid(), filename);
                _desktopPresenter.setModified(true);
            } catch (IOException | ParseException | InvalidCsvDataException e) {
                DesktopView.beep();
                MessagePane.showErrorMessageDialog(_desktopView, L10n.getString("csv_puce_result_error2", e.getMessage()));
            }
            _desktopView.refreshResultTable();
            _desktopPresenter.updateButtonsAndMenuItemsState();
        }
    }

    /**
     * Results are read into the etape and variante selected in the view at that moment. Each team
     * the import returns is opened in the team editor in turn; an empty list gets an error message
     * instead. Unlike the plain CSV import, teams are updated and the raid is marked modified even
     * after an exception has been caught.
     */
    void importVikazimutResults() {
        JFileChooser chooser = new JFileChooser(_desktopPresenter.getCurrentRaidFolderPath());
        FileFilter filter = new FileNameExtensionFilter(L10n.getString("csv_file.description"), "csv");
        chooser.setFileFilter(filter);
        int returnValue = chooser.showOpenDialog(_desktopView);
        if (returnValue == JFileChooser.APPROVE_OPTION) {
            String filename = chooser.getSelectedFile().getAbsolutePath();
            _desktopPresenter.setLastOpenedDirectory(chooser.getSelectedFile());
            try {
                List<Equipe> equipes = CsvPuceResult.importVikazimutResults(_desktopPresenter.getRaid(), _desktopView.getSelectedEtape(), _desktopView.getSelectedVariante(), filename);
                if (equipes.isEmpty())
                    MessagePane.showErrorMessageDialog(_desktopView, L10n.getString("csv_puce_result_import_error6"));
                for (Equipe equipe : equipes)
                    _desktopView.getEquipePanel().editEquipe(equipe);
            } catch (IOException | ParseException | InvalidCsvDataException e) {
                DesktopView.beep();
                MessagePane.showErrorMessageDialog(_desktopView, L10n.getString("csv_puce_result_error2", e.getMessage()));
            }
            _desktopPresenter.updateEquipes();
            _desktopPresenter.setModified(true);
            _desktopView.refreshResultTable();
        }
    }

    /**
     * Follows the same flow as importVikazimutResults with the log-file reader: selected etape and
     * variante, one editor per returned team, then the team update and modified flag after both
     * success and a caught I/O or parse error.
     */
    void importResultsFromLogFile() {
        JFileChooser chooser = new JFileChooser(_desktopPresenter.getCurrentRaidFolderPath());
        FileFilter filter = new FileNameExtensionFilter(L10n.getString("csv_file.description"), "csv");
        chooser.setFileFilter(filter);
        int returnValue = chooser.showOpenDialog(_desktopView);
        if (returnValue == JFileChooser.APPROVE_OPTION) {
            String filename = chooser.getSelectedFile().getAbsolutePath();
            _desktopPresenter.setLastOpenedDirectory(chooser.getSelectedFile());
            try {
                List<Equipe> equipes = CsvPuceResult.importResultsFromLogFile(
                        _desktopPresenter.getRaid(),
                        _desktopView.getSelectedEtape(),
                        _desktopView.getSelectedVariante(),
                        filename);
                if (equipes.isEmpty())
                    MessagePane.showErrorMessageDialog(_desktopView, L10n.getString("csv_puce_result_import_error6"));
                for (Equipe equipe : equipes)
                    _desktopView.getEquipePanel().editEquipe(equipe);
            } catch (IOException | ParseException e) {
                DesktopView.beep();
                MessagePane.showErrorMessageDialog(_desktopView, L10n.getString("csv_puce_result_error2", e.getMessage()));
            }

            _desktopPresenter.updateEquipes();
            _desktopPresenter.setModified(true);
            _desktopView.refreshResultTable();
        }
    }

    /**
     * These accessors call getRaid each time, so they act on whichever raid the desktop presenter
     * holds at the moment of the call.
     */
    String getRaidName() {
        return _desktopPresenter.getRaid().getRaidName();
    }

    void setRaidName(String name) {
        _desktopPresenter.getRaid().setRaidName(name);
    }

    CategorieVector getCategories() {
        return _desktopPresenter.getRaid().getCategorieVector();
    }

    void setCategories(CategorieVector categories) {
        _desktopPresenter.getRaid().setCategorieVector(categories);
    }

    String getPageHeader() {
        return _desktopPresenter.getRaid().getPrintHeader();
    }

    void setPageHeader(String text) {
        _desktopPresenter.getRaid().setPrintHeader(text);
    }

    String getPageFooter() {
        return _desktopPresenter.getRaid().getPrintFooter();
    }

    void setPageFooter(String text) {
        _desktopPresenter.getRaid().setPrintFooter(text);
    }
}
