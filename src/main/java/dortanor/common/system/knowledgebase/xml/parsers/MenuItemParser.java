/*
 * Builds a menu tree from nested MENU elements. Each MENU element becomes a MenuItemParser filled
 * from its attributes. When a child is complete, addChild appends it to its parent, so the nesting
 * in the XML matches the nesting in the tree. Element text is ignored.
 */
package dortanor.common.system.knowledgebase.xml.parsers;

import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.system.knowledgebase.MenuItem;
import dortanor.common.system.knowledgebase.xml.IParser;

import org.xml.sax.Attributes;

public class MenuItemParser extends MenuItem implements IParser {
    public IParser addElement(String elementName, Attributes attrs) throws DortanorIllegalParameterException {
        MenuItemParser childElem = null;
        // Only a MENU element nested inside a MENU gives a sub-item parser. Any other name returns
        // null.
        if (elementName.equals("MENU"))  {
         childElem = new MenuItemParser();
         childElem.setAttrs(attrs);
        }
        return childElem;
    }


    public void addValue(String elementName, String value) throws DortanorIllegalParameterException {

    }


    public void addChild(String childName, IParser child) throws DortanorIllegalParameterException {
       // Children that are not menu items are dropped.
       if (child instanceof MenuItemParser) add((MenuItemParser)child);
    }

    /**
     * Each absent attribute is passed to its setter as null.
     */
    public void setAttrs(Attributes attrs) throws DortanorIllegalParameterException {
       setName(attrs.getValue("NAME"));
       setMethod(attrs.getValue("METHOD"));
       setIcon(attrs.getValue("ICON"));
       setShortcut(attrs.getValue("SHORTCUT"));
    }

    public String getRootElement() {
       return "MENU";
    }
}
