/*
 * Carries out the Repair menu actions. Each balise action opens a modal dialog centred on the
 * desktop view and passes it a callback. The callback changes the Raid taken from the desktop
 * presenter, marks the document as modified, shows a message and refreshes the balise list and
 * result table. Replace and swap instead show a failure message, and change nothing else, when the
 * Raid returns an empty list.
 */
package fr.ixvetec.desktop.repair_menu;

import fr.ixvetec.L10n;
import fr.ixvetec.core.Raid;
import fr.ixvetec.desktop.DesktopPresenter;
import fr.ixvetec.desktop.DesktopView;
import fr.ixvetec.desktop.help_menu.PdfFileViewer;

import java.util.List;

import javax.swing.JDialog;
import javax.swing.tree.DefaultMutableTreeNode;

final class RepairMenuPresenter {

    /**
     * Source of the current Raid, read inside each callback rather than cached here.
     */
    final DesktopPresenter _desktopPresenter;
    final DesktopView _desktopView;

    RepairMenuPresenter(final DesktopPresenter desktopPresenter, final DesktopView desktopView) {
        _desktopPresenter = desktopPresenter;
        _desktopView = desktopView;
    }

    void displayTroubleshootingHelp() {
        PdfFileViewer.display(_desktopView, "troubleshooting.pdf");
    }


    void replaceBalises() {
        JDialog dialog = new BaliseReplacementDialog(_desktopView, (oldCode, newCode) -> {
            // The Raid is fetched when the user confirms in the dialog, not when the dialog opens.
            Raid raid = _desktopPresenter.getRaid();
            List<String> message = raid.replaceBalise(oldCode, newCode);
            // A non-empty list counts as success, and its entries are shown as a bulleted list.
            if (!message.isEmpty()) {
                // Example: entries A and B join into "A\n- B", and the "\n- " prefix added below
                // puts each entry on its own "- " line.
                String formattedMessage = String.join("\n- ", message);
                _desktopView.displayMessage(L10n.getString("global_balise_replacement.success.message") + "\n- " + formattedMessage);
                // Only on success is the document flagged as modified and the balise list and
                // results redrawn.
                _desktopPresenter.setModified(true);
                _desktopView.getBaliseList().repaint();
                _desktopView.refreshResultTable();
            } else {
                _desktopView.displayMessage(L10n.getString("global_balise_replacement.failure.message", oldCode));
            }
        });
        dialog.setLocationRelativeTo(_desktopView);
        dialog.setVisible(true);
    }

    void swapTwoBalises() {
        JDialog dialog = new BaliseSwappingDialog(_desktopView, (code1, code2) -> {
            Raid raid = _desktopPresenter.getRaid();
            List<String> message = raid.swapBalises(code1, code2);
            if (!message.isEmpty()) {
                String formattedMessage = String.join("\n- ", message);
                _desktopView.displayMessage(L10n.getString("global_balise_swap.success.message") + "\n- " + formattedMessage);
                _desktopPresenter.setModified(true);
                _desktopView.getBaliseList().repaint();
                _desktopView.refreshResultTable();
            } else {
                _desktopView.displayMessage(L10n.getString("global_balise_swap.failure.message", code1, code2));
            }
        });
        dialog.setLocationRelativeTo(_desktopView);
        dialog.setVisible(true);
    }

    void neutralizeBalise() {
        // The tree is built on each call, so it reflects the Raid at the moment the menu item is
        // chosen.
        final DefaultMutableTreeNode treeForEpreuves = _desktopPresenter.getRaid().buildRaidHierarchicalTree();
        final JDialog dialog = new BaliseNeutralizationDialog(_desktopView, treeForEpreuves, epreuve -> {
            // Unlike replace and swap, neutralization has no failure branch: any Epreuve the
            // dialog returns is neutralized and reported.
            epreuve.neutralize();
            _desktopPresenter.setModified(true);
            _desktopView.displayMessage(L10n.getString("global_balise_neutralization.message", epreuve.getName()));
            _desktopView.getBaliseList().repaint();
            _desktopView.refreshResultTable();
        });
        dialog.setLocationRelativeTo(_desktopView);
        // BaliseNeutralizationDialog is document-modal, so this call blocks until the dialog
        // closes.
        dialog.setVisible(true);
    }
}
