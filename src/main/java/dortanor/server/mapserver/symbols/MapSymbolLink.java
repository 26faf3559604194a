/*
 * Builds a map link symbol from a CMDB link and writes it back out as an ObjectStateHolder, a
 * grouping CmdbLink or XML. The full constructor copies the ends, parent, view id and pql group,
 * then calls createLinkCategories before setCategoriesStates, so the state rule and category base
 * are set up before property values are written through the view's attribute locators. After that
 * it fills the label, shape, admin state, end labels, brother value and direction flag from link
 * properties. toOSH recalculates the gui states from the stored state rule before writing the
 * link-specific attributes.
 */
package dortanor.server.mapserver.symbols;

import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.events.ContainerData;
import dortanor.common.system.types.mapsymbols.GuiStateRule;
import dortanor.common.system.types.mapsymbols.MapCategoryAttributeLocator;
import dortanor.common.system.types.mapsymbols.SymbolLink;
import dortanor.common.utils.tools.IconFunctionUtil;
import dortanor.common.utils.xml.XmlHelper;
import dortanor.server.mapserver.view.MapView;
import dortanor.server.utils.LabelFunction;

import com.mercury.topaz.cmdb.shared.classmodel.CmdbClassModel;
import com.mercury.topaz.cmdb.shared.model.link.CmdbLink;
import com.mercury.topaz.cmdb.shared.model.link.id.CmdbLinkID;
import com.mercury.topaz.cmdb.shared.model.link.impl.CmdbLinkFactory;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;
import com.mercury.topaz.cmdb.shared.model.property.CmdbProperties;
import com.mercury.topaz.cmdb.shared.model.property.CmdbProperty;
import com.mercury.topaz.cmdb.shared.model.property.impl.CmdbPropertyFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.id.PatternElementNumber;
import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIterator;

import java.util.HashSet;

/**
 * this class represent the hierarchichal connections of the map
 */
public class MapSymbolLink extends SymbolLink implements IMapSymbol {
    /**
     * Sentinel brother value: isLinkBrother treats any other value as a brother link.
     */
    public static int LINK_NO_BROTHER = -10;

    /**
     * Starts at the sentinel and changes only through the maplink_brothers property in the full
     * constructor, through setBrother, or through the copy constructor; toOSH always writes it.
     */
    int isBrother = LINK_NO_BROTHER;

    String groupKey;

    String viewName;

    /**
     * Written to the holder as "oldContainer" only when not null.
     */
    CmdbObjectID oldParentId = null;

    /**
     * Set by createLinkCategories and shared by the copy constructor; when it is null, toOSH logs
     * an error and skips calcGuiStates.
     */
    protected GuiStateRule staterule = null;

    /**
     * Written by toOSH as the "type" attribute; the copy constructor does not copy it, so copies
     * start again at -100.
     */
    protected int tempType = -100;

    /**
     * Fills only ids, ends, class name, labels and shape; no view or categories are used, so
     * staterule stays null here.
     */
    public MapSymbolLink(CmdbLink link, CmdbClassModel clm) {
        super(link.getID());

        // from super class
        setLinkId(link.getID());
        setEnd1(link.getEnd1());
        setEnd2(link.getEnd2());

        // from super class
        this.className = link.getType();

        // set label
        String labelf = LabelFunction.getLabel(link, clm);
        // When LabelFunction gives no label, the center label falls back to the link's class name.
        if (labelf != null) {
            this.labelCenter = labelf.intern();
        } else {
            this.labelCenter = this.className;
        }

        CmdbProperty linkLabelEnd1;
        CmdbProperty linkLabelEnd2;

        linkLabelEnd1 = link.getProperty("maplink_labelEnd1");
        linkLabelEnd2 = link.getProperty("maplink_labelEnd2");

        // Only non-empty properties override, with end 1 going to the bottom label and end 2 to
        // the top label; toXmlString writes them back under the same property keys.
        if (linkLabelEnd1 != null && !linkLabelEnd1.isValueEmpty())
            this.labelBottom = (String) linkLabelEnd1.getValue();

        if (linkLabelEnd2 != null && !linkLabelEnd2.isValueEmpty())
            this.labelTop = (String) linkLabelEnd2.getValue();

        this.shape = dortanor.common.utils.tools.IconFunctionUtil.getShape(link, clm);
    }

    public MapSymbolLink(CmdbLinkID symbolId) {
        super(symbolId);
    }

    /**
     * Copies the base symbol plus brother value, group key, view name and state rule; oldParentId
     * and tempType keep their defaults (null and -100).
     */
    public MapSymbolLink(MapSymbolLink link) {
        super(link);
        this.isBrother = link.isBrother;
        this.groupKey = link.groupKey;
        this.viewName = link.viewName;
        this.staterule = link.staterule;
    }

