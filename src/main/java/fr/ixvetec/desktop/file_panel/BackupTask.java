/*
 * Shows the backup as running on the desktop view for about one second on a SwingWorker thread,
 * then restores the normal state and interrupts that same worker thread.
 */
package fr.ixvetec.desktop.file_panel;

import fr.ixvetec.desktop.DesktopView;

import javax.swing.SwingWorker;

public final class BackupTask extends SwingWorker<Void, Void> {
    private final DesktopView _desktopView;
    private Thread _currentThread = null;

    public BackupTask(DesktopView desktopView) {
        super();
        _desktopView = desktopView;
    }

    @Override
    protected Void doInBackground() throws Exception {
        // Recorded so stop() has a thread to interrupt.
        _currentThread = Thread.currentThread();
        _desktopView.setBackupStateToRunning();
        Thread.sleep(1_000);
        _desktopView.setBackupStateToNormal();
        stop();
        return null;
    }

    private void stop() {
        if (_currentThread != null) {
            _currentThread.interrupt();
        }
    }
}
