/*
 * An ItemVector of Variante, adding no members of its own.
 */
package fr.ixvetec.core.parcours;

import fr.ixvetec.core.ItemVector;

public class VarianteVector extends ItemVector<Variante> {
}
