/*
 * An UndoManager that binds Ctrl+Z to undo and Ctrl+Y to redo on the given root pane, active
 * whenever that window has focus.
 */
package fr.ixvetec.desktop.undo;

import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.undo.UndoManager;

// Ctrl+Z undoes and Ctrl+Y redoes the edits it records, anywhere in the window of the root pane.
@ExcludeFromJacocoGeneratedReport
public final class UndoRedoManager extends UndoManager {

    private static final long serialVersionUID = 1L;

    public UndoRedoManager(final JRootPane rootPane) {
        rootPane.registerKeyboardAction(event -> {
            // The canUndo and canRedo checks avoid the exceptions UndoManager throws when there is
            // nothing to undo or redo.
            if (canUndo()) {
                undo();
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK), JComponent.WHEN_IN_FOCUSED_WINDOW);
        rootPane.registerKeyboardAction(event -> {
            if (canRedo()) {
                redo();
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_Y, InputEvent.CTRL_DOWN_MASK), JComponent.WHEN_IN_FOCUSED_WINDOW);
    }
}
