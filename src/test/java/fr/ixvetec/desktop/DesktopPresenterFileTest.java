/*
 * Tests save, reopen, backup and failed-open behaviour on a real DesktopView and its presenter.
 * Each test sets the ixvetec.settings.dir system property to its own temporary folder before it
 * builds the view. Swing calls go through invokeAndWait so they run on the event thread. Where the
 * result comes later, the test thread polls with short sleeps, and a 60-second timeout bounds each
 * test. _closeDialog waits for a showing dialog and closes it as its close button would.
 */
package fr.ixvetec.desktop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import fr.ixvetec.core.Raid;
import fr.ixvetec.core.balise.Balise;
import fr.ixvetec.core.epreuve.Epreuve;
import fr.ixvetec.core.etape.Etape;
import fr.ixvetec.core.parcours.Parcours;
import fr.ixvetec.desktop.raid_file.RaidXmlFileWriter;

import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

class DesktopPresenterFileTest {

    @TempDir
    Path _dir;

    @Test
    @Timeout(60)
    void savedRaidOpensAgainIntoTheViewAndBackupLeavesTheRaidFile() throws Exception {
        // Set before the view is built just below; the second test uses a different subfolder, so
        // the two tests never share settings.
        System.setProperty("ixvetec.settings.dir", _dir.resolve("settings").toString());
        // A one-element array lets the lambda, which runs on the event thread, hand the new view
        // back to the test thread.
        final DesktopView[] view = new DesktopView[1];
        SwingUtilities.invokeAndWait(() -> view[0] = new DesktopView());
        final DesktopPresenter presenter = view[0].getPresenter();
        final Raid raid = presenter.getRaid();
        final File file = _dir.resolve("raid.grd").toFile();
        // The target file already exists, but it is empty, before saveCurrentRaid writes into it.
        file.createNewFile();
        SwingUtilities.invokeAndWait(() -> {
            raid.setRaidName("Test");
            final Epreuve epreuve = new Epreuve("Ep1");
            epreuve.getBaliseVector().add(new Balise(31, 5, 10));
            final Etape etape = new Etape("E1");
            etape.getEpreuveVector().add(epreuve);
            final Parcours parcours = new Parcours("P1");
            parcours.getEtapeVector().add(etape);
            presenter.addNewParcours(parcours);
            // The filename and the modified flag are both set before saveCurrentRaid, and the
            // assertion below expects this path to be the only recent raid file afterwards.
            raid.setCurrentFilename(file.getAbsolutePath());
            presenter.setModified(true);
            presenter.saveCurrentRaid();
        });
        assertEquals(List.of(file.getAbsolutePath()), presenter.getRecentRaidFiles());

        SwingUtilities.invokeAndWait(() -> {
            // The flag is raised again so that the wait loop below can only end once
            // openRaidFile's refresh has cleared it.
            presenter.setModified(true);
            presenter.openRaidFile(file.getAbsolutePath());
        });
        // Read off the event thread; unmodified once the view is refreshed.
        final boolean[] modified = {true};
        // Polls every 50 ms and reads the flag on the event thread each time; the test timeout
        // ends the loop if the flag never clears.
        while (modified[0]) {
            Thread.sleep(50);
            SwingUtilities.invokeAndWait(() -> modified[0] = presenter.isModified());
        }
        final Parcours parcours = raid.getParcoursVector().get(0);
        final Balise balise = parcours.getEtapeVector().get(0).getEpreuveVector().get(0).getBaliseVector().get(0);
        // The reloaded parcours and balise print as P1 and 31, and points 5 and penalty 10 survive
        // the round trip, matching Balise(31, 5, 10) built before the save.
        assertEquals("P1 31 5 10", parcours + " " + balise + " " + balise.getPoints() + " " + balise.getPenalty());
        // assertSame shows that the view now selects the reloaded objects themselves, not copies
        // of them.
        assertSame(parcours, view[0].getSelectedParcours());
        assertSame(parcours.getEtapeVector().get(0), view[0].getSelectedEtape());
        assertEquals(31, view[0].getBaliseList().getModel().getElementAt(0).getCode());

        final File backupDir = _dir.resolve("backup").toFile();
        backupDir.mkdir();
        // The backup folder is set directly in the global settings before the backup runs.
        presenter.getGlobalSettings().setBackupDirectoryPath(backupDir.getAbsolutePath());
        SwingUtilities.invokeAndWait(presenter::backupCurrentRaid);
        final File[] backups = backupDir.listFiles();
        // Exactly one file, whose name starts with the raid name "Test" and a space and ends in
        // .grd.
        assertEquals(true, backups.length == 1 && backups[0].getName().matches("Test .*\\.grd"));
        // The backup must leave the raid's current filename unchanged.
        assertEquals(file.getAbsolutePath(), raid.getCurrentFilename());
        SwingUtilities.invokeAndWait(view[0]::dispose);
    }

