/*
 * Builds and runs the main window. The constructor sets up and loads global settings, then lays
 * out the toolbar, raid panel, three tabs and status bar and wires the menu bar. The selectors for
 * parcours, variante, etape, epreuves, balises, categorie and equipes are created here and handed
 * to the panels, so every panel reads and changes the same selection. The toolbar, the panels and
 * two menus sit in one list of StatefulComponents, and update refreshes each of them and the title
 * on the event thread. The presenter steers the window back through the public methods: list
 * refreshes, dialogs, cursor and saving or backup indicators.
 */
package fr.ixvetec.desktop;

import fr.ixvetec.IxveTec;
import fr.ixvetec.L10n;
import fr.ixvetec.LookAndFeelTheme;
import fr.ixvetec.core.SortType;
import fr.ixvetec.core.balise.Balise;
import fr.ixvetec.core.categorie.Categorie;
import fr.ixvetec.core.epreuve.Epreuve;
import fr.ixvetec.core.equipe.Equipe;
import fr.ixvetec.core.etape.Etape;
import fr.ixvetec.core.parcours.Parcours;
import fr.ixvetec.core.parcours.Variante;
import fr.ixvetec.desktop.equipe_panel.EquipePanelView;
import fr.ixvetec.desktop.file_panel.ToolbarView;
import fr.ixvetec.desktop.help_menu.HelpMenu;
import fr.ixvetec.desktop.raid_menu.RaidMenu;
import fr.ixvetec.desktop.raid_panel.RaidPanel;
import fr.ixvetec.desktop.repair_menu.RepairMenu;
import fr.ixvetec.desktop.result_panel.ResultPanelView;
import fr.ixvetec.desktop.simulation.SimulationView;
import fr.ixvetec.desktop.sportident_panel.SportIdentPanel;
import fr.ixvetec.desktop.sportident_panel.SportIdentStationState;
import fr.ixvetec.desktop.swing_ext.GComboBox;
import fr.ixvetec.desktop.swing_ext.StatefulComponent;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

// The main window; it owns the selectors the panels share.
@ExcludeFromJacocoGeneratedReport
public final class DesktopView extends JFrame {

    private static final long serialVersionUID = 1L;

    /**
     * Built during field initialisation, before the constructor body runs, so the constructor can
     * call it at once; no panel exists yet at that point.
     */
    private final transient DesktopPresenter _presenter = new DesktopPresenter(this);
    private final JComboBox<Parcours> _parcoursComboBox = new JComboBox<>();
    private final GComboBox<Variante> _varianteComboBox = new GComboBox<>();
    private final JComboBox<Etape> _etapeComboBox = new JComboBox<>();
    private final JList<Epreuve> _epreuveList = new JList<>();
    private final JList<Balise> _baliseList = new JList<>();
    private final JComboBox<Categorie> _categorieComboBox = new JComboBox<>();
    private final JList<Equipe> _equipeList = new JList<>();
    /**
     * Starts showing the stopped station state; displayStationStatus replaces the text later.
     */
    private final JLabel _statusLabel =
            new JLabel(L10n.getString("desktop.status.station", SportIdentStationState.STOPPED));
    /**
     * Kept as a field so start can hand it to the presenter once the window is visible;
     * _setJMenuBar creates it hidden.
     */
    private final JMenu _releaseMenu = new JMenu(L10n.getString("desktop.menu.release.title"));
    /**
     * Filled first with the repair menu in _setJMenuBar, then with the other six components in
     * _initializeUI; update walks it in that order.
     */
    private final List<StatefulComponent> _statefulComponents = new Vector<>();
    /**
     * These component fields stay null until _initializeUI and _setJMenuBar assign them, so
     * methods using them must not run before the constructor ends.
     */
    private ToolbarView _toolbarView;
    private RaidPanel _raidPanel;
    private RaidMenu _raidMenu;
    private EquipePanelView _equipePanel;
    private SportIdentPanel _sportIdentPanel;
    private ResultPanelView _resultPanel;
    private SortType _currentSelectedType = SortType.BY_DOSSARD;

    public DesktopView() {
        // Settings are set up and loaded before _initializeUI builds any widget.
        _presenter.initializeGlobalSettings();
        _presenter.loadGlobalSettings();
        _initializeUI();
    }

