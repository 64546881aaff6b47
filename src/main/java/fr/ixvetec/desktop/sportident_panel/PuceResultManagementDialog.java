/*
 * Shows puce results in a read-only table whose rows match the list _rows index for index, so a
 * selected table row gives its PuceResult directly. _fill rebuilds both from the raid's puce
 * result vector, keeping only _equipe's results when an equipe was given. It runs again after each
 * move or delete, and the buttons reach the desktop presenter to view, move or remove the chosen
 * result.
 */
package fr.ixvetec.desktop.sportident_panel;

import fr.ixvetec.L10n;
import fr.ixvetec.core.equipe.Equipe;
import fr.ixvetec.core.etape.Etape;
import fr.ixvetec.core.parcours.Parcours;
import fr.ixvetec.desktop.DesktopPresenter;
import fr.ixvetec.desktop.swing_ext.GDialog;
import fr.ixvetec.result.puce.PuceResult;
import fr.ixvetec.utils.DateTimeUtils;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

// The raid's puce results, or one equipe's, to view, move or delete.
@ExcludeFromJacocoGeneratedReport
public class PuceResultManagementDialog extends GDialog {

    private static final long serialVersionUID = 1L;

    private final transient DesktopPresenter _presenter;
    private final transient Equipe _equipe;
    /**
     * Kept in step with _model: row i of the table is _rows.get(i).
     */
    private final transient List<PuceResult> _rows = new ArrayList<>();
    /**
     * Column names come from one localized string split on ';', one name for each value that _fill
     * puts in a row.
     */
    private final DefaultTableModel _model = new DefaultTableModel(
            L10n.getString("puce_result_management.columns").split(";"), 0);
    private final JTable _table = new JTable(_model);

    public PuceResultManagementDialog(final JFrame owner, final DesktopPresenter presenter) {
        // Lists every result of the raid.
        this(owner, presenter, null, null, null, null);
    }

    public PuceResultManagementDialog(final JFrame owner, final DesktopPresenter presenter, final Parcours parcours,
                                      final Etape etape, final Equipe equipe) {
        // Selects the first result of that parcours and etape, whatever its puce id.
        this(owner, presenter, parcours, etape, equipe, null);
    }

    // Lists only the equipe's results when it is given; selects the first result of that parcours, etape and puce.
    public PuceResultManagementDialog(final JFrame owner, final DesktopPresenter presenter, final Parcours parcours,
                                      final Etape etape, final Equipe equipe, final String puceId) {
        super(owner);
        _presenter = presenter;
        _equipe = equipe;
        _initializeUI();
        _fill();
        // Matching compares parcours and etape by identity; with no match, nothing is selected.
        _rows.stream().filter(result -> result.getParcours() == parcours && result.getEtape() == etape
                && (puceId == null || puceId.equals(result.getPuceElectronique().getId()))).findFirst()
                .ifPresent(this::_select);
    }

    private void _initializeUI() {
        setTitle(L10n.getString("puce_result_management.title"));
        // With no default editor, no cell can be edited.
        _table.setDefaultEditor(Object.class, null);
        _table.setPreferredScrollableViewportSize(new Dimension(760, 320));
        add(new JScrollPane(_table));
        final JPanel buttons = new JPanel();
        buttons.add(_createButton("view", result -> _presenter.showSportIdentResultDialog(result, true)));
        // After the move, the list is rebuilt and the same result is selected again; _select does
        // nothing when the result is no longer listed.
        buttons.add(_createButton("move", result -> {
            _presenter.movePuceResultToOtherEquipe(result);
            _fill();
            _select(result);
        }));
        // The main result table and the equipe list are refreshed as well, so the main window
        // reflects the deletion.
        buttons.add(_createButton("delete", result -> {
            _presenter.removePuceResult(result);
            _presenter.refreshResultTable();
            _presenter.repaintEquipeList();
            _fill();
        }));
        final JButton closeButton = new JButton(L10n.getString("puce_result_management.close"));
        closeButton.addActionListener(e -> dispose());
        buttons.add(closeButton);
        add(buttons, BorderLayout.SOUTH);
        // The close button serves as both the default button and the cancel button of the dialog.
        setDefaultButton(closeButton);
        setCancelButton(closeButton);
        pack();
    }

    // Acts on the selected result, if any.
    private JButton _createButton(final String key, final Consumer<PuceResult> action) {
        final JButton button = new JButton(L10n.getString("puce_result_management." + key));
        button.addActionListener(e -> {
            // The table row index is used directly in _rows, since no row sorter reorders the
            // table.
            if (_table.getSelectedRow() >= 0) {
                action.accept(_rows.get(_table.getSelectedRow()));
            }
        });
        return button;
    }

    private void _fill() {
        _rows.clear();
        // Clearing both first keeps them the same length.
        _model.setRowCount(0);
        for (final PuceResult result : _presenter.getRaid().getPuceResultVector()) {
            if (_equipe == null || result.getEquipe() == _equipe) {
                _rows.add(result);
                // Nine values per row: equipe, parcours, etape, puce id, start, finish, points, PM
                // count and total time.
                _model.addRow(new Object[]{result.getEquipe(), result.getParcours(), result.getEtape(),
                        result.getPuceElectronique().getId(), DateTimeUtils.formatTime(result.getStartTime()),
                        DateTimeUtils.formatTime(result.getFinishTime()), result.getPoints(), result.getPmCount(),
                        DateTimeUtils.formatDuration(result.getTotalTime())});
            }
        }
    }

    private void _select(final PuceResult result) {
        // A result not in the current list gives -1 and leaves the selection unchanged.
        final int index = _rows.indexOf(result);
        if (index >= 0) {
            _table.setRowSelectionInterval(index, index);
        }
    }
}
