/*
 * Builds a private Raid from the presenter's raid so that simulated equipes and their puce results
 * can be generated, inspected, ranked, saved and loaded. The constructor copies hour zero, the
 * categorie vector and each parcours with its variantes. Every later method adds or removes
 * equipes in those copied variantes, and results in the private raid's puce result vector. A
 * result is generated either from a variante's balise codes, with some left out as missed punches,
 * or from an explicit list of codes. Lookups compare etapes and equipes by identity, and CSV lines
 * written by convertEquipesAsCSV have the ten columns that createEquipeFromData reads back.
 */
package fr.ixvetec.desktop.simulation;

import fr.ixvetec.L10n;
import fr.ixvetec.core.Raid;
import fr.ixvetec.core.categorie.Categorie;
import fr.ixvetec.core.categorie.CategorieVector;
import fr.ixvetec.core.equipe.Equipe;
import fr.ixvetec.core.equipe.EquipeVector;
import fr.ixvetec.core.etape.Etape;
import fr.ixvetec.core.parcours.Parcours;
import fr.ixvetec.core.parcours.ParcoursVector;
import fr.ixvetec.core.parcours.Variante;
import fr.ixvetec.desktop.DesktopPresenter;
import fr.ixvetec.result.etape.EtapeResult;
import fr.ixvetec.result.parcours.ParcoursResult;
import fr.ixvetec.result.puce.PuceElectronique;
import fr.ixvetec.result.puce.PuceResult;
import fr.ixvetec.utils.DateTimeUtils;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.StringJoiner;

import javax.swing.ListModel;

// The raid's definition with its own equipes and results: the real raid is never touched.
final class DummyResultData {
    /**
     * Holds every equipe and result made here; it starts empty and receives its parcours from the
     * constructor.
     */
    private final Raid _raid = new Raid();

    /**
     * Hour zero and the categorie vector are taken from the source raid as they are. Only parcours
     * go through _copyParcours, so the equipes added later land in the copies.
     */
    DummyResultData(final DesktopPresenter presenter) {
        final Raid source = presenter.getRaid();
        _raid.setHourZero(source.getHourZero());
        _raid.setCategorieVector(source.getCategorieVector());
        source.getParcoursVector().forEach(parcours -> _raid.addParcours(_copyParcours(parcours)));
    }

    ParcoursVector getParcoursVector() {
        return _raid.getParcoursVector();
    }

    CategorieVector getCategorieVector() {
        return _raid.getCategorieVector();
    }

    /**
     * Makes count equipes, giving them the variantes in turn: with 3 variantes and count 5 they
     * get variantes 0, 1, 2, 0, 1, so the parcours needs at least one variante. For each etape,
     * the equipe punches the codes of its variante's balises in that etape, minus the given PM
     * codes and minus randomPmCount codes drawn at random.
     */
    void generateEquipesWithResult(final Parcours parcours, final int count, final int randomPmCount,
                                   final Set<Integer> pmCodes, final Date startTime, final Date gap) {
        for (int i = 0; i < count; i++) {
            final Variante variante = parcours.getVarianteVector().get(i % parcours.getVarianteVector().size());
            final Equipe equipe = _createEquipe(variante);
            for (final Etape etape : parcours.getEtapeVector()) {
                final List<Integer> codes = new ArrayList<>();
                variante.getEpreuvesOfEtape(etape).forEach(epreuve -> epreuve.getBaliseVector()
                        .forEach(balise -> codes.add(balise.getCode())));
                // removeAll drops every occurrence, so a code listed in pmCodes is never punched
                // on any epreuve.
                codes.removeAll(pmCodes);
                // Shuffling a copy picks the random misses while codes keeps the course order:
                // with codes [31, 33, 34] and randomPmCount 1, one code is drawn, say 33, leaving
                // [31, 34]. Math.min caps the draw when randomPmCount exceeds the codes left,
                // which then leaves none.
                final List<Integer> drawn = new ArrayList<>(codes);
                Collections.shuffle(drawn);
                codes.removeAll(drawn.subList(0, Math.min(randomPmCount, drawn.size())));
                _addResult(equipe, parcours, etape, startTime, gap, codes);
            }
        }
    }

