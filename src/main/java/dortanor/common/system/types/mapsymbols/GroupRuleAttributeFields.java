/*
 * Holds one attribute rule for grouping, kept as text in the form attributeName#mask#selectedGroup
 * with an optional #groupList. The string constructor parses that form and toString produces it,
 * while the four-argument constructor takes the parts already split.
 */
package dortanor.common.system.types.mapsymbols;

import dortanor.common.system.types.vectors.StringVector;

import java.util.StringTokenizer;

public class GroupRuleAttributeFields {

    public static final String delimiter = "#";
    
    
    private String attributeName ;
    private String mask;
    private int selectedGroup;
    private String groupList;
    
    public GroupRuleAttributeFields(String allParams){
        
        // A null or empty string returns at once, leaving every field null and selectedGroup 0.
        if (allParams == null || allParams.length() == 0){
            return;
        }
        
        
        StringVector params = new StringVector();
        String attributeName2;
        // StringTokenizer skips empty tokens, so consecutive # marks collapse and later parts
        // shift left: "host##2" gives only the tokens host and 2.
        java.util.StringTokenizer myTokenizer = new StringTokenizer(allParams, delimiter);
        while (myTokenizer.hasMoreTokens()) {
                attributeName2 = myTokenizer.nextToken();
                params.add( attributeName2 );
        }
        
        
        this.attributeName = params.get(0);
        this.mask = params.get(1);
        
        // Example: "host#*.com#x" gives attributeName host, mask *.com and, since x is not a
        // number, selectedGroup 1.
        try{
            this.selectedGroup = Integer.parseInt(params.get(2)); 
        }
        catch(NumberFormatException nfe){
           this.selectedGroup = 1; 
        }
        
        
        // A fourth part made only of blanks is stored as null, matching the four-argument
        // constructor.
        if(params.size() > 3){
            groupList = params.get(3);
            String check = groupList.trim();
            if(check.length() < 1){
                groupList = null;
            }
        }else{
            groupList = null;
        }
    }
    
    public GroupRuleAttributeFields(String attributeName,String mask, int selectedroup,String myGroupList){
        
        // attributeName must not be null, as it is trimmed without a check; a null mask stays
        // null.
        this.attributeName = attributeName.trim();
        
        if (mask != null){
        this.mask = mask.trim();
         }
        
        this.selectedGroup = selectedroup;
        
        // A non-null but blank list leaves groupList at its initial null.
        if(myGroupList != null){
        String noSpaces = myGroupList.trim();
        if(noSpaces.length() > 0){
            groupList = noSpaces;
        }
        }else{
            groupList = null;
        }
            
        
    }
    
    public String toString(){
        String result = attributeName + delimiter + mask + delimiter + selectedGroup;
        if(groupList != null){
            result = result + delimiter + groupList;
        }
        return result;
    }
    
    public String getAtrributeName() {
        return attributeName;
    }

    public String getMask() {
        return mask;
    }

    
    public String getGroupList(){
        return groupList;
    }

    public int getSelectedGroup() {
        return selectedGroup;
    }
    
    /**
     * All four fields must match; only groupList is compared null-safely, so this object's
     * attributeName and mask must be non-null.
     */
    public boolean equals(Object obj){
        if (obj instanceof GroupRuleAttributeFields) { 
        GroupRuleAttributeFields tmp = (GroupRuleAttributeFields) obj;
        if( attributeName.equals(tmp.attributeName) && 
            mask.equals(tmp.mask) && 
            selectedGroup == tmp.selectedGroup && 
            (groupList == null ? tmp.groupList == null : groupList.equals(tmp.groupList))){
            return true;
        } 
        }
        return false;
    }
    
}
