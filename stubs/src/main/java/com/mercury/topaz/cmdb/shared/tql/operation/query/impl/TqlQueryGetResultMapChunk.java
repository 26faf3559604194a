// Stand-in for the outside CMDB API: TQL TqlQueryGetResultMapChunk.
package com.mercury.topaz.cmdb.shared.tql.operation.query.impl;

public class TqlQueryGetResultMapChunk {
}
