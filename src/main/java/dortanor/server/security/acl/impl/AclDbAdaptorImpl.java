package dortanor.server.security.acl.impl;

import dortanor.common.system.acl.AclController;
import dortanor.common.system.acl.AclException;
import dortanor.common.system.acl.AclModel;
import dortanor.common.system.acl.types.AuthorizedResource;
import dortanor.common.system.acl.types.Role;
import dortanor.framework.shared.base.MamConstants;
import dortanor.framework.shared.manage.customer.id.MamCustomerID;
import dortanor.server.common.cmdb.CmdbFacade;
import dortanor.server.security.acl.AclDbAdaptor;

import com.mercury.topaz.cmdb.shared.manage.CmdbContext;
import com.mercury.topaz.cmdb.shared.manage.impl.CmdbContextFactory;
import com.mercury.topaz.cmdb.shared.manage.operation.CmdbOperation;
import com.mercury.topaz.cmdb.shared.model.link.CmdbLink;
import com.mercury.topaz.cmdb.shared.model.link.CmdbLinks;
import com.mercury.topaz.cmdb.shared.model.link.impl.CmdbLinkFactory;
import com.mercury.topaz.cmdb.shared.model.object.CmdbObject;
import com.mercury.topaz.cmdb.shared.model.object.CmdbObjects;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectIds;
import com.mercury.topaz.cmdb.shared.model.object.id.impl.CmdbObjectIdsFactory;
import com.mercury.topaz.cmdb.shared.model.object.impl.CmdbObjectFactory;
import com.mercury.topaz.cmdb.shared.model.operation.update.impl.bulk.ModelUpdateBulksOptimistic;
import com.mercury.topaz.cmdb.shared.model.operation.update.impl.link.add.ModelUpdateAddUpdateOrIgnoreLinks;
import com.mercury.topaz.cmdb.shared.model.operation.update.impl.link.remove.ModelUpdateRemoveLinksIfExist;
import com.mercury.topaz.cmdb.shared.model.operation.update.impl.object.add.ModelUpdateAddOrUpdateObjects;
import com.mercury.topaz.cmdb.shared.model.operation.update.impl.object.remove.ModelUpdateRemoveObjectsIfExist;
import com.mercury.topaz.cmdb.shared.model.property.CmdbProperties;
import com.mercury.topaz.cmdb.shared.model.property.CmdbProperty;
import com.mercury.topaz.cmdb.shared.model.property.impl.CmdbPropertyFactory;
import com.mercury.topaz.cmdb.shared.model.property.impl.CmdbPropertyValuesFactory;
import com.mercury.topaz.cmdb.shared.model.property.value.CmdbStringPropertyValues;
import com.mercury.topaz.cmdb.shared.tql.definition.ModifiablePattern;
import com.mercury.topaz.cmdb.shared.tql.definition.layout.impl.PatternLayoutFactory;
import com.mercury.topaz.cmdb.shared.tql.operation.query.impl.TqlQueryGetAdHocMap;
import com.mercury.topaz.cmdb.shared.tql.result.TqlResultMap;
import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIterator;

import java.util.Iterator;

import org.apache.log4j.Category;

/**
 * Implementation of AclDbAdaptor interface.
 */
class AclDbAdaptorImpl implements AclDbAdaptor
{
	static Class ownClass;
	static Category cat = Category.getInstance(ownClass == null ? (ownClass = loadClass("dortanor.server.security.acl.impl.AclDbAdaptorImpl")) : ownClass);

	private CmdbContext context;

	AclDbAdaptorImpl()
	{
		super();

		// All repository calls of this adaptor run under the default customer with this fixed
		// context, whatever the caller is.
		context = CmdbContextFactory.createCmdbContext(MamCustomerID.Factory.convert(MamConstants.Customer.Default.ID), 911, "ACL manager");
	}


