/*
 * Sits between the results panel view and the desktop presenter: it passes most queries and
 * actions on to the parent presenter, opens dialogs for teams not yet arrived and for chip
 * results, and exports results as CSV, as printed tables or as HTML. HTML export writes one
 * ranking file per parcours into the backup directory. When publishing is requested, it also
 * uploads the parcours chosen earlier through configureResultPublications, so that call must come
 * first or nothing is uploaded. Failed file names are gathered into SavingResultException or
 * PublishingResultException, which the non-silent path turns into error dialogs. The automatic
 * export thread is kept in a field so that one toggle method can both start and stop it.
 */
package fr.ixvetec.desktop.result_panel;

import com.jcraft.jsch.JSchException;

import fr.ixvetec.L10n;
import fr.ixvetec.core.GlobalSettings;
import fr.ixvetec.core.Raid;
import fr.ixvetec.core.categorie.Categorie;
import fr.ixvetec.core.categorie.CategorieVector;
import fr.ixvetec.core.epreuve.Epreuve;
import fr.ixvetec.core.equipe.Equipe;
import fr.ixvetec.core.etape.Etape;
import fr.ixvetec.core.parcours.Parcours;
import fr.ixvetec.core.parcours.ParcoursVector;
import fr.ixvetec.desktop.DesktopPresenter;
import fr.ixvetec.desktop.DesktopView;
import fr.ixvetec.desktop.equipe_panel.NotArrivedEquipeDialog;
import fr.ixvetec.desktop.setting_menu.PublicationClient;
import fr.ixvetec.desktop.sportident_panel.PuceResultManagementDialog;
import fr.ixvetec.desktop.swing_ext.MessagePane;
import fr.ixvetec.result.puce.PuceResult;
import fr.ixvetec.utils.FileUtils;

import java.awt.print.PrinterException;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListModel;

final class ResultPanelPresenter
{
    private final DesktopPresenter _parentPresenter;
    private final ResultPanelView _view;
    /**
     * Automatic export thread currently running, or null when none; only
     * runOrStopAutomaticExportResultsAsHtml sets or clears it.
     */
    private HtmlExportThread _htmlExportThread;
    /**
     * Names of the parcours chosen for publication. It starts empty, so no file is uploaded until
     * configureResultPublications stores a non-empty selection. Each new selection replaces the
     * previous one.
     */
    private List<String> _selectedParcours = new ArrayList<>();

    ResultPanelPresenter(DesktopPresenter parentPresenter, ResultPanelView resultPanel)
    {
        _parentPresenter = parentPresenter;
        _view = resultPanel;
    }

    /**
     * Shows the dialog only when at least one team remains after filtering, so a fully arrived
     * parcours and étape opens nothing.
     */
    public void displayDialogWithListOfNotArrivedEquipes(Parcours parcours, Etape etape)
    {
        Vector<Equipe> equipes = _extractNotArrivedEquipesFrom(_parentPresenter.getEquipeList(), parcours, etape);
        if (!equipes.isEmpty())
        {
            NotArrivedEquipeDialog viewer = new NotArrivedEquipeDialog((DesktopView) _parentPresenter.getFrame(), _parentPresenter, equipes);
            viewer.setLocationRelativeTo(_parentPresenter.getFrame());
            viewer.setVisible(true);
        }
    }

    public void openEquipeDialogFor(String dossard)
    {
        _parentPresenter.openEquipeDialogFor(dossard);
    }

    public void setLastOpenedDirectory(File file)
    {
        _parentPresenter.setLastOpenedDirectory(file);
    }

