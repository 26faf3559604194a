// Stand-in for the outside CMDB API: the part of a TQL result that belongs to one pattern element.
package com.mercury.topaz.cmdb.shared.tql.result.resultentry;

import com.mercury.topaz.cmdb.shared.tql.definition.id.PatternElementNumber;

import java.io.Serializable;

public interface ResultEntry extends Serializable {
	PatternElementNumber getElementNumber();
}
