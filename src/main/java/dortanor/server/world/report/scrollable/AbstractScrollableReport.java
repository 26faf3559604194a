/*
 * Base for scrollable reports. generateReport asks a ReportGenerator for the full result and hands
 * it to the subclass's storeReport, whose descriptor is later passed to the navigation calls.
 * getAsLines and handleVector flatten a tree of ObjectStateHolders into one ordered list, tagging
 * each node with its depth. hasNext and hasPrevious simply ask the descriptor, and the remaining
 * navigation is left to subclasses.
 */
package dortanor.server.world.report.scrollable;

import dortanor.common.system.exceptions.DortanorDataException;
import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.server.utils.web.ScrollableReportDescriptor;

import java.util.Iterator;

import org.apache.log4j.Category;

public abstract class AbstractScrollableReport implements ScrollableReport {

	/**
	 * Attribute name under which getAsLines stores a node's depth.
	 */
	private static final String LEVEL = "level__";
	static Category cat = Category.getInstance((AbstractScrollableReport.abstractScrollableReportClass == null ? (AbstractScrollableReport.abstractScrollableReportClass = loadClass("dortanor.server.world.report.scrollable.AbstractScrollableReport")) : AbstractScrollableReport.abstractScrollableReportClass)
			.getName());
	protected static final int ROOT=1;

	
	
	
	
	public ScrollableReportDescriptor generateReport(String sessionId, int size,
			ReportGenerator generator, ReportDefinition def)
			throws DortanorIllegalParameterException, DortanorDataException,
			DortanorException {
		cat.debug("going to create report : " + def);
		ObjectStateHolderVector report = generator.generateReport(def);
		cat.debug("creating chunks size: " + size +  " sessionid:" + sessionId);
		ScrollableReportDescriptor des = storeReport(report, size, sessionId);
		return des;
	}





	protected ObjectStateHolderVector getAsLines(ObjectStateHolderVector v,
			ObjectStateHolder osh, int level,int isRoot)
			throws DortanorIllegalParameterException {
	    boolean isLogicGroup="logicGroup".equals(osh.getObjectClass());
	    
	    // Nodes of class logicGroup are not added to the list. Lowering level below makes their
	    // children appear at the depth the group itself would have had.
	    if(!isLogicGroup){
		    // Each emitted node gets its depth as an Integer attribute and the isRoot flag as its
		    // subsystem value before its children are examined.
		    osh.setAttribute(new AttributeStateHolder(LEVEL,
				new Integer(level)));
		    osh.setSubSystem(isRoot);
	    v.add(osh);
	    }
	    
	    level=isLogicGroup?level-1:level;
		Iterator iter = osh.getAttributeAll().iterator();

		while (iter.hasNext()) {
			AttributeStateHolder attr = (AttributeStateHolder) iter.next();
			Object val = attr.getValue();
			// A nested holder is removed through the iterator, and the parent's subsystem is set
			// to 1 because it has children. The child is then flattened right after the parent at
			// level + 1, so for example A at level 0 holding B gives [A(0), B(1)].
			if (val != null && val instanceof ObjectStateHolder) {
				osh.setSubSystem(1);
				iter.remove();
				ObjectStateHolder o = (ObjectStateHolder) val;

				v = getAsLines(v, (ObjectStateHolder) val, level + 1,1);
			} else if (val != null
					&& val instanceof ObjectStateHolderVector) {
				iter.remove();
				osh.setSubSystem(1);
				// Vector values are expanded element by element at level + 1 through handleVector.
				v = handleVector(v, level, (ObjectStateHolderVector) val);

			}

		}
		return v;
	}






	/**
	 * Flattens every element of a vector attribute into v in turn, each as a child of the node
	 * that held the vector.
	 */
	private ObjectStateHolderVector handleVector(ObjectStateHolderVector v,
			int level, ObjectStateHolderVector value)
			throws DortanorIllegalParameterException {

		int root=1;
			// Elements are visited from first to last, so they are added to v in order.
			for (int i = 0; i < value.size(); i++) {
				v = getAsLines(v, value.get(i), level + 1, root);
				// Clears root after the first element, so only the first element of the vector is
				// flagged with 1.
				root&=0;
			}
		
		value = null;
		return v;
	}
	
	
	
	
	/**
	 * Subclasses persist the generated report for the given session and return the descriptor that
	 * later navigation calls receive.
	 */
	protected abstract ScrollableReportDescriptor storeReport(ObjectStateHolderVector report, int size,String sessionId) throws DortanorDataException, DortanorIllegalParameterException;
	


	public boolean hasNext(ScrollableReportDescriptor state) {
		return state.hasNext();
	}
	public boolean hasPrevious(ScrollableReportDescriptor state) {
		return state.hasPrevious();
	}
	
	static Class abstractScrollableReportClass;
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
