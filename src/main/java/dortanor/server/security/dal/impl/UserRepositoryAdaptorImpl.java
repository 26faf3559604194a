/*
 * Stores users in a CMDB and reads them back through ad hoc TQL queries, keeping the user's
 * profile as an XML string in the store and as a nested object state holder in memory. The
 * profile's view list is not stored inside the profile. It is stored as "viewprofile" links from
 * the user to "mapview" objects, and each link carries an events flag. getUser queries the user
 * together with its linked views, converts the user and rebuilds the view list from the links.
 * createOrUpdateUser does the reverse: it strips the list, serializes the profile, writes the user
 * and then adds one link per view. User and view IDs are built from the login name and view name,
 * not looked up.
 */
package dortanor.server.security.dal.impl;

import dortanor.common.system.exceptions.DortanorDataException;
import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.framework.shared.base.MamConstants;
import dortanor.framework.shared.manage.customer.id.MamCustomerID;
import dortanor.server.common.cmdb.CmdbConverter;
import dortanor.server.common.cmdb.CmdbFacade;
import dortanor.server.security.dal.UserRepositoryAdaptor;
import dortanor.server.world.manager.WorldManagerDAO;

import com.mercury.topaz.cmdb.shared.common.qualifiedname.CmdbQualifiedNameFactory;
import com.mercury.topaz.cmdb.shared.manage.CmdbContext;
import com.mercury.topaz.cmdb.shared.manage.impl.CmdbContextFactory;
import com.mercury.topaz.cmdb.shared.manage.operation.CmdbOperation;
import com.mercury.topaz.cmdb.shared.model.link.CmdbLink;
import com.mercury.topaz.cmdb.shared.model.object.CmdbObject;
import com.mercury.topaz.cmdb.shared.model.object.CmdbObjects;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectIds;
import com.mercury.topaz.cmdb.shared.model.object.id.impl.CmdbObjectIdsFactory;
import com.mercury.topaz.cmdb.shared.model.operation.update.impl.link.add.ModelUpdateAddUpdateOrIgnoreLinks;
import com.mercury.topaz.cmdb.shared.model.operation.update.impl.link.remove.ModelUpdateRemoveLinksIfExist;
import com.mercury.topaz.cmdb.shared.model.operation.update.impl.object.remove.ModelUpdateRemoveObjectsIfExist;
import com.mercury.topaz.cmdb.shared.model.property.CmdbProperties;
import com.mercury.topaz.cmdb.shared.model.property.impl.CmdbPropertyFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.ModifiablePattern;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.ModifiablePatternGraph;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.ModifiablePatternNode;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.PatternLink;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.condition.ElementClassCondition;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.condition.LinkCardinality;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.condition.ModifiableNodeLinksCondition;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.condition.impl.PatternConditionFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.impl.PatternGraphFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.group.PatternGroupId;
import com.mercury.topaz.cmdb.shared.tql.definition.id.PatternElementNumber;
import com.mercury.topaz.cmdb.shared.tql.definition.id.impl.PatternElementNumberFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.impl.PatternDefinitionFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.layout.ElementLayout;
import com.mercury.topaz.cmdb.shared.tql.definition.layout.PatternLayout;
import com.mercury.topaz.cmdb.shared.tql.definition.layout.impl.PatternLayoutFactory;
import com.mercury.topaz.cmdb.shared.tql.operation.query.impl.TqlQueryGetAdHocMap;
import com.mercury.topaz.cmdb.shared.tql.result.TqlResultMap;
import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIterator;

import java.util.Iterator;

import org.apache.log4j.Category;

/**
 * CMDB representation of user:
 * <br/>
 * * User<br/>
 *   * 0 to M relations to Views<br/>
 */
class UserRepositoryAdaptorImpl implements UserRepositoryAdaptor {

	/**
	 * Shared by all instances. Conversion and lookup failures are logged here and not rethrown.
	 */
	static Category cat     = Category.getInstance(UserRepositoryAdaptorImpl.class);

	/**
	 * These numbers tie each pattern element to its layout entry and to its slot in the result
	 * map: user is 1, view is 2 and the viewprofile link is 3. The link number is also used in the
	 * cardinality conditions.
	 */
	private static final PatternElementNumber USER_NODE_NUMBER = PatternElementNumberFactory
	        .createElementNumber(1);
	private static final PatternElementNumber VIEW_NODE_NUMBER = PatternElementNumberFactory
	        .createElementNumber(2);
	private static final PatternElementNumber VIEWPROFILE_NODE_NUMBER = PatternElementNumberFactory
	        .createElementNumber(3);

