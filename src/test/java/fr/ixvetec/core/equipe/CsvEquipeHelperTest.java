/*
 * Tests the CSV import of equipes into a small raid built by _raid, with each file written to a
 * temporary directory. One test checks that a file with an unknown parcours adds none of its
 * equipes. Another checks that a puce already owned, by an existing equipe or by an earlier line,
 * refuses the whole file. The last checks that the puces of a puce file go, in order, to the
 * equipes and then to the vacant equipes.
 */
package fr.ixvetec.core.equipe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.ixvetec.core.Raid;
import fr.ixvetec.core.categorie.Categorie;
import fr.ixvetec.core.parcours.Parcours;
import fr.ixvetec.core.parcours.Variante;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CsvEquipeHelperTest {

    @TempDir
    Path _dir;

    @Test
    void importsEquipeFileOrRefusesItWhole() throws Exception {
        final Raid raid = _raid();
        // The first line fills every column and the blank line is skipped. The second line gives
        // variante A2 with no categorie, "non" for licensed and no puces.
        CsvEquipeHelper.importEquipesFromEquipeFile(raid, _equipes("2;Bleus;A;;H;06;oui;11,12;Ann, Bob\n\n"
                + "3;Verts;A;A2;;;non;;"));
        final Equipe bleus = raid.getEquipeFromDossard("2");
        assertEquals("[11, 12] [Ann, Bob] Hommes true A2", bleus.getPuceIds() + " "
                + bleus.getEquipierVector().getVector() + " " + bleus.getCategorie() + " " + bleus.isLicensed() + " "
                + raid.getParcoursVector().get(0).getVarianteFromEquipe(raid.getEquipeFromDossard("3")));
        final String bad = _equipes("4;Rouges;B;;;;;;\n5;Jaunes;Z;;;;;;");
        assertEquals("Ligne 3 « 5;Jaunes;Z;;;;;; » : parcours inconnu", assertThrows(BadFileContent.class,
                () -> CsvEquipeHelper.importEquipesFromEquipeFile(raid, bad)).getMessage());
        assertEquals(3, raid.getEquipeVector().size());
    }

    @Test
    void equipeFileRefusesAPuceOwnedByAnEquipeOrAnEarlierLine() throws Exception {
        final Raid raid = _raid();
        // In the first file, puce 99 already belongs to equipe 1; in the second, puce 11 is on two
        // lines. Each time only equipe 1 remains.
        for (final String lines : new String[] {"2;Bleus;A;;;;;11,99;", "2;Bleus;A;;;;;11;\n3;Verts;A;;;;;11;"}) {
            final String file = _equipes(lines);
            assertTrue(assertThrows(BadFileContent.class, () -> CsvEquipeHelper.importEquipesFromEquipeFile(raid,
                    file)).getMessage().endsWith("puce déjà attribuée à une autre équipe"));
        }
        assertEquals(1, raid.getEquipeVector().size());
    }

    @Test
    void equipesAndVacantEquipesTakeThePucesOfThePuceFile() throws Exception {
        final Raid raid = _raid();
        final String equipes = _equipes("2;Bleus;A;;;;;999;\n3;Verts;A;;;;;;");
        // The blank line of the puce file is skipped. Equipe 2 takes 501 in place of its puce 999,
        // and dossard 5, the second vacant equipe asked for parcours B, is named Vacant 2 and gets
        // 504.
        CsvEquipeHelper.importEquipesFromEquipeAndPuceFile(raid, equipes, _file("puce\n501\n\n502\n503\n504"),
                Map.of("B", 2));
        final Equipe vacant = raid.getEquipeFromDossard("5");
        assertEquals("[501] Vacant 2 [504] B", raid.getEquipeFromDossard("2").getPuceIds() + " " + vacant.getName()
                + " " + vacant.getPuceIds() + " " + raid.getParcoursOfEquipe(vacant));
        // a puce already owned: nothing is added
        final Raid other = _raid();
        // Puce 99 already belongs to equipe 1, so the import throws and adds no equipe.
        assertThrows(BadEquipeContent.class, () -> CsvEquipeHelper.importEquipesFromEquipeAndPuceFile(other, equipes,
                _file("puce\n99\n7"), Map.of()));
        assertEquals(1, other.getEquipeVector().size());
    }

    // parcours A (variantes A, A2) and B; equipe 1 with puce 99 in B
    private static Raid _raid() {
        final Raid raid = new Raid();
        raid.getCategorieVector().add(new Categorie("H", "Hommes"));
        final Parcours a = new Parcours("A");
        a.getVarianteVector().add(new Variante("A2", a));
        raid.addParcours(a);
        raid.addParcours(new Parcours("B"));
        // Equipe 1, with puce 99, is the owner that the refusal tests run into.
        final Equipe equipe = new Equipe(raid.getPuceResultVector());
        equipe.setDossard("1");
        equipe.addPuceId("99");
        raid.addEquipe(raid.getParcoursVector().get(1).getVarianteVector().get(0), equipe);
        return raid;
    }

    private String _equipes(final String lines) throws Exception {
        return _file("dossard;nom;parcours;variante;categorie;telephone;licencie;puces;equipiers\n" + lines);
    }

    private String _file(final String content) throws Exception {
        // Each call writes a new file in _dir and returns its path.
        return Files.writeString(Files.createTempFile(_dir, "f", ".csv"), content).toString();
    }
}
