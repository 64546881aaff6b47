/*
 * Main simulation window: builds a SimulationPresenter around its parcours and etape combo boxes
 * and its equipe list. It then lays out the selection bar, the equipe list, an HTML result pane, a
 * ranking table and a row of action buttons. Each button is registered with a condition, and
 * updateButtonState re-evaluates every condition after any button action, parcours or etape
 * change, or equipe selection. updateResultView and refreshClassificationTable redraw the result
 * pane and the ranking table from presenter data.
 */
package fr.ixvetec.desktop.simulation;

import fr.ixvetec.L10n;
import fr.ixvetec.core.categorie.Categorie;
import fr.ixvetec.core.equipe.Equipe;
import fr.ixvetec.core.etape.Etape;
import fr.ixvetec.core.parcours.Parcours;
import fr.ixvetec.desktop.DesktopPresenter;
import fr.ixvetec.desktop.result_panel.EtapeTableModel;
import fr.ixvetec.desktop.result_panel.ParcoursTableModel;
import fr.ixvetec.desktop.swing_ext.TableModelWithHeaderTooltips;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

@ExcludeFromJacocoGeneratedReport
public final class SimulationView extends JFrame {
    private static final long serialVersionUID = 1L;

    private final transient SimulationPresenter _presenter;
    private final JComboBox<Parcours> _parcoursComboBox = new JComboBox<>();
    private final JComboBox<Etape> _etapeComboBox = new JComboBox<>();
    private final JComboBox<Categorie> _categorieComboBox = new JComboBox<>();
    private final JList<Equipe> _equipeList = new JList<>();
    private final JEditorPane _resultPane = new JEditorPane("text/html", "");
    private final JTable _table = TableModelWithHeaderTooltips.createTable();
    private final JCheckBox _parcoursRankingBox = new JCheckBox(L10n.getString("simulator.ranking.parcours"));
    private final JPanel _buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    /**
     * The enabling condition of each button, filled by _createButton.
     */
    private final Map<JButton, BooleanSupplier> _buttonStates = new HashMap<>();

    public SimulationView(final DesktopPresenter desktopPresenter) {
        super(L10n.getString("simulator.title"));
        // The presenter is made first because the models below come from it; it reads selections
        // straight from the combo boxes and list it is given.
        _presenter = new SimulationPresenter(this, desktopPresenter, _parcoursComboBox, _etapeComboBox, _equipeList);
        // The model is set before _initializeUI adds the listener, so no selection event fires
        // here, and selectParcours is called explicitly below.
        _parcoursComboBox.setModel(new DefaultComboBoxModel<>(_presenter.getParcoursVector().getVector()));
        // The leading null entry stands for all categories; the renderer set in
        // _createRankingPanel gives it a label.
        _categorieComboBox.addItem(null);
        _presenter.getCategorieVector().forEach(_categorieComboBox::addItem);
        _initializeUI();
        _presenter.selectParcours();
        // Runs after _initializeUI so that every button is already in _buttonStates.
        updateButtonState();
    }

    void updateResultView(final String html) {
        _resultPane.setText(html == null ? "" : html);
        // Moving the caret to the start makes the pane show the top of the new result.
        _resultPane.setCaretPosition(0);
    }

    void refreshClassificationTable() {
        // Shows the parcours ranking when the box is checked and a parcours is selected, the etape
        // ranking when the box is unchecked and an etape is selected, and an empty table
        // otherwise.
        if (_parcoursRankingBox.isSelected() && _parcoursComboBox.getSelectedIndex() > -1) {
            _table.setModel(new ParcoursTableModel(_presenter.createParcoursResult(_categorieComboBox)));
        } else if (!_parcoursRankingBox.isSelected() && _presenter.isEtapeSelected()) {
            _table.setModel(new EtapeTableModel(_presenter.createEtapeResult(_categorieComboBox)));
        } else {
            _table.setModel(new DefaultTableModel());
        }
    }