	/**
	 * Each condition matches one CMDB class by qualified name with an empty namespace.
	 */
	private static final ElementClassCondition USER_CLASS_CONDITION = PatternConditionFactory
	        .createElementClassCondition(CmdbQualifiedNameFactory.createCmdbQualifiedName("",
	                "user"), true);

	private static final ElementClassCondition VIEW_CLASS_CONDITION = PatternConditionFactory
	        .createElementClassCondition(CmdbQualifiedNameFactory.createCmdbQualifiedName("",
	                "mapview"), true);

	private static final ElementClassCondition VIEWPROFILE_CLASS_CONDITION = PatternConditionFactory
	        .createElementClassCondition(CmdbQualifiedNameFactory.createCmdbQualifiedName("",
	                "viewprofile"), true);

	/**
	 * One node instance is shared by every by-name pattern. getPatternLink replaces its links
	 * condition on each call, setting the same cardinality each time.
	 */
	private static ModifiablePatternNode _viewNode = createViewPatternNode();

	/**
	 * Built once and reused by getUser and getUserName. It depends on the element numbers above,
	 * so the static initialization order matters.
	 */
	private static PatternLayout _layoutGetUser = createGetUserLayout();

	/**
	 * Used by getUser, removeUser, addView and removeView. isUserExists and getUserName run under
	 * CmdbFacade.CONTEXT instead.
	 */
	private CmdbContext context = CmdbContextFactory.createCmdbContext(
	        MamCustomerID.Factory.convert(MamConstants.Customer.Default.ID), 911,
	        "User manager");

