/*
 * Tests CsvPuceResult's file import and export. The constructor runs for every test and builds the
 * same raid each time: parcours A, etape E1, epreuve CO with balise 31, and equipe 7 holding puce
 * 1001. _file writes the given lines to a new temporary CSV, with the first line as header.
 * _exported writes all puce results and reads the lines back. Its first line is a header, so the
 * results start at index 1. The last test checks that each failing import leaves the raid
 * unchanged.
 */
package fr.ixvetec.desktop.raid_menu;

import static org.junit.jupiter.api.Assertions.*;

import fr.ixvetec.core.Raid;
import fr.ixvetec.core.balise.Balise;
import fr.ixvetec.core.epreuve.Epreuve;
import fr.ixvetec.core.equipe.Equipe;
import fr.ixvetec.core.etape.Etape;
import fr.ixvetec.core.parcours.Parcours;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParseException;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CsvPuceResultTest {

    @TempDir
    Path dir;
    Raid raid = new Raid();
    Parcours parcours = new Parcours("A");
    Etape etape = new Etape("E1");
    Equipe equipe = new Equipe(raid.getPuceResultVector());

    CsvPuceResultTest() {
        var epreuve = new Epreuve("CO");
        epreuve.getBaliseVector().add(new Balise(31, 10, 0));
        etape.getEpreuveVector().add(epreuve);
        parcours.getEtapeVector().add(etape);
        raid.addParcours(parcours);
        equipe.setDossard("7");
        equipe.addPuceId("1001");
        raid.addEquipe(parcours.getVarianteVector().get(0), equipe);
    }

    @Test
    void importedResultsExportAlike() throws Exception {
        // Fields: puce id, parcours, etape, an empty start, the finish, then code@time punches.
        var line = "1001;A;E1;;10:30:00;31@10:10:00";
        CsvPuceResult.importFromFile(raid, _file("h", line));
        // Index 0 is the export header, so index 1 is the single result.
        assertEquals(line, _exported().get(1));
    }

    @Test
    void vikazimutRunsBecomeNewEquipesWithTheirResult() throws Exception {
        // Each run becomes a new equipe; the expected equipes are 8 and 9, after the existing 7,
        // with puce ids 8900001 and 8900002, and Bob has no start and no punches.
        var equipes = CsvPuceResult.importVikazimutResults(raid, etape, null,
                _file("nom;depart;arrivee", "Ana;10:00:00;10:20:00;31@10:05:00", "Bob;;10:40:00"));
        assertEquals("[8 - Ana, 9 - Bob]", equipes.toString());
        assertEquals(List.of("8900001;A;E1;10:00:00;10:20:00;31@10:05:00", "8900002;A;E1;;10:40:00"),
                _exported().subList(1, 3));
    }

    @Test
    void logPunchesAreGroupedByPuceInTimeOrder() throws Exception {
        // Log columns are puce, code and time; for puce 1001, s gives the start 10:00:00 and F the
        // finish 10:30:00, and its punches come out in time order, 32 before 31, whatever the file
        // order.
        var equipes = CsvPuceResult.importResultsFromLogFile(raid, etape, null, _file("puce;code;heure",
                "1001;F;10:30:00", "2002;31;11:00:00", "1001;31;10:10:00", "1001;s;10:00:00", "1001;32;10:05:00"));
        // Known puce 1001 maps to the existing equipe; unknown puce 2002 gets a new equipe with
        // dossard 8.
        assertEquals(List.of(equipe, raid.getEquipeFromPuceId("2002")), equipes);
        assertEquals("8", equipes.get(1).getDossard());
        assertEquals(List.of("1001;A;E1;10:00:00;10:30:00;32@10:05:00;31@10:10:00", "2002;A;E1;;;31@11:00:00"),
                _exported().subList(1, 3));
    }

    @Test
    void badLinesAreRefusedAndChangeNothing() throws Exception {
        // Each file has a valid line first, then a line naming the unknown parcours B, the unknown
        // etape E9 or the unknown puce 3003; the line itself is the assertion message.
        for (String line : new String[]{"1001;B;E1;;", "1001;A;E9;;", "3003;A;E1;;"}) {
            String path = _file("h", "1001;A;E1;;", line);
            assertThrows(InvalidCsvDataException.class, () -> CsvPuceResult.importFromFile(raid, path), line);
        }
        // Parse errors: too few fields, hour 25, a punch without @time, and a non-numeric code.
        for (String line : new String[]{"1001;A;E1", "1001;A;E1;25:00:00;", "1001;A;E1;;;31", "1001;A;E1;;;x@10:00"}) {
            String path = _file("h", line);
            assertThrows(ParseException.class, () -> CsvPuceResult.importFromFile(raid, path), line);
        }
        // Ana's line is valid, but Bob's punch time 9h cannot be parsed.
        var run = _file("h", "Ana;10:00:00;10:20:00", "Bob;;;31@9h");
        assertThrows(ParseException.class, () -> CsvPuceResult.importVikazimutResults(raid, etape, null, run));
        // The second log line has no time.
        var log = _file("h", "2002;31;11:00:00", "1001;31");
        assertThrows(ParseException.class, () -> CsvPuceResult.importResultsFromLogFile(raid, etape, null, log));
        // No result and no new equipe are left behind, even from the valid lines that came before
        // each bad one.
        assertTrue(raid.getPuceResultVector().isEmpty());
        assertEquals(1, raid.getEquipeVector().size());
    }

    private List<String> _exported() throws Exception {
        var path = dir.resolve("out.csv");
        CsvPuceResult.exportToFile(raid.getPuceResultVector(), path.toString());
        return Files.readAllLines(path);
    }

    private String _file(String... lines) throws Exception {
        // Each call creates a new file with prefix f and suffix .csv in the temporary folder.
        return Files.write(Files.createTempFile(dir, "f", ".csv"), List.of(lines)).toString();
    }
}
