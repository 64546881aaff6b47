/*
 * Reads and writes equipe lists as CSV text: header-only templates, an export of every equipe with
 * its parcours, variante and puces, and two imports. Both imports first parse the whole equipe
 * file through _readEquipes and only then add equipes to the raid, so a bad line, reported with
 * BadFileContent, leaves the raid unchanged. The second import takes puce ids one per line from a
 * separate file. It also adds vacant equipes for named parcours and gives out the puces in map
 * order.
 */
package fr.ixvetec.core.equipe;

import fr.ixvetec.L10n;
import fr.ixvetec.core.Raid;
import fr.ixvetec.core.parcours.Parcours;
import fr.ixvetec.core.parcours.Variante;
import fr.ixvetec.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

// Equipe and puce files: UTF-8, one header line, ';'-separated
public final class CsvEquipeHelper {

    /**
     * The nine columns, in order; exportEquipes writes them in this order and _readEquipes
     * requires exactly nine cells.
     */
    private static final String EQUIPE_HEADER =
            "dossard;nom;parcours;variante;categorie;telephone;licencie;puces;equipiers";

    private CsvEquipeHelper() {
    }

    public static void createEquipesTemplateFile(final String fileName) throws IOException {
        // Files.writeString writes UTF-8 and truncates any existing file.
        Files.writeString(Path.of(fileName), EQUIPE_HEADER + "\n");
    }

    public static void createPucesTemplateFile(final String fileName) throws IOException {
        Files.writeString(Path.of(fileName), "puce\n");
    }

    public static void exportEquipes(final Raid raid, final File file) throws IOException {
        final List<String> lines = new ArrayList<>(List.of(EQUIPE_HEADER));
        for (final Parcours parcours : raid.getParcoursVector()) {
            for (final Variante variante : parcours.getVarianteVector()) {
                for (final Equipe e : variante.getEquipeVector()) {
                    // The categorie is written as its short name or left empty, licencie as oui or
                    // non, and puces and equipiers are joined by commas, which is the form
                    // _readEquipes and _list parse back.
                    lines.add(String.join(";", e.getDossard(), e.getName(), parcours.getName(), variante.getName(),
                            e.getCategorie() == null ? "" : e.getCategorie().getShortName(), e.getPhone(),
                            e.isLicensed() ? "oui" : "non", String.join(",", e.getPuceIds()), e.getEquipierVector()
                                    .getVector().stream().map(Equipier::getName).collect(Collectors.joining(","))));
                }
            }
        }
        // Writes UTF-8 text, ending each line with the platform line separator.
        Files.write(file.toPath(), lines);
    }

    public static void importEquipesFromEquipeFile(final Raid raid, final String fileName)
            throws IOException, BadFileContent {
        // The map keeps file order, so equipes join their variantes in the order of the file.
        _readEquipes(raid, fileName, true).forEach((equipe, variante) -> raid.addEquipe(variante, equipe));
    }

    public static void importEquipesFromEquipeAndPuceFile(final Raid raid, final String equipeFile,
            final String puceFile, final Map<String, Integer> vacantEquipeParcours)
            throws IOException, BadFileContent, BadEquipeContent {
        // Puce cells in the equipe file are not read here, because the puces come from the puce
        // file.
        final Map<Equipe, Variante> equipes = _readEquipes(raid, equipeFile, false);
        // vacant dossards follow the highest numeric dossard, so they are free
        int dossard = Stream.concat(raid.getEquipeVector().getVector().stream(), equipes.keySet().stream())
                .map(Equipe::getDossard).filter(d -> d.matches("\\d{1,9}")).mapToInt(Integer::parseInt).max().orElse(0);
        // Vacant numbers run across all parcours: with the highest dossard at 40, two vacants for
        // one parcours and one for another become Vacant 1 to 3 with dossards 41 to 43; only
        // dossards of one to nine digits count, so parseInt cannot overflow.
        int vacantNumber = 1;
        for (final Map.Entry<String, Integer> entry : vacantEquipeParcours.entrySet()) {
            // The parcours is found by the map key, vacants go to its first variante, and the
            // map's iteration order decides the numbering.
            final Variante variante = raid.getParcoursVector().getParcoursFromName(entry.getKey())
                    .getVarianteVector().get(0);
            for (int i = 0; i < entry.getValue(); i++) {
                final Equipe equipe = new Equipe(raid.getPuceResultVector());
                equipe.setName("Vacant " + vacantNumber++);
                equipe.setDossard(String.valueOf(++dossard));
                equipes.put(equipe, variante);
            }
        }
        final List<String> lines = Files.readAllLines(Path.of(puceFile));
        final Set<String> used = new HashSet<>();
        // Index 0 is the header, so puce reading starts at index 1 and skips blank lines.
        int line = 1;
        // Equipes from the file come first and then the vacants, each taking the next non-blank
        // puce line; running out of lines throws BadEquipeContent naming the file and the equipe.
        for (final Equipe equipe : equipes.keySet()) {
            while (line < lines.size() && lines.get(line).isBlank()) {
                line++;
            }
            if (line == lines.size()) {
                throw new BadEquipeContent(L10n.getString("csv_equipe_helper.no_puce", puceFile, equipe));
            }
            final String puceId = lines.get(line++).trim();
            // A puce is rejected when an equipe of the raid already holds it or an earlier line
            // gave it; line has already moved past the index, so the number reported is the
            // 1-based line of the file.
            if (raid.getEquipeFromPuceId(puceId) != null || !used.add(puceId)) {
                throw new BadEquipeContent(L10n.getString("csv_equipe_helper.line", line, puceId,
                        L10n.getString("csv_equipe_helper.puce_used")));
            }
            equipe.addPuceId(puceId);
        }
        // Equipes join the raid only here, so a puce error leaves the raid without any of the new
        // equipes.
        equipes.forEach((equipe, variante) -> raid.addEquipe(variante, equipe));
    }

