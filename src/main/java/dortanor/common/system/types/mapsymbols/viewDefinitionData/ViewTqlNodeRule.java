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

/**
 * This class represent a Tql query node rule, which purpose is to search for
 * specific element relative to the connected element(s) to the appropriate link.
 * It holds the generic rule fields together with the pql groups of both ends
 * and of the link.
 */
public class ViewTqlNodeRule extends ViewGenericRule implements Serializable, Cloneable {

    /**
     * -1 marks an unset group. It stays -1 when the graph constructor finds any of the three
     * properties empty, and when the copy constructor is used.
     */
    private int pqlGroup1 = -1;
    private int pqlGroup2 = -1;
    private int pqlLinkGroup = -1;
    
    /**
     * Default constructor.
     */
    public ViewTqlNodeRule() {
    }
    
    /**
     * Constructor with the rule fields copied from a ViewGenericRule object
     * @param rule the ViewGenericRule from which fields copied to the new object
     */
    public ViewTqlNodeRule(ViewGenericRule rule) {
    	// Copies only the four generic fields, through the setters. The pql groups keep their -1
    	// defaults.
    	setEnd1Type(rule.getEnd1Type());
    	setEnd2Type(rule.getEnd2Type());
    	setLinkType(rule.getLinkType());
		setRuleType(rule.getRuleType());	
    }
    
    public ViewTqlNodeRule(CmdbGraphIterator cmdbGraphIterator) {
        super(cmdbGraphIterator);
        
        // The rule's fields are read from the iterator's current object, under the same property
        // names that toCmdbGraph writes.
        CmdbObject tqlRule = cmdbGraphIterator.getCurrentObject();
        CmdbProperty propertyGroup1 = 
            tqlRule.getProperty("maprulepqlhirarchi_objpqlgroup1");
        CmdbProperty propertyGroup2 = 
            tqlRule.getProperty("maprulepqlhirarchi_objpqlgroup2");
        CmdbProperty propertyLinkGroup = 
            tqlRule.getProperty("maprulepqlhirarchi_linkgroup");
        
        // All or nothing: if any one of the three values is empty, none is set, so the groups
        // never end up partly filled. A value that is not an Integer throws ClassCastException on
        // the casts below.
        if (!propertyGroup1.isValueEmpty() && !propertyGroup2.isValueEmpty() && !propertyLinkGroup.isValueEmpty()) {
            setPqlGroup1((Integer) propertyGroup1.getValue());
            setPqlGroup2((Integer) propertyGroup2.getValue());
            setPqlLinkGroup((Integer) propertyLinkGroup.getValue());
        }
    }
    

    /* (non-Javadoc)
     * @see dortanor.common.system.types.mapsymbols.viewDefinitionData.ViewGenericRule#toCmdbGraph(com.mercury.topaz.cmdb.shared.classmodel.CmdbClassModel)
     */
    public CmdbGraph toCmdbGraph(CmdbClassModel schema) {
        // Builds a one-object graph. The three groups are added to the base properties, and -1 is
        // written as is.
        ModifiableCMDBGraph cmdbGraph = CmdbGraphFactory.createModifiableCMDBGraph();
        CmdbProperties cmdbProperties = getCmdbProperties();
        CmdbProperty cmdbProperty = CmdbPropertyFactory.createProperty("maprulepqlhirarchi_objpqlgroup1", new Integer(getPqlGroup1()));
        cmdbProperties.add(cmdbProperty);
        cmdbProperty = CmdbPropertyFactory.createProperty("maprulepqlhirarchi_objpqlgroup2", new Integer(getPqlGroup2()));
        cmdbProperties.add(cmdbProperty);
        cmdbProperty = CmdbPropertyFactory.createProperty("maprulepqlhirarchi_linkgroup", new Integer(getPqlLinkGroup()));
        cmdbProperties.add(cmdbProperty);
        DataFactory dataFactory = DataFactoryCreator.create(schema);
        // The object type matches the prefix of the property names that the iterator constructor
        // reads back.
        CmdbObject definitionData = dataFactory.createObject("maprulepqlhirarchi", cmdbProperties);
        cmdbGraph.addObject(definitionData);
        return cmdbGraph;
    }

    
    /**
     * Returns the pql group of the first end.
     * @return int - the pql group of the first end.
     */
    public int getPqlGroup1() {
        return pqlGroup1;
    }

