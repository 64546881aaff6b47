/*
 * Lets the user build the raid: parcours with their variantes and etapes, the epreuves of an
 * etape, the balises of an epreuve with their points and penalty, and the hour zero. Selections
 * cascade: a parcours rebuilds the variante and etape combos, which refill the epreuve list, which
 * refills the balise list, which loads the two spinners and then reapplies every enabling rule.
 * The parcours, variante and balise selectors come from the desktop view, and the etape combo and
 * epreuve list are passed in, so other panels read the same selections. The _loading flag keeps
 * fills done by the code from being recorded as edits, and real edits end in _changed.
 */
package fr.ixvetec.desktop.raid_panel;

import fr.ixvetec.L10n;
import fr.ixvetec.core.Raid;
import fr.ixvetec.core.balise.Balise;
import fr.ixvetec.core.epreuve.Epreuve;
import fr.ixvetec.core.epreuve.EpreuveVector;
import fr.ixvetec.core.etape.Etape;
import fr.ixvetec.core.parcours.Parcours;
import fr.ixvetec.core.parcours.Variante;
import fr.ixvetec.desktop.DesktopPresenter;
import fr.ixvetec.desktop.DesktopView;
import fr.ixvetec.desktop.swing_ext.GIconButton;
import fr.ixvetec.desktop.swing_ext.MessagePane;
import fr.ixvetec.desktop.swing_ext.StatefulComponent;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.function.BooleanSupplier;
import java.util.function.Function;
import java.util.function.ObjIntConsumer;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerDateModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;

// Definition of the raid in the selectors the desktop view shares; every change marks the raid modified.
@ExcludeFromJacocoGeneratedReport
public final class RaidPanel extends JPanel implements StatefulComponent {

    private static final long serialVersionUID = 1L;

    private final DesktopView _desktopView;
    private final transient DesktopPresenter _presenter;
    private final JComboBox<Parcours> _parcoursComboBox;
    private final JComboBox<Variante> _varianteComboBox;
    private final JComboBox<Etape> _etapeComboBox;
    private final JList<Epreuve> _epreuveList;
    private final JList<Balise> _baliseList;
    /**
     * Points may be negative, down to -9999, while the penalty spinner below starts at 0.
     */
    private final JSpinner _pointsSpinner = new JSpinner(new SpinnerNumberModel(0, -9999, 9999, 1));
    private final JSpinner _penaltySpinner = new JSpinner(new SpinnerNumberModel(0, 0, 9999, 1));
    /**
     * Starts at the epoch with no bounds and steps by the minute; only the time of day is shown
     * and used.
     */
    private final JSpinner _hourZeroSpinner =
            new JSpinner(new SpinnerDateModel(new Date(0), null, null, Calendar.MINUTE));
    /**
     * Maps each component to the predicate that decides whether it is enabled; update applies them
     * in insertion order, which the LinkedHashMap keeps.
     */
    private final transient Map<JComponent, BooleanSupplier> _enablingRules = new LinkedHashMap<>();
    // True while the panel fills itself, so that nothing counts as a user change.
    private boolean _loading;

    /**
     * All fields must be assigned before _initializeUI runs, because it configures the shared
     * selectors and registers rules that read them.
     */
    public RaidPanel(final DesktopView desktopView, final DesktopPresenter presenter,
                     final JComboBox<Etape> etapeComboBox, final JList<Epreuve> epreuveList) {
        _desktopView = desktopView;
        _presenter = presenter;
        _parcoursComboBox = desktopView.getParcoursComboBox();
        _varianteComboBox = desktopView.getVarianteComboBox();
        _etapeComboBox = etapeComboBox;
        _epreuveList = epreuveList;
        _baliseList = desktopView.getBaliseList();
        _initializeUI();
    }

    @Override
    public void update(final DesktopPresenter presenter) {
        // The argument is not used; each rule is evaluated against the current selections.
        _enablingRules.forEach((component, rule) -> component.setEnabled(rule.getAsBoolean()));
    }

