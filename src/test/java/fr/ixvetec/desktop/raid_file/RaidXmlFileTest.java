/*
 * Round-trips a raid through RaidXmlFileWriter and RaidXmlFileReader. _raid builds two parcours
 * with etapes, epreuves, balises, equipes, puce results, a penalty, a categorie and a variante
 * with its own epreuves. The test writes this raid, reads it into a new Raid, writes that again
 * and requires both files to be identical. It then spot-checks the fields read back. It next
 * removes one puce from its equipe and checks that reading fails with UnassignedPuceException.
 * After that failure, the target raid holds a single result and still has its equipes' categories.
 */
package fr.ixvetec.desktop.raid_file;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import fr.ixvetec.core.GlobalSettings;
import fr.ixvetec.core.Raid;
import fr.ixvetec.core.balise.Balise;
import fr.ixvetec.core.categorie.CategorieVector;
import fr.ixvetec.core.epreuve.Epreuve;
import fr.ixvetec.core.epreuve.EpreuveVector;
import fr.ixvetec.core.equipe.Equipe;
import fr.ixvetec.core.equipe.Equipier;
import fr.ixvetec.core.etape.Etape;
import fr.ixvetec.core.parcours.Parcours;
import fr.ixvetec.core.parcours.Variante;
import fr.ixvetec.result.penalite.Penalite;
import fr.ixvetec.result.puce.PuceElectronique;
import fr.ixvetec.result.puce.PuceResult;
import fr.ixvetec.utils.DateTimeUtils;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RaidXmlFileTest {

    @TempDir
    Path _dir;

    @Test
    void raidSurvivesWriteAndReadButResultsOfUnownedPuces() throws Exception {
        // Default settings supply the categorie template that _raid copies, and the reader
        // receives them as well.
        final GlobalSettings settings = new GlobalSettings();
        settings.setDefaultValues();
        final Raid raid = _raid(settings);
        final Raid read = new Raid();
        // _write returns the path of the file it wrote.
        RaidXmlFileReader.readRaidFile(read, _write(raid, "a"), settings);
        // all that is read is written again, and what follows checks it was written
        assertEquals(Files.readString(_dir.resolve("a")), Files.readString(Path.of(_write(read, "b"))));
        // parcours, variantes with their own epreuves, balises
        assertEquals(raid.exportAllParcoursAsHTML(), read.exportAllParcoursAsHTML());
        // Etape A1 of parcours A, taken from the read raid.
        final Etape a1 = read.getParcoursVector().get(0).getEtapeVector().get(0);
        final Equipe x = read.getEquipeFromDossard("A1");
        // Expected: A11 done after finish, A10 neutralized, puce ids A1 and X, equipier Ann, the
        // first template categorie shown as Hommes, the header with its line break, and the 20
        // minutes of the penalty.
        assertEquals("true true [A1, X] Ann Hommes Haut\n de page 20", a1.getEpreuveVector().get(1)
                .isToBeDoneAfterFinish() + " " + a1.getEpreuveVector().get(0).isNeutralized() + " " + x.getPuceIds()
                + " " + x.getEquipierVector().get(0) + " " + x.getCategorie() + " " + read.getPrintHeader() + " "
                + read.getPuceResultVector().get(0).getPenaliteMinutes());

        raid.setCategorieVector(new CategorieVector());
        // Equipe B1 gives up puce B1, so parcours B's result now names a puce that no equipe
        // holds.
        raid.getEquipeFromDossard("B1").removePuceId("B1");
        final Raid other = new Raid();
        // The exception's message is the id of the puce that is no longer assigned.
        assertEquals("B1", assertThrows(UnassignedPuceException.class,
                () -> RaidXmlFileReader.readRaidFile(other, _write(raid, "u"), settings)).getMessage());
        // Only one of the two results reaches the raid before the exception.
        assertEquals(1, other.getPuceResultVector().size());
        // Equipe A1 is still read with the categorie Hommes, even though the written raid's
        // categories were emptied.
        assertEquals("Hommes", other.getEquipeFromDossard("A1").getCategorie().getLongName());
    }

    private String _write(final Raid raid, final String name) throws Exception {
        // Files go into the test's temporary folder under the given name.
        final String file = _dir.resolve(name).toString();
        RaidXmlFileWriter.writeIntoRaidFile(raid, file);
        return file;
    }

    // parcours A (variantes A, A2) and B, etapes A1 A2 B1 B2, epreuves A10 A11 A20...
    private static Raid _raid(final GlobalSettings settings) {
        final Raid raid = new Raid();
        // The hour zero and a header containing a line break are set so the round trip covers
        // them.
        raid.setHourZero(DateTimeUtils.parseTime("09:30:00"));
        raid.setPrintHeader("Haut\n de page");
        raid.setCategorieVector(settings.getCategoriesTemplateCopy());
        for (final String name : new String[] {"A", "B"}) {
            final Parcours p = new Parcours(name);
            raid.addParcours(p);
            for (int i = 1; i <= 2; i++) {
                p.getEtapeVector().add(new Etape(name + i));
                for (int j = 0; j < 2; j++) {
                    final Epreuve epreuve = new Epreuve(name + i + j);
                    // For i = 1, j = 1 this gives balise 11 with 2 points and penalty 4; each
                    // parcours uses codes 10, 11, 20 and 21, so the two parcours share codes.
                    epreuve.getBaliseVector().add(new Balise(10 * i + j, j + 1, j + 3));
                    p.getEtapeVector().get(i - 1).getEpreuveVector().add(epreuve);
                }
            }
            // its equipe, whose puce (its dossard) has a result on the first etape, without start in B
            final Equipe equipe = new Equipe(raid.getPuceResultVector());
            equipe.setDossard(name + "1");
            equipe.addPuceId(name + "1");
            raid.addEquipe(p.getVarianteVector().get(0), equipe);
            // Parcours B's puce has no start time; A's starts at 10:00:00; both finish at
            // 11:00:00.
            final PuceElectronique puce = new PuceElectronique(name + "1", name.equals("B") ? null
                    : DateTimeUtils.parseTime("10:00:00"), DateTimeUtils.parseTime("11:00:00"));
            // Code 11 is the balise of epreuve A11 (or B11) on the first etape.
            puce.addPunch(11, DateTimeUtils.parseTime("10:20:00"));
            raid.getPuceResultVector().add(new PuceResult(raid, puce, equipe, p, p.getEtapeVector().get(0)));
        }
        final Etape a1 = raid.getParcoursVector().get(0).getEtapeVector().get(0);
        // A11 is marked to be done after finish and A10 neutralized, both on etape A1.
        a1.getEpreuveVector().get(1).setToBeDoneAfterFinish(true);
        a1.getEpreuveVector().get(0).neutralize();
        // a variante with its own epreuves of etape A1, as the raid panel sets them
        final Variante v2 = new Variante("A2", raid.getParcoursVector().get(0));
        raid.getParcoursVector().get(0).getVarianteVector().add(v2);
        // V2 gets an empty list for A1 and then only A11, so it differs from the etape's own
        // epreuves.
        v2.setEpreuvesOfEtape(a1, new EpreuveVector());
        v2.getEpreuvesOfEtape(a1).add(a1.getEpreuveVector().get(1));
        final Equipe x = raid.getEquipeFromDossard("A1");
        x.addPuceId("X");
        // Takes the first categorie of the copied template.
        x.setCategorie(raid.getCategorieVector().get(0));
        x.getEquipierVector().add(new Equipier("Ann"));
        // A 20-minute penalty for X's equipe on etape A1.
        raid.getPenaliteVector().add(new Penalite(x, a1, 20, "retard"));
        return raid;
    }
}
