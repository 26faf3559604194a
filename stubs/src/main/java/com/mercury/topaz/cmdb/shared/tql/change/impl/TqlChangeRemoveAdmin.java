// Stand-in for the outside CMDB API: TQL TqlChangeRemoveAdmin.
package com.mercury.topaz.cmdb.shared.tql.change.impl;

public class TqlChangeRemoveAdmin {
}
