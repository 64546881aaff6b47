/*
 * Drives SimulationPresenter on a raid built by hand: parcours P1 with etapes E1 and E2 and a
 * variante V2 limited to one E1 epreuve. setUp builds DesktopPresenter reflectively with a null
 * view, fills the raid and selects the parcours; each test then generates results and reads them
 * back through createEtapeResult. In the rows, column 5 holds the points and column 6 the number
 * of balises missed. Since every balise is worth a distinct power of two, the points also work as
 * a bitmask of the balises punched. The CSV test round-trips equipes through DummyResultData, and
 * the last test loads an empty CSV through the private loader.
 */
package fr.ixvetec.desktop.simulation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.ixvetec.core.balise.Balise;
import fr.ixvetec.core.epreuve.Epreuve;
import fr.ixvetec.core.epreuve.EpreuveVector;
import fr.ixvetec.core.etape.Etape;
import fr.ixvetec.core.parcours.Parcours;
import fr.ixvetec.core.parcours.Variante;
import fr.ixvetec.desktop.DesktopPresenter;
import fr.ixvetec.desktop.DesktopView;
import fr.ixvetec.utils.DateTimeUtils;

import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JList;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SimulationPresenterTest {
    /**
     * Passed as the start time of every generated result; GAP is passed alongside as a 10-second
     * interval.
     */
    private static final Date START = DateTimeUtils.parseTime("10:00:00");
    private static final Date GAP = DateTimeUtils.parseTime("00:00:10");

    private DesktopPresenter _desktop;
    private SimulationPresenter _presenter;

    // E1: epreuves 31-34 (1, 2, 4, 8 points) and 40 (512); E2: 50. V2 runs only 31-34 on E1.
    @BeforeEach
    void setUp() throws Exception {
        // The constructor is not public, so it is opened by reflection; no view is needed for
        // these calls.
        final var constructor = DesktopPresenter.class.getDeclaredConstructor(DesktopView.class);
        constructor.setAccessible(true);
        _desktop = constructor.newInstance((DesktopView) null);
        final Parcours parcours = new Parcours("P1");
        final Etape e1 = new Etape("E1");
        parcours.getEtapeVector().addAll(List.of(e1, new Etape("E2")));
        final EpreuveVector first = new EpreuveVector();
        // Only this list is given to V2, so V2 runs the 31-34 epreuve alone on E1; the epreuve
        // holding 40 is left out of it.
        first.add(_epreuve(e1, 31, 32, 33, 34));
        _epreuve(e1, 40);
        _epreuve(parcours.getEtapeVector().get(1), 50);
        final Variante v2 = new Variante("V2", parcours);
        v2.setEpreuvesOfEtape(e1, first);
        parcours.getVarianteVector().add(v2);
        _desktop.getRaid().addParcours(parcours);
        final JComboBox<Parcours> parcoursCombo = new JComboBox<>();
        _presenter = new SimulationPresenter(new SimulationView(_desktop), _desktop, parcoursCombo, new JComboBox<>(),
                new JList<>());
        // The combo model comes from the presenter's own parcours vector, so it can only be set
        // after construction and before selectParcours reads the selection.
        parcoursCombo.setModel(new DefaultComboBoxModel<>(_presenter.getParcoursVector().getVector()));
        _presenter.selectParcours();
    }

    private static Epreuve _epreuve(final Etape etape, final int... codes) {
        final Epreuve epreuve = new Epreuve("A");
        // Points are 1 << (code - 31): 31 gives 1, 32 gives 2, 33 gives 4, 34 gives 8, 40 gives
        // 512; PM is 0 for every balise.
        Arrays.stream(codes).forEach(code -> epreuve.getBaliseVector().add(new Balise(code, 1 << (code - 31), 0)));
        etape.getEpreuveVector().add(epreuve);
        return epreuve;
    }

    @Test
    void randomResultsMissPmOnTheCopyOnly() {
        _presenter.generateRandomResults(4, 1, Set.of(32), START, GAP);
        final Object[][] rows = _presenter.createEtapeResult(new JComboBox<>()).getTableRowData();
        // 2 equipes a variante, missing 32 and one more: 3 balises punched on E1 in V1, 2 in V2.
        assertEquals(List.of(2, 2, 3, 3), Arrays.stream(rows).filter(r -> ((Integer) r[5] & 2) == 0 && r[6].equals(2))
                .map(r -> Integer.bitCount((Integer) r[5])).sorted().toList());
        // The generated equipes must not reach the desktop's raid.
        assertTrue(_desktop.getRaid().getEquipeVector().isEmpty());
    }

    @Test
    void prescribedResultPunchesExactlyTheCodes() {
        _presenter.generatePrescribedResult(null, START, GAP, List.of(34, 31));
        final Object[] row = _presenter.createEtapeResult(new JComboBox<>()).getTableRowData()[0];
        // 34 and 31 give 8 + 1 = 9 points, 3 misses (32, 33, 40) and 0:00:30, three times GAP.
        assertEquals(List.of(9, 3, "0:00:30"), List.of(row[5], row[6], row[8]));
    }

    @Test
    void csvLoadsBackTheSameEquipesAndResults() throws IOException {
        final DummyResultData data = new DummyResultData(_desktop);
        final Parcours parcours = data.getParcoursVector().get(0);
        data.generateEquipesWithResult(parcours, 3, 1, Set.of(), START, GAP);
        final List<String> lines = data.convertEquipesAsCSV(new JList<>(parcours.getEquipeVector().getVector()).getModel());
        assertEquals(6, lines.size());
        data.clearAllData();
        for (final String line : lines) {
            // Each line is recreated from its ';' fields; the loaded CSV must then print back
            // identically.
            data.createEquipeFromData(line.split(";"), 0);
        }
        assertEquals(lines, data.convertEquipesAsCSV(new JList<>(parcours.getEquipeVector().getVector()).getModel()));
        // This line names etape E9, which P1 lacks, and must fail with IOException.
        assertThrows(IOException.class, () -> data.createEquipeFromData("9;X;P1;V1;;E9;9".split(";"), 9));
    }

    @Test
    void emptyCsvLoadsAsNoEquipes(@TempDir final Path dir) throws Exception {
        _presenter.generateRandomResults(4, 1, Set.of(), START, GAP);
        // The loader is private, so it is reached by reflection; an empty file must replace the
        // four generated equipes with none.
        final Method load = SimulationPresenter.class.getDeclaredMethod("_loadSimulationDataFromCSV", String.class);
        load.setAccessible(true);
        load.invoke(_presenter, Files.createFile(dir.resolve("empty.csv")).toString());
        assertEquals(0, _presenter.createEtapeResult(new JComboBox<>()).getTableRowData().length);
    }
}
