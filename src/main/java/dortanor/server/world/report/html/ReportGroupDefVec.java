package dortanor.server.world.report.html;

import dortanor.common.system.types.vectors.StringVector;
import dortanor.common.utils.tools.HtmlColorConvertor;
import dortanor.server.common.cmdb.CmdbModelAdapter;

import com.mercury.topaz.cmdb.shared.classmodel.cmdbclass.attribute.CmdbAttribute;

import java.awt.Color;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * This class represents a vector of ReportGroupDef.
 * 
 *
 */

public class ReportGroupDefVec implements java.lang.Comparable
{

	Vector allGroups; //vector of all the reportGroupsDef;

	StringVector lastDataGivven; // last data that was set to this groupdef

	Object[] sortedGroups; // sorted array by order of the reportGroupDef;

	int order; // the order of this report GroupDef

	private int level;

	StringVector titles;

	private int numberOfChilds; // number of children counted so far, added to the span of this group's elements

	int father; // the key of the father group in the groups table, 0 when there is none

	/**
	 * compares itself to the given object by order.
	 * 
	 * @param o
	 * @return
	 */
	public int compareTo(Object o)
	{
		ReportGroupDefVec tmp = (ReportGroupDefVec)o;
		int tmpOrder = tmp.order; // the order of the given ReportGroupDefVec
		if (order == tmpOrder)
		{
			return 0;
		}
		if (order > tmpOrder)
		{
			return 1;
		}
		return -1;

	}

	public boolean isPqlNodeInGroup(int pqlNode)
	{
		for (int u = 0; u < sortedGroups.length; u++)
		{
			ReportGroupDef curGroup = (ReportGroupDef)sortedGroups[u];
			int curpqlNode = curGroup.getPqlNodeNumber();
			if (pqlNode == curpqlNode)
			{
				return true;
			}
		}
		return false;

	}

	/**
	 * creates new ReportGroupDefVec that contains the allMyGroups vector, sorted by order.
	 * 
	 * @param allMyGroups
	 */
	public ReportGroupDefVec(Vector allMyGroups)
	{
		sortedGroups = allMyGroups.toArray();
		Arrays.sort(sortedGroups);
		ReportGroupDef first = (ReportGroupDef)sortedGroups[0];
		order = first.getOrder();
		numberOfChilds = 0;
		father = 0;
		setTitles();

	}

	public void setFather(int father)
	{
		this.father = father;
	}

	public int getFather()
	{
		return father;
	}

	private void setNumberOfChildrens(int num)
	{
		numberOfChilds = num;
	}

	private int getNumberOfChildren()
	{
		return numberOfChilds;
	}

	private void addChild()
	{
		numberOfChilds++;
	}

	private void setTitles()
	{
		titles = new StringVector();
		for (int h = 0; h < sortedGroups.length; h++)
		{
			ReportGroupDef cur = (ReportGroupDef)sortedGroups[h];
			StringVector curTitles = cur.getAttributesNames();
			titles.addAll(curTitles);
		}

	}

	public StringVector getTitles()
	{
		return titles;
	}

	public void setLevel(int l)
	{
		level = l;
	}

	public int getLevel()
	{
		return level;
	}

	public String toString()
	{
		String res = " ReportGroupDefVec: ";
		for (int j = 0; j < sortedGroups.length; j++)
		{
			ReportGroupDef cur = (ReportGroupDef)sortedGroups[j];
			res += "\n<" + cur.toString() + ">";
		}
		res += " level " + level + " father " + father;
		res += "\n";
		return res;
	}

	public int getfirstPqlNodeNumber()
	{
		int i = ((ReportGroupDef)sortedGroups[0]).getPqlNodeNumber();
		return i;
	}

