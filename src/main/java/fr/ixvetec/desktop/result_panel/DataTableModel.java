/*
 * Base table model that keeps the column names and turns its rows into semicolon-separated text
 * for CSV export. Subclasses supply the rows through getRowCount and getValueAt. Both generators
 * treat column 3 as the team column, whose cell must be a StringArrayTableCell. When teammates are
 * requested, each adds one extra column right after column 3, so header and rows stay aligned.
 */
package fr.ixvetec.desktop.result_panel;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Abstract class than can be sub-classed to provide a data model to be
 * displayed and managed in a table.
 */
public abstract class DataTableModel extends AbstractTableModel {

    /**
     * The array is kept as given, and its length fixes the column count.
     */
    private final String[] _columnNames;

    protected DataTableModel(final String[] columnNames) {
        _columnNames = columnNames;
    }

    @Override
    public final int getColumnCount() {
        return _columnNames.length;
    }

    @Override
    public String getColumnName(final int col) {
        return _columnNames[col];
    }

    final String generateHeaderAsCsv(final boolean withTeammates) {
        final int EQUIPE_COLUMN = 3;
        final StringBuilder header = new StringBuilder();

        // Header names are written without quotes, unlike the data values after column 0.
        header.append(_columnNames[0]);
        for (int i = 1; i < _columnNames.length; i++) {
            // Example with columns A;B;C;D;E and teammates: the check matches at i = 4, giving
            // A;B;C;D;EQUIPIERS;E.
            if (withTeammates && (i == (EQUIPE_COLUMN + 1))) {
                header.append(";").append("EQUIPIERS");
            }
            header.append(";").append(_columnNames[i]);
        }
        return header.toString();
    }

    public String[] generateDataAsCsv(final boolean withTeammates) {
        final List<String> csvRows = new ArrayList<>();
        for (int i = 0; i < getRowCount(); i++) {
            final int EQUIPE_COLUMN = 3;
            // Column 0 is written unquoted, and every later column is wrapped in double quotes.
            final StringBuilder csvRow = new StringBuilder(getValueAt(i, 0).toString());
            for (int c = 1; c < getColumnCount(); c++) {
                if (c == EQUIPE_COLUMN) {
                    // A subclass that puts anything else in column 3 makes this cast throw a
                    // ClassCastException.
                    final StringArrayTableCell columnEquipe = (StringArrayTableCell) getValueAt(i, EQUIPE_COLUMN);

                    // Only the team and teammate names have their double quotes replaced. Other
                    // values are written as they are.
                    final String cleanEquipeName = CsvWriter.replaceQuotationMarks(columnEquipe.getEquipeName());
                    if (withTeammates) {
                        final String teammateNames = CsvWriter.replaceQuotationMarks(columnEquipe.getEquipierNames());
                        // With teammates the team cell yields two quoted fields, matching the
                        // EQUIPIERS header inserted after column 3.
                        csvRow.append(";\"").append(cleanEquipeName).append("\"");
                        csvRow.append(";\"").append(teammateNames).append("\"");
                    } else {
                        csvRow.append(";\"").append(cleanEquipeName).append("\"");
                    }
                } else {
                    // A null value is written as the text null by StringBuilder.append.
                    csvRow.append(";\"").append(getValueAt(i, c)).append("\"");
                }
            }
            csvRows.add(csvRow.toString());
        }
        return csvRows.toArray(new String[0]);
    }
}
