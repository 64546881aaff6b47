/*
 * A list of categories looked up by short name with equals; it returns the first match, or null
 * when none matches.
 */
package fr.ixvetec.core.categorie;

import fr.ixvetec.core.ItemVector;

public class CategorieVector extends ItemVector<Categorie> {

    public Categorie getCategorieFromShortName(final String shortName) {
        for (final Categorie categorie : this) {
            if (categorie.getShortName().equals(shortName)) {
                return categorie;
            }
        }
        return null;
    }
}
