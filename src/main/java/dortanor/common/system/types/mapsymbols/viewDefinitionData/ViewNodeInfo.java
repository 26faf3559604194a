/*
 * Holds display settings for one query node of a view (node number, label function, status,
 * compound status and acknowledge mappings, a status-block flag, tags, propagate function and a
 * list of group-by definitions). It converts these settings to and from a CMDB graph and JiBX XML.
 * The iterator constructor reads a pqlnodeinfo object and its groupbyDefinition children, and
 * toCmdbGraph writes the same property names back and links each group's subgraph under the node.
 * Defaults come from the private constructor, which every other constructor and the JiBX factory
 * run first. Tag lists pass through static helpers on ViewDefinitionData in both directions.
 */
package dortanor.common.system.types.mapsymbols.viewDefinitionData;

import dortanor.common.system.types.mapsymbols.GroupByDefinition;
import dortanor.common.system.types.mapsymbols.SymbolAlertDefinition;
import dortanor.common.system.types.vectors.EventBasicRuleVector;
import dortanor.common.system.types.vectors.StringVector;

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
import com.mercury.topaz.cmdb.shared.model.property.value.CmdbStringPropertyValues;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import org.jibx.runtime.JiBXException;
import org.jibx.runtime.Utility;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class ViewNodeInfo
    implements Serializable,
               Cloneable
{

    /**
     * Number of the query node these settings belong to; it is stored as pqlnodeinfo_pqlgroup in
     * the CMDB object.
     */
    private int pqlNodeNumber;
    private String labelFunction;
    private int statusMapping;
    private int compoundStatusMapping;
    private int ackMapping;
    private boolean blockStatus;
    private StringVector tags;
    private SymbolAlertDefinition symbolAlertDefinition;
    private EventBasicRuleVector eventAlert;
    /**
     * Raw list of GroupByDefinition objects. The private constructor creates it empty, but
     * setGroupDefinitions and XML reading can replace it with null.
     */
    private ArrayList groupDefinitions;
    private int propagateFunction;

    /**
     * Sets the defaults every instance starts from: status and compound status mappings 100, ack
     * mapping 0, status block off, propagate function 1 and an empty group list. Label, tags and
     * node number stay unset.
     */
    private ViewNodeInfo()
    {
        statusMapping = 100;
        compoundStatusMapping = 100;
        ackMapping = 0;
        blockStatus = false;
        propagateFunction = 1;
        groupDefinitions = new ArrayList();
    }

    public ViewNodeInfo(int elementNumber)
    {
        this();
        setPqlNodeNumber(elementNumber);
    }

    /**
     * Starts from the defaults, then overwrites each field only when its pqlnodeinfo_ property
     * holds a value, so an empty pqlnodeinfo_statusmapping leaves 100 in place. The wrapper-typed
     * setter overloads unbox the Integer and Boolean values.
     */
    public ViewNodeInfo(CmdbGraphIterator cmdbGraphIterator)
    {
        this();
        CmdbObject node = cmdbGraphIterator.getCurrentObject();

        CmdbProperty propertyGroup = node.getProperty("pqlnodeinfo_pqlgroup");
        CmdbProperty propertyLabel = node.getProperty("pqlnodeinfo_labelfuncton");
        CmdbProperty propertySmapping = node.getProperty("pqlnodeinfo_statusmapping");
        CmdbProperty propertyCSMapping = node.getProperty("pqlnodeinfo_compoundstatusmapping");
        CmdbProperty propertyAck = node.getProperty("pqlnodeinfo_ackmapping");
        CmdbProperty propertyStatusBlock = node.getProperty("pqlnodeinfo_statusblock");
        CmdbProperty propertyTags = node.getProperty("pqlnodeinfo_pqlnodetags");
        CmdbProperty propertyCFunction = node.getProperty("pqlnodeinfo_compoundfunction");
        if(!propertyGroup.isValueEmpty())
        {
            setPqlNodeNumber((Integer)propertyGroup.getValue());
        }
        if(!propertyLabel.isValueEmpty())
        {
            setLabelFunction((String)propertyLabel.getValue());
        }
        if(!propertySmapping.isValueEmpty())
        {
            setStatusMapping((Integer)propertySmapping.getValue());
        }
        if(!propertyCSMapping.isValueEmpty())
        {
            setCompoundStatusMapping((Integer)propertyCSMapping.getValue());
        }
        if(!propertyAck.isValueEmpty())
        {
            setAckMapping((Integer)propertyAck.getValue());
        }
        if(!propertyStatusBlock.isValueEmpty())
        {
            setBlockStatus((Boolean)propertyStatusBlock.getValue());
        }
        if(!propertyTags.isValueEmpty())
        {
        	setTags(ViewDefinitionData.CmdbStringPropertyValuesToStringVector((CmdbStringPropertyValues)propertyTags.getValue()));
        }
        if(!propertyCFunction.isValueEmpty())
        {
            setPropagateFunction((Integer)propertyCFunction.getValue());
        }
                    
        // Walks the direct children of the current object until hasNextChild is false. Each
        // groupbyDefinition child is built from its own child iterator and appended; children of
        // any other type are skipped.
        do
        {
            if(!cmdbGraphIterator.hasNextChild())
                break;
            CmdbGraphIterator childIter = cmdbGraphIterator.nextChildIterator();
            CmdbObject child = childIter.getCurrentObject();
            String type = child.getType();
            if(type.equals("groupbyDefinition"))
            {
                GroupByDefinition def = new GroupByDefinition(childIter);
                getGroupDefinitions().add(def);
            }
        } while(true);
    }

    
    /**
     * Builds one pqlnodeinfo object carrying every field as a property, then adds each group
     * definition's graph beside it. Unset tags become an empty string-list property instead of a
     * missing one.
     */
    public CmdbGraph toCmdbGraph(CmdbClassModel schema)
    {
    	ModifiableCMDBGraph cmdbGraph = CmdbGraphFactory.createModifiableCMDBGraph();
        CmdbProperties cmdbProperties = CmdbPropertyFactory.createProperties();
        DataFactory dataFactory = DataFactoryCreator.create(schema);
        CmdbProperty cmdbProperty = CmdbPropertyFactory.createProperty("pqlnodeinfo_pqlgroup", new Integer(getPqlNodeNumber()));
        cmdbProperties.add(cmdbProperty);
        // getLabelFunction yields an empty string rather than null when no label is set.
        cmdbProperty = getLabelFunction() != null ? CmdbPropertyFactory.createProperty("pqlnodeinfo_labelfuncton", getLabelFunction()) : CmdbPropertyFactory.createEmptyProperty("pqlnodeinfo_labelfuncton", CmdbSimpleTypes.CmdbString);
        cmdbProperties.add(cmdbProperty);
        cmdbProperty = CmdbPropertyFactory.createProperty("pqlnodeinfo_statusmapping", new Integer(getStatusMapping()));
        cmdbProperties.add(cmdbProperty);
        cmdbProperty = CmdbPropertyFactory.createProperty("pqlnodeinfo_compoundstatusmapping", new Integer(getCompoundStatusMapping()));
        cmdbProperties.add(cmdbProperty);
        cmdbProperty = CmdbPropertyFactory.createProperty("pqlnodeinfo_ackmapping", new Integer(getAckMapping()));
        cmdbProperties.add(cmdbProperty);
        cmdbProperty = CmdbPropertyFactory.createProperty("pqlnodeinfo_statusblock", new Boolean(isBlockStatus()));
        cmdbProperties.add(cmdbProperty);
        cmdbProperty = getTags() != null ? CmdbPropertyFactory.createProperty("pqlnodeinfo_pqlnodetags", ViewDefinitionData.StringVectorToCmdbStringPropertyValues(getTags())) : CmdbPropertyFactory.createEmptyProperty("pqlnodeinfo_pqlnodetags", CmdbSimpleTypes.CmdbStringList);
        cmdbProperties.add(cmdbProperty);
        cmdbProperty = CmdbPropertyFactory.createProperty("pqlnodeinfo_compoundfunction", new Integer(getPropagateFunction()));
        cmdbProperties.add(cmdbProperty);
        CmdbObject object = dataFactory.createObject("pqlnodeinfo", cmdbProperties);
        cmdbGraph.addObject(object);
        if(getGroupDefinitions() != null)
        {
            ArrayList groups = getGroupDefinitions();
            CmdbGraph groupGraph;
            // The loop's update step runs after each body, so every group graph is added first and
            // then linked by a container_f link from the node object to that graph's root. With
            // two groups, the result holds the node, both group graphs and two links.
            for(Iterator groupsIter = groups.iterator(); groupsIter.hasNext(); cmdbGraph.addLink(dataFactory.createLink("container_f", object.getID(), groupGraph.getRoot().getID())))
            {
                GroupByDefinition group = (GroupByDefinition)groupsIter.next();
                groupGraph = group.toCmdbGraph(schema);
                cmdbGraph.addGraph(groupGraph);
            }

        }

        return cmdbGraph;
    }

    public int getPqlNodeNumber()
    {
        return pqlNodeNumber;
    }

    public void setPqlNodeNumber(int pqlNodeNumber)
    {
        this.pqlNodeNumber = pqlNodeNumber;
    }

    /**
     * Unboxes the Integer read from a CMDB property; a null argument throws NullPointerException,
     * as do the other wrapper-typed setters.
     */
    public void setPqlNodeNumber(Integer pqlGroup)
    {
        this.pqlNodeNumber = pqlGroup.intValue();
    }

    /**
     * Never returns null: an unset label reads as an empty string, which is what toCmdbGraph and
     * XML marshalling receive.
     */
    public String getLabelFunction()
    {
        if(labelFunction != null)
            return labelFunction;
        else
            return "";
    }

    public void setLabelFunction(String labelFunction)
    {
        this.labelFunction = labelFunction;
    }

    public int getStatusMapping()
    {
        return statusMapping;
    }

    public void setStatusMapping(int statusMapping)
    {
        this.statusMapping = statusMapping;
    }

    public void setStatusMapping(Integer statusMapping)
    {
        this.statusMapping = statusMapping.intValue();
    }

    public int getCompoundStatusMapping()
    {
        return compoundStatusMapping;
    }

    public void setCompoundStatusMapping(int compoundStatusMapping)
    {
        this.compoundStatusMapping = compoundStatusMapping;
    }

    public void setCompoundStatusMapping(Integer compoundStatusMapping)
    {
        this.compoundStatusMapping = compoundStatusMapping.intValue();
    }

    public int getAckMapping()
    {
        return ackMapping;
    }

    public void setAckMapping(int ackMapping)
    {
        this.ackMapping = ackMapping;
    }

    public void setAckMapping(Integer ackMapping)
    {
        this.ackMapping = ackMapping.intValue();
    }

    public boolean isBlockStatus()
    {
        return blockStatus;
    }

    public void setBlockStatus(boolean blockStatus)
    {
        this.blockStatus = blockStatus;
    }

    public void setBlockStatus(Boolean blockStatus)
    {
        this.blockStatus = blockStatus.booleanValue();
    }

    public StringVector getTags()
    {
        return tags;
    }

    public void setTags(StringVector tags)
    {
        this.tags = tags;
    }

    public SymbolAlertDefinition getSymbolAlertDefinition()
    {
        return symbolAlertDefinition;
    }

    public void setSymbolAlertDefinition(SymbolAlertDefinition symbolAlertDefinition)
    {
        this.symbolAlertDefinition = symbolAlertDefinition;
    }

    public EventBasicRuleVector getEventAlert()
    {
        return eventAlert;
    }

    public void setEventAlert(EventBasicRuleVector eventAlert)
    {
        this.eventAlert = eventAlert;
    }

    public void setGroupDefinitions(ArrayList groupDefinitions)
    {
        this.groupDefinitions = groupDefinitions;
    }

    /**
     * Appends to the current list, so it throws NullPointerException if the list was replaced by
     * null.
     */
    public void addToGroupDefinitions(GroupByDefinition groupDefinition)
    {
        groupDefinitions.add(groupDefinition);
    }

    /**
     * Casts the raw list entry; the index must lie between 0 and size-1, as ArrayList.get
     * requires.
     */
    public GroupByDefinition getGroupByDefinition(int index)
    {
        return (GroupByDefinition)groupDefinitions.get(index);
    }

    public ArrayList getGroupDefinitions()
    {
        return groupDefinitions;
    }

    public int getPropagateFunction()
    {
        return propagateFunction;
    }

    public void setPropagateFunction(int propagateFunction)
    {
        this.propagateFunction = propagateFunction;
    }

    public void setPropagateFunction(Integer propagateFunction)
    {
        this.propagateFunction = propagateFunction.intValue();
    }

    public String toString()
    {
        return (new StringBuffer()).append("ViewNodeInfo pqlNodeNumber ").append(pqlNodeNumber).append(" ").toString();
    }

    /**
     * Object.clone copies the fields, after which tags are cloned and the group list is rebuilt;
     * symbolAlertDefinition and eventAlert stay shared with the original.
     */
    protected Object clone()
        throws CloneNotSupportedException
    {
        ViewNodeInfo vni = (ViewNodeInfo)super.clone();
        if(getTags() != null)
            vni.setTags((StringVector)getTags().clone());
        if(groupDefinitions != null)
        {
            // the copy gets its own list holding the same definitions
            vni.setGroupDefinitions(new ArrayList());
            int size = groupDefinitions.size();
            for(int i = 0; i < size; i++)
            {
                GroupByDefinition groupByDefinition = getGroupByDefinition(i);
                vni.addToGroupDefinitions(groupByDefinition);
            }

        }
        return vni;
    }

    /**
     * Both alert helpers require symbolAlertDefinition to be set and work directly on the list it
     * returns.
     */
    private Iterator getSymbolAlertsIterator()
    {
        return symbolAlertDefinition.getSymbolAlerts().iterator();
    }

    private void addSymbolAlert(Object alert)
    {
        symbolAlertDefinition.getSymbolAlerts().add(alert);
    }

    /**
     * Goes through the private constructor, so the defaults are in place before unmarshalling
     * overwrites them.
     */
    public static ViewNodeInfo JiBX_XMLbindings_newinstance_1_0
        (UnmarshallingContext ctx) throws JiBXException {
        return new ViewNodeInfo();
    }

    /**
     * Reads the elements in the fixed order the marshaller writes them. The defaults passed here
     * (0, null, false) mirror the values the marshaller omits, not the constructor's 100 or 1.
     */
    public final void JiBX_XMLbindings_unmarshal_1_0
        (UnmarshallingContext ctx) throws JiBXException {

        ctx.pushObject(this);
        setPqlNodeNumber(ctx.parseElementInt(null, "pqlNodeNumber", 0));
        setLabelFunction(ctx.parseElementText(null, "labelFunction", null));
        setStatusMapping(ctx.parseElementInt(null, "statusMapping", 0));
        setCompoundStatusMapping(ctx.parseElementInt(null, "compoundStatusMapping", 0));
        setAckMapping(ctx.parseElementInt(null, "ackMapping", 0));
        setBlockStatus(ctx.parseElementBoolean(null, "blockStatus", false));
        // The tags wrapper element is always present. If it has no content, tags becomes null;
        // otherwise a StringVector is created and filled from it.
        ctx.parsePastStartTag(null, "tags");
        StringVector newTags;
        if(ctx.isEnd())
        {
            newTags = null;
        }
        else
        {
            newTags = StringVector.JiBX_XMLbindings_newinstance_2_0(ctx);
            newTags.JiBX_XMLbindings_unmarshal_2_0(ctx);
        }
        setTags(newTags);
        ctx.parsePastEndTag(null, "tags");
        // groupDefinitions is handled the same way through the list helpers of JiBX_MungeAdapter,
        // and an empty wrapper leaves the field null.
        ctx.parsePastStartTag(null, "groupDefinitions");
        ArrayList arraylist;
        if(ctx.isEnd())
        {
            arraylist = null;
        }
        else
        {
            arraylist = JiBX_MungeAdapter.JiBX_XMLbindings_newinstance_1_1(ctx);
            JiBX_MungeAdapter.JiBX_XMLbindings_unmarshal_1_1(arraylist, ctx);
        }
        setGroupDefinitions(arraylist);
        ctx.parsePastEndTag(null, "groupDefinitions");
        setPropagateFunction(ctx.parseElementInt(null, "propagateFunction", 0));
        ctx.popObject();
    }

    /**
     * Writes each int only when it is nonzero and blockStatus only when it is true. labelFunction
     * is always written because its getter never returns null. The tags and groupDefinitions
     * wrapper elements are written even when their contents are null.
     */
    public final void JiBX_XMLbindings_marshal_1_0
        (MarshallingContext ctx) throws JiBXException {

        ctx.pushObject(this);
        MarshallingContext context = ctx;
        int nodeNumber = getPqlNodeNumber();
        if (nodeNumber != 0) {
            context = context.element(0, "pqlNodeNumber", Utility.serializeInt(nodeNumber));
        }
        String label = getLabelFunction();
        if (label != null) {
            context = context.element(0, "labelFunction", label);
        }
        int status = getStatusMapping();
        if (status != 0) {
            context = context.element(0, "statusMapping", Utility.serializeInt(status));
        }
        int compoundStatus = getCompoundStatusMapping();
        if (compoundStatus != 0) {
            context = context.element(0, "compoundStatusMapping", Utility.serializeInt(compoundStatus));
        }
        int ack = getAckMapping();
        if (ack != 0) {
            context = context.element(0, "ackMapping", Utility.serializeInt(ack));
        }
        boolean block = isBlockStatus();
        if (block) {
            context = context.element(0, "blockStatus", Utility.serializeBoolean(block));
        }
        MarshallingContext outerContext = ctx.startTag(0, "tags");
        StringVector tagVector = tags;
        if (tagVector != null) {
            tags.JiBX_XMLbindings_marshal_2_0(ctx);
        }
        context.endTag(0, "tags");
        context = ctx.startTag(0, "groupDefinitions");
        ArrayList groups = groupDefinitions;
        if (groups != null) {
            JiBX_MungeAdapter.JiBX_XMLbindings_marshal_1_1(groups, ctx);
        }
        outerContext.endTag(0, "groupDefinitions");
        outerContext = context;
        int propagate = getPropagateFunction();
        if (propagate != 0) {
            outerContext.element(0, "propagateFunction", Utility.serializeInt(propagate));
        }
        ctx.popObject();
    }

}
