/*
 * Holds an epreuve's name, its balises and two flags. One flag marks the epreuve as done after the
 * finish; the other marks it neutralized, and that one can be set but never cleared again.
 */
package fr.ixvetec.core.epreuve;

import fr.ixvetec.core.balise.BaliseVector;

/**
 * A section of an etape, made of ordered balises.
 */
public class Epreuve {

    private String _name;
    /**
     * Final, so callers add and rename balises through getBaliseVector.
     */
    private final BaliseVector _baliseVector = new BaliseVector();
    private boolean _toBeDoneAfterFinish;
    private boolean _neutralized;

    public Epreuve(final String name) {
        _name = name;
    }

    public String getName() {
        return _name;
    }

    public void setName(final String name) {
        _name = name;
    }

    public BaliseVector getBaliseVector() {
        return _baliseVector;
    }

    public boolean isToBeDoneAfterFinish() {
        return _toBeDoneAfterFinish;
    }

    public void setToBeDoneAfterFinish(final boolean value) {
        _toBeDoneAfterFinish = value;
    }

    /**
     * A neutralized epreuve counts no PM and no time.
     */
    public void neutralize() {
        _neutralized = true;
    }

    public boolean isNeutralized() {
        return _neutralized;
    }

    @Override
    public String toString() {
        // The name is what Raid's tree nodes display for an epreuve.
        return _name;
    }
}
