/*
 * Contract for objects that render themselves as XML text.
 */
package dortanor.common.utils;

public interface IDataToXml {

    public String toXmlString();
}
