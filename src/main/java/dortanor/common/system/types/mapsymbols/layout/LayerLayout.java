/*
 * Holds a map layer's layout settings (a current layout number, a maximum label size, an optional
 * logical id and a vector of TSTailor entries) and converts them to and from two stored forms. One
 * form is an ObjectStateHolder with layerproperties_ attributes. The other is a CMDB graph with
 * one layerproperties object, linked by container_f to one child graph per tailor. Each
 * constructor reads back what the matching to-method writes. Read failures are logged, and the
 * affected fields keep their defaults.
 */
package dortanor.common.system.types.mapsymbols.layout;

import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;

import com.mercury.topaz.cmdb.shared.classmodel.CmdbClassModel;
import com.mercury.topaz.cmdb.shared.classmodel.type.simple.CmdbSimpleTypes;
import com.mercury.topaz.cmdb.shared.classmodel.util.DataFactory;
import com.mercury.topaz.cmdb.shared.classmodel.util.DataFactoryCreator;
import com.mercury.topaz.cmdb.shared.model.graph.CmdbGraph;
import com.mercury.topaz.cmdb.shared.model.graph.ModifiableCMDBGraph;
import com.mercury.topaz.cmdb.shared.model.graph.impl.CmdbGraphFactory;
import com.mercury.topaz.cmdb.shared.model.graph.iterator.CmdbGraphIterator;
import com.mercury.topaz.cmdb.shared.model.object.CmdbObject;
import com.mercury.topaz.cmdb.shared.model.property.CmdbProperties;
import com.mercury.topaz.cmdb.shared.model.property.CmdbProperty;
import com.mercury.topaz.cmdb.shared.model.property.impl.CmdbPropertyFactory;

import java.io.Serializable;
import java.util.Iterator;

import org.apache.log4j.Category;

public class LayerLayout implements Serializable {
	static Category cat = Category.getInstance(LayerLayout.layerLayoutClass == null ? (layerLayoutClass = classForName("dortanor.common.system.types.mapsymbols.layout.LayerLayout"))
			.getName()
			: LayerLayout.layerLayoutClass.getName());

	/**
	 * Null until it is set by a constructor or by setTailor. toCmdbGraph, toObjectStateHolder and
	 * equals all treat null as having no tailors.
	 */
	private TSTailorVector tailor;

	private int currentLayout;

	private int maxLabelSize;

	/**
	 * Both conversions write the logical id, but equals does not compare it, so layouts that
	 * differ only here count as equal.
	 */
	private String logicalid = null;

	private String getLogicalid() {
		return logicalid;
	}

	private void setLogicalid(String logicalid) {
		this.logicalid = logicalid;
	}

	public LayerLayout() {
	}

	public LayerLayout(String logicalid) {
		this.logicalid = logicalid;
	}

	public LayerLayout(TSTailorVector tailorProperties) {
		this.tailor = tailorProperties;
	}

	public LayerLayout(TSTailorVector tailorProperties, int currentLayout) {
		this.tailor = tailorProperties;
		this.currentLayout = currentLayout;
	}

	public int getCurrentLayout() {
		return currentLayout;
	}

	public void setCurrentLayout(int currentLayout) {
		this.currentLayout = currentLayout;
	}

	public void setTailor(TSTailorVector tailor) {
		this.tailor = tailor;
	}

	public TSTailorVector getTailor() {

		return tailor;
	}

