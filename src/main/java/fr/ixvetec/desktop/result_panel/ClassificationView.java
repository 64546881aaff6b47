/*
 * Shows result rankings for the parcours, etape or epreuve chosen in shared selectors, filtered by
 * categorie, licence and cumulative penalties. It also offers printing, CSV export, HTML
 * publication, periodic automatic export and a podium. A change of any selector, checkbox or radio
 * button rebuilds the table model through refreshResultTable, which then recomputes the button
 * states and the count of equipes still expected. update syncs the equipiers box and the categorie
 * combo with the raid and stores the presenter that the podium viewer needs. The export status
 * setters post their icon change to the event thread with invokeLater.
 */
package fr.ixvetec.desktop.result_panel;

import fr.ixvetec.L10n;
import fr.ixvetec.core.Raid;
import fr.ixvetec.core.categorie.Categorie;
import fr.ixvetec.core.categorie.CategorieVector;
import fr.ixvetec.core.epreuve.Epreuve;
import fr.ixvetec.core.equipe.Equipe;
import fr.ixvetec.core.etape.Etape;
import fr.ixvetec.core.parcours.Parcours;
import fr.ixvetec.desktop.DesktopPresenter;
import fr.ixvetec.desktop.DesktopView;
import fr.ixvetec.desktop.raid_menu.HtmlViewer;
import fr.ixvetec.desktop.swing_ext.GIconButton;
import fr.ixvetec.desktop.swing_ext.MessagePane;
import fr.ixvetec.desktop.swing_ext.StatefulComponent;
import fr.ixvetec.desktop.swing_ext.TableModelWithHeaderTooltips;
import fr.ixvetec.result.epreuve.EpreuveResult;
import fr.ixvetec.result.etape.EtapeResult;
import fr.ixvetec.result.parcours.ParcoursResult;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.print.PrinterException;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.ListModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

@ExcludeFromJacocoGeneratedReport
final class ClassificationView extends JPanel implements StatefulComponent {

    /**
     * Columns of the table model whose cell the row menu reads: the dossard for the equipe dialog,
     * and the puce for the other items.
     */
    private static final int DOSSARD_COLUMN = 1;
    private static final int PUCE_COLUMN = 4;

    private final DesktopView _desktopView;
    private final JButton _equipeArrivalStateLabel;
    private final transient ResultPanelPresenter _presenter;
    private final JComboBox<Parcours> _parcoursCombo;
    private final JList<Epreuve> _epreuvesList;
    private final JComboBox<Etape> _etapesCombo;
    private final JComboBox<Categorie> _categoriesCombo;
    // First item of the categorie combo, standing for all categories (null for the rankings).
    private final Categorie _allCategories;
    private final JTable _table = TableModelWithHeaderTooltips.createTable();
    private final JCheckBox _equipiersCheckBox = _checkBox("classification_view.equipiers");
    private final JCheckBox _cumulativePenalitesCheckBox = _checkBox("classification_view.cumulative_penalites");
    private final JCheckBox _licensedCheckBox = _checkBox("classification_view.licensed");
    private final JCheckBox _publishCheckBox = _checkBox("classification_view.publish");
    private final JButton _printButton = _button("classification_view.print", event -> _print());
    private final JButton _csvButton = _button("classification_view.csv", event -> _exportCsv());
    private final JButton _autoExportButton = _button("classification_view.auto_export.start",
            event -> _toggleAutomaticExport());
    /**
     * Automatic export frequency in seconds, from 10 to 86400 in steps of 10, 60 by default.
     */
    private final JSpinner _frequencySpinner = new JSpinner(new SpinnerNumberModel(60, 10, 86400, 10));
    private final JSpinner _podiumSizeSpinner = new JSpinner(new SpinnerNumberModel(3, 1, 20, 1));
    private final JLabel _exportStatusLabel = new JLabel();
    private final JPanel _selectionPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    private final transient Icon _successIcon = GIconButton.createIcon("success-32.png", 16);
    private final transient Icon _failureIcon = GIconButton.createIcon("error-32.png", 16);
    /**
     * Null until the first update call; _showPodium passes it to the viewer.
     */
    private transient DesktopPresenter _desktopPresenter;
    private VisualizationType _type = VisualizationType.PARCOURS;

