/*
 * Represents one CMDB object as a symbol on a map view. The constructors read the object's type,
 * label, shape, icon and its data_* properties, and take the state rule and category set from the
 * view, or defaults when there is no view. setCategoriesStates writes property values into the
 * categories and reports whether states went up or down. The GUI state fields are recalculated
 * from the state rule each time the node is emitted through toOSH, toXmlStringRecursive or
 * getGuiStatus. Group key and label, layer, tags and previous parent travel with the node, and
 * toXmlStringRecursive nests child nodes and links by walking a Swing tree.
 */
package dortanor.server.mapserver.symbols;

import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.events.ContainerData;
import dortanor.common.system.types.mapsymbols.GuiStateRule;
import dortanor.common.system.types.mapsymbols.MapCategoryAttributeLocator;
import dortanor.common.system.types.mapsymbols.SymbolNode;
import dortanor.common.system.types.mapsymbols.layout.LayerLayout;
import dortanor.common.system.types.vectors.StringVector;
import dortanor.common.utils.tools.IconFunctionUtil;
import dortanor.common.utils.xml.XmlHelper;
import dortanor.server.mapserver.CacheManagerFactory;
import dortanor.server.mapserver.grouprules.GroupRuleHolder;
import dortanor.server.mapserver.grouprules.KeyAndIcon;
import dortanor.server.mapserver.view.MapView;
import dortanor.server.utils.LabelFunction;

import com.mercury.topaz.cmdb.shared.classmodel.CmdbClassModel;
import com.mercury.topaz.cmdb.shared.model.object.CmdbObject;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;
import com.mercury.topaz.cmdb.shared.model.object.id.impl.CmdbObjectIdsFactory;
import com.mercury.topaz.cmdb.shared.model.property.CmdbProperty;
import com.mercury.topaz.cmdb.shared.tql.definition.id.PatternElementNumber;
import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIterator;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.log4j.Category;

@SuppressWarnings({"serial", "unchecked"})
public class MapSymbolNode extends SymbolNode implements IMapSymbol, Serializable {
    // Sentinel held in groupLabel until setGroupLabel is called; isGroupLabelDefined tests for
    // this exact object.
    private static String GROUP_NOT_DEFINED = "group_not_defined";
    protected static transient Category cat = Category.getInstance(MapSymbolNode.class.getName());

    // Vector of KeyAndIcon entries from the view's group rule for this node's pattern element;
    // null means the node has no group. Being transient, it is not serialized and is null after
    // deserialization.
    transient Vector groupKey = null;
    String groupLabel = GROUP_NOT_DEFINED;
    String viewName;

    // Stays -100 until setTempType is called; toOSH always writes it as the "type" attribute.
    protected int tempType = -100;
    // Transient, so it is not serialized; setLayer also points the layer's parent id at this
    // symbol.
    transient MapLayer layer = null;
    CmdbObjectID oldParentId = null;
    StringVector nodeTags;
    // Rule that turns category states into GUI states; when it is null, calcGuiStates, toOSH and
    // toXmlStringRecursive use CacheManagerFactory's default rule instead.
    protected GuiStateRule stateRule = null;

    // Both the symbol id and the object id are the CMDB object's id. No state rule is set here, so
    // later GUI state work takes the default rule. Shape and icon are interned so nodes with equal
    // strings share one instance, and a null icon leaves iconName as inherited.
    public MapSymbolNode(CmdbObject cmdbObject, CmdbClassModel classModel) {
        super(cmdbObject.getID());
        super.setObjectId(cmdbObject.getID());
        className = cmdbObject.getType();
        this.setLabel(calcLabelFunction(cmdbObject, classModel));
        shape = IconFunctionUtil.getShape(cmdbObject, classModel).intern();
        String icon = IconFunctionUtil.getIcon(cmdbObject, classModel);
        if (icon != null)
            iconName = icon.intern();
    }

    // Empty node for the given symbol id, with its own rule built with false, unlike the rule
    // built with true that createNodeCategories uses when no view is given.
    public MapSymbolNode(CmdbObjectID symbolId) {
        super(symbolId);
        setStateRule(new GuiStateRule(false));
    }

    public MapSymbolNode(MapSymbolNode node) {
        super(node);
        initFromAnotherNode(node);
    }

