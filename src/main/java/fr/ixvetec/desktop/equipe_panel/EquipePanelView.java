/*
 * Shows the raid's equipe list in the centre, a column of action buttons on the west and a total
 * label below. Each button forwards to an EquipePanelPresenter created in the constructor, passing
 * the list's current selection where the action needs it. update(DesktopPresenter) recomputes
 * which buttons are enabled from several inputs: whether parcours exist, the list selection, the
 * selected etape, whether equipes exist and the reader state. It runs on every selection change
 * and after the reader button is used. Public methods let other code set the reader button's label
 * and tooltip, the total, and the reader-allowed flag.
 */
package fr.ixvetec.desktop.equipe_panel;

import fr.ixvetec.L10n;
import fr.ixvetec.core.equipe.Equipe;
import fr.ixvetec.desktop.DesktopPresenter;
import fr.ixvetec.desktop.DesktopView;
import fr.ixvetec.desktop.swing_ext.GFileSaver;
import fr.ixvetec.desktop.swing_ext.StatefulComponent;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

@ExcludeFromJacocoGeneratedReport
public final class EquipePanelView extends JPanel implements StatefulComponent {

    private static final long serialVersionUID = 1L;

    private final transient EquipePanelPresenter _presenter;
    private final transient DesktopPresenter _desktopPresenter;
    private final JList<Equipe> _equipeList;
    private final JLabel _totalLabel = new JLabel();
    /**
     * Assigned once in _initializeUI. update and the changeStateTo methods dereference these, so
     * they must not run before _initializeUI.
     */
    private JButton _addButton;
    private JButton _editButton;
    private JButton _deleteButton;
    private JButton _sortButton;
    private JButton _renumberButton;
    private JButton _moveButton;
    private JButton _importButton;
    private JButton _readerButton;
    private JButton _resultsButton;
    /**
     * When false, the reader button stays disabled whatever else update finds.
     */
    private boolean _readerAllowed = true;

    public EquipePanelView(final DesktopView desktopView, final DesktopPresenter desktopPresenter,
                           final JList<Equipe> equipeList) {
        _desktopPresenter = desktopPresenter;
        _equipeList = equipeList;
        _presenter = new EquipePanelPresenter(this, desktopPresenter, desktopView, equipeList);
        // changeStateToStart uses _readerButton, which _initializeUI creates, so this order is
        // required. update is not called here, so the buttons keep Swing's default enabled state
        // until the first selection change or explicit update.
        _initializeUI();
        changeStateToStart();
        updateEquipeTotal(0);
    }