    /**
     * Saving and publishing happen in one pass. On success it shows the saved list, plus the
     * published list when publishing, and returns true. On failure it shows an error dialog and
     * returns false. Saving errors take precedence because the export throws them before
     * publishing errors.
     */
    boolean saveAndPublishParcoursResults(boolean isToBePublished, boolean filterEquipeFromLicense)
    {
        try
        {
            List<List<String>> successFilenames = _exportParcoursResultsInHtmlFiles(isToBePublished, filterEquipeFromLicense);
            StringBuilder savedFiles = new StringBuilder();
            // Index 0 of the export result holds the absolute paths of the saved files.
            for (String successFilename : successFilenames.get(0))
            {
                savedFiles.append(successFilename).append("\n");
            }
            if (isToBePublished)
            {
                _displayResultsPublishingSuccessMessage(successFilenames.get(1), savedFiles);
                return true;
            }
            _displayResultsSavingSuccessMessage(savedFiles);
            return true;
        } catch (SavingResultException exception)
        {
            _displayResultsSavingErrorMessage(exception);
        } catch (PublishingResultException exception)
        {
            _displayResultsPublishingErrorMessage(exception);
        }
        return false;
    }

    /**
     * Same export as saveAndPublishParcoursResults but shows no dialog. Any failure becomes false,
     * and the list of failing file names is discarded.
     */
    boolean saveAndPublishParcoursResultsSilently(boolean isToBePublished, boolean filterEquipeFromLicense)
    {
        try
        {
            _exportParcoursResultsInHtmlFiles(isToBePublished, filterEquipeFromLicense);
            return true;
        } catch (SavingResultException | PublishingResultException exception)
        {
            return false;
        }
    }

    /**
     * Returns false when the publication settings are still incomplete after the settings dialog.
     * In that case the previous parcours selection is kept. A cancelled or empty selection also
     * yields false, and it clears the stored selection.
     */
    boolean configureResultPublications()
    {
        if (!_showConnectionSettingsDialogIfNeeded())
        {
            return false;
        }
        _selectedParcours = _showParcoursSelector();
        return !_selectedParcours.isEmpty();
    }

    boolean saveAndPublishResultsOfAllParcours()
    {
        return _view.saveAndPublishResultsOfAllParcours();
    }

    boolean existBackupDirectory()
    {
        // Checks only that the path exists, not that it is a writable directory.
        File directory = new File(_parentPresenter.getGlobalSettings().getBackupDirectoryPath());
        return directory.exists();
    }

    void setExportStatusFailure()
    {
        _view.setExportFailure();
    }

    void setExportStatusNormal()
    {
        _view.setExportNormal();
    }

    void setExportStatusSuccess()
    {
        _view.setExportSuccess();
    }

    void setEnabledDisplayTeammate(boolean enable)
    {
        _parentPresenter.getRaid().setIsDisplayedWithEquipiers(enable);
        _parentPresenter.refreshResultTable();
    }

    long getPublishingFrequencyInS()
    {
        return _view.getPublishingFrequencyInS();
    }

    void fillCategoriesComboBox()
    {
        _view.fillCategorieComboBox();
        _parentPresenter.refreshResultTable();
    }

    /**
     * Works as a toggle, so its return value tells whether automatic export is running after the
     * call. An existing thread is stopped and dropped, and false is returned. Otherwise a new
     * thread is created, started and kept, and true is returned.
     */
    boolean runOrStopAutomaticExportResultsAsHtml()
    {
        // if an auto export thread is running...
        if (_htmlExportThread != null)
        {
            _htmlExportThread.stop();
            _htmlExportThread = null;
            return false;
        }
        _htmlExportThread = new HtmlExportThread(this);
        _htmlExportThread.execute();
        return true;
    }

    void displaySPORTIdentResults(Parcours parcours, Etape etape, String puce)
    {
        // The management dialog opens only when the raid holds at least one chip result. The team
        // is looked up from the chip id.
        if (getRaid().getPuceResultVector().isNotEmpty())
        {
            PuceResultManagementDialog dialog = new PuceResultManagementDialog(_parentPresenter.getFrame(),
                                                                               _parentPresenter,
                                                                               parcours,
                                                                               etape,
                                                                               getRaid().getEquipeFromPuceId(puce),
                                                                               puce);
            // A null parent centres the dialog on the screen rather than on the frame.
            dialog.setLocationRelativeTo(null);
            dialog.setVisible(true);
        }
    }

