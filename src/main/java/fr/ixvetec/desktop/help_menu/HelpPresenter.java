/*
 * Opens the help PDFs and the about dialog for the help menu; the PDF names are relative paths, so
 * they are looked up from the program's working directory.
 */
package fr.ixvetec.desktop.help_menu;

import fr.ixvetec.desktop.DesktopView;

/**
 * Presenter of the help menu.
 */
final class HelpPresenter {
    public void displayHelp(DesktopView desktopView) {
        PdfFileViewer.display(desktopView, "manual.pdf");
    }

    public void displayChecklistHelp(DesktopView desktopView) {
        PdfFileViewer.display(desktopView, "checklist.pdf");
    }

    public void displayAbout(DesktopView desktopView) {
        AboutBox dialog = new AboutBox(desktopView);
        dialog.setLocationRelativeTo(null);  // Center the aboutBox
        dialog.setVisible(true);
    }
}
