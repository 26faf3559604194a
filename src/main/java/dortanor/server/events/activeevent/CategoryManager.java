/*
 * Keeps the event state categories in the knowledge base in step with category definitions given
 * as XML resources or as an XML string. Each category is a value of the "category_str" type
 * definition plus three attributes on the "data" class info: operational state, correlated state
 * and an is-new flag, whose names come from CategoryTools. The install, update and uninstall entry
 * points parse the resource and run one handler each, while updateCategories(String) diffs the
 * requested set against the type definition and runs all three. Removal also clears matching
 * events and map categories through EJB sessions whose homes are looked up lazily and cached in
 * static fields.
 */
package dortanor.server.events.activeevent;

import dortanor.common.system.exceptions.DortanorEventException;
import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.knowledgebase.AttributeInfo;
import dortanor.common.system.knowledgebase.KnowledgeBaseModel;
import dortanor.common.system.knowledgebase.TypeDef;
import dortanor.common.system.knowledgebase.wrappers.AttributeInfoWrapper;
import dortanor.common.system.knowledgebase.wrappers.ClassInfoWrapper;
import dortanor.common.system.knowledgebase.wrappers.TypeDefWrapper;
import dortanor.common.system.types.AttributeSHFactory;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.events.EventFinals;
import dortanor.common.system.types.events.StateCategory;
import dortanor.common.system.types.vectors.CategoryVector;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.common.system.types.vectors.StringVector;
import dortanor.common.utils.Portable;
import dortanor.common.utils.tools.CategoryTools;
import dortanor.server.events.beans.eventmanager.EventManagerSession;
import dortanor.server.events.beans.eventmanager.EventManagerSessionHome;
import dortanor.server.mapserver.beans.webmap.WebMapSession;
import dortanor.server.mapserver.beans.webmap.WebMapSessionHome;

import java.io.InputStream;
import java.util.Collection;
import java.util.Iterator;

import org.apache.log4j.Category;

/**
 * Singleton whose only instance comes from getInstance, because the constructor is private; every
 * field is static, so all callers share the cached homes.
 */
public final class CategoryManager extends EventRulesManager
{
	private final static Category cat =
		Category.getInstance(CategoryManager.class.getName());
	/**
	 * Cached EJB home, looked up on first use and reset to null by a failed create so that the
	 * retry performs a fresh lookup.
	 */
	private static EventManagerSessionHome eventManagerSessionHome;
	private static WebMapSessionHome webMapSessionHome;
	private static volatile CategoryManager instance = null;
	/**
	 * Lock object used only by getInstance.
	 */
	final private static Object semaphore = new Object();

	/**
	 * Returns a new EventManagerSession from the cached home. Callers pass true, so the recursion
	 * goes at most two levels deep; on the second failure the error is printed to standard output
	 * and rethrown as DortanorEventException with code 40085.
	 */
	private static EventManagerSession createEventSession(boolean firstTime) throws DortanorEventException
	{
		try
		{
			if(eventManagerSessionHome == null)
				eventManagerSessionHome = (EventManagerSessionHome)Portable.
					lookUpEJB("dortanor/EventManagerSessionHome",
					EventManagerSessionHome.class);

			EventManagerSession eventManagerSession = eventManagerSessionHome.
				create();

			return eventManagerSession;
		}
		catch (Exception ex)
		{
			// On the first failure drop the cached home and retry once with a fresh lookup
			if (firstTime)
			{
				eventManagerSessionHome = null;
				return createEventSession(false);
			}

			System.out.println("Failed to lookup for EventManagerSessionHome " + ex);
			throw new DortanorEventException("Failed to lookup for EventManagerSessionHome " + ex,
				40085);
		}
	}

	/**
	 * Works like createEventSession, but the final failure is logged at debug level instead of
	 * printed; both failures raise code 40085.
	 */
	protected static WebMapSession createWebMapSession(boolean firstTime) throws DortanorEventException
	{
		try
		{
			if(webMapSessionHome == null)
				webMapSessionHome =	(WebMapSessionHome)
					Portable.lookUpEJB("dortanor/WebMapSessionHome", WebMapSessionHome.class);

			WebMapSession webMapSession = webMapSessionHome.create();

			return webMapSession;
		}
		catch(Exception ex)
		{
			// On the first failure drop the cached home and retry once with a fresh lookup
			if (firstTime)
			{
				webMapSessionHome = null;
				return createWebMapSession(false);
			}
			if (cat.isDebugEnabled())
				cat.debug("CategoryManager.createWebMapSession() Failed to lookup for WebMapSessionHome", ex);
			throw new DortanorEventException("Failed to lookup for WebMapSessionHome " + ex,
				40085);
		}
	}