    /**
     * The codes are punched exactly as given, in their order, for a single new equipe on one
     * etape.
     */
    void generateEquipeWithResult(final Parcours parcours, final Variante variante, final Etape etape,
                                  final Date startTime, final Date gap, final List<Integer> codes) {
        _addResult(_createEquipe(variante), parcours, etape, startTime, gap, codes);
    }

    /**
     * Returns the first result whose etape and equipe are the very objects given, or null when the
     * equipe has none on that etape.
     */
    PuceResult getPuceResult(final Etape etape, final Equipe equipe) {
        return _raid.getPuceResultVector().getVector().stream()
                .filter(result -> result.getEtape() == etape && result.getEquipe() == equipe).findFirst().orElse(null);
    }

    /**
     * Builds one localized row per epreuve score, then wraps the rows in the result template with
     * times, points, PM count, penalty and durations. With no result it returns the no-result
     * message instead.
     */
    String getPuceResultAsHtml(final Etape etape, final Equipe equipe) {
        final PuceResult result = getPuceResult(etape, equipe);
        if (result == null) {
            return L10n.getString("simulator.html.no_result", equipe, etape);
        }
        final StringBuilder rows = new StringBuilder();
        for (final PuceResult.EpreuveScore score : result.getEpreuveScores()) {
            rows.append(L10n.getString("simulator.html.epreuve", score.getEpreuve(), score.getPunchedBalises(),
                    score.getMissingBalises(), score.getPoints(), DateTimeUtils.formatDuration(score.getTime())));
        }
        return L10n.getString("simulator.html.result", equipe, result.getParcours(), etape,
                DateTimeUtils.formatTime(result.getStartTime()), DateTimeUtils.formatTime(result.getFinishTime()),
                rows, result.getPoints(), result.getPmCount(), result.getPmPenaltyMinutes(),
                DateTimeUtils.formatDuration(result.getRawTime()), DateTimeUtils.formatDuration(result.getTotalTime()));
    }

    /**
     * True when the equipe has a result on any etape.
     */
    boolean existsPuceResult(final Equipe equipe) {
        return _raid.getPuceResultVector().getVector().stream().anyMatch(result -> result.getEquipe() == equipe);
    }

    /**
     * Removes the equipe from the given vector, then every result it has in the private raid, so
     * no result is left pointing at it.
     */
    void removeEquipe(final EquipeVector equipes, final Equipe equipe) {
        equipes.removeEquipe(equipe);
        _raid.removePuceResultForEquipe(equipe);
    }

    /**
     * Results are removed before the equipe vector is cleared, because the cleared vector could no
     * longer give the equipes whose results must go.
     */
    void clearData(final Parcours parcours) {
        for (final Variante variante : parcours.getVarianteVector()) {
            variante.getEquipeVector().forEach(_raid::removePuceResultForEquipe);
            variante.getEquipeVector().clear();
        }
    }

    /**
     * Empties every copied parcours of its equipes and their results.
     */
    void clearAllData() {
        _raid.getParcoursVector().forEach(this::clearData);
    }

    /**
     * Ranks on the first copied parcours whose etape vector contains the etape, or returns null
     * when none does.
     */
    EtapeResult createEtapeResult(final Etape etape, final Categorie categorie) {
        return _raid.getParcoursVector().getVector().stream().filter(p -> p.getEtapeVector().contains(etape))
                .findFirst().map(p -> new EtapeResult(_raid, p, etape, categorie, false, false)).orElse(null);
    }

    ParcoursResult createParcoursResult(final Parcours parcours, final Categorie categorie) {
        return new ParcoursResult(_raid, parcours, categorie, false, false);
    }