	/**
	 * {@inheritDoc}
	 */
	public ObjectStateHolder getUser(String userName) {

		// Matches the user whose ID is derived from the name, plus every view it links to through
		// a viewprofile link.
		ModifiablePattern pattern = createPatternGetUserByName(userName);
		PatternLayout layout = getLayoutGetUser();

		TqlQueryGetAdHocMap operation = new TqlQueryGetAdHocMap(pattern, layout);
		CmdbFacade.getApi().executeCMDBOperation(operation, context);
		TqlResultMap tqlResult = operation.getResultMap();

		// Null when nothing matched or the conversion failed. Only the first user object is taken.
		ObjectStateHolder userSH = getUser(tqlResult);

		// set view profiles
		if (userSH != null) {
			// The stored profile is an XML string. It must be parsed back into a holder before the
			// view list can be attached to it.
			AttributeStateHolder attrProfile = userSH.getAttribute("user_profile");
			if (attrProfile != null && attrProfile.getValue() != null) {
				profileToOSH(userSH);
				// Null when the result has no link element. This check treats null and empty
				// alike, so the profile then gets no view list.
				ObjectStateHolderVector viewProfileList = getViewProfileList(tqlResult);

				if (viewProfileList != null && !viewProfileList.isEmpty()) {
					// The cast relies on profileToOSH having parsed the value. If parsing failed,
					// the value is still a String, and the resulting exception is caught and
					// logged.
					try {
						((ObjectStateHolder) attrProfile.getValue()).setAttribute(new AttributeStateHolder(
						        "profile_viewlist", viewProfileList));
					} catch (Exception ex) {
						cat.error("Failed to add view list to the user", ex);
					}
				}
			}
		}

		if (cat.isDebugEnabled() && userSH == null) {
			cat.debug(new StringBuffer().append("User [").append(userName).append("] wasn't found")
			        .toString());
		}
		return userSH;
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean isUserExists(String userName) {
		// False is returned both when the user is absent and when the query throws, so callers
		// cannot tell the two apart.
		boolean result = false;
		try {
			// Only the user node is in the pattern and the layout is empty, because only the
			// object count matters.
			ModifiablePattern pattern = createPatternGetUserById(getUserId(userName));
			TqlQueryGetAdHocMap operation = new TqlQueryGetAdHocMap(pattern, PatternLayoutFactory
			        .createLayout());
			CmdbFacade.getApi().executeCMDBOperation(operation, CmdbFacade.CONTEXT);
			TqlResultMap tqlResult = operation.getResultMap();
			result = (tqlResult.objectsSize() > 0);
		} catch (Exception ex) {
			cat.error(new StringBuffer().append("Failed to check if user [").append(userName)
			        .append("] is exist").toString(), ex);
		}
		return result;
	}

	/**
	 * {@inheritDoc}
	 */
	public String getUserName(CmdbObjectID id) {

		// Uses the view-including layout, but the pattern holds only the user node, so only user
		// attributes come back.
		ModifiablePattern pattern = createPatternGetUserById(id);
		PatternLayout layout = getLayoutGetUser();

		TqlQueryGetAdHocMap operation = new TqlQueryGetAdHocMap(pattern, layout);
		CmdbFacade.getApi().executeCMDBOperation(operation, CmdbFacade.CONTEXT);
		TqlResultMap tqlResult = operation.getResultMap();

		ObjectStateHolder userSH = getUser(tqlResult);
		String result = null;
		if (userSH != null) {
			result = (String) userSH.getAttribute("user_login").getValue();
		}
		return result;
	}

	/**
	 * {@inheritDoc}
	 */
	public void createOrUpdateUser(ObjectStateHolder userSH) throws DortanorDataException,
	        DortanorIllegalParameterException {
		if (cat.isDebugEnabled()) {
			cat.debug(new StringBuffer().append("Created or update user: ").append(
			        userSH.toXmlString()).toString());
		} else if (cat.isInfoEnabled()) {
			cat.info("Created or update user");
		}

		// detach the view list from the profile; views are stored as links
		ObjectStateHolderVector views = null;

		// This reads the same profile_viewlist attribute that getUser attaches to the profile,
		// addressed by the dotted path from the user.
		AttributeStateHolder attrView = userSH.getAttribute("user_profile.profile_viewlist");
		if (attrView != null && attrView.getValue() != null) {
			views = (ObjectStateHolderVector) attrView.getValue();
			// The list is removed before serialization so the views never end up inside the stored
			// profile XML. They are written as links below instead.
			userSH.removeAttribute("user_profile.profile_viewlist");
		}

		// Must run after the removal above and before the write. The in-memory holder keeps the
		// profile as an XML string afterwards.
		profileToString(userSH);

		// The user is written before any link, because every link references the user ID derived
		// from its login.
		WorldManagerDAO.getInstance().createOrUpdateObject(userSH);

		if (views != null) {
			String userName = (String) userSH.getAttribute("user_login").getValue();
			for (Iterator iter = views.iterator(); iter.hasNext();) {
				ObjectStateHolder vp = (ObjectStateHolder) iter.next();

				// Each entry needs a viewprofile_name and a Boolean viewprofile_getevetns. These
				// are the same attribute names getViewProfileList produces.
				addView(userName, (String) vp.getAttribute("viewprofile_name")
				        .getValue(), ((Boolean) vp.getAttribute("viewprofile_getevetns")
				        .getValue()).booleanValue());
			}
		}
	}

	/**
	 * Removes user
	 * 
	 * @param userName the user name
	 * @throws DortanorDataException
	 */
	public void removeUser(String userName) throws DortanorDataException {
		if (cat.isInfoEnabled()) {
			cat.info(new StringBuffer().append("Remove user [").append(userName).append(" ]")
			        .toString());
		}
		try {
			// The ID is derived from the name rather than queried. Any failure is only logged as a
			// warning, so the caller is never told.
			CmdbOperation operation = new ModelUpdateRemoveObjectsIfExist(getUserId(userName));
			CmdbFacade.getApi().executeCMDBOperation(operation, context);
		} catch (Exception ex) {
			cat.warn(new StringBuffer().append("Failed to remove user [").append(userName).append(
			        "]").toString(), ex);
		}
	}

	public void addView(String userName, String viewName, boolean sendEvents)
	        throws DortanorDataException {
		if (cat.isDebugEnabled()) {
			cat.debug(new StringBuffer().append("User [").append(userName).append("]: add view [")
			        .append(viewName).append("]").toString());
		}
		// The events flag travels as a property on the link itself. getViewProfileList reads it
		// back from there.
		CmdbProperties properties = CmdbPropertyFactory.createProperties();
		properties.add(CmdbPropertyFactory.createProperty("viewprofile_getevetns",
		        Boolean.valueOf(sendEvents)));
		// The link runs from the user (end 1) to the view (end 2), and both IDs are derived from
		// names. getViewProfileList relies on this direction.
		CmdbLink link = CmdbFacade.getDataFactory().createLink("viewprofile",
		        getUserId(userName), getViewId(viewName), properties);
		CmdbOperation operation = new ModelUpdateAddUpdateOrIgnoreLinks(link);
		CmdbFacade.getApi().executeCMDBOperation(operation, context);
	}

	public void removeView(String userName, String viewName) throws DortanorDataException {
		if (cat.isDebugEnabled()) {
			cat.debug(new StringBuffer().append("User [").append(userName).append(
			        "]: remove view [").append(viewName).append("]").toString());
		}
		// A link with no properties is enough to identify it, by its type and its two derived
		// ends.
		CmdbLink link = CmdbFacade.getDataFactory().createLink("viewprofile",
		        getUserId(userName), getViewId(viewName));
		CmdbOperation operation = new ModelUpdateRemoveLinksIfExist(link);
		CmdbFacade.getApi().executeCMDBOperation(operation, context);
	}

	/**
	 * Two nodes joined by one link. The link's cardinality conditions are applied to both nodes
	 * inside getPatternLink.
	 */
	private ModifiablePattern createPatternGetUserByName(String userName) {

		// user
		ModifiablePatternNode userNode = getUserPatternNode(getUserId(userName));
		// view node
		ModifiablePatternNode viewNode = getViewPatternNode();
		// viewprofile link
		PatternLink link = getPatternLink(userNode, viewNode);

		// build pattern graph
		ModifiablePatternGraph graph = PatternGraphFactory.createModifiableGraph();
		graph.addNode(userNode);
		graph.addNode(viewNode);
		graph.addLink(link);

		return PatternDefinitionFactory.createPattern("", "Get user by name",
		        PatternGroupId.PATTERN_GROUP_TOPOLOGY, graph);
	}

	/**
	 * A single node restricted to one ID, with no links condition set.
	 */
	private ModifiablePattern createPatternGetUserById(CmdbObjectID userId) {

		// user
		ModifiablePatternNode userNode = getUserPatternNode(userId);

		// build pattern graph
		ModifiablePatternGraph graph = PatternGraphFactory.createModifiableGraph();
		graph.addNode(userNode);

		return PatternDefinitionFactory.createPattern("", "Get user by ID",
		        PatternGroupId.PATTERN_GROUP_TOPOLOGY, graph);
	}

	/**
	 * Turns a holder-valued profile into its XML string, typed "XML". A value that is already a
	 * string is left alone, and a serialization failure is ignored, leaving the value unchanged.
	 */
	private void profileToString(ObjectStateHolder userSH) {
		AttributeStateHolder attrProfile = userSH.getAttribute("user_profile");
		if (attrProfile != null && attrProfile.getValue() instanceof ObjectStateHolder) {
			try {
				attrProfile.setValue(((ObjectStateHolder) attrProfile.getValue()).toXmlString(),
				        "XML");
			} catch (DortanorIllegalParameterException ex) {
			}
		}
	}

	/**
	 * The inverse of profileToString. A parse failure is ignored, and the profile then stays a
	 * String.
	 */
	private void profileToOSH(ObjectStateHolder userSH) {
		AttributeStateHolder attrProfile = userSH.getAttribute("user_profile");
		if (attrProfile != null && attrProfile.getValue() instanceof String) {
			try {
				attrProfile.setValue(ObjectStateHolder.parseXml((String) attrProfile.getValue()));
			} catch (DortanorIllegalParameterException ex) {
			}
		}
	}

	/**
	 * The same name always yields the same ID. This lets the ID be used for users that may not
	 * exist; a query with it then matches nothing.
	 */
	private CmdbObjectID getUserId(String userName) {
		CmdbProperties properties = CmdbPropertyFactory.createProperties();
		properties.add(CmdbPropertyFactory.createProperty("user_login", userName));
		return CmdbFacade.getDataFactory().createObjectID("user", properties);
	}

	private CmdbObjectID getViewId(String viewName) {
		CmdbProperties properties = CmdbPropertyFactory.createProperties();
		properties.add(CmdbPropertyFactory.createProperty("mapview_name", viewName));
		return CmdbFacade.getDataFactory().createObjectID("mapview", properties);
	}

	/**
	 * Restricts the user element to exactly the given ID, so at most that one object matches.
	 */
	private ModifiablePatternNode getUserPatternNode(CmdbObjectID userId) {
		CmdbObjectIds ids = CmdbObjectIdsFactory.create();
		ids.add(userId);
		return PatternGraphFactory.createModifiablePatternNode(USER_NODE_NUMBER,
		        PatternConditionFactory.createElementCondition(USER_CLASS_CONDITION, null, ids),
		        true, null, "User");

	}

	private ModifiablePatternNode getViewPatternNode() {
		return _viewNode;
	}

	/**
	 * On the user node the link minimum is 0, so a user with no views still matches. On the view
	 * node the minimum is 1, so only views reached through a viewprofile link match.
	 */
	private PatternLink getPatternLink(ModifiablePatternNode userNode,
	        ModifiablePatternNode viewNode) {
		// create link
		PatternLink link = PatternGraphFactory.createPatternLink(VIEWPROFILE_NODE_NUMBER,
		        USER_NODE_NUMBER, VIEW_NODE_NUMBER, PatternConditionFactory
		                .createElementCondition(VIEWPROFILE_CLASS_CONDITION), true, true);
		// set cardinality
		setCardinality(userNode, PatternConditionFactory.createLinkCardinality(VIEWPROFILE_NODE_NUMBER
		        .getNumber(), 0, -1));
		setCardinality(viewNode, PatternConditionFactory.createLinkCardinality(VIEWPROFILE_NODE_NUMBER
		        .getNumber(), 1, -1));

		return link;
	}

	/**
	 * Replaces the node's whole links condition with a fresh one holding only this cardinality, so
	 * earlier conditions are dropped.
	 */
	private void setCardinality(ModifiablePatternNode node, LinkCardinality cardinality) {
		ModifiableNodeLinksCondition nodeCondition = PatternConditionFactory
		        .createNodeLinksCondition();
		nodeCondition.addLinkCardinality(cardinality);
		node.setLinksCondition(nodeCondition);
	}

	private PatternLayout getLayoutGetUser() {
		return _layoutGetUser;
	}

	private static ModifiablePatternNode createViewPatternNode() {
		return PatternGraphFactory.createModifiablePatternNode(VIEW_NODE_NUMBER,
		        PatternConditionFactory.createElementCondition(VIEW_CLASS_CONDITION), true, null,
		        "Views");
	}

	/**
	 * Requests the attribute keys listed in Consts for each of the three element numbers.
	 */
	private static PatternLayout createGetUserLayout() {
		PatternLayout layout = PatternLayoutFactory.createLayout();
		layout.setElementLayout(USER_NODE_NUMBER, createElementLayout(Consts.LAYOUT_USER));
		layout.setElementLayout(VIEW_NODE_NUMBER, createElementLayout(Consts.LAYOUT_VIEW));
		layout.setElementLayout(VIEWPROFILE_NODE_NUMBER, createElementLayout(
		        Consts.LAYOUT_VIEWPROFILE));
		return layout;
	}

	/**
	 * Adds one key per attribute name. An empty array gives a layout with no keys.
	 */
	private static ElementLayout createElementLayout(String[] attrs) {
		ElementLayout elementLayout = PatternLayoutFactory.createElementSimpleLayout();
		for (int i = 0; i < attrs.length; i++) {
			elementLayout.addKey(attrs[i]);
		}
		return elementLayout;
	}

	/**
	 * Returns the first user object in iteration order and ignores any others. A failed conversion
	 * is logged and yields null.
	 */
	private ObjectStateHolder getUser(TqlResultMap tqlResult) {
		ObjectStateHolder userSH = null;
		if (tqlResult.containsElementNumber(USER_NODE_NUMBER)) {
			CmdbObjects objects = tqlResult.getObjects(USER_NODE_NUMBER);
			if (!objects.isEmpty()) {
				CmdbObject userCmdb = (CmdbObject) objects.getObjectsIterator().next();
				try {
					userSH = CmdbConverter.cmdbObject2ObjectStateHolder(userCmdb);
				} catch (Exception ex) {
					cat.error(new StringBuffer().append(
					        "Failed to convert user object to OSH: ").append(userCmdb).toString());
				}
			}
		}

		return userSH;
	}

	/**
	 * Returns null when the link element is absent and an empty list when no link converts. For
	 * each link, end 2 is the view's ID, which is looked up among the returned view objects.
	 */
	private ObjectStateHolderVector getViewProfileList(TqlResultMap tqlResult) {
		ObjectStateHolderVector vpList = null;
		if (tqlResult.containsElementNumber(VIEWPROFILE_NODE_NUMBER)) {
			vpList = new ObjectStateHolderVector();
			CmdbObjects views = tqlResult.getObjects(VIEW_NODE_NUMBER);
			ReadOnlyIterator iter = tqlResult.getLinks(VIEWPROFILE_NODE_NUMBER).getLinksIterator();
			while (iter.hasNext()) {
				CmdbLink link = (CmdbLink) iter.next();
				CmdbObject view = views.get(link.getEnd2());
				try {
					// A missing view or property makes this step throw. That link is then skipped
					// with a warning while the rest are still processed.
					ObjectStateHolder vpSH = new ObjectStateHolder("viewprofile", 0);
					vpSH.setAttribute(new AttributeStateHolder("viewprofile_name",
					        (Object) view.getProperty("mapview_name").getValue()));
					vpSH.setAttribute(new AttributeStateHolder(
					        "viewprofile_getevetns", (Object) link.getProperty(
					                "viewprofile_getevetns").getValue()));
					vpList.add(vpSH);
				} catch (Exception ex) {
					cat.warn(new StringBuffer().append("Failed to create view profile according to: ")
					        .append(link).append(" and ").append(view).toString());
				}
			}
		}
		return vpList;
	}

}