    private void _initializeUI() {
        setLayout(new BorderLayout(5, 5));
        setBorder(new EmptyBorder(5, 5, 5, 5));
        final JPanel buttons = new JPanel(new GridLayout(0, 1, 0, 3));
        _addButton = _createButton(buttons, "equipe_panel.add", e -> _presenter.addEquipe());
        _editButton = _createButton(buttons, "equipe_panel.edit", e -> editEquipe(_equipeList.getSelectedValue()));
        _deleteButton = _createButton(buttons, "equipe_panel.delete",
                e -> _presenter.deleteCurrentSelectedEquipes(_equipeList.getSelectedValuesList()));
        // Search and export are not stored because update never touches them, so they stay
        // enabled.
        _createButton(buttons, "equipe_panel.search", e -> searchEquipe());
        _sortButton = _createButton(buttons, "equipe_panel.sort", e -> _presenter.sortEquipes());
        _renumberButton = _createButton(buttons, "equipe_panel.renumber", e -> _presenter.renumberAllDossards());
        _moveButton = _createButton(buttons, "equipe_panel.move",
                e -> _presenter.moveEquipesToAnotherParcours(_equipeList.getSelectedValuesList()));
        // After the import, the desktop presenter is asked to update the equipes so the list shows
        // the imported equipes.
        _importButton = _createButton(buttons, "equipe_panel.import", e -> {
            _presenter.importEquipesFromCSV();
            _desktopPresenter.updateEquipes();
        });
        _createButton(buttons, "equipe_panel.export", e -> _exportEquipes());
        _readerButton = _createButton(buttons, "equipe_panel.reader.start", e -> {
            // update runs right after so the reader button is re-evaluated against the new reader
            // state.
            _presenter.activateSportIdentReader();
            update(_desktopPresenter);
        });
        _resultsButton = _createButton(buttons, "equipe_panel.results",
                e -> _presenter.displaySportIdentPuceResults(_equipeList.getSelectedValue()));
        final JPanel west = new JPanel(new BorderLayout());
        west.add(buttons, BorderLayout.NORTH);
        add(west, BorderLayout.WEST);

        // DefaultListCellRenderer resets the font to the list's font on every call to super, so
        // the bold font set for one row does not carry over to the next rows.
        _equipeList.setCellRenderer(new DefaultListCellRenderer() {
            private static final long serialVersionUID = 1L;

            @Override
            public Component getListCellRendererComponent(final JList<?> list, final Object value, final int index,
                                                          final boolean isSelected, final boolean cellHasFocus) {
                super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                // Equipes with a result on the selected etape stand out.
                if (_presenter.hasResult((Equipe) value)) {
                    setFont(getFont().deriveFont(Font.BOLD));
                }
                return this;
            }
        });
        // Every selection event, including intermediate adjusting ones, re-runs update.
        _equipeList.addListSelectionListener(e -> update(_desktopPresenter));
        _equipeList.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(final MouseEvent event) {
                // Only a double click with a selected equipe opens the editor, so editEquipe is
                // never given null from here.
                if (event.getClickCount() == 2 && _equipeList.getSelectedValue() != null) {
                    editEquipe(_equipeList.getSelectedValue());
                }
            }
        });
        add(new JScrollPane(_equipeList), BorderLayout.CENTER);
        add(_totalLabel, BorderLayout.SOUTH);
    }

    /**
     * Each button is added to the panel in call order, so the one-column GridLayout stacks them
     * top to bottom in the order of the calls in _initializeUI.
     */
    private static JButton _createButton(final JPanel panel, final String key, final ActionListener action) {
        final JButton button = new JButton(L10n.getString(key));
        button.addActionListener(action);
        panel.add(button);
        return button;
    }

    private void _exportEquipes() {
        final File file = GFileSaver.chooseFile(this, _presenter.getCurrentRaidFolderPath(), "csv");
        // A null file means none was chosen, and nothing is exported.
        if (file != null) {
            _presenter.setLastOpenDirectory(file);
            _presenter.exportEquipesAsCsv(file.getAbsolutePath());
        }
    }

    @Override
    public void update(final DesktopPresenter presenter) {
        final boolean hasParcours = presenter.hasParcours();
        final boolean hasSelection = !_equipeList.isSelectionEmpty();
        _addButton.setEnabled(hasParcours);
        _editButton.setEnabled(hasSelection);
        _deleteButton.setEnabled(hasSelection);
        _moveButton.setEnabled(hasSelection);
        // Needs exactly one selected equipe and a selected etape. For example, two selected rows
        // keep it disabled even when an etape is chosen.
        _resultsButton.setEnabled(_equipeList.getSelectedIndices().length == 1 && presenter.getSelectedEtape() != null);
        _sortButton.setEnabled(_presenter.hasEquipes());
        _renumberButton.setEnabled(_presenter.hasEquipes());
        _importButton.setEnabled(hasParcours);
        // For example: reader running and no parcours gives enabled; reader stopped and no
        // parcours gives disabled; _readerAllowed false gives disabled in every case.
        _readerButton.setEnabled(_readerAllowed && (_presenter.isSportIdentReaderRunning() || hasParcours));
    }

    public void setEnabledPuceReaderButton(final boolean enabled) {
        // The flag is stored first so that the update call below uses it at once.
        _readerAllowed = enabled;
        update(_desktopPresenter);
    }

    public void updateEquipeTotal(final int numberOfEquipes) {
        _totalLabel.setText(L10n.getString("equipe_panel.total", numberOfEquipes));
    }

    public void changeStateToStart() {
        // Only the text and tooltip change here; whether the button is enabled is left to update.
        _readerButton.setText(L10n.getString("equipe_panel.reader.start"));
        _readerButton.setToolTipText(L10n.getString("equipe_panel.reader.start.tooltip"));
    }

    public void changeStateToWaitForInitialization() {
        _readerButton.setText(L10n.getString("equipe_panel.reader.stop"));
        _readerButton.setToolTipText(L10n.getString("equipe_panel.reader.wait.tooltip"));
    }

    public void searchEquipe() {
        _presenter.searchEquipe();
    }

    public void editEquipe(final Equipe equipe) {
        _presenter.editEquipe(equipe);
    }
}