	private CategoryManager()
	{
	}

	/**
	 * Double-checked creation under the semaphore; the instance field is volatile, and the
	 * second check inside the lock is what keeps a second instance from being built.
	 */
	public static CategoryManager getInstance()
	{
		if (instance == null)
		{
			synchronized (semaphore)
			{
				if (instance == null)
				{
					instance = new CategoryManager();
				}
			}
		}
		return instance;
	}

	/**
	 * Treats every category in the resource as new: each one is added to the type definition and
	 * its three attributes are written without checking whether they already exist. The package,
	 * subsystem, name and extension arguments are not read.
	 */
	public void installResource(String packageName, String subSystem, String resourceName, String extension, InputStream resource) throws Exception
	{
		if (cat.isDebugEnabled())
			cat.debug("CategoryManager.installResource() resource: " + resource);

		// The parsed holders are wrapped as a CategoryVector, and the handlers cast its entries to
		// StateCategory.
		ObjectStateHolderVector oshv = ObjectStateHolderVector.parseXml(resource);
		CategoryVector categoryVector = new CategoryVector(oshv);

		KnowledgeBaseModel knowledgeBaseModel = KnowledgeBaseModel.getInstance();
		TypeDef typeDef = knowledgeBaseModel.getTypeDef("category_str");
		TypeDefWrapper typeDefWrapper = new TypeDefWrapper(typeDef);
		ClassInfoWrapper classInfoWrapper = new ClassInfoWrapper(knowledgeBaseModel.getClassInfo("data"));

		handleAddCategory(classInfoWrapper, typeDefWrapper, categoryVector);

		updateCategories(classInfoWrapper, typeDefWrapper);
	}

	/**
	 * Only rewrites the type and description of attributes that already exist, because the handler
	 * reads each category's three attributes before writing them back.
	 */
	public void updateResource(String packageName, String subSystem, String resourceName, String extension, InputStream resource) throws Exception
	{
		if (cat.isDebugEnabled())
			cat.debug("CategoryManager.updateResource() resource: " + resource);

		ObjectStateHolderVector oshv = ObjectStateHolderVector.parseXml(resource);
		CategoryVector categoryVector = new CategoryVector(oshv);

		KnowledgeBaseModel knowledgeBaseModel = KnowledgeBaseModel.getInstance();
		TypeDef typeDef = knowledgeBaseModel.getTypeDef("category_str");
		TypeDefWrapper typeDefWrapper = new TypeDefWrapper(typeDef);
		ClassInfoWrapper classInfoWrapper = new ClassInfoWrapper(knowledgeBaseModel.getClassInfo("data"));

		handleUpdateCategory(classInfoWrapper, categoryVector);

		updateCategories(classInfoWrapper, typeDefWrapper);
	}

	/**
	 * Drops each listed category's value and attributes, then removes its events and map
	 * categories; the remote calls are made even when the resource lists no categories.
	 */
	public void uninstallResource(String packageName, String subSystem, String resourceName, String extension, InputStream resource) throws Exception
	{
		if (cat.isDebugEnabled())
			cat.debug("CategoryManager.uninstallResource() resource: " + resource);

		ObjectStateHolderVector oshv = ObjectStateHolderVector.parseXml(resource);
		CategoryVector categoryVector = new CategoryVector(oshv);

		KnowledgeBaseModel knowledgeBaseModel = KnowledgeBaseModel.getInstance();
		TypeDef typeDef = knowledgeBaseModel.getTypeDef("category_str");
		TypeDefWrapper typeDefWrapper = new TypeDefWrapper(typeDef);
		ClassInfoWrapper classInfoWrapper = new ClassInfoWrapper(knowledgeBaseModel.getClassInfo("data"));

		handleRemoveCategory(classInfoWrapper, typeDefWrapper, categoryVector);

		updateCategories(classInfoWrapper, typeDefWrapper);
	}

	/**
	 * Reports ready for any subsystem name.
	 */
	public final boolean isReady(String subsystem)
	{
		return true;
	}

