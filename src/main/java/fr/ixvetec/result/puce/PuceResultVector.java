/*
 * Stores the raid's card results and looks them up by parcours, etape and card id.
 * addOrReplacePuceResult uses that lookup, so reading a card again replaces its earlier result for
 * the same parcours and etape instead of adding a second one.
 */
package fr.ixvetec.result.puce;

import fr.ixvetec.core.ItemVector;
import fr.ixvetec.core.equipe.Equipe;
import fr.ixvetec.core.etape.Etape;
import fr.ixvetec.core.parcours.Parcours;

import java.util.Vector;

public class PuceResultVector extends ItemVector<PuceResult> {

    /**
     * Replaces the result of the same puce, parcours and etape, else adds the result.
     */
    public void addOrReplacePuceResult(final PuceResult result) {
        final PuceResult old = getPuceResult(result.getParcours(), result.getEtape(),
                result.getPuceElectronique().getId());
        if (old == null) {
            add(result);
        } else if (old != result) {
            // The new result takes the old one's slot, so the order of the list is kept.
            getVector().set(getVector().indexOf(old), result);
        }
    }

    public Vector<Equipe> getEquipesForEtape(final Etape etape) {
        final Vector<Equipe> equipes = new Vector<>();
        for (final PuceResult result : this) {
            // contains keeps each equipe once, in the order of its first result on the etape,
            // whatever the parcours.
            if (result.getEtape() == etape && !equipes.contains(result.getEquipe())) {
                equipes.add(result.getEquipe());
            }
        }
        return equipes;
    }

    public PuceResult getPuceResult(final Parcours parcours, final Etape etape, final String puceId) {
        for (final PuceResult result : this) {
            // Parcours and etape match by identity and the card id by equals; the first match is
            // returned.
            if (result.getParcours() == parcours && result.getEtape() == etape
                    && result.getPuceElectronique().getId().equals(puceId)) {
                return result;
            }
        }
        return null;
    }
}