    /**
     * Differs from displayCompleteResults only in the last flag given to
     * showSportIdentResultDialog (true here, false there). Nothing is shown when no result matches
     * the parcours, étape and chip.
     */
    void displayReduceResults(Parcours parcours, Etape etape, String chip)
    {
        PuceResult puceResult = _parentPresenter.getRaid().getPuceResultVector().getPuceResult(parcours, etape, chip);
        if (puceResult != null)
        {
            _parentPresenter.showSportIdentResultDialog(puceResult, true, true);
        }
    }

    void displayCompleteResults(Parcours parcours, Etape etape, String puceId)
    {
        PuceResult chipResult = _parentPresenter.getRaid().getPuceResultVector().getPuceResult(parcours, etape, puceId);
        if (chipResult != null)
        {
            _parentPresenter.showSportIdentResultDialog(chipResult, true, false);
        }
    }

    String getCurrentRaidFolderPath()
    {
        return _parentPresenter.getCurrentRaidFolderPath();
    }

    Raid getRaid()
    {
        return _parentPresenter.getRaid();
    }

    /**
     * Concatenates one podium per parcours and categorie pair, each followed by <br>. For example,
     * 2 parcours and 3 categories give 6 podiums in parcours order. An empty parcours or categorie
     * vector yields an empty string.
     */
    String exportPodiumAsHtml(int podiumSize, boolean filterEquipeFromLicense)
    {
        StringBuilder htmlCode = new StringBuilder();
        ParcoursVector parcoursVector = getRaid().getParcoursVector();
        for (Parcours parcours : parcoursVector)
        {
            CategorieVector categorieVector = getRaid().getCategorieVector();
            for (Categorie categorie : categorieVector)
            {
                htmlCode.append(HtmlWriter.exportPodiumAsHtmlForParcoursAndCategorie(getRaid(),
                                                                                     parcours,
                                                                                     categorie,
                                                                                     filterEquipeFromLicense,
                                                                                     podiumSize)).
                        append("<br>");
            }
        }
        return htmlCode.toString();
    }

    /**
     * Every one of parcours, categorie, etape and epreuve is dereferenced for its name, so each
     * must be non-null whatever the visualization type.
     */
    void printResults(JTable table,
                      VisualizationType visualizationType,
                      Parcours parcours,
                      Categorie categorie,
                      Etape etape,
                      Epreuve epreuve) throws PrinterException
    {
        HtmlWriter.printResults(getRaid().getRaidName(),
                                table,
                                visualizationType,
                                parcours.getName(),
                                categorie.getShortName(),
                                etape.getName(),
                                epreuve.getName(),
                                _parentPresenter.getGlobalSettings().isShortGlobalResultPrinting());
    }

    void exportResultAsCSV(String filePath,
                           JTable table,
                           VisualizationType visualizationType,
                           boolean withTeammates)
    {
        // Adds .csv when the path lacks that extension.
        String file = FileUtils.ensureExtension(filePath, ".csv");
        // The table model must match the visualization type, or the cast throws
        // ClassCastException. Any other type writes no file.
        switch (visualizationType)
        {
            case ETAPE:
                CsvWriter.export((EtapeTableModel) table.getModel(), withTeammates, file);
                break;
            case PARCOURS:
                CsvWriter.export((ParcoursTableModel) table.getModel(), withTeammates, file);
                break;
            case EPREUVE:
                CsvWriter.export((EpreuveTableModel) table.getModel(), withTeammates, file);
                break;
            default:
                break;
        }
    }

