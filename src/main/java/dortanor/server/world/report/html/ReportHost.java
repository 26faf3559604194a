/*
 * Builds a JDOM host report from a table whose first row holds the column titles. getHostReort
 * groups the columns by pql node and keeps each node number once, in first-seen order. The first
 * node is the host: its distinct rows become a hostdata element after title, subtitle and creation
 * date elements. Each further node becomes an obj table under a childs element, labelled with that
 * node's layout label. getPharsedata supplies each node's title row, its distinct value rows and
 * its real attribute names, which drive the enum color lookups.
 */
package dortanor.server.world.report.html;

import dortanor.common.system.types.reporting.ReportDefinition;
import dortanor.common.system.types.vectors.IntegerVector;
import dortanor.common.system.types.vectors.StringVector;
import dortanor.common.utils.tools.HtmlColorConvertor;
import dortanor.server.common.cmdb.CmdbModelAdapter;

import com.mercury.topaz.cmdb.shared.classmodel.cmdbclass.attribute.CmdbAttribute;

import java.awt.Color;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.log4j.Category;
import org.jdom.Document;
import org.jdom.Element;

public class ReportHost
{
	static Category cat = Category.getInstance(ReportHost.class.getName());
	

	/**
	 * Row 0 of data is rendered as the title row and each later row as a data row. The tabletitle
	 * element is added only when tableTitle is non-null, and the finished obj is appended to root.
	 */
	private static Element getTableXmldata(StringVector[] data, String tableTitle, StringVector attrNames, Element root)
	{
		Element object = new Element("obj");
		if (tableTitle != null)
		{
			Element mainTitle = new Element("tabletitle");
			mainTitle.setText(tableTitle);
			object.addContent(mainTitle);
		}
		Element allAtributes = new Element("allatributes");
		object.addContent(allAtributes);
		Element title = getTableRow(data[0], true, attrNames);
		allAtributes.addContent(title);

		for (int j = 1; j < data.length; j++)
		{
			Element curData = getTableRow(data[j], false, attrNames);
			allAtributes.addContent(curData);

		}

		root.addContent(object);
		return object;
	}

	/**
	 * Only data rows get colors: a cell is colored when its real attribute name is non-blank and
	 * the "host" model gives an enum color for the value; otherwise it has no color attribute.
	 */
	private static Element getTableRow(StringVector data, boolean istitle, StringVector attrNames)
	{
		String isTitleString = "0";
		if (istitle)
		{
			isTitleString = "1";
		}
		Element obj = new Element("row");
		obj.setAttribute("title", isTitleString);
		for (int j = 0; j < data.size(); j++)
		{
			Element attr = new Element("attr");
			String value = data.get(j);
			attr.setText(value);
			if (!istitle && attrNames!=null && attrNames.size()>j)
			{
				String attrName = attrNames.get(j);
				if (attrName.trim().length()>0)
				{
					CmdbAttribute attrInfo = CmdbModelAdapter.getAttribute("host",attrName);
					Color enumColor = attrInfo == null ? null : CmdbModelAdapter.getEnumColor(CmdbModelAdapter.getType(attrInfo), value);
					if (enumColor != null)
					{
						String color = HtmlColorConvertor.getHexValues(enumColor);
						attr.setAttribute("color", color);
					}  
					
				}
			}
			obj.addContent(attr);
		}
		return obj;
	}

	/**
	 * Pivots the rows so that each column becomes one attr element, with attrname taken from row 0
	 * and attrvalue from the later rows.
	 */
	private static Element getXmlHost(StringVector[] data, String title,String subTitle, StringVector attrNames, Element root, Date creationate)
	{
		
		Element titleNode = new Element("title");
		titleNode.setText(title);
		root.addContent(titleNode);
		
		Element subtitleNode = new Element("subtitle");
		subtitleNode.setText(subTitle);
		root.addContent(subtitleNode);
		
		Element cDate = new Element("creationdate");
		// The creation date is written as month/day/year, e.g. 03/07/2024 style.
		SimpleDateFormat formater = new SimpleDateFormat("MM/dd/yyyy");
		String formatedDate = formater.format(creationate);
		cDate.setText(formatedDate);
		root.addContent(cDate);
		
		Element hostdata = new Element("hostdata");
		root.addContent(hostdata);
		// The column count comes from row 0, so every later row must hold at least that many
		// values or get(j) fails.
		int numOfAttributes = data[0].size();
		for (int j = 0; j < numOfAttributes; j++)
		{
			Element attr = new Element("attr");
			for (int i = 0; i < data.length; i++)
			{
				String elementName = "attrvalue";
				if (i == 0)
				{
					elementName = "attrname";
				}
				// With several data rows each setAttribute overwrites the previous one, so the
				// last row wins: rows (name, a, b) give attrvalue b. A color set by an earlier row
				// stays when a later row yields no enum color.
				String value = data[i].get(j);
				attr.setAttribute(elementName, value);

				if (i != 0 && attrNames != null && attrNames.size() > j)
				{
					String attrn = attrNames.get(j);
					CmdbAttribute attrinfo = CmdbModelAdapter.getAttribute("host", attrn);
					if (attrinfo != null)
					{
						String typeDefName = CmdbModelAdapter.getType(attrinfo);
						Color enumColor = CmdbModelAdapter.getEnumColor(typeDefName, value);
						if (enumColor != null)
						{
							String color = HtmlColorConvertor.getHexValues(enumColor);
							attr.setAttribute("color", color);
						}
					}

				}

			}
			hostdata.addContent(attr);
		}
		return hostdata;
	}

