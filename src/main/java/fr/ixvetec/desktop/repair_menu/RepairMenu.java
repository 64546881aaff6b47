/*
 * Builds the Repair menu: one troubleshooting help item and three items that change balises. Each
 * item forwards its action to a RepairMenuPresenter created from the desktop presenter and view.
 * As a StatefulComponent the menu is refreshed through update, which enables the three balise
 * items only while the desktop presenter has an epreuve. The help item is never disabled.
 */
package fr.ixvetec.desktop.repair_menu;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.DesktopPresenter;
import fr.ixvetec.desktop.DesktopView;
import fr.ixvetec.desktop.swing_ext.StatefulComponent;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.event.KeyEvent;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

@ExcludeFromJacocoGeneratedReport
public final class RepairMenu extends JMenu implements StatefulComponent {

    /**
     * Holds every menu action. Marked transient, so Java serialization of the Swing menu skips it.
     */
    private final transient RepairMenuPresenter _presenter;
    /**
     * The three balise items are kept in fields only so that update can toggle them after
     * construction.
     */
    private JMenuItem _replaceBaliseMenuItem;
    private JMenuItem _swapTwoBalisesMenuItem;
    private JMenuItem _neutralizeBaliseMenuItem;

    public RepairMenu(final DesktopView desktopView, final DesktopPresenter presenter) {
        super(L10n.getString("desktop.menu.repair.title"));
        _presenter = new RepairMenuPresenter(presenter, desktopView);
        _initializeUI();
    }

    @Override
    public void update(DesktopPresenter presenter) {
        // All three items follow the same rule and are toggled together on each update call.
        _replaceBaliseMenuItem.setEnabled(presenter.hasEpreuve());
        _swapTwoBalisesMenuItem.setEnabled(presenter.hasEpreuve());
        _neutralizeBaliseMenuItem.setEnabled(presenter.hasEpreuve());
    }

    private void _initializeUI() {
        // The help item is not kept in a field, so update never touches it.
        add(_createMenuItemTroubleshootingHelp());

        addSeparator();

        _replaceBaliseMenuItem = _createMenuReplaceBalise();
        add(_replaceBaliseMenuItem);

        _swapTwoBalisesMenuItem = _createMenuSwapTwoBalises();
        add(_swapTwoBalisesMenuItem);

        _neutralizeBaliseMenuItem = _createMenuNeutralizeBalises();
        add(_neutralizeBaliseMenuItem);
    }

    private JMenuItem _createMenuItemTroubleshootingHelp() {
        final JMenuItem menuItem = new JMenuItem(L10n.getString("desktop.menu.repair.troubleshooting.item"));
        // F2 with no modifier triggers this item as a keyboard accelerator.
        menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0));
        menuItem.addActionListener(event -> _presenter.displayTroubleshootingHelp());
        return menuItem;
    }

    private JMenuItem _createMenuReplaceBalise() {
        final JMenuItem menuItem = new JMenuItem(L10n.getString("desktop.menu.repair.replace_balise"));
        menuItem.addActionListener(
                event -> _presenter.replaceBalises());
        return menuItem;
    }

    private JMenuItem _createMenuSwapTwoBalises() {
        JMenuItem menuItem = new JMenuItem(L10n.getString("desktop.menu.repair.swap_two_balises"));
        menuItem.addActionListener(event -> _presenter.swapTwoBalises());
        return menuItem;
    }

    private JMenuItem _createMenuNeutralizeBalises() {
        JMenuItem menuItem = new JMenuItem(L10n.getString("desktop.menu.repair.neutralize_balise"));
        menuItem.addActionListener(event -> _presenter.neutralizeBalise());
        return menuItem;
    }
}
