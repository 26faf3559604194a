package dortanor.common.utils.parser;

/**
 * Splits an attribute name of the form "name[index]" into its name and index.
 */
public class AttributeNameParser {

    public static final char INDEX_OPEN = '[';
    public static final char INDEX_CLOSE = ']';
    public static final int NO_INDEX = -1;

    private String name = null;
    private int index = NO_INDEX;

    /**
     * A negative index is normalised to NO_INDEX, so only -1 or a non-negative index is ever
     * stored.
     */
    public AttributeNameParser(String attrName, int attrIndex){
        this.name = attrName == null ? null : attrName.trim();
        this.index = attrIndex < 0 ? NO_INDEX : attrIndex;
    }

    public AttributeNameParser(String attrName){
        this(attrName,NO_INDEX);
    }

    public static AttributeNameParser getParser(String attrName){
        if( attrName == null ) return new AttributeNameParser(null);
        attrName = attrName.trim();
        // no index open character after the first char
        int indexOpen = attrName.lastIndexOf(INDEX_OPEN);
        // An opening bracket at position 0 does not count, so "[3]" stays a plain name; the second
        // test is already covered by the first.
        if( ( indexOpen < 1 ) ||
            ( indexOpen == 0 )
          ) return new AttributeNameParser(attrName);

        // index close character not as a last char
        int indexClose = attrName.lastIndexOf(INDEX_CLOSE);
        // The last ']' must end the string, so "a[1]b" is kept whole as a name.
        if( indexClose != attrName.length() -1 ){
            return new AttributeNameParser(attrName);
        }

        String indexStr = attrName.substring(indexOpen+1, indexClose);
        // A non-numeric index such as "a[x]" throws NumberFormatException instead of being treated
        // as a plain name; "a[ 2 ]" gives name "a" and index 2.
        int index = Integer.parseInt(indexStr.trim());
        attrName = attrName.substring(0,indexOpen);

        return new AttributeNameParser(attrName, index);
    }


    /**
     * Same rules as getParser but only strips the index, so a non-numeric index such as "a[x]"
     * returns "a" instead of throwing.
     */
    public static String parseName(String attrName){
        if( attrName == null ) return null;
        attrName = attrName.trim();
        // no index open character after the first char
        int indexOpen = attrName.lastIndexOf(INDEX_OPEN);
        if( ( indexOpen < 1 ) ||
            ( indexOpen == 0 )
          ) return attrName;

        // index close character not as a last char
        int indexClose = attrName.lastIndexOf(INDEX_CLOSE);
        if( indexClose != attrName.length() -1 ){
            return attrName;
        }

        return attrName.substring(0, indexOpen);
    }


    public String getName(){ return this.name; }

    public int getIndex(){ return this.index; }

    public String toString(){
        if( this.index == NO_INDEX ) return this.name;
        return new StringBuffer().append(this.name)
            .append(INDEX_OPEN).append(this.index).append(INDEX_CLOSE).toString();
    }

}