	/**
	 * The XML describes the complete desired set, so any category in the type definition that is
	 * missing from it is removed. When the diff is empty, neither the knowledge base nor the
	 * remote sessions are touched.
	 */
	public final void updateCategories(String categorySHVXml) throws DortanorException
	{
		if (cat.isDebugEnabled())
			cat.debug("CategoryManager.updateCategories() categorySHVXml: " + categorySHVXml);

		CategoryVector categoryVector = new CategoryVector(categorySHVXml);
		KnowledgeBaseModel knowledgeBaseModel = KnowledgeBaseModel.getInstance();
		TypeDef typeDef = knowledgeBaseModel.getTypeDef("category_str");
		ClassInfoWrapper classInfoWrapper = new ClassInfoWrapper(knowledgeBaseModel.getClassInfo("data"));

		CategoryVector catCreateVector = new CategoryVector();
		CategoryVector catRemoveVector = new CategoryVector();
		CategoryVector catUpdateVector = new CategoryVector();

		checkDiff(classInfoWrapper, typeDef, categoryVector, catCreateVector, catRemoveVector, catUpdateVector);

		if (!catCreateVector.isEmpty() || !catRemoveVector.isEmpty() || !catUpdateVector.isEmpty())
		{
			TypeDefWrapper typeDefWrapper = new TypeDefWrapper(typeDef);

			// Removal runs first; if its remote calls throw, no additions or updates happen, but
			// the local removals already made stay in place.
			handleRemoveCategory(classInfoWrapper, typeDefWrapper, catRemoveVector);
			handleAddCategory(classInfoWrapper, typeDefWrapper, catCreateVector);
			handleUpdateCategory(classInfoWrapper, catUpdateVector);

			updateCategories(classInfoWrapper, typeDefWrapper);
		}

		if (cat.isDebugEnabled())
			cat.debug("CategoryManager.updateCategories() Successfully updateCategories: " + categorySHVXml);
	}

	/**
	 * Runs last after every change set; its body in this class is empty.
	 */
	protected void updateCategories(ClassInfoWrapper classInfoWrapper, TypeDefWrapper typeDefWrapper) throws DortanorEventException
	{
	}

	// Sorts categories into those to create, remove or update by comparing the
	// requested vector with the values of the category type definition.
	private static void checkDiff(ClassInfoWrapper classInfoWrapper, TypeDef typeDef, CategoryVector categoryVector,
			CategoryVector catCreateVector, CategoryVector catRemoveVector, CategoryVector catUpdateVector)
	{
		Collection coll = typeDef.getValues();
		Iterator iter = coll.iterator();
		while(iter.hasNext())
		{
			// Type definition values are category strings. A value that CategoryTools cannot turn
			// into a StateCategory is skipped, so it is never scheduled for removal.
			String category = (String)iter.next();
			StateCategory stateCategory;
			try
			{
				stateCategory = CategoryTools.getStateCategory(category);
			}
			catch(DortanorException ex)
			{
				continue;
			}
			if(!categoryVector.contains(stateCategory))
				catRemoveVector.add(stateCategory);
		}
		// Example: the type holds {A, B} and the request holds {B, C}. A has gone to the remove
		// vector in the loop above, C goes to create here, and B is only checked for an update.
		for (int index = 0; index < categoryVector.size(); index++)
		{
			StateCategory stateCategory = (StateCategory) categoryVector.get(index);
			String category = stateCategory.getCategory();
			if(!typeDef.getValues().contains(category))
				catCreateVector.add(stateCategory);
			else
			{
				// Assumes that every category already in the type definition has an
				// operational-state attribute; only that attribute is compared, while the
				// correlated and is-new attributes are not inspected.
				AttributeInfo attributeInfo = classInfoWrapper.getAttribute(CategoryTools.getOperStateAttrNameByCategory(category));
				// An update is needed when the descriptions differ, including one being null and
				// the other not, or when both types are non-null and differ. A null type on either
				// side never triggers an update by itself.
				if(attributeInfo.getDescription() == null && stateCategory.getDescription() != null ||
						attributeInfo.getDescription() != null && stateCategory.getDescription() == null ||
						attributeInfo.getDescription() != null && stateCategory.getDescription() != null &&
						!attributeInfo.getDescription().equals(stateCategory.getDescription()) ||
						attributeInfo.getTypeDefName() != null && stateCategory.getType() != null &&
						!attributeInfo.getTypeDefName().equals(stateCategory.getType()))
					catUpdateVector.add(stateCategory);
			}
		}
	}

