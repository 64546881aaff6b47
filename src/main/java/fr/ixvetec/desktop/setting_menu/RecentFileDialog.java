/*
 * Dialog offering a list of recent files with three buttons, reporting the pick as an int.
 * showInputDialog builds it, lays it out, shows it and then reads _choice. Each button sets
 * _choice through _close before disposing, and _choice keeps its initial -1 when no button was
 * used.
 */
package fr.ixvetec.desktop.setting_menu;

import fr.ixvetec.desktop.swing_ext.GDialog;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.BorderLayout;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

@ExcludeFromJacocoGeneratedReport
public final class RecentFileDialog extends GDialog {

    private int _choice = -1;

    /**
     * Private, so showInputDialog is the only way in and _choice is always read after the UI has
     * been built.
     */
    private RecentFileDialog(final Window parent) {
        super(parent);
    }

    /**
     * @return the index of the chosen file, -1 for a new raid (also when the dialog is closed), -2 for another file
     */
    public static int showInputDialog(final Window parent, final String title, final String[] items,
                                      final String openLabel, final String newLabel, final String otherLabel) {
        final RecentFileDialog dialog = new RecentFileDialog(parent);
        dialog.setTitle(title);
        dialog._initializeUI(items, openLabel, newLabel, otherLabel);
        dialog.setLocationRelativeTo(parent);
        dialog.setVisible(true);
        return dialog._choice;
    }

    private void _initializeUI(final String[] items, final String openLabel, final String newLabel,
                               final String otherLabel) {
        final JList<String> list = new JList<>(items);
        // The first entry starts selected, so Enter, through the default open button, opens that
        // entry.
        list.setSelectedIndex(0);
        final JButton openButton = new JButton(openLabel);
        // If nothing is selected, getSelectedIndex gives -1, which Math.max turns into 0, so Open
        // never reports the new-raid or other-file codes.
        openButton.addActionListener(event -> _close(Math.max(list.getSelectedIndex(), 0)));
        final JButton newButton = new JButton(newLabel);
        newButton.addActionListener(event -> _close(-1));
        final JButton otherButton = new JButton(otherLabel);
        otherButton.addActionListener(event -> _close(-2));
        setDefaultButton(openButton);
        // The new-raid button is the cancel button, matching the -1 returned when the dialog is
        // closed.
        setCancelButton(newButton);
        final JPanel buttons = new JPanel();
        buttons.add(openButton);
        buttons.add(newButton);
        buttons.add(otherButton);
        final JPanel panel = new JPanel(new BorderLayout(5, 5));
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        panel.add(new JScrollPane(list), BorderLayout.CENTER);
        panel.add(buttons, BorderLayout.SOUTH);
        setContentPane(panel);
        pack();
    }

    private void _close(final int choice) {
        _choice = choice;
        dispose();
    }
}