    // Copies references, so both nodes share the same groupKey vector, layer and state rule
    // objects; groupLabel and nodeTags are not copied and keep their field defaults.
    private void initFromAnotherNode(MapSymbolNode node) {
        groupKey = node.groupKey;
        viewName = node.viewName;
        tempType = node.tempType;
        layer = node.layer;
        oldParentId = node.oldParentId;
        stateRule = node.stateRule;
    }

    // Same as the copy constructor, but the new node takes the given symbol id.
    public MapSymbolNode(MapSymbolNode node, CmdbObjectID symbolid) {
        super(node, symbolid);
        initFromAnotherNode(node);
    }

    // Builds a node for one pattern element of a view. Any failure is thrown as a DortanorException,
    // so no partly filled node is returned.
    public MapSymbolNode(MapView view, CmdbObject obj, PatternElementNumber nodeElementNumber,
        CmdbObjectID fatherId, CmdbObjectID symbolId, CmdbClassModel classModel) throws DortanorException {
        super(symbolId);
        try {
            // Read before categories are set, so the is-new reset in setCategoriesStates applies.
            int ackMapping = (view != null && nodeElementNumber != null)
                ? view.getAckStatusMapping(nodeElementNumber.getNumber()) : 0;
            // Installs stateRule and creates the categories, which setCategoriesStates then fills.
            this.createNodeCategories(view);
            // Skipped without a view, so a null view falls through to the null checks below.
            if(view != null && view.getViewDefinitionData().getGuiStateRule().hasCategories()){
                this.setCategoriesStates(obj, view, ackMapping, null);
            }
            className = obj.getType();
            objectId = obj.getID();
            if (view != null)
                viewId = view.getId();
            parentId = fatherId;
            String labelf = className;
            if (nodeElementNumber != null) {
                // pqlId also selects the group rule below; without a pattern element it keeps its
                // inherited value, the label falls back to the class name and no icon is set.
                pqlId = nodeElementNumber.getNumber();
                if (view != null) {
                    ackMapping = view.getAckStatusMapping(pqlId);
                    viewName =  view.getViewName();
                    setStatusMapping(view.getPqlNodeInfoStatusMapping(pqlId));
                }
                        
                String icon = IconFunctionUtil.getIcon(obj, classModel);
                labelf = calcLabelFunction(obj, classModel);
                if (icon != null)
                    iconName = icon.intern();
            }
            // Assigned directly to the field, not through setLabel as in the CMDB-object
            // constructor.
            label = labelf;
            shape = IconFunctionUtil.getShape(obj, classModel).intern();

            // Optional properties; a missing or empty one keeps the inherited default. The casts
            // throw ClassCastException for a value of another type, and that is wrapped by the
            // catch below.
            CmdbProperty noteattr = obj.getProperty("data_note");
            if (noteattr != null && !noteattr.isValueEmpty()) {
                note = (String) noteattr.getValue();
            }
            CmdbProperty attTrigger = obj.getProperty("data_istrigger");
            if (attTrigger != null && !attTrigger.isValueEmpty()) {
                setTrigger((Boolean)attTrigger.getValue());
            }
            CmdbProperty attaffected = obj.getProperty("data_isaffected");
            if (attaffected != null && !attaffected.isValueEmpty()) {
                setAffected((Boolean)attaffected.getValue());
            }

            if (view != null) {
                // The group key is built with the view environment's class model, not the
                // classModel parameter.
                GroupRuleHolder groupRuleVec = view.getGroupRule(pqlId);
                if (groupRuleVec != null) {
                    groupKey = groupRuleVec.getGroupsKeyAndIconss(obj, view.getViewEnvironment()
                        .getClassModel());
                }
            }

            CmdbProperty adminAttr = obj.getProperty("data_adminstate");
            if (adminAttr != null && !adminAttr.isValueEmpty()) 
                adminState = (Integer)adminAttr.getValue();
        } catch (Exception e) {
            if (cat.isDebugEnabled()) {
                cat.debug(" could not create MapSymbolNode object : ",e);
            }
            throw new DortanorException("could not create MapSymbolNode object for " + obj, e);
        }
    }

    // With a view, both the state rule and whether a default category is added come from the view;
    // with none, a new rule built with true is used and no default category is requested.
    protected void createNodeCategories(MapView view) {
        boolean neeDefaultCategory = false;
        if (view != null) {
            neeDefaultCategory = view.doesViewNeedDefaultCategory();
            stateRule = view.getStateRule();
        }
        else {
            if (cat.isDebugEnabled())
                cat.debug("use default gui rule for node "+this);
            stateRule = new GuiStateRule(true);
        }

        // create categories while creating the node
        super.setSymbolBaseCommonByCategories(this.stateRule,neeDefaultCategory); 

    }