	/**
	 * This method eliminiates duplications of pql nodes 
	 * @param pqlNodes
	 * @return
	 */
	private static IntegerVector eliminiateDuplication(IntegerVector pqlNodes)
	{
		// The set only tracks what was seen; result keeps first-occurrence order, e.g. 3,5,3,7
		// gives 3,5,7.
		HashSet keys = new HashSet();
		IntegerVector result = new IntegerVector();
		for (int i=0;i<pqlNodes.size();i++)
		{
			Integer cur = pqlNodes.get(i);			
			if(!keys.contains(cur))
			{
				keys.add(cur); // making sure that only one copy of each pqlNode number exists in the list.
				result.add(cur);
			}
		}
		return result;
	}
	
	public static Document getHostReort(StringVector[] data, ReportDefinition reportDef)
	{
		StringVector titles = data[0];
		Element root = new Element("root");
		
		try
		{
			StringVector allRealAttributesNames =  reportDef.getAttributeNames();
			// bulding all groups' def objects (and vectors) 
			Vector vec = ReportGroupDef.breakTitles(titles);
			// Element 0 of breakTitles holds one node number per column, so a node with several
			// columns appears several times.
			IntegerVector pqlNodeswithDuplications = (IntegerVector)vec.get(0);
			IntegerVector pqlNodesByOrder = eliminiateDuplication(pqlNodeswithDuplications);
			Hashtable allData = ReportGroupDef.createGroupsByPqlNodeNumber(titles);

			// getting the host data
			Vector hostD = getPharsedata(data, pqlNodesByOrder.get(0), allData, allRealAttributesNames);// the first PqlNode is the host
			StringVector[] hostData = (StringVector[])hostD.get(0);					
			StringVector AttrNames= (StringVector)hostD.get(1);
			getXmlHost(hostData, reportDef.getPresentationTitle(), reportDef.getPresentationSubTitle(), AttrNames, root, new Date());

			
			Element childs = new Element("childs");
			root.addContent(childs);
			// Starts at 1 because index 0 is the host node, already written above.
			for (int y = 1; y < pqlNodesByOrder.size(); y++)
			{
				Integer curPqlNodeId = pqlNodesByOrder.get(y);
				Vector resourceD = getPharsedata(data, curPqlNodeId, allData, allRealAttributesNames);
				StringVector[] resourceData = (StringVector[])resourceD.get(0);
				StringVector resorceAttrNames = (StringVector)resourceD.get(1);
				String nodeTitle = reportDef.getReportNode(curPqlNodeId).getLayoutLabel();
				getTableXmldata(resourceData, nodeTitle, resorceAttrNames, childs);
			}
		}
		catch (Exception e)
		{
			cat.fatal("ReportHost.getHostReort failed !", e);
		}

		return new Document(root);
	}

	private static Vector getPharsedata(StringVector[] data, Integer pqlNodeNumber, Hashtable Groupdata,
			StringVector realAttributesName)
	{
		

		ReportGroupDef group = (ReportGroupDef)Groupdata.get(pqlNodeNumber);
		StringVector titles = group.getAttributesNames();
		StringVector groupRealAttributesNames =  group.getattributesValues(realAttributesName);
		Vector result = new Vector();
		
		result.add(titles);
		HashSet added= new HashSet();
		// Row 0 holds titles and is skipped; identical value combinations for this group are kept
		// once, in the order first met.
		for (int i = 1; i < data.length; i++)
		{
			StringVector curdata = data[i];
			StringVector groupValues = group.getattributesValues(curdata);
			String key = getDataKey(groupValues);
			if (!added.contains(key))
			{
				added.add(key);
				result.add(groupValues);
			}

		}
		Vector finalresult =new Vector();
		// Index 0 of the array is the title row, which the table and host builders treat as the
		// header.
		StringVector[] res = (StringVector[])result.toArray(new StringVector[result.size()]); 
		finalresult.add(res);
		finalresult.add(groupRealAttributesNames);
		return finalresult;
	}

	/**
	 * Each value is followed by "_", so ("a","b") gives "a_b_".
	 */
	private static String getDataKey(StringVector row)
	{
		String res = "";
		for(int i=0;i<row.size();i++)
		{
			res+=row.get(i)+"_";
		}
		return res;
	}
}
