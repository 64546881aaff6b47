/*
 * Holds the display text of a team for a ranking cell, capturing the equipe name and its
 * equipiers' names, joined with commas, once at construction.
 */
package fr.ixvetec.desktop.result_panel;

import fr.ixvetec.core.equipe.Equipe;
import fr.ixvetec.core.equipe.Equipier;

import java.util.ArrayList;
import java.util.List;

/**
 * The equipe cell of a ranking: the equipe's name, and its equipiers when the raid displays them.
 */
public class StringArrayTableCell {

    private final String _equipeName;
    private final String _equipierNames;
    private final boolean _withEquipiers;

    public StringArrayTableCell(final Equipe equipe, final boolean withEquipiers) {
        final List<String> names = new ArrayList<>();
        for (final Equipier equipier : equipe.getEquipierVector()) {
            names.add(equipier.getName());
        }
        _equipeName = equipe.getName();
        _equipierNames = String.join(", ", names);
        _withEquipiers = withEquipiers;
    }

    public String getEquipeName() {
        return _equipeName;
    }

    public String getEquipierNames() {
        return _equipierNames;
    }

    @Override
    public String toString() {
        // Example: equipe "Alpha" with equipiers "A" and "B" shows "Alpha (A, B)"; with no
        // equipiers, or with withEquipiers false, it shows "Alpha" alone.
        return _withEquipiers && !_equipierNames.isEmpty() ? _equipeName + " (" + _equipierNames + ")" : _equipeName;
    }
}
