/*
 * Window that shows the given HTML text read-only in a scrolling pane, using the main frame's
 * icons.
 */
package fr.ixvetec.desktop.raid_menu;

import fr.ixvetec.desktop.DesktopPresenter;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.Dimension;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;

@ExcludeFromJacocoGeneratedReport
public final class HtmlViewer extends JFrame {

    public HtmlViewer(final DesktopPresenter presenter, final String title, final String html) {
        super(title);
        setIconImages(presenter.getFrame().getIconImages());
        _initializeUI(html);
    }

    private void _initializeUI(final String html) {
        final JEditorPane pane = new JEditorPane("text/html", html);
        pane.setEditable(false);
        // Putting the caret at 0 makes the view open at the top of the text.
        pane.setCaretPosition(0);
        final JScrollPane scrollPane = new JScrollPane(pane);
        // The preferred size set here is what pack uses to size the window.
        scrollPane.setPreferredSize(new Dimension(700, 600));
        setContentPane(scrollPane);
        pack();
    }
}
