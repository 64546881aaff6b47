package fr.ixvetec.desktop.help_menu;

import javax.swing.DefaultListSelectionModel;

// Never selects: the lists of the about box are read only.
final class DisabledItemSelectionModel extends DefaultListSelectionModel {

    private static final long serialVersionUID = 1L;

    @Override
    public void setSelectionInterval(final int index0, final int index1) {
        // Nothing is ever selected
    }

    @Override
    public void addSelectionInterval(final int index0, final int index1) {
        // Nothing is ever selected
    }
}
