/*
 * Swing table model over a RankingResult: headers and tooltips go to the superclass, and rows are
 * read from the array the result returned at construction.
 */
package fr.ixvetec.desktop.result_panel;

import fr.ixvetec.desktop.swing_ext.TableModelWithHeaderTooltips;
import fr.ixvetec.result.RankingResult;

// Zero counts and durations show blank, as in EpreuveTableModel.
abstract class RankingTableModel extends TableModelWithHeaderTooltips {

    private final transient Object[][] _data;

    RankingTableModel(final RankingResult result) {
        super(result.getTableColumnHeaders(), result.getTableColumnTooltips());
        _data = result.getTableRowData();
    }

    @Override
    public int getRowCount() {
        return _data.length;
    }

    @Override
    public Object getValueAt(final int row, final int col) {
        final String text = String.valueOf(_data[row][col]);
        // The test is on the string form, so an Integer 0, a "0" string and a zero duration all
        // show blank; any other value is returned as the original object, not as its text.
        return "0".equals(text) || "0:00:00".equals(text) ? "" : _data[row][col];
    }
}
