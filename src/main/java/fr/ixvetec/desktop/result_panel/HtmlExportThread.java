/*
 * Background loop that keeps saving and publishing the results of every parcours until stopped.
 * Each round shows success or failure through the presenter for one second, resets the status,
 * then waits for the publishing frequency.
 */
package fr.ixvetec.desktop.result_panel;

import javax.swing.SwingWorker;

final class HtmlExportThread extends SwingWorker<Void, Void> {

    private final ResultPanelPresenter _presenter;

    HtmlExportThread(final ResultPanelPresenter presenter) {
        _presenter = presenter;
    }

    void stop() {
        // Passing true interrupts the worker thread, so a Thread.sleep in progress throws
        // InterruptedException and the loop ends at once instead of after the wait.
        cancel(true);
    }

    @Override
    protected Void doInBackground() throws InterruptedException {
        while (!isCancelled()) {
            if (_presenter.saveAndPublishResultsOfAllParcours()) {
                _presenter.setExportStatusSuccess();
            } else {
                _presenter.setExportStatusFailure();
            }
            Thread.sleep(1000);
            _presenter.setExportStatusNormal();
            // The frequency is read on each round, so a change applies to the next wait; with 30 s
            // the wait is 30000 ms, about 31 s per round plus the publishing time.
            Thread.sleep(_presenter.getPublishingFrequencyInS() * 1000L);
        }
        return null;
    }
}
