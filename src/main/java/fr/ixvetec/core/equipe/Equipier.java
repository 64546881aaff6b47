/*
 * Holds an equipier's name, fixed at construction and used as display text.
 */
package fr.ixvetec.core.equipe;

public class Equipier {

    private final String _name;

    public Equipier(final String name) {
        _name = name;
    }

    public String getName() {
        return _name;
    }

    @Override
    public String toString() {
        return _name;
    }
}
