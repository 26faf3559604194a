/*
 * Builds trees of CMDB objects for reports. Root objects are loaded with their whole layer. Each
 * level of children is then found by querying for objects whose root_container is one of the
 * previous level's ids, and this repeats until a level comes back empty. Surviving children are
 * attached to their parent under an attribute named after the child's class, whose value is a
 * vector of children. Filtering keeps only the attributes the AttributeInfoVisitor accepts,
 * aliases them with display names and adds a mapnode_label. Public entry points open a
 * CmdbSessionManager and close it in finally, and an optional ObjectCache records root ids and the
 * id of each attached child.
 */
package dortanor.server.world.manager;

import dortanor.common.system.exceptions.DortanorDataException;
import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.system.knowledgebase.AttributeInfoVisitor;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectLayout;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.vectors.CmdbIdsVector;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.server.common.cmdb.CmdbFacade;
import dortanor.server.common.cmdb.CmdbModelAdapter;
import dortanor.server.utils.LabelFunction;
import dortanor.server.world.report.assets.ObjectCache;

import com.mercury.topaz.cmdb.shared.classmodel.CmdbClassModelQuery;
import com.mercury.topaz.cmdb.shared.classmodel.cmdbclass.CmdbClass;
import com.mercury.topaz.cmdb.shared.classmodel.cmdbclass.attribute.CmdbAttribute;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Category;

public final class CompoundObjectSelector {

	/**
	 * Logger named after this class; the static class reference is filled on first use through
	 * classForName.
	 */
	private final Category cat = Category.getInstance((compoundObjectSelectorClass == null ? (compoundObjectSelectorClass = classForName("dortanor.server.world.manager.CompoundObjectSelector")) : compoundObjectSelectorClass).getName());

	/**
	 * Data access object used for every read: whole objects, object classes, layouts and
	 * root_container queries.
	 */
	private WorldSelectorDAO wsd;

	static Class compoundObjectSelectorClass;

	public CompoundObjectSelector(WorldSelectorDAO worldSelector) {
		
		wsd = worldSelector;
		
	}

	/**
	 * main cmdb method for compound object selector to get a list of instances of a specified class.
	 * @param className
	 * @param condition
	 * @param attrVisitor
	 * @param cache
	 * @return a list of compound objects. Composition of the compound objects is controlled by the specified attribute visitor
	 * @throws dortanor.common.system.exceptions.DortanorDataException
	 * @throws dortanor.common.system.exceptions.DortanorIllegalParameterException
	 */
	public ObjectStateHolderVector getCompoundObjects(String className,
			CmdbIdsVector condition, AttributeInfoVisitor attrVisitor, ObjectCache cache) 
	throws DortanorDataException, DortanorIllegalParameterException
	{
		// Leaves removeRootObjects false, so no descendant is dropped for lacking accepted
		// attributes.
		return getCompoundObjects(className, condition, attrVisitor, cache, false);
	}
	
	public ObjectStateHolder getCompoundObjects(String className,
			CmdbObjectID id, AttributeInfoVisitor attrVisitor, ObjectCache cache) throws DortanorDataException, DortanorIllegalParameterException {
		return getCompoundObjects(className, id, attrVisitor, cache, false);
	}
	
	public ObjectStateHolder getCompoundObjects(String className,
			CmdbObjectID id, AttributeInfoVisitor attrVisitor, ObjectCache cache, boolean removeRootObjects) 
	throws DortanorDataException, DortanorIllegalParameterException 
	{
		// Each call gets its own session, closed in finally even when the lookup throws.
		CmdbSessionManager session = new CmdbSessionManager();
		try {
			// removeRootObjects is passed on as removeEmpty, which only affects filtering of
			// descendant levels; the roots themselves are always kept.
			return getCompoundObjects(session, className, id, attrVisitor, cache, removeRootObjects);
		}
		finally {
			session.close();
		}
	}
	
