/*
 * Lists serial ports, opens or closes one SportIdentStation on the selected port, and serves as
 * that station's listener. Station callbacks are replayed on the Swing event thread and acted on
 * only while the reader runs. Each read card goes through recordCard, which finds the equipe by
 * puce id, builds a result on the etape at the presenter's selected index and stores it in the
 * raid; the presenter then refreshes its views and shows the result. Starting the reader disables
 * the equipe panel's reader button.
 */
package fr.ixvetec.desktop.sportident_panel;

import fr.ixvetec.L10n;
import fr.ixvetec.core.Raid;
import fr.ixvetec.core.equipe.Equipe;
import fr.ixvetec.core.parcours.Parcours;
import fr.ixvetec.desktop.DesktopPresenter;
import fr.ixvetec.desktop.DesktopView;
import fr.ixvetec.desktop.swing_ext.MessagePane;
import fr.ixvetec.desktop.swing_ext.StatefulComponent;
import fr.ixvetec.result.puce.PuceElectronique;
import fr.ixvetec.result.puce.PuceResult;
import fr.ixvetec.result.puce.Punch;
import fr.ixvetec.sportident.SportIdentListener;
import fr.ixvetec.sportident.SportIdentStation;
import fr.ixvetec.utils.DateTimeUtils;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

// The SportIdent tab: each card read at the station becomes the result of its equipe on the selected etape.
@ExcludeFromJacocoGeneratedReport
public class SportIdentPanel extends JPanel implements StatefulComponent, SportIdentListener {

    private static final long serialVersionUID = 1L;

    private final DesktopView _desktopView;
    private final transient DesktopPresenter _presenter;
    /**
     * One station per panel, opened and closed again by _toggleReader.
     */
    private final transient SportIdentStation _station = new SportIdentStation();
    private final JComboBox<String> _portCombo = new JComboBox<>();
    private final JButton _readerButton = new JButton();
    private final DefaultListModel<String> _cards = new DefaultListModel<>();
    /**
     * Set and read only on the Swing event thread, in _toggleReader and in the actions queued by
     * _whileRunning.
     */
    private boolean _running;
    private boolean _readerAllowed = true;

    public SportIdentPanel(final DesktopView desktopView, final DesktopPresenter presenter) {
        super(new BorderLayout());
        _desktopView = desktopView;
        _presenter = presenter;
        _initializeUI();
        _refreshPorts();
    }

    // null when no equipe holds the card or its parcours has no etape of that index
    static PuceResult recordCard(final Raid raid, final int etapeIndex, final String cardNumber, final Date start,
                                 final Date finish, final List<Punch> punches) {
        // For example, a parcours with two etapes accepts indexes 0 and 1. Index 2, a negative
        // index, an unknown card or an equipe without a parcours all give null, and nothing is
        // stored.
        final Equipe equipe = raid.getEquipeFromPuceId(cardNumber);
        final Parcours parcours = equipe == null ? null : raid.getParcoursOfEquipe(equipe);
        if (parcours == null || etapeIndex < 0 || etapeIndex >= parcours.getEtapeVector().size()) {
            return null;
        }
        final PuceElectronique puce = new PuceElectronique(cardNumber, start, finish);
        // Punches are copied into the new card in the order the station gave them.
        punches.forEach(punch -> puce.addPunch(punch.getCode(), punch.getTime()));
        final PuceResult result = new PuceResult(raid, puce, equipe, parcours,
                parcours.getEtapeVector().get(etapeIndex));
        // The result is stored in the raid before it is returned, so the caller only has to
        // refresh its views.
        raid.getPuceResultVector().addOrReplacePuceResult(result);
        return result;
    }

    public String getSelectedPort() {
        return (String) _portCombo.getSelectedItem();
    }

    // false while the equipe panel's reader runs
    public void setReaderButtonEnabled(final boolean enabled) {
        _readerAllowed = enabled;
        _updateButtons();
    }

    @Override
    public void update(final DesktopPresenter presenter) {
        // Only the button states depend on the presenter here.
        _updateButtons();
    }

    @Override
    public void stationReady() {
        _whileRunning(() -> _presenter.displayStationStatus(SportIdentStationState.READY));
    }

    @Override
    public void cardRead(final String cardNumber, final Date start, final Date finish, final List<Punch> punches) {
        _whileRunning(() -> _cardRead(cardNumber, start, finish, punches));
    }

