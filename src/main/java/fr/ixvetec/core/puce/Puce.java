/*
 * A puce identified by an id fixed at construction, also its display text.
 */
package fr.ixvetec.core.puce;

public class Puce {

    private final String _id;

    public Puce(final String id) {
        _id = id;
    }

    public String getId() {
        return _id;
    }

    @Override
    public String toString() {
        return _id;
    }
}
