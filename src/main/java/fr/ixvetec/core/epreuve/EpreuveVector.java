/*
 * A list of epreuves that finds the first epreuve holding a balise with the given code, or null
 * when none does.
 */
package fr.ixvetec.core.epreuve;

import fr.ixvetec.core.ItemVector;

public class EpreuveVector extends ItemVector<Epreuve> {

    public Epreuve getEpreuveFromBalise(final int code) {
        for (final Epreuve epreuve : this) {
            if (epreuve.getBaliseVector().getBaliseFromCode(code) != null) {
                return epreuve;
            }
        }
        return null;
    }
}
