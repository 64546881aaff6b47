/*
 * Links the desktop window to the raid data it edits. It owns one Raid and one GlobalSettings for
 * the session, and most window actions go through it, either to change that data or to call back
 * into the DesktopView for display. Actions that replace or leave the current raid (new, open,
 * quit) first offer to save it. They then read or write GRD files through the XML reader and
 * writer and record the path among recent projects. A shared _modified flag records unsaved edits
 * and is cleared by saving, opening or creating a raid. A background thread asks a release server
 * for the latest version and reveals a menu when it is newer.
 */
package fr.ixvetec.desktop;

import fr.ixvetec.IxveTec;
import fr.ixvetec.L10n;
import fr.ixvetec.core.GlobalSettings;
import fr.ixvetec.core.Raid;
import fr.ixvetec.core.categorie.Categorie;
import fr.ixvetec.core.epreuve.Epreuve;
import fr.ixvetec.core.epreuve.EpreuveVector;
import fr.ixvetec.core.equipe.Equipe;
import fr.ixvetec.core.equipe.EquipeVector;
import fr.ixvetec.core.equipe.EquipierVector;
import fr.ixvetec.core.etape.Etape;
import fr.ixvetec.core.parcours.Parcours;
import fr.ixvetec.core.parcours.Variante;
import fr.ixvetec.core.puce.Puce;
import fr.ixvetec.core.puce.PuceVector;
import fr.ixvetec.desktop.equipe_panel.EquipeEditor;
import fr.ixvetec.desktop.file_panel.BackupTask;
import fr.ixvetec.desktop.file_panel.SavingTask;
import fr.ixvetec.desktop.raid_file.RaidXmlFileReader;
import fr.ixvetec.desktop.raid_file.RaidXmlFileWriter;
import fr.ixvetec.desktop.raid_file.UnassignedPuceException;
import fr.ixvetec.desktop.setting_menu.GlobalSettingsDialog;
import fr.ixvetec.desktop.setting_menu.PlatformSettingsHandler;
import fr.ixvetec.desktop.setting_menu.PublicationDialog;
import fr.ixvetec.desktop.setting_menu.RecentFileDialog;
import fr.ixvetec.desktop.setting_menu.RecentProjectsFileHandler;
import fr.ixvetec.desktop.sportident_panel.SportIdentPuceResultDialog;
import fr.ixvetec.desktop.sportident_panel.SportIdentStationState;
import fr.ixvetec.desktop.swing_ext.GComboBox;
import fr.ixvetec.desktop.swing_ext.MessagePane;
import fr.ixvetec.desktop.tools_menu.QrCodeGeneratorEditor;
import fr.ixvetec.desktop.tools_menu.TimeCalculator;
import fr.ixvetec.release.ReleaseDialog;
import fr.ixvetec.release.ReleaseServerGateway;
import fr.ixvetec.result.puce.PuceResult;
import fr.ixvetec.result.puce.PucesSpecificationsHandler;
import fr.ixvetec.utils.DateTimeUtils;
import fr.ixvetec.utils.FileUtils;
import fr.ixvetec.utils.VersionComparator;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.jetbrains.annotations.VisibleForTesting;
import org.xml.sax.SAXException;

/**
 * Presenter of the desktop window.
 *
 */
@SuppressWarnings("PMD.GodClass")
public final class DesktopPresenter {

    /**
     * The window this presenter drives. It is also returned as the JFrame by getFrame and serves
     * as the parent of dialogs and file choosers.
     */
    private final DesktopView _desktopView;
    /**
     * The single Raid edited in this session. Opening or creating a raid resets and refills this
     * same object rather than replacing it, so a reference obtained through getRaid stays current.
     */
    private final Raid _raid;
    private final GlobalSettings _globalSettings;
    /**
     * Unsaved-changes flag. Edits made through this class and its callbacks set it. It is cleared
     * after a successful save or save-as, after a new raid, and when an open completes without an
     * escaping exception.
     */
    private boolean _modified = false;
    /**
     * Null until a file is opened or saved in this session. While it is null,
     * getCurrentRaidFolderPath falls back to the working directory from global settings.
     */
    private String _lastOpenedDirectory;

    /**
     * Constructor.
     *
     * @param desktopView desktop
     */
    DesktopPresenter(final DesktopView desktopView) {
        // Settings start as a fresh GlobalSettings object and are filled only when
        // loadGlobalSettings or initializeGlobalSettings is called.
        _desktopView = desktopView;
        _globalSettings = new GlobalSettings();
        _raid = new Raid();
    }

    public JFrame getFrame() {
        return _desktopView;
    }

    public Raid getRaid() {
        return _raid;
    }

    public GlobalSettings getGlobalSettings() {
        return _globalSettings;
    }

