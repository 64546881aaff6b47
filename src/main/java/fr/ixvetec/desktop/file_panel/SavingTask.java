/*
 * Shows saving as running on the desktop view for about one second on a SwingWorker thread, then
 * restores the normal state and interrupts that same worker thread.
 */
package fr.ixvetec.desktop.file_panel;

import fr.ixvetec.desktop.DesktopView;

import javax.swing.SwingWorker;

public final class SavingTask extends SwingWorker<Void, Void> {
    private final DesktopView _desktopView;
    private Thread _currentThread = null;

    public SavingTask(DesktopView desktopView) {
        super();
        _desktopView = desktopView;
    }

    @Override
    protected Void doInBackground() throws Exception {
        // Recorded so stop() has a thread to interrupt; it stays null until the task starts.
        _currentThread = Thread.currentThread();
        _desktopView.setSavingStateToRunning();
        Thread.sleep(1_000);
        _desktopView.setSavingStateToNormal();
        stop();
        return null;
    }

    private void stop() {
        if (_currentThread != null) {
            _currentThread.interrupt();
        }
    }
}
