// Stand-in for the outside CMDB API: TQL TqlUpdatePatternRegister.
package com.mercury.topaz.cmdb.shared.tql.operation.update.impl;

public class TqlUpdatePatternRegister {
}
