/*
 * Tests ResultPanelPresenter on a real DesktopView. _desktop builds the view in a temporary
 * settings folder and adds parcours P/1 with etape E1 and epreuve CO. _equipe adds an equipe whose
 * puce punches the given codes and records its result on that etape. The first test saves each
 * parcours ranking as HTML into the backup folder, then checks the file name and the escaped rows.
 * The second test opens the reduced and the complete result dialogs and compares their text. _find
 * searches a component tree for the first component of a type.
 */
package fr.ixvetec.desktop.result_panel;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.ixvetec.core.Raid;
import fr.ixvetec.core.balise.Balise;
import fr.ixvetec.core.epreuve.Epreuve;
import fr.ixvetec.core.equipe.Equipe;
import fr.ixvetec.core.etape.Etape;
import fr.ixvetec.core.parcours.Parcours;
import fr.ixvetec.desktop.DesktopPresenter;
import fr.ixvetec.desktop.DesktopView;
import fr.ixvetec.result.puce.PuceElectronique;
import fr.ixvetec.result.puce.PuceResult;
import fr.ixvetec.utils.DateTimeUtils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

class ResultPanelPresenterTest {

    @Test
    @Timeout(60)
    void savesEachParcoursRankingAsHtmlUnderASafeName(@TempDir final Path dir) throws Exception {
        // Slot 1 holds the result of the save into the existing folder, slot 0 the result of the
        // save into a missing one.
        final Object[] made = new Object[2];
        final DesktopPresenter desktopPresenter = _desktop(dir);
        // The frame returned by getFrame is the DesktopView itself.
        final DesktopView view = (DesktopView) desktopPresenter.getFrame();
        final Raid raid = desktopPresenter.getRaid();
        // Together with parcours P/1, this name gives the expected file Raid_d_ete_P_1.html: the
        // accents are dropped, and the apostrophe, the space and the slash each become an
        // underscore.
        raid.setRaidName("Raid d'été");
        final Parcours parcours = raid.getParcoursVector().get(0);
        // B punches 31 for 10 points; A punches 31 and 32 for 15 points, so A ranks first.
        _equipe(raid, parcours, "B", "Lents", 31);
        // The angle brackets check that names are escaped in the HTML.
        _equipe(raid, parcours, "A", "Les <Fous>", 31, 32);
        final Path backup = Files.createDirectory(dir.resolve("backup"));
        desktopPresenter.getGlobalSettings().setBackupDirectoryPath(backup.toString());

        SwingUtilities.invokeAndWait(() -> {
            // The presenter is built on the event thread with the ResultPanelView found inside the
            // frame.
            final ResultPanelPresenter presenter = new ResultPanelPresenter(desktopPresenter,
                    _find(view, ResultPanelView.class));
            made[1] = presenter.saveAndPublishParcoursResultsSilently(false, false);
            // Pointing the backup setting at a folder that does not exist makes the second save
            // return false.
            desktopPresenter.getGlobalSettings().setBackupDirectoryPath(dir.resolve("missing").toString());
            made[0] = presenter.saveAndPublishParcoursResultsSilently(false, false);
            view.dispose();
        });
        assertTrue((Boolean) made[1]);
        assertFalse((Boolean) made[0]);
        // A single file: the first save wrote one file for the single parcours, and the failed
        // save added nothing.
        assertArrayEquals(new String[]{"Raid_d_ete_P_1.html"}, backup.toFile().list());
        final String html = Files.readString(backup.resolve("Raid_d_ete_P_1.html"));
        // A's row: rank 1, dossard A, an empty cell, the escaped name, then A and 15 points.
        assertTrue(html.contains("<tr><td>1</td><td>A</td><td></td><td>Les &lt;Fous&gt;</td><td>A</td><td>15</td>"),
                html);
        assertTrue(html.contains("<tr><td>2</td><td>B</td><td></td><td>Lents</td><td>B</td><td>10</td><td>1</td>"));
    }

