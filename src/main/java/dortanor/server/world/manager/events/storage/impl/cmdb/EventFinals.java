/*
 * Attribute name and sequence identifiers for raw events stored in the CMDB.
 */
package dortanor.server.world.manager.events.storage.impl.cmdb;

interface EventFinals
{

    public static final String ATTR_SEQUENCE = "sequencenum";
    public static final String SEQUENCE_NAMESPACE = "mam";
    public static final String SEQUENCE_NAME = "rawevent";
}
