/*
 * Table model for a parcours ranking, with all its behaviour taken from RankingTableModel over the
 * given ParcoursResult.
 */
package fr.ixvetec.desktop.result_panel;

import fr.ixvetec.result.parcours.ParcoursResult;

public final class ParcoursTableModel extends RankingTableModel {

    public ParcoursTableModel(final ParcoursResult parcoursResult) {
        super(parcoursResult);
    }
}
