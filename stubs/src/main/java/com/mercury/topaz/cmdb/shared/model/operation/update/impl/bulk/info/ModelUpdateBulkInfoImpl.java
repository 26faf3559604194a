// Stand-in for the outside CMDB API: counts, per class, the objects and links a model update changes.
package com.mercury.topaz.cmdb.shared.model.operation.update.impl.bulk.info;

import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIterator;
import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIteratorFactory;

import java.util.LinkedHashMap;
import java.util.Map;

public class ModelUpdateBulkInfoImpl implements CmdbModelUpdateBulkInfo {

	private final Map<String, Counts> _objects = new LinkedHashMap<>();
	private final Map<String, Counts> _links = new LinkedHashMap<>();

	public ModelUpdateBulkInfoImpl() {
	}

	/** a copy of the other */
	public ModelUpdateBulkInfoImpl(ModelUpdateBulkInfoImpl other) {
		for (Counts counts : other._objects.values()) {
			_objects.put(counts._className, new Counts(counts));
		}
		for (Counts counts : other._links.values()) {
			_links.put(counts._className, new Counts(counts));
		}
	}

	public ReadOnlyIterator getObjectsInfo() {
		return ReadOnlyIteratorFactory.create(_objects.values());
	}

	public ReadOnlyIterator getLinksInfo() {
		return ReadOnlyIteratorFactory.create(_links.values());
	}

	/** change is 0 added, 1 updated, 2 removed */
	public void countObject(String className, int change) {
		_objects.computeIfAbsent(className, Counts::new)._counts[change]++;
	}

	public void countLink(String className, int change) {
		_links.computeIfAbsent(className, Counts::new)._counts[change]++;
	}

	public String toString() {
		return "objects " + _objects.values() + ", links " + _links.values();
	}

	private static class Counts implements CmdbUpdatedObjectsInfo {

		private final String _className;
		private final int[] _counts = new int[3];

		Counts(String className) {
			_className = className;
		}

		Counts(Counts other) {
			_className = other._className;
			System.arraycopy(other._counts, 0, _counts, 0, 3);
		}

		public String getClassName() {
			return _className;
		}

		public int getAddedCount() {
			return _counts[0];
		}

		public int getUpdatedCount() {
			return _counts[1];
		}

		public int getRemovedCount() {
			return _counts[2];
		}

		public String toString() {
			return _className + " +" + _counts[0] + " ~" + _counts[1] + " -" + _counts[2];
		}
	}
}