	public ObjectStateHolderVector getCompoundObjects(String className,
			CmdbIdsVector condition, AttributeInfoVisitor attrVisitor, ObjectCache cache, boolean removeRootObjects)
			throws DortanorDataException, DortanorIllegalParameterException {
		CmdbSessionManager session = new CmdbSessionManager();
		try {
			return getCompoundObjects(session, className, condition, attrVisitor, cache, removeRootObjects);
		}
		finally {
			session.close();
		}
	}
	
	

	private ObjectStateHolder getCompoundObjects(CmdbSessionManager session,
			String className, CmdbObjectID id, AttributeInfoVisitor attrVisitor, ObjectCache cache, boolean removeEmpty) 
	throws DortanorDataException, DortanorIllegalParameterException 
	{
	
		// A stub holding only class and id serves as the query key for wsd.getObject.
		ObjectStateHolder osh = new ObjectStateHolder();
		osh.setObjectClass(className);
		osh.setCmdbObjectId(id);

		ObjectLayout wholeLayout = new ObjectLayout();
		wholeLayout.add("WHOLE_LAYER");
		ObjectStateHolder wholeObject = wsd.getObject(osh, wholeLayout);

		ObjectStateHolderVector results = new ObjectStateHolderVector();
		results.add(wholeObject);
		// The cache is optional; a null cache skips all id bookkeeping here and in the recursion.
		if (cache != null) {
			cache.addRootId(id);
		}
		// getCompoundObjects1 returns the same vector it was given, with children attached to the
		// root in place.
		results = getCompoundObjects1(session, results, attrVisitor, cache, removeEmpty);
		// Roots are filtered with removeEmpty false and minAttr 0, so they always survive, and
		// removeContainerId true strips any root_container from them.
		results = filterObjects(results, attrVisitor, cache, false, true, 0);
		// Exactly one object went in and none can be dropped, so index 0 is the loaded root.
		return (ObjectStateHolder) results.get(0);
	}

	private ObjectStateHolderVector getCompoundObjects(CmdbSessionManager session,
			String className, CmdbIdsVector condition, AttributeInfoVisitor attrVisitor, ObjectCache cache, boolean removeEmpty)
			throws DortanorIllegalParameterException, DortanorDataException 
	{		
		
		// Roots come back from getLayer grouped by class, not in the order of condition.
		ObjectStateHolderVector results = getObjectList(session, className, condition, cache);
		results = getCompoundObjects1(session, results, attrVisitor, cache, removeEmpty);
		// filterObjects walks its input backwards, so the returned roots are in reverse of the
		// order getLayer produced.
		results = filterObjects(results, attrVisitor, cache, false, true, 0);
		return results;
	}

	private ObjectStateHolderVector getObjectList(CmdbSessionManager session,
			String className, CmdbIdsVector condition, ObjectCache cache)
			throws DortanorDataException, DortanorIllegalParameterException {

		// Each condition id becomes a stub carrying the requested class name; getLayer overwrites
		// that class with the one the DAO reports for the id.
		ObjectStateHolderVector conditionOsh = new ObjectStateHolderVector();
		
		// prepare object list for layer selection
		for (int i = condition.size()-1; i>=0; i--) {
			ObjectStateHolder osh = new ObjectStateHolder();
			osh.setObjectClass(className);
			osh.setCmdbObjectId((CmdbObjectID)condition.get(i));
			conditionOsh.add(osh);
			if (cache != null) {
				cache.addRootId(condition.get(i));
			}
		}
		
		ObjectStateHolderVector results = getLayer(session, conditionOsh);

		return results;
	}