    /**
     * Applies the object's property values to the categories.
     * Returns TRUE if a state rose or changed, FALSE if it dropped, else null.
     */
    public Boolean setCategoriesStates(CmdbObject obj, MapView view, int ackMapping, HashSet resultEfectedCategories) {
        // Stays null when no categorised property changed in a way that sets it.
        Boolean result = null;
        ReadOnlyIterator propertiesIterator = obj.getPropertiesIterator();
        CmdbProperty curAttr;
        MapCategoryAttributeLocator location;

        if (!propertiesIterator.hasNext()) {
            // The properties iterator is empty --> Return no new value
            return result;
        }

        while (propertiesIterator.hasNext())
        {
            curAttr = (CmdbProperty)propertiesIterator.next();
            String attName = curAttr.getKey();
            
            if (view != null) {
                // Only properties the view maps to a category are applied; any other property is
                // ignored.
                location = view.getAttributeLocation(attName);
            } else {
                // With no view there is no attribute location, so the property is skipped.
                location = null;
            }
            if (location != null)
            {
                if((curAttr == null) || (curAttr.isValueEmpty())) {
                    if (cat.isInfoEnabled()) {
                        cat.info("MapSymbolNode view "+getViewId()+" got from pql empty value: "+curAttr);
                    }
                    continue;
                }
                String value = String.valueOf(curAttr.getValue());

                // When ackMapping is 1, an is-new property is forced to DEFAULT_IS_NEW instead of
                // its incoming value, and it neither enters resultEfectedCategories nor affects
                // the result.
                if (location.isIsNew() && ackMapping == 1) {
                        setValueByLocator(location, String.valueOf(ContainerData.DEFAULT_IS_NEW));
                    continue;
                }

                // Filled only when the caller passes a set; it gathers the names of categories
                // that received a value.
                if (resultEfectedCategories != null) {
                    resultEfectedCategories.add(location.getCategoryName());
            }
                // setValueByLocator returns the previous value, which is cast to Boolean or
                // Integer below according to the locator kind.
                Object oo = setValueByLocator(location, value);
                // A rise sets TRUE only while the result is still null, but a drop always sets
                // FALSE, so a drop wins: oper 2→3 gives TRUE, then another oper 4→1 makes the
                // final result FALSE.
                if(location.isIsNew())  {
                    boolean oldVal=(Boolean)oo;
                    boolean newVal = Boolean.valueOf(value);
                    if(!oldVal && newVal && result==null) 
                        result = Boolean.TRUE;
                    if(!newVal && oldVal) 
                        result = Boolean.FALSE;
                }else if (location.isOperState()) {
                    int oldVal = (Integer)oo;
                    // Integer.parseInt throws NumberFormatException for a non-numeric value; this
                    // method does not catch it.
                    int newVal = Integer.parseInt(value);
                    if(oldVal<newVal && result==null)
                        result = true;
                    if(newVal<oldVal)
                        result = false;
                }else if (location.isCorrState()) {
                    int oldVal =  (Integer)oo;
                    int newVal = Integer.parseInt(value) ;
                    if(oldVal != newVal) {
                        result = true;
                    }
                }
            }
        }
        return result;
    }

    // Logs an error and uses CacheManagerFactory's default rule when this node has none.
    public void calcGuiStates() {
        GuiStateRule rule = stateRule;
        if(rule==null){
            cat.error("calcGuiStates got node rule null !!!!!!!!!!!");
            rule = CacheManagerFactory.getDefaultGuiStateRule();
        }
        calcGuiStates(rule);
    }