	/**
	 * Each of the four attributes is read only when it exists and has a non-null value; anything
	 * absent keeps its default of 0 or null. Each scalar read has its own catch, so one unreadable
	 * value does not stop the rest. The outer catch handles a failed lookup or a failed
	 * tailor-vector build; fields already set by then keep their values.
	 */
	public LayerLayout(ObjectStateHolder osh) {
		try {
			AttributeStateHolder tailorAttr = osh.getAttribute("layerproperties_tailordata");
			AttributeStateHolder curLayoutAttr = osh.getAttribute("layerproperties_currentlayout");
			AttributeStateHolder labelSizetAttr = osh.getAttribute("layerproperties_labelmaxsize");
			AttributeStateHolder logicalidtAttr = osh.getAttribute("layerproperties_logicalId");
			if ((tailorAttr != null) && (tailorAttr.getValue() != null))
			{
				// The value must be an ObjectStateHolderVector; any other type raises a
				// ClassCastException that none of these catches handle.
				ObjectStateHolderVector tailordata = (ObjectStateHolderVector) tailorAttr.getValue();
				tailor = new TSTailorVector(tailordata);
			}
			if ((logicalidtAttr != null) && (logicalidtAttr.getValue() != null)) {
				try {
					logicalid = logicalidtAttr.getStringValue();
				} catch (DortanorIllegalParameterException e) {
					cat.error("cant set logical id of layerproperties ", e);
				}
			}
			if ((curLayoutAttr != null) && (curLayoutAttr.getValue() != null)) {
				try {
					currentLayout = curLayoutAttr.getIntegerValue();
				} catch (DortanorIllegalParameterException ex) {
					// Unlike the other two fields, a bad layout number is logged only when debug
					// output is enabled.
					if (cat.isDebugEnabled()) {
						cat.debug("LayerLayout cant update currentLayout ", ex);
					}
				}
			}
			if ((labelSizetAttr != null) && (labelSizetAttr.getValue() != null)) {
				try {
					maxLabelSize = labelSizetAttr.getIntegerValue();
				} catch (DortanorIllegalParameterException e) {
					cat.error("cant get label size !! ", e);
				}
			}
		} catch (DortanorIllegalParameterException e) {
			cat.error("LayerLayout failed ", e);
		} // end catch

	}

	/**
	 * The iterator must be positioned on a layerproperties object, as written by toCmdbGraph. All
	 * three scalar properties must exist on that object, because their emptiness is checked
	 * without a null test. An empty property leaves its field at the default. Each child of the
	 * current object becomes one TSTailor, appended in iteration order.
	 */
	public LayerLayout(CmdbGraphIterator cmdbGraphIterator) {
		CmdbObject layout = cmdbGraphIterator.getCurrentObject();
		CmdbProperty propertycur = layout.getProperty("layerproperties_currentlayout");
		CmdbProperty propertysize = layout.getProperty("layerproperties_labelmaxsize");
		CmdbProperty propertylogical = layout.getProperty("layerproperties_logicalId");
		if (!propertycur.isValueEmpty()) {
			// This is an unboxing cast, so the stored value must be an Integer.
			currentLayout = (java.lang.Integer) propertycur.getValue();
		}
		if (!propertysize.isValueEmpty()) {
			maxLabelSize = (java.lang.Integer) propertysize.getValue();
		}
		if (!propertylogical.isValueEmpty()) {
			logicalid = (java.lang.String) propertylogical.getValue();
		}
		while (cmdbGraphIterator.hasNextChild()) {
			TSTailor cur = new TSTailor(cmdbGraphIterator.nextChildIterator());
			// The vector is created lazily, so a graph with no children leaves tailor null, just
			// as a layout written with no tailors had.
			if (tailor == null)
				tailor = new TSTailorVector(new java.util.Vector());
			tailor.getTSTailorVec().add(cur);
		}

	}