	/**
	 * Removes locally, category by category, while collecting the names, then sends the whole name
	 * list to the event manager and the web map in one call each.
	 */
	private static void handleRemoveCategory(ClassInfoWrapper classInfoWrapper, TypeDefWrapper typeDefWrapper, CategoryVector catRemoveVector) throws DortanorEventException
	{
		StringVector stringVector = new StringVector();
		for (int index = 0; index < catRemoveVector.size(); index++)
		{
			StateCategory stateCategory = (StateCategory) catRemoveVector.get(index);
			String category = stateCategory.getCategory();
			typeDefWrapper.removeValue(category);
			classInfoWrapper.removeAttribute(CategoryTools.getOperStateAttrNameByCategory(category));
			classInfoWrapper.removeAttribute(CategoryTools.getCorrStateAttrNameByCategory(category));
			classInfoWrapper.removeAttribute(CategoryTools.getIsNewAttrNameByCategory(category));
			stringVector.add(category);
		}
		// Any failure here comes after the type definition and class info have already changed,
		// and it is rethrown without an error code.
		try
		{
			EventManagerSession eventManagerSession = createEventSession(true);
			eventManagerSession.removeEventsByCategory(stringVector);
			// Each session bean is released with remove() once its single call is done.
			eventManagerSession.remove();
			WebMapSession webMapSession = createWebMapSession(true);
			webMapSession.deleteCategories(stringVector);
			webMapSession.remove();
		}
		catch (Exception ex)
		{
			if (cat.isDebugEnabled())
				cat.debug("CategoryManager.handleRemoveCategory() Failed to handleRemoveCategory", ex);
			throw new DortanorEventException("Failed to handleRemoveCategory " + ex);
		}
	}

	/**
	 * Creates three attributes per category: the operational and correlated states take the
	 * category's type and default to NORMAL_STATE, while is-new is a Boolean that defaults to
	 * false. All three are visible and not editable.
	 */
	private static void handleAddCategory(ClassInfoWrapper classInfoWrapper, TypeDefWrapper typeDefWrapper, CategoryVector catCreateVector)
	{
		for (int index = 0; index < catCreateVector.size(); index++)
		{
			StateCategory stateCategory = (StateCategory) catCreateVector.get(index);
			String category = stateCategory.getCategory();
			typeDefWrapper.addValue(category);

			AttributeInfoWrapper attributeInfoWrapper = new AttributeInfoWrapper();
			attributeInfoWrapper.setName(CategoryTools.getOperStateAttrNameByCategory(category));
			attributeInfoWrapper.setDescription(stateCategory.getDescription());
			attributeInfoWrapper.setTypeDefName(stateCategory.getType());
			attributeInfoWrapper.setDefaultValue(EventFinals.NORMAL_STATE);
			attributeInfoWrapper.setVisible(true);
			// Appending a char to the string inserts a space, so a category named cpu gets the
			// aliases "cpu state", "cpu corrstate" and "cpu isnew".
			attributeInfoWrapper.setAlias(category + ' ' + "state");
			attributeInfoWrapper.setEditable(false);
			classInfoWrapper.setAttribute(attributeInfoWrapper);

			attributeInfoWrapper = new AttributeInfoWrapper();
			attributeInfoWrapper.setName(CategoryTools.getCorrStateAttrNameByCategory(category));
			attributeInfoWrapper.setDescription(stateCategory.getDescription());
			attributeInfoWrapper.setTypeDefName(stateCategory.getType());
			attributeInfoWrapper.setDefaultValue(EventFinals.NORMAL_STATE);
			attributeInfoWrapper.setVisible(true);
			attributeInfoWrapper.setAlias(category + ' ' + "corrstate");
			attributeInfoWrapper.setEditable(false);
			classInfoWrapper.setAttribute(attributeInfoWrapper);

			attributeInfoWrapper = new AttributeInfoWrapper();
			attributeInfoWrapper.setName(CategoryTools.getIsNewAttrNameByCategory(category));
			attributeInfoWrapper.setDescription(stateCategory.getDescription());
			attributeInfoWrapper.setTypeDefName("Boolean");
			attributeInfoWrapper.setDefaultValue(Boolean.FALSE);
			attributeInfoWrapper.setVisible(true);
			attributeInfoWrapper.setAlias(category + ' ' + "isnew");
			attributeInfoWrapper.setEditable(false);
			classInfoWrapper.setAttribute(attributeInfoWrapper);
		}
	}