    // Recalculates GUI states first so the holder built by the base class carries current values.
    public ObjectStateHolder toOSH() {
        GuiStateRule  rule = stateRule;
        if(rule == null){
            if (cat.isInfoEnabled()) {
            cat.info("^^^ %%%%%%% got node rule null !!!!!!!!!!!");
            }
            rule = CacheManagerFactory.getDefaultGuiStateRule();
        }
        calcGuiStates(rule);

        ObjectStateHolder osh = super.toOSH();
        try {
            if (viewName != null) {
                osh.setAttribute(new AttributeStateHolder("mapnode_viewName", viewName));
            }

            osh.setAttribute(new AttributeStateHolder("mapnode_issoftlink", Boolean.valueOf(isSoftLink())));
        
            if (layer != null) {
                osh.setAttribute(new AttributeStateHolder("mapnode_layer", layer.toOSH()));
            }

            osh.setAttribute(new AttributeStateHolder("type", new Integer(tempType)));
            if (nodeTags != null) {
                osh.setAttribute(new AttributeStateHolder("mapnode_tags", nodeTags));
            }
            if (oldParentId != null) {
            	osh.setAttribute(new AttributeStateHolder("oldContainer", oldParentId));
            }
        } catch (DortanorIllegalParameterException e) {
            cat.error("MapSymbolNode.toOSH failed !", e);
        }
        return osh;
    }

    public MapLayer getLayer() {
        return layer;
    }

    // layer must not be null, because its parent id is set right away.
    public void setLayer(MapLayer layer) {
        this.layer = layer;
        layer.setParentId(this.getSymbolId());
    }

    public int getTempType() {
        return tempType;
    }

    public void setTempType(int tempType) {
        this.tempType = tempType;
    }

    public CmdbObjectID getOldParentId() {
        return oldParentId;
    }

    public void setOldParentId(CmdbObjectID oldParentId) {
        this.oldParentId = oldParentId;
    }
    
    public LayerLayout getLayerProperties() {
        return layerProperties;
    }

    public void setLayerProperties(LayerLayout layerProperties) {
        this.layerProperties = layerProperties;
    }


    public StringVector getNodeTags() {
        return nodeTags;
    }

    public void setNodeTags(StringVector nodeTags) {
        this.nodeTags = nodeTags;
    }

    // True for any non-null key, an empty vector included.
    public boolean isGroupDefined() {
        return groupKey != null;
    }

    // Compares identity with the sentinel, so only the initial default object counts as undefined.
    public boolean isGroupLabelDefined() {
        return groupLabel != GROUP_NOT_DEFINED;
    }

    public Vector getGroupKey() {
        return groupKey;
    }

    public void setGroupKey(Vector groupKey) {
        this.groupKey = groupKey;
    }

    public String getGroupLabel() {
        return groupLabel;
    }

    public void setGroupLabel(String groupLabel) {
        this.groupLabel = groupLabel;
    }

    public String toString() {
        return super.toString() + ", is soft: " + isSoftLink() +
            ", tmp type: " + tempType + ", hasSoftLinks: " + hasSoftLinks();
    }

    // Joins each entry's label followed by '#': labels "a" and "b" give "a#b#", and an empty
    // vector gives "".
    public static String makeGroupLabel(Vector keysAndIcons) {
        String res = "";
        for (int i = 0; i < keysAndIcons.size(); i++) {
            KeyAndIcon cur = (KeyAndIcon)keysAndIcons.get(i);
            String key = cur.getLabel();
            res = res + key + '#';
        }

        return res;
    }

    // Same as makeGroupLabel but with each entry's key: keys "k1" and "k2" give "k1#k2#".
    public static String makeGroupKey(Vector keysAndIcons) {
        String res = "";
        for (int i = 0; i < keysAndIcons.size(); i++) {
            KeyAndIcon cur = (KeyAndIcon)keysAndIcons.get(i);
            String key = cur.getKey();
            res = res + key + '#';
        }
        return res;
    }

    public static StringVector getGroupsKeys() {
        StringVector res = new StringVector();
        StringTokenizer st = new StringTokenizer("#");
        while (st.hasMoreTokens()) {
            String cur = st.nextToken();
            res.add(cur);
        }
        return res;
    }

    public Object clone() throws CloneNotSupportedException {
        return (MapSymbolNode)super.clone();
    }

    // Recalculates states on every call when a rule is set; with a null rule it returns the stored
    // status without the default-rule fallback that calcGuiStates uses.
    public int getGuiStatus()
    {
        if(stateRule!=null)
            this.calcGuiStates(stateRule);
        return super.getGuiStatus();
    }

    public GuiStateRule getStateRule() {
        return stateRule;
    }

    public void setStateRule(GuiStateRule stateRule) {
        this.stateRule = stateRule;
    }
    
    public static String calcLabelFunction(CmdbObject object, CmdbClassModel classModel) {
        return LabelFunction.getLabel(object, classModel);
    }

