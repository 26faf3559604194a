package dortanor.framework.shared.view.operation.query.impl;

import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.mapsymbols.MapUtils;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.common.utils.tools.CategoryTools;
import dortanor.framework.server.view.manager.ViewQuerySubsystemManager;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.impl.MamResponseException;
import dortanor.framework.shared.view.manager.ViewQueryManager;
import dortanor.server.mapserver.symbols.MapSymbolNode;
import dortanor.server.mapserver.symbols.SymbolView;

import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.log4j.Category;

/**
 * this class is designed to get all the parents od a object until the root of the tree and
 * to return a soh which contains all the models of the parents one inside the other using
 * the childs attribute
 * 
 */
public class ViewOperationGetUntilRootOfObjectForWeb extends AbstractViewQuery {

	static Category cat = Category.getInstance(ViewOperationGetUntilRootOfObjectForWeb.class.getName());

	private static final String RESULT_KEY = "GET_UNTIL_ROOT_OF_OBJECT_FOR_WEB_KEY";

	/** the ID of the view */
	private CmdbObjectID viewId;
	/** the obejct's id which the gui wants to return */
	private CmdbObjectID objectId;
	/** the client userName */
	private String userName;
	/** the amount of object per bulk ; */
	private int bulkSize;
	/** the name of the attribute */
	private String attributeName;
	/** the client sorted order true for sorted acceding false for sorted decending; */
	private boolean isAscending;

	private boolean isWithTypeDef;

	/** the result soh */
	private ObjectStateHolder result;

	/**
		 * constructor
		 * 
		 * @param viewId
		 * @param objectId
		 * @param userName
		 * @param bulkSize
		 * @param attributeName
		 * @param isAscending
		 * @param isWithTypeDef
		 */
	public ViewOperationGetUntilRootOfObjectForWeb(CmdbObjectID viewId, CmdbObjectID objectId, String userName, int bulkSize, String attributeName, boolean isAscending, boolean isWithTypeDef) {
		this.viewId = viewId;
		this.objectId = objectId;
		this.userName = userName;
		this.bulkSize = bulkSize;
		this.attributeName = attributeName;
		this.isAscending = isAscending;
		this.isWithTypeDef = isWithTypeDef;
	}