    /**
     * If a file was opened or saved during the current session, returns the directory where current GRD file is. If
     * empty, returns the default working directory.
     *
     * @return The path of current GRD file, or default working directory if no file was previously opened or saved.
     */
    public String getCurrentRaidFolderPath() {
        String returnedDirectory;
        // Example: before any open or save, with a working directory of /data/raids, this returns
        // /data/raids. After opening /data/spring/x.grd, it returns /data/spring.
        if (_lastOpenedDirectory == null) {
            returnedDirectory = _globalSettings.getWorkingDirectoryPath();
        } else {
            returnedDirectory = _lastOpenedDirectory;
        }
        return returnedDirectory;
    }

    /**
     * Stores the parameter directory as the last opened directory.
     *
     * @param path Directory after a successfully-opened file selection or file saving. It also can be a file, but it
     *             must always exist.
     */
    public void setLastOpenedDirectory(final File path) {
        // A file path is reduced to its folder, so /data/spring/x.grd stores /data/spring.
        // isDirectory is also false for a path that doesn't exist, so such a path is treated as a
        // file. If it has no parent, getParent returns null and the working directory is used
        // again.
        if (path.isDirectory()) {
            _lastOpenedDirectory = path.getAbsolutePath();
        } else {
            _lastOpenedDirectory = path.getParent();
        }
    }

    public JList<Equipe> getEquipeList() {
        return _desktopView.getEquipeList();
    }

    public JComboBox<Parcours> getParcoursComboBox() {
        return _desktopView.getParcoursComboBox();
    }

    public Etape getSelectedEtape() {
        return _desktopView.getSelectedEtape();
    }

    public int getSelectedEtapeIndex() {
        return _desktopView.getSelectedEtapeIndex();
    }

    /**
     * Lets saving or not the current GeRaid3 session depending on the user's choice in a confirmation dialog box.
     * This method is intended to be used before doing some operation on the raid that is going to be lost unless the
     * user explicitly saves it.
     *
     * @return The user's chosen option.
     */
    public int saveCurrentRaidIfNeeded() {
        // The dialog's option is returned unchanged so that callers decide whether to go on; only
        // YES saves here. YES is still returned if the save fails or the save-as chooser is
        // cancelled, since saveCurrentRaid reports no status.
        int option = _desktopView.savingCurrentRaidConfirmationDialog();
        if (option == JOptionPane.YES_OPTION) {
            saveCurrentRaid();
        }
        return option;
    }

    /**
     * Proposes the user to save the current raid. Depending on the user's choice, an empty new raid is created or the
     * current operation is cancelled.
     */
    public void createNewRaidWithSavingConfirmation() {
        int option = saveCurrentRaidIfNeeded();
        // YES (after saving) and NO both go on to the new raid. CANCEL and a closed dialog leave
        // the current raid untouched.
        if (option == JOptionPane.NO_OPTION || option == JOptionPane.YES_OPTION) {
            _createNewRaid();
        }
    }

    public void openRaidFile() {
        // Same gate as createNewRaidWithSavingConfirmation. Any exception from the view's file
        // selection and opening is shown with a beep and the error1 message instead of
        // propagating.
        int option = saveCurrentRaidIfNeeded();
        if (option == JOptionPane.NO_OPTION || option == JOptionPane.YES_OPTION) {
            try {
                _desktopView.selectAndOpenRaidFile(getCurrentRaidFolderPath());
            } catch (final Exception e) {
                DesktopView.beep();
                MessagePane.showErrorMessageDialog(_desktopView.getRootPane(),
                        L10n.getString("desktop_presenter.error1", e.getMessage()));
            }
        }
    }

    public void updateButtonsAndMenuItemsState() {
        _desktopView.update();
    }

    public void updateRaidPanel() {
        _desktopView.refreshRaidPanel();
    }

    public boolean hasParcours() {
        // Counts the items of the view's parcours combo box, not the raid's parcours vector.
        return getParcoursComboBox().getItemCount() > 0;
    }

    public boolean hasEpreuve() {
        return _desktopView.hasEpreuve();
    }

    public void saveCurrentRaid() {
        // An empty filename occurs for a raid never saved or one whose file failed to read, so the
        // user is sent to save-as to pick a path.
        if (_raid.getCurrentFilename().isEmpty()) {
            saveAsCurrentRaid();
        } else {
            final File file = new File(_raid.getCurrentFilename());
            // The file must still exist. A missing file beeps and shows error2, the same message
            // backupCurrentRaid uses for a missing backup folder, and nothing is written.
            if (file.exists()) {
                // The SavingTask is started before the write below, which runs on the calling
                // thread.
                final SavingTask thread = new SavingTask(_desktopView);
                thread.execute();

                try {
                    RaidXmlFileWriter.writeIntoRaidFile(_raid, _raid.getCurrentFilename());
                    RecentProjectsFileHandler.addVisitedFileToRecentFiles(_raid.getCurrentFilename());
                    _desktopView.update();
                    // _modified is cleared only after the write, the recent-files update and the
                    // view update all succeed, so a failed write leaves the raid marked as
                    // modified.
                    _modified = false;
                } catch (IOException | TransformerException | ParserConfigurationException e) {
                    MessagePane.showErrorMessageDialog(IxveTec.getRootFrame(),
                            L10n.getString("xml_raid.write.error1", e.getClass().getName(), e.getMessage()));
                }
            } else {
                DesktopView.beep();
                MessagePane.showErrorMessageDialog(_desktopView.getRootPane(),
                        L10n.getString("desktop_presenter.error2"));
            }
        }
    }

