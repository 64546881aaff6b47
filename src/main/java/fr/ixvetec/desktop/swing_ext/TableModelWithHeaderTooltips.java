/*
 * Adds header tooltips to a DataTableModel and builds a JTable whose header asks its model for
 * them on hover. The tooltips array is indexed by model column. The header converts the view
 * column under the mouse to a model index first, so columns the user has dragged still show their
 * own tooltip.
 */
package fr.ixvetec.desktop.swing_ext;

import fr.ixvetec.desktop.result_panel.DataTableModel;

import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;

/**
 * A table model whose column headers carry tooltips; {@link #createTable()} builds a table that shows them.
 */
public abstract class TableModelWithHeaderTooltips extends DataTableModel {

    private static final long serialVersionUID = 1L;

    private final String[] _tooltips;

    protected TableModelWithHeaderTooltips(final String[] columnNames, final String[] tooltips) {
        super(columnNames);
        _tooltips = tooltips;
    }

    public String getColumnTooltip(final int column) {
        // A negative index, or one past the end of a tooltips array shorter than the column list,
        // gives no tooltip.
        return column >= 0 && column < _tooltips.length ? _tooltips[column] : null;
    }

    /**
     * @return a table whose header shows the column tooltips of a TableModelWithHeaderTooltips model
     */
    public static JTable createTable() {
        return new JTable() {
            private static final long serialVersionUID = 1L;

            @Override
            protected JTableHeader createDefaultTableHeader() {
                // The JTable calls createDefaultTableHeader when it is built, so every table from
                // createTable gets this tooltip-aware header.
                return new JTableHeader(columnModel) {
                    private static final long serialVersionUID = 1L;

                    @Override
                    public String getToolTipText(final MouseEvent event) {
                        final int column = columnAtPoint(event.getPoint());
                        // columnAtPoint returns -1 outside any column; a model of any other type
                        // gets no tooltip.
                        if (column >= 0 && getTable().getModel() instanceof TableModelWithHeaderTooltips) {
                            return ((TableModelWithHeaderTooltips) getTable().getModel())
                                    .getColumnTooltip(convertColumnIndexToModel(column));
                        }
                        return null;
                    }
                };
            }
        };
    }
}
