/*
 * Turns one read card into scores for an equipe on an etape of its parcours. getEpreuveScores
 * walks the epreuves of the equipe's variante for that etape and sorts each balise into punched or
 * missing by looking for its code among the card's punches. Points, PM counts and PM penalty
 * minutes are sums over those scores. getTotalTime combines the raw card time, the neutralized
 * time, the PM penalties and the raid's penalites. Nothing is cached, so every getter walks the
 * epreuves again from the card and the raid's current state.
 */
package fr.ixvetec.result.puce;

import fr.ixvetec.core.Raid;
import fr.ixvetec.core.balise.Balise;
import fr.ixvetec.core.epreuve.Epreuve;
import fr.ixvetec.core.equipe.Equipe;
import fr.ixvetec.core.etape.Etape;
import fr.ixvetec.core.parcours.Parcours;
import fr.ixvetec.core.parcours.Variante;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The result of one card read for an equipe on an etape of its parcours. Everything is computed from the card and
 * the current definition of the raid, so that a changed balise or a new penalite shows at once.
 */
public class PuceResult {

    /**
     * Milliseconds in a minute, used to turn penalty minutes into time.
     */
    private static final long MINUTE = 60_000L;

    private final Raid _raid;
    private final PuceElectronique _puceElectronique;
    /**
     * Not final: setEquipe can move the result to another equipe, which changes the variante and
     * the penalites that every later computation uses.
     */
    private Equipe _equipe;
    private final Parcours _parcours;
    private final Etape _etape;

    public PuceResult(final Raid raid, final PuceElectronique puceElectronique, final Equipe equipe,
                      final Parcours parcours, final Etape etape) {
        _raid = raid;
        _puceElectronique = puceElectronique;
        _equipe = equipe;
        _parcours = parcours;
        _etape = etape;
    }

    /**
     * What an equipe did on one epreuve.
     */
    public static final class EpreuveScore {
        private final Epreuve _epreuve;
        private final List<Balise> _punched = new ArrayList<>();
        private final List<Balise> _missing = new ArrayList<>();
        private Date _first;
        private Date _last;

        EpreuveScore(final Epreuve epreuve) {
            _epreuve = epreuve;
        }

        public Epreuve getEpreuve() {
            return _epreuve;
        }

        public List<Balise> getPunchedBalises() {
            return _punched;
        }

        /**
         * @return the balises not punched (PM); none for a neutralized epreuve
         */
        public List<Balise> getMissingBalises() {
            // For a neutralized epreuve this gives an empty list, so the epreuve counts no PM and
            // no PM penalty even though _missing is filled.
            return _epreuve.isNeutralized() ? List.of() : _missing;
        }

        public int getPoints() {
            return _punched.stream().mapToInt(Balise::getPoints).sum();
        }

        public int getPmPenaltyMinutes() {
            return getMissingBalises().stream().mapToInt(Balise::getPenalty).sum();
        }

        /**
         * @return from the first to the last punch of its balises, 0 with fewer than two punches
         */
        public long getTime() {
            // _first and _last are always set together; a single punch makes them equal and gives
            // 0.
            return _first == null ? 0 : _last.getTime() - _first.getTime();
        }
    }

    public PuceElectronique getPuceElectronique() {
        return _puceElectronique;
    }

    public Equipe getEquipe() {
        return _equipe;
    }

    public void setEquipe(final Equipe equipe) {
        _equipe = equipe;
    }

    public Parcours getParcours() {
        return _parcours;
    }

    public Etape getEtape() {
        return _etape;
    }

    public Variante getVariante() {
        final Variante variante = _parcours.getVarianteFromEquipe(_equipe);
        // An equipe with no variante in this parcours is scored on the parcours's first variante.
        return variante == null ? _parcours.getVarianteVector().get(0) : variante;
    }

    public List<EpreuveScore> getEpreuveScores() {
        final List<EpreuveScore> scores = new ArrayList<>();
        for (final Epreuve epreuve : getVariante().getEpreuvesOfEtape(_etape)) {
            final EpreuveScore score = new EpreuveScore(epreuve);
            for (final Balise balise : epreuve.getBaliseVector()) {
                // Only the first punch carrying the balise's code is used, so a code punched twice
                // counts once.
                final Punch punch = _findPunch(balise.getCode());
                if (punch == null) {
                    score._missing.add(balise);
                } else {
                    score._punched.add(balise);
                    // The span runs from the earliest to the latest punch among the epreuve's
                    // balises, whatever their order on the card; punches at 10:20 and 10:05 give
                    // 15 minutes.
                    if (score._first == null || punch.getTime().before(score._first)) {
                        score._first = punch.getTime();
                    }
                    if (score._last == null || punch.getTime().after(score._last)) {
                        score._last = punch.getTime();
                    }
                }
            }
            scores.add(score);
        }
        return scores;
    }

    public EpreuveScore getEpreuveScore(final Epreuve epreuve) {
        for (final EpreuveScore score : getEpreuveScores()) {
            // Epreuves match by identity; the result is null when the epreuve is not on this etape
            // for the equipe's variante.
            if (score.getEpreuve() == epreuve) {
                return score;
            }
        }
        return null;
    }

    /**
     * @return the start punch, else the raid's heure zéro
     */
    public Date getStartTime() {
        // Without a start punch, the time is counted from the raid's heure zéro.
        return _puceElectronique.getStartTime() == null ? _raid.getHourZero() : _puceElectronique.getStartTime();
    }

    /**
     * @return the finish punch, else the last punch, else the start
     */
    public Date getFinishTime() {
        if (_puceElectronique.getFinishTime() != null) {
            return _puceElectronique.getFinishTime();
        }
        final List<Punch> punches = _puceElectronique.getPunches();
        // A card with no finish punch and no punches ends at its start, so its raw time is 0.
        return punches.isEmpty() ? getStartTime() : punches.get(punches.size() - 1).getTime();
    }

    public long getRawTime() {
        return getFinishTime().getTime() - getStartTime().getTime();
    }

    public int getPmCount() {
        return getEpreuveScores().stream().mapToInt(s -> s.getMissingBalises().size()).sum();
    }

    public int getPmPenaltyMinutes() {
        return getEpreuveScores().stream().mapToInt(EpreuveScore::getPmPenaltyMinutes).sum();
    }

    public int getPenaliteMinutes() {
        return _raid.getPenaliteVector().getMinutes(_equipe, _etape);
    }

    public int getPoints() {
        return getEpreuveScores().stream().mapToInt(EpreuveScore::getPoints).sum();
    }

    public long getNeutralizedTime() {
        // Sums the first-to-last punch spans of the neutralized epreuves only.
        return getEpreuveScores().stream().filter(s -> s.getEpreuve().isNeutralized())
                .mapToLong(EpreuveScore::getTime).sum();
    }

    /**
     * @return raw time less the neutralized epreuves' time, plus the PM penalties and the penalites
     */
    public long getTotalTime() {
        // For example, 60 min of raw time with a 10 min neutralized epreuve, 5 PM penalty minutes
        // and 3 penalite minutes gives 50 + 8 = 58 min.
        return getRawTime() - getNeutralizedTime() + (getPmPenaltyMinutes() + getPenaliteMinutes()) * MINUTE;
    }

    private Punch _findPunch(final int code) {
        for (final Punch punch : _puceElectronique.getPunches()) {
            if (punch.getCode() == code) {
                return punch;
            }
        }
        return null;
    }
}
