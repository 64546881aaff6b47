/*
 * Turns rankings into HTML and prints ranking tables. _section builds one titled table from a
 * RankingResult's headers and rows, passing every title, header and cell through _escape.
 * exportPodiumAsHtmlForParcoursAndCategorie returns one such section cut to a podium, and
 * saveAllRankingsOfTheParcoursInHtmlFile joins many sections into a page written to a file.
 * printResults works on a live JTable, hiding columns for a short printout and restoring them
 * afterwards.
 */
package fr.ixvetec.desktop.result_panel;

import fr.ixvetec.L10n;
import fr.ixvetec.core.Raid;
import fr.ixvetec.core.categorie.Categorie;
import fr.ixvetec.core.etape.Etape;
import fr.ixvetec.core.parcours.Parcours;
import fr.ixvetec.result.RankingResult;
import fr.ixvetec.result.etape.EtapeResult;
import fr.ixvetec.result.parcours.ParcoursResult;

import java.awt.print.PrinterException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.MessageFormat;
import java.text.Normalizer;

import javax.swing.JTable;
import javax.swing.table.TableColumnModel;

final class HtmlWriter {

    static String exportPodiumAsHtmlForParcoursAndCategorie(final Raid raid, final Parcours parcours,
                                                            final Categorie categorie, final boolean licensedOnly,
                                                            final int podiumSize) {
        return _section(parcours.getName() + " - " + categorie.getLongName(),
                new ParcoursResult(raid, parcours, categorie, licensedOnly, false), podiumSize);
    }

    // Short keeps the rank, dossard, equipe and time columns.
    static void printResults(final String raidName, final JTable table, final VisualizationType type,
                             final String parcoursName, final String categorieShortName, final String etapeName,
                             final String epreuveName, final boolean isShort) throws PrinterException {
        // Example: PARCOURS gives "raid - parcours - categorie", ETAPE adds the etape name before
        // the categorie, and EPREUVE adds both the etape and the epreuve names.
        final String header = raidName + " - " + parcoursName
                + (type != VisualizationType.PARCOURS ? " - " + etapeName : "")
                + (type == VisualizationType.EPREUVE ? " - " + epreuveName : "") + " - " + categorieShortName;
        final TableColumnModel columns = table.getColumnModel();
        // Walking from the last view column down keeps the indexes still to visit valid while
        // columns are removed; with isShort false the loop does nothing. For a model of 8 columns,
        // model indexes 2, 4, 5 and 6 go, and 0, 1, 3 and 7 stay.
        for (int i = columns.getColumnCount() - 1; isShort && i >= 0; i--) {
            final int index = columns.getColumn(i).getModelIndex();
            if (index == 2 || index > 3 && index < table.getModel().getColumnCount() - 1) {
                columns.removeColumn(columns.getColumn(i));
            }
        }
        try {
            // Quoted, so that braces and apostrophes print as they are.
            table.print(JTable.PrintMode.FIT_WIDTH, new MessageFormat("'" + header.replace("'", "''") + "'"),
                    new MessageFormat("- {0} -"));
        } finally {
            // Rebuilds the view columns from the model so the hidden ones come back on screen even
            // when printing throws.
            table.createDefaultColumnsFromModel();
        }
    }

    static String createParcoursScratchRankingHtmlFilename(final String raidName, final String parcoursName) {
        // NFD splits accented letters into a base letter plus combining marks, which \p{M}
        // removes; each run of other characters becomes one underscore. Example: "Raid Été" and
        // "Parcours A" give "Raid_Ete_Parcours_A.html".
        return Normalizer.normalize(raidName + "_" + parcoursName, Normalizer.Form.NFD).replaceAll("\\p{M}", "")
                .replaceAll("[^A-Za-z0-9_-]+", "_") + ".html";
    }

    static boolean saveAllRankingsOfTheParcoursInHtmlFile(final String path, final Parcours parcours, final Raid raid,
                                                          final boolean licensedOnly,
                                                          final boolean cumulativePenalites) {
        // The page holds one section for all categories (null categorie), one per raid categorie,
        // then one per etape of the parcours, each keeping every rank.
        final StringBuilder html = new StringBuilder("<html><meta charset=\"UTF-8\"><body><h1>")
                .append(_escape(raid.getRaidName() + " - " + parcours.getName())).append("</h1>\n")
                .append(_section(L10n.getString("classification_view.all_categories"),
                        new ParcoursResult(raid, parcours, null, licensedOnly, cumulativePenalites), 0));
        for (final Categorie categorie : raid.getCategorieVector()) {
            html.append(_section(categorie.getLongName(),
                    new ParcoursResult(raid, parcours, categorie, licensedOnly, cumulativePenalites), 0));
        }
        for (final Etape etape : parcours.getEtapeVector()) {
            html.append(_section(L10n.getString("etape_semicolon") + " " + etape.getName(),
                    new EtapeResult(raid, parcours, etape, null, licensedOnly, cumulativePenalites), 0));
        }
        try {
            // The whole page is built in memory first and written in one call, in UTF-8 as the
            // meta tag declares; an IOException is reported only as false.
            Files.writeString(Path.of(path), html.append("</body></html>\n"), StandardCharsets.UTF_8);
            return true;
        } catch (final IOException e) {
            return false;
        }
    }

    // A podiumSize of 0 keeps every rank.
    private static String _section(final String title, final RankingResult result, final int podiumSize) {
        // The header row's <tr> stays open; each kept data row closes the previous row before
        // opening its own, and the final </tr> closes whichever is last, so an empty ranking still
        // yields a balanced table.
        final StringBuilder html = new StringBuilder("<h2>").append(_escape(title))
                .append("</h2>\n<table border=\"1\"><tr>");
        for (final String header : result.getTableColumnHeaders()) {
            html.append("<th>").append(_escape(header)).append("</th>");
        }
        for (final Object[] row : result.getTableRowData()) {
            // With a podium, a row stays only if its first cell is an Integer rank up to
            // podiumSize. Example: podiumSize 3 keeps ranks 1, 2, 3, 3 and drops 4 and any row
            // whose first cell is not an Integer.
            if (podiumSize > 0 && !(row[0] instanceof Integer && (Integer) row[0] <= podiumSize)) {
                continue;
            }
            html.append("</tr>\n<tr>");
            for (final Object cell : row) {
                html.append("<td>").append(_escape(String.valueOf(cell))).append("</td>");
            }
        }
        return html.append("</tr></table>\n").toString();
    }

    private static String _escape(final String text) {
        // The ampersand is replaced first; otherwise the &lt; and &gt; produced next would have
        // their ampersands escaped again.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
