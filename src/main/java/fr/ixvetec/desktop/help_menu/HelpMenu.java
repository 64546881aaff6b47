/*
 * Builds the help menu with entries for the user manual, the checklist and the about dialog, with
 * a separator before the last one. Each entry hands the desktop view to a HelpPresenter, which
 * uses it as the parent for error messages or the dialog.
 */
package fr.ixvetec.desktop.help_menu;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.DesktopView;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.event.KeyEvent;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;

/**
 * Menu help.
 */
@ExcludeFromJacocoGeneratedReport
public final class HelpMenu extends JMenu {
    /**
     * One presenter serves the menu for its whole lifetime, and it holds no state.
     */
    private final transient HelpPresenter _presenter = new HelpPresenter();
    private final DesktopView _desktopView;

    public HelpMenu(DesktopView desktopView) {
        super(L10n.getString("help_menu.help.title"));
        _desktopView = desktopView;
        add(_createMenuItemHelp());
        add(_createMenuItemCheckListHelp());
        add(new JSeparator());
        add(_createMenuItemAbout());
    }

    private JMenuItem _createMenuItemHelp() {
        JMenuItem menuItem = new JMenuItem(L10n.getString("help_menu.help.item"));
        // F1 opens the manual without opening the menu first.
        menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
        menuItem.addActionListener(e -> _presenter.displayHelp(_desktopView));
        return menuItem;
    }

    private JMenuItem _createMenuItemCheckListHelp() {
        JMenuItem menuItem = new JMenuItem(L10n.getString("help_menu.checklist.item"));
        menuItem.addActionListener(e -> _presenter.displayChecklistHelp(_desktopView));
        return menuItem;
    }

    private JMenuItem _createMenuItemAbout() {
        JMenuItem menuItem = new JMenuItem(L10n.getString("help_menu.about.item"));
        menuItem.addActionListener(e -> _presenter.displayAbout(_desktopView));
        return menuItem;
    }
}