	/**
	 * Return the ACL model.
	 */
	public AclController getModel()
	{
		try
		{
			// Build an operation to get the ACL model
			TqlQueryGetAdHocMap operation = new TqlQueryGetAdHocMap(
				CmdbPatternUtil.getPatternGetModel(), CmdbPatternUtil.getRoleLayout());

			CmdbFacade.getApi().executeCMDBOperation(operation, context);
			TqlResultMap tqlResult = operation.getResultMap();

			AclController model = new AclController();

			// Iterate through roles and fill the model roles
			CmdbObjects roles = tqlResult.getObjects(CmdbPatternUtil.ROLE_NODE_NUMBER);

			ReadOnlyIterator iter = roles.getObjectsIterator();
			while (iter.hasNext())
			{
				// All roles are loaded before any link is read, so both ends of every attachment
				// can be resolved by name.
				model.setRole(cmdbToRole((CmdbObject) iter.next()));
			}


			// Iterate through the links between the roles and attach the relevant roles of the model
			// (a model without attachments has no links in the result)
			ReadOnlyIterator linkIter = (tqlResult.containsElementNumber(CmdbPatternUtil.LINK_NODE_NUMBER)
				? tqlResult.getLinks(CmdbPatternUtil.LINK_NODE_NUMBER) : CmdbLinkFactory.createLinks()).getLinksIterator();
			while (linkIter.hasNext())
			{
				CmdbLink link = (CmdbLink) linkIter.next();

				// Link ends are looked up among the role objects of this same result; a link whose
				// end is missing from it fails with an exception, and the whole call returns null.
				Role role = model.getRole((String) roles.get(link.getEnd1()).getProperty("name").getValue());
				Role attachedRole = model.getRole((String) roles.get(link.getEnd2()).getProperty("name").getValue());
				try
				{
					role.attachRole(attachedRole);
				}
				catch (Exception ex)
				{
					// A failed attachment is logged and skipped, so the model is still returned
					// without that one link.
					cat.error("Failed to attach ACL role [" + attachedRole.getName() + "] to [" + role.getName() + "]");
				}
			}

			return model;
		}
		catch (Exception ex)
		{
			// Any query failure yields null instead of an exception; callers must check for it.
			cat.error("Failed to retrieve ACL model from repository", ex);
		}

		// Reached only after a failure.
		return null;
	}

	/**
	 * Return the ACL model visible to the specified role.
	 */
	public AclModel getModel(String userName)
	{
		AclController model = null;

		// Loads the whole model and filters it in memory on every call.
		AclController controller = getModel();
		if (controller != null)
		{
			Role userRole = controller.getRole(userName);
			// Returns null when the model cannot be read or no role has this name.
			if (userRole != null)
			{
				model = new AclController();
				model.setRole(userRole);
				
				// Takes every attached role reachable from the user's role, not only the direct
				// ones, so the returned model is closed over attachments.
				Iterator iter = userRole.getAttachedRolesAll().iterator();
				while	(iter.hasNext())
				{
					model.setRole((Role) iter.next());
				}
			}
		}

		return model;
	}

	/**
	 * Persists the specified ACL model.
	 * If an ACL model already exists, it removes it and overwrite with the specified one.
	 */
	public void setModel(AclController model)
	{
		if (null != model)
		{
			if (cat.isDebugEnabled())
				cat.debug("Set ACL model: " + model.toXmlString());
			else if (cat.isInfoEnabled())
				cat.info("Set ACL model");

			// Remove existing ACL model
			removeAclModel();

			if (!model.getRoles().isEmpty())
			{
				// Add model roles
				CmdbObjects roles = CmdbObjectFactory.createObjects();
				CmdbLinks attachments = CmdbLinkFactory.createLinks();

				Iterator iterRoles = model.getRoles().iterator();
				while	(iterRoles.hasNext())
				{
					Role role = (Role) iterRoles.next();

					roles.add(roleToCmdb(role));


					// Only direct attachments are written here; indirect ones are rebuilt from
					// these links on read.
					Iterator iterAttached = role.getAttachedRoles().iterator();
					while	(iterAttached.hasNext())
					{
						attachments.add(createAttachmentLink(role.getName(), ((Role) iterAttached.next()).getName()));
					}
				}

				// Roles and links go in one bulk so the links are added together with the role
				// objects they reference.
				ModelUpdateBulksOptimistic bulkOper = new ModelUpdateBulksOptimistic();
				bulkOper.addOptimisticModelUpdateOperation(new ModelUpdateAddOrUpdateObjects(roles));
				bulkOper.addOptimisticModelUpdateOperation(new ModelUpdateAddUpdateOrIgnoreLinks(attachments));

				CmdbFacade.getApi().executeCMDBOperation(bulkOper, context);
			}
		}
	}

