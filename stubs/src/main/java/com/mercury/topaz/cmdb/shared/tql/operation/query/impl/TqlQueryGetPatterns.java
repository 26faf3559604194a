// Stand-in for the outside CMDB API: reads the stored patterns a selector picks.
package com.mercury.topaz.cmdb.shared.tql.operation.query.impl;

import com.mercury.topaz.cmdb.server.manage.CmdbStore;
import com.mercury.topaz.cmdb.shared.tql.definition.Pattern;
import com.mercury.topaz.cmdb.shared.tql.definition.PatternSelector;
import com.mercury.topaz.cmdb.shared.tql.definition.Patterns;
import com.mercury.topaz.cmdb.shared.tql.operation.impl.AbstractTqlOperation;
import com.mercury.topaz.cmdb.shared.tql.operation.impl.TqlRepository;
import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIterator;
import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIteratorFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TqlQueryGetPatterns extends AbstractTqlOperation {
	private final PatternSelector selector;
	private Patterns patterns;

	public TqlQueryGetPatterns(PatternSelector selector) {
		this.selector = selector;
	}

	protected void run(TqlRepository repository, CmdbStore store) {
		final List selected = new ArrayList();
		for (Iterator it = repository.all().iterator(); it.hasNext();) {
			Pattern pattern = (Pattern) it.next();
			if (selector == null || selector.select(pattern)) {
				selected.add(pattern);
			}
		}
		patterns = new Patterns() {
			public ReadOnlyIterator getIterator() {
				return ReadOnlyIteratorFactory.create(selected);
			}

			public int size() {
				return selected.size();
			}

			public String toString() {
				return selected.toString();
			}
		};
	}

	public Patterns getPatterns() {
		return patterns;
	}
}
