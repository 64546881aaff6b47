/*
 * Checks the ranking of EtapeResult, EpreuveResult and ParcoursResult on one parcours with etapes
 * E1 and E2. Helpers record a puce result per equipe and etape, all starting at 10:00:00, with
 * punches written as code@HH:mm:ss. Equipes rank by points, then by balises missed, then by time.
 * Absent and not-classified equipes come last with an empty rank. In rows, column 0 is the rank, 5
 * the points, 6 the balises missed, 7 the minutes added and 8 the time.
 */
package fr.ixvetec.result;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import fr.ixvetec.core.Raid;
import fr.ixvetec.core.balise.Balise;
import fr.ixvetec.core.epreuve.Epreuve;
import fr.ixvetec.core.equipe.Equipe;
import fr.ixvetec.core.etape.Etape;
import fr.ixvetec.core.parcours.Parcours;
import fr.ixvetec.result.epreuve.EpreuveResult;
import fr.ixvetec.result.etape.EtapeResult;
import fr.ixvetec.result.parcours.ParcoursResult;
import fr.ixvetec.result.penalite.Penalite;
import fr.ixvetec.result.puce.PuceElectronique;
import fr.ixvetec.result.puce.PuceResult;
import fr.ixvetec.utils.DateTimeUtils;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class RankingResultTest {

    private final Raid _raid = new Raid();
    private final Parcours _parcours = new Parcours("P");
    private final Etape _etape = new Etape("E1");
    private final Etape _etape2 = new Etape("E2");
    /**
     * Its two balises are worth 0 points and 30 minutes PM, and neutralize() takes its time out of
     * the etape time.
     */
    private final Epreuve _neutralized = new Epreuve("N");

    @Test
    void ranksByPointsThenPmThenTime() {
        final Epreuve epreuve = new Epreuve("A");
        epreuve.getBaliseVector().add(new Balise(31, 10, 5));
        epreuve.getBaliseVector().add(new Balise(32, 10, 5));
        _neutralized.getBaliseVector().add(new Balise(33, 0, 30));
        _neutralized.getBaliseVector().add(new Balise(34, 0, 30));
        _neutralized.neutralize();
        _etape.getEpreuveVector().add(epreuve);
        _etape.getEpreuveVector().add(_neutralized);
        final Epreuve epreuve2 = new Epreuve("B");
        epreuve2.getBaliseVector().add(new Balise(41, 10, 0));
        _etape2.getEpreuveVector().add(epreuve2);
        _parcours.getEtapeVector().add(_etape);
        _parcours.getEtapeVector().add(_etape2);
        _raid.addParcours(_parcours);

        // Equipe 1 gets 20 points in 60 minutes on E1, and 10 points in 10 minutes on E2.
        final Equipe a = _equipe("1", _etape, "11:00:00", "31@10:10:00", "32@10:20:00");
        _result(a, _etape2, "10:10:00", "41@10:05:00");
        // Equipe 2 misses 32: 10 points, 1 miss, 30 + 5 = 35 minutes.
        _equipe("2", _etape, "10:30:00", "31@10:10:00");
        // Equipe 3 punches all four balises in 70 minutes, 20 of them between 33 and 34 on the
        // neutralized epreuve.
        final Equipe c = _equipe("3", _etape, "11:10:00", "31@10:05:00", "32@10:10:00", "33@10:30:00", "34@10:50:00");
        _raid.getPenaliteVector().add(new Penalite(c, _etape, 15, "test"));
        // With the same punches as a leader, 4 and 5 still rank below everyone, with no rank,
        // because of these flags.
        _equipe("4", _etape, "10:30:00", "31@10:05:00", "32@10:10:00").setAbsent(true);
        _equipe("5", _etape, "10:30:00", "31@10:05:00", "32@10:10:00").setNotClassified(true);
        // Equipe 6 runs only E2, so it appears only in the parcours ranking.
        _equipe("6", _etape2, "10:01:00", "41@10:00:30");

        // Cumulative: 3 takes 50 min (20 neutralized left out) + 15 of penalite, so after 1 (1 h); 2 has fewer points.
        final Object[][] cumulative = new EtapeResult(_raid, _parcours, _etape, null, false, true).getTableRowData();
        assertArrayEquals(new Object[]{"1", "3", "2", "4", "5"}, _column(cumulative, 1));
        assertArrayEquals(new Object[]{1, 2, 3, "", ""}, _column(cumulative, 0));
        assertArrayEquals(new Object[]{2, "3", "", "3", "3", 20, 0, 15, "1:05:00"},
                new Object[]{cumulative[1][0], cumulative[1][1], cumulative[1][2], cumulative[1][3].toString(),
                        cumulative[1][4], cumulative[1][5], cumulative[1][6], cumulative[1][7], cumulative[1][8]});
        // Equipe 2 adds the 5 minutes PM of 32 to its 30 minutes.
        assertArrayEquals(new Object[]{"2", 10, 1, 5, "0:35:00"}, Arrays.copyOfRange(cumulative[2], 4, 9));

        final Object[][] notCumulative = new EtapeResult(_raid, _parcours, _etape, null, false, false)
                .getTableRowData();
        assertArrayEquals(new Object[]{"3", "1", "2", "4", "5"}, _column(notCumulative, 1));
        // Without cumulation the 15 minutes of penalite are not added, so 3 leads at 50 minutes
        // ahead of 1's 60.
        assertEquals("0:50:00", notCumulative[0][8]);

        // The neutralized epreuve: no PM, no time (3 punched it in 20 min), so all tie at rank 1.
        final Object[] row = new EpreuveResult(_raid, _parcours, _etape, _neutralized, null, false)
                .getTableRowData()[2];
        assertArrayEquals(new Object[]{1, "3"}, Arrays.copyOfRange(row, 0, 2));
        assertArrayEquals(new Object[]{0, 0, "0:00:00"}, Arrays.copyOfRange(row, 6, 9));

        // The parcours sums the etapes; more etapes done ranks first.
        final Object[][] parcours = new ParcoursResult(_raid, _parcours, null, false, true).getTableRowData();
        assertArrayEquals(new Object[]{"1", "3", "6", "2", "4", "5"}, _column(parcours, 1));
        // Equipe 1 totals 20 + 10 = 30 points and 60 + 10 = 70 minutes over both etapes.
        assertArrayEquals(new Object[]{30, 0, 0, "1:10:00"}, Arrays.copyOfRange(parcours[0], 5, 9));
    }

    /**
     * The dossard also serves as name and puce id; each equipe joins the parcours' first variante.
     */
    private Equipe _equipe(final String dossard, final Etape etape, final String finish, final String... punches) {
        final Equipe equipe = new Equipe(_raid.getPuceResultVector());
        equipe.setDossard(dossard);
        equipe.setName(dossard);
        equipe.addPuceId(dossard);
        _raid.addEquipe(_parcours.getVarianteVector().get(0), equipe);
        _result(equipe, etape, finish, punches);
        return equipe;
    }

    private void _result(final Equipe equipe, final Etape etape, final String finish, final String... punches) {
        final PuceElectronique puce = new PuceElectronique(equipe.getDossard(), DateTimeUtils.parseTime("10:00:00"),
                DateTimeUtils.parseTime(finish));
        for (final String punch : punches) {
            puce.addPunch(Integer.parseInt(punch.split("@")[0]), DateTimeUtils.parseTime(punch.split("@")[1]));
        }
        _raid.getPuceResultVector().add(new PuceResult(_raid, puce, equipe, _parcours, etape));
    }

    /**
     * Extracts one column across all rows, in rank order.
     */
    private static Object[] _column(final Object[][] rows, final int column) {
        return Arrays.stream(rows).map(row -> row[column]).toArray();
    }
}
