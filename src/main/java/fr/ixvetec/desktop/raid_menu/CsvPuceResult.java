/*
 * Reads and writes puce results as semicolon-separated UTF-8 text. exportToFile writes one line
 * per result. importFromFile checks every row of the results format against the raid before adding
 * any result. The Vikazimut and station-log imports build puces from their rows and hand them to
 * _addResults, which finds or creates the owning equipes and records the results for one etape.
 * All imports read lines through _readRows and parse fields with _readPuce, _readTime and
 * _readCode. Malformed text raises ParseException with the 1-based line number, and names the raid
 * lacks raise InvalidCsvDataException.
 */
package fr.ixvetec.desktop.raid_menu;

import fr.ixvetec.IxveTec;
import fr.ixvetec.L10n;
import fr.ixvetec.core.Raid;
import fr.ixvetec.core.equipe.Equipe;
import fr.ixvetec.core.etape.Etape;
import fr.ixvetec.core.parcours.Parcours;
import fr.ixvetec.core.parcours.Variante;
import fr.ixvetec.desktop.DesktopView;
import fr.ixvetec.desktop.swing_ext.MessagePane;
import fr.ixvetec.result.puce.PuceElectronique;
import fr.ixvetec.result.puce.PuceResult;
import fr.ixvetec.result.puce.PuceResultVector;
import fr.ixvetec.result.puce.Punch;
import fr.ixvetec.utils.DateTimeUtils;

import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

// Puce results in ";"-separated UTF-8 files after a header line: results puce;parcours;etape;depart;arrivee;
// code@HH:mm:ss..., Vikazimut runs nom;depart;arrivee;code@HH:mm:ss... and station logs puce;code;HH:mm:ss, one
// punch a line, where the code S is the start station and F the finish (a puce keeps its earliest start and latest
// finish).
public final class CsvPuceResult {

    // Puce ids of imported Vikazimut runs start here (SIAC numbers, which hold any etape).
    private static final int FIRST_VIRTUAL_PUCE = 8_900_001;

    /**
     * number is the 1-based line of the file, used in error messages; fields are the trimmed split
     * values.
     */
    private record Row(int number, String[] fields) {
    }

    private CsvPuceResult() {
    }

    /**
     * Write errors are shown in a dialog instead of being thrown, so callers get no failure
     * signal.
     */
    public static void exportToFile(final PuceResultVector results, final String path) {
        try (Writer writer = Files.newBufferedWriter(Path.of(path), StandardCharsets.UTF_8)) {
            // Importers skip the first line whatever it holds, so this header only serves readers
            // of the file.
            writer.write("puce;parcours;etape;depart;arrivee;poincons" + System.lineSeparator());
            for (final PuceResult result : results) {
                final PuceElectronique puce = result.getPuceElectronique();
                final StringBuilder line = new StringBuilder(String.join(";", puce.getId(),
                        result.getParcours().getName(), result.getEtape().getName(), DateTimeUtils.formatTime(puce.getStartTime()),
                        DateTimeUtils.formatTime(puce.getFinishTime())));
                for (final Punch punch : puce.getPunches()) {
                    line.append(';').append(punch.getCode()).append('@').append(DateTimeUtils.formatTime(punch.getTime()));
                }
                writer.write(line + System.lineSeparator());
            }
        } catch (final IOException e) {
            DesktopView.beep();
            MessagePane.showErrorMessageDialog(IxveTec.getRootFrame(),
                    L10n.getString("csv_puce_result.write_error", path, e.getMessage()));
        }
    }

    // All the results of the file or none.
    public static void importFromFile(final Raid raid, final String path)
            throws IOException, ParseException, InvalidCsvDataException {
        // Results are collected first and added only after every row passed, so any exception
        // leaves the raid's results unchanged.
        final List<PuceResult> results = new ArrayList<>();
        for (final Row row : _readRows(path, 5)) {
            final String[] fields = row.fields();
            final Parcours parcours = _require(raid.getParcoursVector().getParcoursFromName(fields[1]),
                    "unknown_parcours", row, fields[1], null);
            // The etape is looked up by name only among the etapes of the row's parcours.
            final Etape etape = _require(parcours.getEtapeVector().stream().filter(e -> e.getName().equals(fields[2]))
                    .findFirst().orElse(null), "unknown_etape", row, fields[2], null);
            final Equipe equipe = raid.getEquipeFromPuceId(fields[0]);
            // The puce must belong to an equipe whose parcours is the row's parcours; otherwise
            // null reaches _require and unknown_puce is thrown, with the parcours passed for the
            // message.
            _require(equipe == null || raid.getParcoursOfEquipe(equipe) != parcours ? null : equipe, "unknown_puce",
                    row, fields[0], parcours);
            // Fields 3 and 4 hold start and finish, and punches follow from field 5.
            results.add(new PuceResult(raid, _readPuce(fields[0], row, 3), equipe, parcours, etape));
        }
        results.forEach(raid.getPuceResultVector()::addOrReplacePuceResult);
    }