	/**
	 * Persists the specified ACL role.
	 * If an equivalent role already exists, it removes the previous
	 * and overwrites it with the specified one.
	 * When a new role is added, all attachments will be attached from the specified role 'tempAttachments' collection.
	 *
	 * @param role the role to set.
	 */
	public void setRole(Role role) throws AclException
	{
		if (null != role)
		{
			if (cat.isDebugEnabled())
				cat.debug("Set role: " + role.toXmlString());
			else if (cat.isInfoEnabled())
				cat.info("Set role: " + role.getName());

			// Remove existing attachments this may be an update role operation
			removeAttachments(role.getName());

			ModelUpdateBulksOptimistic bulkOper = new ModelUpdateBulksOptimistic();

			// Add model roles
			bulkOper.addOptimisticModelUpdateOperation(new ModelUpdateAddOrUpdateObjects(roleToCmdb(role)));

			// Add new attachments
			if (!role.getTempAttachments().isEmpty())
			{
				CmdbLinks attachments = CmdbLinkFactory.createLinks();

				for	(Iterator iterAttached = role.getTempAttachments().iterator(); iterAttached.hasNext();)
				{
					attachments.add(createAttachmentLink(role.getName(), (String) iterAttached.next()));
				}

				bulkOper.addOptimisticModelUpdateOperation(new ModelUpdateAddUpdateOrIgnoreLinks(attachments));
			}

			CmdbFacade.getApi().executeCMDBOperation(bulkOper, context);
		}
	}

	/**
	 * Removes the specified role.
	 * This methods removes the role along with all roles attachments.
	 *
	 * @param roleName the role name to remove
	 */
	public void removeRole(String roleName)
	{
		if (cat.isInfoEnabled())
			cat.info("Remove role: " + roleName);
	
		// Build and remove role operation
		CmdbOperation operation = new ModelUpdateRemoveObjectsIfExist(
			CmdbPatternUtil.getRoleId(roleName));

		CmdbFacade.getApi().executeCMDBOperation(operation, context);
	}


	private void removeAclModel()
	{
		// Build an operation to get the ACL roles
		TqlQueryGetAdHocMap tqlOperation = new TqlQueryGetAdHocMap(
			CmdbPatternUtil.getPatternGetRoles(), PatternLayoutFactory.createLayout());

		CmdbFacade.getApi().executeCMDBOperation(tqlOperation, context);
		TqlResultMap tqlResult = tqlOperation.getResultMap();

		// With no stored roles nothing is removed.
		if (tqlResult.containsElementNumber(CmdbPatternUtil.ROLE_NODE_NUMBER))
		{
			// Accumulate the roles ID of the existing model
			CmdbObjectIds roleIds = CmdbObjectIdsFactory.create();

			ReadOnlyIterator iter = tqlResult.getObjects(CmdbPatternUtil.ROLE_NODE_NUMBER).getObjectsIterator();
			while (iter.hasNext())
			{
				roleIds.add(((CmdbObject) iter.next()).getID());
			}

			// Build an operation to remove the exiting model
			ModelUpdateRemoveObjectsIfExist removeOperation = new ModelUpdateRemoveObjectsIfExist(roleIds);

			CmdbFacade.getApi().executeCMDBOperation(removeOperation, context);
		}
	}

