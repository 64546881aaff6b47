/*
 * Holds the raid's penalites and sums the minutes given to one equipe on one etape.
 */
package fr.ixvetec.result.penalite;

import fr.ixvetec.core.ItemVector;
import fr.ixvetec.core.equipe.Equipe;
import fr.ixvetec.core.etape.Etape;

public class PenaliteVector extends ItemVector<Penalite> {

    public int getMinutes(final Equipe equipe, final Etape etape) {
        int minutes = 0;
        for (final Penalite penalite : this) {
            // Equipe and etape match by identity; several penalites for the same pair add up, and
            // none gives 0.
            if (penalite.getEquipe() == equipe && penalite.getEtape() == etape) {
                minutes += penalite.getMinutes();
            }
        }
        return minutes;
    }
}