    public static List<Equipe> importVikazimutResults(final Raid raid, final Etape etape, final Variante variante,
                                                      final String path)
            throws IOException, ParseException, InvalidCsvDataException {
        // A LinkedHashMap keeps file order, so new equipes are created, and get dossards, in the
        // order of the runs.
        final Map<PuceElectronique, String> runs = new LinkedHashMap<>();
        int id = FIRST_VIRTUAL_PUCE;
        for (final Row row : _readRows(path, 3)) {
            // Skips ids already held by an equipe; for example, if 8900001 and 8900002 are taken,
            // the first run gets 8900003 and the next starts its search at 8900004.
            while (raid.getEquipeFromPuceId(String.valueOf(id)) != null) {
                id++;
            }
            // Field 0 is the runner name used for a new equipe, and start, finish and punches
            // start at field 1.
            runs.put(_readPuce(String.valueOf(id++), row, 1), row.fields()[0]);
        }
        return _addResults(raid, etape, variante, runs);
    }

    public static List<Equipe> importResultsFromLogFile(final Raid raid, final Etape etape, final Variante variante,
                                                        final String path) throws IOException, ParseException {
        final Map<String, PuceElectronique> puces = new LinkedHashMap<>();
        for (final Row row : _readRows(path, 3)) {
            final String[] fields = row.fields();
            // Every log line must carry a time, unlike start and finish in the other formats.
            final Date time = _readTime(fields[2], row.number(), true);
            // Lines are grouped by puce id in the order ids first appear, each puce starting with
            // no start or finish.
            final PuceElectronique puce = puces.computeIfAbsent(fields[0], id -> new PuceElectronique(id, null, null));
            // With start lines at 10:05 and 10:02, the earlier one wins; finish lines keep the
            // later time instead.
            if ("S".equalsIgnoreCase(fields[1])) {
                if (puce.getStartTime() == null || time.before(puce.getStartTime())) {
                    puce.setStartTime(time);
                }
            } else if ("F".equalsIgnoreCase(fields[1])) {
                if (puce.getFinishTime() == null || time.after(puce.getFinishTime())) {
                    puce.setFinishTime(time);
                }
            } else {
                // Any code other than S or F must be an integer, otherwise the whole import fails
                // with ParseException.
                puce.addPunch(_readCode(fields[1], row.number()), time);
            }
        }
        final Map<PuceElectronique, String> names = new LinkedHashMap<>();
        for (final PuceElectronique puce : puces.values()) {
            // Log lines may come in any order, so punches are put in time order before results are
            // computed.
            puce.getPunches().sort(Comparator.comparing(Punch::getTime));
            names.put(puce, L10n.getString("csv_puce_result.new_equipe", puce.getId()));
        }
        return _addResults(raid, etape, variante, names);
    }

