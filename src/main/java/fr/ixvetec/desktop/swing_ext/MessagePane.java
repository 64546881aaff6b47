/*
 * Static helpers that show modal error dialogs with the localized error title, either as a plain
 * message or, for long text, inside a wrapped, read-only scroll area.
 */
package fr.ixvetec.desktop.swing_ext;

import fr.ixvetec.L10n;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

@ExcludeFromJacocoGeneratedReport
public final class MessagePane {

    private MessagePane() {
    }

    public static void showErrorMessageDialog(final Component parent, final String message) {
        JOptionPane.showMessageDialog(parent, message, L10n.getString("error_title"), JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Shows a long message in a scroll pane.
     */
    public static void showLargeErrorMessageDialog(final Component parent, final String message) {
        final JTextArea text = new JTextArea(message);
        text.setEditable(false);
        // Word wrapping keeps lines within the viewport width, so only vertical scrolling is ever
        // needed.
        text.setLineWrap(true);
        text.setWrapStyleWord(true);
        final JScrollPane scrollPane = new JScrollPane(text);
        // A fixed 500 by 250 preferred size bounds the dialog whatever the message length.
        scrollPane.setPreferredSize(new Dimension(500, 250));
        JOptionPane.showMessageDialog(parent, scrollPane, L10n.getString("error_title"), JOptionPane.ERROR_MESSAGE);
    }
}
