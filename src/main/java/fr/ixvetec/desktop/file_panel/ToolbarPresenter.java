/*
 * Connects the toolbar view to the desktop presenter: button actions and backup checks go to the
 * desktop presenter, while backup state and frequency go to and come from the view. It also owns
 * the automatic backup worker, which calls back into this presenter on each round; a null worker
 * means automatic backup is off.
 */
package fr.ixvetec.desktop.file_panel;

import fr.ixvetec.desktop.DesktopPresenter;

final class ToolbarPresenter {
    private final ToolbarView _toolbarView;
    private final DesktopPresenter _desktopPresenter;
    private BackupThread _backupThread;

    ToolbarPresenter(ToolbarView toolbarView, DesktopPresenter desktopPresenter) {
        _toolbarView = toolbarView;
        _desktopPresenter = desktopPresenter;
    }

    public void backupCurrentRaid() {
        _desktopPresenter.backupCurrentRaid();
    }

    public void configureGlobalSettings() {
        _desktopPresenter.configureGlobalSettings();
    }

    public void displayRaidSummary() {
        _desktopPresenter.displayRaidSummary();
    }

    public void managePenalties() {
        _desktopPresenter.managePenalties();
    }

    boolean backupFolderExists() {
        return _desktopPresenter.backupFolderExists();
    }

    /**
     * Read on every backup round, so the value chosen when backup was started applies to each
     * wait.
     */
    long getBackupFrequency() {
        return _toolbarView.getBackupFrequencyInMn();
    }

    void setBackupStateOk() {
        _toolbarView.setBackupOkState();
    }

    void setBackupStateNotOk() {
        _toolbarView.setBackupNotOkState();
    }

    void setBackupStateNormal() {
        _toolbarView.setBackupNormalState();
    }

    void backup() {
        _desktopPresenter.backup();
    }

    void createNewRaidFile() {
        _desktopPresenter.createNewRaidWithSavingConfirmation();
    }

    void openRaidFile() {
        _desktopPresenter.openRaidFile();
    }

    void saveCurrentRaid() {
        _desktopPresenter.saveCurrentRaid();
    }

    /**
     * Toggles automatic backup; a cancelled or refused frequency dialog leaves it stopped and the
     * button unchanged.
     */
    void startOrStopBackup() {
        if (_backupThread != null) { // Started -> we stop it
            _backupThread.stop();
            _backupThread = null;
            _toolbarView.stopBackupButton();
        } else { // Stopped -> we start it
            boolean start = _toolbarView.chooseFrequencyDialog();
            if (start) {
                _backupThread = new BackupThread(this); // We create a new thread
                // A SwingWorker runs only once, so each start needs the fresh instance made above.
                _backupThread.execute();
                _toolbarView.startBackupButton();
            }
        }
    }
}
