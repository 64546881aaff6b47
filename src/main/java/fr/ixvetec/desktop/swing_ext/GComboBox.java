/*
 * A JComboBox subclass that only forwards to the no-argument and Vector-based JComboBox
 * constructors.
 */
package fr.ixvetec.desktop.swing_ext;

import java.util.Vector;

import javax.swing.JComboBox;

public class GComboBox<E> extends JComboBox<E> {

    private static final long serialVersionUID = 1L;

    public GComboBox() {
        super();
    }

    public GComboBox(final Vector<E> items) {
        super(items);
    }
}
