/*
 * Lets the user choose a destination variante for a set of equipes. Every variante of every
 * parcours is listed as "parcours / variante"; on confirmation the chosen Variante goes to the
 * callback and the dialog closes. The equipes themselves are only counted for the message.
 */
package fr.ixvetec.desktop.equipe_panel;

import fr.ixvetec.L10n;
import fr.ixvetec.core.equipe.Equipe;
import fr.ixvetec.core.parcours.Parcours;
import fr.ixvetec.core.parcours.Variante;
import fr.ixvetec.desktop.DesktopPresenter;
import fr.ixvetec.desktop.DesktopView;
import fr.ixvetec.desktop.swing_ext.GComboBox;
import fr.ixvetec.desktop.swing_ext.GDialog;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JLabel;
import javax.swing.JPanel;

@ExcludeFromJacocoGeneratedReport
final class EquipeDisplacementDialog extends GDialog {

    private static final long serialVersionUID = 1L;

    EquipeDisplacementDialog(final DesktopView desktopView, final DesktopPresenter presenter,
                             final List<Equipe> equipes, final Consumer<Variante> callback) {
        super(desktopView);
        setTitle(L10n.getString("equipe_displacement.title"));
        // The variantes list and the combo are filled in step, so a combo index is also an index
        // into variantes.
        final List<Variante> variantes = new ArrayList<>();
        final GComboBox<String> combo = new GComboBox<>();
        for (final Parcours parcours : presenter.getRaid().getParcoursVector()) {
            for (final Variante variante : parcours.getVarianteVector()) {
                variantes.add(variante);
                combo.addItem(parcours + " / " + variante);
            }
        }
        final JPanel content = new JPanel();
        content.add(new JLabel(L10n.getString("equipe_displacement.message", equipes.size())));
        content.add(combo);
        setContent(content, () -> {
            // Maps the selected label back to its Variante by position.
            callback.accept(variantes.get(combo.getSelectedIndex()));
            dispose();
        });
    }
}
