// Stand-in for the outside CMDB API: TQL TqlResultFactory.
package com.mercury.topaz.cmdb.shared.tql.result.impl;

public class TqlResultFactory {
}