    // Keeps the selected parcours when it is still there.
    public void refresh(final boolean selectFirstParcours) {
        // Read before the model is replaced, because the new model brings its own selection.
        final Object previous = _parcoursComboBox.getSelectedItem();
        final Raid raid = _presenter.getRaid();
        // While _loading is true, _parcoursChanged and _setHourZero return at once, so the
        // spinner's setValue below is not taken as an edit of the hour zero.
        _loading = true;
        // A DefaultComboBoxModel built from a non-empty vector selects its first element, so the
        // first parcours is selected unless the previous one is restored below.
        final DefaultComboBoxModel<Parcours> model =
                new DefaultComboBoxModel<>(new Vector<>(raid.getParcoursVector().getVector()));
        // If the previous parcours was removed, getIndexOf returns -1 and the first parcours stays
        // selected.
        if (!selectFirstParcours && model.getIndexOf(previous) >= 0) {
            model.setSelectedItem(previous);
        }
        _parcoursComboBox.setModel(model);
        _hourZeroSpinner.setValue(raid.getHourZero());
        _loading = false;
        // Called once after the flag is cleared, so the dependent combos and lists are rebuilt
        // exactly once for the new model.
        _parcoursChanged();
    }

    private void _initializeUI() {
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        // The three combos get the same fixed width of 250 and keep their own height, so they line
        // up in their sections.
        final Dimension size = new Dimension(250, _parcoursComboBox.getPreferredSize().height);
        _parcoursComboBox.setPreferredSize(size);
        _varianteComboBox.setPreferredSize(size);
        _etapeComboBox.setPreferredSize(size);
        // The null entry of the variante combo is rendered with the localized label for all
        // variantes.
        _varianteComboBox.setRenderer(_renderer((Variante variante) ->
                variante == null ? L10n.getString("raid_panel.variante.all") : variante));
        _epreuveList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        _epreuveList.setCellRenderer(_renderer((Epreuve epreuve) -> epreuve.isToBeDoneAfterFinish()
                ? epreuve + " " + L10n.getString("raid_panel.epreuve.after_finish.mark") : epreuve));

        // Shared by the variante and etape add buttons, which both add to the selected parcours.
        final BooleanSupplier hasParcours = () -> _selectedParcours() != null;
        add(_section("raid_panel.parcours", _parcoursComboBox, null,
                _button("raid_panel.parcours.add", this::_addParcours, () -> true)));
        final JButton epreuvesButton = new JButton(L10n.getString("raid_panel.variante.epreuves"));
        epreuvesButton.addActionListener(event -> _chooseVarianteEpreuves());
        // Needs a real variante rather than the null entry, and an etape with at least one
        // epreuve, because the dialog shows a checkbox per epreuve of that etape.
        _enablingRules.put(epreuvesButton, () -> _selectedVariante() != null && _selectedEtape() != null
                && _selectedEtape().getEpreuveVector().isNotEmpty());
        add(_section("raid_panel.variante", _varianteComboBox, epreuvesButton,
                _button("raid_panel.variante.add", this::_addVariante, hasParcours)));
        add(_section("raid_panel.etape", _etapeComboBox, null,
                _button("raid_panel.etape.add", this::_addEtape, hasParcours)));
        add(_section("raid_panel.epreuve", new JScrollPane(_epreuveList), null,
                _button("raid_panel.epreuve.add", this::_addEpreuve, () -> _selectedEtape() != null)));
        final JPanel values = new JPanel(new GridLayout(2, 2, 5, 2));
        values.add(new JLabel(L10n.getString("raid_panel.balise.points")));
        values.add(_pointsSpinner);
        values.add(new JLabel(L10n.getString("raid_panel.balise.penalty")));
        values.add(_penaltySpinner);
        // The spinners edit every selected balise, so they are enabled only while at least one
        // balise is selected.
        _enablingRules.put(_pointsSpinner, () -> !_baliseList.isSelectionEmpty());
        _enablingRules.put(_penaltySpinner, () -> !_baliseList.isSelectionEmpty());
        add(_section("raid_panel.balise", new JScrollPane(_baliseList), values,
                _button("raid_panel.balise.add", this::_addBalises, () -> _epreuveList.getSelectedValue() != null)));
        // The editor shows only HH:mm; the date part of the value is ignored when it is read back.
        _hourZeroSpinner.setEditor(new JSpinner.DateEditor(_hourZeroSpinner, "HH:mm"));
        add(_section("raid_panel.hour_zero", _hourZeroSpinner, null));
        _installListeners();
    }

