// Stand-in for the outside CMDB API: TQL PatternXmlBuilder.
package com.mercury.topaz.cmdb.shared.tql.definition;

public class PatternXmlBuilder {
}
