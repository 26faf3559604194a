// Stand-in for the outside CMDB API: TQL TqlUpdatePatternUnRegister.
package com.mercury.topaz.cmdb.shared.tql.operation.update.impl;

public class TqlUpdatePatternUnRegister {
}
