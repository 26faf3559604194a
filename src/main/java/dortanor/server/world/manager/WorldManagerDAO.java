/*
 * Writes, updates and removes configuration items and links through a CMDB session, and removes
 * raw events through a remote session bean. A create or update first collects host keys from the
 * incoming holders and loads the session's host cache. It then expands incomplete hosts, their
 * contained objects and links touching them into one copy per cached host id, and sends each copy
 * through setComplexTransaction, which dispatches raw events, objects and links. Objects resolve
 * their root_container to an id and recurse into contained children, adding container_f links.
 * Links are turned round to match the class model, and those whose ends are given only by id wait
 * until checkLinksDirection queries their classes, after which the session is flushed and its
 * statistics returned.
 */
package dortanor.server.world.manager;

import dortanor.common.system.defines.DortanorTypes;
import dortanor.common.system.exceptions.DortanorDataException;
import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.system.knowledgebase.CmdbModelAdapter;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.vectors.AttributeStateHolderVector;
import dortanor.common.system.types.vectors.CmdbIdsVector;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.common.utils.Portable;
import dortanor.server.common.cmdb.CmdbConverter;
import dortanor.server.common.cmdb.CmdbFacade;
import dortanor.server.world.manager.beans.rawevents.RawEventsSession;
import dortanor.server.world.manager.beans.rawevents.RawEventsSessionHome;

import com.mercury.topaz.cmdb.shared.common.qualifiedname.CmdbQualifiedNameFactory;
import com.mercury.topaz.cmdb.shared.model.link.CmdbLink;
import com.mercury.topaz.cmdb.shared.model.link.id.CmdbLinkID;
import com.mercury.topaz.cmdb.shared.model.object.CmdbObject;
import com.mercury.topaz.cmdb.shared.model.object.CmdbObjects;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectIds;
import com.mercury.topaz.cmdb.shared.model.object.id.impl.CmdbObjectIdsFactory;
import com.mercury.topaz.cmdb.shared.model.operation.update.impl.bulk.info.CmdbModelUpdateBulkInfo;
import com.mercury.topaz.cmdb.shared.model.property.CmdbProperties;
import com.mercury.topaz.cmdb.shared.model.property.impl.CmdbPropertyFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.ModifiablePattern;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.ModifiablePatternGraph;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.ModifiablePatternNode;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.condition.ElementClassCondition;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.condition.ElementCondition;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.condition.impl.PatternConditionFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.impl.PatternGraphFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.group.PatternGroupId;
import com.mercury.topaz.cmdb.shared.tql.definition.id.PatternElementNumber;
import com.mercury.topaz.cmdb.shared.tql.definition.id.impl.PatternElementNumberFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.impl.PatternDefinitionFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.layout.PatternLayout;
import com.mercury.topaz.cmdb.shared.tql.definition.layout.impl.PatternLayoutFactory;
import com.mercury.topaz.cmdb.shared.tql.operation.query.impl.TqlQueryGetAdHocMap;
import com.mercury.topaz.cmdb.shared.tql.result.TqlResultMap;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.naming.NamingException;

import org.apache.log4j.Category;

/**
 * Single instance obtained through getInstance. Apart from the cached raw-events home it holds no
 * per-call state: each public call without a session argument opens its own CmdbSessionManager and
 * closes it in a finally block, while the overloads taking a session leave flushing and closing to
 * the caller.
 */
public class WorldManagerDAO implements WorldManagerFinals
{
	/**
	 * log4j logger; at debug level operations log the full XML of their input, at info level only
	 * a short message or a count.
	 */
	static Category cat = Category.getInstance(WorldManagerDAO.class.getName());
		
	/**
	 * Created lazily by getInstance and not replaced afterwards.
	 */
	private static WorldManagerDAO instance = null;
	
	/**
	 * Lock object used only by getInstance to serialize creation of the instance.
	 */
	private static Object semaphore = new Object();

	/**
	 * Cached EJB home for raw events, filled by lookupRawEventsHome and cleared by
	 * getRawEventsSession when creating a session from it fails, so the next lookup fetches a
	 * fresh home.
	 */
	RawEventsSessionHome rawEventsSessionHome;
		
	/**
	 * Recovery state codes; getRecoveryState returns REC_CRASH.
	 */
	public final static int REC_CRASH  = 0;	
	public final static int REC_NORMAL = 1;
	public final static int REC_NEW    = 2;
		
	/**
	 *	Method WorldManagerDAO - Default constructor.
	*/
	private WorldManagerDAO()
	{
	}
	
	/**
	 *	Method getInstance - retriewes singleton instance of this class.
	 * @return WorldManagerDAO instance
	*/
	public static WorldManagerDAO getInstance()
	{
		// The unlocked check skips the lock once the instance exists; the second check inside the
		// lock stops two threads that both saw null from each creating an instance.
		if (instance == null)
		{
			synchronized (semaphore) 
			{
				if (instance == null)  
				{
					instance = new WorldManagerDAO();
				}
			}
		}
		return instance;
	}
	
	/**
	 *	Method shutDown - just a stub :)
	*/
	public void shutDown()
	{
	}
	
	//--------------------------------------------------------------------------------
	//	Public beautified API begins here 
 
	public CmdbModelUpdateBulkInfo createOrUpdateObject(ObjectStateHolder osh)
		throws DortanorDataException, DortanorIllegalParameterException
	{
		// Stays null for a null holder, so that call returns null without opening a session.
		CmdbModelUpdateBulkInfo stats = null;
		if (osh != null)
		{
			if (cat.isDebugEnabled())
			{
				cat.debug("Add object: " + osh.toXmlString());
			}
			else
			if (cat.isInfoEnabled())
			{
				cat.info("Add object");
			}
			CmdbSessionManager session = new CmdbSessionManager();
			try
			{
				// Order matters: the host cache must be loaded before createOrUpdateObject, whose
				// host multiplication looks keys up in it, and checkLinksDirection must follow it
				// because it handles the links deferred during that pass; flush then precedes
				// reading the statistics.
				buildHostCache(session, osh);
				createOrUpdateObject(session, osh);
				checkLinksDirection(session);
				session.flush();
				stats = session.getStats();
			}
			finally
			{
				// Runs even when an exception propagates from the steps above, so the session is
				// closed on every path.
				session.close();
			}
		}	
		return stats;
	}
	