    // the equipes of the file with their variante, in file order; nothing is added to the raid
    private static Map<Equipe, Variante> _readEquipes(final Raid raid, final String fileName, final boolean withPuces)
            throws IOException, BadFileContent {
        final List<String> lines = Files.readAllLines(Path.of(fileName));
        final Map<Equipe, Variante> equipes = new LinkedHashMap<>();
        // Seeded with the raid's dossards, so a dossard already used in the raid or repeated in
        // the file is rejected.
        final Set<String> dossards = new HashSet<>();
        raid.getEquipeVector().forEach(e -> dossards.add(e.getDossard()));
        // Puce ids seen so far in this file, so a puce given on two lines is rejected.
        final Set<String> puces = new HashSet<>();
        for (int i = 1; i < lines.size(); i++) {
            if (lines.get(i).isBlank()) {
                continue;
            }
            final String delimiter = FileUtils.extractDelimiterFromCsvHeader(lines.get(0));
            // The delimiter comes from the header through FileUtils. The pattern also swallows
            // spaces around it, and limit -1 keeps trailing empty cells, so a line with an empty
            // last cell still counts nine.
            final String[] cells = lines.get(i).trim().split("\\s*" + delimiter + "\\s*", -1);
            final boolean columnsOk = cells.length == 9;
            final Parcours parcours = columnsOk ? raid.getParcoursVector().getParcoursFromName(cells[2]) : null;
            // An empty variante cell takes the parcours's first variante; otherwise the name must
            // match exactly.
            final Variante variante = parcours == null ? null : parcours.getVarianteVector().getVector().stream()
                    .filter(v -> cells[3].isEmpty() || v.getName().equals(cells[3])).findFirst().orElse(null);
            // Checks run in this order and only the first failure is reported, so a line with
            // eight cells reports columns even if its parcours is also unknown; the dossard and
            // puce checks add to their sets as they pass.
            final String error = !columnsOk ? "csv_equipe_helper.columns"
                    : parcours == null ? "csv_equipe_helper.parcours"
                    : variante == null ? "csv_equipe_helper.variante"
                    : !cells[4].isEmpty() && raid.getCategorieVector().getCategorieFromShortName(cells[4]) == null
                            ? "csv_equipe_helper.categorie"
                    : !dossards.add(cells[0]) ? "csv_equipe_helper.dossard"
                    : withPuces && _list(cells[7]).stream()
                            .anyMatch(p -> raid.getEquipeFromPuceId(p) != null || !puces.add(p))
                            ? "csv_equipe_helper.puce_used" : null;
            if (error != null) {
                // i + 1 turns the index into the 1-based line number, shown with the raw line and
                // the reason.
                throw new BadFileContent(L10n.getString("csv_equipe_helper.line", i + 1, lines.get(i),
                        L10n.getString(error)));
            }
            final Equipe equipe = new Equipe(raid.getPuceResultVector());
            equipe.setDossard(cells[0]);
            equipe.setName(cells[1]);
            // An empty cell looks up the empty short name, which gives null unless some categorie
            // has an empty short name.
            equipe.setCategorie(raid.getCategorieVector().getCategorieFromShortName(cells[4]));
            equipe.setPhone(cells[5]);
            // Any value other than oui, in any case, means not licensed.
            equipe.setLicensed(cells[6].equalsIgnoreCase("oui"));
            if (withPuces) {
                _list(cells[7]).forEach(equipe::addPuceId);
            }
            _list(cells[8]).forEach(name -> equipe.getEquipierVector().add(new Equipier(name)));
            equipes.put(equipe, variante);
        }
        return equipes;
    }

    private static List<String> _list(final String cell) {
        // Splits on commas, trims, and drops empty items, so " A, ,B " gives A and B, and an empty
        // cell gives an empty list.
        return Arrays.stream(cell.split(",")).map(String::trim).filter(item -> !item.isEmpty()).toList();
    }
}
