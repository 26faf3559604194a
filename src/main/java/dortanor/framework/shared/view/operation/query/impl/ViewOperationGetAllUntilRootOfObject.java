package dortanor.framework.shared.view.operation.query.impl;

import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.mapsymbols.MapUtils;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.framework.server.view.manager.ViewQuerySubsystemManager;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.impl.MamResponseException;
import dortanor.framework.shared.view.manager.ViewQueryManager;

import com.mercury.topaz.cmdb.shared.model.link.id.CmdbLinkID;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

import java.util.Vector;

/**
 * ViewOperationGetAllUntilRootOfObject is a type of ViewOperationQuery.<br>
 * It fetches all objects which the tree path contains from an object until the root.
 * </P>
 * The class extends <code>AbstractViewQuery</code>.
 * </P>
 * ViewOperationGetAllUntilRootOfObject can be in two stages as any
 * <code>ViewOperationQuery</code> Those stages are creation of a request
 *  and update of response.
 * </P>
 * <b>Creating Request</b> <br>
 * The <code>ViewOperationGetAllUntilRootOfObject</code> will be constructed with
 * CmdbObjectID of an object and the Id of the view that holds the object.
 * </P>
 * <b> Updating response</b> <br>
 * At this stage the <code>ViewOperationGetAllUntilRootOfObject</code> retrieves
 * the result from the response set to it and can be accessed with
 * <code>getResult()</code>
 * The result will contain a <code>ObjectStateHolderVector</code> with the object in the paths
 * is returned.
 * </P>
 *
 */
public class ViewOperationGetAllUntilRootOfObject extends AbstractViewQuery {

	/**
	 * Shared by executeQuery and updateQueryWithResponse; changing it on one side breaks the round
	 * trip.
	 */
	private static final String RESULT_KEY = "GET_ALL_UNTIL_ROOT_OF_OBJECT_KEY";

	private CmdbObjectID realObjId;
	private CmdbObjectID viewId;

	private ObjectStateHolderVector result;

	/**
	 * Construct <code>ViewOperationGetAllUntilRootOfObject</code> object
	 * according.<br>
	 * @param realObjId CmdbObjectID of the object.
	 * @param viewId The Id of view which the root of the object is included.
	 */
	public ViewOperationGetAllUntilRootOfObject(CmdbObjectID realObjId,
			CmdbObjectID viewId) {
		super();
		this.realObjId = realObjId;
		this.viewId = viewId;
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
			Vector symbolToGet = new Vector();
			ViewQueryManager vqm = subsystemManager.getViewQueryManager();
			// symbolToGet is an out parameter filled by this call; it must be non-empty afterwards
			// or get(0) below throws and the whole query fails.
			Vector fathersTemp = vqm.getFathersUntilTheViewForUser(realObjId,
					viewId, symbolToGet);

			/*
			 * symbolToGet conains: -the last symbol's id which used for triggering
			 * expand action from UI
			 */
			Object idForGui = symbolToGet.get(0);

			ObjectStateHolderVector fathers = MapUtils.
					transformVectorToOSHV(fathersTemp);

			// The father holders are added before their attributes are set, so the returned vector
			// holds the same objects that the loop then decorates.
			allLayerResults.addAll(fathers);
			/*
			 *for all father get his sub layer and add it as an attribute to ObjectStateHolder
			 *
			 */
			int fathersSize = fathers.size();
			for (int i = 0; i < fathersSize; i++) {
				ObjectStateHolder currentFather = (ObjectStateHolder)
						fathers.get(i);
				CmdbObjectID id = currentFather.getCmdbObjectId();

				// Each father gets its "regular" layer within the same view; an empty or null
				// layer adds no attribute.
				Vector layerAsVector = vqm.getLayer(id, "regular", viewId, null);
				ObjectStateHolderVector layer =	MapUtils.transformVectorToOSHV(layerAsVector);
				if (layer != null && layer.size() > 0) {
					currentFather.setAttribute(new AttributeStateHolder
							("node_sub_alllayer"
									, layer));
				}

				//add symbol to get id
				if (i == fathersSize - 1) {
					if (idForGui instanceof CmdbObjectID) {
						currentFather.setAttribute(new AttributeStateHolder
								("symbolIdToGet"
										, (CmdbObjectID) idForGui));
					} else {
						currentFather.setAttribute(new AttributeStateHolder
								("symbolIdToGet"
										, (CmdbLinkID) idForGui));
					}
				}
			}
			// The response and the local result refer to the same vector.
			response.addResult(RESULT_KEY, allLayerResults);
			result = allLayerResults;
		} catch (Exception ex) {
			// Failures, including an empty symbolToGet, reach the caller as a MamResponseException
			// with the response ID.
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