	/**
	 * Copies each existing attribute into a wrapper, which keeps its other settings, and
	 * overwrites the type and description. The type is written even when the category's type is
	 * null, unlike checkDiff, which ignores null types.
	 */
	private static void handleUpdateCategory(ClassInfoWrapper classInfoWrapper, CategoryVector catUpdateVector)
	{
		for (int index = 0; index < catUpdateVector.size(); index++)
		{
			StateCategory stateCategory = (StateCategory) catUpdateVector.get(index);
			String category = stateCategory.getCategory();

			AttributeInfo attributeInfo = classInfoWrapper.getAttribute(CategoryTools.getOperStateAttrNameByCategory(category));
			AttributeInfoWrapper attributeInfoWrapper = new AttributeInfoWrapper(attributeInfo);
			attributeInfoWrapper.setTypeDefName(stateCategory.getType());
			attributeInfoWrapper.setDescription(stateCategory.getDescription());
			classInfoWrapper.setAttribute(attributeInfoWrapper);

			attributeInfo = classInfoWrapper.getAttribute(CategoryTools.getCorrStateAttrNameByCategory(category));
			attributeInfoWrapper = new AttributeInfoWrapper(attributeInfo);
			attributeInfoWrapper.setTypeDefName(stateCategory.getType());
			attributeInfoWrapper.setDescription(stateCategory.getDescription());
			classInfoWrapper.setAttribute(attributeInfoWrapper);

			// The is-new attribute keeps its Boolean type and only gets the new description.
			attributeInfo = classInfoWrapper.getAttribute(CategoryTools.getIsNewAttrNameByCategory(category));
			attributeInfoWrapper = new AttributeInfoWrapper(attributeInfo);
			attributeInfoWrapper.setDescription(stateCategory.getDescription());
			classInfoWrapper.setAttribute(attributeInfoWrapper);
		}
	}
	/**
	 * Asks the web map what deleting the category's three attributes would affect, and adds the
	 * views that deleting the category would remove. No knowledge base state is changed here.
	 */
	public ObjectStateHolder beforeDeleteCategory(String category) throws DortanorEventException
	{
		try
		{
			String operAttrName = CategoryTools.getOperStateAttrNameByCategory(category);
			String corrAttrName = CategoryTools.getCorrStateAttrNameByCategory(category);
			String isNewAttrName = CategoryTools.getIsNewAttrNameByCategory(category);
			StringVector affectedAttributes = new StringVector();
			affectedAttributes.add(operAttrName);
			affectedAttributes.add(corrAttrName);
			affectedAttributes.add(isNewAttrName);
			WebMapSession webMapSession = createWebMapSession(true);
			ObjectStateHolder result = (ObjectStateHolder)webMapSession.beforeDeleteAttribute(affectedAttributes);
			if(cat.isDebugEnabled())
				cat.debug("CategoryManager.beforeDeleteCategory() " +
					"affectedAttributes: " + affectedAttributes +
					", result: " + result.toXmlString());
			StringVector viewNameStringVector = webMapSession.getDeletedViewsAfterDeleteCategory(category);
			if(cat.isDebugEnabled())
				cat.debug("CategoryManager.beforeDeleteCategory() category: " + category +
						", viewNameStringVector: " + viewNameStringVector);
			// The session is released before the merge because the rest of the work happens on the
			// local result.
			webMapSession.remove();
			// Example: if result already holds viewNames [v1] and the category would delete [v2],
			// then viewNames becomes [v2, v1], because the existing names are appended after the
			// category's.
			if(viewNameStringVector != null && !viewNameStringVector.isEmpty())
			{
				// When the result has no viewNames attribute, only the category's views are
				// stored.
				AttributeStateHolder ash = result.getAttribute("viewNames");
				if(ash != null)
				{
					StringVector viewSV = (StringVector)ash.getValue();
					viewNameStringVector.addAll(viewSV);
				}
				if(cat.isDebugEnabled())
					cat.debug("CategoryManager.beforeDeleteCategory() viewNameStringVector: " + viewNameStringVector);
				// Replaces any earlier viewNames attribute with the merged vector.
				result.setAttribute(AttributeSHFactory.createAttributeStateHolder("viewNames", viewNameStringVector));
			}
			return result;
		}
		catch (Exception ex)
		{
			if (cat.isDebugEnabled())
				cat.debug("CategoryManager.beforeDeleteCategory() Failed to beforeDeleteCategory " + category, ex);
			throw new DortanorEventException("Failed to beforeDeleteCategory " + category + ' ' + ex);
		}
	}
}
