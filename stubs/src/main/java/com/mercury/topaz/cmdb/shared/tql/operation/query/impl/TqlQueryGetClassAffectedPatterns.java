// Stand-in for the outside CMDB API: the names of the stored patterns whose nodes or links take elements of a class.
package com.mercury.topaz.cmdb.shared.tql.operation.query.impl;

import com.mercury.topaz.cmdb.server.manage.CmdbStore;
import com.mercury.topaz.cmdb.shared.classmodel.CmdbClassModel;
import com.mercury.topaz.cmdb.shared.tql.definition.Pattern;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.PatternElement;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.condition.ElementClassCondition;
import com.mercury.topaz.cmdb.shared.tql.operation.impl.AbstractTqlOperation;
import com.mercury.topaz.cmdb.shared.tql.operation.impl.TqlEngine;
import com.mercury.topaz.cmdb.shared.tql.operation.impl.TqlRepository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class TqlQueryGetClassAffectedPatterns extends AbstractTqlOperation {
	private final String className;
	private Collection patternNames;

	public TqlQueryGetClassAffectedPatterns(String className) {
		this.className = className;
	}

	protected void run(TqlRepository repository, CmdbStore store) {
		CmdbClassModel model = repository.model();
		List names = new ArrayList();
		for (Iterator it = repository.all().iterator(); it.hasNext();) {
			Pattern pattern = (Pattern) it.next();
			List elements = TqlEngine.list(pattern.getPatternGraph().getNodesIterator());
			elements.addAll(TqlEngine.list(pattern.getPatternGraph().getLinksIterator()));
			for (Iterator all = elements.iterator(); all.hasNext();) {
				PatternElement element = (PatternElement) all.next();
				ElementClassCondition condition = element.getCondition() == null ? null : element.getCondition().getClassCondition();
				if (condition == null || condition.getClassName() == null || condition.getClassName().equals(className)
						|| (condition.isDerived() && model.isTypeOf(condition.getClassName(), className))) {
					names.add(pattern.getName());
					break;
				}
			}
		}
		patternNames = names;
	}

	/** The pattern names (String). */
	public Collection getPatternNames() {
		return patternNames;
	}
}
