/*
 * Dialog for listing, adding and deleting the raid's penalites. The equipe combo lists the raid's
 * equipes, and choosing one refills the etape combo with the etapes of that equipe's parcours.
 * Adding goes through the presenter, while deleting removes straight from the raid's penalite
 * vector. Both then run _changed, which marks the raid modified, rebuilds the list and refreshes
 * the desktop result table.
 */
package fr.ixvetec.desktop.raid_menu;

import fr.ixvetec.L10n;
import fr.ixvetec.core.Raid;
import fr.ixvetec.core.equipe.Equipe;
import fr.ixvetec.core.etape.Etape;
import fr.ixvetec.desktop.DesktopPresenter;
import fr.ixvetec.desktop.DesktopView;
import fr.ixvetec.desktop.swing_ext.GDialog;
import fr.ixvetec.desktop.swing_ext.MessagePane;
import fr.ixvetec.result.penalite.Penalite;
import fr.ixvetec.result.penalite.PenaliteVector;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

@ExcludeFromJacocoGeneratedReport
final class PenalitesManagementDialog extends GDialog {

    private final transient RaidMenuPresenter _presenter;
    private final transient Raid _raid;
    private final DesktopView _desktopView;
    private final JList<String> _list = new JList<>();
    private final JComboBox<Equipe> _equipeComboBox;
    private final JComboBox<Etape> _etapeComboBox = new JComboBox<>();
    /**
     * Minutes start at 1 and range from 1 to 999 in steps of 1, so a penalite always has at least
     * one minute.
     */
    private final JSpinner _minutesSpinner = new JSpinner(new SpinnerNumberModel(1, 1, 999, 1));
    private final JTextField _reasonField = new JTextField(20);

    PenalitesManagementDialog(final DesktopView desktopView, final RaidMenuPresenter presenter,
                              final DesktopPresenter desktopPresenter) {
        super(desktopView);
        _desktopView = desktopView;
        _presenter = presenter;
        _raid = desktopPresenter.getRaid();
        _equipeComboBox = new JComboBox<>(_raid.getEquipeVector().getVector());
        setTitle(L10n.getString("penalites_dialog.title"));
        _initializeUI();
        _refreshList();
    }

    private void _initializeUI() {
        // The listener only fires on later selection changes, so the etape combo is also filled
        // once right away.
        _equipeComboBox.addActionListener(event -> _fillEtapeComboBox());
        _fillEtapeComboBox();
        final JButton addButton = new JButton(L10n.getString("penalites_dialog.add"));
        addButton.addActionListener(event -> _addPenalite());
        final JButton deleteButton = new JButton(L10n.getString("penalites_dialog.delete"));
        deleteButton.addActionListener(event -> _deleteSelection());
        final JButton closeButton = new JButton(L10n.getString("penalites_dialog.close"));
        closeButton.addActionListener(event -> dispose());
        setCancelButton(closeButton);
        final JPanel buttons = new JPanel();
        buttons.add(addButton);
        buttons.add(deleteButton);
        buttons.add(closeButton);
        final JScrollPane scrollPane = new JScrollPane(_list);
        scrollPane.setPreferredSize(new Dimension(500, 200));
        final JPanel panel = new JPanel(new BorderLayout(5, 5));
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        panel.add(createForm("penalites_dialog.equipe", _equipeComboBox, "etape_semicolon", _etapeComboBox,
                "minute_abbreviation", _minutesSpinner, "penalites_dialog.reason", _reasonField), BorderLayout.NORTH);
        panel.add(scrollPane, BorderLayout.CENTER);
        panel.add(buttons, BorderLayout.SOUTH);
        setContentPane(panel);
        pack();
    }

    private void _fillEtapeComboBox() {
        final Equipe equipe = (Equipe) _equipeComboBox.getSelectedItem();
        // With no equipe selected, for example when the raid has none, the etape combo gets an
        // empty model.
        _etapeComboBox.setModel(equipe == null ? new DefaultComboBoxModel<>()
                : new DefaultComboBoxModel<>(_raid.getParcoursOfEquipe(equipe).getEtapeVector()));
    }

    private void _addPenalite() {
        final Equipe equipe = (Equipe) _equipeComboBox.getSelectedItem();
        final Etape etape = (Etape) _etapeComboBox.getSelectedItem();
        // Both choices are needed; otherwise nothing is added and an error is shown.
        if (equipe == null || etape == null) {
            DesktopView.beep();
            MessagePane.showErrorMessageDialog(this, L10n.getString("penalites_dialog.error"));
            return;
        }
        // The number model was built from ints, so its value is an Integer.
        _presenter.addPenalty(new Penalite(equipe, etape, (Integer) _minutesSpinner.getValue(),
                _reasonField.getText().trim()));
        _changed();
    }

    private void _deleteSelection() {
        final PenaliteVector penalites = _raid.getPenaliteVector();
        final int index = _list.getSelectedIndex();
        // List rows are built in penalite vector order by _refreshList, so the selected index is
        // also the penalite's index; -1 means no selection.
        if (index >= 0) {
            penalites.remove(penalites.get(index));
            _changed();
        }
    }

    /**
     * Marks the raid modified, then rebuilds the list and refreshes the result table so both show
     * the changed penalites.
     */
    private void _changed() {
        _presenter.setModified(true);
        _refreshList();
        _desktopView.refreshResultTable();
    }

    private void _refreshList() {
        final DefaultListModel<String> model = new DefaultListModel<>();
        // Each row is the localized item text filled with the equipe, etape, minutes and reason.
        for (final Penalite p : _raid.getPenaliteVector()) {
            model.addElement(L10n.getString("penalites_dialog.item", p.getEquipe(), p.getEtape(), p.getMinutes(),
                    p.getReason()));
        }
        _list.setModel(model);
    }
}
