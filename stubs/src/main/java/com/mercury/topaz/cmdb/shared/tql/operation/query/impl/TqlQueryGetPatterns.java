// Stand-in for the outside CMDB API: TQL TqlQueryGetPatterns.
package com.mercury.topaz.cmdb.shared.tql.operation.query.impl;

public class TqlQueryGetPatterns {
}
