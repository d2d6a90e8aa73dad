/*
 * Generic abstract base with no members, extended by AbstractSequence.
 */
package app.collections;

public abstract class AbstractContainer<E> {
}
