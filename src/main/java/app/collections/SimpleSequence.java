/*
 * Concrete, memberless subclass of AbstractSequence that can be created directly.
 */
package app.collections;

public class SimpleSequence<E> extends AbstractSequence<E> {
}
