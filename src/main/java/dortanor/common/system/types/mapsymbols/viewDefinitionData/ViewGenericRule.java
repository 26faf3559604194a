/*
 * Holds one map-symbol rule as four strings (rule type, two end types and a link type) and moves
 * it between three forms. The first is a CMDB object of type maprulehirarchi, which the
 * graph-iterator constructor reads and toCmdbGraph builds. The second is XML, written and read
 * through the JiBX marshal and unmarshal methods. Both CMDB directions use the same four
 * maprulehirarchi_ property names, so a rule written by toCmdbGraph can be read back by the
 * iterator constructor.
 */
package dortanor.common.system.types.mapsymbols.viewDefinitionData;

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

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class ViewGenericRule 
    implements Serializable,
               Cloneable,
               IUnmarshallable,
               IMarshallable
{
    /**
     * All four fields stay null until set, and a null field is left out of the XML.
     */
    private String end1Type;
    private String end2Type;
    private String linkType;
    private String ruleType;

    /**
     * Leaves every field null; the JiBX factory method uses it before unmarshalling fills the
     * fields.
     */
    public ViewGenericRule()
    {
    }

    public ViewGenericRule(String end1Type, String end2Type, String linkType, String ruleType)
    {
        this.end1Type = end1Type;
        this.end2Type = end2Type;
        this.linkType = linkType;
        this.ruleType = ruleType;
    }

    
    public String getEnd1Type()
    {
        return end1Type;
    }

    public void setEnd1Type(String end1Type)
    {
        this.end1Type = end1Type;
    }

    public String getEnd2Type()
    {
        return end2Type;
    }

    public void setEnd2Type(String end2Type)
    {
        this.end2Type = end2Type;
    }

    public String getLinkType()
    {
        return linkType;
    }

    public void setLinkType(String linkType)
    {
        this.linkType = linkType;
    }

    public String getRuleType()
    {
        return ruleType;
    }

    public void setRuleType(String ruleType)
    {
        this.ruleType = ruleType;
    }

    /**
     * Leaves out linkType; for example, a rule with type R and ends A and B prints as "SymbolRule
     * type: R, end1Type: A, end2Type: B".
     */
    public String toString()
    {
        return (new StringBuffer())
               .append("SymbolRule type: ").append(ruleType)
               .append(", end1Type: ").append(end1Type)
               .append(", end2Type: ").append(end2Type)
               .toString();
    }

    
    /**
     * Reads the iterator's current object and fills the fields only when all four properties hold
     * values. If any one is empty, all four fields stay null rather than being partly set. Child
     * objects of the iterator are not visited.
     */
    public ViewGenericRule(CmdbGraphIterator cmdbGraphIterator)
    {
    	CmdbObject currentObject = cmdbGraphIterator.getCurrentObject();

    	CmdbProperty propertyRelation = currentObject.getProperty("maprulehirarchi_relations");
        CmdbProperty propertyClass1 = currentObject.getProperty("maprulehirarchi_objclass1");
    	CmdbProperty propertyClass2 = currentObject.getProperty("maprulehirarchi_objclass2");
    	CmdbProperty propertylink = currentObject.getProperty("maprulehirarchi_linktype");
    	
    	if(!propertyRelation.isValueEmpty() && !propertyClass1.isValueEmpty() && !propertyClass2.isValueEmpty() && !propertylink.isValueEmpty())
    	{
    		setRuleType((String)propertyRelation.getValue());
    		setEnd1Type((String)propertyClass1.getValue());
        	setEnd2Type((String)propertyClass2.getValue());
        	setLinkType((String)propertylink.getValue());
    	}

}

    
    /**
     * Builds a graph holding a single maprulehirarchi object whose properties come from
     * getCmdbProperties; schema feeds the data factory that creates the object.
     */
    public CmdbGraph toCmdbGraph(CmdbClassModel schema)
    {
    	ModifiableCMDBGraph cmdbGraph = CmdbGraphFactory.createModifiableCMDBGraph();
        CmdbProperties cmdbProperties = getCmdbProperties();
        DataFactory dataFactory = DataFactoryCreator.create(schema);
        CmdbObject definitionData = dataFactory.createObject("maprulehirarchi", cmdbProperties);
        cmdbGraph.addObject(definitionData);
        return cmdbGraph; 
    }

    
    /**
     * Adds one property per field, under the same names the iterator constructor reads; null
     * fields are passed to the factory as they are.
     */
    protected CmdbProperties getCmdbProperties()
    {
        CmdbProperties cmdbProperties = CmdbPropertyFactory.createProperties();
        CmdbProperty cmdbProperty = CmdbPropertyFactory.createProperty("maprulehirarchi_relations", getRuleType());
        cmdbProperties.add(cmdbProperty);
        
        cmdbProperty = CmdbPropertyFactory.createProperty("maprulehirarchi_objclass1", getEnd1Type());
        cmdbProperties.add(cmdbProperty);
        
        cmdbProperty = CmdbPropertyFactory.createProperty("maprulehirarchi_objclass2", getEnd2Type());
        cmdbProperties.add(cmdbProperty);
        
        cmdbProperty = CmdbPropertyFactory.createProperty("maprulehirarchi_linktype", getLinkType());
        cmdbProperties.add(cmdbProperty);
        
        return cmdbProperties;
    }

    /**
     * Object.clone makes a shallow copy, so the four String fields are shared with the copy;
     * nothing more is needed because Strings cannot change.
     */
    protected Object clone()
        throws CloneNotSupportedException
    {
        ViewGenericRule vgr = (ViewGenericRule) super.clone();
        return vgr;
    }

    /**
     * Names the binding factory class between bar separators, in the form the JiBX runtime reads
     * from this static field.
     */
    public static final String JiBX_bindingList = 
    "|dortanor.common.system.types.mapsymbols.viewDefinitionData.JiBX_XMLbindingsFactory|";

    public static ViewGenericRule JiBX_XMLbindings_newinstance_1_0
        (UnmarshallingContext ctx) throws JiBXException {
        return new ViewGenericRule();
    }

    /**
     * Reads the four elements in the fixed order end1Type, end2Type, linkType, ruleType. The null
     * default pairs with marshalling, which omits null fields. pushObject and popObject keep this
     * rule on the context's object stack while its elements are parsed.
     */
    public final void JiBX_XMLbindings_unmarshal_1_0
        (UnmarshallingContext ctx) throws JiBXException {

        ctx.pushObject(this);
        setEnd1Type(ctx.parseElementText(null,"end1Type", null));
        setEnd2Type(ctx.parseElementText(null,"end2Type", null));
        setLinkType(ctx.parseElementText(null,"linkType", null));
        setRuleType(ctx.parseElementText(null,"ruleType", null));
        ctx.popObject();
    }

    /**
     * Index 1 is the binding position that unmarshal and marshal pass to the context to fetch this
     * class's handlers.
     */
    public int JiBX_getIndex() {
        return 1;
    }

    public void unmarshal(IUnmarshallingContext ctx) throws JiBXException {
        ctx.getUnmarshaller(1).unmarshal(this, ctx);
    }

    /**
     * Writes the same four elements, in the order unmarshalling expects, and skips any that are
     * null.
     */
    public final void JiBX_XMLbindings_marshal_1_0
        (MarshallingContext ctx) throws JiBXException {

        ctx.pushObject(this);
        MarshallingContext context = ctx;
        String end1 = getEnd1Type();
        if (end1 != null) {
            context = context.element(0, "end1Type", end1);
        }
        String end2 = getEnd2Type();
        if (end2 != null) {
            context = context.element(0, "end2Type", end2);
        }
        String link = getLinkType();
        if (link != null) {
            context = context.element(0, "linkType", link);
        }
        String rule = getRuleType();
        if (rule != null) {
            context.element(0, "ruleType", rule);
        }
        ctx.popObject();
    }

    public void marshal(IMarshallingContext ctx) throws JiBXException {
        ctx.getMarshaller(1, "dortanor.common.system.types.mapsymbols.viewDefinitionData.ViewGenericRule").marshal(this, ctx);
    }
}