    private Vector<Equipe> _extractNotArrivedEquipesFrom(JList<Equipe> equipeList, Parcours parcours, Etape etape)
    {
        ListModel<Equipe> model = equipeList.getModel();
        Vector<Equipe> equipes = new Vector<>();
        for (int i = 0; i < model.getSize(); ++i)
        {
            Equipe equipe = model.getElementAt(i);
            // A team is listed only if it has not arrived on this parcours and étape and is
            // neither absent nor unclassified.
            if (equipe.isArrived(parcours, etape) || equipe.isAbsent() || equipe.isNotClassified())
            {
                continue;
            }
            equipes.add(equipe);
        }
        return equipes;
    }

    /**
     * Processes parcours in raid order and saves each ranking file. Once any save has failed,
     * publishing is skipped for that parcours and every later one, although saving goes on. Upload
     * failures are caught one file at a time, so the remaining files are still tried. For example,
     * if A is saved and uploaded, B fails to save and C is saved, then C is not uploaded and
     * SavingResultException lists only B, while A stays published.
     */
    private List<List<String>> _exportParcoursResultsInHtmlFiles(boolean isToBePublished, boolean filterEquipeFromLicense) throws
                                                                                                                           SavingResultException,
                                                                                                                           PublishingResultException
    {
        List<String> selectedParcoursNames = _selectedParcours;
        String outputDirectoryPath = _parentPresenter.getGlobalSettings().getBackupDirectoryPath();
        Raid raid = getRaid();
        ArrayList<String> savedFilenames = new ArrayList<>();
        ArrayList<String> publishedFilenames = new ArrayList<>();
        ArrayList<String> savingFailureFilenames = new ArrayList<>();
        ArrayList<String> publishingFailureFilenames = new ArrayList<>();
        for (Parcours parcours : raid.getParcoursVector())
        {
            String filename = HtmlWriter.createParcoursScratchRankingHtmlFilename(raid.getRaidName(), parcours.getName());
            // Joins the path with the platform separator; the directory is not checked or created
            // here.
            String absoluteFilename = outputDirectoryPath + File.separator + filename;
            if (HtmlWriter.saveAllRankingsOfTheParcoursInHtmlFile(absoluteFilename,
                                                                  parcours,
                                                                  raid,
                                                                  filterEquipeFromLicense,
                                                                  _view.isCumulativePenalites()))
            {
                savedFilenames.add(absoluteFilename);
            } else
            {
                savingFailureFilenames.add(absoluteFilename);
            }
            // Upload requires three things: the parcours was selected, no save has failed so far,
            // and publishing was requested.
            if (!selectedParcoursNames.contains(parcours.getName()) || !savingFailureFilenames.isEmpty() || !isToBePublished)
            {
                continue;
            }
            try
            {
                _publishFileOnWebsite(filename, absoluteFilename);
                publishedFilenames.add(filename);
            } catch (JSchException ignored)
            {
                // Failures are recorded with the absolute path, while successes use the bare file
                // name.
                publishingFailureFilenames.add(absoluteFilename);
            }
        }
        // Saving failures are thrown first, so publishing failures from the same run go unreported
        // when both happen.
        if (!savingFailureFilenames.isEmpty())
        {
            throw new SavingResultException(savingFailureFilenames);
        }
        if (!publishingFailureFilenames.isEmpty())
        {
            throw new PublishingResultException(publishingFailureFilenames);
        }
        // Index 0 holds the saved absolute paths and index 1 the published bare names; callers
        // read the list by these positions.
        return Arrays.asList(savedFilenames, publishedFilenames);
    }

    private void _displayResultsSavingSuccessMessage(StringBuilder savedFiles)
    {
        // Placed in a read-only text area inside a scroll pane so that a long list of files stays
        // readable.
        JTextArea message = new JTextArea();
        message.setEditable(false);
        message.setText(L10n.getString("result_view.detailed_result.export.success1", savedFiles));
        JScrollPane scrollPane = new JScrollPane(message);
        JOptionPane.showMessageDialog(_view.getRootPane(),
                                      scrollPane,
                                      L10n.getString("information"),
                                      JOptionPane.INFORMATION_MESSAGE);
    }