	public CmdbGraph toCmdbGraph(CmdbClassModel schema) {
		ModifiableCMDBGraph cmdbGraph = CmdbGraphFactory.createModifiableCMDBGraph();

		CmdbProperties cmdbProperties = CmdbPropertyFactory.createProperties();
		DataFactory dataFactory = DataFactoryCreator.create(schema);
		CmdbProperty cmdbProperty = CmdbPropertyFactory.createProperty("layerproperties_currentlayout",
				new Integer(currentLayout));
		cmdbProperties.add(cmdbProperty);
		cmdbProperty = CmdbPropertyFactory.createProperty("layerproperties_labelmaxsize", new Integer(maxLabelSize));
		cmdbProperties.add(cmdbProperty);

		// A null logical id is written as an empty string-typed property, so the property always
		// exists; the graph constructor depends on that when it reads it back.
		cmdbProperty = logicalid != null ? CmdbPropertyFactory.createProperty("layerproperties_logicalId", logicalid)
				: CmdbPropertyFactory.createEmptyProperty("layerproperties_logicalId", CmdbSimpleTypes.CmdbString);
		cmdbProperties.add(cmdbProperty);

		CmdbObject layout = dataFactory.createObject("layerproperties", cmdbProperties);
		cmdbGraph.addObject(layout);
		// Each tailor is converted to its own graph and linked by "container_f" from the layout's
		// id to that graph's root. The tailor graphs and their links are added to the returned
		// graph.
		if (tailor != null) {
			for (int i = 0; i < tailor.getTSTailorVec().size(); i++) {
				TSTailor current = (TSTailor) tailor.getTSTailorVec().get(i);
				CmdbGraph cur = current.toCmdbGraph(schema);
				cmdbGraph.addGraph(cur);
				cmdbGraph.addLink(dataFactory.createLink("container_f", layout.getID(), cur.getRoot().getID()));
			}
		}
		return cmdbGraph;
	}

	/**
	 * Tailor data and the logical id are added only when they are non-null, so the holder
	 * constructor restores them as null. If setting an attribute fails, the error is logged and
	 * the partly filled holder is still returned.
	 */
	public ObjectStateHolder toObjectStateHolder() {
		ObjectStateHolder osh = new ObjectStateHolder("layerproperties", 7);
		try {
			if (tailor != null) {
				osh.setAttribute(new AttributeStateHolder("layerproperties_tailordata", tailor.toOSHV()));
			}
			osh.setAttribute(new AttributeStateHolder("layerproperties_currentlayout", new Integer(currentLayout), 0));
			osh.setAttribute(new AttributeStateHolder("layerproperties_labelmaxsize", new Integer(maxLabelSize), 0));
			if (logicalid != null)
				osh.setAttribute(new AttributeStateHolder("layerproperties_logicalId", logicalid));
		} catch (DortanorIllegalParameterException e) {
			cat.error("toObjectStateHolder failed ", e);
		}
		return osh;
	}

	/**
	 * Returns true when this layout equals a fresh no-argument instance: currentLayout and
	 * maxLabelSize are both 0 and there is no tailor vector, whatever the logical id.
	 */
	public boolean isDefault() {
		return new LayerLayout().equals(this);
	}

	public int getMaxLabelSize() {
		return maxLabelSize;
	}

	public void setMaxLabelSize(int maxLabelSize) {
		this.maxLabelSize = maxLabelSize;
	}

	/**
	 * Two null tailor vectors count as equal; a non-null one is compared with
	 * TSTailorVector.equals.
	 */
	public boolean equals(Object o) {
		if (o == null || !(o instanceof LayerLayout))
			return false;
		LayerLayout l = (LayerLayout) o;
		return l.getCurrentLayout() == this.getCurrentLayout()
				&& l.getMaxLabelSize() == this.getMaxLabelSize()
				&& (l.getTailor() == null ? this.getTailor() == null : l.getTailor().equals(this.getTailor()));
	}

	private Iterator getTailorsJavaIterator() {
		return tailor.getTSTailorVec().iterator();
	}

	private void addXMLObject(Object object) {
		if (tailor == null)
			tailor = new TSTailorVector();

	}
	/**
	 * This field has no initializer. The cat initializer above runs first and stores the class
	 * here; an explicit "= null" would run afterwards and clear it.
	 */
	static Class layerLayoutClass;

	/**
	 * Converts the checked ClassNotFoundException into an unchecked NoClassDefFoundError, which a
	 * static field initializer is allowed to throw.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
