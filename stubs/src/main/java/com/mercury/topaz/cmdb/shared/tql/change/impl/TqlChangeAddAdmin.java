// Stand-in for the outside CMDB API: TQL TqlChangeAddAdmin.
package com.mercury.topaz.cmdb.shared.tql.change.impl;

public class TqlChangeAddAdmin {
}