    void updateButtonState() {
        _buttonStates.forEach((button, enabled) -> button.setEnabled(enabled.getAsBoolean()));
    }

    private void _initializeUI() {
        final JPanel selection = new JPanel(new FlowLayout(FlowLayout.LEFT));
        selection.add(new JLabel(L10n.getString("parcours_semicolon")));
        selection.add(_parcoursComboBox);
        selection.add(new JLabel(L10n.getString("etape_semicolon")));
        selection.add(_etapeComboBox);
        _parcoursComboBox.addActionListener(event -> {
            _presenter.selectParcours();
            updateButtonState();
        });
        // An etape change redraws both the selected equipe's result and the ranking.
        _etapeComboBox.addActionListener(event -> {
            _presenter.updateResult();
            _presenter.refreshResultTable();
            updateButtonState();
        });
        // Edit and delete need both an etape and an equipe selected.
        final BooleanSupplier equipeSelected = () -> _presenter.isEtapeSelected() && _presenter.isEquipeSelected();
        _createButton("simulator.random", _presenter::addRandomResults, _presenter::isEtapeSelected);
        _createButton("simulator.prescribed", _presenter::addPresetResults, _presenter::isEtapeSelected);
        _createButton("simulator.edit", _presenter::editResult, equipeSelected);
        _createButton("simulator.delete", _presenter::deleteResult, equipeSelected);
        _createButton("simulator.clear", _presenter::clearResultsForCurrentParcours, _presenter::isNotEmptyEquipeList);
        _createButton("simulator.save", _presenter::saveResult, _presenter::isNotEmptyEquipeList);
        // Loading is always available.
        _createButton("simulator.load", _presenter::loadResult, () -> true);

        _equipeList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        _equipeList.addListSelectionListener(event -> {
            // Waits for the selection to settle, so the result is redrawn once per change.
            if (!event.getValueIsAdjusting()) {
                _presenter.updateResult();
                updateButtonState();
            }
        });
        _equipeList.setFixedCellWidth(200);
        _resultPane.setEditable(false);
        final JSplitPane center = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(_resultPane),
                _createRankingPanel());
        center.setDividerLocation(250);

        add(selection, BorderLayout.NORTH);
        add(new JScrollPane(_equipeList), BorderLayout.WEST);
        add(center, BorderLayout.CENTER);
        add(_buttonPanel, BorderLayout.SOUTH);
        setSize(1150, 700);
    }

    /**
     * Every click runs the action and then refreshes all button states, since an action may change
     * what is selected or listed.
     */
    private void _createButton(final String key, final Runnable action, final BooleanSupplier enabled) {
        final JButton button = new JButton(L10n.getString(key));
        button.addActionListener(event -> {
            action.run();
            updateButtonState();
        });
        _buttonPanel.add(button);
        _buttonStates.put(button, enabled);
    }

    private JPanel _createRankingPanel() {
        _parcoursRankingBox.addActionListener(event -> _presenter.refreshResultTable());
        _categorieComboBox.addActionListener(event -> _presenter.refreshResultTable());
        final DefaultListCellRenderer renderer = new DefaultListCellRenderer();
        // Renders the null entry with the all-categories label and every other value as the
        // default renderer does.
        _categorieComboBox.setRenderer((list, value, index, selected, focused) -> renderer.getListCellRendererComponent(
                list, value == null ? L10n.getString("simulator.all_categories") : value, index, selected, focused));

        final JPanel choices = new JPanel(new FlowLayout(FlowLayout.LEFT));
        choices.add(_parcoursRankingBox);
        choices.add(new JLabel(L10n.getString("categorie_semicolon")));
        choices.add(_categorieComboBox);
        final JPanel panel = new JPanel(new BorderLayout());
        panel.add(choices, BorderLayout.NORTH);
        panel.add(new JScrollPane(_table), BorderLayout.CENTER);
        return panel;
    }
}
