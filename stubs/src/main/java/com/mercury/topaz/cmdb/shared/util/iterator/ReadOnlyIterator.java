// Stand-in for the outside CMDB API: its read-only iterator, which is the program's own ReadOnlyIterator.
package com.mercury.topaz.cmdb.shared.util.iterator;

public interface ReadOnlyIterator extends dortanor.framework.shared.util.iterator.ReadOnlyIterator {
}
