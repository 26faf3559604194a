/*
 * Holds a named category's operational state, correlation state and new flag, and converts it to
 * and from an ObjectStateHolder under "mapCategory_*" attribute keys. The String constructor fills
 * the three values from ContainerData defaults. The holder constructor and getEmptyCategory leave
 * anything absent at Java's zero values instead. setValueByLocator and getValueByLocator let
 * callers reach a value by an integer locator constant rather than by accessor, parsing from and
 * formatting to strings.
 */
package dortanor.common.system.types.mapsymbols;

import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.events.ContainerData;

import java.io.Serializable;

import org.apache.log4j.Category;

public class MapCategory implements Serializable {

	protected static Category cat = Category.getInstance(MapCategory.class.getName());

	public static final boolean IS_NEW_TRUE = true;
	public static final boolean IS_NEW_FALSE = false;
	/**
	 * Locator indexes accepted by setValueByLocator and getValueByLocator; any other index makes
	 * both return null.
	 */
	public static final int CATEGORY_OPERSATE = 1;
	public static final int CATEGORY_CORRSATE = 2;
	public static final int CATEGORY_ISNEW = 3;

	String name;
	int operState;
	int corrState;
	boolean isNew;

	private MapCategory() {

	}

	/**
	 * Copies all four fields, so the copy's values can be changed without touching the source.
	 */
	public MapCategory(MapCategory category) {
		name = category.name;
		operState = category.operState;
		corrState = category.corrState;
		isNew = category.isNew;
	}

	public MapCategory(String name) {
		this();
		this.name = name;
		setToDefaults();
	}

	public void setToDefaults() {
		setOperStateToDefault();
		setCorrStateToDefault();
		setIsNewToDefault();
	}

	public void setOperStateToDefault() {
		operState = ContainerData.DEFAULT_STATE;
	}

	public void setCorrStateToDefault() {
		corrState = ContainerData.DEFAULT_STATE;
	}

	public void setIsNewToDefault() {
		isNew = ContainerData.DEFAULT_IS_NEW;
	}

	/**
	 * Skips setToDefaults, so both states are 0 and isNew is false rather than the ContainerData
	 * defaults.
	 */
	public static MapCategory getEmptyCategory(String name) {
		MapCategory map = new MapCategory();
		map.setName(name);
		return map;
	}

	/**
	 * Each value is read only when its attribute and value are non-null, so missing ones keep Java
	 * defaults (null, 0, false), and a missing name is only logged. All reads share one try, so a
	 * DortanorIllegalParameterException from one getter leaves the later fields unread.
	 */
	public MapCategory(ObjectStateHolder osh) {

		AttributeStateHolder attrName = osh.getAttribute("mapCategory_name");
		AttributeStateHolder attrOper = osh.getAttribute("mapCategory_operState");
		AttributeStateHolder attrCorr = osh.getAttribute("mapCategory_corrState");
		AttributeStateHolder attrNew = osh.getAttribute("mapCategory_isNew");

		try {
			if (attrName != null && attrName.getValue() != null) {
				this.name = attrName.getStringValue();
			} else
				cat.error("MapCategory missing key attribute name !! " + osh);

			if (attrOper != null && attrOper.getValue() != null)
				this.operState = attrOper.getIntegerValue();

			if (attrCorr != null && attrCorr.getValue() != null)
				this.corrState = attrCorr.getIntegerValue();

			if (attrNew != null && attrNew.getValue() != null)
				this.isNew = attrNew.getBooleanValue();

		} catch (DortanorIllegalParameterException e) {
			cat.error("MapCategory ", e);
		}
	}

	/**
	 * Writes the same keys the holder constructor reads, so a category survives a round trip; the
	 * name attribute is omitted when null, while the other three are always written.
	 */
	public ObjectStateHolder toObjectStateHolder() {
		ObjectStateHolder osh = new ObjectStateHolder("mapCategory", 7);
		try {
			if (name != null) {
				osh.setAttribute(new AttributeStateHolder("mapCategory_name", name));
			}
			osh.setAttribute(new AttributeStateHolder("mapCategory_operState", new Integer(operState)));
			osh.setAttribute(new AttributeStateHolder("mapCategory_corrState", new Integer(corrState)));
			osh.setAttribute(new AttributeStateHolder("mapCategory_isNew", Boolean.valueOf(isNew)));
		} catch (DortanorIllegalParameterException e) {
			cat.error("ObjectStateHolder failed ", e);
		}
		return osh;
	}

	public String getName() {
		return name;
	}

	public void setName(String categoryName) {
		this.name = categoryName;
	}

	public int getOperState() {
		return operState;
	}

	public void setOperState(int openState) {
		this.operState = openState;
	}

	public int getCorrState() {
		return corrState;
	}

	public void setCorrState(int corrState) {
		this.corrState = corrState;
	}

	public boolean isNew() {
		return isNew;
	}

	public void setNew(boolean aNew) {
		this.isNew = aNew;
	}

	/**
	 * Returns the previous value boxed as Integer or Boolean, or null for an unknown index.
	 * Integer.parseInt throws NumberFormatException for non-numeric text, which is not caught
	 * here. Boolean.valueOf gives true only for "true", ignoring case, so "yes" sets false.
	 * Example: with operState 2, setValueByLocator(1, "5") sets 5 and returns 2.
	 */
	public Object setValueByLocator(int locatorIndex, String valueToSet) {

		if (cat.isDebugEnabled())
			cat.debug("setValueByLocator locatorIndex " + locatorIndex + " valueToSet " + valueToSet);
		switch (locatorIndex) {
		case CATEGORY_OPERSATE:
			int lastoper = getOperState();
			setOperState(Integer.parseInt(valueToSet));
			return new Integer(lastoper);
		case CATEGORY_CORRSATE:
			int lastcorr = getCorrState();
			setCorrState(Integer.parseInt(valueToSet));
			return new Integer(lastcorr);
		case CATEGORY_ISNEW: {
			boolean lastnew = isNew();
			setNew(Boolean.valueOf(valueToSet).booleanValue());
			return Boolean.valueOf(lastnew);
		}
		default:
			break;

		}
		return null;
	}

	/**
	 * Mirror of setValueByLocator: formats the current value with String.valueOf, e.g. "true" for
	 * isNew or "5" for operState.
	 */
	public String getValueByLocator(int locatorIndex) {
		if (cat.isDebugEnabled())
			cat.debug("getValueByLocator locatorIndex " + locatorIndex);
		switch (locatorIndex) {
		case CATEGORY_OPERSATE:
			int lastoper = getOperState();
			return String.valueOf(lastoper);
		case CATEGORY_CORRSATE:
			int lastcorr = getCorrState();
			return String.valueOf(lastcorr);
		case CATEGORY_ISNEW: {
			boolean lastnew = isNew();
			return String.valueOf(lastnew);
		}
		default:
			break;

		}
		return null;
	}

	public String toString() {
		return new StringBuffer().append("[ MapCategory name=").append(name).append(" operState=").append(operState)
				.append(" corrState=").append(corrState).append(" isNew=").append(isNew).append(" ]").toString();
	}

};
