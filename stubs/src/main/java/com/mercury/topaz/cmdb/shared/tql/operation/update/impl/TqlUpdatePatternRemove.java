// Stand-in for the outside CMDB API: TQL TqlUpdatePatternRemove.
package com.mercury.topaz.cmdb.shared.tql.operation.update.impl;

public class TqlUpdatePatternRemove {
}