	public CmdbModelUpdateBulkInfo createOrUpdateObjectBulk(ObjectStateHolderVector bulk)
	{
		// A null or empty bulk returns null and opens no session.
		if (bulk != null && !bulk.isEmpty())
		{
			if (cat.isDebugEnabled())
			{
				cat.debug("Add bulk of " + bulk.size() + " object(s): " + bulk.toXmlString());
			}
			else if (cat.isInfoEnabled())
			{
				cat.info("Add bulk of " + bulk.size() + " object(s)");
			}
			CmdbSessionManager session = new CmdbSessionManager();
			try
			{
				createOrUpdateObjectBulk(session, bulk);
				checkLinksDirection(session);
				session.flush();
			}
			catch (Exception ex)
			{
				// Any failure, including one in flush, is logged and swallowed; the caller still
				// receives the session statistics, read after close.
				cat.error("Failed to Create/Update bulk", ex);
			}
			finally
			{
				session.close();
			}
			return session.getStats();
		}
		return null;
	}

	/**
	 * Hands the removal to the caller's session without committing or flushing it; raw events
	 * bypass the session and are removed at once through the remote raw-events bean.
	 */
	public void removeObject(CmdbSessionManager session, ObjectStateHolder osh)
		throws DortanorDataException, DortanorIllegalParameterException
	{
		if (cat.isDebugEnabled())
		{
			cat.debug("Remove object: " + osh.getObjectClass());
		}
		if ("rawevent".equals(osh.getObjectClass()))
		{
			RawEventsSession raSession = null;
			try
			{
				raSession = getRawEventsSession();
				raSession.removeRawEventsByCondition(osh);
			}
			catch (Exception ex)
			{
				// Only the message of the cause is kept in the wrapping exception.
				throw new DortanorDataException("Failed to remove raevent: " + ex.getMessage());
			}
			finally
			{
				if (raSession != null)
				{
					// The remote session is released in every case, and a failure to release it is
					// ignored so it cannot replace the outcome of the removal.
					try
					{
						raSession.remove();
					}
					catch (Exception ex)
					{
					}
				}
			}
		}
		else
		if (CmdbModelAdapter.isObject(osh.getObjectClass()))
		{
			// The container is resolved to a CmdbObjectID before conversion, the same step the
			// create path takes in setComplexTransaction; a list or unsupported container type
			// throws.
			findObjectContainer(osh);
			CmdbObject object = CmdbConverter.objectStateHolder2CmdbObject(osh);
			session.addRemove(object);
		}
		else 
		{
			// Both ends are replaced by CmdbObjectIDs before conversion; a missing or empty end
			// throws DortanorDataException.
			findLinkEnd((AttributeStateHolder) osh.getAttribute("link_end1"));
			findLinkEnd((AttributeStateHolder) osh.getAttribute("link_end2"));	
			CmdbLink link = CmdbConverter.objectStateHolder2CmdbLink(osh);
			session.addRemove(link);
		}		
	}

	public void removeObject(ObjectStateHolder osh) throws DortanorDataException, DortanorIllegalParameterException
	{
		if (osh != null)
		{
			CmdbSessionManager session = new CmdbSessionManager();
			try
			{
				removeObject(session, osh);
				// Commit comes before flush; unlike the bulk path, a failure here propagates once
				// the session has been closed.
				session.commit();
				session.flush();
			}
			finally
			{
				session.close();
			}
		}
	}

	private void removeObjectBulk(CmdbSessionManager session, ObjectStateHolderVector bulk)
	{
		if (cat.isInfoEnabled())
		{
			cat.info("Remove bulk of " + bulk.size() + " object(s)");
		}
		// Each object is committed on its own; a failure rolls the session back, logs the object
		// with its 1-based position and moves on, so one bad entry does not stop the rest. For
		// example, a failure on the third entry logs "Failed on object #3".
		for (int i=0; i < bulk.size(); i++)
		{
			try
			{
				removeObject(session, bulk.get(i));
				session.commit();
			}
			catch (Exception ex)
			{
				session.rollback();
				cat.warn("Failed on object #" + (i+1) + " : " + bulk.get(i).toXmlString(), ex);
			}
		}
		try
		{
			// Flush errors are logged rather than thrown, like the per-object failures above.
			session.flush();
		}
		catch (Exception ex)
		{
			cat.error("Failed to remove bulk", ex);
		}
	}

	public CmdbModelUpdateBulkInfo removeObjectBulk(ObjectStateHolderVector bulk) 
	{
		// The bulk must not be null, since its size is read in the loop; the statistics are read
		// from the session after it is closed.
		CmdbSessionManager session = new CmdbSessionManager();
		CmdbModelUpdateBulkInfo stats = null;
		try
		{
			removeObjectBulk(session, bulk);
		}
		finally
		{
			session.close();
		}
		return session.getStats();
	}

	public void updateGroup(CmdbIdsVector idVector, ObjectStateHolder template)
		throws DortanorDataException, DortanorIllegalParameterException
	{
	}