    public MapSymbolLink(ObjectStateHolder osh) {
        super(osh);
    }

    /**
     * Any exception in the body, including a ClassCastException from a property of the wrong type,
     * is wrapped in a DortanorException.
     */
    public MapSymbolLink(MapView view, CmdbLink obj, PatternElementNumber pqlId,
            CmdbObjectID parent, CmdbObjectID end1, CmdbObjectID end2, CmdbLinkID linkId, CmdbClassModel cmdbClassModel) throws DortanorException {
        super(linkId);

        // Any failure while filling the symbol is thrown as a DortanorException, so no partly
        // filled symbol is returned.
        try {
            this.className = obj.getType();
            this.setLinkId(obj.getID());

            this.end1 = end1;
            this.end2 = end2;
            if (view != null)
                this.viewId = view.getId();

            this.parentId = parent;

            // ackMapping stays 0 and the label stays the class name unless a pql id is given; the
            // mapping is read from the view only when the view is also present.
            int ackMapping = 0;
            String labelf = this.className;
            if (pqlId != null) {
                this.pqlId = pqlId.getNumber();

                if (view != null)
                    ackMapping = view.getAckStatusMapping(this.pqlId);

                labelf = LabelFunction.getLabel(obj, cmdbClassModel);
            }

            // Add categories to symbol
            this.createLinkCategories(view);

            // set alarm color for node
            this.setCategoriesStates(obj, view, ackMapping, null);

            // Unlike the first constructor, a null label from LabelFunction leaves labelCenter
            // null, so toXmlString then omits mapnode_label.
            if (labelf != null) {
                this.labelCenter = labelf.intern();
            } else {
                this.labelCenter = labelf;
            }

            // set shape
            this.shape = dortanor.common.utils.tools.IconFunctionUtil.getShape(obj, cmdbClassModel);

            CmdbProperty adminAttr;
            CmdbProperty notDirectedAttr;
            CmdbProperty linkLabelEnd1;
            CmdbProperty linkLabelEnd2;
            CmdbProperty brothersAttr;

            // The value is cast to Integer, so a value of another type ends the constructor
            // through the wrapping catch.
            adminAttr = obj.getProperty("data_adminstate");
            if (adminAttr != null && !adminAttr.isValueEmpty())
                this.adminState = (Integer) adminAttr.getValue();

            linkLabelEnd1 = obj.getProperty("maplink_labelEnd1");
            linkLabelEnd2 = obj.getProperty("maplink_labelEnd2");

            if (linkLabelEnd1 != null && !linkLabelEnd1.isValueEmpty())
                this.labelBottom = (String) linkLabelEnd1.getValue();

            if (linkLabelEnd2 != null && !linkLabelEnd2.isValueEmpty())
                this.labelTop = (String) linkLabelEnd2.getValue();

            // A non-empty maplink_brothers value replaces the sentinel, which makes isLinkBrother
            // return true.
            brothersAttr = obj.getProperty("maplink_brothers");
            if (brothersAttr != null && !brothersAttr.isValueEmpty())
                this.isBrother = (Integer) brothersAttr.getValue();

            notDirectedAttr = obj.getProperty("maplink_notDirected");
            if (notDirectedAttr != null && !notDirectedAttr.isValueEmpty())
                this.isBiDirected = (Boolean) notDirectedAttr.getValue();

        } catch (Exception e) {
            if (cat.isDebugEnabled())
                cat.debug(" could not create MapSymbolNode object: ", e);
            throw new DortanorException("could not create MapSymbolLink object for " + obj, e);
        }
    }

    /**
     * With a view, the view's state rule and its default-category flag are used; without one, a
     * new GuiStateRule(true) is built and no default category is requested.
     */
    protected void createLinkCategories(MapView view) {

        boolean neeDefaultCategory = false;

        if (view != null) {
            neeDefaultCategory = view.doesViewNeedDefaultCategory();
            this.staterule = view.getStateRule();
        } else {
            if (cat.isDebugEnabled())
                cat.debug("use default gui rule for node " + this);
            this.staterule = new GuiStateRule(true);
        }

        this.setSymbolBaseCommonByCategories(staterule, neeDefaultCategory);

    }

