/*
 * Keeps changes in an ArrayList in the order they were added, with duplicates and nulls allowed.
 * Readers get a ReadOnlyIterator wrapped around the list's own iterator. clone gives the copy its
 * own list that holds the same change objects.
 */
package dortanor.framework.shared.change.impl;

import dortanor.framework.shared.change.CmdbChange;
import dortanor.framework.shared.change.CmdbChanges;
import dortanor.framework.shared.util.iterator.ReadOnlyIterator;
import dortanor.framework.shared.util.iterator.impl.ReadOnlyIteratorImpl;

import java.util.ArrayList;

/**
 * Changes queue kept in the order the changes were added.
 */
class CmdbChangesImpl implements CmdbChanges {

    private ArrayList _changes = new ArrayList();

    public void add(final CmdbChange o) {
        _changes.add(o);
    }

    public void addAll(final CmdbChanges queue) {
        // Changes are appended one by one through add, in the source queue's iteration order.
        for (ReadOnlyIterator it = queue.getChangesIterator(); it.hasNext();) {
            add((CmdbChange) it.next());
        }
    }

    public boolean contains(final CmdbChange o) {
        // Matches by the change's equals, not by identity.
        return _changes.contains(o);
    }

    public ReadOnlyIterator getChangesIterator() {
        // Wraps the live list's iterator, so it walks the current contents rather than a snapshot.
        return new ReadOnlyIteratorImpl(_changes.iterator());
    }

    public void clear() {
        _changes.clear();
    }

    public boolean isEmpty() {
        return _changes.isEmpty();
    }

    public int size() {
        return _changes.size();
    }

    /**
     * The copy has its own queue holding the same change objects.
     */
    public Object clone() throws CloneNotSupportedException {
        CmdbChangesImpl copy = (CmdbChangesImpl) super.clone();
        // Without copying the list, the copy and the original would share one list, and adding to
        // or clearing one would change the other.
        copy._changes = (ArrayList) _changes.clone();
        return copy;
    }

    public String toString() {
        return _changes.toString();
    }
}