    private void _displayResultsPublishingSuccessMessage(List<String> publishedFilenames, StringBuilder savedFiles)
    {
        StringBuilder filenames = new StringBuilder();
        for (String successFilename : publishedFilenames)
        {
            filenames.append(successFilename).append("\n");
        }
        JTextArea message = new JTextArea();
        message.setEditable(false);
        // Joins the localized saved and published paragraphs with a newline; each file name sits
        // on its own line.
        message.setText(L10n.getString("result_view.detailed_result.export.success1", savedFiles) + "\n" +
                        L10n.getString("result_view.detailed_result.export.success2", filenames));
        JOptionPane.showMessageDialog(_view.getRootPane(),
                                      message,
                                      L10n.getString("information"),
                                      JOptionPane.INFORMATION_MESSAGE);
    }

    private void _displayResultsSavingErrorMessage(SavingResultException exception)
    {
        StringBuilder message = new StringBuilder();
        List<String> failureFilenames = exception.getFilenames();
        // No dialog is shown for an empty list.
        if (!failureFilenames.isEmpty())
        {
            for (String failureFilename : failureFilenames)
            {
                message.append(failureFilename).append("\n");
            }
            // Uses the failure1 text for saving errors, while the publishing variant below uses
            // failure2.
            MessagePane.showErrorMessageDialog(_view.getRootPane(),
                                               L10n.getString("result_view.detailed_result.export.failure1", message));
        }
    }

    private void _displayResultsPublishingErrorMessage(PublishingResultException exception)
    {
        StringBuilder message = new StringBuilder();
        List<String> failureFilenames = exception.getFilenames();
        if (!failureFilenames.isEmpty())
        {
            for (String failureFilename : failureFilenames)
            {
                message.append(failureFilename).append("\n");
            }
            MessagePane.showErrorMessageDialog(_view.getRootPane(),
                                               L10n.getString("result_view.detailed_result.export.failure2", message));
        }
    }

    private boolean _showConnectionSettingsDialogIfNeeded()
    {
        GlobalSettings globalSettings = _parentPresenter.getGlobalSettings();
        // Complete settings return true straight away. Otherwise the parent's configuration is
        // opened and the settings are checked again, so the result is false if any parameter is
        // still empty.
        if (globalSettings.getPublicationSettings().hasEmptyParameters())
        {
            _parentPresenter.configurePublicationSettings();
            return !globalSettings.getPublicationSettings().hasEmptyParameters();
        }
        return true;
    }

    private List<String> _showParcoursSelector()
    {
        List<String> parcoursNames = new ArrayList<>();
        ParcoursVector parcoursVector = getRaid().getParcoursVector();
        for (Parcours parcours : parcoursVector)
        {
            parcoursNames.add(parcours.getName());
        }
        // The dialog offers every parcours name in raid order.
        ParcoursSelectorDialog dialog = new ParcoursSelectorDialog(_parentPresenter.getFrame(), parcoursNames);
        dialog.setLocationRelativeTo(_view.getRootPane());
        dialog.setVisible(true);
        if (dialog.isAccepted())
        {
            return dialog.getSelectedParcours();
        }
        // A cancelled dialog yields a new empty list, which configureResultPublications treats as
        // failure.
        return new ArrayList<>();
    }

    private void _publishFileOnWebsite(String filename, String sourceAbsoluteFilename)
    throws JSchException
    {
        GlobalSettings globalSettings = _parentPresenter.getGlobalSettings();
        // The publication client reports failure by returning a message and success by returning
        // null.
        String errorMessage = PublicationClient.publish(globalSettings.getPublicationSettings(),
                                                        filename,
                                                        sourceAbsoluteFilename);
        if (errorMessage != null)
        {
            // Rethrown as JSchException so that the export loop handles every upload failure in
            // its single catch.
            throw new JSchException(errorMessage);
        }
    }
}
