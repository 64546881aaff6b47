/*
 * Adds to an ItemVector of Parcours a lookup of the first parcours whose name equals the given
 * one, else null.
 */
package fr.ixvetec.core.parcours;

import fr.ixvetec.core.ItemVector;

public class ParcoursVector extends ItemVector<Parcours> {

    public Parcours getParcoursFromName(final String name) {
        for (final Parcours parcours : this) {
            if (parcours.getName().equals(name)) {
                return parcours;
            }
        }
        return null;
    }
}
