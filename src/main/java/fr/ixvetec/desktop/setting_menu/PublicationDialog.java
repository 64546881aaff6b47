/*
 * Dialog for the SFTP publication settings, prefilled from the presenter's global settings. On
 * validation the port must parse as an integer. The new PublicationSettings then go to the
 * onValidate callback, and the presenter's global settings are saved to the settings file before
 * the dialog closes.
 */
package fr.ixvetec.desktop.setting_menu;

import fr.ixvetec.L10n;
import fr.ixvetec.core.PublicationSettings;
import fr.ixvetec.desktop.DesktopPresenter;
import fr.ixvetec.desktop.DesktopView;
import fr.ixvetec.desktop.swing_ext.GDialog;
import fr.ixvetec.desktop.swing_ext.MessagePane;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.util.function.Consumer;

import javax.swing.JPasswordField;
import javax.swing.JTextField;

@ExcludeFromJacocoGeneratedReport
public final class PublicationDialog extends GDialog {

    private final transient DesktopPresenter _presenter;
    private final transient Consumer<PublicationSettings> _onValidate;
    private final JTextField _hostField = new JTextField(25);
    private final JTextField _portField = new JTextField();
    private final JTextField _loginField = new JTextField();
    private final JPasswordField _passwordField = new JPasswordField();
    private final JTextField _remoteDirectoryField = new JTextField();

    public PublicationDialog(final DesktopPresenter presenter, final Consumer<PublicationSettings> onValidate) {
        super(presenter.getFrame());
        _presenter = presenter;
        _onValidate = onValidate;
        setTitle(L10n.getString("publication_dialog.title"));
        final PublicationSettings settings = presenter.getGlobalSettings().getPublicationSettings();
        _hostField.setText(settings.getHost());
        _portField.setText(String.valueOf(settings.getPort()));
        _loginField.setText(settings.getLogin());
        _passwordField.setText(settings.getPassword());
        _remoteDirectoryField.setText(settings.getRemoteDirectory());
        setContent(createForm("publication_dialog.host", _hostField, "publication_dialog.port", _portField,
                "publication_dialog.login", _loginField, "publication_dialog.password", _passwordField,
                "publication_dialog.remote_directory", _remoteDirectoryField), this::_validate);
    }

    private void _validate() {
        final int port;
        try {
            // Spaces around the port are trimmed, so "2222 " is accepted while "ftp" is not.
            port = Integer.parseInt(_portField.getText().trim());
        } catch (final NumberFormatException e) {
            DesktopView.beep();
            MessagePane.showErrorMessageDialog(this, L10n.getString("publication_dialog.error.port", _portField.getText()));
            // Returning here leaves the dialog open with every field as typed, so the port can be
            // corrected.
            return;
        }
        // The password field hands back a char array, copied into a String for the settings; the
        // other fields are trimmed, the password is not.
        _onValidate.accept(new PublicationSettings(_hostField.getText().trim(), port, _loginField.getText().trim(),
                new String(_passwordField.getPassword()), _remoteDirectoryField.getText().trim()));
        // The callback runs first, so whatever it puts into the presenter's global settings is in
        // the file written here.
        PlatformSettingsHandler.saveGlobalSettings(_presenter.getGlobalSettings());
        dispose();
    }
}
