/*
 * A generic collection base that forwards each operation to a single private Vector; the
 * subclasses add lookups by key.
 */
package fr.ixvetec.core;

import java.util.Iterator;
import java.util.Vector;

/**
 * Base of the raid's collections: a thin wrapper around a {@link Vector}.
 *
 * @param <T> element type
 */
public class ItemVector<T> implements Iterable<T> {

    private final Vector<T> _vector = new Vector<>();

    /**
     * Returns the live Vector, not a copy, so stream, removeIf or contains calls on it read or
     * change this collection directly.
     */
    public Vector<T> getVector() {
        return _vector;
    }

    public int size() {
        return _vector.size();
    }

    public boolean isEmpty() {
        return _vector.isEmpty();
    }

    public boolean isNotEmpty() {
        return !_vector.isEmpty();
    }

    public void add(final T element) {
        _vector.add(element);
    }

    /**
     * Removes only the first element the Vector finds equal to the argument, and returns false
     * when none matched.
     */
    public boolean remove(final T element) {
        return _vector.remove(element);
    }

    public T get(final int index) {
        return _vector.get(index);
    }

    public Object[] toArray() {
        return _vector.toArray();
    }

    public void clear() {
        _vector.clear();
    }

    @Override
    public Iterator<T> iterator() {
        return _vector.iterator();
    }
}
