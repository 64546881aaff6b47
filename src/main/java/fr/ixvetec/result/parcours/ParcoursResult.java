package fr.ixvetec.result.parcours;

import fr.ixvetec.core.Raid;
import fr.ixvetec.core.categorie.Categorie;
import fr.ixvetec.core.equipe.Equipe;
import fr.ixvetec.core.etape.Etape;
import fr.ixvetec.core.parcours.Parcours;
import fr.ixvetec.result.RankingResult;
import fr.ixvetec.result.puce.PuceResult;

/**
 * The ranking of a whole parcours: the sum of its etapes. An equipe with results on more etapes ranks first, so a
 * ranking taken while the raid runs stays fair; the puce shown is that of its first result.
 */
public class ParcoursResult extends RankingResult {

    private final boolean _cumulativePenalites;

    // categorie null = all; licensedOnly keeps licensed equipes; cumulativePenalites adds the penalites to the time.
    public ParcoursResult(final Raid raid, final Parcours parcours, final Categorie categorie,
                          final boolean licensedOnly, final boolean cumulativePenalites) {
        super(raid, parcours, categorie, licensedOnly);
        _cumulativePenalites = cumulativePenalites;
    }

    @Override
    protected Score computeScore(final Equipe equipe) {
        Score total = null;
        for (final Etape etape : getParcours().getEtapeVector()) {
            final PuceResult result = findPuceResult(equipe, etape);
            if (result != null) {
                final Score score = scoreOfEtape(result, _cumulativePenalites);
                if (total == null) {
                    total = score;
                } else {
                    total.add(score);
                }
            }
        }
        return total;
    }
}
