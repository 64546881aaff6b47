/*
 * Runs a SportIdentStation over a folder of port files and checks that SportIdentPanel.recordCard
 * turns a card read into the PuceResult of its equipe. The raid has one equipe holding puce 1001,
 * and a CO epreuve on E2 with balise 31 (10 points) and 32 (20 points, 5 minutes PM). Three lines
 * appended after open arrive in order on the station's thread and are handed over through a
 * blocking queue: an unknown card, a malformed line and a valid read of 1001.
 */
package fr.ixvetec.desktop.sportident_panel;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.*;

import fr.ixvetec.core.Raid;
import fr.ixvetec.core.balise.Balise;
import fr.ixvetec.core.epreuve.Epreuve;
import fr.ixvetec.core.equipe.Equipe;
import fr.ixvetec.core.etape.Etape;
import fr.ixvetec.core.parcours.Parcours;
import fr.ixvetec.result.puce.PuceResult;
import fr.ixvetec.result.puce.Punch;
import fr.ixvetec.sportident.SportIdentListener;
import fr.ixvetec.sportident.SportIdentStation;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SportIdentPanelTest {

    @Test
    void cardAppendedToPortBecomesResultOfItsEquipeOnSelectedEtape(@TempDir Path ports) throws Exception {
        var raid = new Raid();
        var parcours = new Parcours("A");
        var etape = new Etape("E2");
        var epreuve = new Epreuve("CO");
        epreuve.getBaliseVector().add(new Balise(31, 10, 0));
        epreuve.getBaliseVector().add(new Balise(32, 20, 5));
        etape.getEpreuveVector().add(epreuve);
        parcours.getEtapeVector().addAll(List.of(new Etape("E1"), etape));
        raid.addParcours(parcours);
        var equipe = new Equipe(raid.getPuceResultVector());
        equipe.addPuceId("1001");
        raid.addEquipe(parcours.getVarianteVector().get(0), equipe);

        // This line is written before open, which follows the file from its current end, so it is
        // never reported.
        var port = Files.writeString(ports.resolve("COM1"), "1001;09:00:00;;\n");
        System.setProperty("sportident.ports", ports.toString());
        var heard = new LinkedBlockingQueue<>();
        var station = new SportIdentStation();
        assertTrue(station.open("COM1", new SportIdentListener() {
            public void stationReady() {
            }

            public void cardRead(String card, Date start, Date finish, List<Punch> punches) {
                // Etape index 1 selects E2. An unknown card yields null, mapped to "?" because
                // LinkedBlockingQueue refuses null elements.
                heard.add(Objects.requireNonNullElse(SportIdentPanel.recordCard(raid, 1, card, start, finish, punches),
                        "?"));
            }

            public void error(String message) {
                heard.add(message);
            }
        }));
        Files.writeString(port, "9999;;;31@10:05:00\nbad\n1001;10:00:00;10:30:00;31@10:10:00\n",
                StandardOpenOption.APPEND);
        // Reads come on the station's thread, so each poll waits up to five seconds instead of
        // checking at once.
        assertEquals("?", heard.poll(5, SECONDS));
        assertEquals("Bad card line: bad", heard.poll(5, SECONDS));
        var result = (PuceResult) heard.poll(5, SECONDS);
        station.close();

        assertSame(equipe, result.getEquipe());
        // Only 31 was punched, so 10 points.
        assertEquals(10, result.getPoints());
        // 10:00 to 10:30 is 30 minutes, plus 5 minutes PM for the missed 32.
        assertEquals(35 * 60_000L, result.getTotalTime());
        assertSame(result, raid.getPuceResultVector().getPuceResult(parcours, etape, "1001"));
    }
}
