// Stand-in for the outside CMDB API: TQL TqlUpdatePatternCreate.
package com.mercury.topaz.cmdb.shared.tql.operation.update.impl;

public class TqlUpdatePatternCreate {
}