	public void removeGroup(CmdbIdsVector bulk, String className) 
	{
		// A null or empty id list does nothing; otherwise each id is wrapped in a holder of the
		// given class, cast to CmdbObjectID when className is an object class and to CmdbLinkID
		// otherwise, and the holders go through the per-object bulk removal.
		if (bulk != null && !bulk.isEmpty())
		{
			ObjectStateHolderVector vector = new ObjectStateHolderVector();
			if (CmdbModelAdapter.isObject(className))
			{
				for (int i=0; i < bulk.size(); i++)
				{
					vector.add(new ObjectStateHolder(className, 6, (CmdbObjectID)bulk.get(i)));
				}
			}
			else
			{
				for (int i=0; i < bulk.size(); i++)
				{
					vector.add(new ObjectStateHolder(className, 6, (CmdbLinkID)bulk.get(i)));
				}
			}
			removeObjectBulk(vector);
		}
	}

	public void removeGroup(ObjectStateHolder groupCondition) throws DortanorException
	{
		if (groupCondition == null)
		{
			if (cat.isDebugEnabled())
			{
				cat.debug("Execute query: The condition is null");
			}
			// A null condition is rejected before any remote or CMDB call.
			throw new DortanorIllegalParameterException("The condition is null");
		}
		if (groupCondition.getObjectClass().equals("rawevent"))
		{
			// A raw-event condition is sent to the remote session first; execution then continues
			// to the query below, as for every other class.
			try
			{
				getRawEventsSession().removeRawEventsByCondition(groupCondition);
			}
			catch (RemoteException ex)
			{
				cat.error("Failed to remove raw events", ex);
				throw new DortanorException(ex);
			}
		}
		
		// The matching holders are fetched through WorldSelectorDAO and removed one by one through
		// removeObjectBulk, whose failures are only logged.
		ObjectStateHolderVector group = WorldSelectorDAO.getInstance().
				getObjectList(groupCondition, null, false);
		removeObjectBulk(group);
	}
	
	//--------------------------------------------------------------------------------
	//	Private ... 

	private void createOrUpdateObject(CmdbSessionManager session, ObjectStateHolder osh)
		throws DortanorDataException, DortanorIllegalParameterException
	{
		// A null or empty result means no host expansion applies, and the holder is written once
		// as given. For example, an incomplete host whose host_key maps to two cached ids yields
		// two holders, each written in turn.
		ObjectStateHolderVector vector = multiplyByHost(session, osh);
		if (vector != null && !vector.isEmpty())
		{
			Iterator iter = vector.values().iterator();
			while (iter.hasNext())
			{
				setComplexTransaction(session, (ObjectStateHolder)iter.next());
			}
		}
		else
		{
			setComplexTransaction(session, osh);
		}
		// A single commit covers every copy produced for this holder.
		session.commit();
	}

	private void createOrUpdateObjectBulk(CmdbSessionManager session, ObjectStateHolderVector bulk)
	{
		// The host keys of the whole bulk are collected and the cache loaded once, before any
		// object is processed. Each failing object rolls the session back and is logged, and the
		// loop continues with the next one.
		buildHostCache(session, bulk);
		for (int i=0; i < bulk.size(); i++)
		{
			try
			{
				createOrUpdateObject(session, bulk.get(i));
			}
			catch (Exception ex)
			{
				session.rollback();
				cat.warn("Failed on object #" + (i+1) + " : " + bulk.get(i).toXmlString(), ex);
			}
		}
	}

	private void setComplexTransaction(CmdbSessionManager session, ObjectStateHolder osh)
		throws DortanorIllegalParameterException, DortanorDataException
	{
		// Dispatch is by class: the literal class rawevent first, then object classes as judged by
		// CmdbModelAdapter.isObject, and everything else as a link.
		if ("rawevent".equals(osh.getObjectClass()))
		{
			setRawEvent(session, osh);
		}
		else
		if (CmdbModelAdapter.isObject(osh.getObjectClass()))
		{
			findObjectContainer(osh);
			setComplexObject(session, osh);
		}
		else
		{
			setComplexLink(session, osh);
		}		
	}

	private void findObjectContainer(ObjectStateHolder osh) 
		throws DortanorDataException, DortanorIllegalParameterException
	{
		// A holder without root_container is left untouched. Types 4 and 12 are accepted as they
		// are; type 12 is the form this class uses for a container given as a CmdbObjectID.
		AttributeStateHolder containerAttr = (AttributeStateHolder) osh.getAttribute("root_container");
		if (containerAttr != null)
		{
			switch(containerAttr.getTypeInt())
			{
				case 4:
				case 12:
					break;
				// Type 99 holds a nested container holder. One that already has an id contributes
				// that id; otherwise its own container is resolved first, so the attributes passed
				// to createObjectID carry an id rather than a nested holder, and the created id
				// replaces the nested value. For example, A inside B inside C, where only C has id
				// X: B's container becomes X, then B's id is created and written into A's
				// container.
				case 99:
					if (containerAttr.isList())
					{
						cat.error("Wrong container definition (list value): " + osh.toXmlString());
						throw new DortanorDataException("Wrong container definition (list value)", 10020);
					}
					ObjectStateHolder container = (ObjectStateHolder) containerAttr.getValue();
					if (container.getCmdbObjectId() != null) 
					{
						containerAttr.setValue(container.getCmdbObjectId(), "CmdbObjectID");
					}
					else
					{
						findObjectContainer(container);
						CmdbObjectID containerId = CmdbFacade.getDataFactory().createObjectID(
								container.getObjectClass(), CmdbConverter.attributes2CmdbProperties(container));
						containerAttr.setValue(containerId, "CmdbObjectID");
					}
					break;
				// Any other container type is rejected with the same error code as a list value.
				default:
					cat.error("Wrong container type: " + osh.toXmlString());
					throw new DortanorDataException("Wrong container type", 10020);
			}
		}
	}