    /**
	 * Sets the category values of this symbol from the link's properties.
	 * 
	 * @param obj
	 *            link
	 * @param view
	 *            the view
	 * @param ackMapping
	 *            the ack status mapping
	 * @param resultEfectedCategories
	 *            an out parameter, collects the names of the categories that
	 *            were affected
	 */
    public Boolean setCategoriesStates(CmdbLink obj, MapView view, int ackMapping,
            HashSet resultEfectedCategories) {
        // Returns null when no is-new or oper-state value moved, TRUE when one rose and FALSE when
        // one fell; FALSE wins whatever the order, because TRUE is only set while the result is
        // null. Example: oper state 2→3 then is-new true→false gives FALSE, and the reverse order
        // also gives FALSE.
        Boolean result = null;
        MapCategoryAttributeLocator location;
        CmdbProperty curAttr;
        String attName;
        String value;
        String categoryName;
        Object previousValue;

        ReadOnlyIterator objPropsIt = obj.getPropertiesIterator();

        // A link with no properties returns null at once without touching any category.
        if (!objPropsIt.hasNext()) {
            return result;
        }

        while (objPropsIt.hasNext()) {
            curAttr = (CmdbProperty) objPropsIt.next();
            attName = curAttr.getKey();

            if (view != null) {
                location = view.getAttributeLocation(attName);
            } else {
                // With no view there is no attribute location, so the property is skipped.
                location = null;
            }

            // Properties the view cannot locate, and every property when there is no view, are
            // ignored.
            if (location != null) {
                // Empty values are logged and skipped, so they never clear a stored category
                // value.
                if (curAttr != null && !curAttr.isValueEmpty()) {
                    value = String.valueOf(curAttr.getValue());
                } else {
                    if (cat.isInfoEnabled())
                        cat.info("MapSymbolNode view " + this.getViewId() + " got from pql value null: " + curAttr);
                    continue;
                }

                // With ackMapping 1, an is-new category is forced to ContainerData.DEFAULT_IS_NEW
                // instead of the property value; it is not added to the affected set and does not
                // change the result.
                if (location.isIsNew() && ackMapping == 1) {
                    this.setValueByLocator(location, String.valueOf(ContainerData.DEFAULT_IS_NEW));
                    continue;
                }

                // The affected set is filled only when the caller passes one; the constructor
                // passes null.
                if (resultEfectedCategories != null) {
                    categoryName = location.getCategoryName();
                    resultEfectedCategories.add(categoryName);
                }

                previousValue = this.setValueByLocator(location, value);
                if (location.isIsNew()) {
                    // The previous value must be a Boolean here. Boolean.valueOf reads any string
                    // other than "true" (ignoring case) as false.
                    boolean oldVal = ((Boolean) previousValue).booleanValue();
                    boolean newVal = Boolean.valueOf(value).booleanValue();

                    // If this value was changed from offline ("old") to online
                    // ("new")
                    if (!oldVal && newVal && result == null) {
                        result = Boolean.TRUE;
                    }
                    // If this value was changed from online ("old") to offline
                    // ("new")
                    if (!newVal && oldVal) {
                        result = Boolean.FALSE;
                    }
                    continue;
                } else if (location.isOperState()) {
                    int oldVal = ((Integer) previousValue).intValue();
                    // Integer.parseInt throws NumberFormatException for a non-numeric value; in
                    // the constructor that exception is wrapped.
                    int newVal = Integer.parseInt(value);
                    if (oldVal < newVal && result == null) {
                        result = Boolean.TRUE;
                    }
                    if (newVal < oldVal) {
                        result = Boolean.FALSE;
                    }
                    continue;
                }
            }
        }
        return result;
    }

    /**
	 * Creates a "maplink" link between the same ends, carrying the pql group
	 * and the real class of this symbol as properties.
	 */
    public CmdbLink toCmdbLinkForGrouping() {

        CmdbProperty pqlGroupProperty;
        CmdbProperty realClassProperty;

        CmdbProperties cmdbProperties = CmdbPropertyFactory.createProperties();

        // The new link reuses this symbol's id and ends, with type "maplink", and carries only the
        // pql group and real class as properties.
        pqlGroupProperty = CmdbPropertyFactory.createProperty("mapnode_pqlgroup", new Integer(getPqlId()));
        cmdbProperties.add(pqlGroupProperty);

        realClassProperty = CmdbPropertyFactory.createProperty("mapnode_realclass", getClassName());
        cmdbProperties.add(realClassProperty);

        return CmdbLinkFactory.createLink(getSymbolId(), getEnd1(), getEnd2(), "maplink",
                cmdbProperties);

    }

    /**
	 * write or update the dymamic data in the attributes list of the OSH.
	 */
    public ObjectStateHolder toOSH() {

        // The gui states are recomputed before the base holder is built; without a rule they keep
        // their earlier values.
        if (this.staterule != null)
            calcGuiStates(staterule);
        else
            cat.error("MapSymbolLink.toOSH(): link gui rule null !! " + this);

        ObjectStateHolder osh = super.toOSH();
        // A failing setAttribute is only logged, so the holder may be returned with some of these
        // attributes missing.
        try {
            if (viewName != null)
                osh.setAttribute(new AttributeStateHolder("maplink_viewName", viewName));

            // The group key is written even when null, while the view name is written only when
            // set.
            osh.setAttribute(new AttributeStateHolder("maplink_groupkey", groupKey));
            osh.setAttribute(new AttributeStateHolder("maplink_brothers", new Integer(this.isBrother)));

            osh.setAttribute(new AttributeStateHolder("type", new Integer(this.tempType)));
            if (this.oldParentId != null)
                osh.setAttribute(new AttributeStateHolder("oldContainer", this.oldParentId));

        } catch (Exception ex) {
            cat.error("MapSymbolLink.toOSH failed !", ex);
        }
        return osh;
    }

