// Stand-in for the outside CMDB API: TQL PatternDefinitionFactory.
package com.mercury.topaz.cmdb.shared.tql.definition.impl;

public class PatternDefinitionFactory {
}