	/*
	 * Filter objects from a given list.
	 * Removes objects which should not be in the report or contain empty object attributes
	 */
	private ObjectStateHolderVector filterObjects(ObjectStateHolderVector source, 
												  AttributeInfoVisitor attrVisitor, 
												  ObjectCache cache, 
												  boolean removeEmpty,
												  boolean removeContainerId,
												  int minAttr) 
	throws DortanorIllegalParameterException 
	{
		
		ObjectStateHolderVector results = new ObjectStateHolderVector();
		
		// Collects the accepted attributes of the current object; cleared after each object.
		List newAttrs = new ArrayList();
		
		// Walking backwards means the output list is the reverse of the input.
		for (int i = source.size()-1; i >= 0; i--) {
			ObjectStateHolder result = (ObjectStateHolder)source.get(i);

			CmdbClassModelQuery cmq = (CmdbClassModelQuery) CmdbFacade.getClassModel();
			CmdbClass cls = cmq.getClass(result.getObjectClass());
			// The label is computed while the object still holds every attribute it was loaded
			// with, because the loop below strips them.
			String label = LabelFunction.getLabel(result, CmdbModelAdapter.getLabelPattern(cls.getName()), cls.getName());

			Iterator itr = result.getAttributeAll().iterator();
			while (itr.hasNext()) {
				AttributeStateHolder ash = (AttributeStateHolder) itr.next();
				CmdbAttribute ai = cls.getAllAttributes().getAttributeByName(ash.getName());
				Object val = ash.getValue();
				boolean accepted = attrVisitor.isAccepted(ai);
				// keep nested objects and, unless it should be removed, the container id
				if (("root_container".equals(ash.getName()) && !removeContainerId) ||
					 (val != null && (val instanceof ObjectStateHolderVector || val instanceof ObjectStateHolder))) 
				{
					// Skipped entries stay on the object and count towards the minAttr check
					// below.
					continue;
				}

				// Accepted attributes are taken off and re-added after the check; rejected ones
				// are dropped for good.
				if (accepted) {
					// store the display name as attribute alias
					ash.setAlias(ai.getDisplayName());
					newAttrs.add(ash);
					itr.remove();					
				}
				else {
					itr.remove();
				}
			}

			// With removeEmpty true and minAttr 1, a child holding only root_container gives 0 + 1
			// = 1 and is dropped, while one accepted attribute or one nested child vector raises
			// the count to 2 and keeps it; mapnode_label is added after this check, so it never
			// counts.
			if (!removeEmpty || newAttrs.size()+result.getAttributeAll().size() > minAttr) {
				// add node label to the whole object
				newAttrs.add(new AttributeStateHolder("mapnode_label", label));
				for (int k = newAttrs.size()-1; k>=0; k--) {
					result.setAttribute((AttributeStateHolder)newAttrs.get(k));
				}

				results.add(result);
			}
			newAttrs.clear();
		}
		return results;
	}

	/*
	 * Parents are grabbed from the list and children retrieved.
	 * Obtained objects are added as children to their parents.
	 */
	private ObjectStateHolderVector getCompoundObjects1(CmdbSessionManager session,
			ObjectStateHolderVector parents, AttributeInfoVisitor attrVisitor, ObjectCache cache, boolean removeEmpty) 
	throws DortanorDataException, DortanorIllegalParameterException 
	{
		
		//condition accumulation
		CmdbIdsVector condition = new CmdbIdsVector();
		// Maps each parent id to its holder so children can be attached by their root_container
		// value.
		Map parentsMap = new HashMap();
		for (int i = parents.size() - 1; i >= 0; i--) {
			ObjectStateHolder currentParent = (ObjectStateHolder)parents.get(i);
			parentsMap.put(currentParent.getCmdbObjectId(), currentParent);
			condition.add(currentParent.getCmdbObjectId());
		}

		// One query fetches the whole next level for all parents at once.
		ObjectStateHolderVector results = getLayerByParent(session, condition);
		if (results.size() > 0) {
		
			// Recursing before filtering means grandchildren are already attached, so a child
			// without accepted attributes survives as long as it has children of its own.
			results = getCompoundObjects1(session, results, attrVisitor, cache, removeEmpty);
			// removeContainerId false keeps root_container, which the loop below needs; minAttr 1
			// discounts that one attribute.
			results = filterObjects(results, attrVisitor, cache, removeEmpty, false, 1);
	
			//distribute objects at their levels
			for (int i = results.size() - 1; i >= 0; i--) {
				ObjectStateHolder current = (ObjectStateHolder)results.get(i);
				// root_container must still be present here, because filterObjects was called with
				// removeContainerId=false. Its object id is the key into parentsMap.
				CmdbObjectID parentid = (CmdbObjectID)current.getAttribute("root_container").getValue();
				// Removed after use so it does not appear in the finished object.
				current.removeAttribute("root_container");
				ObjectStateHolder parent = (ObjectStateHolder)parentsMap.get(parentid);
				// A root_container id missing from parentsMap makes addObject throw
				// IllegalArgumentException.
				addObject(parent, current);
				if (cache != null) {
					cache.addNodeId(current.getCmdbObjectId());
				}
			}
		}

		// The input vector is returned, now carrying its children; recursion ends when
		// getLayerByParent yields an empty level.
		return parents;
		
	}

