/*
 * Dialog listing one checkbox per parcours name, all checked at first. Its accept action records
 * acceptance and closes it, after which the caller reads isAccepted and the checked names.
 */
package fr.ixvetec.desktop.result_panel;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.swing_ext.GDialog;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;

@ExcludeFromJacocoGeneratedReport
final class ParcoursSelectorDialog extends GDialog {

    private final List<JCheckBox> _checkBoxes = new ArrayList<>();
    private boolean _accepted;

    ParcoursSelectorDialog(final JFrame owner, final List<String> parcoursNames) {
        super(owner);
        setTitle(L10n.getString("parcours_selector_dialog.title"));
        final JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        for (final String name : parcoursNames) {
            final JCheckBox checkBox = new JCheckBox(name, true);
            _checkBoxes.add(checkBox);
            panel.add(checkBox);
        }
        setContent(panel, () -> {
            // Set before dispose so the flag is already true when the caller reads it; closing the
            // dialog any other way leaves it false.
            _accepted = true;
            dispose();
        });
    }

    boolean isAccepted() {
        return _accepted;
    }

    List<String> getSelectedParcours() {
        // Names come back in the order given to the constructor, read from the checkbox labels;
        // the result does not depend on acceptance, so callers check isAccepted first.
        return _checkBoxes.stream().filter(JCheckBox::isSelected).map(JCheckBox::getText).collect(Collectors.toList());
    }
}
