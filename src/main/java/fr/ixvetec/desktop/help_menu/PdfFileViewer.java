/*
 * Opens a document with the system's default application through java.awt.Desktop, and shows a
 * localized error dialog when the file is missing or opening fails.
 */
package fr.ixvetec.desktop.help_menu;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.DesktopView;
import fr.ixvetec.desktop.swing_ext.MessagePane;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;

/**
 * To view a pdf file.
 */
@ExcludeFromJacocoGeneratedReport
public final class PdfFileViewer {

    public static void display(DesktopView desktopView, String document) {
        // Without desktop support nothing happens and no message is shown.
        if (Desktop.isDesktopSupported()) {
            try {
                File myFile = new File(document);
                if (!myFile.exists()) {
                    MessagePane.showErrorMessageDialog(desktopView, L10n.getString("documentation_view.manual.error1"));
                } else {
                    Desktop.getDesktop().open(myFile);
                }
            } catch (IOException | RuntimeException e) {
                // The exception's class name fills the message, for example java.io.IOException.
                MessagePane.showErrorMessageDialog(desktopView, L10n.getString("documentation_view.manual.error2", e.getClass().getName()));
            }
        }
    }
}
