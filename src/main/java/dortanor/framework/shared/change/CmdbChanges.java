package dortanor.framework.shared.change;

import dortanor.framework.shared.util.iterator.ReadOnlyIterator;

import java.io.Serializable;

/**
 * Provides access to MAM changes.
 * Changes are published as changes queueue to the listener.
 */
public interface CmdbChanges extends Serializable, Cloneable {

    /**
     * Adds the specified change to this queue.
     *
     * @param o The element to add.
     */
    public void add(final CmdbChange o);

    /**
     * Adds all the elements in the given CmdbChanges object to this CmdbChanges.
     *
     * @param queue The objects to add.
     */
    public void addAll(final CmdbChanges queue);

    /**
     * Returns true if the queue contain the specified element.
     * More formally, returns true if and only if this queue contains at least one
     * element e such that o.equals(e).
     *
     * @param o object to be checked for containment in this queue.
     * @return true if this queue contains the specified element.
     */
    public boolean contains(final CmdbChange o);

    /**
     * Returns an iterator over the elements in this queue.
     * The elements will be ordered according to the queue's natural ordering.
     *
     * @return an iterator over the elements in this queue.
     */
    public ReadOnlyIterator getChangesIterator();

    /**
     * Removes all the change elements from the queue.
     * The queue will be empty after this call returns.
     */
    public void clear();

    /**
     * Returns true if this queue contains no change elements.
     *
     * @return true if this queue contains no change elements.
     */
    boolean isEmpty();

    /**
     * Returns the number of changes in the queue.
     *
     * @return the number of changes in the queue.
     */
    int size();

    /**
     * Returns a copy of this changes queue.
     *
     * @return a copy of this changes queue.
     */
    public Object clone() throws CloneNotSupportedException;
}
