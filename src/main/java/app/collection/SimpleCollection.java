/*
 * Declares a minimal collection contract: clear, emptiness test, pop and removal of one element.
 */
package app.collection;

public interface SimpleCollection<T> {
    void clear();

    boolean isEmpty();

    T pop();

    boolean remove(T element);
}
