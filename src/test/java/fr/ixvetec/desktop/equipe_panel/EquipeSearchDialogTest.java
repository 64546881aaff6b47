/*
 * Checks EquipeSearchDialog.filter on two equipes: " RENARD" finds "Les Renards" despite the
 * leading space and the case, "a12" finds dossard A12 whatever its case, and "6000" finds puce id
 * 600002 from part of it.
 */
package fr.ixvetec.desktop.equipe_panel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import fr.ixvetec.core.equipe.Equipe;
import fr.ixvetec.core.equipe.EquipeVector;
import fr.ixvetec.result.puce.PuceResultVector;

import java.util.List;

import org.junit.jupiter.api.Test;

class EquipeSearchDialogTest {

    @Test
    void filterMatchesNameIgnoringCaseDossardOrPuceId() {
        final EquipeVector equipes = new EquipeVector();
        final Equipe renards = new Equipe(new PuceResultVector());
        renards.setName("Les Renards");
        renards.setDossard("A12");
        renards.addPuceId("500001");
        final Equipe hiboux = new Equipe(new PuceResultVector());
        hiboux.setName("Hiboux");
        hiboux.setDossard("7");
        hiboux.addPuceId("600002");
        equipes.add(renards);
        equipes.add(hiboux);

        assertEquals(List.of(renards), EquipeSearchDialog.filter(equipes, " RENARD"));
        assertEquals(List.of(renards), EquipeSearchDialog.filter(equipes, "a12"));
        assertEquals(List.of(hiboux), EquipeSearchDialog.filter(equipes, "6000"));
    }
}