	private void setComplexObject(CmdbSessionManager session, ObjectStateHolder osh)
		throws DortanorIllegalParameterException, DortanorDataException
	{
		// The converted object is added before its children, and its id is copied onto the holder
		// when missing so that children and container links below can refer to it.
		CmdbObject parent = CmdbConverter.objectStateHolder2CmdbObject(osh);
		if (osh.getCmdbObjectId() == null)
		{
			osh.setCmdbObjectId(parent.getID());
		}
		session.addSet(parent);
		// Every attribute from getContained except root_container is read as one child holder or
		// as a vector of them; each child is written recursively with this object as parent.
		Iterator iter = osh.getContained().iterator();
		while (iter.hasNext())
		{
			AttributeStateHolder attrSH = (AttributeStateHolder) iter.next();
			if (attrSH.getName().equals("root_container"))
			{
				continue;
			}
			if (!attrSH.isList())
			{
				ObjectStateHolder child = (ObjectStateHolder) attrSH.getValue();
				addChildObject(session, parent.getID(), attrSH.getName(), child);
			}
			else
			{
				Iterator childIter = ((ObjectStateHolderVector) attrSH.getValue()).values().iterator();
				while (childIter.hasNext())
				{
					ObjectStateHolder child = (ObjectStateHolder) childIter.next();
					addChildObject(session, parent.getID(), attrSH.getName(), child);
				}
			}					
		}
		
		AttributeStateHolder container = (AttributeStateHolder) osh.getAttribute("root_container");
		// Only a container already given as an id (type 12) gets a container_f link here; children
		// reached through addChildObject get theirs from that method.
		if (container != null && container.getValue() != null && container.getTypeInt() == 12)
		{
			addContainerLink(session, osh.getCmdbObjectId(), (CmdbObjectID) container.getValue());
		}
	}

	private void addChildObject(CmdbSessionManager session, CmdbObjectID parentId, String parentName,
								ObjectStateHolder child) 
		throws DortanorIllegalParameterException, DortanorDataException
	{
		// Null children are skipped. The child's container is set before it is written, and
		// setComplexObject must run before the link because it fills in the child's id when
		// missing.
		if (child != null)
		{
			child.setContainer(parentName, parentId);
			setComplexObject(session, child);
			addContainerLink(session, child.getCmdbObjectId(), parentId);
		}
	}

	private void addContainerLink(CmdbSessionManager session, CmdbObjectID childId, CmdbObjectID parentId)
	{
		// Each container link carries a root_subsystem property of 6 and points from the parent as
		// first end to the child as second end.
		CmdbProperties properties = CmdbPropertyFactory.createProperties();
		properties.add(CmdbPropertyFactory.createProperty("root_subsystem", new Integer(6)));
		
		CmdbLink linkContainer = CmdbFacade.getDataFactory().createLink("container_f", parentId, childId, properties);
		session.addSet(linkContainer);
	}

	private void setComplexLink(CmdbSessionManager session,ObjectStateHolder osh)
		throws DortanorIllegalParameterException, DortanorDataException
	{
		// A null result means an end is known only by id; the link then waits in the session's
		// deferred list and nothing is added now.
		osh = checkLinkDirection(session, osh);
		if (osh != null)
		{
			findLinkEnd((AttributeStateHolder) osh.getAttribute("link_end1"));
			findLinkEnd((AttributeStateHolder) osh.getAttribute("link_end2"));
			CmdbLink link = CmdbConverter.objectStateHolder2CmdbLink(osh);
			osh.setCmdbLinkId(link.getID());
			session.addSet(link);
			
			// add the link to host cache
			if (CmdbModelAdapter.isDescendant("contained", osh.getObjectClass()))
			{
				session.getHostCache().add(link.getEnd1(), link.getEnd2());
			}
		}
	}

	private ObjectStateHolder checkLinkDirection(CmdbSessionManager session, ObjectStateHolder osh) 
	{
		ObjectStateHolder result = null;
		
		if (osh.getAttribute("link_end1").getTypeInt() == 12
				|| osh.getAttribute("link_end2").getTypeInt() == 12)
		{
			// if endpoints are given by CmdbObjectID, we cannot resolve them 
			//	until 'all update' has been executed, so we remember 'reverted' link	
			session.addLinkWithoutEndClass(osh);
		}
		else
		{
			String endOneClassName = ((ObjectStateHolder) osh.getAttribute("link_end1").getValue()).getObjectClass();
			String endTwoClassName = ((ObjectStateHolder) osh.getAttribute("link_end2").getValue()).getObjectClass();
			String linkClass = osh.getObjectClass();
			// When the class model rejects the link with its ends as given, the two end values are
			// swapped in place on the holder. For example, a link valid only from class A to class
			// B but given ends (B, A) is rewritten as (A, B).
			if (!CmdbFacade.getClassModel().isLinkValid(linkClass, endOneClassName, endTwoClassName))
			{
				Object tempVal = osh.getAttribute("link_end1").getValue();
				osh.getAttribute("link_end1").setValue(osh.getAttribute("link_end2").getValue());
				osh.getAttribute("link_end2").setValue(tempVal);
			}
			result = osh;
		}
		return result;
	}
	
