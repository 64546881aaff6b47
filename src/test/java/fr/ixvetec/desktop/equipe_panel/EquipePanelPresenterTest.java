/*
 * Tests two dialogs of EquipePanelPresenter: renumbering all dossards, and moving equipes to
 * another variante. setUp reads the private _presenter and _desktopPresenter fields by reflection.
 * It then adds a parcours P with a second variante V2 and moves three new equipes into P's first
 * variante. _validate opens a dialog, fills its form and clicks its default button. Each form is
 * reached by the positions of its components.
 */
package fr.ixvetec.desktop.equipe_panel;

import static javax.swing.SwingUtilities.invokeAndWait;
import static javax.swing.SwingUtilities.invokeLater;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.ixvetec.core.Raid;
import fr.ixvetec.core.equipe.Equipe;
import fr.ixvetec.core.parcours.Parcours;
import fr.ixvetec.core.parcours.Variante;
import fr.ixvetec.desktop.DesktopPresenter;
import fr.ixvetec.desktop.DesktopView;
import fr.ixvetec.result.puce.PuceElectronique;
import fr.ixvetec.result.puce.PuceResult;

import java.awt.Container;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JSpinner;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EquipePanelPresenterTest {

    private final Parcours _p = new Parcours("P");
    private DesktopView _view;
    private EquipePanelPresenter _presenter;
    private Raid _raid;

    @BeforeEach
    void setUp(@TempDir final Path dir) throws Exception {
        // Concatenating with an empty string turns the path into a String.
        System.setProperty("ixvetec.settings.dir", "" + dir);
        invokeAndWait(() -> _view = new DesktopView());
        _presenter = (EquipePanelPresenter) _get(_view.getEquipePanel(), "_presenter");
        _raid = ((DesktopPresenter) _get(_presenter, "_desktopPresenter")).getRaid();
        // Variante index 0 is the parcours' own first variante; V2 becomes index 1.
        _p.getVarianteVector().add(new Variante("V2", _p));
        _raid.addParcours(_p);
        for (int i = 0; i < 3; i++) {
            _p.getVarianteVector().get(0).transferEquipe(new Equipe(_raid.getPuceResultVector()));
        }
        // Refreshes the raid panel so the equipe panel sees the new parcours and equipes.
        invokeAndWait(_view::refreshRaidPanel);
    }

    @Test
    void renumberPadsDossards() throws Exception {
        // Form positions 1, 3 and 5 are the prefix, the start number and the suffix; starting at 8
        // gives 8, 9, 10, and the expected dossards pad them to two digits: A08B, A09B, A10B.
        _validate(_presenter::renumberAllDossards, form -> {
            ((JTextField) form.getComponent(1)).setText("A");
            ((JSpinner) form.getComponent(3)).setValue(8);
            ((JTextField) form.getComponent(5)).setText("B");
        });
        assertEquals(List.of("A08B", "A09B", "A10B"),
                _p.getEquipeVector().getVector().stream().map(Equipe::getDossard).toList());
    }

    @Test
    void moveDropsResults() throws Exception {
        final List<Equipe> moved = _p.getEquipeVector().getVector().subList(0, 2);
        // A result for the first equipe being moved, with no etape; the move must drop it.
        _raid.getPuceResultVector().add(new PuceResult(_raid, new PuceElectronique("9", null, null),
                moved.get(0), _p, null));
        _validate(() -> {
            // Rows 0 and 1 are selected before the move is started.
            _view.getEquipeList().setSelectionInterval(0, 1);
            _presenter.moveEquipesToAnotherParcours(moved);
        }, form -> ((JComboBox<?>) form.getComponent(1)).setSelectedIndex(1));
        assertEquals(moved, _p.getVarianteVector().get(1).getEquipeVector().getVector());
        assertTrue(_raid.getPuceResultVector().isEmpty());
    }

    /**
     * getDeclaredField only finds fields declared on the object's runtime class itself, not on its
     * superclasses.
     */
    private static Object _get(final Object o, final String name) throws Exception {
        final var f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private void _validate(final Runnable open, final Consumer<Container> fill) throws Exception {
        // The open task is queued first, so the fill task runs after it; because a modal dialog
        // keeps dispatching events while it is showing, the fill task runs while the dialog is up.
        invokeLater(open);
        invokeAndWait(() -> { // in the modal dialog's event loop
            // The view's first owned window is taken to be the dialog just opened.
            final JDialog d = (JDialog) _view.getOwnedWindows()[0];
            // The first component of the content pane is the form whose child positions the fill
            // callback relies on.
            fill.accept((Container) d.getContentPane().getComponent(0));
            d.getRootPane().getDefaultButton().doClick();
        });
    }
}