	/**
	 * adds the values of this groupDefVec to the xml dom.
	 * 
	 * @param root
	 *            The element the new obj elements are added to.
	 * @param rowData
	 *            The rowData that is given to the entire xml creation function (should contain the current row data)
	 * @param lastPqlNodeCreted
	 *            The pql node of the last obj added; a title obj is added when it differs from this group's node.
	 * @param allGroups
	 *            Contains all the groups. (used to get this group father)
	 * @param prevWasnited
	 *            Tells if this row can be "united" with the last row in the xml dom.
	 * @param realAtributesNames
	 *            The real attribute names of all the columns.
	 * @return the pql node created (Integer) and whether this group was united (Boolean)
	 */
	public Vector addXmlElements(Element root, StringVector rowData, int lastPqlNodeCreted, Hashtable allGroups,
			boolean prevWasnited, StringVector realAtributesNames)
	{

		// The returned pql node starts as the caller's value and changes only when an obj element
		// is really added to root, so an empty group leaves the caller's state untouched.
		int pqlNodeCreated = lastPqlNodeCreted;
		boolean uniteThisGroup = false;
		Element obj = new Element("obj");
		int pqlNodeNum = getfirstPqlNodeNumber(); // the pql number of the current group
		obj.setAttribute("node", String.valueOf(pqlNodeNum));
		obj.setAttribute("ident", String.valueOf(getLevel()));
		boolean emptyObj = true; // empty is used to unite the row when this group is empty
		boolean needsTitle = false; // when we have a new group we add also a <obj>
		// for the titles
		String title = "0"; // data obj elements are not titles
		Element titleElement = null;
		// A title obj is built only when the previous obj came from another pql node; consecutive
		// rows of the same node share one title row.
		if (pqlNodeNum != lastPqlNodeCreted)
		{
			needsTitle = true;
			titleElement = new Element("obj");
			titleElement.setAttribute("node", String.valueOf(pqlNodeNum));
			titleElement.setAttribute("ident", String.valueOf(getLevel()));
			titleElement.setAttribute("title", "1");
		}
		obj.setAttribute("title", title);
		Vector elementsToChange = new Vector();
		Vector maybeeAddSpan = new Vector();
		boolean sameAsBefore = true;
		boolean noValues = true; // stays true while none of the subgroups
		// seen so far has a non-blank value.
		for (int i = 0; i < sortedGroups.length; i++)
		{
			ReportGroupDef curSubGroup = (ReportGroupDef)sortedGroups[i];
			StringVector values = curSubGroup.getattributesValues(rowData);
			StringVector realattrNames = curSubGroup.getattributesValues(realAtributesNames);

			// A subgroup counts as repeated only if its values equal the last row's and the
			// previous group was united, so a change higher up forces every lower subgroup to be
			// written again.
			sameAsBefore = curSubGroup.isSameAsBefore(values) && prevWasnited;

			Vector lastdataSave = curSubGroup.getallLastDataElements();

			if (!sameAsBefore)
			{
				// Clearing the last data of the next subgroup makes its next comparison fail, so a
				// change here cascades down the chain one subgroup per iteration.
				resetAllGroupFrom(i + 1);
				curSubGroup.resetLastDataElements();
			}

			// The check stops at the first non-blank value, and noValues is never reset, so once
			// an earlier subgroup had data every later subgroup is treated as having data too.
			for (int va = 0; va < values.size() && noValues; va++)
			{
				if (values.get(va).trim().length() > 0)
				{
					noValues = false;
				}
			}

			// When a later subgroup has data, the cells already written for the earlier subgroups
			// get span 1 if they had none, so the row-span arithmetic below starts from a number.
			if (i > 0 && !noValues)
			{
				for (int mm = 0; mm < i; mm++)
				{
					ReportGroupDef SubGroup = (ReportGroupDef)sortedGroups[mm];
					setSpanOnElementsToOne(SubGroup);
				}

			}
			// While every value so far is blank, no attr elements are written and emptyObj stays
			// true, which makes the row be reported as united.
			for (int k = 0; k < values.size() && !noValues; k++)
			{
				String curValue = values.get(k);
				if (curValue != null)
				{
					if (!sameAsBefore)
					{
						// only if this group is not empty we add real
						// attributes to the obj element
						Element newObject = new Element("attr");
						newObject.setText(curValue);
						// The enum color lookup runs only when a real attribute name exists for
						// this column; otherwise the attr element gets no color at all.
						if (realattrNames != null && realattrNames.size() > k)
						{
							String attrName = realattrNames.get(k);
							CmdbAttribute attrInfo = CmdbModelAdapter.getAttribute("data", attrName);
							if (attrInfo != null)
							{
								int type = CmdbModelAdapter.toMamType(attrInfo.getResolvedType());
								// enum attributes get the color of their value
								if (type == 7)
								{
									Color enumColor = CmdbModelAdapter.getEnumColor(
											CmdbModelAdapter.getType(attrInfo), curValue);
									if (enumColor != null)
									{
										String color = HtmlColorConvertor.getHexValues(enumColor);
										newObject.setAttribute("color", color);
									} else
									{
										newObject.setAttribute("color", "#FFFFDD");
									}
								} else
								{
									newObject.setAttribute("color", "#FFFFDD");
								}
							
							} 
							else
							{
								newObject.setAttribute("color", "#FFFFDD");
							}

						}
						if (curValue.length() > 0)
						{
							emptyObj = false;
						}
						obj.addContent(newObject);
						if (lastdataSave != null)
						{
							// The cell written for the same column in the previous row is kept so
							// its span can grow by the children counted since then.
							Element tm = (Element)lastdataSave.elementAt(k);
							maybeeAddSpan.add(tm);
						}
						curSubGroup.addLastDataElement(newObject);
						if (needsTitle)
						{
							Element newtitle = new Element("attr");
							String cur = curSubGroup.getAttributesNameAt(k);
							newtitle.setText(cur);
							titleElement.addContent(newtitle);
						}
					} else
					{
						// An unchanged value is not written again; the earlier cell is collected
						// so its row span can be widened to cover this row.
						elementsToChange.add(curSubGroup.getLastDataElement(k));
					}

				}
			}
			// Stored after the row is processed so the next row is compared with this one.
			curSubGroup.setLastData(values);
		}
		if (!emptyObj)
		{
			uniteThisGroup = false;
			if (needsTitle)
			{
				root.addContent(titleElement);
			}
			root.addContent(obj);
			pqlNodeCreated = pqlNodeNum;
			ReportGroupDefVec fatherGroup = null;
			// Father key 0 means no father group; any other key must exist in allGroups or the
			// cast and call fail.
			if (father != 0)
			{
				fatherGroup = (ReportGroupDefVec)allGroups.get(new Integer(father));
				fatherGroup.addChild();
			}
			if (needsTitle)
			{

				// A title row holding every title of this group is counted for the father, a
				// partial one for this group.
				if (titleElement.getChildren().size() == titles.size())
				{
					// a complete title row counts as another child of the father,
					// a partial one counts for this group.
					if (fatherGroup != null)
					{
						fatherGroup.addChild();
					}
				} else
				{
					addChild();
				}
			}

			// Repeated cells get span widening first; only when nothing repeated are the previous
			// row's cells checked for extra spans.
			if (elementsToChange.size() > 0)
			{
				putSpanRowOnElements(elementsToChange);
			} 
			else if (maybeeAddSpan.size() > 0)
			{
				checkForMoreSpans(maybeeAddSpan);
			}
		} 
		else
		{
			uniteThisGroup = true;
		}
		Vector res = new Vector();
		res.add(new Integer(pqlNodeCreated));
		res.add(Boolean.valueOf(uniteThisGroup));
		return res;
	}