	public void executeQuery(ViewQuerySubsystemManager manager, MamResponse response) throws MamResponseException {

		try {

			ViewQueryManager viewQueryManager = manager.getViewQueryManager();

			Vector mySymbolsVec = new Vector();
			manager.getViewQueryManager()
				.findMapServerObject(objectId, viewId, 1, false, mySymbolsVec);
			// Only the first symbol found for the object in the view is used; an empty result
			// makes this get throw, and the catch below wraps it as a MamResponseException.
			DefaultMutableTreeNode mySymbol = (DefaultMutableTreeNode) mySymbolsVec.get(0);

			// mySymbolNode will be the model in the oshv that represent the object the client wants to inspect
			MapSymbolNode mySymbolNode = (MapSymbolNode) mySymbol.getUserObject();
			DefaultMutableTreeNode curSymbol = mySymbol;
			// vector that holds thw symbols
			Vector allParents = new Vector();

			// this loop will go up the tree strucrure until it finds the root symbol
			while (curSymbol.getParent() != null) {
				// Parents are collected from the direct parent upward, so index 0 is the direct
				// parent and the last index is the root.
				DefaultMutableTreeNode parent = (DefaultMutableTreeNode) curSymbol.getParent();
				MapSymbolNode node = (MapSymbolNode) parent.getUserObject();
				allParents.add(node);
				curSymbol = parent;
				if (node instanceof SymbolView) {
                    if (cat.isDebugEnabled())
					cat.debug("got the view ..");
				}
			}

			// index of the last collected parent, which is the root symbol
			int size = allParents.size() - 1;

			// the father symbol
			MapSymbolNode father = (MapSymbolNode) allParents.get(size);

			// soh of the parent which will be the root of the entire soh
			ObjectStateHolder fatherOsh = father.toOSH();
			// will be used to return the result the entire SOH
			ObjectStateHolder result = fatherOsh;
			
			// the child symbol of the current father
			MapSymbolNode son = null;
			ObjectStateHolder sonOsh = null;
            
            // travel down the tree from the root
            //  using son and father and adding it to soh model
            // until it reaches the selected object 
			for (int i = size; i > 0; i--) {
				// Walking i from size down to 1 links root to child, and each child becomes the
				// next father, so the result nests one "childs" attribute per level. With three
				// parents (size 2), this links parent 2 to parent 1, then parent 1 to parent 0.
				son = (MapSymbolNode) allParents.get(i - 1);
				sonOsh = son.toOSH();
				// alls the childs will be sohs in the childs attribute 
                // by the web gui logic 
				fatherOsh.setAttribute(new AttributeStateHolder("childs", sonOsh));
				// After the loop, son and sonOsh hold the direct parent; when size is 0 they stay
				// null and the block below is skipped.
				fatherOsh = sonOsh;
			}

			// we reached the symbol that has the selected object as child
            // so one more hop down the tree 
            if (size > 0) {
				
				// Id of the symbol that is the direct parent of the selected object
                CmdbObjectID layerFatherId = son.getSymbolId();
				
				// returns all of the symbols in the current layer the sons of the father
				Vector layerAsVector = viewQueryManager.getLayerNoTomSawyer(layerFatherId,
																			true, son.getViewId());
				// converts the layer to SOHV
				ObjectStateHolderVector layer = MapUtils.transformVectorToOSHV(layerAsVector);
                // Stays -1 if the selected symbol is not in the layer, and then -1 / bulkSize is 0
                // in Java, so the first bulk is returned.
                int index = -1;
                        
    			// do the sorting
				layer.sort(attributeName, isAscending);
                
                //looks for the index of selected object
				for (int i = 0; i < layer.size(); i++) {
                        // Layer entries are compared by CMDB object id against the selected
                        // symbol's id.
                        if ((layer.get(i).getCmdbObjectId()).equals(mySymbolNode.getSymbolId())) {
                            index = i;
                            break;
                        }
                    }

                
				// finding the bulk that houses index
                int bulkNumber = index / bulkSize;

                //finding the begining of the bulk
                int start = bulkNumber * bulkSize;
               
                // finding the end of the bulk
                int endindx = start + bulkSize;
                int layerVecSize = layer.size();
                // Clamps the last, partial page to the layer size, e.g. 25 entries with start 20
                // gives end 25.
                if (endindx >= layerVecSize) {
                    endindx = layerVecSize;
                }

                // the bulk is stored in myresult vector       
                ObjectStateHolderVector myresult = layer.subList(start, endindx);
                // the a SOH which holds information about the layer size the bulksize and the start index
                ObjectStateHolder info = viewQueryManager.getPageInfo(layerVecSize, bulkSize, start);
				
                // Order matters for the client: the page entries come first, then the optional
                // type definitions, then the page info last.
                if (isWithTypeDef) {
                    ObjectStateHolder categoryDefs = CategoryTools.getAllCategoriesTypeDefsIncludeAdmin();
    				myresult.add(categoryDefs);
                }
                
                myresult.add(info);
                // son is the father of this soh
				sonOsh.setAttribute(new AttributeStateHolder("layerChilds", myresult));
			}

			// The root OSH is returned because the whole nested chain hangs from it.
			response.addResult(RESULT_KEY, result);
			this.result = result;

		} catch (Exception e) {
			// Any failure, including an object not found or a class cast, reaches the caller as a
			// MamResponseException carrying the response id.
			throw new MamResponseException(e, response.getID());
		}
	}

	public void updateQueryWithResponse(MamResponse response) {
		// The client side reads the result back from the response under the same key the server
		// stored it with.
		result = (ObjectStateHolder) response.getResult(RESULT_KEY);
	}

	public ObjectStateHolder getResult() {
		return result;
	}

}
