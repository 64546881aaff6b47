package fr.ixvetec.desktop.raid_panel;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.DesktopView;
import fr.ixvetec.desktop.swing_ext.GDialog;
import fr.ixvetec.desktop.swing_ext.MessagePane;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.Window;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import javax.swing.JTextField;

/**
 * Asks several balise codes at once, such as {@code 31 32 40-45}; a wrong entry is reported and the dialog stays.
 */
@ExcludeFromJacocoGeneratedReport
public final class MultipleBaliseEditor extends GDialog {

    private static final long serialVersionUID = 1L;

    private final JTextField _codeField = new JTextField(25);

    public MultipleBaliseEditor(final Window owner, final Consumer<List<Integer>> consumer) {
        super(owner);
        setTitle(L10n.getString("multiple_balise_editor.title"));
        setContent(createForm("multiple_balise_editor.label", _codeField), () -> {
            try {
                final List<Integer> codes = parseCodes(_codeField.getText());
                dispose();
                consumer.accept(codes);
            } catch (final IllegalArgumentException e) {
                DesktopView.beep();
                MessagePane.showErrorMessageDialog(this,
                        L10n.getString("multiple_balise_editor.error", e.getMessage()));
            }
        });
    }

    /**
     * Codes are separated by spaces, commas or semicolons; {@code a-b} stands for every code from a to b.
     *
     * @throws IllegalArgumentException naming the wrong part: not a positive number, or a range going down or
     *                                  holding more than 1000 codes
     */
    static List<Integer> parseCodes(final String text) {
        final Set<Integer> codes = new LinkedHashSet<>();
        for (final String part : text.trim().split("[\\s,;]+")) {
            if (!part.matches("\\d{1,9}(-\\d{1,9})?")) {
                throw new IllegalArgumentException(part);
            }
            final String[] bounds = part.split("-");
            final int first = Integer.parseInt(bounds[0]);
            final int last = Integer.parseInt(bounds[bounds.length - 1]);
            if (first < 1 || last < first || last - first >= 1000) {
                throw new IllegalArgumentException(part);
            }
            for (int code = first; code <= last; code++) {
                codes.add(code);
            }
        }
        return new ArrayList<>(codes);
    }
}