    ClassificationView(final DesktopView desktopView, final JButton equipeArrivalStateLabel,
                       final ResultPanelPresenter presenter, final JComboBox<Parcours> parcoursCombo,
                       final JList<Epreuve> epreuvesList, final JComboBox<Etape> etapesCombo,
                       final JComboBox<Categorie> categoriesCombo) {
        super(new BorderLayout());
        _desktopView = desktopView;
        _equipeArrivalStateLabel = equipeArrivalStateLabel;
        _presenter = presenter;
        _parcoursCombo = parcoursCombo;
        _epreuvesList = epreuvesList;
        _etapesCombo = etapesCombo;
        _categoriesCombo = categoriesCombo;
        final String all = L10n.getString("classification_view.all_categories");
        // The sentinel is a Categorie of its own with the localized label in both fields; it is
        // recognised by identity, never by name.
        _allCategories = new Categorie(all, all);
        _initializeUI();
    }

    @Override
    public void update(final DesktopPresenter presenter) {
        _desktopPresenter = presenter;
        // Metal ignores the tabs' trailing component: the arrival button then joins the selection row.
        if (_equipeArrivalStateLabel.getParent().getParent() == null) {
            _equipeArrivalStateLabel.setForeground(null);
            _selectionPanel.add(_equipeArrivalStateLabel);
        }
        _equipiersCheckBox.setSelected(presenter.getRaid().isDisplayedWithEquipiers());
        // The raid settings dialog replaces the categories: the combo follows.
        final CategorieVector categories = presenter.getRaid().getCategorieVector();
        // The combo must hold the sentinel plus each categorie at the same position and as the
        // same object. Example: categories A and B match [all, A, B], but replacing them with new
        // objects A' and B' fails the identity test and refills the combo.
        boolean sameCategories = _categoriesCombo.getItemCount() == categories.size() + 1;
        for (int i = 0; sameCategories && i < categories.size(); i++) {
            sameCategories = _categoriesCombo.getItemAt(i + 1) == categories.get(i);
        }
        if (!sameCategories) {
            fillCategoriesComboBox();
        }
        _updateState();
    }

    void refreshResultTable() {
        final Raid raid = _presenter.getRaid();
        final Parcours parcours = _selectedParcours();
        final Etape etape = _selectedEtape();
        final Epreuve epreuve = _epreuvesList.getSelectedValue();
        final Object selected = _categoriesCombo.getSelectedItem();
        // The all-categories sentinel is passed on as a null categorie.
        final Categorie categorie = selected == _allCategories ? null : (Categorie) selected;
        final boolean licensed = _licensedCheckBox.isSelected();
        final boolean cumulative = _cumulativePenalitesCheckBox.isSelected();
        TableModel model = new DefaultTableModel();
        // The parcours view needs a parcours and the etape view needs a parcours and an etape; any
        // other type needs a parcours, an etape and an epreuve. When a selection is missing, the
        // table gets an empty DefaultTableModel.
        if (parcours != null && _type == VisualizationType.PARCOURS) {
            model = new ParcoursTableModel(new ParcoursResult(raid, parcours, categorie, licensed, cumulative));
        } else if (parcours != null && etape != null && _type == VisualizationType.ETAPE) {
            model = new EtapeTableModel(new EtapeResult(raid, parcours, etape, categorie, licensed, cumulative));
        } else if (parcours != null && etape != null && epreuve != null) {
            model = new EpreuveTableModel(new EpreuveResult(raid, parcours, etape, epreuve, categorie, licensed));
        }
        _table.setModel(model);
        _updateState();
    }

    void cleanTable() {
        // An empty model disables printing and CSV export, because _updateState finds no
        // DataTableModel.
        _table.setModel(new DefaultTableModel());
        _updateState();
    }

    /**
     * The sentinel goes in first, and the first item added becomes the selection. The previous
     * item is selected again only if it is still in the list; a removed categorie leaves the
     * sentinel selected.
     */
    void fillCategoriesComboBox() {
        final Object selected = _categoriesCombo.getSelectedItem();
        _categoriesCombo.removeAllItems();
        _categoriesCombo.addItem(_allCategories);
        for (final Categorie categorie : _presenter.getRaid().getCategorieVector()) {
            _categoriesCombo.addItem(categorie);
        }
        if (selected != null) {
            _categoriesCombo.setSelectedItem(selected);
        }
    }

    int getPublishingFrequencyInS() {
        return (Integer) _frequencySpinner.getValue();
    }

    boolean isCumulativePenalitesCheckBoxSelected() {
        return _cumulativePenalitesCheckBox.isSelected();
    }

    void setExportSuccess() {
        SwingUtilities.invokeLater(() -> _exportStatusLabel.setIcon(_successIcon));
    }

    void setExportFailure() {
        SwingUtilities.invokeLater(() -> _exportStatusLabel.setIcon(_failureIcon));
    }