    @Test
    @Timeout(60)
    void closedSavePromptOpensNothingAndAnUnreadableRaidFileIsNotKeptForSaving() throws Exception {
        // Uses a different settings folder from the first test.
        System.setProperty("ixvetec.settings.dir", _dir.resolve("settings2").toString());
        final DesktopView[] view = new DesktopView[1];
        SwingUtilities.invokeAndWait(() -> view[0] = new DesktopView());
        final DesktopPresenter presenter = view[0].getPresenter();
        final Raid raid = presenter.getRaid();
        final File good = _dir.resolve("good.grd").toFile();
        raid.setRaidName("Good");
        // good.grd holds a raid named Good; the name in memory is then changed to Current, so the
        // assertion can tell which raid is loaded.
        RaidXmlFileWriter.writeIntoRaidFile(raid, good.getAbsolutePath());
        raid.setRaidName("Current");
        SwingUtilities.invokeAndWait(() -> presenter.setModified(true));
        // Queued with invokeLater because the save prompt is modal and would block invokeAndWait;
        // _closeDialog closes the prompt from the test thread.
        SwingUtilities.invokeLater(() -> presenter.openRaidFileWithConfirmation(good.getAbsolutePath()));
        _closeDialog();
        // Gives the event thread time to act on the closed prompt; the name still being Current
        // shows that good.grd was not opened.
        Thread.sleep(1000);
        assertEquals("Current", raid.getRaidName());

        // Not XML, then a balise code that is no number: neither file may be overwritten by a later save.
        for (final String content : new String[]{"<raid", "<raid heureZero='00:00:00'><parcours name='P'>"
                + "<etape name='E'><epreuve name='X'><balise code='x'/></epreuve></etape></parcours></raid>"}) {
            // Each pass overwrites the same bad.grd with the next content.
            final Path bad = Files.writeString(_dir.resolve("bad.grd"), content);
            // Once openRaidFile returns, _closeDialog waits for the dialog it left showing and
            // closes it.
            SwingUtilities.invokeAndWait(() -> presenter.openRaidFile(bad.toString()));
            _closeDialog();
            // After the failed open the current filename is the empty string.
            assertEquals("", raid.getCurrentFilename());
        }
        SwingUtilities.invokeAndWait(view[0]::dispose);
    }

    // Closes the showing dialog with its window close button.
    private static void _closeDialog() throws Exception {
        // Polls every 50 ms until a showing Dialog exists; if several are showing, the last one in
        // Window.getWindows order is the one closed.
        Dialog dialog = null;
        while (dialog == null) {
            Thread.sleep(50);
            for (final Window window : Window.getWindows()) {
                dialog = window instanceof Dialog && window.isShowing() ? (Dialog) window : dialog;
            }
        }
        // A final copy is needed because the lambda cannot capture the reassigned dialog variable.
        final Dialog shown = dialog;
        SwingUtilities.invokeAndWait(() -> shown.dispatchEvent(new WindowEvent(shown, WindowEvent.WINDOW_CLOSING)));
    }
}