	private void findLinkEnd(AttributeStateHolder endAttr) 
		throws DortanorDataException, DortanorIllegalParameterException
	{
		// A missing attribute or null value throws; an id end (type 12) is kept; a single nested
		// holder (type 99) is replaced by its id, which is created from its class and attributes
		// after resolving its container when it has none; lists and other types throw.
		if (endAttr != null && endAttr.getValue() != null)
		{
			if (endAttr.getTypeInt() == 12)
			{
				// do nothing, we have CmdbObjectID
			}
			else
			if (endAttr.getTypeInt() == 99 && !endAttr.isList())
			{
				ObjectStateHolder endSH = (ObjectStateHolder) endAttr.getValue();
				if (endSH.getCmdbObjectId() != null) 
				{
					endAttr.setValue(endSH.getCmdbObjectId(), "CmdbObjectID");
				}
				else
				{
					findObjectContainer(endSH);
					CmdbObjectID endId = CmdbFacade.getDataFactory().createObjectID(endSH.getObjectClass(),
							CmdbConverter.attributes2CmdbProperties(endSH));
					endAttr.setValue(endId, "CmdbObjectID");
				}
			}
			else
			{
				throw new DortanorDataException("Wrong link end definition: wrong type ["
						+ endAttr.getType() + "]", 10020);
			}
		}
		else
		{
			throw new DortanorDataException("Wrong link end definition: NULL or empty", 10003);
		}
	}

	private void setRawEvent(CmdbSessionManager session, ObjectStateHolder osh) 
		throws DortanorIllegalParameterException
	{
		// root_createtime is set to the current time before the event is handed to the session;
		// raw events take no container or link processing.
		osh.setAttribute(new AttributeStateHolder("root_createtime", new Date()));
		session.addRawEvent(osh);
	}

	private ObjectStateHolderVector multiplyByHost(CmdbSessionManager session, ObjectStateHolder osh) 
		throws DortanorDataException
	{
		ObjectStateHolderVector result = null;
		// Objects are expanded through their host or host container, links through their ends; a
		// null result leaves the holder unexpanded.
		if (CmdbModelAdapter.isObject(osh.getObjectClass()))
		{
			result = multiplyObjectByHost(session, osh);
		}
		else
		{
			result = multiplyLinkByHost(session, osh);
		}
		
		return result;
	}

	private ObjectStateHolderVector multiplyObjectByHost(CmdbSessionManager session, ObjectStateHolder osh) 
		throws DortanorDataException 
	{
		// Host classes are expanded themselves, other objects only when isChildOfHost finds a
		// keyed host up their container chain; anything else returns null.
		ObjectStateHolderVector result = null;
		
		// if the object is Host:
		if (CmdbModelAdapter.isDescendantOfHost(osh.getObjectClass()))
		{
			result = multiplyHost(session, osh);					
		}
		// if the object is child
		else 
		if (isChildOfHost(osh))
		{
			result = multuplyHostChild(session, osh);					
		}
		
		return result;
	}

	private ObjectStateHolderVector multiplyLinkByHost(CmdbSessionManager session, 
			ObjectStateHolder osh) throws DortanorDataException 
	{
		ObjectStateHolderVector result = null;
		
		// Each end is expanded independently; an end given as an id is never expanded.
		ObjectStateHolderVector endOne = multiplyLinkEnd(session, (AttributeStateHolder) osh.getAttribute("link_end1"));
		ObjectStateHolderVector endTwo = multiplyLinkEnd(session, (AttributeStateHolder) osh.getAttribute("link_end2"));
		// With one side expanded, each copy of that side gets a clone with the other end
		// unchanged; with both expanded, every pair gets a clone. For example, two copies of end1
		// and three of end2 yield six links. A clone that fails is logged at debug and left out.
		if (endOne != null || endTwo != null)
		{
			if (endOne != null && endTwo == null)
			{
				result = new ObjectStateHolderVector();
				for (int i=0; i < endOne.size(); i++)							
				{
					try
					{
						ObjectStateHolder cloned = (ObjectStateHolder) osh.deepClone();
						cloned.setAttribute(new AttributeStateHolder("link_end1", endOne.get(i)));
						result.add(cloned);
					}
					catch (Exception e)
					{
						cat.debug("Failed to clone host", e);
					}
				}
			}
			else
			if (endOne == null && endTwo != null)
			{
				result = new ObjectStateHolderVector();
				for (int i=0; i < endTwo.size(); i++)							
				{
					try
					{
						ObjectStateHolder cloned = (ObjectStateHolder) osh.deepClone();
						cloned.setAttribute(new AttributeStateHolder("link_end2", endTwo.get(i)));
						result.add(cloned);
					}
					catch (Exception e)
					{
						cat.debug("Failed to clone host", e);
					}
				}
			}
			else
			{
				// both ends were multiplied, so create a link for every pair of ends
				result = new ObjectStateHolderVector();
				for (int iOne=0; iOne < endOne.size(); iOne++)							
				{
					for (int iTwo=0; iTwo < endTwo.size(); iTwo++)
					{
						try
						{
							ObjectStateHolder cloned = (ObjectStateHolder) osh.deepClone();
							cloned.setAttribute(new AttributeStateHolder("link_end1", endOne.get(iOne)));
							cloned.setAttribute(new AttributeStateHolder("link_end2", endTwo.get(iTwo)));
							result.add(cloned);
						}
						catch (Exception e)
						{
							cat.debug("Failed to clone host", e);
						}
					}
				}
			}
		}
		
		return result;
	}

	private ObjectStateHolderVector multiplyLinkEnd(CmdbSessionManager session, AttributeStateHolder endAttr) 
		throws DortanorDataException
	{
		ObjectStateHolderVector result = null;
		// Only ends holding a nested holder (type 99) can be expanded.
		if (endAttr != null && endAttr.getTypeInt() == 99)
		{
			result = multiplyObjectByHost(session, (ObjectStateHolder) endAttr.getValue());
		}
		return result;
	}

