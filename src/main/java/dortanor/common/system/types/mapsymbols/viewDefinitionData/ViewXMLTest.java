/*
 * Builds a small ViewDefinitionData with one generic rule, one keyed node rule and one node info.
 * It prints the object's XML, then parses that XML back and prints it again so the two outputs can
 * be compared.
 */
package dortanor.common.system.types.mapsymbols.viewDefinitionData;

public class ViewXMLTest {

	public static void main(String[] args) {
		ViewDefinitionData viewDefinitionData = new ViewDefinitionData("viewTest", "new_local", "Administrator");
		ViewGenericRule rule = new ViewGenericRule("object", "object", "link", "father");
		viewDefinitionData.addGenericRule(rule);
		viewDefinitionData.setPersistent(true);
		// The pql groups keep their default of -1, which is not 0, so all three appear in the XML.
		ViewTqlNodeRule viewTqlNodeRule = new ViewTqlNodeRule(rule);
		viewDefinitionData.addTqlNodeRule(new Integer(67), viewTqlNodeRule);
		ViewNodeInfo viewNodeInfo = new ViewNodeInfo(23);
		viewNodeInfo.setStatusMapping(88);
		viewDefinitionData.addViewNodeInfo(viewNodeInfo);
		String xml = viewDefinitionData.toXmlString();
		System.out.println(xml);
		ViewDefinitionData viewDefinitionData2 = ViewDefinitionData.parseFromXmlString(xml);
		System.out.println(viewDefinitionData2.toXmlString());
		
	}
}
