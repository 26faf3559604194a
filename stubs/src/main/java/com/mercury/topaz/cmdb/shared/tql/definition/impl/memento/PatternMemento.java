// Stand-in for the outside CMDB API: TQL PatternMemento.
package com.mercury.topaz.cmdb.shared.tql.definition.impl.memento;

public class PatternMemento {
}
