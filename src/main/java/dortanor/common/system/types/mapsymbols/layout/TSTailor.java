/*
 * Represents one tailoring entry made of a map key, a name key, a string value and an integer
 * identifier. The entry is copied to and from an ObjectStateHolder of class tailor, and to and
 * from a CMDB graph holding a single tailor object. LayerLayout builds these entries from child
 * graph iterators and links each entry's graph under its own layout object. The holder constructor
 * is strict and throws on the first missing attribute. The graph constructor is lenient and leaves
 * empty properties at null or -1.
 */
package dortanor.common.system.types.mapsymbols.layout;

import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.events.EventContainerId;

import com.mercury.topaz.cmdb.shared.classmodel.CmdbClassModel;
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

import org.apache.log4j.Category;

public class TSTailor implements Serializable {

	// attributes names
	private static String CLASS_TAILOR = "tailor";

	/**
	 * Keys are built by prefixing the class name, so ATTR_MAPKEY is "tailor_mapKey". The holder
	 * form and the graph form use the same four keys.
	 */
	private static String ATTR_MAPKEY = CLASS_TAILOR + "_mapKey";

	private static String ATTR_NAMEKEY = CLASS_TAILOR + "_nameKey";

	private static String ATTR_VALUE = CLASS_TAILOR + "_value";

	private static String ATTR_IDENTIFIER = CLASS_TAILOR + "_identifier";

	static Category cat = Category.getInstance(TSTailor.tsTailorClass == null ? (tsTailorClass = classForName("dortanor.common.system.types.mapsymbols.layout.TSTailor"))
			.getName()
			: TSTailor.tsTailorClass.getName());

	/**
	 * Only the holder constructor sets this, and it also uses it in its error messages. The other
	 * constructors leave it unknown, and neither toObjectStateHolder nor toCmdbGraph writes it.
	 */
	private EventContainerId ID = EventContainerId.OBJET_ID_UKNKOWN;

	public static final int INT_PROP = 0;

	public static final int DOUBLE_PROP = 1;

	public static final int BOOLEAN_PROP = 2;

	private String mapKey;

	private String nameKey;

	private String value;

	/**
	 * -1 marks an identifier that was never read. It remains -1 when the graph property is empty.
	 */
	private int identifier = -1;

	public TSTailor(String mapKey, String nameKey, String value, int identifier) {
		this.mapKey = mapKey;
		this.nameKey = nameKey;
		this.value = value;
		this.identifier = identifier;
	} // end constructor

	/**
	 * @throws DortanorIllegalParameterException
	 */
	public TSTailor(ObjectStateHolder tailorSH) throws DortanorIllegalParameterException {
		// The ID is restored first so that every exception below can include it.
		ID = EventContainerId.Factory.restoreId(tailorSH);
		AttributeStateHolder mapKeyAtt = tailorSH.getAttribute(ATTR_MAPKEY);
		// Attributes are checked in the order mapKey, nameKey, value, identifier, and the first
		// one that is absent or null throws with its key and the ID. For example, a holder without
		// tailor_value sets mapKey and nameKey, then throws "TSTailor tailor_value attribute is
		// missing! " followed by the ID.
		if (mapKeyAtt != null && mapKeyAtt.getValue() != null) {
			mapKey = mapKeyAtt.getStringValue();
			AttributeStateHolder nameKeyAtt = tailorSH.getAttribute(ATTR_NAMEKEY);
			if (nameKeyAtt != null && nameKeyAtt.getValue() != null) {
				nameKey = nameKeyAtt.getStringValue();
				AttributeStateHolder valueAtt = tailorSH.getAttribute(ATTR_VALUE);
				if (valueAtt != null && valueAtt.getValue() != null) {
					value = valueAtt.getStringValue();
					AttributeStateHolder identifierAtt = tailorSH.getAttribute(ATTR_IDENTIFIER);
					if (identifierAtt != null && identifierAtt.getValue() != null) {
						identifier = identifierAtt.getIntegerValue();
					} else // end nested if
						throw new DortanorIllegalParameterException("TSTailor " + ATTR_IDENTIFIER
								+ " attribute is missing! " + ID);
				} else // end nested if
					throw new DortanorIllegalParameterException("TSTailor " + ATTR_VALUE
							+ " attribute is missing! " + ID);
			} else // end if
				throw new DortanorIllegalParameterException("TSTailor " + ATTR_NAMEKEY
						+ " attribute is missing! " + ID);
		} else // end if
			throw new DortanorIllegalParameterException("TSTailor " + ATTR_MAPKEY
					+ " attribute is missing! " + ID);
	}