    @Test
    @Timeout(60)
    void reducedPuceResultLeavesOutTheEpreuvesThatTheCompleteOneLists(@TempDir final Path dir) throws Exception {
        final DesktopPresenter desktopPresenter = _desktop(dir);
        final Parcours parcours = desktopPresenter.getRaid().getParcoursVector().get(0);
        final Etape etape = parcours.getEtapeVector().get(0);
        _equipe(desktopPresenter.getRaid(), parcours, "A", "Fous", 31);
        // Unlike the first test, this presenter is built off the event thread.
        final ResultPanelPresenter presenter =
                new ResultPanelPresenter(desktopPresenter, _find(desktopPresenter.getFrame(), ResultPanelView.class));
        final String[] texts = new String[2];
        for (int i = 0; i < 2; i++) {
            // The first pass opens the reduced results and the second the complete ones.
            final boolean reduced = i == 0;
            // Queued with invokeLater so the test thread stays free to poll for the dialog it
            // shows.
            SwingUtilities.invokeLater(() -> {
                if (reduced) {
                    presenter.displayReduceResults(parcours, etape, "A");
                } else {
                    presenter.displayCompleteResults(parcours, etape, "A");
                }
            });
            Dialog dialog = null;
            // Polls every 50 ms for a showing dialog; the test timeout ends the wait if none
            // appears.
            while (dialog == null) {
                Thread.sleep(50);
                for (final Window window : Window.getWindows()) {
                    dialog = window instanceof Dialog && window.isShowing() ? (Dialog) window : dialog;
                }
            }
            // The dialog's text area is read from the test thread before the dialog is disposed.
            texts[i] = _find(dialog, JTextArea.class).getText();
            SwingUtilities.invokeAndWait(dialog::dispose);
        }
        SwingUtilities.invokeAndWait(desktopPresenter.getFrame()::dispose);
        // The epreuve name CO on a line of its own appears only in the complete results.
        assertFalse(texts[0].contains("\nCO\n"), texts[0]);
        assertTrue(texts[1].contains("\nCO\n"), texts[1]);
    }

    // A desktop whose raid has parcours P/1, etape E1 and epreuve CO: balises 31 (10 points) and 32 (5 points).
    private static DesktopPresenter _desktop(final Path dir) throws Exception {
        System.setProperty("ixvetec.settings.dir", dir.resolve("settings").toString());
        final DesktopView[] view = new DesktopView[1];
        SwingUtilities.invokeAndWait(() -> view[0] = new DesktopView());
        // getPresenter is reached through reflection, since DesktopView is in another package.
        final Method getter = DesktopView.class.getDeclaredMethod("getPresenter");
        getter.setAccessible(true);
        final DesktopPresenter desktopPresenter = (DesktopPresenter) getter.invoke(view[0]);
        final Epreuve epreuve = new Epreuve("CO");
        epreuve.getBaliseVector().add(new Balise(31, 10, 0));
        epreuve.getBaliseVector().add(new Balise(32, 5, 0));
        final Etape etape = new Etape("E1");
        etape.getEpreuveVector().add(epreuve);
        // The slash in the name checks how the saved file name is formed.
        final Parcours parcours = new Parcours("P/1");
        parcours.getEtapeVector().add(etape);
        desktopPresenter.getRaid().addParcours(parcours);
        return desktopPresenter;
    }

    private static void _equipe(final Raid raid, final Parcours parcours, final String dossard, final String name,
                                final int... codes) {
        final Equipe equipe = new Equipe(raid.getPuceResultVector());
        equipe.setDossard(dossard);
        equipe.setName(name);
        equipe.addPuceId(dossard);
        raid.addEquipe(parcours.getVarianteVector().get(0), equipe);
        // The puce has no start time and finishes at 11:00:00.
        final PuceElectronique puce = new PuceElectronique(dossard, null, DateTimeUtils.parseTime("11:00:00"));
        for (final int code : codes) {
            // The code becomes the minute: code 31 punches at 10:31:00 and code 32 at 10:32:00.
            puce.addPunch(code, DateTimeUtils.parseTime("10:" + code + ":00"));
        }
        // The result is recorded on the parcours' first etape, E1.
        raid.getPuceResultVector().add(new PuceResult(raid, puce, equipe, parcours, parcours.getEtapeVector().get(0)));
    }

    /**
     * Depth-first over the children in order, not testing the container itself; it returns the
     * first match, or null if there is none.
     */
    private static <T> T _find(final Container container, final Class<T> type) {
        for (final Component component : container.getComponents()) {
            final T found = type.isInstance(component) ? type.cast(component)
                    : component instanceof Container ? _find((Container) component, type) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
