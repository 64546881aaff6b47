/*
 * Table model for an etape ranking, with all its behaviour taken from RankingTableModel over the
 * given EtapeResult.
 */
package fr.ixvetec.desktop.result_panel;

import fr.ixvetec.result.etape.EtapeResult;

public final class EtapeTableModel extends RankingTableModel {

    public EtapeTableModel(final EtapeResult etapeResult) {
        super(etapeResult);
    }
}