    /**
     * Sets the pql group of the first end.
     * @param pqlGroup The pql group to set
     */
    public void setPqlGroup1(int pqlGroup) {
        this.pqlGroup1 = pqlGroup;
    }


    /**
     * Returns the pql group of the second end.
     * @return int - the pql group of the second end.
     */
    public int getPqlGroup2() {
        return pqlGroup2;
    }


    /**
     * Sets the pql group of the second end.
     * @param pqlGroup The pql group to set
     */
    public void setPqlGroup2(int pqlGroup) {
        this.pqlGroup2 = pqlGroup;
    }


    /**
     * Returns the pql group of the link.
     * @return int - the pql group of the link.
     */
    public int getPqlLinkGroup() {
        return pqlLinkGroup;
    }


    /**
     * Sets the pql group of the link.
     * @param pqlGroup The pql group to set
     */
    public void setPqlLinkGroup(int pqlGroup) {
        this.pqlLinkGroup = pqlGroup;
    }


    /**
     * @see java.lang.Object#clone()
     */
    protected Object clone() throws CloneNotSupportedException {
        // Adds nothing to super.clone. The pql groups are primitive ints, so a field-by-field copy
        // carries them over.
        ViewTqlNodeRule vtnr = (ViewTqlNodeRule)super.clone();

        return vtnr;
    }


    /* ----------------------------------------------------------------*/
    /*------- JiBX binding methods */

    public static ViewTqlNodeRule JiBX_XMLbindings_newinstance_2_0
            (org.jibx.runtime.impl.UnmarshallingContext ctx) throws
            org.jibx.runtime.JiBXException {
        return new ViewTqlNodeRule();
    }
    public final void JiBX_XMLbindings_unmarshal_2_0
            (org.jibx.runtime.impl.UnmarshallingContext ctx) throws
            org.jibx.runtime.JiBXException {
        ctx.pushObject(this);
        // A missing element reads as 0, not -1. Elements must appear in the same order that the
        // marshal method writes them.
        setPqlGroup1(ctx.parseElementInt(null, "pqlGroup1", 0));
        setPqlGroup2(ctx.parseElementInt(null, "pqlGroup2", 0));
        setPqlLinkGroup(ctx.parseElementInt(null, "pqlLinkGroup", 0));
        setEnd1Type(ctx.parseElementText(null, "end1Type", null));
        setEnd2Type(ctx.parseElementText(null, "end2Type", null));
        setLinkType(ctx.parseElementText(null, "linkType", null));
        setRuleType(ctx.parseElementText(null, "ruleType", null));
        ctx.popObject();
        return;
    }
    
    public final void JiBX_XMLbindings_marshal_2_0
            (org.jibx.runtime.impl.MarshallingContext ctx) throws
            org.jibx.runtime.JiBXException {
        ctx.pushObject(this);
        int item = getPqlGroup1();
        // A group of 0 is left out of the XML. The default of 0 on read restores it, so 0
        // round-trips. The unset value -1 is written out.
        boolean item_isset = item != 0;
        if (item_isset) {
            ctx = 
              ctx.element(0, "pqlGroup1", org.jibx.runtime.Utility.serializeInt
              (item));
        }
        item = getPqlGroup2();
        item_isset = item != 0;
        if (item_isset) {
            ctx = 
              ctx.element(0, "pqlGroup2", org.jibx.runtime.Utility.serializeInt
              (item));
        }
        item = getPqlLinkGroup();
        item_isset = item != 0;
        if (item_isset) {
            ctx = 
              ctx.element(0, "pqlLinkGroup", org.jibx.runtime.Utility.serializeInt
              (item));
        }
        String sitem = getEnd1Type();
        // Null type strings are left out and read back as null through the null defaults.
        boolean sitem_isset = sitem != null;
        if (sitem_isset) {
            ctx = 
              ctx.element(0, "end1Type", sitem);
        }
        sitem = getEnd2Type();
        sitem_isset = sitem != null;
        if (sitem_isset) {
            ctx = 
              ctx.element(0, "end2Type", sitem);
        }
        sitem = getLinkType();
        sitem_isset = sitem != null;
        if (sitem_isset) {
            ctx = 
              ctx.element(0, "linkType", sitem);
        }
        sitem = getRuleType();
        sitem_isset = sitem != null;
        if (sitem_isset) {
            ctx = 
              ctx.element(0, "ruleType", sitem);
        }
        ctx.popObject();
        return;
    }

}