    // Each puce's result on the etape goes to the equipe holding it, else to a new one of that name and the next
    // dossard, of the variante or, for "all variantes", of the first variante of the etape's parcours.
    private static List<Equipe> _addResults(final Raid raid, final Etape etape, final Variante variante,
                                            final Map<PuceElectronique, String> names) {
        final List<Equipe> equipes = new ArrayList<>();
        // With no variante given, the first parcours that holds the etape is used, and its first
        // variante.
        final Variante target = variante != null ? variante : raid.getParcoursVector().getVector().stream()
                .filter(parcours -> parcours.getEtapeVector().contains(etape)).findFirst()
                .map(parcours -> parcours.getVarianteVector().get(0)).orElse(null);
        // Without an etape or a target variante, nothing is added and the returned list is empty.
        if (etape == null || target == null) {
            return equipes;
        }
        names.forEach((puce, name) -> {
            // A puce already held by an equipe keeps that equipe and its name; only unknown puces
            // create equipes.
            Equipe equipe = raid.getEquipeFromPuceId(puce.getId());
            if (equipe == null) {
                equipe = new Equipe(raid.getPuceResultVector());
                equipe.setName(name);
                // The dossard is one more than the largest all-digit dossard, so "3", "12" and
                // "A5" give 13, and no numeric dossard gives 1. Nine digits at most keeps parseInt
                // from overflowing. It is recomputed per equipe, so successive new equipes get 13,
                // then 14.
                equipe.setDossard(String.valueOf(raid.getEquipeVector().getVector().stream().map(Equipe::getDossard)
                        .filter(text -> text.matches("\\d{1,9}")).mapToInt(Integer::parseInt).max().orElse(0) + 1));
                equipe.addPuceId(puce.getId());
                // New equipes take the first categorie when the raid has any.
                if (raid.getCategorieVector().isNotEmpty()) {
                    equipe.setCategorie(raid.getCategorieVector().get(0));
                }
                raid.addEquipe(target, equipe);
            }
            final Parcours parcours = raid.getParcoursOfEquipe(equipe);
            // An existing equipe whose parcours lacks the etape gets no result and is left out of
            // the returned list.
            if (parcours.getEtapeVector().contains(etape)) {
                raid.getPuceResultVector().addOrReplacePuceResult(new PuceResult(raid, puce, equipe, parcours, etape));
                equipes.add(equipe);
            }
        });
        return equipes;
    }

    // The non-blank lines after the header, split and trimmed.
    private static List<Row> _readRows(final String path, final int minimumFields) throws IOException, ParseException {
        // The whole file is read at once as UTF-8.
        final List<String> lines = Files.readAllLines(Path.of(path), StandardCharsets.UTF_8);
        final List<Row> rows = new ArrayList<>();
        // Starts at index 1 to skip the header line.
        for (int i = 1; i < lines.size(); i++) {
            // The limit -1 keeps trailing empty fields, so "123;;" gives three fields, and spaces
            // around separators are dropped.
            final String[] fields = lines.get(i).trim().split("\\s*;\\s*", -1);
            // A line with too few fields or an empty first field is skipped when blank and fails
            // the import otherwise.
            if (fields.length >= minimumFields && !fields[0].isEmpty()) {
                rows.add(new Row(i + 1, fields));
            } else if (!lines.get(i).isBlank()) {
                throw new ParseException(L10n.getString("csv_puce_result.bad_line", i + 1, lines.get(i)), i + 1);
            }
        }
        return rows;
    }

    // Start, finish and punches from that field on.
    private static PuceElectronique _readPuce(final String id, final Row row, final int from) throws ParseException {
        final String[] fields = row.fields();
        final int line = row.number();
        // Blank start or finish fields become null, since those times are not required.
        final PuceElectronique puce = new PuceElectronique(id, _readTime(fields[from], line, false),
                _readTime(fields[from + 1], line, false));
        for (int i = from + 2; i < fields.length; i++) {
            final int at = fields[i].indexOf('@'); // without one, the field fails as a code or as a time
            // For example, "31@10:02:05" gives code 31 and time 10:02:05.
            puce.addPunch(_readCode(at < 0 ? fields[i] : fields[i].substring(0, at), line),
                    _readTime(fields[i].substring(at + 1), line, true));
        }
        return puce;
    }

    private static int _readCode(final String text, final int line) throws ParseException {
        try {
            return Integer.parseInt(text.trim());
        } catch (final NumberFormatException e) {
            throw new ParseException(L10n.getString("csv_puce_result.bad_punch", line, text), line);
        }
    }

    private static Date _readTime(final String text, final int line, final boolean required) throws ParseException {
        try {
            // A blank text is accepted only when not required, giving null; anything else must
            // parse strictly as a time.
            return text.isBlank() && !required ? null : DateTimeUtils.parseTimeStrictly(text);
        } catch (final ParseException e) {
            // The parse failure is rethrown with the line number and the offending text.
            throw new ParseException(L10n.getString("csv_puce_result.bad_time", line, text), line);
        }
    }

    private static <T> T _require(final T found, final String key, final Row row, final String value,
                                  final Parcours parcours) throws InvalidCsvDataException {
        // The message key is built from the given suffix, and the message gets the line number,
        // the value and the parcours, which may be null.
        if (found == null) {
            throw new InvalidCsvDataException(L10n.getString("csv_puce_result." + key, row.number(), value, parcours));
        }
        return found;
    }
}