    @Override
    public void error(final String message) {
        _whileRunning(() -> {
            _presenter.displayStationStatus(SportIdentStationState.ERROR);
            _addLine(L10n.getString("sportident_panel.station_error", message));
        });
    }

    private void _initializeUI() {
        final JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
        top.add(new JLabel(L10n.getString("sportident_panel.port")));
        top.add(_portCombo);
        final JButton refreshButton = new JButton(L10n.getString("sportident_panel.refresh"));
        refreshButton.addActionListener(e -> _refreshPorts());
        top.add(refreshButton);
        top.add(_readerButton);
        add(top, BorderLayout.NORTH);
        final JScrollPane scrollPane = new JScrollPane(new JList<>(_cards));
        scrollPane.setBorder(BorderFactory.createTitledBorder(L10n.getString("sportident_panel.cards")));
        add(scrollPane);
        _readerButton.addActionListener(e -> _toggleReader());
    }

    private void _refreshPorts() {
        // The port list is read again on each refresh. An empty list leaves no selected port,
        // which disables the start button.
        _portCombo.setModel(new DefaultComboBoxModel<>(SportIdentStation.listPorts().toArray(new String[0])));
        _updateButtons();
    }

    private void _updateButtons() {
        _readerButton.setText(L10n.getString(_running ? "sportident_panel.stop" : "sportident_panel.start"));
        // Reads as running, or allowed and a port selected: stopping is always possible, while
        // starting needs both conditions.
        _readerButton.setEnabled(_running || _readerAllowed && getSelectedPort() != null);
        // The port cannot change while the station is open.
        _portCombo.setEnabled(!_running);
    }

    private void _toggleReader() {
        if (_running) {
            _station.close();
            _running = false;
            _presenter.displayStationStatus(SportIdentStationState.STOPPED);
        } else {
            // This status stays until stationReady reports READY or an error arrives.
            _presenter.displayStationStatus(SportIdentStationState.WAITING_FOR_INITIALIZATION);
            // On failure, _running stays false and the return skips the equipe reader toggle, so
            // that reader keeps its button.
            if (!_station.open(getSelectedPort(), this)) {
                _presenter.displayStationStatus(SportIdentStationState.ERROR);
                DesktopView.beep();
                MessagePane.showErrorMessageDialog(_desktopView,
                        L10n.getString("sportident_panel.open_error", getSelectedPort()));
                return;
            }
            _running = true;
        }
        // The equipe panel's reader is disabled while this one runs and enabled again after a
        // stop.
        _presenter.setEnabledEquipePuceReaderButton(!_running);
        _updateButtons();
    }

    // Events of the station come from its thread; those heard after a stop are dropped.
    private void _whileRunning(final Runnable action) {
        // The _running check happens on the event thread when the action runs, so an event queued
        // just before a stop is dropped.
        SwingUtilities.invokeLater(() -> {
            if (_running) {
                action.run();
            }
        });
    }

    private void _cardRead(final String cardNumber, final Date start, final Date finish, final List<Punch> punches) {
        final Raid raid = _presenter.getRaid();
        // Any read brings the status back to READY, even after an earlier error.
        _presenter.displayStationStatus(SportIdentStationState.READY);
        final PuceResult result = recordCard(raid, _presenter.getSelectedEtapeIndex(), cardNumber, start, finish,
                punches);
        if (result == null) {
            DesktopView.beep();
            // A null result is reported as an unknown card when no equipe holds it, and otherwise
            // as a missing etape.
            _addLine(L10n.getString(raid.getEquipeFromPuceId(cardNumber) == null ? "sportident_panel.unknown_card"
                    : "sportident_panel.no_etape", cardNumber));
            return;
        }
        _addLine(L10n.getString("sportident_panel.card", cardNumber, result.getEquipe(), result.getParcours(),
                result.getEtape()));
        // Marks the raid modified and refreshes the result table, equipe list and menus before
        // showing the result dialog.
        _presenter.setModified(true);
        _presenter.refreshResultTable();
        _presenter.repaintEquipeList();
        _presenter.updateButtonsAndMenuItemsState();
        _presenter.showSportIdentResultDialog(result, false);
    }

    private void _addLine(final String text) {
        // New lines go on top, prefixed with the time they arrived.
        _cards.add(0, DateTimeUtils.formatTime(new Date()) + "  " + text);
    }
}
