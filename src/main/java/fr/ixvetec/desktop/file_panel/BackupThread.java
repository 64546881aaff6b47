/*
 * Repeats automatic backups on a SwingWorker thread until it is interrupted. Each round backs up
 * when the folder exists, shows ok or not-ok for one second, then waits the chosen number of
 * minutes.
 */
package fr.ixvetec.desktop.file_panel;

import javax.swing.SwingWorker;

final class BackupThread extends SwingWorker<Void, Void> {
    private final ToolbarPresenter _presenter;
    private Thread _currentThread = null;

    BackupThread(ToolbarPresenter presenter) {
        _presenter = presenter;
    }

    void stop() {
        // Cancelling also stops a task that has not started yet; a running one is interrupted.
        cancel(true);
    }

    @Override
    protected Void doInBackground() throws Exception {
        _currentThread = Thread.currentThread();
        while (!_currentThread.isInterrupted()) {
            if (_presenter.backupFolderExists()) {
                _presenter.backup();
                _presenter.setBackupStateOk();
            } else {
                _presenter.setBackupStateNotOk();
            }
            Thread.sleep(1000);
            _presenter.setBackupStateNormal();
            // Minutes are turned into milliseconds with long arithmetic, so a frequency of 5 waits
            // 300000 ms; an interrupt during either sleep throws InterruptedException and ends the
            // loop.
            Thread.sleep(_presenter.getBackupFrequency() * 60000L);
        }
        return null;
    }
}
