package fr.ixvetec.result.epreuve;

import fr.ixvetec.core.Raid;
import fr.ixvetec.core.categorie.Categorie;
import fr.ixvetec.core.epreuve.Epreuve;
import fr.ixvetec.core.equipe.Equipe;
import fr.ixvetec.core.etape.Etape;
import fr.ixvetec.core.parcours.Parcours;
import fr.ixvetec.result.RankingResult;
import fr.ixvetec.result.puce.PuceResult;

/**
 * The ranking of one epreuve. Penalites belong to an etape, so none count here: the penalty minutes are the
 * epreuve's PM penalties, and the time is from its first to its last punch plus those minutes (0 when neutralized).
 */
public class EpreuveResult extends RankingResult {

    private final Etape _etape;
    private final Epreuve _epreuve;

    // categorie null = all; licensedOnly keeps licensed equipes. Equipes whose variante lacks the epreuve are left out.
    public EpreuveResult(final Raid raid, final Parcours parcours, final Etape etape, final Epreuve epreuve,
                         final Categorie categorie, final boolean licensedOnly) {
        super(raid, parcours, categorie, licensedOnly);
        _etape = etape;
        _epreuve = epreuve;
    }

    public Etape getEtape() {
        return _etape;
    }

    public Epreuve getEpreuve() {
        return _epreuve;
    }

    @Override
    protected Score computeScore(final Equipe equipe) {
        final PuceResult result = findPuceResult(equipe, _etape);
        final PuceResult.EpreuveScore score = result == null ? null : result.getEpreuveScore(_epreuve);
        if (score == null) {
            return null;
        }
        final int penalty = score.getPmPenaltyMinutes();
        return new Score(result.getPuceElectronique().getId(), score.getPoints(), score.getMissingBalises().size(),
                penalty, _epreuve.isNeutralized() ? 0 : score.getTime() + penalty * MINUTE);
    }
}
