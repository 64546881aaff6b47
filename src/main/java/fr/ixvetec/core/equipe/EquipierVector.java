/*
 * An ItemVector of Equipier, adding no members of its own.
 */
package fr.ixvetec.core.equipe;

import fr.ixvetec.core.ItemVector;

public class EquipierVector extends ItemVector<Equipier> {
}
