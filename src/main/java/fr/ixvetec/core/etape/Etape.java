/*
 * An etape with a renamable name, which is also its display text, and an epreuve collection
 * created with it and never replaced.
 */
package fr.ixvetec.core.etape;

import fr.ixvetec.core.epreuve.EpreuveVector;

public class Etape {

    private String _name;
    private final EpreuveVector _epreuveVector = new EpreuveVector();

    public Etape(final String name) {
        _name = name;
    }

    public String getName() {
        return _name;
    }

    public void setName(final String name) {
        _name = name;
    }

    public EpreuveVector getEpreuveVector() {
        return _epreuveVector;
    }

    @Override
    public String toString() {
        return _name;
    }
}