    /**
     * Prompts a file selection dialog box for selecting where to save the GeRaid3 session. If the user chooses an
     * existing file then he is prompted for overwriting it.
     */
    public void saveAsCurrentRaid() {
        // Show save window
        final FileFilter filter = new FileNameExtensionFilter(L10n.getString("grd_file.description"), "grd");
        final JFileChooser chooser = new JFileChooser();
        chooser.setFileFilter(filter);
        // The chooser opens in the current raid folder: the last opened directory, or else the
        // working directory.
        chooser.setCurrentDirectory(new File(getCurrentRaidFolderPath()));
        final int returnVal = chooser.showSaveDialog(_desktopView);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            // The overwrite check below uses the path returned by ensureExtension, not the typed
            // one. The prompt therefore concerns the file that will actually be written.
            final String filename = FileUtils.ensureExtension(chooser.getSelectedFile().getAbsolutePath(), ".grd");
            final File file = new File(filename);
            int option = JOptionPane.YES_OPTION;
            // option stays YES when the file doesn't exist, so a new file is written without
            // asking.
            if (file.exists()) {
                option = JOptionPane.showConfirmDialog(IxveTec.getRootFrame(),
                        L10n.getString("confirm_file_overwrite", file),
                        L10n.getString("confirmation_title"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
            }
            if (option == JOptionPane.YES_OPTION) {
                // The raid's filename is switched before writing and keeps the new path even if
                // the write throws.
                _raid.setCurrentFilename(filename);
                try {
                    RaidXmlFileWriter.writeIntoRaidFile(_raid, _raid.getCurrentFilename());
                    // Given the chooser's file rather than the final filename. Either way
                    // setLastOpenedDirectory stores its parent folder, because neither a file nor
                    // a missing path is a directory.
                    setLastOpenedDirectory(chooser.getSelectedFile());
                    _modified = false;

                    RecentProjectsFileHandler.addVisitedFileToRecentFiles(_raid.getCurrentFilename());
                    _desktopView.update();
                } catch (IOException | TransformerException | ParserConfigurationException e) {
                    MessagePane.showErrorMessageDialog(IxveTec.getRootFrame(),
                            L10n.getString("xml_raid.write.error1", e.getClass().getName(), e.getMessage()));
                }
            }
        }
    }

    public String getBackupDirectoryPath() {
        return _globalSettings.getBackupDirectoryPath();
    }

    /**
     * Saves a copy of current raid to global settings backup directory using a filename built from raid name and
     * current date and time.
     */
    public void backup() {
        // Save current raid with filename including current date
        final String absoluteFilename = _globalSettings.getBackupDirectoryPath() + File.separator + _raid.getRaidName()
                + " " + DateTimeUtils.getCurrentLocaleDateTimeAsString() + ".grd";
        try {
            // Writes a separate file and changes neither the raid's current filename nor
            // _modified, so later saves still go to the working file. Example: backup folder /bk
            // and raid name Trail give /bk/Trail <current date-time>.grd.
            RaidXmlFileWriter.writeIntoRaidFile(getRaid(), absoluteFilename);
        } catch (IOException | TransformerException | ParserConfigurationException e) {
            MessagePane.showErrorMessageDialog(IxveTec.getRootFrame(),
                    L10n.getString("xml_raid.write.error1", e.getClass().getName(), e.getMessage()));
        }
    }

    /**
     * Lets the user or not quitting the current GeRaid3 session depending on the user's choice in a confirmation dialog
     * box.
     */
    public void quit() {
        final int option = saveCurrentRaidIfNeeded();
        // YES (0) and NO (1) pass; CANCEL (2) and a closed dialog (-1) go to cancelQuit. The view
        // is told to quit before the JVM exits with status 0.
        if (option < JOptionPane.CANCEL_OPTION && option >= 0) {
            _desktopView.quit();
            System.exit(0);
        } else {
            _desktopView.cancelQuit();
        }
    }

    public void initializeGlobalSettings() {
        // Resets the settings object in place to its defaults instead of loading them from the
        // platform file.
        _globalSettings.setDefaultValues();
    }

    /**
     * Shows a dialog and lets the user modify global settings.
     *
     * @return true if global settings have been modified, false otherwise
     */
    public boolean configureGlobalSettings() {
        // The AtomicBoolean is a mutable holder that the dialog's callback lambda can set. The
        // result is whatever the flag holds once setVisible returns.
        final AtomicBoolean isModified = new AtomicBoolean(false);
        final GlobalSettingsDialog dialog = new GlobalSettingsDialog(_desktopView, this, () -> isModified.set(true));
        dialog.setLocationRelativeTo(_desktopView);
        dialog.setVisible(true);
        return isModified.get();
    }

    public void configurePublicationSettings() {
        // The dialog's callback hands the edited settings to the save method of the
        // raid-independent publication settings.
        final PublicationDialog dialog =
                new PublicationDialog(this, settings -> getGlobalSettings().getPublicationSettings().save(settings));
        dialog.setLocationRelativeTo(_desktopView);
        dialog.setVisible(true);
    }

    public void setZeroHour(final int hours) {
        // Changes the raid's zero hour in place; minutes are set separately through setZeroMinute.
        _raid.getHourZero().setHours(hours);
    }

    public void setZeroMinute(final int minutes) {
        _raid.getHourZero().setMinutes(minutes);
    }

    public boolean backupFolderExists() {
        // Only existence is tested, so a plain file at that path also counts as present.
        final File dossier = new File(_globalSettings.getBackupDirectoryPath());
        return dossier.exists();
    }

    /**
     * Validates, then fills the given team and adds it to the given variant. First, any punch card
     * held by another team throws with error7. Then, if requested, an incompatible punch card
     * throws with error2. Both throw IllegalArgumentException before the team is touched. A false
     * result from addEquipe throws with error6, the message modifyEquipe uses for a duplicate
     * dossard, but by then the setters have already changed the team object.
     */
    public void createEquipe(final Equipe equipe,
                             final String name,
                             final String phone,
                             final String dossard,
                             final boolean licensed,
                             final PuceVector puces,
                             final EquipierVector equipiers,
                             final Categorie categorie,
                             final Variante variante,
                             final boolean isNotClassified,
                             final boolean isAbsentOrAbandon,
                             final boolean checkPuceCompatibility) {
        // Yields the id of a punch card in conflict with another team, or null when there is none.
        String erroneousPuceId = getRaid().existsPuceOtherThanForEquipe(puces, equipe);
        if (erroneousPuceId == null) {
            if (checkPuceCompatibility) {
                // The builder collects the handler's explanation, which goes into the error
                // message. The first incompatible card ends the loop by throwing.
                final StringBuilder errorMessage = new StringBuilder();
                final PucesSpecificationsHandler pucesSpecificationsHandler = new PucesSpecificationsHandler();
                for (final Puce puce : puces) {
                    if (pucesSpecificationsHandler.isPuceIncompatibleWithParcours(puce.getId(), variante,
                            errorMessage)) {
                        throw new IllegalArgumentException(L10n.getString("equipe_editor.error2", puce.getId(),
                                errorMessage));
                    }
                }
            }

            equipe.setName(name);
            equipe.setDossard(dossard);
            equipe.setPuceVector(puces);
            equipe.setEquipierVector(equipiers);
            equipe.setPhone(phone);
            equipe.setLicensed(licensed);
            equipe.setNotClassified(isNotClassified);
            equipe.setAbsent(isAbsentOrAbandon);
            equipe.setCategorie(categorie);
            final boolean added = getRaid().addEquipe(variante, equipe);
            if (added) {
                // After a successful add, the list is reloaded from the variant's teams so the new
                // team appears, then it is selected and scrolled into view.
                _desktopView.getEquipeList().setListData(variante.getEquipeVector().getVector());
                _desktopView.getEquipeList().setSelectedValue(equipe, true);
            } else {
                throw new IllegalArgumentException(L10n.getString("equipe_editor.error6"));
            }
        } else {
            throw new IllegalArgumentException(L10n.getString("equipe_editor.error7", erroneousPuceId));
        }
    }

    /**
     * Modifies the parameter team object's properties in accordance with the other parameters.
     *
     * @param equipe                   Team object to modify
     * @param name
     * @param phone
     * @param dossard
     * @param licensed
     * @param puces
     * @param equipiers
     * @param categorie
     * @param parcours
     * @param variante                 Variant, used for ensuring the team dossard is not already used in that variant
     *                                 and the punch cards' compatibility with it when checkPuceCompatibility is true
     * @param isNotClassified
     * @param isAbsentOrAbandon
     * @param checkPuceCompatibility   Check if punch cards are compatible with the parcours
     * @throws IllegalArgumentException If (1) some punch cards are already attributed to another team, (2) another team
     *                                  in the given variant has the same dossard, or (3) some punch cards are not
     *                                  compatible when checkPuceCompatibility is true
     */
    public void modifyEquipe(final Equipe equipe,
                             final String name,
                             final String phone,
                             final String dossard,
                             final boolean licensed,
                             final PuceVector puces,
                             final EquipierVector equipiers,
                             final Categorie categorie,
                             final Parcours parcours,
                             final Variante variante,
                             final boolean isNotClassified,
                             final boolean isAbsentOrAbandon,
                             final boolean checkPuceCompatibility) {
        // Every check (conflicting punch cards, compatibility, duplicate dossard in the variant)
        // runs before any setter, so a thrown IllegalArgumentException leaves the team as it was.
        final String erroneousPuceId = getRaid().existsPuceOtherThanForEquipe(puces, equipe);
        if (erroneousPuceId == null) {
            // Read before setPuceVector replaces the team's punch cards, so
            // _cleanPuceResultForEquipe receives the ids the team held before the edit.
            final List<String> oldPuceIds = equipe.getPuceIds();
            final JComboBox<Parcours> parcoursComboBox = _desktopView.getParcoursComboBox();
            // The assertion is evaluated only when assertions are enabled.
            assert parcoursComboBox.getSelectedItem() != null;
            if (checkPuceCompatibility) {
                final StringBuilder errorMessage = new StringBuilder();
                final PucesSpecificationsHandler pucesSpecificationsHandler = new PucesSpecificationsHandler();
                for (final Puce puce : puces) {
                    if (pucesSpecificationsHandler.isPuceIncompatibleWithParcours(puce.getId(), variante,
                            errorMessage)) {
                        throw new IllegalArgumentException(L10n.getString("equipe_editor.error2", puce.getId(),
                                errorMessage));
                    }
                }
            }
            if (variante.getEquipeVector().existsAnotherEquipeWithSameDossard(dossard, equipe)) {
                throw new IllegalArgumentException(L10n.getString("equipe_editor.error6"));
            }
            equipe.setName(name);
            equipe.setDossard(dossard);
            equipe.setPuceVector(puces);
            equipe.setEquipierVector(equipiers);
            equipe.setPhone(phone);
            equipe.setLicensed(licensed);
            equipe.setNotClassified(isNotClassified);
            equipe.setAbsent(isAbsentOrAbandon);
            equipe.setCategorie(categorie);

            // The parcours is re-sorted with the view's current sort type because the edited
            // fields may change the team's position. The list is then repainted rather than
            // reloaded, and the edited team is selected and scrolled into view.
            parcours.sortEquipes(_desktopView.getCurrentSelectedType());
            _desktopView.getEquipeList().repaint();
            _desktopView.getEquipeList().setSelectedValue(equipe, true);

            // Punch results are cleaned last, once the team already holds its new punch cards.
            _cleanPuceResultForEquipe(equipe, oldPuceIds);
        } else {
            throw new IllegalArgumentException(L10n.getString("equipe_editor.error7", erroneousPuceId));
        }
    }

    public void refreshResultTable() {
        _desktopView.refreshResultTable();
    }

    public Vector<Parcours> getParcoursList() {
        return getRaid().getParcoursVector().getVector();
    }

    public void addNewParcours(final Parcours parcours) {
        getRaid().addParcours(parcours);
    }

    public void updateTeamTotal(final int numberOfEquipes) {
        _desktopView.getEquipePanel().updateEquipeTotal(numberOfEquipes);
    }

    public GComboBox<Variante> getVarianteComboBox() {
        return _desktopView.getVarianteComboBox();
    }

    public void setButtonEnabledIfNewReleaseAvailable(final JMenu releaseMenuItem) {
        // The release check runs on its own thread so that the server request doesn't hold up the
        // caller. The thread is started and not joined.
        final Thread t = new Thread(() -> _displayNotificationIfNewReleaseAvailable(releaseMenuItem));
        t.start();
    }

    /**
     * Get the 'Variante' object belonging to the parameter equipe object.
     *
     * @param equipe Equipe object
     * @return The variant the team belongs to in its parcours, or the variant selected in the view if none is found.
     */
    public Variante getVariante(final Equipe equipe) {
        // Looks up the team's parcours, then the variant in it that contains the team. If that
        // lookup yields null, the variant selected in the view is returned instead.
        final Parcours parcours = getRaid().getParcoursOfEquipe(equipe);
        final Variante variante = parcours.getVarianteFromEquipe(equipe);
        if (variante == null) {
            return _desktopView.getSelectedVariante();
        } else {
            return variante;
        }
    }

    public void movePuceResultToOtherEquipe(final PuceResult puceResult) {
        // The choices are the teams of the parcours selected in the combo box. options[0], the
        // first team, is the initial selection, so that parcours needs at least one team.
        final Parcours parcours = (Parcours) getParcoursComboBox().getSelectedItem();
        assert parcours != null;
        final EquipeVector equipes = parcours.getEquipeVector();
        final Object[] options = equipes.toArray();
        final Object value = JOptionPane.showInputDialog(null, L10n.getString("desktop_presenter.move_puce.label"),
                L10n.getString("desktop_presenter.move_puce.title"), JOptionPane.QUESTION_MESSAGE, null, options,
                options[0]);
        // showInputDialog returns null when the dialog is cancelled, in which case nothing
        // changes.
        if (value != null) {
            final Equipe targetEquipe = (Equipe) value;
            // The source team is read before setEquipe reassigns the result to the target.
            final Equipe sourceEquipe = puceResult.getEquipe();
            // The result is stored in the raid's result vector and then reassigned: its punch card
            // id is added to the target team and removed from the source team.
            _raid.getPuceResultVector().addOrReplacePuceResult(puceResult);
            puceResult.setEquipe(targetEquipe);
            targetEquipe.addPuceId(puceResult.getPuceElectronique().getId());
            sourceEquipe.removePuceId(puceResult.getPuceElectronique().getId());
            _desktopView.refreshResultTable();
            setModified(true);
        }
    }

    public void showSportIdentResultDialog(final PuceResult result, final boolean isReadOnly) {
        // Uses the global short-individual-result printing setting as the reduced-result flag; the
        // three-argument overload lets the caller choose it instead.
        _showSportIdentResultDialog(result, isReadOnly, _globalSettings.isShortIndividualResultPrinting());
    }

    public void showSportIdentResultDialog(final PuceResult result, final boolean isReadOnly,
                                           final boolean isReducedResult) {
        _showSportIdentResultDialog(result, isReadOnly, isReducedResult);
    }

    public void displayStationStatus(final SportIdentStationState status) {
        _desktopView.displayStationStatus(status);
    }

    public void updateEquipes() {
        _desktopView.updateEquipeList();
    }

    public void openRaidFileWithConfirmation(final String filename) {
        int option = saveCurrentRaidIfNeeded();
        // YES (0) after saving and NO (1) without saving go on to open the file; CANCEL (2) and a
        // closed dialog (-1) do not.
        if (option < JOptionPane.CANCEL_OPTION && option >= 0) {
            openRaidFile(filename);
        }
    }

    /**
     * Open the raid file given as argument.
     *
     * @param filename Absolute path of the raid file to open
     */
    public void openRaidFile(final String filename) {
        // The wait animation shown here is hidden in done's finally block, so it is removed
        // whether or not loading fails.
        _desktopView.showWaitAnimation();
        new SwingWorker<Void, Void>() {
            @Override
            protected Void doInBackground() {
                // The raid is reset first so the file's data replaces, rather than adds to, the
                // previous raid. The filename is set before reading because the reader is given
                // getCurrentFilename.
                getRaid().resetData();
                getRaid().setCurrentFilename(filename);
                try {
                    // Read errors are caught and shown here, so the get call in done sees only
                    // unchecked exceptions, wrapped in ExecutionException.
                    RaidXmlFileReader.readRaidFile(getRaid(), getRaid().getCurrentFilename(), _globalSettings);
                    // The last directory and the recent-files list are updated only after a
                    // successful read.
                    setLastOpenedDirectory(new File(filename));

                    RecentProjectsFileHandler.addVisitedFileToRecentFiles(filename);
                    _desktopView.update();
                } catch (final IOException | SAXException | ParserConfigurationException e) {
                    // A file that could not be read is not kept as the raid's file, so a save cannot overwrite it.
                    getRaid().setCurrentFilename("");
                    MessagePane.showErrorMessageDialog(IxveTec.getRootFrame(),
                            L10n.getString("xml_raid.read.error1", e.getClass().getName(), e.getMessage()));
                } catch (final UnassignedPuceException e) {
                    // Inform the user that there are unassigned puce results in the raid
                    MessagePane.showLargeErrorMessageDialog(IxveTec.getRootFrame(),
                            L10n.getString("xml_raid.read.error2", e.getMessage()));
                }
                return null;
            }

            @Override
            protected void done() {
                // done runs on the event dispatch thread after doInBackground. get rethrows any
                // exception that escaped it, and only if none did are the parcours selection, the
                // categorie combo box and _modified refreshed.
                try {
                    get();
                    _desktopView.refreshParcoursSelection(getRaid().getParcoursVector().size());
                    _desktopView.fillCategorieComboBox();
                    setModified(false);
                } catch (final InterruptedException e) {
                    // Restores the interrupt flag, which catching InterruptedException clears.
                    Thread.currentThread().interrupt();
                } catch (final ExecutionException e) {
                    // An unexpected failure also detaches the filename, as the read errors do,
                    // then reports the cause with a beep.
                    getRaid().setCurrentFilename("");
                    DesktopView.beep();
                    MessagePane.showErrorMessageDialog(_desktopView.getRootPane(), "Error: " + e.getCause().getMessage());
                } finally {
                    _desktopView.hideWaitAnimation();
                }
            }
        }.execute();
    }

    public List<String> getRecentRaidFiles() {
        return RecentProjectsFileHandler.getRecentFilePaths();
    }

    public void backupCurrentRaid() {
        // The folder is checked before anything runs; a missing folder beeps and shows error2
        // without writing.
        if (backupFolderExists()) {
            final BackupTask thread = new BackupTask(_desktopView);
            // BackupTask is started, then backup writes the file on the calling thread.
            thread.execute();
            backup();
        } else {
            DesktopView.beep();
            MessagePane.showErrorMessageDialog(_desktopView.getRootPane(), L10n.getString("desktop_presenter.error2"));
        }
    }

    public void openTimeCalculator() {
        // Each call creates a new calculator window, centered on the desktop window.
        final JFrame timeCalculator = new TimeCalculator();
        timeCalculator.setLocationRelativeTo(_desktopView);
        timeCalculator.setVisible(true);
    }

    public void openQRCodeGenerator() {
        // Parcours names are passed in the raid's parcours order.
        final List<String> parcoursNames = _getAllParcoursNames();
        final JDialog codeGenerator =
                new QrCodeGeneratorEditor(_desktopView,
                        getGlobalSettings(),
                        getRaid().getRaidName(),
                        parcoursNames);
        codeGenerator.setLocationRelativeTo(_desktopView);
        codeGenerator.setVisible(true);
    }

    public boolean hasVariantes() {
        final Parcours parcours = (Parcours) getParcoursComboBox().getSelectedItem();
        // False when no parcours is selected.
        return parcours != null && parcours.hasVariantes();
    }

    public void removePuceResult(final PuceResult puceResult) {
        // Marks the raid modified so the removal is offered for saving later.
        _raid.getPuceResultVector().remove(puceResult);
        setModified(true);
    }

    public void setEnabledEquipePuceReaderButton(final boolean value) {
        _desktopView.setEnabledEquipePuceReaderButton(value);
    }

    public Parcours getSelectedParcours() {
        return _desktopView.getSelectedParcours();
    }

    public Variante getSelectedVariante() {
        return _desktopView.getSelectedVariante();
    }

    public void openEquipeDialogFor(final String dossard) {
        // The team is found by dossard, and its variant through getVariante, which falls back to
        // the selected variant.
        final Equipe equipe = _raid.getEquipeFromDossard(dossard);
        final Parcours parcours = _raid.getParcoursOfEquipe(equipe);
        final Variante variante = getVariante(equipe);
        // The editor's callback marks the raid modified. setLocationRelativeTo(null) centers the
        // editor on the screen rather than on the window.
        final EquipeEditor editor = new EquipeEditor(_desktopView, this, equipe, parcours, variante,
                e -> setModified(true), false);
        editor.setLocationRelativeTo(null);
        editor.setVisible(true);
    }

    public void displayRaidSummary() {
        _desktopView.displayRaidSummary();
    }

    public void managePenalties() {
        _desktopView.managePenalties();
    }

    public void repaintEquipeList() {
        _desktopView.repaintEquipeList();
    }

    /**
     * @param puceResult punch result to test
     * @param code       balise code
     * @return true if the balise belongs to an epreuve of the result's etape that is to be done after the finish,
     * false otherwise.
     */
    public boolean isBaliseOfEpreuveDoneAfterFinish(final PuceResult puceResult, final int code) {
        // Chain: the result's parcours, the team's variant within it, that variant's épreuves for
        // the result's étape, then the épreuve holding the balise. A code found in no épreuve
        // yields null and so false.
        final Parcours parcours = puceResult.getParcours();
        final Variante variante = parcours.getVarianteFromEquipe(puceResult.getEquipe());
        final EpreuveVector epreuves = variante.getEpreuvesOfEtape(puceResult.getEtape());
        final Epreuve epreuve = epreuves.getEpreuveFromBalise(code);
        return epreuve != null && epreuve.isToBeDoneAfterFinish();
    }

    // ------------------------------------------------------------------------
    // Package protected methods
    // ------------------------------------------------------------------------

    /**
     * @return true if data have been modified, false otherwise
     */
    boolean isModified() {
        return _modified;
    }

    public void setModified(final boolean value) {
        // Nothing is saved here; the flag only records that there are unsaved changes. Dialog
        // callbacks and result edits call it with true.
        _modified = value;
    }

    /**
     * Loads the global settings from the platform file containing them. Full settings file pathname is determined by
     * {@link fr.ixvetec.desktop.setting_menu.PlatformSettingsHandler}.
     */
    void loadGlobalSettings() {
        PlatformSettingsHandler.loadGlobalSettings(_globalSettings);
    }

    /**
     * Prompts a dialog box listing most recently opened raid file through {@link fr.ixvetec.desktop.setting_menu.RecentFileDialog}.
     * <p>
     * Unknown exceptions are caught and a dialog box that displays the error is prompted, so there is no need
     * for callers to catch them anyway.
     */
    void displayRecentRaidFiles() {
        try {
            // The list is refreshed before testing whether it is empty. With no recent files the
            // dialog is skipped and a new raid is created without a save prompt.
            RecentProjectsFileHandler.updateRecentFiles();
            if (!RecentProjectsFileHandler.getRecentFilePaths().isEmpty()) {
                final int index = RecentFileDialog.showInputDialog(_desktopView,
                        L10n.getString("desktop_presenter.recent_raids"),
                        RecentProjectsFileHandler.getFileNamesAndDateFromRecentProjectsFile(),
                        L10n.getString("desktop_presenter.open_raid_button"),
                        L10n.getString("desktop_presenter.new_raid_button"),
                        L10n.getString("desktop_presenter.other_raid_button"));
                // An index of 0 or more opens that recent file directly, without the save prompt
                // that openRaidFileWithConfirmation adds. -1 creates a new raid with a save
                // prompt. Any other negative value lets the user pick a file starting from the
                // current raid folder.
                if (index >= 0) {
                    openRaidFile(RecentProjectsFileHandler.getRecentFilePathAtIndex(index));
                } else if (index == -1) {
                    createNewRaidWithSavingConfirmation();
                } else {
                    _desktopView.selectAndOpenRaidFile(getCurrentRaidFolderPath());
                }
            } else {
                _createNewRaid();
            }
        } catch (final Exception e) {
            DesktopView.beep();
            MessagePane.showErrorMessageDialog(_desktopView.getRootPane(),
                    L10n.getString("desktop_presenter.error1", e.getMessage()));
        }
    }

    /**
     * Returns the second dash-separated part of the tarball name, i.e. its version number.
     */
    @VisibleForTesting
    static String _extractVersionNumberFromTarballName(final String tarballName) {
        // Example: a name of the form app-2.5.1-linux.tar.gz gives 2.5.1. A name without a dash
        // has no element at index 1, so the indexing throws ArrayIndexOutOfBoundsException.
        return tarballName.split("-")[1];
    }

    // ------------------------------------------------------------------------
    // Private methods
    // ------------------------------------------------------------------------

    private void _cleanPuceResultForEquipe(final Equipe equipe, final List<String> oldPuceIds) {
        // Hands the team and its pre-edit punch card ids to the raid, which owns the punch
        // results.
        _raid.cleanPuceResultForEquipe(equipe, oldPuceIds);
    }

    private void _showSportIdentResultDialog(final PuceResult result,
                                             final boolean isReadOnly,
                                             final boolean isReducedResult) {
        // Shared by both public overloads; the dialog is centered on the desktop window.
        final SportIdentPuceResultDialog dialog =
                new SportIdentPuceResultDialog(this, result, isReadOnly, isReducedResult);
        dialog.setLocationRelativeTo(_desktopView);
        dialog.setVisible(true);
    }

    private List<String> _getAllParcoursNames() {
        final List<String> parcoursNames = new ArrayList<>();
        for (final Parcours parcours : getRaid().getParcoursVector()) {
            parcoursNames.add(parcours.getName());
        }
        return parcoursNames;
    }

    private void _createNewRaid() {
        // resetData runs first so that the categories and default name set next aren't wiped. The
        // categories come from the global settings' categories template.
        _raid.resetData();
        _raid.setCategorieVector(_globalSettings.getCategoriesTemplateCopy());
        _raid.setRaidName(L10n.getString("desktop_presenter.new_raid"));
        _desktopView.refreshRaidPanel();
        _desktopView.update();
        _desktopView.cleanResultTable();
        // After the view is refreshed, the new raid is recorded as having no unsaved changes.
        setModified(false);
    }

    private void _displayNotificationIfNewReleaseAvailable(final JMenu releaseMenuItem) {
        // A null tarball name ends the check and leaves the menu unchanged.
        final String tarballName = ReleaseServerGateway.getTarballName();
        if (tarballName != null) {
            final String tarballVersionNumber = _extractVersionNumberFromTarballName(tarballName);
            // A negative comparison means the running version is older than the server's, for
            // example 3.1.0 against 3.2.0. An equal or newer running version leaves the menu as it
            // is.
            if (VersionComparator.compare(IxveTec.SessionLauncher.getVersion(), tarballVersionNumber) < 0) {
                // Only mousePressed acts: it opens the release dialog for the version found,
                // centered on the window. The other callbacks exist because MouseListener requires
                // them.
                releaseMenuItem.addMouseListener(new MouseListener() {
                    @Override
                    public void mouseClicked(final MouseEvent event) {
                        // Nothing to do
                    }

                    @Override
                    public void mousePressed(final MouseEvent event) {
                        final ReleaseDialog dialog = new ReleaseDialog(DesktopPresenter.this, tarballVersionNumber);
                        dialog.setLocationRelativeTo(_desktopView);
                        dialog.setVisible(true);
                    }

                    @Override
                    public void mouseReleased(final MouseEvent event) {
                        // Nothing to do
                    }

                    @Override
                    public void mouseEntered(final MouseEvent event) {
                        // Nothing to do
                    }

                    @Override
                    public void mouseExited(final MouseEvent event) {
                        // Nothing to do
                    }
                });
                // The menu is made visible only after its listener is attached, so it responds as
                // soon as it appears.
                releaseMenuItem.setVisible(true);
            }
        }
    }
}