    /**
	 * writes the data to xml
	 */
    public String toXmlString() {
        // The core elements are always written, and null-valued optional elements are left out.
        StringBuffer rc = new StringBuffer(XmlHelper.openElement("maplink"));
        rc.append(XmlHelper.makeElement("mapnode_symbolid", this.getSymbolId()));
        rc.append(XmlHelper.makeElement("mapnode_nodeId", this.getLinkId()));
        rc.append(XmlHelper.makeElement("mapnode_viewID", this.viewId));
        rc.append(XmlHelper.makeElement("mapnode_pqlgroup", this.pqlId));
        rc.append(XmlHelper.makeElement("mapnode_realclass", this.className));
        rc.append(XmlHelper.makeElement("mapnode_mapclass", this.nodeClass));
        rc.append(XmlHelper.makeElement("root_container", this.parentId));
        rc.append(XmlHelper.makeElement("mapnode_sonsNumber", this.sonsSymbolCount));
        rc.append(XmlHelper.makeElement("mapnode_adminstate", this.adminState));
        rc.append(XmlHelper.makeElement("mapnode_note", this.note));

        rc.append(XmlHelper.makeElement("mapnode_trigger", this.isTrigger()));

        // add the symbol status
        if (this.getGuiSelectedCategory() != null) {
            rc.append(XmlHelper.makeElement("mapnode_selected_category", this.getGuiSelectedCategory()));
            rc.append(XmlHelper.makeElement("mapnode_status", this.getGuiStatus()));
            rc.append(XmlHelper.makeElement("mapnode_corrstate", this.getGuiCorrState()));
            rc.append(XmlHelper.makeElement("mapnode_isNew", this.getGuiIsNew()));
        }

        if (shape != null)
            rc.append(XmlHelper.makeElement("mapnode_shape", this.shape));

        // add the symbol categories
        if (this.getCategoriesHash() != null)
            rc.append(this.getCategoryXmlString(this.getCategoriesHash(), "mapnode_categories"));
        if (this.getCompoundCategoriesHash() != null)
            rc.append(this.getCategoryXmlString(this.getCompoundCategoriesHash(), "mapnode_compound_categories"));

        // set the link attributes
        if (this.viewName != null)
            rc.append(XmlHelper.makeElement("maplink_viewName", this.viewName));
        if (this.labelCenter != null)
            rc.append(XmlHelper.makeElement("mapnode_label", this.labelCenter));
        if (this.labelBottom != null)
            rc.append(XmlHelper.makeElement("maplink_labelEnd1", this.labelBottom));
        if (this.labelTop != null)
            rc.append(XmlHelper.makeElement("maplink_labelEnd2", this.labelTop));
        // The direction flag is written only when true, so its absence in XML means a directed
        // link.
        if (this.isBiDirected == true)
            rc.append(XmlHelper.makeElement("maplink_notDirected", this.isBiDirected));
        rc.append(XmlHelper.makeElement("link_end1", this.end1));
        rc.append(XmlHelper.makeElement("link_end2", this.end2));

        rc.append(XmlHelper.closeElement("maplink"));

        return rc.toString();
    }

    public int getTempType() {
        return tempType;
    }

    public void setTempType(int i) {
        tempType = i;
    }

    public CmdbObjectID getOldParentId() {
        return oldParentId;
    }

    public void setOldParentId(CmdbObjectID id) {
        oldParentId = id;
    }

    /**
     * A link symbol has no soft id and always returns null.
     */
    public CmdbObjectID getSoftId() {
        return null;
    }

    /**
	 * @return int isBrother value
	 */
    public int isBrother() {
        return this.isBrother;
    }

    /**
	 * sets is brother value
	 * 
	 * @param i
	 *            int isBrother value
	 */
    public void setBrother(int i) {
        this.isBrother = i;
    }

    /**
     * True for every value except the sentinel, including 0.
     */
    public boolean isLinkBrother() {
        return (this.isBrother != LINK_NO_BROTHER);
    }

    /**
	 * a symbol has only on label
	 */
    public String getLabel() {
        // Only the center label counts as the label; the end labels are ignored here.
        return getLabelCenter();
    }

    /**
	 * display for logging
	 * 
	 * @return string
	 */
    public String toString() {
        // Adds the old parent id and shape to the base description for log output.
        String s = super.toString();

        s += "[old parent id = " + this.oldParentId + " ]";
        s += ("[shape = " + this.shape + ']');

        return s;
    }

}
