/*
 * Lists the given equipes under a message that includes how many there are. Double-clicking one
 * asks the DesktopPresenter to open the equipe dialog for its dossard. The dialog's action only
 * disposes it.
 */
package fr.ixvetec.desktop.equipe_panel;

import fr.ixvetec.L10n;
import fr.ixvetec.core.equipe.Equipe;
import fr.ixvetec.desktop.DesktopPresenter;
import fr.ixvetec.desktop.DesktopView;
import fr.ixvetec.desktop.swing_ext.GDialog;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

@ExcludeFromJacocoGeneratedReport
public final class NotArrivedEquipeDialog extends GDialog {

    private static final long serialVersionUID = 1L;

    public NotArrivedEquipeDialog(final DesktopView desktopView, final DesktopPresenter presenter,
                                  final Vector<Equipe> equipes) {
        super(desktopView);
        setTitle(L10n.getString("not_arrived_equipe_dialog.title"));
        final JList<Equipe> list = new JList<>(equipes);
        list.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(final MouseEvent event) {
                if (event.getClickCount() == 2 && list.getSelectedValue() != null) {
                    presenter.openEquipeDialogFor(list.getSelectedValue().getDossard());
                    // Redraws the rows so the list shows the equipes' current values after the
                    // open request.
                    list.repaint();
                }
            }
        });
        final JPanel content = new JPanel(new BorderLayout(5, 5));
        // The count is the size of the vector at construction; the label does not change
        // afterwards.
        content.add(new JLabel(L10n.getString("not_arrived_equipe_dialog.message", equipes.size())),
                BorderLayout.NORTH);
        content.add(new JScrollPane(list), BorderLayout.CENTER);
        setContent(content, this::dispose);
    }
}
