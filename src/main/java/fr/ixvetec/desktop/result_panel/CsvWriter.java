/*
 * Writes a DataTableModel's header and rows to a UTF-8 file, one line per row ended by the
 * platform line separator. If the file already exists, the user must first confirm overwriting it.
 * I/O failures are reported with a beep and an error dialog instead of being thrown.
 */
package fr.ixvetec.desktop.result_panel;

import fr.ixvetec.IxveTec;
import fr.ixvetec.L10n;
import fr.ixvetec.desktop.DesktopView;
import fr.ixvetec.desktop.swing_ext.MessagePane;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JOptionPane;

final class CsvWriter {

    public static String replaceQuotationMarks(final String text) {
        // Double quotes become single quotes so the text can sit inside double-quoted CSV fields
        // without ending them early. For example, He said "hi" becomes He said 'hi'.
        return text.replace("\"", "'");
    }

    static void export(final DataTableModel resultTableModel, final boolean withTeammates, final String filename) {
        final File file = new File(filename);

        // Defaults to YES so a new file is written without a prompt. Answering No, or closing the
        // prompt, gives a different option and skips the export.
        int option = JOptionPane.YES_OPTION;
        if (file.exists()) {
            option = JOptionPane.showConfirmDialog(IxveTec.getRootFrame(), L10n.getString("confirm_file_overwrite", filename), L10n.getString("confirmation_title"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
        }

        if (option == JOptionPane.YES_OPTION) {
            // Files.newOutputStream creates the file or truncates an existing one, and
            // try-with-resources closes the writer even when a write fails.
            try (final Writer writer = new OutputStreamWriter(Files.newOutputStream(file.toPath()), StandardCharsets.UTF_8)) {
                final String csvText = resultTableModel.generateHeaderAsCsv(withTeammates);

                writer.write(csvText);
                writer.write(System.lineSeparator());

                for (final String row : resultTableModel.generateDataAsCsv(withTeammates)) {
                    writer.write(row);
                    writer.write(System.lineSeparator());
                }
            } catch (final IOException e) {
                DesktopView.beep();
                // The error message receives the exception's class name and its message.
                MessagePane.showErrorMessageDialog(IxveTec.getRootFrame(), L10n.getString("result_panel.cvs_writer.error", e.getClass().getName(), e.getMessage()));
            }
        }
    }
}
