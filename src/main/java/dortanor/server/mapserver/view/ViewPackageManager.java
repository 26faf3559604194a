/*
 * Deploys view definitions shipped as package resources. The bytes of each resource are
 * unmarshalled from UTF-8 XML into a ViewDefinitionData with JiBX, and the result becomes a
 * create, delete-by-name or update view operation. That operation runs through the local MAM API,
 * under a context built from the package's customer id and the view's owner. A JiBXException
 * becomes a PackageException with a fixed message, and any other exception inside these methods is
 * wrapped in a PackageException.
 */
package dortanor.server.mapserver.view;

import dortanor.common.system.types.mapsymbols.viewDefinitionData.ViewDefinitionData;
import dortanor.framework.client.manage.api.MamApi;
import dortanor.framework.client.manage.api.impl.MamApiFactory;
import dortanor.framework.shared.manage.MamContext;
import dortanor.framework.shared.manage.customer.id.MamCustomerID;
import dortanor.framework.shared.manage.impl.MamContextFactory;
import dortanor.framework.shared.packaging.PackageContext;
import dortanor.framework.shared.packaging.PackageDeployer;
import dortanor.framework.shared.packaging.PackageException;
import dortanor.framework.shared.packaging.Resource;
import dortanor.framework.shared.view.operation.impl.AbstractViewOperation;
import dortanor.framework.shared.view.operation.update.impl.ViewOperationCreateView;
import dortanor.framework.shared.view.operation.update.impl.ViewOperationDeleteViewByName;
import dortanor.framework.shared.view.operation.update.impl.ViewOperationUpdateView;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.rmi.RemoteException;

import org.apache.log4j.Category;
import org.jibx.runtime.BindingDirectory;
import org.jibx.runtime.IBindingFactory;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;

public class ViewPackageManager implements PackageDeployer
{
	static Category cat = Category.getInstance(ViewPackageManager.class);
	
	public ViewPackageManager()
	{
	}
	
	/**
	 * The owner read from the XML becomes the user of the MAM context in which the create
	 * operation runs.
	 */
	public void installResource(Resource resource, PackageContext packageContext) throws
	PackageException,
	RemoteException
	{
		ViewDefinitionData myViewfromXml;
		try
		{
			myViewfromXml = reproduceViewFromResource(resource);
			ViewOperationCreateView createOper = new ViewOperationCreateView(myViewfromXml);
			this.executeOperation(createOper,packageContext,myViewfromXml.getOwner());
			return;
		} catch (JiBXException e)
		{
			// JiBXException is caught before the general Exception handler so that it gets its
			// specific message; the other two methods follow the same order.
			cat.error("Malformed XML, or JIBX post compiler hasn't been invoked");
			throw new PackageException("Malformed XML, or JIBX post compiler hasn't been invoked",e);
		}
		catch(Exception e)
		{
			throw new PackageException(e);
		}
	}
	
	/**
	 * Only the view name and owner from the resource are used, so the rest of the XML just has to
	 * unmarshal.
	 */
	public void uninstallResource(Resource resource, PackageContext packageContext) throws
	PackageException,
	RemoteException
	{
		ViewDefinitionData viewDefinitionData;
		try
		{
			viewDefinitionData = reproduceViewFromResource(resource);
			ViewOperationDeleteViewByName viewOperationDeleteViewByName = new ViewOperationDeleteViewByName(viewDefinitionData.getViewName());
			this.executeOperation(viewOperationDeleteViewByName,packageContext,viewDefinitionData.getOwner());
			return;
		} catch (JiBXException e)
		{
			cat.error("Malformed XML, or JIBX post compiler hasn't been invoked");
			throw new PackageException("Malformed XML, or JIBX post compiler hasn't been invoked",e);
		}
		catch(Exception e)
		{
			throw new PackageException(e);
		}
	}
	
	/**
	 * The whole new definition is sent as an update operation. The resource is parsed again here
	 * rather than reused from an earlier install.
	 */
	public void updateResource(Resource resource, PackageContext packageContext) throws
	PackageException,
	RemoteException
	{
		ViewDefinitionData viewDefinitionData;
		try
		{
			viewDefinitionData = reproduceViewFromResource(resource);
			ViewOperationUpdateView viewOperationUpdateView = new ViewOperationUpdateView(viewDefinitionData);
			this.executeOperation(viewOperationUpdateView,packageContext,viewDefinitionData.getOwner());
			return;
		} catch (JiBXException e)
		{
			cat.error("Malformed XML, or JIBX post compiler hasn't been invoked");
			throw new PackageException("Malformed XML, or JIBX post compiler hasn't been invoked",e);
		}
		catch(Exception e)
		{
			throw new PackageException(e);
		}
	}
	
	/**
	 * The package context supplies the customer and owner supplies the user. A fresh local API
	 * instance is created on each call.
	 */
	private void executeOperation(AbstractViewOperation operation, PackageContext packageContext, String owner)
	{
		MamCustomerID mamCustomerID = packageContext.getCustormerId();
		MamContext mamContext = MamContextFactory.create(mamCustomerID,owner);
		MamApiFactory.createAPI(MamApi.LOCAL_TYPE).executeOperation(operation,mamContext);
	}
	
	// Reproduce a XML to object - for ViewDefinition
	private ViewDefinitionData reproduceViewFromResource(Resource resource)
	throws JiBXException
	{
		ViewDefinitionData myViewfromXml = null;
		// The binding factory is looked up for ViewDefinitionData, and this throws JiBXException
		// when no binding for that class has been compiled in.
		IBindingFactory bfact =  BindingDirectory.getFactory(ViewDefinitionData.class);
		IUnmarshallingContext uctx = bfact.createUnmarshallingContext();
		InputStream is = new ByteArrayInputStream(resource.getData());
		Object unmarshaledObj = uctx.unmarshalDocument(is, "UTF-8");
		// The cast throws ClassCastException if the document's root maps to another class. The
		// calling methods wrap that in a PackageException.
		myViewfromXml = (ViewDefinitionData)unmarshaledObj;
		return myViewfromXml;
		
	}
}