	/**
	 * Attaches son under an attribute of parent named after son's class, whose value is a vector
	 * of all children of that class; the first child of a class creates the attribute, and later
	 * ones append to the existing value, which is cast to a vector.
	 */
	private void addObject(ObjectStateHolder parent, ObjectStateHolder son)
	throws DortanorIllegalParameterException 
	{
		
		ObjectStateHolderVector vec;
		
		if (parent == null) {
			throw new IllegalArgumentException();
		}
		AttributeStateHolder ash = parent.getAttribute(son.getObjectClass());
		if (ash == null) {
			vec = new ObjectStateHolderVector();
			ash = new AttributeStateHolder(son.getObjectClass(), vec);
			parent.setAttribute(ash);
		} else {
			vec = (ObjectStateHolderVector) ash.getValue();
		}
		vec.add(son);
	}

	/**
	 * Resolves each stub's class through the DAO, groups the stubs by class name, and asks for the
	 * whole layer once per class group; it returns those same holders, concatenated in HashMap
	 * order rather than input order.
	 */
	private ObjectStateHolderVector getLayer(CmdbSessionManager session,
			ObjectStateHolderVector condition) throws DortanorDataException, DortanorIllegalParameterException {

		Map classes = new HashMap();
		for (int i = condition.size()-1; i>= 0; i--) {
			ObjectStateHolder current = (ObjectStateHolder)condition.get(i);
			String className = wsd.getObjectClass(current.getCmdbObjectId()).getName();
			current.setObjectClass(className);
			ObjectStateHolderVector vec = (ObjectStateHolderVector)classes.get(className);
			if (vec == null) {
				vec = new ObjectStateHolderVector();
				classes.put(className,vec);
			}
			vec.add(current);
		}

		ObjectStateHolderVector result = new ObjectStateHolderVector();
		ObjectLayout wholeLayout = new ObjectLayout();
		Iterator iter =classes.values().iterator();
		while (iter.hasNext()) {
			wholeLayout.add("WHOLE_LAYER");
			ObjectStateHolderVector current = (ObjectStateHolderVector) iter.next();
			wsd.getObjectLayout(current, wholeLayout);
			result.addAll(current);
			// Cleared after each group so every call sees a single WHOLE_LAYER entry instead of an
			// accumulating list.
			wholeLayout.clear();
		}
		
		return result;
	}

	/**
	 * Finds objects whose root_container is any of the given ids using an empty layout, then
	 * reloads them through getLayer; an empty condition or the ignored DataException yields an
	 * empty vector, which ends the recursion in getCompoundObjects1.
	 */
	private ObjectStateHolderVector getLayerByParent(
			CmdbSessionManager session, CmdbIdsVector condition) throws DortanorIllegalParameterException, DortanorDataException {
		
		ObjectStateHolderVector result = new ObjectStateHolderVector();
		try {
			if (condition.size() > 0) {
				ObjectLayout emptyLayout = new ObjectLayout();
				// Query template of the generic class object whose root_container attribute
				// carries the whole id vector as its condition.
				ObjectStateHolder oshCondition = new ObjectStateHolder("object", 0);
				oshCondition.setAttribute(new AttributeStateHolder("root_container", condition));
				result = wsd.getObjectList(session, oshCondition, emptyLayout, false);
				result = getLayer(session, result);
			}
		}
		catch (DortanorDataException e) {
			// no objects found in the layer is not an error
			if (e.getErrorCode() != 10001) {
				throw e;
			}
		}
		return result;
	}

	/**
	 * Turns a missing class into NoClassDefFoundError, so the static logger initialiser needs no
	 * checked exception handling.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
