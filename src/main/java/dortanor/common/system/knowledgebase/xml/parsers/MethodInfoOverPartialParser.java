/*
 * Parses a METHOD_OVER_PART element. The name is set directly, but every other field found is
 * recorded in the inherited overAttrs table. The table uses the keys TYPE, CONFIRMATION,
 * DESCRIPTION, COMMAND and PARAMS. Fields that are absent leave no entry.
 */
package dortanor.common.system.knowledgebase.xml.parsers;

import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.system.types.vectors.StringVector;

import java.util.Hashtable;

import org.xml.sax.Attributes;

class MethodInfoOverPartialParser extends MethodInfoOverParser {

  public static final String XML_ROOT  =  "METHOD_OVER_PART";

  /**
   * Writes under METHOD_OVER_PART, not under the METHOD_OVER root that the full overload sets.
   */
  public MethodInfoOverPartialParser() {
     super.setXmlRoot(XML_ROOT);
  }

  public String getXmlRoot(){
     return XML_ROOT;
  }

  public void addValue(String elementName, String value) throws DortanorIllegalParameterException{
     if (elementName.equals("COMMAND")){
       // The table is created here when needed, because setAttrs creates it only when NAME is
       // present.
       if (overAttrs == null) overAttrs = new Hashtable();
       overAttrs.put("COMMAND",value);
    }
    if (elementName.equals("PARAM")){
       if (overAttrs == null) overAttrs = new Hashtable();
       // PARAMS holds a StringVector that grows by one entry per PARAM element. For example, PARAM
       // texts "a" then "b" give ["a", "b"] in document order.
       StringVector params = (StringVector)overAttrs.get("PARAMS");
       if (params == null) {
          params = new StringVector();
          overAttrs.put("PARAMS",params);
       }
       params.add(value);
    }
  }

   public void setAttrs(Attributes attrs) throws DortanorIllegalParameterException {
      String value = attrs.getValue("NAME");
      // Without NAME nothing is recorded and overAttrs stays as it was. With NAME, a new table
      // replaces any earlier one.
      if (value != null) {       
        overAttrs = new Hashtable();
        setName(attrs.getValue("NAME"));
        value = attrs.getValue("TYPE");
        // Each put is guarded because Hashtable.put throws NullPointerException for a null value.
        if (value != null) overAttrs.put("TYPE",value);
        value = attrs.getValue("CONFIRMATION");
        // Stored as a Boolean rather than text, and true only for "true" in any case.
        if (value != null) overAttrs.put("CONFIRMATION",Boolean.valueOf(value));
        value = attrs.getValue("DESCRIPTION");
        if (value != null) overAttrs.put("DESCRIPTION",value);
      }
  }

  public String getRootElement() {
     return "METHOD_OVER_PART";
  }
}
