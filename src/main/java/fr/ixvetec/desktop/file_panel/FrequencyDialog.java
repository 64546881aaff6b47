/*
 * Shows a spinner preset to the given minutes; the dialog's action stores the spinner value and
 * closes it, and showDialog displays the dialog and returns what was stored.
 */
package fr.ixvetec.desktop.file_panel;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.swing_ext.GDialog;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

// Asks the period of the automatic backup, in minutes.
@ExcludeFromJacocoGeneratedReport
final class FrequencyDialog extends GDialog {

    private static final long serialVersionUID = 1L;

    private int _chosenMinutes;

    FrequencyDialog(final JFrame parent, final int minutes) {
        super(parent);
        setTitle(L10n.getString("frequency_dialog.title"));
        // Ranges from 1 to 1440 minutes, one day. The given minutes must lie in that range, or
        // SpinnerNumberModel throws IllegalArgumentException.
        final JSpinner spinner = new JSpinner(new SpinnerNumberModel(minutes, 1, 1440, 1));
        final JPanel fields = new JPanel();
        fields.add(new JLabel(L10n.getString("frequency_dialog.label")));
        fields.add(spinner);
        fields.add(new JLabel(L10n.getString("minute_abbreviation")));
        setContent(fields, () -> {
            _chosenMinutes = (Integer) spinner.getValue();
            dispose();
        });
    }

    // @return the chosen minutes, 0 when cancelled
    int showDialog() {
        setLocationRelativeTo(getOwner());
        setVisible(true);
        // Only the action writes _chosenMinutes, so otherwise the int default 0 remains. Since the
        // spinner minimum is 1, a returned 0 is never a chosen value.
        return _chosenMinutes;
    }
}