    // One line per equipe and etape, in the columns of simulator.save.header.
    List<String> convertEquipesAsCSV(final ListModel<Equipe> equipes) {
        final List<String> lines = new ArrayList<>();
        for (int i = 0; i < equipes.getSize(); i++) {
            final Equipe equipe = equipes.getElementAt(i);
            // Each equipe yields one line for each of its results, so an equipe with results on
            // two etapes gives two lines; equipes follow the order of the list model.
            for (final PuceResult result : _raid.getPuceResultVector()) {
                if (result.getEquipe() == equipe) {
                    final PuceElectronique puce = result.getPuceElectronique();
                    final StringJoiner punches = new StringJoiner(",");
                    // Punches are written as code@time and joined by commas, for example
                    // 31@10:00:10,34@10:00:20.
                    puce.getPunches().forEach(p -> punches.add(p.getCode() + "@" + DateTimeUtils.formatTime(p.getTime())));
                    // The ten fields are dossard, name, parcours, variante, categorie short name
                    // (empty without a categorie), etape, puce id, start, finish and punches,
                    // which is the column order createEquipeFromData reads.
                    lines.add(String.join(";", equipe.getDossard(), equipe.getName(), result.getParcours().getName(),
                            result.getVariante().getName(),
                            equipe.getCategorie() == null ? "" : equipe.getCategorie().getShortName(),
                            result.getEtape().getName(), puce.getId(), DateTimeUtils.formatTime(puce.getStartTime()),
                            DateTimeUtils.formatTime(puce.getFinishTime()), punches.toString()));
                }
            }
        }
        return lines;
    }

    // A dossard already read adds the result to that equipe; dossard serves when the line has none.
    void createEquipeFromData(final String[] data, final int dossard) throws IOException {
        // Pads the line to ten trimmed columns, so a short line reads its missing columns as empty
        // strings and any extra columns are ignored.
        final String[] column = new String[10];
        Arrays.setAll(column, i -> i < data.length ? data[i].trim() : "");
        try {
            // An unknown parcours or etape name throws NoSuchElementException, which the catch
            // below turns into an IOException naming the line.
            final Parcours parcours = _raid.getParcoursVector().getVector().stream()
                    .filter(p -> p.getName().equals(column[2])).findFirst().orElseThrow();
            final Etape etape = parcours.getEtapeVector().stream().filter(e -> e.getName().equals(column[5]))
                    .findFirst().orElseThrow();
            // For example, an empty column 0 with dossard 7 uses "7".
            final String number = column[0].isEmpty() ? String.valueOf(dossard) : column[0];
            // When the dossard already exists, the result joins that equipe, and the name,
            // variante and categorie columns are not used.
            Equipe equipe = _raid.getEquipeFromDossard(number);
            if (equipe == null) {
                // A new equipe takes the named variante, or the parcours' first variante when no
                // name matches; column 6 becomes its puce id.
                equipe = _createEquipe(parcours.getVarianteVector().getVector().stream()
                        .filter(v -> v.getName().equals(column[3])).findFirst()
                        .orElse(parcours.getVarianteVector().get(0)), number, column[1], column[6]);
                equipe.setCategorie(_raid.getCategorieVector().getCategorieFromShortName(column[4]));
            }
            final PuceElectronique puce = new PuceElectronique(column[6], DateTimeUtils.parseOptionalTime(column[7]),
                    DateTimeUtils.parseOptionalTime(column[8]));
            // An empty punch column splits into a single empty string, which isBlank skips.
            for (final String punch : column[9].split(",")) {
                if (!punch.isBlank()) {
                    // "31@10:00:10" gives code 31 at 10:00:10. A punch without @, or with a bad
                    // code or time, throws, and the whole line fails.
                    final String[] parts = punch.split("@");
                    puce.addPunch(Integer.parseInt(parts[0].trim()), DateTimeUtils.parseTimeStrictly(parts[1]));
                }
            }
            _raid.getPuceResultVector().addOrReplacePuceResult(new PuceResult(_raid, puce, equipe, parcours, etape));
        } catch (final ParseException | RuntimeException e) {
            // The message shows the line joined back with ';', and the cause keeps the original
            // exception.
            throw new IOException(L10n.getString("simulator.load.error", String.join(";", data)), e);
        }
    }

