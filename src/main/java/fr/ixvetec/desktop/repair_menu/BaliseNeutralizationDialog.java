/*
 * Shows a document-modal tree of the raid so the user can pick one Epreuve node, then hands that
 * Epreuve to the callback given by the caller. The tree model wraps the root node passed to the
 * constructor. A selection listener enables the validate button only while the selected node holds
 * an Epreuve. A double-click and the validate button both read that same selection, call the
 * callback and close the dialog, while cancel closes it without calling the callback.
 */
package fr.ixvetec.desktop.repair_menu;

import fr.ixvetec.L10n;
import fr.ixvetec.core.epreuve.Epreuve;
import fr.ixvetec.desktop.DesktopView;
import fr.ixvetec.desktop.swing_ext.GDialog;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.function.Consumer;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.border.EmptyBorder;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeSelectionModel;

@ExcludeFromJacocoGeneratedReport
final class BaliseNeutralizationDialog extends GDialog {

    /**
     * Invoked with the chosen Epreuve just before the dialog is disposed, from either the
     * double-click path or the validate button.
     */
    private final transient Consumer<Epreuve> _updateCallback;
    private JTree _tree;
    private JButton _validateButton;

    BaliseNeutralizationDialog(final DesktopView desktopView, final DefaultMutableTreeNode defaultMutableTreeNode, final Consumer<Epreuve> updateCallback) {
        super(desktopView);
        _updateCallback = updateCallback;
        // Any modal type other than modeless makes setVisible(true) block, so the caller's
        // setVisible call returns only once this dialog has closed.
        setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
        setTitle(L10n.getString("global_balise_neutralization.title"));
        _initializeUI(defaultMutableTreeNode);
    }

    private void _initializeUI(DefaultMutableTreeNode root) {
        final Insets insets = new Insets(5, 5, 5, 5);
        final JPanel contentPanel = new JPanel(new BorderLayout());
        contentPanel.setBorder(new EmptyBorder(insets));

        _tree = new JTree(new DefaultTreeModel(root));
        // Single selection keeps getLastSelectedPathComponent down to one node, and every handler
        // below reads the choice through it.
        _tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        _tree.addTreeSelectionListener(e -> {
            DefaultMutableTreeNode selectedNode =
                    (DefaultMutableTreeNode) _tree.getLastSelectedPathComponent();
            // _validateButton is assigned later, in _createButtonPanel, but this listener fires
            // only on user selection after the UI is built. A node whose user object is not an
            // Epreuve leaves the button disabled.
            _validateButton.setEnabled(selectedNode != null && selectedNode.getUserObject() instanceof Epreuve);
        });
        _tree.addMouseListener(
                new MouseAdapter() {
                    @Override
                    public void mouseClicked(MouseEvent e) {
                        // Only a double-click confirms, while a single click just changes the
                        // selection handled above. Double-clicking a node that is not an Epreuve
                        // leaves the dialog open.
                        if (e.getClickCount() == 2) {
                            DefaultMutableTreeNode selectedNode =
                                    (DefaultMutableTreeNode) _tree.getLastSelectedPathComponent();
                            if (selectedNode != null
                                    && selectedNode.getUserObject() instanceof Epreuve) {
                                Epreuve epreuve = (Epreuve) selectedNode.getUserObject();
                                _updateCallback.accept(epreuve);
                                dispose();
                            }
                        }
                    }
                });

        contentPanel.add(new JScrollPane(_tree), BorderLayout.CENTER);
        contentPanel.add(_createButtonPanel(), BorderLayout.SOUTH);
        setContentPane(contentPanel);
        setMinimumSize(new Dimension(400, 400));
        // pack sizes the dialog to the tree's preferred size, but not below the 400x400 minimum
        // set just before.
        pack();
    }

    private JPanel _createButtonPanel() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        panel.add(_createValidateButton());
        panel.add(_createCancelButton());
        return panel;
    }

    private JButton _createValidateButton() {
        _validateButton = new JButton(L10n.getString("global_balise_neutralization.validate"));
        // Starts disabled because nothing is selected yet, and the tree selection listener turns
        // it on.
        _validateButton.setEnabled(false);
        _validateButton.addActionListener(
                event -> {
                    DefaultMutableTreeNode selectedNode =
                            (DefaultMutableTreeNode) _tree.getLastSelectedPathComponent();
                    if (selectedNode != null
                            && selectedNode.getUserObject() instanceof Epreuve) {
                        Epreuve epreuve = (Epreuve) selectedNode.getUserObject();
                        _updateCallback.accept(epreuve);
                    }
                    // Disposes even when no Epreuve is selected, unlike the double-click path,
                    // which stays open in that case.
                    dispose();
                });
        setDefaultButton(_validateButton);
        return _validateButton;
    }

    private JButton _createCancelButton() {
        JButton button = new JButton(L10n.getString("cancel"));
        button.addActionListener(event -> dispose());
        setCancelButton(button);
        return button;
    }
}
