// Stand-in for the outside CMDB API: the names of the stored patterns whose conditions or layout name a property.
package com.mercury.topaz.cmdb.shared.tql.operation.query.impl;

import com.mercury.topaz.cmdb.server.manage.CmdbStore;
import com.mercury.topaz.cmdb.shared.tql.definition.Pattern;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.PatternElement;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.condition.PropertyCondition;
import com.mercury.topaz.cmdb.shared.tql.definition.id.PatternElementNumber;
import com.mercury.topaz.cmdb.shared.tql.definition.layout.ElementLayout;
import com.mercury.topaz.cmdb.shared.tql.operation.impl.AbstractTqlOperation;
import com.mercury.topaz.cmdb.shared.tql.operation.impl.TqlEngine;
import com.mercury.topaz.cmdb.shared.tql.operation.impl.TqlRepository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class TqlQueryGetPropertyAffectedPatterns extends AbstractTqlOperation {
	private final String propertyName;
	private Collection patternNames;

	public TqlQueryGetPropertyAffectedPatterns(String propertyName) {
		this.propertyName = propertyName;
	}

	protected void run(TqlRepository repository, CmdbStore store) {
		List names = new ArrayList();
		for (Iterator it = repository.all().iterator(); it.hasNext();) {
			Pattern pattern = (Pattern) it.next();
			if (names(pattern, repository)) {
				names.add(pattern.getName());
			}
		}
		patternNames = names;
	}

	private boolean names(Pattern pattern, TqlRepository repository) {
		List elements = TqlEngine.list(pattern.getPatternGraph().getNodesIterator());
		elements.addAll(TqlEngine.list(pattern.getPatternGraph().getLinksIterator()));
		for (Iterator all = elements.iterator(); all.hasNext();) {
			PatternElement element = (PatternElement) all.next();
			if (element.getCondition() != null && element.getCondition().getPropertiesCondition() != null) {
				for (Iterator conditions = element.getCondition().getPropertiesCondition().getIterator(); conditions.hasNext();) {
					if (propertyName.equals(((PropertyCondition) conditions.next()).getPropertyName())) {
						return true;
					}
				}
			}
		}
		if (pattern.getLayout() != null) {
			for (Iterator numbers = pattern.getLayout().getElementNumbers().iterator(); numbers.hasNext();) {
				PatternElementNumber number = (PatternElementNumber) numbers.next();
				ElementLayout layout = pattern.getLayout().getElementLayout(number);
				String className = pattern.getPatternGraph().getElementClass(number);
				Set keys = layout == null ? null : layout.getKeys(className, repository.model());
				if (layout != null && (keys == null || keys.contains(propertyName))) {
					return true;
				}
			}
		}
		return false;
	}

	/** The pattern names (String). */
	public Collection getPatternNames() {
		return patternNames;
	}
}
