package dortanor.framework.shared.view.operation.query.impl;

import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.system.knowledgebase.CmdbFacade;
import dortanor.common.system.knowledgebase.CmdbModelAdapter;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.events.StateCategory;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.common.utils.tools.CategoryTools;
import dortanor.framework.server.view.manager.ViewQuerySubsystemManager;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.impl.MamResponseException;

import com.mercury.topaz.cmdb.shared.classmodel.type.typedef.CmdbTypeDef;

import java.util.Iterator;

import org.apache.log4j.Category;

/**
 * ViewOperationGetAllCategories is a type of ViewOperationQuery.<br>
 * It fetches all <code>StateCategory</code> that exist in the system.
 * </P>
 * The class extends <code>AbstractViewQuery</code>.
 * </P>
 * ViewOperationGetAllCategories can be in two stages as any <code>
 * ViewOperationQuery</code> Those stages are creation of a request and
 * update of response.
 * </P>
 * <b>Creating Request</b> <br>
 * There is no additional attribute to be set for this stage.
 * </P>
 * <b> Updating response</b> <br>
 * At this stage the <code>ViewOperationGetAllCategories</code> retrieves the
 * result from the response set to it and can be accessed with
 * <code>getResult()</code>. The result will contain a
 * <code>ObjectStateHolderVector</code> with CategoryDefinition
 * <code>ObjectStateHolders</code> for each state category.
 * </P>
 */
public class ViewOperationGetAllCategories extends AbstractViewQuery {

	/**
	 * Key under which executeQuery stores the result and updateQueryWithResponse reads it back;
	 * both sides must use the same string.
	 */
	private static final String RESULT_KEY = "GET_ALL_CATEGORIES_KEY";

	private ObjectStateHolderVector result;

	/**
	 * @see abstract method of AbstractViewOperation with the same signature
	 */
	public void executeQuery
			(
					ViewQuerySubsystemManager subsystemManager,
					MamResponse response)
			throws MamResponseException {

		try // get all categories
		{
			ObjectStateHolderVector allCategories = new ObjectStateHolderVector();
			// Each category is converted on its own, so one category whose type cannot be resolved
			// is logged and skipped instead of failing the whole list.
			Iterator ii = CategoryTools.getAllCategories().iterator();
			while (ii.hasNext()) {
				StateCategory category = (StateCategory) ii.next();
				String name = category.getCategory();
				try {
					CmdbTypeDef def = CmdbFacade.getClassModel().
							getAllTypeDefs().getCmdbTypeDefByName(category.getType());

					// Each entry carries the category name under "name" and the type definition
					// under "data".
					ObjectStateHolder tmp = new ObjectStateHolder("categoryDefinition",
							7);
					tmp.setAttribute(new AttributeStateHolder
							("name"
									, name));
					tmp.setAttribute(new AttributeStateHolder
							("data",
									CmdbModelAdapter.toTypeDefOSH(
											def.getName())));

					allCategories.add(tmp);
				} catch (DortanorIllegalParameterException e) {
					cat.error("WebMapSessionBean.getAllCategories failed on "
							+ category, e);
				}
			}
			// The guard avoids building the XML string when debug logging is off.
			if (cat.isDebugEnabled())
				cat.debug("getAllCategories return: " + allCategories.toXmlString());

			result = allCategories;

			// The result is kept locally as well as placed in the response, so getResult also
			// works on the executing side.
			response.addResult(RESULT_KEY, result);
		} catch (Exception ex) {
			// Every failure is wrapped with the response ID so the caller can tie it to its
			// request.
			throw new MamResponseException(ex, response.getID());
		}

	}

	/**
	 * @see abstract method of AbstractViewQuery with the same signature
	 */
	public void updateQueryWithResponse(MamResponse response) {
		// Returns null in result if the response holds nothing under RESULT_KEY.
		result = (ObjectStateHolderVector) response.getResult(RESULT_KEY); //$NON-NLS-1$
	}

	/**
	 * Get the result of the operation.
	 * @return the category definitions
	 */
	public ObjectStateHolderVector getResult() {
		return result;
	}

	static Class cachedClass;
	/**
	 * The logger is created once per class from the cached Class object; classForName turns a
	 * missing class into NoClassDefFoundError.
	 */
	static Category cat = Category.getInstance((cachedClass ==
			null ? cachedClass = classForName(
			"dortanor.framework.shared.view.operation.query.impl.ViewOperationGetAllCategories") : cachedClass)
			.getName());

	static  Class classForName(String name) {
		try { return Class.forName(name); } catch(ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage()); }
	}
}
