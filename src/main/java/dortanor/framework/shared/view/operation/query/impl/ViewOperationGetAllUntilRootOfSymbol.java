package dortanor.framework.shared.view.operation.query.impl;

import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.mapsymbols.MapUtils;
import dortanor.common.system.types.mapsymbols.SymbolFactory;
import dortanor.common.system.types.mapsymbols.SymbolNode;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.framework.server.view.manager.ViewQuerySubsystemManager;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.impl.MamResponseException;
import dortanor.framework.shared.view.manager.ViewQueryManager;

import com.mercury.topaz.cmdb.shared.classmodel.util.DataFactory;
import com.mercury.topaz.cmdb.shared.classmodel.util.DataFactoryCreator;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

import java.util.Vector;

/**
 * ViewOperationGetAllUntilRootOfSymbol is a type of ViewOperationQuery.<br>
 * It fetches all symbols which contains from an object until the root.
 * </P>
 * The class extends <code>AbstractViewQuery</code>.
 * </P>
 * ViewOperationGetAllUntilRootOfSymbol can be in two stages as any
 * <code>ViewOperationQuery</code> Those stages are creation of a request
 *  and update of response.
 * </P>
 * <b>Creating Request</b> <br>
 * The <code>ViewOperationGetAllUntilRootOfSymbol</code> will be constructed with
 * Symbol's ObjectStateHolder which its tree-path is needed
 * </P>
 * <b> Updating response</b> <br>
 * At this stage the <code>ViewOperationGetAllUntilRootOfSymbol</code> retrieves
 * the result from the response set to it and can be accessed with
 * <code>getResult()</code>
 * The result will contain a <code>ObjectStateHolderVector</code> with the object in the paths
 * is returned.
 * </P>
 *
 */
public class ViewOperationGetAllUntilRootOfSymbol extends AbstractViewQuery {

	/**
	 * Must match between executeQuery and updateQueryWithResponse.
	 */
	private static final String RESULT_KEY = "GET_ALL_UNTIL_ROOT_OF_SYMBOL_KEY";

	private ObjectStateHolder symbolOsh;

	private ObjectStateHolderVector result;

	/**
	 * Construct <code>ViewOperationGetAllUntilRootOfSymbol</code> object
	 * according.<br>
	 * @param symbolOsh symbol's ObjectStateHolder
	 */
	public ViewOperationGetAllUntilRootOfSymbol(ObjectStateHolder symbolOsh) {
		super();
		this.symbolOsh = symbolOsh;
	}

	/**
	 * @see abstract method of AbstractViewOperation with the same signature
	 */
	public void executeQuery
			(
					ViewQuerySubsystemManager subsystemManager,
					MamResponse response)
			throws MamResponseException {

		try {
			ObjectStateHolderVector allLayerResults = new ObjectStateHolderVector();
			ViewQueryManager vqm = subsystemManager.getViewQueryManager();
			// The symbol must carry a "mapnode_viewID" attribute holding a CmdbObjectID; a missing
			// attribute or other type ends in a MamResponseException.
			CmdbObjectID viewId =
					(CmdbObjectID) symbolOsh.getAttribute
							("mapnode_viewID").getValue();
			DataFactory dataFactory = DataFactoryCreator.
					create(subsystemManager.getClassModel());
			// The symbol holder is turned into a SymbolNode using a data factory built from the
			// current class model, as the path lookup takes a node.
			SymbolNode sn = SymbolFactory.createSymbolNode(symbolOsh, dataFactory);
			Vector fathersTmp = vqm.getFathersUntilTheViewForUser(
					sn, viewId);
			ObjectStateHolderVector fathers = MapUtils.
					transformVectorToOSHV(fathersTmp);
			// The fathers are added first and then decorated in place, so the result shows the
			// layer attributes.
			allLayerResults.addAll(fathers);

			/*
			 *for all father get his sub layer and add it as an attribute to ObjectStateHolder
			 *
			 */
			for (int i = 0; i < fathers.size(); i++) {
				ObjectStateHolder currentFather = (ObjectStateHolder)
						fathers.get(i);
				CmdbObjectID fatherId = 		currentFather.getCmdbObjectId();

				// Each father's "regular" layer in the same view is attached only when it is
				// non-empty.
				Vector layerAsVector = vqm.getLayer(fatherId, "regular", viewId, null);
				ObjectStateHolderVector layer =	MapUtils.transformVectorToOSHV(layerAsVector);

				if (layer != null && layer.size() > 0) {
					currentFather.setAttribute(new AttributeStateHolder
							("node_sub_alllayer"
									, layer));
				}

			}
			// Unlike the object variant, no symbol id to expand is attached here.
			response.addResult(RESULT_KEY, allLayerResults);
			result = allLayerResults;
		} catch (Exception ex) {
			// Any failure is wrapped with the response ID.
			throw new MamResponseException(ex, response.getID());
		}

	}

	/**
	 * @see abstract method of AbstractViewQuery with the same signature
	 */
	public void updateQueryWithResponse(MamResponse response) {
		result = (ObjectStateHolderVector)
				response.getResult(RESULT_KEY);
	}

	/**
	 * Get the result of operation.
	 * @return List of objects
	 */
	public ObjectStateHolderVector getResult() {
		return result;
	}


}
