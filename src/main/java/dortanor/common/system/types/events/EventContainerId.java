/*
 * Wraps a CMDB id that is either an object id or a link id, tagged with a Type so callers can tell
 * which kind it is and get it back as the right class. The shared Factory builds instances from
 * raw ids, from a holder's id type, from a position in a CmdbIdsVector, or from an event holder's
 * root_container and root_containerIsLink attributes. setContinerInOsh writes those same two
 * attributes, so it and restoreFromEventOsh form a round trip.
 */
package dortanor.common.system.types.events;

import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.vectors.CmdbIdsVector;

import com.mercury.topaz.cmdb.shared.model.link.id.CmdbLinkID;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

import java.io.Serializable;
import java.util.Objects;

/**
 * Identifies the container of an event, which is either a CMDB object or a CMDB link.
 */
public class EventContainerId implements Serializable
{
	/**
	 * Both fields are null when restoreFromEventOsh finds no container attributes, and empty()
	 * then returns true.
	 */
	private Type type;
	private Object id;
	/**
	 * Compared by its int value rather than by identity, because a deserialized Type is a new
	 * object that must still equal LINK or OBJECT.
	 */
	public static class Type implements Serializable
	{
		private int type;
		private Type(int val)
		{
			this.type = val;
		}
		
		public boolean equals(Object obj)
		{
			if(!(obj instanceof Type) || obj == null)
				return false;
			Type other = (Type)obj;
			return other.type == type;
		}
	}
	
	public static class Factory 
	{
		private EventContainerId restoreId(Object id, Type type)
		{
			EventContainerId ret = new EventContainerId();
			ret.type = type;
			ret.id = id;
			return ret;
		}
		
		public EventContainerId restoreFromLinkId(CmdbLinkID id)
		{ 
			return restoreId(id, LINK);
		}
		
		public EventContainerId restoreFromObjectId(CmdbObjectID id)
		{
			return restoreId(id, OBJECT);
		}
		public EventContainerId restoreId(ObjectStateHolder osh)
		{
			// A cmdb id type of 13 selects the link id; every other value is read as an object id.
			if(osh.getCmdbIdType() == 13)
			{
				return restoreFromLinkId(osh.getCmdbLinkId());
			}
			else
			{
				return restoreFromObjectId(osh.getCmdbObjectId());
			}
		}
		public EventContainerId restoreId(CmdbIdsVector v, int idx)
		{
			if(v.isLink(idx))
			{
				return restoreFromLinkId((CmdbLinkID) v.get(idx));
			}
			else
			{
				return restoreFromObjectId((CmdbObjectID) v.get(idx));
			}
		}
		public EventContainerId restoreFromEventOsh(ObjectStateHolder activeEventSH)
		{
			// Both attributes and their values must be non-null, or the result is an empty id. The
			// stored id is turned back into a string and parsed, and a flag that cannot be read as
			// a boolean surfaces as IllegalArgumentException.
			AttributeStateHolder ash = activeEventSH.getAttribute("root_container");
			AttributeStateHolder type = activeEventSH.getAttribute("root_containerIsLink");
			EventContainerId id = new EventContainerId();
			if (ash != null && ash.getValue() != null && type != null && type.getValue() != null)
			{
				Object sid = ash.getValue();
				try
				{
					boolean isLink = type.getBooleanValue();
					id = restoreId(sid.toString(), isLink);
				}
				catch (DortanorIllegalParameterException e)
				{
					throw new IllegalArgumentException(e.getMessage());
				}
			}
			return id;
		}
		public EventContainerId restoreId(String objectId, boolean isLink)
		{
			return isLink?restoreFromLinkId(CmdbLinkID.Factory.restoreLinkID(objectId))
				:restoreFromObjectId(CmdbObjectID.Factory.restoreObjectID(objectId));
		}
	}
	/**
	 * A field with the nested class's name; in expressions such as
	 * EventContainerId.Factory.restoreFromObjectId, the name resolves to this instance.
	 */
	public static Factory Factory = new Factory();
	
	public static final Type LINK = new Type(1);
	public static final Type OBJECT = new Type(2);
	
	public String toString()
	{
		return id.toString();
	}

	public boolean isLink()
	{
		return type.equals(LINK);
	}
	public boolean empty()
	{
		return id == null;
	}
	public boolean isUnknown()
	{
		return type.equals(OBJECT) && id.equals(ObjectStateHolder.CMDB_ID_UNKNOWN);
	}
	public boolean equals(Object obj)
	{
		if(!(obj instanceof EventContainerId) || obj == null)
			return false;
		EventContainerId other = (EventContainerId) obj;
		// Two empty ids compare by their null fields and are equal.
		return Objects.equals(other.type, this.type) && Objects.equals(other.id, this.id);
	}
	
	/**
	 * Uses only the id, which stays consistent with equals because equal containers have equal
	 * ids.
	 */
	public int hashCode()
	{
		return id.hashCode();
	}
	
	/**
	 * Throws for a link container; for an object container, the id is cast back to CmdbObjectID.
	 */
	static public final CmdbObjectID getObjectId(EventContainerId eid)
	{
		if(eid.isLink())
		{
			throw new IllegalArgumentException("this is a LINK");
		}
		return (CmdbObjectID)eid.id;
	}
	
	static public final CmdbLinkID getLinkId(EventContainerId eid)
	{
		if(!eid.isLink())
		{
			throw new IllegalArgumentException("this is an OBJET");
		}
		return (CmdbLinkID)eid.id;
	}
	public static final EventContainerId OBJET_ID_UKNKOWN;
	/**
	 * Must stay after LINK and OBJECT, because static fields initialise in textual order and
	 * restoreFromObjectId stores OBJECT as the type.
	 */
	static
	{
		EventContainerId objectId = EventContainerId.Factory.restoreFromObjectId(ObjectStateHolder.CMDB_ID_UNKNOWN);
		OBJET_ID_UKNKOWN = objectId;
	}
	/**
	 * Stores the id object itself under root_container and the link flag under
	 * root_containerIsLink, the pair that restoreFromEventOsh reads back.
	 */
	public static void setContinerInOsh(EventContainerId containerId, ObjectStateHolder eventsh) throws DortanorIllegalParameterException
	{
	//mapping from event container id to osh attributes	
		AttributeStateHolder type = new AttributeStateHolder(
				"root_containerIsLink",
				new Boolean(containerId.isLink())
				);
		AttributeStateHolder ash;
		if(containerId.isLink())
		{
			ash = new AttributeStateHolder("root_container", EventContainerId.getLinkId(containerId));
		}
		else
		{
			ash = new AttributeStateHolder("root_container", EventContainerId.getObjectId(containerId));
			
		}
		eventsh.setAttribute(ash);
		eventsh.setAttribute(type);
	}
	public void putInVector(CmdbIdsVector objectIds)
	{
		if(isLink())
		{
			objectIds.add(EventContainerId.getLinkId(this));
		}
		else
		{

			objectIds.add(EventContainerId.getObjectId(this));
		}
	}
}