    // Only the parcours and variantes are copied, to hold the simulated equipes; etapes, epreuves and balises are
    // shared, never changed here.
    private static Parcours _copyParcours(final Parcours source) {
        // The copy holds the source's own etape objects, so an etape taken from either raid
        // matches by identity in the other.
        final Parcours parcours = new Parcours(source.getName());
        parcours.getEtapeVector().addAll(source.getEtapeVector());
        // Removes whatever variantes the new Parcours holds, so that only the copies made below
        // remain.
        parcours.getVarianteVector().clear();
        for (final Variante variante : source.getVarianteVector()) {
            final Variante copy = new Variante(variante.getName(), parcours);
            for (final Etape etape : source.getEtapeVector()) {
                // Only etapes where the source variante has its own epreuves are set on the copy;
                // the others stay unset there as well.
                if (variante.hasOwnEpreuvesOfEtape(etape)) {
                    copy.setEpreuvesOfEtape(etape, variante.getEpreuvesOfEtape(etape));
                }
            }
            parcours.getVarianteVector().add(copy);
        }
        return parcours;
    }

    // The new equipe takes the first number that is neither a dossard nor a puce id, for both.
    private Equipe _createEquipe(final Variante variante) {
        // Tries numbers upward from the equipe count plus one. With equipes numbered 1, 2 and 4,
        // the count is 3, so 4 is tried, found taken, and 5 is used. The number must be free both
        // as a dossard and as a puce id because it serves as both.
        int number = _raid.getEquipeVector().size();
        String id;
        do {
            id = String.valueOf(++number);
        } while (_raid.getEquipeFromDossard(id) != null || _raid.getEquipeFromPuceId(id) != null);
        return _createEquipe(variante, id, L10n.getString("simulator.equipe_name", id), id);
    }

    private Equipe _createEquipe(final Variante variante, final String dossard, final String name, final String puceId) {
        // The equipe is bound to the private raid's result vector and put in the variante's equipe
        // vector, which is where clearData and removeEquipe find it later.
        final Equipe equipe = new Equipe(_raid.getPuceResultVector());
        equipe.setDossard(dossard);
        equipe.setName(name);
        equipe.addPuceId(puceId);
        variante.getEquipeVector().add(equipe);
        return equipe;
    }

    // The codes are punched one gap apart from the start, the finish one gap after the last.
    private void _addResult(final Equipe equipe, final Parcours parcours, final Etape etape, final Date startTime,
                            final Date gap, final List<Integer> codes) {
        // gap is a time of day: its minutes and seconds count
        final long step = gap.getTime()
                - DateTimeUtils.setMinutesToDate(DateTimeUtils.setSecondsToDate(gap, 0), 0).getTime();
        // Formatting then parsing keeps only what formatTime writes of startTime, so the punch
        // times are built from that time of day.
        final long start = DateTimeUtils.parseTime(DateTimeUtils.formatTime(startTime)).getTime();
        // With 3 codes, a 10 s step and a start of 10:00:00, the punches fall at 10:00:10,
        // 10:00:20 and 10:00:30, and the finish at 10:00:40. The card uses the equipe's first puce
        // id.
        final PuceElectronique puce = new PuceElectronique(equipe.getPuceIds().get(0), new Date(start),
                new Date(start + (codes.size() + 1) * step));
        for (int i = 0; i < codes.size(); i++) {
            puce.addPunch(codes.get(i), new Date(start + (i + 1) * step));
        }
        _raid.getPuceResultVector().addOrReplacePuceResult(new PuceResult(_raid, puce, equipe, parcours, etape));
    }
}
