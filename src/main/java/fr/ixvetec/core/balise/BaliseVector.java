/*
 * A list of balises with lookup by code: it returns the first balise with that code, or null.
 */
package fr.ixvetec.core.balise;

import fr.ixvetec.core.ItemVector;

public class BaliseVector extends ItemVector<Balise> {

    public Balise getBaliseFromCode(final int code) {
        for (final Balise balise : this) {
            if (balise.getCode() == code) {
                return balise;
            }
        }
        return null;
    }
}
