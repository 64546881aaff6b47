package fr.ixvetec.desktop.swing_ext;

import fr.ixvetec.desktop.DesktopPresenter;

/**
 * A component that refreshes its state from the desktop presenter.
 */
public interface StatefulComponent {
    void update(DesktopPresenter presenter);
}
