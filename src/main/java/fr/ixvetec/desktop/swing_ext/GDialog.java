package fr.ixvetec.desktop.swing_ext;

import fr.ixvetec.L10n;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.KeyEvent;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 * A document-modal dialog with a default button (Enter) and a cancel button (Escape).
 */
@ExcludeFromJacocoGeneratedReport
public class GDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    public GDialog(final Window owner) {
        super(owner, ModalityType.DOCUMENT_MODAL);
    }

    public void setDefaultButton(final JButton button) {
        getRootPane().setDefaultButton(button);
    }

    /**
     * Escape clicks that button.
     */
    public void setCancelButton(final AbstractButton button) {
        getRootPane().registerKeyboardAction(event -> button.doClick(),
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
    }

    /**
     * Lays the content out above a validate and a cancel button: validate runs the action, cancel closes.
     */
    protected void setContent(final JComponent content, final Runnable onValidate) {
        final JButton validateButton = new JButton(L10n.getString("validate"));
        validateButton.addActionListener(event -> onValidate.run());
        final JButton cancelButton = new JButton(L10n.getString("cancel"));
        cancelButton.addActionListener(event -> dispose());
        setDefaultButton(validateButton);
        setCancelButton(cancelButton);
        final JPanel buttons = new JPanel();
        buttons.add(validateButton);
        buttons.add(cancelButton);
        final JPanel panel = new JPanel(new BorderLayout(5, 10));
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        panel.add(content, BorderLayout.CENTER);
        panel.add(buttons, BorderLayout.SOUTH);
        setContentPane(panel);
        pack();
    }

    /**
     * @param keysAndComponents pairs of a text key and the component it labels
     * @return a two-column form
     */
    protected static JPanel createForm(final Object... keysAndComponents) {
        final JPanel form = new JPanel(new GridLayout(0, 2, 5, 5));
        for (int i = 0; i < keysAndComponents.length; i += 2) {
            form.add(new JLabel(L10n.getString((String) keysAndComponents[i])));
            form.add((JComponent) keysAndComponents[i + 1]);
        }
        return form;
    }
}
