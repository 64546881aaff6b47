/*
 * Ranks the equipes of one parcours on a single etape. computeScore takes the equipe's first card
 * result on that etape and turns it into a Score with scoreOfEtape, and RankingResult then sorts
 * and shows those scores. The penalites add to the time only when cumulativePenalites is set.
 */
package fr.ixvetec.result.etape;

import fr.ixvetec.core.Raid;
import fr.ixvetec.core.categorie.Categorie;
import fr.ixvetec.core.equipe.Equipe;
import fr.ixvetec.core.etape.Etape;
import fr.ixvetec.core.parcours.Parcours;
import fr.ixvetec.result.RankingResult;
import fr.ixvetec.result.puce.PuceResult;

/**
 * The ranking of one etape of a parcours.
 */
public class EtapeResult extends RankingResult {

    private final Etape _etape;
    private final boolean _cumulativePenalites;

    // categorie null = all; licensedOnly keeps licensed equipes; cumulativePenalites adds the penalites to the time.
    public EtapeResult(final Raid raid, final Parcours parcours, final Etape etape, final Categorie categorie,
                       final boolean licensedOnly, final boolean cumulativePenalites) {
        super(raid, parcours, categorie, licensedOnly);
        _etape = etape;
        _cumulativePenalites = cumulativePenalites;
    }

    public Etape getEtape() {
        return _etape;
    }

    @Override
    protected Score computeScore(final Equipe equipe) {
        // An equipe with no result on this etape gives null, so RankingResult leaves it out of the
        // table.
        final PuceResult result = findPuceResult(equipe, _etape);
        return result == null ? null : scoreOfEtape(result, _cumulativePenalites);
    }
}
