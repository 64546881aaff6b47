/*
 * Builds the raid menu: a summary item, a team search item with a Ctrl+F shortcut, a penalty item,
 * a SportIdent results submenu of five items and, after a separator, a settings item. Each item's
 * action only forwards to a RaidMenuPresenter that the constructor creates from the desktop
 * presenter and view. Items whose availability depends on the raid's data are kept in fields so
 * that update can enable or disable them. The settings item is not kept and stays enabled.
 */
package fr.ixvetec.desktop.raid_menu;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.DesktopPresenter;
import fr.ixvetec.desktop.DesktopView;
import fr.ixvetec.desktop.swing_ext.StatefulComponent;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;

@ExcludeFromJacocoGeneratedReport
public final class RaidMenu extends JMenu implements StatefulComponent {

    /**
     * Created by the constructor and owned by this menu; transient so that Java serialization of
     * the Swing component leaves it out.
     */
    private final transient RaidMenuPresenter _presenter;
    /**
     * These fields are all assigned while the constructor builds the menu, so they are set before
     * any outside call to update.
     */
    private JMenuItem _summaryMenuItem;
    private JMenuItem _searchEquipeMenuItem;
    private JMenuItem _penalitesMenuItem;
    private JMenuItem _resultManagementMenuItem;
    private JMenuItem _exportResultMenuItem;
    private JMenuItem _importResultMenuItem;
    private JMenuItem _importVikazimutResultsMenuItem;
    private JMenuItem _importResultFromLogFileMenuItem;

    /**
     * The label comes from a localized resource key; the view and presenter are passed only to the
     * new RaidMenuPresenter.
     */
    public RaidMenu(DesktopView desktopView, DesktopPresenter presenter) {
        super(L10n.getString("desktop.menu.raid.title"));
        _presenter = new RaidMenuPresenter(presenter, desktopView);
        _initializeUI();
    }

    public RaidMenuPresenter getPresenter() {
        return _presenter;
    }

    /**
     * Recomputes each stored item's enabled state from the raid the given presenter holds now, so
     * it must be called again after the raid's parcours, SportIdent results or teams change.
     * Example: a raid with teams but no results enables search, penalties and CSV import, while
     * result management and export stay greyed out.
     */
    @Override
    public void update(DesktopPresenter presenter) {
        _summaryMenuItem.setEnabled(presenter.getRaid().getParcoursVector().isNotEmpty());
        boolean isPuceResultVectorNotEmpty = presenter.getRaid().getPuceResultVector().isNotEmpty();
        _resultManagementMenuItem.setEnabled(isPuceResultVectorNotEmpty);
        _exportResultMenuItem.setEnabled(isPuceResultVectorNotEmpty);
        boolean isEquipeVectorNotEmpty = !presenter.getRaid().getEquipeVector().isEmpty();
        _searchEquipeMenuItem.setEnabled(isEquipeVectorNotEmpty);
        _penalitesMenuItem.setEnabled(isEquipeVectorNotEmpty);
        // CSV result import depends on teams existing, not on results already existing, while the
        // Vikazimut and log imports below depend on parcours.
        _importResultMenuItem.setEnabled(isEquipeVectorNotEmpty);
        _importVikazimutResultsMenuItem.setEnabled(presenter.getRaid().getParcoursVector().isNotEmpty());
        _importResultFromLogFileMenuItem.setEnabled(presenter.getRaid().getParcoursVector().isNotEmpty());
    }

    /**
     * The order of the add calls is the order shown in the menu; the separator sets the settings
     * item apart.
     */
    private void _initializeUI() {
        add(_createMenuItemDisplayParcoursInBrowser());
        add(_createMenuEquipeSearch());
        add(_createMenuItemPenalty());
        add(_createMenuSportIdentResults());
        add(new JSeparator());
        add(_createMenuItemRaidConfiguration());
    }

    private JMenuItem _createMenuItemDisplayParcoursInBrowser() {
        _summaryMenuItem = new JMenuItem(L10n.getString("desktop.menu.raid.summary.menuitem"));
        _summaryMenuItem.addActionListener(action -> _presenter.displayRaidSummary());
        return _summaryMenuItem;
    }

    private JMenuItem _createMenuEquipeSearch() {
        _searchEquipeMenuItem = new JMenuItem(L10n.getString("desktop.menu.raid.search.equipe"));
        // Ctrl+F triggers the search even while the menu is closed, but Swing ignores it while
        // update keeps the item disabled for lack of teams.
        _searchEquipeMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_DOWN_MASK));
        _searchEquipeMenuItem.addActionListener(event -> _presenter.searchEquipe());
        return _searchEquipeMenuItem;
    }

    private JMenuItem _createMenuItemPenalty() {
        _penalitesMenuItem = new JMenuItem(L10n.getString("desktop.menu.raid.penalty"));
        _penalitesMenuItem.addActionListener(event -> _presenter.managePenalties());
        return _penalitesMenuItem;
    }

    /**
     * The submenu itself is never disabled; each of its five items is stored in a field as it is
     * created so that update can gate it on its own.
     */
    private JMenu _createMenuSportIdentResults() {
        var resultMenu = new JMenu(L10n.getString("desktop.menu.raid.sportident"));

        // Manage results
        _resultManagementMenuItem = _createMenuItemManageResults();
        resultMenu.add(_resultManagementMenuItem);

        _exportResultMenuItem = _createMenuItemExportResultToCsvFile();
        resultMenu.add(_exportResultMenuItem);

        _importResultMenuItem = _createMenuImportResultFromCsvFile();
        resultMenu.add(_importResultMenuItem);

        _importVikazimutResultsMenuItem = _createMenuImportVikazimutResults();
        resultMenu.add(_importVikazimutResultsMenuItem);

        _importResultFromLogFileMenuItem = _createMenuImportResultsFromLogFile();
        resultMenu.add(_importResultFromLogFileMenuItem);
        return resultMenu;
    }

    private JMenuItem _createMenuItemManageResults() {
        JMenuItem menuItem = new JMenuItem(L10n.getString("desktop.menu.sportident.manage"));
        menuItem.addActionListener(event -> _presenter.managePuceResults());
        return menuItem;
    }

    private JMenuItem _createMenuItemExportResultToCsvFile() {
        JMenuItem menuItem = new JMenuItem(L10n.getString("desktop.menu.sportident.export-csv"));
        menuItem.addActionListener(event -> _presenter.exportResultToCsvFile());
        return menuItem;
    }

    private JMenuItem _createMenuImportResultFromCsvFile() {
        var menuItem = new JMenuItem(L10n.getString("desktop.menu.sportident.import-csv"));
        menuItem.addActionListener(action -> _presenter.importResultFromCsvFile());
        return menuItem;
    }

    private JMenuItem _createMenuImportVikazimutResults() {
        var menuItem = new JMenuItem(L10n.getString("desktop.menu.sportident.import-vikazimut"));
        menuItem.addActionListener(action -> _presenter.importVikazimutResults());
        return menuItem;
    }

    private JMenuItem _createMenuImportResultsFromLogFile() {
        var menuItem = new JMenuItem(L10n.getString("desktop.menu.sportident.import-log"));
        menuItem.addActionListener(action -> _presenter.importResultsFromLogFile());
        return menuItem;
    }

    private JMenuItem _createMenuItemRaidConfiguration() {
        JMenuItem menuItem = new JMenuItem(L10n.getString("desktop.menu.raid.settings"));
        menuItem.addActionListener(event -> _presenter.configureRaid());
        return menuItem;
    }
}
