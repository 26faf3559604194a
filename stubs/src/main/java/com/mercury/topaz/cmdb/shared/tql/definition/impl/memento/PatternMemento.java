// Stand-in for the outside CMDB API: rebuilds a TQL pattern from a CMDB graph whose root object carries the pattern XML in its "pattern" property.
package com.mercury.topaz.cmdb.shared.tql.definition.impl.memento;

import com.mercury.topaz.cmdb.shared.model.graph.iterator.CmdbGraphIterator;
import com.mercury.topaz.cmdb.shared.model.object.CmdbObject;
import com.mercury.topaz.cmdb.shared.model.property.CmdbProperty;
import com.mercury.topaz.cmdb.shared.tql.definition.PatternXmlBuilder;

public class PatternMemento {
	/** The pattern written (by PatternXmlBuilder) in the "pattern" property of the graph's current object. */
	public Object fromCmdbGraph(CmdbGraphIterator graphIterator) {
		CmdbObject object = graphIterator.getCurrentObject();
		CmdbProperty property = object == null ? null : object.getProperty("pattern");
		if (property == null || property.getValue() == null) {
			throw new IllegalArgumentException("The graph holds no pattern: its root object has no pattern property");
		}
		return PatternXmlBuilder.fromXml(String.valueOf(property.getValue()));
	}
}
