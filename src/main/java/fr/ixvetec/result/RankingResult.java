package fr.ixvetec.result;

import fr.ixvetec.L10n;
import fr.ixvetec.core.Raid;
import fr.ixvetec.core.categorie.Categorie;
import fr.ixvetec.core.equipe.Equipe;
import fr.ixvetec.core.etape.Etape;
import fr.ixvetec.core.parcours.Parcours;
import fr.ixvetec.desktop.result_panel.StringArrayTableCell;
import fr.ixvetec.result.puce.PuceResult;
import fr.ixvetec.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * A ranking of the equipes of one parcours that have results (all categories when the categorie is null).
 * Columns: rank, dossard, categorie, equipe, puce, points, PM, penalties (minutes), time. Order: more points,
 * then fewer PM, then less time. Absent and not classified equipes are listed after the ranked ones, without rank.
 */
public abstract class RankingResult {

    protected static final long MINUTE = 60_000L;
    private static final String[] COLUMNS = {"rank", "dossard", "categorie", "equipe", "puce", "points", "pm",
            "penalties", "time"};

    private final Raid _raid;
    private final Parcours _parcours;
    private final Categorie _categorie;
    private final boolean _licensedOnly;

    protected RankingResult(final Raid raid, final Parcours parcours, final Categorie categorie,
                            final boolean licensedOnly) {
        _raid = raid;
        _parcours = parcours;
        _categorie = categorie;
        _licensedOnly = licensedOnly;
    }

    /**
     * What one equipe did; {@code etapes} counts the etapes with a result (ParcoursResult ranks more etapes first).
     */
    protected static final class Score {
        private final String _puceId;
        private int _etapes;
        private int _points;
        private int _pm;
        private int _penalties;
        private long _time;

        public Score(final String puceId, final int points, final int pm, final int penalties, final long time) {
            _puceId = puceId;
            _etapes = 1;
            _points = points;
            _pm = pm;
            _penalties = penalties;
            _time = time;
        }

        public void add(final Score other) {
            _etapes += other._etapes;
            _points += other._points;
            _pm += other._pm;
            _penalties += other._penalties;
            _time += other._time;
        }
    }

    private static final Comparator<Score> ORDER = Comparator.<Score>comparingInt(s -> -s._etapes)
            .thenComparingInt(s -> -s._points).thenComparingInt(s -> s._pm).thenComparingLong(s -> s._time);

    /**
     * @return the equipe's score, null when it has no result here
     */
    protected abstract Score computeScore(Equipe equipe);

    /**
     * The etape's score: penalty minutes are the PM penalties and the penalites; the time is PuceResult's total
     * time (neutralized epreuves left out, PM penalties in), the penalites in only when cumulative.
     */
    protected static Score scoreOfEtape(final PuceResult result, final boolean cumulativePenalites) {
        final int penalites = result.getPenaliteMinutes();
        return new Score(result.getPuceElectronique().getId(), result.getPoints(), result.getPmCount(),
                result.getPmPenaltyMinutes() + penalites,
                result.getTotalTime() - (cumulativePenalites ? 0 : penalites * MINUTE));
    }

    /**
     * @return the equipe's first result on that etape of the parcours, null when none
     */
    protected PuceResult findPuceResult(final Equipe equipe, final Etape etape) {
        for (final PuceResult result : _raid.getPuceResultVector()) {
            if (result.getParcours() == _parcours && result.getEtape() == etape && result.getEquipe() == equipe) {
                return result;
            }
        }
        return null;
    }

    public Raid getRaid() {
        return _raid;
    }

    protected Parcours getParcours() {
        return _parcours;
    }

    public Categorie getCategorie() {
        return _categorie;
    }

    public String[] getTableColumnHeaders() {
        return _texts("");
    }

    public String[] getTableColumnTooltips() {
        return _texts(".tooltip");
    }

    public Object[][] getTableRowData() {
        record Entry(Equipe equipe, Score score) {
        }
        final List<Entry> entries = new ArrayList<>();
        for (final Equipe equipe : _parcours.getEquipeVector()) {
            final Score score = _isSelected(equipe) ? computeScore(equipe) : null;
            if (score != null) {
                entries.add(new Entry(equipe, score));
            }
        }
        entries.sort(Comparator.comparing((Entry e) -> _isUnranked(e.equipe())).thenComparing(Entry::score, ORDER));
        final Object[][] rows = new Object[entries.size()][];
        int rank = 0;
        for (int r = 0; r < rows.length; r++) {
            final Equipe equipe = entries.get(r).equipe();
            final Score score = entries.get(r).score();
            // Equal scores share a rank.
            if (r == 0 || ORDER.compare(entries.get(r - 1).score(), score) != 0) {
                rank = r + 1;
            }
            rows[r] = new Object[]{_isUnranked(equipe) ? "" : rank, equipe.getDossard(),
                    equipe.getCategorie() == null ? "" : equipe.getCategorie().getShortName(),
                    new StringArrayTableCell(equipe, _raid.isDisplayedWithEquipiers()), score._puceId,
                    score._points, score._pm, score._penalties, DateTimeUtils.formatDuration(score._time)};
        }
        return rows;
    }

    private boolean _isSelected(final Equipe equipe) {
        return (!_licensedOnly || equipe.isLicensed()) && (_categorie == null || equipe.getCategorie() != null
                && equipe.getCategorie().getShortName().equals(_categorie.getShortName()));
    }

    private static boolean _isUnranked(final Equipe equipe) {
        return equipe.isAbsent() || equipe.isNotClassified();
    }

    private static String[] _texts(final String suffix) {
        final String[] texts = new String[COLUMNS.length];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = L10n.getString("ranking_result." + COLUMNS[i] + suffix);
        }
        return texts;
    }
}