    public void start() {
        // The window is shown before the recent files are displayed and the release check runs.
        setVisible(true);
        _presenter.displayRecentRaidFiles();
        _presenter.setButtonEnabledIfNewReleaseAvailable(_releaseMenu);
    }

    DesktopPresenter getPresenter() {
        return _presenter;
    }

    public static void beep() {
        Toolkit.getDefaultToolkit().beep();
    }

    public JComboBox<Parcours> getParcoursComboBox() {
        return _parcoursComboBox;
    }

    public GComboBox<Variante> getVarianteComboBox() {
        return _varianteComboBox;
    }

    public JList<Balise> getBaliseList() {
        return _baliseList;
    }

    public JList<Equipe> getEquipeList() {
        return _equipeList;
    }

    public EquipePanelView getEquipePanel() {
        return _equipePanel;
    }

    public Parcours getSelectedParcours() {
        // Null when the combo is empty or nothing is selected.
        return (Parcours) _parcoursComboBox.getSelectedItem();
    }

    public Variante getSelectedVariante() {
        return (Variante) _varianteComboBox.getSelectedItem();
    }

    public Etape getSelectedEtape() {
        return (Etape) _etapeComboBox.getSelectedItem();
    }

    public int getSelectedEtapeIndex() {
        // Minus one when no etape is selected.
        return _etapeComboBox.getSelectedIndex();
    }

    public String getSelectedPort() {
        return _sportIdentPanel.getSelectedPort();
    }

    public SortType getCurrentSelectedType() {
        return _currentSelectedType;
    }

    public void setCurrentSelectedType(final SortType sortType) {
        _currentSelectedType = sortType;
    }

    public boolean hasEpreuve() {
        // True as soon as any etape of any parcours has an epreuve collection that is not empty;
        // false for a raid with no parcours.
        return _presenter.getRaid().getParcoursVector().getVector().stream()
                .flatMap(parcours -> parcours.getEtapeVector().stream())
                .anyMatch(etape -> etape.getEpreuveVector().isNotEmpty());
    }

