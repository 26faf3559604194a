// Stand-in for the outside CMDB API: TQL TqlUpdateAddOrUpdatePatternLayout.
package com.mercury.topaz.cmdb.shared.tql.operation.update.impl;

public class TqlUpdateAddOrUpdatePatternLayout {
}
