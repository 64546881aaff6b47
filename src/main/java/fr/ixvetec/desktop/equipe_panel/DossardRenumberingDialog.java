/*
 * Asks for a dossard prefix, a first number and a suffix and, on confirmation, hands the three
 * values to the callback as one array, then closes.
 */
package fr.ixvetec.desktop.equipe_panel;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.DesktopView;
import fr.ixvetec.desktop.swing_ext.GDialog;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.util.function.Consumer;

import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

@ExcludeFromJacocoGeneratedReport
final class DossardRenumberingDialog extends GDialog {

    private static final long serialVersionUID = 1L;

    DossardRenumberingDialog(final DesktopView desktopView, final Consumer<Object[]> callback) {
        super(desktopView);
        setTitle(L10n.getString("dossard_renumbering.title"));
        final JTextField prefixField = new JTextField(6);
        // Starts at 1 and accepts 0 to 999999 in steps of 1.
        final JSpinner firstNumberSpinner = new JSpinner(new SpinnerNumberModel(1, 0, 999_999, 1));
        final JTextField suffixField = new JTextField(6);
        setContent(createForm("dossard_renumbering.prefix", prefixField, "dossard_renumbering.first_number",
                firstNumberSpinner, "dossard_renumbering.suffix", suffixField), () -> {
                    // Array order is prefix, first number, suffix; both texts are trimmed and the
                    // number is the spinner's value object, as {"A", 1, ""}.
                    callback.accept(new Object[] {prefixField.getText().trim(), firstNumberSpinner.getValue(),
                                                  suffixField.getText().trim()});
                    dispose();
                });
    }
}
