/*
 * Lets the user pick one equipe: a text field sits above a list that starts with every equipe.
 * Each key release refilters the list with filter and preselects the first match. Double-clicking
 * an item, or the dialog's action, passes the selection to the callback and disposes the dialog.
 */
package fr.ixvetec.desktop.equipe_panel;

import fr.ixvetec.L10n;
import fr.ixvetec.core.equipe.Equipe;
import fr.ixvetec.core.equipe.EquipeVector;
import fr.ixvetec.desktop.DesktopView;
import fr.ixvetec.desktop.swing_ext.GDialog;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.BorderLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Locale;
import java.util.Vector;
import java.util.function.Consumer;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

@ExcludeFromJacocoGeneratedReport
final class EquipeSearchDialog extends GDialog {

    private static final long serialVersionUID = 1L;

    EquipeSearchDialog(final DesktopView desktopView, final EquipeVector equipes, final Consumer<Equipe> callback) {
        super(desktopView);
        setTitle(L10n.getString("equipe_search.title"));
        final JTextField field = new JTextField(25);
        final JList<Equipe> list = new JList<>(equipes.getVector());
        // Does nothing when nothing is selected, for example after a search with no match, so the
        // dialog stays open.
        final Runnable choosing = () -> {
            if (list.getSelectedValue() != null) {
                callback.accept(list.getSelectedValue());
                dispose();
            }
        };
        field.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(final KeyEvent event) {
                // Filtering always starts from the full EquipeVector, not from the shown list, so
                // deleting characters widens the results again.
                list.setListData(filter(equipes, field.getText()));
                // Preselecting the first match lets the dialog's action pick it without a click.
                list.setSelectedIndex(0);
            }
        });
        list.setSelectedIndex(0);
        list.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(final MouseEvent event) {
                if (event.getClickCount() == 2) {
                    choosing.run();
                }
            }
        });
        final JPanel content = new JPanel(new BorderLayout(5, 5));
        content.add(field, BorderLayout.NORTH);
        content.add(new JScrollPane(list), BorderLayout.CENTER);
        setContent(content, choosing);
    }

    /*package*/
    static Vector<Equipe> filter(final EquipeVector equipes, final String text) {
        // Name and dossard are lower-cased with Locale.ROOT like the search text, but puce ids are
        // compared as stored. So "ab12" matches a name "AB12 team" but not a puce id "AB12". An
        // empty or blank search is contained in every string, so it keeps all equipes.
        final String searched = text.trim().toLowerCase(Locale.ROOT);
        final Vector<Equipe> found = new Vector<>();
        for (final Equipe equipe : equipes) {
            if (equipe.getName().toLowerCase(Locale.ROOT).contains(searched)
                || equipe.getDossard().toLowerCase(Locale.ROOT).contains(searched)
                || equipe.getPuceIds().stream().anyMatch(id -> id.contains(searched))) {
                found.add(equipe);
            }
        }
        return found;
    }
}
