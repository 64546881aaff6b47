/*
 * Tests the checks that EquipeEditor.saveEquipe makes on new and modified equipes. setUp builds a
 * real DesktopView in a temporary settings folder, gets its presenter through reflection, and adds
 * a parcours P with one etape whose single epreuve has 32 balises. _save builds a new editor for
 * each call and runs saveEquipe on the event thread. It passes _saved::add so that accepted
 * equipes are collected, and returns saveEquipe's result: null when the equipe is accepted,
 * otherwise the message. JUnit creates a new instance for each test, so _saved starts empty every
 * time.
 */
package fr.ixvetec.desktop.equipe_panel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.ixvetec.L10n;
import fr.ixvetec.core.balise.Balise;
import fr.ixvetec.core.epreuve.Epreuve;
import fr.ixvetec.core.equipe.Equipe;
import fr.ixvetec.core.etape.Etape;
import fr.ixvetec.core.parcours.Parcours;
import fr.ixvetec.desktop.DesktopPresenter;
import fr.ixvetec.desktop.DesktopView;

import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Needs a display (xvfb).
class EquipeEditorTest {

    private final List<Equipe> _saved = new ArrayList<>();
    private DesktopView _view;
    private DesktopPresenter _presenter;
    private Parcours _parcours;

    @BeforeEach
    void setUp(@TempDir final Path dir) throws Exception {
        // The settings folder must be set before the view is built.
        System.setProperty("ixvetec.settings.dir", dir.toString());
        SwingUtilities.invokeAndWait(() -> _view = new DesktopView());
        // getPresenter is reached through setAccessible reflection, since this test sits in
        // another package than DesktopView.
        final Method getter = DesktopView.class.getDeclaredMethod("getPresenter");
        getter.setAccessible(true);
        _presenter = (DesktopPresenter) getter.invoke(_view);
        _parcours = new Parcours("P");
        // 32 balises: more than an SI-Card 5 holds (30), fewer than an SI-Card 6 (64).
        final Epreuve epreuve = new Epreuve("A");
        // Codes 31 to 62 inclusive give 32 balises.
        for (int code = 31; code <= 62; code++) {
            epreuve.getBaliseVector().add(new Balise(code));
        }
        final Etape etape = new Etape("E1");
        etape.getEpreuveVector().add(epreuve);
        _parcours.getEtapeVector().add(etape);
        SwingUtilities.invokeAndWait(() -> {
            // The parcours is added and the raid panel refreshed on the event thread.
            _presenter.addNewParcours(_parcours);
            _presenter.updateRaidPanel();
        });
    }

    private String _save(final Equipe equipe, final boolean isNew) throws Exception {
        final String[] error = new String[1];
        // The editor is created and saved on the event thread; one constructor argument is null.
        SwingUtilities.invokeAndWait(() -> error[0] = new EquipeEditor(_view, _presenter, equipe, _parcours,
                null, _saved::add, isNew).saveEquipe());
        return error[0];
    }

    private Equipe _equipe(final String name, final String dossard, final String puceId) {
        // The new equipe shares the raid's puce result vector.
        final Equipe equipe = new Equipe(_presenter.getRaid().getPuceResultVector());
        equipe.setName(name);
        equipe.setDossard(dossard);
        equipe.addPuceId(puceId);
        return equipe;
    }

    @Test
    void newEquipeIsRefusedWithTheReasonOrCreated() throws Exception {
        // A name of one space is refused with the empty-name message, so a blank name counts as
        // empty.
        assertEquals(L10n.getString("equipe_editor.empty_name"), _save(_equipe(" ", "1", "500001"), true));
        final Equipe alpha = _equipe("Alpha", "1", "500001");
        assertNull(_save(alpha, true));
        // Dossard 1 already belongs to Alpha, so error6 is expected.
        assertEquals(L10n.getString("equipe_editor.error6"), _save(_equipe("B", "1", "500002"), true));
        // Puce 500001 is already Alpha's, so error7 is expected, formatted with that id.
        assertEquals(L10n.getString("equipe_editor.error7", "500001"), _save(_equipe("B", "2", "500001"), true));
        final String tooSmall = _save(_equipe("B", "2", "12345"), true);
        // Only the start of the message is compared: error2 formatted with 12345 and an empty
        // second argument is the expected prefix.
        assertTrue(tooSmall.startsWith(L10n.getString("equipe_editor.error2", "12345", "")), tooSmall);
        // The refused saves never reached the callback; only Alpha did.
        assertEquals(List.of(alpha), _saved);
    }

    @Test
    void modifiedEquipeIsRefusedATakenDossard() throws Exception {
        final Equipe alpha = _equipe("Alpha", "1", "500001");
        assertNull(_save(alpha, true));
        assertNull(_save(_equipe("Beta", "2", "500002"), true));
        alpha.setDossard("2");
        // With isNew false, taking Beta's dossard 2 is still refused.
        assertEquals(L10n.getString("equipe_editor.error6"), _save(alpha, false));
        alpha.setDossard("3");
        assertNull(_save(alpha, false));
        // Three accepted saves: Alpha new, Beta new, then Alpha modified, so a modified save is
        // collected too.
        assertEquals(3, _saved.size());
    }
}
