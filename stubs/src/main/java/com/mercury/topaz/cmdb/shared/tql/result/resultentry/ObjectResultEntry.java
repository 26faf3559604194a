// Stand-in for the outside CMDB API: the result part of one node element.
package com.mercury.topaz.cmdb.shared.tql.result.resultentry;

public interface ObjectResultEntry extends ResultEntry {
}