	private ObjectStateHolderVector multiplyHost(CmdbSessionManager session, ObjectStateHolder osh)
		throws DortanorDataException
	{
		ObjectStateHolderVector result = null;
		AttributeStateHolder attrKey = (AttributeStateHolder) osh.getAttribute("host_key");
		// Only an incomplete host with a host_key is expanded; a key with no cached ids returns
		// null, so the host is written once as given.
		if (!isHostComplete(osh) && attrKey != null)
		{
			// now we have an incomplete host with a host_key
			Collection hosts = session.getHostCache().lookupByHostKey((String)attrKey.getValue());
			if (hosts != null && !hosts.isEmpty())
			{
				result = new ObjectStateHolderVector();
				Iterator iter = hosts.iterator();
				while (iter.hasNext())
				{
					CmdbObjectID hostId = (CmdbObjectID)iter.next();
					// The cached id equal to the holder's own id keeps the original holder; every
					// other id gets a deep clone carrying that id, with host_key and
					// host_iscomplete removed. For example, ids X and Y where the holder has X
					// give the original plus a clone with Y.
					if (hostId.equals(osh.getCmdbId()))
					{
						result.add(osh);
					}
					else
					{
						try
						{
							ObjectStateHolder cloned = (ObjectStateHolder) osh.deepClone();
							cloned.setCmdbObjectId(hostId);										
							cloned.removeAttribute("host_key");
							cloned.removeAttribute("host_iscomplete");
							result.add(cloned);
						}
						catch (Exception e)
						{
							cat.debug("Failed to clone host", e);
						}
					}
				}
			}	
		}
		return result;
	}

	private boolean isChildOfHost(ObjectStateHolder osh)
	{
		AttributeStateHolder containerAttr = (AttributeStateHolder) osh.getAttribute("root_container");
		// Walks the chain of nested single-holder containers up to the first ancestor of class
		// host; the result is true only if that host has a host_key. Containers given as ids,
		// lists or nothing end the walk with false.
		if (containerAttr != null && containerAttr.getValue() != null
				&& containerAttr.getTypeInt() == 99 && !containerAttr.isList())
		{
			if (CmdbModelAdapter.isDescendant("host", ((ObjectStateHolder) containerAttr.getValue()).getObjectClass()))
			{
				return ((ObjectStateHolder) containerAttr.getValue()).getAttribute("host_key") != null;
			}
			else
			{
				return isChildOfHost((ObjectStateHolder) containerAttr.getValue());
			}
		}
		
		return false;
	}

	private ObjectStateHolderVector multuplyHostChild(CmdbSessionManager session, ObjectStateHolder osh) 
	{
		ObjectStateHolderVector result = null;
					
		// Called only after isChildOfHost returned true, so a host container with a host_key is
		// expected here.
		AttributeStateHolder hostAttr = getHostContainerAttribute(osh);
		ObjectStateHolder hostSH = (ObjectStateHolder) hostAttr.getValue();
		if (!isHostComplete(hostSH)) 
		{
			String hostKey = (String)hostSH.getAttribute("host_key").getValue();
			Collection hosts = session.getHostCache().lookupByHostKey(hostKey);
			if (hosts != null && !hosts.isEmpty())
			{
				result = new ObjectStateHolderVector();
				Iterator iter = hosts.iterator();
				while (iter.hasNext())
				{
					CmdbObjectID hostId = (CmdbObjectID)iter.next();
					// As in multiplyHost, the copy matching the host holder's id keeps the
					// original; every other cached id yields a deep clone whose host container
					// attribute is set to that id. A failed clone is logged and skipped.
					if (hostId.equals(hostSH.getCmdbObjectId()))
					{
						result.add(osh);
					}
					else
					{
						try
						{
							ObjectStateHolder cloned = (ObjectStateHolder) osh.deepClone();
							hostAttr = getHostContainerAttribute(cloned);
							hostAttr.setValue(hostId);
							result.add(cloned);
						}
						catch (Exception ex)
						{
							cat.error("Failed to clone object: " + osh.toXmlString(), ex);
						}
					}
				}				
			}
		}
		return result;
	}

	private boolean isHostComplete(ObjectStateHolder osh) 
	{
		AttributeStateHolder attr = (AttributeStateHolder) osh.getAttribute("host_iscomplete"); 
		boolean result = false;
		if (attr != null)
		{
			// True only when host_iscomplete holds Boolean.TRUE; a missing attribute or any other
			// value counts as incomplete.
			result = Boolean.TRUE.equals(attr.getValue());
		}
		return result;
	}

	private AttributeStateHolder getHostContainerAttribute(ObjectStateHolder osh) 
	{
		// Returns the root_container attribute whose type descends from host, following nested
		// containers upward; a missing or primitive-typed container gives null.
		AttributeStateHolder containerAttr = (AttributeStateHolder) osh.getAttribute("root_container");
		if (containerAttr != null)
		{
			if (DortanorTypes.isPrimitive(containerAttr.getTypeInt()))
			{
				containerAttr = null; 
			}
			else 
			if (!CmdbModelAdapter.isDescendant("host", containerAttr.getType()))
			{
				containerAttr = getHostContainerAttribute((ObjectStateHolder) containerAttr.getValue());
			}
		}
		
		return containerAttr;
	}

	private void look4host(CmdbSessionManager session, ObjectStateHolder osh)
	{
		AttributeStateHolder attrHostKey = null;
		// A host contributes its host_key when host_iscomplete is missing or FALSE; a link looks
		// into both ends; any other object follows its host container when that is a single nested
		// holder. Keys are only gathered here, and loading happens afterwards in buildHostCache.
		if (CmdbModelAdapter.isDescendant("host", osh.getObjectClass()))
		{
			AttributeStateHolder attrIsComplete = (AttributeStateHolder) osh.getAttribute("host_iscomplete"); 
			if (attrIsComplete == null || Boolean.FALSE.equals(attrIsComplete.getValue()))
			{
				attrHostKey = (AttributeStateHolder) osh.getAttribute("host_key");
			}
		}
		else
		if (!CmdbModelAdapter.isObject(osh.getObjectClass()))
		{
			// so look for hosts in the both ends of the link 
			look4hostLinkEnd(session, (AttributeStateHolder)osh.getAttribute("link_end1"));
			look4hostLinkEnd(session, (AttributeStateHolder)osh.getAttribute("link_end2"));
		}
		else
		{
			AttributeStateHolder hostContainerAttr = getHostContainerAttribute(osh);			
			if (hostContainerAttr != null && hostContainerAttr.getTypeInt() == 99 && !hostContainerAttr.isList()) 
			{
				look4host(session, (ObjectStateHolder)hostContainerAttr.getValue());
			}
		}
		
		if (attrHostKey != null && attrHostKey.getValue() != null) 
		{
			session.getHostCache().addKey((String) attrHostKey.getValue());
		}
	}

