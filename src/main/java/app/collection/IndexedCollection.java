/*
 * Extends the basic collection contract with a lookup from an integer value to a slot.
 */
package app.collection;

public interface IndexedCollection<T> extends SimpleCollection<T> {
    int slotFor(int value);
}
