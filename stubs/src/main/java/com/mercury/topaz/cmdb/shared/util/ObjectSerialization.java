// Stand-in for the outside CMDB API: its object serialization helper, which is the program's own ObjectSerialization.
package com.mercury.topaz.cmdb.shared.util;

public class ObjectSerialization extends dortanor.framework.shared.util.ObjectSerialization {
}