    // May be called from any thread.
    public void update() {
        // Called off the event thread, the method posts itself to that thread and returns, so
        // components are only touched there.
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(this::update);
            return;
        }
        for (final StatefulComponent component : _statefulComponents) {
            component.update(_presenter);
        }
        // An empty filename leaves the title suffix empty; otherwise it appears in parentheses, as
        // " (raid.grd)".
        final String filename = _presenter.getRaid().getCurrentFilename();
        setTitle(L10n.getString("desktop.title", IxveTec.SessionLauncher.getVersion(),
                _presenter.getRaid().getRaidName(), filename.isEmpty() ? "" : " (" + filename + ")"));
    }

    public void refreshRaidPanel() {
        _raidPanel.refresh(false);
        fillCategorieComboBox();
        update();
    }

    public void refreshParcoursSelection(final int numberOfParcours) {
        // Passes true only when at least one parcours exists, whereas refreshRaidPanel always
        // passes false.
        _raidPanel.refresh(numberOfParcours > 0);
        update();
    }

    public void fillCategorieComboBox() {
        _resultPanel.fillCategorieComboBox();
    }

    // No variante selected: the equipes of the whole parcours.
    public void updateEquipeList() {
        final Parcours parcours = getSelectedParcours();
        final Variante variante = getSelectedVariante();
        // Falls back from the selected variante to the whole parcours, then to an empty list; the
        // data is copied into a new Vector, and setListData installs a new model, which fires the
        // listener set in _initializeUI and so calls update.
        final Vector<Equipe> equipes = new Vector<>(variante != null ? variante.getEquipeVector().getVector()
                : parcours != null ? parcours.getEquipeVector().getVector() : List.of());
        _equipeList.setListData(equipes);
        _equipePanel.updateEquipeTotal(equipes.size());
        _equipePanel.update(_presenter);
    }

    public void repaintEquipeList() {
        _equipeList.repaint();
    }

    public void refreshResultTable() {
        _resultPanel.refreshResultTable();
    }

    public void cleanResultTable() {
        _resultPanel.cleanTable();
    }

    public void displayRaidSummary() {
        _raidMenu.getPresenter().displayRaidSummary();
    }

    public void managePenalties() {
        _raidMenu.getPresenter().managePenalties();
    }

    public void displayMessage(final String text) {
        JOptionPane.showMessageDialog(this, text, L10n.getString("information"), JOptionPane.INFORMATION_MESSAGE);
    }

    public void displayStationStatus(final SportIdentStationState state) {
        // Posted to the event thread so the label changes there whatever thread calls.
        SwingUtilities.invokeLater(() -> _statusLabel.setText(L10n.getString("desktop.status.station", state)));
    }

    public void setEnabledEquipePuceReaderButton(final boolean value) {
        _equipePanel.setEnabledPuceReaderButton(value);
    }

    public void setReaderButtonInSportIdentPanelEnabled(final boolean value) {
        _sportIdentPanel.setReaderButtonEnabled(value);
    }

    public void showWaitAnimation() {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    }

    public void hideWaitAnimation() {
        setCursor(Cursor.getDefaultCursor());
    }

    // The saving and backup tasks run off the event thread.

    public void setSavingStateToRunning() {
        SwingUtilities.invokeLater(_toolbarView::setSavingOkState);
    }

    public void setSavingStateToNormal() {
        SwingUtilities.invokeLater(_toolbarView::setSavingNormalState);
    }

    public void setBackupStateToRunning() {
        SwingUtilities.invokeLater(_toolbarView::setBackupOkState);
    }

    public void setBackupStateToNormal() {
        SwingUtilities.invokeLater(_toolbarView::setBackupNormalState);
    }

    public int savingCurrentRaidConfirmationDialog() {
        // An unmodified raid answers NO_OPTION at once, without showing any dialog.
        if (!_presenter.isModified()) {
            return JOptionPane.NO_OPTION;
        }
        // Otherwise YES_OPTION, NO_OPTION or CANCEL_OPTION as chosen, or CLOSED_OPTION when the
        // dialog is closed.
        return JOptionPane.showConfirmDialog(this,
                L10n.getString("desktop.save_confirmation.message", _presenter.getRaid().getRaidName()),
                L10n.getString("confirmation_title"), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
    }

    public void selectAndOpenRaidFile(final String directory) {
        final JFileChooser chooser = new JFileChooser(directory);
        chooser.setFileFilter(new FileNameExtensionFilter(L10n.getString("grd_file.description"), "grd"));
        // Cancelling the chooser opens nothing.
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            _presenter.openRaidFile(chooser.getSelectedFile().getAbsolutePath());
        }
    }

    public void quit() {
        dispose();
    }

    public void cancelQuit() {
        toFront();
    }

    private void _initializeUI() {
        // The window never closes by itself: closing goes to the presenter, and only quit disposes
        // the window.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(final WindowEvent event) {
                _presenter.quit();
            }
        });
        _equipePanel = new EquipePanelView(this, _presenter, _equipeList);
        _sportIdentPanel = new SportIdentPanel(this, _presenter);
        // The same parcours, etape, epreuve and categorie selectors are shared with the result
        // panel and, for etape and epreuves, with the raid panel.
        _resultPanel = new ResultPanelView(this, _presenter, _parcoursComboBox, _epreuveList, _etapeComboBox,
                _categorieComboBox);
        _toolbarView = new ToolbarView(_presenter);
        _raidPanel = new RaidPanel(this, _presenter, _etapeComboBox, _epreuveList);
        // Must run before the stateful list is filled below, since it creates _raidMenu and adds
        // the repair menu.
        _setJMenuBar();

        final JPanel west = new JPanel(new BorderLayout());
        west.add(_toolbarView, BorderLayout.WEST);
        west.add(_raidPanel, BorderLayout.CENTER);
        final JTabbedPane tabs = new JTabbedPane();
        tabs.addTab(L10n.getString("desktop.tab.equipes"), _equipePanel);
        tabs.addTab(L10n.getString("desktop.tab.sportident"), _sportIdentPanel);
        tabs.addTab(L10n.getString("desktop.tab.results"), _resultPanel);
        add(west, BorderLayout.WEST);
        add(tabs, BorderLayout.CENTER);
        add(_statusLabel, BorderLayout.SOUTH);

        // Equipes are added, imported and deleted by replacing the list data: the menus follow.
        _equipeList.addPropertyChangeListener("model", event -> update());
        _statefulComponents.addAll(List.of(_toolbarView, _raidPanel, _raidMenu, _equipePanel, _sportIdentPanel,
                _resultPanel));
        pack();
        // Keeps the packed size unless smaller than 1200 by 750; a packed 1000 by 800 window
        // becomes 1200 by 800.
        setSize(Math.max(getWidth(), 1200), Math.max(getHeight(), 750));
        // A null component centres the window on screen.
        setLocationRelativeTo(null);
        // The first refresh and update come last, once every component is in the stateful list.
        _raidPanel.refresh(true);
        update();
    }

    private void _setJMenuBar() {
        final JMenu recentMenu = new JMenu(L10n.getString("desktop.menu.file.recent"));
        // The recent raids are listed again each time the menu opens.
        recentMenu.addChangeListener(event -> {
            // The change listener also fires when the menu closes; only the selected state
            // rebuilds it.
            if (recentMenu.isSelected()) {
                recentMenu.removeAll();
                for (final String path : _presenter.getRecentRaidFiles()) {
                    // Each item captures its own path, so it opens that file with a confirmation.
                    recentMenu.add(path).addActionListener(action -> _presenter.openRaidFileWithConfirmation(path));
                }
            }
        });
        _raidMenu = new RaidMenu(this, _presenter);
        final RepairMenu repairMenu = new RepairMenu(this, _presenter);
        // Only the repair menu joins the list here; the raid menu is added with the panels in
        // _initializeUI.
        _statefulComponents.add(repairMenu);
        _releaseMenu.setForeground(LookAndFeelTheme.WARNING_COLOR);
        _releaseMenu.setVisible(false);
        final JMenuBar menuBar = new JMenuBar();
        // Each null in this list becomes a separator in the File menu.
        menuBar.add(_menu("desktop.menu.file.title",
                _menuItem("desktop.menu.file.new", _presenter::createNewRaidWithSavingConfirmation),
                _menuItem("desktop.menu.file.open", _presenter::openRaidFile), recentMenu, null,
                _menuItem("desktop.menu.file.save", _presenter::saveCurrentRaid),
                _menuItem("desktop.menu.file.save_as", _presenter::saveAsCurrentRaid),
                _menuItem("desktop.menu.file.backup", _presenter::backupCurrentRaid), null,
                _menuItem("desktop.menu.file.quit", _presenter::quit)));
        menuBar.add(_raidMenu);
        menuBar.add(_menu("desktop.menu.settings.title",
                _menuItem("desktop.menu.settings.global", _presenter::configureGlobalSettings),
                _menuItem("desktop.menu.settings.publication", _presenter::configurePublicationSettings)));
        menuBar.add(_menu("desktop.menu.tools.title",
                _menuItem("desktop.menu.tools.time_calculator", _presenter::openTimeCalculator),
                _menuItem("desktop.menu.tools.qr_code", _presenter::openQRCodeGenerator),
                _menuItem("desktop.menu.tools.simulation", () -> {
                    // A new simulation window on each use, placed relative to the main window.
                    final SimulationView simulationView = new SimulationView(_presenter);
                    simulationView.setLocationRelativeTo(this);
                    simulationView.setVisible(true);
                })));
        menuBar.add(repairMenu);
        menuBar.add(new HelpMenu(this));
        menuBar.add(_releaseMenu);
        setJMenuBar(menuBar);
    }

    // A null item stands for a separator.
    private static JMenu _menu(final String titleKey, final JMenuItem... items) {
        final JMenu menu = new JMenu(L10n.getString(titleKey));
        for (final JMenuItem item : items) {
            if (item == null) {
                menu.addSeparator();
            } else {
                menu.add(item);
            }
        }
        return menu;
    }

    private static JMenuItem _menuItem(final String textKey, final Runnable action) {
        final JMenuItem item = new JMenuItem(L10n.getString(textKey));
        // The event itself is ignored; the action runs as is.
        item.addActionListener(event -> action.run());
        return item;
    }
}