    void setExportNormal() {
        SwingUtilities.invokeLater(() -> _exportStatusLabel.setIcon(null));
    }

    /**
     * Uses the publish and licensed checkboxes as they are now and returns the presenter's result.
     */
    boolean saveAndPublishResultsOfAllParcours() {
        return _presenter.saveAndPublishParcoursResultsSilently(_publishCheckBox.isSelected(),
                _licensedCheckBox.isSelected());
    }

    private void _initializeUI() {
        final ButtonGroup group = new ButtonGroup();
        // One radio button per visualization type, with the current type preselected; a click
        // stores the type and rebuilds the table.
        for (final VisualizationType type : VisualizationType.values()) {
            final JRadioButton radio = new JRadioButton(L10n.getString("classification_view.type." + type.name()),
                    type == _type);
            radio.addActionListener(event -> {
                _type = type;
                refreshResultTable();
            });
            group.add(radio);
            _selectionPanel.add(radio);
        }
        _selectionPanel.add(new JLabel(L10n.getString("categorie_semicolon")));
        _selectionPanel.add(_categoriesCombo);
        final JButton htmlButton = _button("classification_view.html", event -> {
            // Saving requires an existing backup directory; without one the user gets a beep and
            // an error instead.
            if (_presenter.existBackupDirectory()) {
                _presenter.saveAndPublishParcoursResults(_publishCheckBox.isSelected(), _licensedCheckBox.isSelected());
            } else {
                DesktopView.beep();
                MessagePane.showErrorMessageDialog(this, L10n.getString("desktop_presenter.error2"));
            }
        });
        // The publish checkbox takes the value returned by the publication setup.
        final JButton publicationButton = _button("classification_view.publication", event ->
                _publishCheckBox.setSelected(_presenter.configureResultPublications()));
        // A single column of four rows of equal height: selection, options, output buttons, then
        // automatic export and podium.
        final JPanel north = new JPanel(new GridLayout(0, 1));
        north.add(_selectionPanel);
        north.add(_row(_equipiersCheckBox, _cumulativePenalitesCheckBox, _licensedCheckBox));
        north.add(_row(_printButton, _csvButton, htmlButton, _publishCheckBox, publicationButton));
        north.add(_row(_autoExportButton, _frequencySpinner, new JLabel(L10n.getString("classification_view.seconds")),
                _exportStatusLabel, _button("classification_view.podium", event -> _showPodium()), _podiumSizeSpinner));
        add(north, BorderLayout.NORTH);
        add(new JScrollPane(_table), BorderLayout.CENTER);
        // The equipiers choice goes to the presenter only; the table is not rebuilt here.
        _equipiersCheckBox.addActionListener(event ->
                _presenter.setEnabledDisplayTeammate(_equipiersCheckBox.isSelected()));
        _cumulativePenalitesCheckBox.addActionListener(event -> refreshResultTable());
        _licensedCheckBox.addActionListener(event -> refreshResultTable());
        _parcoursCombo.addActionListener(event -> refreshResultTable());
        _etapesCombo.addActionListener(event -> refreshResultTable());
        _categoriesCombo.addActionListener(event -> refreshResultTable());
        _epreuvesList.addListSelectionListener(event -> refreshResultTable());
        _table.setComponentPopupMenu(_createRowMenu());
        // A right click selects the row.
        _table.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(final MouseEvent event) {
                final int row = _table.rowAtPoint(event.getPoint());
                if (row >= 0) {
                    _table.setRowSelectionInterval(row, row);
                }
            }
        });
        cleanTable();
    }

    private static JPanel _row(final Component... components) {
        final JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        for (final Component component : components) {
            panel.add(component);
        }
        return panel;
    }

    /**
     * Each item reads one cell of the selected row: the equipe item passes only the dossard, and
     * the puce items pass the parcours, the etape and the puce.
     */
    private JPopupMenu _createRowMenu() {
        final JPopupMenu menu = new JPopupMenu();
        menu.add(_rowMenuItem("classification_view.menu.equipe", DOSSARD_COLUMN,
                (parcours, etape, dossard) -> _presenter.openEquipeDialogFor(dossard)));
        menu.add(_rowMenuItem("classification_view.menu.puce_results", PUCE_COLUMN,
                _presenter::displaySPORTIdentResults));
        menu.add(_rowMenuItem("classification_view.menu.reduced", PUCE_COLUMN, _presenter::displayReduceResults));
        menu.add(_rowMenuItem("classification_view.menu.complete", PUCE_COLUMN, _presenter::displayCompleteResults));
        return menu;
    }

    private interface RowAction {
        void run(Parcours parcours, Etape etape, String cell);
    }

    /**
     * Does nothing when no row is selected; the cell is turned into text with String.valueOf, so a
     * null cell arrives as "null".
     */
    private JMenuItem _rowMenuItem(final String key, final int column, final RowAction action) {
        final JMenuItem item = new JMenuItem(L10n.getString(key));
        item.addActionListener(event -> {
            final int row = _table.getSelectedRow();
            if (row >= 0) {
                action.run(_selectedParcours(), _selectedEtape(), String.valueOf(_table.getModel().getValueAt(row,
                        column)));
            }
        });
        return item;
    }

    private Parcours _selectedParcours() {
        return (Parcours) _parcoursCombo.getSelectedItem();
    }

    private Etape _selectedEtape() {
        return (Etape) _etapesCombo.getSelectedItem();
    }

    private void _print() {
        try {
            // The categorie combo's item is passed as it is, the all-categories sentinel included,
            // unlike in refreshResultTable.
            _presenter.printResults(_table, _type, _selectedParcours(), (Categorie) _categoriesCombo.getSelectedItem(),
                    _selectedEtape(), _epreuvesList.getSelectedValue());
        } catch (final PrinterException e) {
            DesktopView.beep();
            MessagePane.showErrorMessageDialog(_desktopView, L10n.getString("classification_view.print.error",
                    e.getMessage()));
        }
    }

    private void _exportCsv() {
        // The chooser opens in the current raid folder, and the chosen file's location is
        // remembered after the export.
        final JFileChooser chooser = new JFileChooser(_presenter.getCurrentRaidFolderPath());
        if (chooser.showSaveDialog(_desktopView) == JFileChooser.APPROVE_OPTION) {
            final File file = chooser.getSelectedFile();
            _presenter.exportResultAsCSV(file.getAbsolutePath(), _table, _type, _equipiersCheckBox.isSelected());
            _presenter.setLastOpenedDirectory(file);
        }
    }

    private void _toggleAutomaticExport() {
        // The presenter toggles the export and reports whether it now runs; the button text
        // follows, and stopping clears the status icon.
        final boolean running = _presenter.runOrStopAutomaticExportResultsAsHtml();
        _autoExportButton.setText(L10n.getString(running ? "classification_view.auto_export.stop"
                : "classification_view.auto_export.start"));
        if (!running) {
            setExportNormal();
        }
    }

    private void _showPodium() {
        final String html = _presenter.exportPodiumAsHtml((Integer) _podiumSizeSpinner.getValue(),
                _licensedCheckBox.isSelected());
        final HtmlViewer viewer = new HtmlViewer(_desktopPresenter, L10n.getString("classification_view.podium"), html);
        viewer.setLocationRelativeTo(_desktopView);
        viewer.setVisible(true);
    }

    /**
     * Print needs a ranking model plus a selected etape, epreuve and categorie, while CSV export
     * needs only the model. Expected equipes are those in the desktop's equipe list that have not
     * arrived for the selected parcours and etape and are neither absent nor unclassified.
     * Example: five equipes, two arrived and one absent gives 2, so the label is shown; 0 hides
     * it.
     */
    private void _updateState() {
        final Parcours parcours = _selectedParcours();
        final Etape etape = _selectedEtape();
        final boolean hasRanking = _table.getModel() instanceof DataTableModel;
        _printButton.setEnabled(hasRanking && etape != null && _epreuvesList.getSelectedValue() != null
                && _categoriesCombo.getSelectedItem() != null);
        _csvButton.setEnabled(hasRanking);
        int expected = 0;
        if (parcours != null && etape != null) {
            final ListModel<Equipe> equipes = _desktopView.getEquipeList().getModel();
            for (int i = 0; i < equipes.getSize(); i++) {
                final Equipe equipe = equipes.getElementAt(i);
                if (!equipe.isArrived(parcours, etape) && !equipe.isAbsent() && !equipe.isNotClassified()) {
                    expected++;
                }
            }
        }
        _equipeArrivalStateLabel.setText(L10n.getString("classification_view.expected", expected));
        _equipeArrivalStateLabel.setVisible(expected > 0);
    }

    private static JCheckBox _checkBox(final String key) {
        return new JCheckBox(L10n.getString(key));
    }

    private static JButton _button(final String key, final ActionListener action) {
        final JButton button = new JButton(L10n.getString(key));
        button.addActionListener(action);
        return button;
    }
}