	private void look4hostLinkEnd(CmdbSessionManager session, AttributeStateHolder attrEnd)
	{
		if (attrEnd != null && attrEnd.getValue() != null && attrEnd.getTypeInt() == 99)
		{
			look4host(session, (ObjectStateHolder)attrEnd.getValue());
		}
	}


	private void buildHostCache(CmdbSessionManager session, ObjectStateHolder osh) 
	{
		look4host(session, osh);
		// Every key reachable from this holder is added before loadCache runs, so the load covers
		// all of them at once.
		session.getHostCache().loadCache();
	}

	private void look4host(CmdbSessionManager session, ObjectStateHolderVector vector)
	{
		Iterator iter = vector.values().iterator();
		while (iter.hasNext())
		{
			look4host(session, (ObjectStateHolder)iter.next());
		}		
	}
		
	private void buildHostCache(CmdbSessionManager session, ObjectStateHolderVector vector) 
	{
		// Same order as the single-holder variant, with the keys of the whole bulk collected
		// before one load.
		look4host(session, vector);
		HostIpUtil hostCache = session.getHostCache();
		hostCache.loadCache();
	}

	private RawEventsSession getRawEventsSession() throws DortanorException
	{
		// Ensures a home is cached; the caller owns the returned session and releases it, as
		// removeObject does with remove.
		lookupRawEventsHome();
		try
		{
			// A failure here leads to one fresh lookup and a single retry; a second failure is
			// logged and thrown as DortanorException.
			return rawEventsSessionHome.create();
		}
		catch (Exception e)
		{
			// the cached home may be stale, so look it up again and retry once
			rawEventsSessionHome = null;
			lookupRawEventsHome();
			try
			{
				return rawEventsSessionHome.create();
			}
			catch (Exception ex)
			{
				cat.error("Failed to create remote RawEventsSession", ex);
				throw new DortanorException("Failed to create remote RawEventsSession: " + ex);
			}
		}
	}

	private void lookupRawEventsHome() throws DortanorException
	{
		// Looks up only when nothing is cached; a NamingException is logged and wrapped in
		// DortanorException.
		if (rawEventsSessionHome == null)
		{
			try
			{
				rawEventsSessionHome = (RawEventsSessionHome) Portable.lookUpEJB(
						"dortanor/RawEventsSessionHome", RawEventsSessionHome.class);
			}
			catch (NamingException ex)
			{
				cat.error("Failed on lookup for RawEventsSessionHome", ex);
				throw new DortanorException("Failed on lookup for RawEventsSessionHome: " + ex);
			}
		}
	}

	private void checkLinksDirection(CmdbSessionManager session)
		throws DortanorIllegalParameterException, DortanorDataException
	{
		// Runs after the main pass, and only when links were deferred. Every id-typed end is
		// grouped by id, one query fetches the classes of all those ids, the end attributes
		// receive holders of the found classes, and each deferred link goes through setComplexLink
		// again so its direction can be checked and the link added; a single commit closes the
		// step.
		if (!session.getLinksWithoutEndClass().isEmpty())
		{
			HashMap endAttrMap = new HashMap();
			Iterator iter = session.getLinksWithoutEndClass().values().iterator();
			while (iter.hasNext())
			{
				ObjectStateHolder nextLink = (ObjectStateHolder) iter.next();
				addEndAttributeToMap(endAttrMap, (AttributeStateHolder)nextLink.getAttribute("link_end1"));
				addEndAttributeToMap(endAttrMap, (AttributeStateHolder)nextLink.getAttribute("link_end2"));
			}

			// ok, we have list of links, in which Cmdb object id is given instead of object description
			getEndClasses(endAttrMap);
			
			// create Cmdb links have changed direction
			Iterator iter1 = session.getLinksWithoutEndClass().values().iterator();
			while (iter1.hasNext())
			{
				setComplexLink(session, (ObjectStateHolder) iter1.next());
			}
			if (cat.isDebugEnabled())
			{
				cat.debug(session.getLinksWithoutEndClass().size() + " links where reverted");
			}
			session.commit();
		}
	}

	private void addEndAttributeToMap(Map endMap, AttributeStateHolder endAttr)
	{
		// Only ends given as an id are collected. The key is the id and the value lists every
		// attribute referring to it, so an id shared by several links is queried once and each
		// referring attribute updated; two links ending at id X give X mapped to both attributes.
		if (endAttr.getTypeInt() == 12)
		{
			// link end has only Cmdb Object Id, so we must add this to list
			AttributeStateHolderVector attrs = (AttributeStateHolderVector)endMap.get(endAttr.getValue());
			if (attrs == null)
			{
				attrs = new AttributeStateHolderVector();
				endMap.put(endAttr.getValue(), attrs);
			}
			attrs.add(endAttr);
		}
	}

