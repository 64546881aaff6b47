/*
 * Adds a lookup by id: contains is true when any puce in it has that exact id.
 */
package fr.ixvetec.core.puce;

import fr.ixvetec.core.ItemVector;

public class PuceVector extends ItemVector<Puce> {

    public boolean contains(final String puceId) {
        for (final Puce puce : this) {
            if (puce.getId().equals(puceId)) {
                return true;
            }
        }
        return false;
    }
}
