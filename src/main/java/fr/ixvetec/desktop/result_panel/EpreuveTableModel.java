/*
 * Table model for the ranking of one epreuve, filled once from an EpreuveResult. Headers and
 * tooltips go to the superclass, and the rows are taken as a two-dimensional array. getValueAt
 * shows zero values and zero durations as empty strings, and getColumnClass takes each column's
 * type from row 0. As a Printable, print draws a header block on the first page, then one line per
 * row, and a page counter at the foot of each page.
 */
package fr.ixvetec.desktop.result_panel;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.swing_ext.TableModelWithHeaderTooltips;
import fr.ixvetec.result.epreuve.EpreuveResult;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

/**
 * Classe modélisant un tableau de résultat sous forme de classement pour une
 * épreuve raid.
 */
final class EpreuveTableModel extends TableModelWithHeaderTooltips implements Printable {

    /**
     * Row arrays are stored as getTableRowData returns them, and setValueAt writes into them
     * directly.
     */
    private final transient Object[][] _data;
    private final transient EpreuveResult _epreuveResult;

    /**
     * Génère le modèle.
     *
     * @param epreuveResult
     */
    EpreuveTableModel(final EpreuveResult epreuveResult) {
        super(epreuveResult.getTableColumnHeaders(), epreuveResult.getTableColumnTooltips());
        _epreuveResult = epreuveResult;
        _data = epreuveResult.getTableRowData();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getRowCount() {
        return _data.length;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object getValueAt(final int row, final int col) {
        // Rows past the end read as an empty string rather than throwing. getColumnClass relies on
        // this when the table has no rows.
        if (row < getRowCount()) {
            // The comparison is on the text form, so an Integer 0, the string "0" and a 0:00:00
            // duration all show as blank. A null cell is returned as null.
            if ("0".equals(_data[row][col] + "") || "0:00:00".equals(_data[row][col] + "")) {
                return "";
            } else {
                return _data[row][col];
            }
        } else {
            return "";
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Class<?> getColumnClass(final int c) {
        // The type is taken from row 0 after the blanking above, so a zero in row 0 makes that
        // column report String.
        return getValueAt(0, c).getClass();
    }

    @Override
    public void setValueAt(final Object value, final int row, final int col) {
        _data[row][col] = value;
        fireTableCellUpdated(row, col);
    }

    @Override
    public int print(final Graphics graphics, final PageFormat pageFormat, final int pageIndex) {
        final int xMargin = (int) pageFormat.getImageableX();
        final int yMargin = (int) pageFormat.getImageableY();
        // The 8 points held back leave room for the page counter drawn at yMargin + pageHeight +
        // 5.
        final int pageHeight = (int) pageFormat.getImageableHeight() - 8;

        final int fontSize = 10;
        // The first page's header takes five lines and a blank one.
        final int headerNumberOfLine = 6;
        final int totalNumberOfLines = _data.length + headerNumberOfLine;
        // Lines are spaced fontSize points apart. For example, an imageable height of 728 gives
        // 720 / 10 = 72 lines per page.
        final int maxLinesPerPage = pageHeight / fontSize;
        // The count includes the header lines, rounded up. For example, 50 rows give 56 lines, so
        // 1 page, and 138 rows give 144 lines, so 2 pages.
        final int totalNumberOfPages = (totalNumberOfLines + maxLinesPerPage - 1) / maxLinesPerPage;

        // Under the Printable contract, the print system keeps requesting pages until NO_SUCH_PAGE
        // is returned.
        if (pageIndex < totalNumberOfPages) {
            // The header lines shift the row window. Page 0 starts at row 0 and page 1 at row
            // 72-6 = 66.
            final int start = Math.max(0, (pageIndex * maxLinesPerPage) - headerNumberOfLine);
            // The end row is inclusive. With 72 lines, page 0 prints rows 0 to 65, and each later
            // page 72 rows.
            final int end = Math.min((pageIndex + 1) * maxLinesPerPage - headerNumberOfLine - 1, _data.length - 1);

            graphics.setColor(Color.BLACK);
            int yPosition = yMargin;
            graphics.setFont(new Font(Font.SERIF, Font.PLAIN, fontSize));
            // drawString places text on its baseline, so the first line moves down one line height
            // before it is drawn.
            yPosition += fontSize;

            if (pageIndex == 0) {
                // The header values are looked up through the EpreuveResult's raid, etape, epreuve
                // and category at print time.
                graphics.drawString(_epreuveResult.getRaid().getRaidName(), xMargin, yPosition);
                yPosition += fontSize;

                graphics.drawString(L10n.getString("parcours_semicolon") + " " + _epreuveResult.getRaid().getParcoursFromEpreuve(_epreuveResult.getEpreuve()).getName(), xMargin, yPosition);
                yPosition += fontSize;

                graphics.drawString(L10n.getString("etape_semicolon") + " " + _epreuveResult.getEtape().getName(), xMargin, yPosition);
                yPosition += fontSize;

                graphics.drawString(L10n.getString("epreuve_semicolon") + " " + _epreuveResult.getEpreuve().getName(), xMargin, yPosition);
                yPosition += fontSize;

                graphics.drawString(L10n.getString("categorie_semicolon") + " " + _epreuveResult.getCategorie().getLongName(), xMargin, yPosition);
                yPosition += fontSize + 10;
            }

            for (int i = start; i < end + 1; i++) {
                final Object[] data = _data[i];
                // Column 3 must hold a String array with at least four entries, and its index 3 is
                // printed after the column 0 value.
                final String[] names = (String[]) data[3];
                graphics.drawString(data[0] + "  " + names[3], xMargin, yPosition);
                yPosition += fontSize;
            }

            graphics.setFont(new Font(Font.SERIF, Font.PLAIN, 8));
            // Page numbers are shown 1-based. For example, pageIndex 1 of 2 prints Page 2 / 2.
            graphics.drawString("Page " + (pageIndex + 1) + " / " + totalNumberOfPages, xMargin, yMargin + pageHeight + 5);

            return PAGE_EXISTS;
        } else {
            return NO_SUCH_PAGE;
        }
    }
}
