/*
 * Abstract generic layer between AbstractContainer and SimpleSequence that adds no members.
 */
package app.collections;

public abstract class AbstractSequence<E> extends AbstractContainer<E> {



}
