/*
 * Announces a newer version and shows its download address in a read-only field; Validate opens
 * that address in the system browser and closes the dialog, and Cancel just closes it.
 */
package fr.ixvetec.release;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.DesktopPresenter;
import fr.ixvetec.desktop.DesktopView;
import fr.ixvetec.desktop.swing_ext.GDialog;
import fr.ixvetec.desktop.swing_ext.MessagePane;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Tells that a newer version is out; Validate opens its download address in the browser.
 */
@ExcludeFromJacocoGeneratedReport
public final class ReleaseDialog extends GDialog {

    /**
     * Resolved at construction from the tarball name that ReleaseServerGateway last found, so that
     * lookup has to run first.
     */
    private final URI _downloadUri = ReleaseServerGateway.getDownloadUri();

    public ReleaseDialog(final DesktopPresenter presenter, final String version) {
        super(presenter.getFrame());
        setTitle(L10n.getString("release_dialog.title"));
        final JTextField address = new JTextField(_downloadUri.toString());
        address.setEditable(false);
        final JPanel content = new JPanel(new BorderLayout(5, 5));
        content.add(new JLabel(L10n.getString("release_dialog.message", version)), BorderLayout.NORTH);
        content.add(address, BorderLayout.CENTER);
        setContent(content, this::_browse);
    }

    private void _browse() {
        try {
            Desktop.getDesktop().browse(_downloadUri);
            // The dialog closes only once the browser was launched.
            dispose();
        } catch (final IOException | RuntimeException e) {
            DesktopView.beep();
            MessagePane.showErrorMessageDialog(this, L10n.getString("release_dialog.error", e.getMessage()));
        }
    }
}
