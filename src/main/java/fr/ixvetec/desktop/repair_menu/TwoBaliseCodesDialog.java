/*
 * Base of the repair menu's two-code dialogs: a subclass passes a key prefix, and the title and
 * both field labels are read from keys built on that prefix.
 */
package fr.ixvetec.desktop.repair_menu;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.DesktopView;
import fr.ixvetec.desktop.swing_ext.GDialog;
import fr.ixvetec.desktop.swing_ext.MessagePane;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.util.function.BiConsumer;

import javax.swing.JTextField;

/**
 * Asks two balise codes and hands them to the callback; a text that is not a number is refused.
 */
@ExcludeFromJacocoGeneratedReport
abstract class TwoBaliseCodesDialog extends GDialog {

    private final transient BiConsumer<Integer, Integer> _onValidate;
    private final JTextField _firstField = new JTextField(6);
    private final JTextField _secondField = new JTextField(6);

    TwoBaliseCodesDialog(final DesktopView desktopView, final BiConsumer<Integer, Integer> onValidate,
                         final String keyPrefix) {
        super(desktopView);
        _onValidate = onValidate;
        setTitle(L10n.getString(keyPrefix + ".title"));
        setContent(createForm(keyPrefix + ".first", _firstField, keyPrefix + ".second", _secondField),
                this::_validate);
    }

    /**
     * Both texts are trimmed and parsed before anything happens. If either one fails, for example
     * "4a", the dialog stays open with an error message. Otherwise, for example with " 42 " and
     * "7", the dialog is disposed first and the callback receives 42 and 7. Negative numbers pass.
     */
    private void _validate() {
        final int first;
        final int second;
        try {
            first = Integer.parseInt(_firstField.getText().trim());
            second = Integer.parseInt(_secondField.getText().trim());
        } catch (final NumberFormatException e) {
            DesktopView.beep();
            MessagePane.showErrorMessageDialog(this, L10n.getString("balise_codes_dialog.error"));
            return;
        }
        dispose();
        _onValidate.accept(first, second);
    }
}
