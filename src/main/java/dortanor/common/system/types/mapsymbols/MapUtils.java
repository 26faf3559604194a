/*
 * Converts a Vector of symbol layers and symbols, bare or wrapped in Swing tree nodes, into an
 * ObjectStateHolderVector that keeps the input order.
 */
package dortanor.common.system.types.mapsymbols;

import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;

import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

public class MapUtils {

	/**
	 * transform vector of SymbolBase or SymbolLayer to ObjectStateHolderVector
	 */
	public static ObjectStateHolderVector transformVectorToOSHV(Vector vec) {

		ObjectStateHolderVector res = new ObjectStateHolderVector();

		for (int i = 0; i < vec.size(); i++) {
			Object o = vec.get(i);
			// Tree nodes are unwrapped to their user object before the type test.
			if (o instanceof DefaultMutableTreeNode)
				o = ((DefaultMutableTreeNode) o).getUserObject();

			ObjectStateHolder cur;
			if (o instanceof SymbolLayer) {
				cur = ((SymbolLayer) o).toOSH();
			} else {
				cur = ((SymbolBase) o).toOSH();
			}

			res.add(cur);

		}

		return res;

	}

}