	/**
	 * If setting any attribute throws, this returns null rather than a partial holder, so callers
	 * must check for null.
	 */
	public ObjectStateHolder toObjectStateHolder() {
		try {
			ObjectStateHolder tsTailorSH = new ObjectStateHolder(CLASS_TAILOR, 7);

			tsTailorSH.setAttribute(new AttributeStateHolder(ATTR_MAPKEY, mapKey));
			tsTailorSH.setAttribute(new AttributeStateHolder(ATTR_NAMEKEY, nameKey));
			tsTailorSH.setAttribute(new AttributeStateHolder(ATTR_VALUE, value));
			tsTailorSH.setAttribute(new AttributeStateHolder(ATTR_IDENTIFIER, new Integer(identifier)));

			return tsTailorSH;
		} catch (Exception e) {
			cat.error("Error converting to OSH (TSTailor object)", e);
		}
		return null;
	}

	/**
	 * The graph contains only this tailor object; LayerLayout links its layout object to this
	 * graph's root with container_f.
	 */
	public CmdbGraph toCmdbGraph(CmdbClassModel schema) {
		ModifiableCMDBGraph cmdbGraph = CmdbGraphFactory.createModifiableCMDBGraph();

		CmdbProperties cmdbProperties = CmdbPropertyFactory.createProperties();
		DataFactory dataFactory = DataFactoryCreator.create(schema);
		CmdbProperty cmdbProperty = CmdbPropertyFactory.createProperty(ATTR_MAPKEY, mapKey);
		cmdbProperties.add(cmdbProperty);
		cmdbProperty = CmdbPropertyFactory.createProperty(ATTR_NAMEKEY, nameKey);
		cmdbProperties.add(cmdbProperty);
		cmdbProperty = CmdbPropertyFactory.createProperty(ATTR_VALUE, value);
		cmdbProperties.add(cmdbProperty);
		cmdbProperty = CmdbPropertyFactory.createProperty(ATTR_IDENTIFIER, new Integer(identifier));
		cmdbProperties.add(cmdbProperty);
		CmdbObject guiRule = dataFactory.createObject(CLASS_TAILOR, cmdbProperties);
		cmdbGraph.addObject(guiRule);
		return cmdbGraph;
	}

	/**
	 * @param cmdbGraphIterator
	 */
	public TSTailor(CmdbGraphIterator cmdbGraphIterator) {
		// Reads the four properties of the iterator's current object. All four must exist, because
		// they are used without a null test; an empty one leaves its field null or -1. Children of
		// the current object are not visited.
		CmdbObject tailor = cmdbGraphIterator.getCurrentObject();
		CmdbProperty propertykey = tailor.getProperty(ATTR_MAPKEY);
		CmdbProperty propertyname = tailor.getProperty(ATTR_NAMEKEY);
		CmdbProperty propertyvalue = tailor.getProperty(ATTR_VALUE);
		CmdbProperty propertyidentifier = tailor.getProperty(ATTR_IDENTIFIER);
		if (!propertykey.isValueEmpty()) {
			mapKey = (String) propertykey.getValue();
		}
		if (!propertyname.isValueEmpty()) {
			nameKey = (String) propertyname.getValue();
		}
		if (!propertyvalue.isValueEmpty()) {
			value = (String) propertyvalue.getValue();
		}
		if (!propertyidentifier.isValueEmpty()) {
			// The stored value must be an Integer, which is how toCmdbGraph writes it; any other
			// type throws ClassCastException.
			identifier = ((java.lang.Integer) propertyidentifier.getValue()).intValue();
		}

	}

	public String getMapKey() {
		return this.mapKey;
	}

	public String getNameKey() {
		return this.nameKey;
	}

	public String getValue() {
		return this.value;
	}

	public int getIdentifier() {
		return this.identifier;
	}
	/**
	 * This field has no initializer, so the value stored by the cat initializer above stays in
	 * place.
	 */
	static Class tsTailorClass;

	/**
	 * Converts the checked ClassNotFoundException into an unchecked NoClassDefFoundError, which
	 * the static cat initializer can propagate.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