    /**
     * A section has a titled border, its content in the centre, the add buttons on the right and
     * an optional component below. Sections whose content is not a scroll pane are capped at their
     * preferred height, so BoxLayout gives the extra height to the epreuve and balise lists.
     */
    private JPanel _section(final String titleKey, final JComponent content, final JComponent south,
                            final JButton... buttons) {
        final JPanel section = new JPanel(new BorderLayout(3, 0));
        section.setBorder(BorderFactory.createTitledBorder(L10n.getString(titleKey)));
        section.add(content, BorderLayout.CENTER);
        final JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 2, 0));
        for (final JButton button : buttons) {
            buttonPanel.add(button);
        }
        section.add(buttonPanel, BorderLayout.EAST);
        if (south != null) {
            section.add(south, BorderLayout.SOUTH);
        }
        if (!(content instanceof JScrollPane)) {
            section.setMaximumSize(new Dimension(Integer.MAX_VALUE, section.getPreferredSize().height));
        }
        return section;
    }

    /**
     * Every add button uses the same icon and registers its rule, so update enables it.
     */
    private JButton _button(final String tooltipKey, final Runnable action, final BooleanSupplier rule) {
        final JButton button = new GIconButton("add-24.png", 16);
        button.setToolTipText(L10n.getString(tooltipKey));
        button.addActionListener(event -> action.run());
        _enablingRules.put(button, rule);
        return button;
    }

    @SuppressWarnings("unchecked")
    private static <E> DefaultListCellRenderer _renderer(final Function<E, Object> text) {
        return new DefaultListCellRenderer() {
            private static final long serialVersionUID = 1L;

            @Override
            public Component getListCellRendererComponent(final JList<?> list, final Object value, final int index,
                                                          final boolean isSelected, final boolean cellHasFocus) {
                return super.getListCellRendererComponent(list, text.apply((E) value), index, isSelected,
                        cellHasFocus);
            }
        };
    }

    private void _installListeners() {
        _parcoursComboBox.addActionListener(event -> _parcoursChanged());
        // A variante change refills the epreuves and rebuilds the equipe list, whereas an etape
        // change below only repaints that list.
        _varianteComboBox.addActionListener(event -> {
            _fillEpreuves(null);
            _desktopView.updateEquipeList();
        });
        _etapeComboBox.addActionListener(event -> {
            _fillEpreuves(null);
            _desktopView.repaintEquipeList();
        });
        _epreuveList.addListSelectionListener(event -> _epreuveChanged());
        _baliseList.addListSelectionListener(event -> _baliseChanged());
        // The two spinners share _setBaliseValue and differ only in the setter they pass.
        _pointsSpinner.addChangeListener(event -> _setBaliseValue(_pointsSpinner, Balise::setPoints));
        _penaltySpinner.addChangeListener(event -> _setBaliseValue(_penaltySpinner, Balise::setPenalty));
        _hourZeroSpinner.addChangeListener(event -> _setHourZero());
    }

    /**
     * Null when nothing is selected; the add buttons' rules test for that before the methods that
     * dereference it can run.
     */
    private Parcours _selectedParcours() {
        return (Parcours) _parcoursComboBox.getSelectedItem();
    }

    private Variante _selectedVariante() {
        return (Variante) _varianteComboBox.getSelectedItem();
    }

    private Etape _selectedEtape() {
        return (Etape) _etapeComboBox.getSelectedItem();
    }

    /**
     * The variante model starts with null, so a new DefaultComboBoxModel selects that "all" entry;
     * the etape model selects the first etape, if there is one. Example: a parcours with variantes
     * V1 and V2 gives the entries [null, V1, V2], with null selected. With no parcours, both
     * combos keep only the null entry or become empty.
     */
    private void _parcoursChanged() {
        if (!_loading) {
            final Parcours parcours = _selectedParcours();
            // The first variante, null, stands for all the variantes of the parcours.
            final Vector<Variante> variantes = new Vector<>();
            variantes.add(null);
            if (parcours != null) {
                variantes.addAll(parcours.getVarianteVector().getVector());
            }
            _varianteComboBox.setModel(new DefaultComboBoxModel<>(variantes));
            _etapeComboBox.setModel(new DefaultComboBoxModel<>(
                    parcours == null ? new Vector<>() : new Vector<>(parcours.getEtapeVector())));
            _fillEpreuves(null);
            _desktopView.updateEquipeList();
        }
    }

    // The epreuves of the selected etape, only those of the selected variante when there is one.
    private void _fillEpreuves(final Epreuve selected) {
        final Etape etape = _selectedEtape();
        final Variante variante = _selectedVariante();
        final Vector<Epreuve> epreuves = new Vector<>();
        if (etape != null) {
            epreuves.addAll((variante == null ? etape.getEpreuveVector() : variante.getEpreuvesOfEtape(etape))
                    .getVector());
        }
        _epreuveList.setListData(epreuves);
        // The given epreuve is selected and scrolled into view; otherwise the first epreuve is
        // selected, and an empty list leaves nothing selected.
        if (selected != null) {
            _epreuveList.setSelectedValue(selected, true);
        } else if (!epreuves.isEmpty()) {
            _epreuveList.setSelectedIndex(0);
        }
        // Called explicitly so that the balise list always follows the refilled epreuve list.
        _epreuveChanged();
    }

    private void _epreuveChanged() {
        final Epreuve epreuve = _epreuveList.getSelectedValue();
        // With no epreuve selected, the balise list is emptied and the spinners drop to 0 in
        // _baliseChanged.
        _baliseList.setListData(epreuve == null ? new Vector<>() : new Vector<>(epreuve.getBaliseVector().getVector()));
        _baliseChanged();
    }

    private void _baliseChanged() {
        final Balise balise = _baliseList.getSelectedValue();
        // Without the flag, the spinners' change listeners would write the loaded values back into
        // the selected balises and mark the raid modified.
        _loading = true;
        _pointsSpinner.setValue(balise == null ? 0 : balise.getPoints());
        _penaltySpinner.setValue(balise == null ? 0 : balise.getPenalty());
        _loading = false;
        // Re-evaluates every enabling rule, since a balise or epreuve selection change affects the
        // spinners and the balise add button.
        update(_presenter);
    }

    /**
     * Writes the same value to every selected balise. Example: three balises are selected and
     * points is set to 10, so all three now have 10 points. The list is repainted so its cells are
     * drawn again after the change.
     */
    private void _setBaliseValue(final JSpinner spinner, final ObjIntConsumer<Balise> setter) {
        if (!_loading && !_baliseList.isSelectionEmpty()) {
            for (final Balise balise : _baliseList.getSelectedValuesList()) {
                setter.accept(balise, (Integer) spinner.getValue());
            }
            _baliseList.repaint();
            _changed();
        }
    }

    // Only the time of day counts: a spinner passing midnight changes the day too.
    @SuppressWarnings("deprecation")
    private void _setHourZero() {
        if (!_loading) {
            final Date time = (Date) _hourZeroSpinner.getValue();
            // getHours and getMinutes read the value in the default time zone, which is the zone
            // the spinner editor displays.
            _presenter.setZeroHour(time.getHours());
            _presenter.setZeroMinute(time.getMinutes());
            _changed();
        }
    }

    /**
     * Marks the raid modified, then refreshes the desktop view and the result table so they
     * reflect the edit.
     */
    private void _changed() {
        _presenter.setModified(true);
        _desktopView.update();
        _desktopView.refreshResultTable();
    }

    private void _error(final String message) {
        DesktopView.beep();
        MessagePane.showErrorMessageDialog(this, message);
    }

    // An empty name is ignored; one a sibling holds is refused.
    private boolean _isFreeName(final String name, final Iterable<?> siblings) {
        for (final Object sibling : siblings) {
            if (name.equals(sibling.toString())) {
                _error(L10n.getString("raid_panel.name.error", name));
                return false;
            }
        }
        return !name.isEmpty();
    }

    /**
     * Returns the trimmed name, or null when the dialog is cancelled or the name is empty or
     * already used.
     */
    private String _askName(final String titleKey, final Iterable<?> siblings) {
        final String text = JOptionPane.showInputDialog(this, L10n.getString("raid_panel.name"),
                L10n.getString(titleKey), JOptionPane.QUESTION_MESSAGE);
        return text != null && _isFreeName(text.trim(), siblings) ? text.trim() : null;
    }

    private void _addParcours() {
        final String name = _askName("raid_panel.parcours.add", _presenter.getRaid().getParcoursVector());
        if (name != null) {
            final Parcours parcours = new Parcours(name);
            _presenter.addNewParcours(parcours);
            // Selecting the new item makes the combo fire its action event, so _parcoursChanged
            // rebuilds the variante and etape combos for it.
            _parcoursComboBox.addItem(parcours);
            _parcoursComboBox.setSelectedItem(parcours);
            _changed();
        }
    }

    private void _addVariante() {
        final Parcours parcours = _selectedParcours();
        // Assumes a selected parcours, which the button's rule requires before it is enabled.
        final String name = _askName("raid_panel.variante.add", parcours.getVarianteVector());
        if (name != null) {
            final Variante variante = new Variante(name, parcours);
            parcours.getVarianteVector().add(variante);
            _varianteComboBox.addItem(variante);
            _varianteComboBox.setSelectedItem(variante);
            _changed();
        }
    }

    /**
     * The checkboxes follow the order of the etape's epreuves, so index i maps back to the i-th
     * epreuve of that etape when OK is pressed. A box is checked when its epreuve is already in
     * the variante's set for this etape. OK replaces that set with a new one made of the checked
     * epreuves; Cancel leaves it unchanged.
     */
    private void _chooseVarianteEpreuves() {
        final Variante variante = _selectedVariante();
        final Etape etape = _selectedEtape();
        final List<JCheckBox> boxes = new ArrayList<>();
        for (final Epreuve epreuve : etape.getEpreuveVector()) {
            boxes.add(new JCheckBox(epreuve.getName(),
                    variante.getEpreuvesOfEtape(etape).getVector().contains(epreuve)));
        }
        if (JOptionPane.showConfirmDialog(this, boxes.toArray(),
                L10n.getString("raid_panel.variante.epreuves.title", variante, etape), JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION) {
            final EpreuveVector epreuves = new EpreuveVector();
            for (int i = 0; i < boxes.size(); i++) {
                if (boxes.get(i).isSelected()) {
                    epreuves.add(etape.getEpreuveVector().get(i));
                }
            }
            variante.setEpreuvesOfEtape(etape, epreuves);
            _fillEpreuves(null);
            _changed();
        }
    }

    /**
     * The new etape is added to the selected parcours and to the combo, then selected, which
     * refills the epreuve list.
     */
    private void _addEtape() {
        final String name = _askName("raid_panel.etape.add", _selectedParcours().getEtapeVector());
        if (name != null) {
            final Etape etape = new Etape(name);
            _selectedParcours().getEtapeVector().add(etape);
            _etapeComboBox.addItem(etape);
            _etapeComboBox.setSelectedItem(etape);
            _changed();
        }
    }

    private void _addEpreuve() {
        final JTextField nameField = new JTextField(20);
        final JCheckBox afterFinishBox = new JCheckBox(L10n.getString("raid_panel.epreuve.after_finish"));
        final Etape etape = _selectedEtape();
        // The request is queued and runs once the modal dialog is shown, so the name field gets
        // the focus.
        SwingUtilities.invokeLater(nameField::requestFocusInWindow);
        // Cancel, an empty name or a name already used in the etape returns without adding
        // anything.
        if (JOptionPane.showConfirmDialog(this, new Object[] {L10n.getString("raid_panel.name"), nameField,
                afterFinishBox}, L10n.getString("raid_panel.epreuve.add"), JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION
                || !_isFreeName(nameField.getText().trim(), etape.getEpreuveVector())) {
            return;
        }
        final Epreuve epreuve = new Epreuve(nameField.getText().trim());
        epreuve.setToBeDoneAfterFinish(afterFinishBox.isSelected());
        etape.getEpreuveVector().add(epreuve);
        // A variante choosing its own epreuves of this etape runs the new one too.
        final Variante variante = _selectedVariante();
        if (variante != null && variante.hasOwnEpreuvesOfEtape(etape)) {
            variante.getEpreuvesOfEtape(etape).add(epreuve);
        }
        // The new epreuve is selected and scrolled into view, which loads its empty balise list.
        _fillEpreuves(epreuve);
        _changed();
    }

    // A code an epreuve of the etape already holds is refused.
    private void _addBalises() {
        final Epreuve epreuve = _epreuveList.getSelectedValue();
        final Etape etape = _selectedEtape();
        // The editor's callback receives the entered codes. A code is added as a new balise of the
        // selected epreuve only if no epreuve of the etape holds it yet; otherwise it is
        // collected. Example: codes 31, 32 and 33 where 32 is already used give two new balises
        // and an error listing [32].
        final MultipleBaliseEditor editor = new MultipleBaliseEditor(SwingUtilities.getWindowAncestor(this), codes -> {
            final List<Integer> refused = new ArrayList<>();
            for (final int code : codes) {
                if (etape.getEpreuveVector().getEpreuveFromBalise(code) == null) {
                    epreuve.getBaliseVector().add(new Balise(code));
                } else {
                    refused.add(code);
                }
            }
            _epreuveChanged();
            // After the reload, the last row is selected, which is the last balise added when any
            // code was accepted.
            _baliseList.setSelectedIndex(_baliseList.getModel().getSize() - 1);
            _changed();
            if (!refused.isEmpty()) {
                _error(L10n.getString("raid_panel.balise.add.error", refused.toString()));
            }
        });
        editor.setLocationRelativeTo(this);
        editor.setVisible(true);
    }
}