	/**
	 * Queries the classes of the given link ends and replaces their ids by object descriptions.
	 */
	private void getEndClasses(Map endAttrMap)
	{
		// The collected ids restrict the single node of the query.
		CmdbObjectIds endIds = CmdbObjectIdsFactory.create();
		Iterator iter = endAttrMap.keySet().iterator();
		while (iter.hasNext())
		{
			endIds.add((CmdbObjectID)iter.next());
		}
		// One ad hoc pattern with a single node numbered 1, conditioned on class object and on the
		// collected ids; the same node number is used to read the result.
		PatternElementNumber nodeNumber = PatternElementNumberFactory.createElementNumber(1);
		ElementClassCondition objectClassCondition = PatternConditionFactory.createElementClassCondition(
				CmdbQualifiedNameFactory.createCmdbQualifiedName("", "object"), true);
		ElementCondition objectCondition = PatternConditionFactory
				.createElementCondition(objectClassCondition, null, endIds);
		ModifiablePatternNode objectNode = PatternGraphFactory.createModifiablePatternNode(nodeNumber, objectCondition,
				true, null, "Objects");

		ModifiablePatternGraph graph = PatternGraphFactory.createModifiableGraph();
		graph.addNode(objectNode);
		ModifiablePattern pattern = PatternDefinitionFactory.createPattern("", "Get object classes",
				PatternGroupId.PATTERN_GROUP_TOPOLOGY, graph);
		PatternLayout pLayout = PatternLayoutFactory.createLayout();
		TqlQueryGetAdHocMap operation = new TqlQueryGetAdHocMap(pattern, pLayout);
		// The result map is read from the operation object after execution.
		CmdbFacade.getApi().executeCMDBOperation(operation, CmdbFacade.CONTEXT);
		TqlResultMap tqlResult = operation.getResultMap();
		// When the node is missing from the result, no end attribute is changed.
		if (tqlResult.containsElementNumber(nodeNumber))
		{
			CmdbObjects objects = tqlResult.getObjects(nodeNumber);
			Iterator iter1 = endAttrMap.keySet().iterator();
			while (iter1.hasNext())
			{
				CmdbObjectID id = (CmdbObjectID)iter1.next();
				CmdbObject obj = objects.get(id);
				if (obj == null)
				{
					// the object was not returned by the query, so its ends keep the CmdbObjectID
					cat.warn("Link end object not found: " + id);
					continue;
				}
				// The stub holder carries only the found class and the id, and the same instance
				// is set on every attribute that referred to this id.
				ObjectStateHolder endSH = new ObjectStateHolder(obj.getType(), 0, id);
				AttributeStateHolderVector attrs = (AttributeStateHolderVector)endAttrMap.get(id);
				for (int i=0; i < attrs.size(); i++)
				{
					attrs.get(i).setValue(endSH);
				}
			}
		}
	}

	public int getRecoveryState() 
	{
		// Reports REC_CRASH on every call.
		return REC_CRASH;
	}
	
	public int countInstancesByClass(String ownerClass) 
	{
		return 0;
	}
	
//	--------------------------------------------------------------------------------
//		Leftovers ...
	//------------------------------------------------------------------------------//
	/**
	 * This method executes the instance creation
	 */
	public void createObject( CmdbSessionManager session, ObjectStateHolder osh) 
		throws DortanorDataException, DortanorIllegalParameterException
	{
		// Delegates to the session overload, which commits but neither flushes nor closes the
		// caller's session.
		createOrUpdateObject(session, osh);
	}

	/**
	 * This method executes the instance creation
	 */
	public Object createObject(ObjectStateHolder osh) 
		throws DortanorDataException, DortanorIllegalParameterException
	{
		// The statistics are discarded and null is returned.
		createOrUpdateObject(osh);
		return null;
	}

	/**
	 * This method executes instances creation in a bulk
	 */
	public void createObjectBulk(CmdbSessionManager session, ObjectStateHolderVector bulk) 
	{
		createOrUpdateObjectBulk(session, bulk);
	}

	/**
	 * This method executes instances creation in a bulk
	 */
	public CmdbIdsVector createObjectBulk(ObjectStateHolderVector bulk) 
	{
		// The statistics are discarded and null is returned.
		createOrUpdateObjectBulk(bulk);
		return null;
	}
	
	/**
	 * This method executes instances creation in a bulk
	 */
	public CmdbIdsVector createObjectBulk(ObjectStateHolderVector bulk, boolean transactionVersion) 
		throws DortanorDataException, DortanorIllegalParameterException
	{
		// transactionVersion is not read; this takes the same path as the one-argument overload.
		createOrUpdateObjectBulk(bulk);
		return null;
	}

	/**
	 * This method executes instance update
	 */
	public void updateObject(CmdbSessionManager session, ObjectStateHolder osh) 
		throws DortanorDataException, DortanorIllegalParameterException
	{
		// Create and update share createOrUpdateObject, so this takes the same path as
		// createObject.
		createOrUpdateObject(session, osh);
	}

	/**
	 * This method executes instance update
	 */
	public void updateObject(ObjectStateHolder osh) 
		throws DortanorDataException, DortanorIllegalParameterException
	{
		createOrUpdateObject(osh);
	}

	/**
	 * This method executes instances update in a bulk
	 */
	public void updateObjectBulk(CmdbSessionManager session, ObjectStateHolderVector bulk) 
	{
		createOrUpdateObjectBulk(session, bulk);
	}

	
	/**
	 * This method executes instances update in a bulk
	 */
	public CmdbModelUpdateBulkInfo updateObjectBulk(ObjectStateHolderVector bulk) 
	{
		// Returns the statistics of the bulk write, or null for a null or empty bulk.
		return createOrUpdateObjectBulk(bulk);
	}
	
	
	/**
	 * This method executes instances update in a bulk
	 */
	public CmdbModelUpdateBulkInfo updateObjectBulk(ObjectStateHolderVector bulk, boolean transactionVersion) 
		throws DortanorDataException, DortanorIllegalParameterException
	{
			// transactionVersion is not read; this takes the same path as the one-argument
			// overload.
			return createOrUpdateObjectBulk(bulk);
	}
	
}
