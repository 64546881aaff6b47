/*
 * Links a SportIdentStation to the desktop. start opens the station on the port given by
 * setPortName and reports each status through the DesktopPresenter, and stop closes the station.
 * The listener callbacks are moved onto the Swing event thread with invokeLater. A read card
 * either opens the equipe that already holds that puce id, or opens an EquipeEditor on a new
 * equipe preloaded with that id.
 */
package fr.ixvetec.desktop.equipe_panel;

import fr.ixvetec.core.equipe.Equipe;
import fr.ixvetec.desktop.DesktopPresenter;
import fr.ixvetec.desktop.DesktopView;
import fr.ixvetec.desktop.sportident_panel.SportIdentStationState;
import fr.ixvetec.result.puce.Punch;
import fr.ixvetec.sportident.SportIdentListener;
import fr.ixvetec.sportident.SportIdentStation;

import java.util.Date;
import java.util.List;

import javax.swing.SwingUtilities;

// The station calls back on its own thread.
final class SportIdentPuceReaderInEquipePanel implements SportIdentListener {

    private final DesktopPresenter _presenter;
    private final SportIdentStation _station = new SportIdentStation();
    /**
     * Must be set before start, which passes it to open as is.
     */
    private String _portName;

    SportIdentPuceReaderInEquipePanel(final DesktopPresenter presenter) {
        _presenter = presenter;
    }

    void setPortName(final String portName) {
        _portName = portName;
    }

    boolean start() {
        // WAITING_FOR_INITIALIZATION is shown before opening. ERROR replaces it when open fails;
        // otherwise it stays until stationReady reports READY.
        _presenter.displayStationStatus(SportIdentStationState.WAITING_FOR_INITIALIZATION);
        final boolean opened = _station.open(_portName, this);
        if (!opened) {
            _presenter.displayStationStatus(SportIdentStationState.ERROR);
        }
        return opened;
    }

    void stop() {
        _station.close();
        _presenter.displayStationStatus(SportIdentStationState.STOPPED);
    }

    @Override
    public void stationReady() {
        SwingUtilities.invokeLater(() -> _presenter.displayStationStatus(SportIdentStationState.READY));
    }

    @Override
    public void cardRead(final String cardNumber, final Date start, final Date finish, final List<Punch> punches) {
        // Only the card number is used; start, finish and punches are dropped here.
        SwingUtilities.invokeLater(() -> _openEquipeOf(cardNumber));
    }

    @Override
    public void error(final String message) {
        SwingUtilities.invokeLater(() -> _presenter.displayStationStatus(SportIdentStationState.ERROR));
    }

    private void _openEquipeOf(final String puceId) {
        final Equipe owner = _presenter.getRaid().getEquipeFromPuceId(puceId);
        // A puce already assigned to an equipe opens that equipe by dossard, and no new equipe is
        // created.
        if (owner != null) {
            _presenter.openEquipeDialogFor(owner.getDossard());
            return;
        }
        // The new equipe is tied to the raid's puce result vector and given the read id. The
        // editor's callback marks the raid modified, refreshes the equipes and selects the saved
        // equipe in the list.
        final Equipe equipe = new Equipe(_presenter.getRaid().getPuceResultVector());
        equipe.addPuceId(puceId);
        final EquipeEditor editor = new EquipeEditor((DesktopView) _presenter.getFrame(), _presenter, equipe,
                _presenter.getSelectedParcours(), _presenter.getSelectedVariante(), e -> {
                    _presenter.setModified(true);
                    _presenter.updateEquipes();
                    _presenter.getEquipeList().setSelectedValue(e, true);
                }, true);
        // A null argument centres the editor on the screen.
        editor.setLocationRelativeTo(null);
        editor.setVisible(true);
    }
}
