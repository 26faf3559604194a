package dortanor.common.system.types.mapsymbols;

import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;

/**
 * <p>Title: Symbol Rule</p>
 * <p>Description: contain information about a link-type in <code>Symbolnfo Rule Vector</code><p>
 * <p>Symbol includes all the symbol information: label, icon, cu-id, color.</p>
 */
public class SymbolRule 	  {
    boolean useGroup = false;
	private String end1Type;
	private String end2Type;
	private String linkType;
	private String ruleType;
	/** node number to be used in the root of the mapping query to search the ci id */
	private int pqlGroup1=-1;

    public int getPqlGroup1() {
        return pqlGroup1;
    }

    public int getPqlGroup2() {
        return pqlGroup2;
    }

    private int pqlGroup2=-1;
	/** node number to be used in the root of the mapping query to search the ci id */
	private int pqlLinkGroup=-1;

	public SymbolRule(ObjectStateHolder obj) throws DortanorException  {

		try{
			ruleType = (String)obj.getAttribute("maprulehirarchi_relations").getValue();
			end1Type = (String)obj.getAttribute("maprulehirarchi_objclass1").getValue();
			end2Type = (String)obj.getAttribute("maprulehirarchi_objclass2").getValue();
			linkType = (String)obj.getAttribute("maprulehirarchi_linktype").getValue();
            // The three group attributes are optional and are used only as a set.
            AttributeStateHolder pqlgroup1Attr = obj.getAttribute( "maprulepqlhirarchi_objpqlgroup1" );
            AttributeStateHolder pqlgroup2Attr = obj.getAttribute( "maprulepqlhirarchi_objpqlgroup2" );
            AttributeStateHolder pqlLinkAttr = obj.getAttribute( "maprulepqlhirarchi_linkgroup" );
            
            // useGroup is true only when all three group values are present; otherwise each group
            // stays -1.
            if ( pqlgroup1Attr != null && pqlgroup2Attr != null && pqlLinkAttr != null &&
                 pqlgroup1Attr.getValue() != null && pqlgroup2Attr.getValue() != null && pqlLinkAttr.getValue() != null ){
                    pqlGroup1=pqlgroup1Attr.getIntegerValue();
					pqlGroup2=pqlgroup2Attr.getIntegerValue();
					pqlLinkGroup=pqlLinkAttr.getIntegerValue();
                    useGroup = true;
            }

		}catch (Exception e)
			{
                // Any failure, including a NullPointerException from a missing required attribute,
                // is wrapped in an DortanorException.
                throw new DortanorException(e);
			}
	}

	public String getRuleType() {
		return ruleType;
	}

	public String getLinkType() {
		return linkType;
	}

	public String getEnd1Type() {
		return end1Type;
	}
	public String getEnd2Type() {
		return end2Type;
	}

	public int getPqlLinkGroup() {
		return pqlLinkGroup;
	}

    public boolean getUseGroups() {
        return useGroup;
    }

    public String toString(){
		String s=new StringBuffer()
			.append("SymbolRule type=").append(ruleType)
			.append(" end1Type = ").append(end1Type)
			.append(" end2Type = ").append(end2Type)
			.append(" linkPqlNodeNumber=").append(pqlLinkGroup)
			.toString();
	return s;
	}


}
