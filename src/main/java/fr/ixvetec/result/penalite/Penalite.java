/*
 * Holds one time penalty, in minutes and with its reason, for an equipe on an etape.
 * PenaliteVector sums these minutes, and PuceResult adds the sum to its penalty minutes and its
 * total time.
 */
package fr.ixvetec.result.penalite;

import fr.ixvetec.core.equipe.Equipe;
import fr.ixvetec.core.etape.Etape;

/**
 * A time penalty given to an equipe on an etape.
 */
public class Penalite {

    private final Equipe _equipe;
    private final Etape _etape;
    private final int _minutes;
    private final String _reason;

    public Penalite(final Equipe equipe, final Etape etape, final int minutes, final String reason) {
        _equipe = equipe;
        _etape = etape;
        _minutes = minutes;
        _reason = reason;
    }

    public Equipe getEquipe() {
        return _equipe;
    }

    public Etape getEtape() {
        return _etape;
    }

    public int getMinutes() {
        return _minutes;
    }

    public String getReason() {
        return _reason;
    }

    @Override
    public String toString() {
        // The equipe and the etape print through their own toString.
        return _equipe + " / " + _etape + " : " + _minutes + " min (" + _reason + ")";
    }
}