	private void removeAttachments(String roleName)
	{
		// Build an operation to get the role attachments
		ModifiablePattern pattern = CmdbPatternUtil.getPatternAttachments(roleName);
		TqlQueryGetAdHocMap tqlOperation = new TqlQueryGetAdHocMap(pattern, PatternLayoutFactory.createLayout());

		CmdbFacade.getApi().executeCMDBOperation(tqlOperation, context);
		TqlResultMap tqlResult = tqlOperation.getResultMap();

		// Removal runs only when the query returns links.
		if (tqlResult.containsElementNumber(CmdbPatternUtil.LINK_NODE_NUMBER))
		{
			// Build an operation to remove the attachments
			ModelUpdateRemoveLinksIfExist removeOperation = new ModelUpdateRemoveLinksIfExist(
				tqlResult.getLinks(CmdbPatternUtil.LINK_NODE_NUMBER));

			CmdbFacade.getApi().executeCMDBOperation(removeOperation, context);
		}
	}

	private Role cmdbToRole(CmdbObject cmdbObject)
	{
		// Get the role name (mandatory)
		CmdbProperty prop = cmdbObject.getProperty("name");
		String name = (String) prop.getValue();

		// is_user is read unconditionally, so a stored role lacking it causes a failure here.
		Role role = new Role(name, ((Boolean) cmdbObject.getProperty("is_user").getValue()).booleanValue());

		prop = cmdbObject.getProperty("description");
		if ((prop != null) && !(prop.isValueEmpty()))
			role.setDescription((String) prop.getValue());

		prop = cmdbObject.getProperty("resource_list");
		if ((prop != null) && !(prop.isValueEmpty()))
		{
			// Get the authorized resources for the role
			ReadOnlyIterator iter = ((CmdbStringPropertyValues) prop.getValue()).valuesIterator();
			while (iter.hasNext())
			{
				try
				{
					// A resource entry that fails to parse is logged and dropped, and the rest of
					// the role still loads.
					role.addAuthorizedResource(AuthorizedResource.parseXml((String)iter.next(), false));
				}
				catch (Exception ex)
				{
					cat.error("Failed to add Authorized Resource to ACL role [" + name + "]", ex);
				}
			}
		}

		return role;
	}

	private CmdbObject roleToCmdb(Role role)
	{
		CmdbProperties properties = CmdbPropertyFactory.createProperties();

		// role name (mandatory)
		properties.add(CmdbPropertyFactory.createProperty("name", role.getName()));
		properties.add(CmdbPropertyFactory.createProperty("is_user", Boolean.valueOf(role.isUser())));

		// role description (optional)
		if (role.getDescription() != null)
			properties.add(CmdbPropertyFactory.createProperty("description", role.getDescription()));

		// Authorized resources (optional)
		if ((role.getAuthorizedResources() != null) && !role.getAuthorizedResources().isEmpty())
		{
			CmdbStringPropertyValues resources = CmdbPropertyValuesFactory.createCmdbStringPropertyValues();
			Iterator iter = role.getAuthorizedResources().iterator();

			while (iter.hasNext())
				resources.add(((AuthorizedResource) iter.next()).toXmlString());

			properties.add(CmdbPropertyFactory.createProperty("resource_list", resources));
		}

		return CmdbFacade.getDataFactory().createObject("acl_role", properties);
	}

	private CmdbLink createAttachmentLink(String role, String attachedRole)
	{
		// Both ends are ids derived from role names, so a link can be built before the attached
		// role is stored.
		return CmdbFacade.getDataFactory().createLink("acl_attachment",
			CmdbPatternUtil.getRoleId(role), CmdbPatternUtil.getRoleId(attachedRole));
	}

	
	/**
	 * The implementation of Class.forName, using the provided class name.
	 * 
	 * @param className The name of the class that is to be loaded.
	 * @return The java.lang.Class object representing the loaded class.
	 * @throws NoClassDefFoundError if the class is not found.
	 */
	static Class loadClass(String className)
	{
		try
		{
			return Class.forName(className);
		}
		catch (ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}

	}
	
}