    // Creates the id collection on first use.
    private void AddSoftId(CmdbObjectID softlink){
        if(allSoftIds== null)
            allSoftIds = CmdbObjectIdsFactory.create();

        allSoftIds.add(softlink);
    }
    // Records the other symbol's id as a soft link, then replaces this node's category hash,
    // compound categories and note with the other symbol's.
    public void addSoftLink(SymbolNode node) {
            AddSoftId(node.getSymbolId());
        setCategoriesHash(node.getCategoriesHash());
        setCompoundCategories(node.getCompoundCategoriesHash());
        note = node.getNote(); 
    }

    // nodeFather is the tree node for this symbol; its children are emitted inside "childs". Each
    // child whose user object is a MapSymbolNode recurses with that child tree node, and every
    // other child is cast to MapSymbolLink, so any other user object type throws
    // ClassCastException.
    public String toXmlStringRecursive(DefaultMutableTreeNode nodeFather){
        GuiStateRule rule = stateRule;
        if(rule == null){
            if(cat.isDebugEnabled()){
            cat.debug("^^^ %%%%%%% got node rule null !!!!!!!!!!!");
            }
            rule = CacheManagerFactory.getDefaultGuiStateRule();
        }
        // States are computed before any element is written.
        calcGuiStates(rule);

        StringBuffer xml =  new StringBuffer(XmlHelper.openElement("mapnode"));
        xml.append(XmlHelper.makeElement("mapnode_symbolid", getSymbolId()));
        xml.append(XmlHelper.makeElement("mapnode_nodeId", objectId));
        xml.append(XmlHelper.makeElement("mapnode_viewID", viewId));
        xml.append(XmlHelper.makeElement("mapnode_pqlgroup", pqlId));
        xml.append(XmlHelper.makeElement("mapnode_realclass", className));
        xml.append(XmlHelper.makeElement("mapnode_mapclass", nodeClass));
        xml.append(XmlHelper.makeElement("root_container", parentId));
        xml.append(XmlHelper.makeElement("mapnode_sonsNumber", sonsSymbolCount));
        xml.append(XmlHelper.makeElement("mapnode_adminstate", adminState));
        xml.append(XmlHelper.makeElement("mapnode_note", note));
        xml.append(XmlHelper.makeElement("mapnode_trigger", isTrigger()));

   

        // State elements are written only when a category is selected; getGuiStatus recalculates
        // states once more.
        if (getGuiSelectedCategory() != null) {
            xml.append(XmlHelper.makeElement("mapnode_selected_category", getGuiSelectedCategory()));
            xml.append(XmlHelper.makeElement("mapnode_status", getGuiStatus()));
            xml.append(XmlHelper.makeElement("mapnode_corrstate", getGuiCorrState()));
            xml.append(XmlHelper.makeElement("mapnode_isNew", getGuiIsNew()));			
        }

        if (shape != null)
            xml.append(XmlHelper.makeElement("mapnode_shape", shape));
        
        if (getCategoriesHash() != null)
            xml.append(getCategoryXmlString(getCategoriesHash(),"mapnode_categories"));
        
        if (getCompoundCategoriesHash() != null)
            xml.append(getCategoryXmlString(getCompoundCategoriesHash(),"mapnode_compound_categories"));
        
        if (label != null)
            xml.append(XmlHelper.makeElement("mapnode_label", label));
        
        if (iconName != null)
            xml.append(XmlHelper.makeElement("mapnode_icon", iconName));
        
        if (path != null)
            xml.append(XmlHelper.makeElement("mapnode_path", path));
        
        if (viewName != null)
            xml.append(XmlHelper.makeElement("mapnode_viewName", viewName));
        
        // The "childs" element is written even when there are no children.
        xml.append(XmlHelper.openElement("childs"));
        Enumeration ee = nodeFather.children();
        while(ee.hasMoreElements()){
            DefaultMutableTreeNode child = (DefaultMutableTreeNode)ee.nextElement();
            Object childObj = child.getUserObject();
            if(childObj instanceof MapSymbolNode){
                MapSymbolNode childNode = (MapSymbolNode)childObj;
                xml.append(childNode.toXmlStringRecursive(child));
            }else{
                MapSymbolLink childLink = (MapSymbolLink)childObj;
                xml.append(childLink.toXmlString());
                }
        }

        xml.append(XmlHelper.closeElement("childs"));
        xml.append(XmlHelper.closeElement("mapnode"));
        return xml.toString();
    }

}