	private void setSpanOnElementsToOne(ReportGroupDef SubGroup)
	{
		Vector groupElements = SubGroup.getallLastDataElements();
		if (groupElements == null)
		{
			return;
		}
		for (int j = 0; j < groupElements.size(); j++)
		{
			Element cur = (Element)groupElements.get(j);
			Attribute at = cur.getAttribute("span");
			if (at == null || at.getValue() == null)
			{
				cur.setAttribute("span", "1");
			}
		}
	}

	public void finishSpan()
	{
		int numOfChilds = getNumberOfChildren();
		if (numOfChilds > 0)
		{
			for (int i = 0; i < sortedGroups.length; i++)
			{
				ReportGroupDef subGroup = (ReportGroupDef)sortedGroups[i];
				Vector maybeeAddSpan = subGroup.getallLastDataElements();
				// Restores the count before each subgroup, because checkForMoreSpans resets it to
				// zero and every subgroup must get the same amount.
				numberOfChilds = numOfChilds;
				checkForMoreSpans(maybeeAddSpan);
			}
		}
	}

	public void checkForMoreSpans(Vector elements)
	{
		if (elements == null)
		{
			return;
		}
		// The pending child count is consumed here: it is cleared before being applied, and cells
		// without a span attribute are left unchanged.
		int toadd = getNumberOfChildren();
		setNumberOfChildrens(0);
		if (toadd > 0)
		{
			for (int i = 0; i < elements.size(); i++)
			{
				Element data = (Element)elements.get(i);
				Attribute at = data.getAttribute("span");
				if (at != null && at.getValue() != null)
				{
					String attSpanVal = at.getValue();
					int val = Integer.parseInt(attSpanVal);
					val += toadd;
					data.setAttribute("span", String.valueOf(val));
				}

			}
		}
	}

	private void putSpanRowOnElements(Vector elements)
	{
		int toadd = getNumberOfChildren();
		setNumberOfChildrens(0);
		for (int i = 0; i < elements.size(); i++)
		{
			Element data = (Element)elements.get(i);
			// A cell without a span counts as spanning one row; it then grows by one for this row
			// plus the pending children, e.g. span 2 with 3 children becomes 6.
			int val = 1;
			Attribute at = data.getAttribute("span");
			if (at != null && at.getValue() != null)
			{
				String attSpanVal = at.getValue();
				val = Integer.parseInt(attSpanVal);
			}
			val++;
			val += toadd;

			data.setAttribute("span", String.valueOf(val));

		}
	}

	/**
	 * Resets the last data of the group at index groupIndex, if there is one.
	 * 
	 * @param groupIndex
	 */
	private void resetAllGroupFrom(int groupIndex)
	{
		
		// Only the single subgroup at groupIndex is reset; an index past the end is ignored, which
		// covers the last subgroup.
		int len = sortedGroups.length;
		if (groupIndex >= len)
		{
			return;
		}
		ReportGroupDef curSubGroup = (ReportGroupDef)sortedGroups[groupIndex];
		curSubGroup.resetLastData();

	}

}
