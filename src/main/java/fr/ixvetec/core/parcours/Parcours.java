/*
 * Groups a parcours's etapes and variantes; its equipes live in the variantes, not in the
 * parcours. The constructor always adds a first variante named after the parcours, so hasVariantes
 * is true only from a second variante on. getEquipeVector builds a new collection on each call by
 * concatenating the variantes' equipes, and getTotalNumberOfEquipes sums their counts. sortEquipes
 * sorts each variante's own list in place by name, by categorie then dossard, or by dossard.
 */
package fr.ixvetec.core.parcours;

import fr.ixvetec.core.SortType;
import fr.ixvetec.core.equipe.Equipe;
import fr.ixvetec.core.equipe.EquipeVector;
import fr.ixvetec.core.etape.Etape;

import java.util.Comparator;
import java.util.Vector;

public class Parcours {

    private String _name;
    private final Vector<Etape> _etapeVector = new Vector<>();
    private final VarianteVector _varianteVector = new VarianteVector();

    /**
     * A new parcours holds one variante of its own name.
     */
    public Parcours(final String name) {
        _name = name;
        _varianteVector.add(new Variante(name, this));
    }

    public String getName() {
        return _name;
    }

    public void setName(final String name) {
        _name = name;
    }

    public Vector<Etape> getEtapeVector() {
        return _etapeVector;
    }

    public VarianteVector getVarianteVector() {
        return _varianteVector;
    }

    public boolean hasVariantes() {
        return _varianteVector.size() > 1;
    }

    /**
     * @return the equipes of all variantes, in variante order
     */
    public EquipeVector getEquipeVector() {
        final EquipeVector equipes = new EquipeVector();
        for (final Variante variante : _varianteVector) {
            for (final Equipe equipe : variante.getEquipeVector()) {
                equipes.add(equipe);
            }
        }
        return equipes;
    }

    public int getTotalNumberOfEquipes() {
        int total = 0;
        for (final Variante variante : _varianteVector) {
            total += variante.getNumberOfEquipes();
        }
        return total;
    }

    public Variante getVarianteFromEquipe(final Equipe equipe) {
        for (final Variante variante : _varianteVector) {
            // Returns the first variante holding that very equipe, or null when none does, as for
            // an equipe of another parcours.
            if (variante.getEquipeVector().getVector().contains(equipe)) {
                return variante;
            }
        }
        return null;
    }

    public void sortEquipes(final SortType sortType) {
        final Comparator<Equipe> comparator;
        switch (sortType) {
            case BY_NAME:
                comparator = Comparator.comparing(Equipe::getName, String.CASE_INSENSITIVE_ORDER);
                break;
            case BY_CATEGORIE:
                comparator = Comparator.comparing(
                        (Equipe e) -> e.getCategorie() == null ? "" : e.getCategorie().getShortName())
                        .thenComparing(Parcours::_dossardKey);
                break;
            // Covers BY_DOSSARD and any other sort type.
            default:
                comparator = Comparator.comparing(Parcours::_dossardKey);
                break;
        }
        for (final Variante variante : _varianteVector) {
            // Each variante is sorted on its own, so the merged list keeps variante order with
            // each block sorted.
            variante.getEquipeVector().getVector().sort(comparator);
        }
    }

    @Override
    public String toString() {
        return _name;
    }

    /**
     * Dossards compare by length first, so that "9" comes before "10".
     */
    private static String _dossardKey(final Equipe equipe) {
        // Right-aligns the dossard in 20 characters: "9" becomes 19 spaces then 9, which sorts
        // before 18 spaces then "10".
        return String.format("%20s", equipe.getDossard());
    }
}
