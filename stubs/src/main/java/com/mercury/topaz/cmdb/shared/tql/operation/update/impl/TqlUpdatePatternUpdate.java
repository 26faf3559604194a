// Stand-in for the outside CMDB API: TQL TqlUpdatePatternUpdate.
package com.mercury.topaz.cmdb.shared.tql.operation.update.impl;

public class TqlUpdatePatternUpdate {
}
