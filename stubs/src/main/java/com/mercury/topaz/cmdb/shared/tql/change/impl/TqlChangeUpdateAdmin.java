// Stand-in for the outside CMDB API: TQL TqlChangeUpdateAdmin.
package com.mercury.topaz.cmdb.shared.tql.change.impl;

public class TqlChangeUpdateAdmin {
}
