// Stand-in for the outside CMDB API: TQL TqlUpdateAddPatternToResultRepository.
package com.mercury.topaz.cmdb.shared.tql.operation.update.impl;

public class TqlUpdateAddPatternToResultRepository {
}
