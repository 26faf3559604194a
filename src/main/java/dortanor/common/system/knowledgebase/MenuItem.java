/*
 * Represents a menu tree that is read from or written to nested MENU XML, where each item holds a
 * name, method, icon and shortcut. Every item owns a Swing tree node whose user object is the item
 * itself, so all structure queries and edits go through that node and map results back with
 * getUserObject. Equality compares the four strings and then the children recursively in order,
 * and toXmlString writes the whole subtree. getMethods gathers the method names reachable below an
 * item, and parsing is delegated to BaseParser, which must return a MenuItem.
 */
package dortanor.common.system.knowledgebase;

import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.system.knowledgebase.xml.BaseParser;
import dortanor.common.utils.xml.XmlHelper;

import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Objects;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.log4j.Category;

public class MenuItem
	implements Serializable
{
	/** Declaration of possible XML struct
		<MENU name="xxx" method="xxx" icon="xxx" shortcut="yyy">
			<MENU>
				...
			</MENU>
			<MENU>
				...
			</MENU>
		</MENU>
	*/

	static Category cat = Category.getInstance((MenuItem.menuItemClass==null) ? (menuItemClass = loadClass("dortanor.common.system.knowledgebase.MenuItem")): MenuItem.menuItemClass);
	private String _name, _method, _icon, _shortcut; 
	private int _id = -1;
	/**
	 * One node per item, linked back to it in the constructor; parent and child links exist only
	 * in these nodes.
	 */
	private DefaultMutableTreeNode _node = new DefaultMutableTreeNode();

	public static final String XML_ROOT = "MENU";

	protected static final String XML_NAME = "NAME";
	protected static final String XML_METHOD = "METHOD";
	protected static final String XML_ICON = "ICON";
	protected static final String XML_SHORTCUT = "SHORTCUT";
	protected static final String XML_ID = "ID";

	protected MenuItem()
	{
		// Needed so the navigation methods can cast a node's user object back to its MenuItem;
		// without it getChildAt, getParent and children would not yield items.
		_node.setUserObject(this);
	}

	/**
	* Returns name of the menu node
	* @return menu elements name
	*/
	public String getName()
	{
		return _name;
	}

	protected void setName(String name)
	{
		_name = name;
	}

	public int getId()
	{
		return _id;
	}

	protected void setId(int id)
	{
		_id = id;
	}

	/**
	* Returns method which will be running while clicking on the menu element
	* @return method name
	*/
	public String getMethod()
	{
		return _method;
	}

	protected void setMethod(String method)
	{
		_method = method;
	}

	/**
	* Returns icon for the menu element
	* @return icon name
	*/
	public String getIcon()
	{
		return _icon;
	}

	protected void setIcon(String icon)
	{
		_icon = icon;
	}

	/**
	* Returns shortcut for the menu element
	* @return shortcut key name for the menu element
	*/
	public String getShortcut()
	{
		return _shortcut;
	}

	protected void setShortcut(String shortcut)
	{
		_shortcut = shortcut;
	}

	/**
	* Returns is menu element have child menu elements or not
	* @return <code>true</code> if there are no children, <code>false</code> otherwise
	*/
	public boolean isLeaf()
	{
		return getNode().isLeaf();
	}

	public boolean isRoot()
	{
		return getNode().isRoot();
	}

	public MenuItem getChildAt(int index)
	{
		// The Swing node throws if index is outside 0 to getChildCount()-1.
		return (MenuItem)((DefaultMutableTreeNode)getNode().getChildAt(index)).getUserObject();
	}

	public MenuItem getParent()
	{
		MenuItem parent = null;
		// The root node has no parent, so null is returned instead of dereferencing one.
		if( !isRoot() )
			parent = (MenuItem)((DefaultMutableTreeNode)getNode().getParent()).getUserObject();
		return parent;
	}

	public int getChildCount()
	{
		return getNode().getChildCount();
	}

	public int getLevel()
	{
		return getNode().getLevel();
	}

	protected void add(MenuItem newChild)
	{
		// Swing's add first detaches the child node from any former parent, so an item sits in
		// only one tree at a time.
		getNode().add(newChild.getNode());
	}

	protected void insert(MenuItem newChild, int childIndex)
	{
		getNode().insert(newChild.getNode(), childIndex);
	}

	protected void remove(int childIndex)
	{
		getNode().remove(childIndex);
	}

	protected void remove(MenuItem aChild)
	{
		getNode().remove(aChild.getNode());
	}

	public Enumeration children()
	{
		Enumeration enumeration = getNode().children();
		// Copies the MenuItems into a new Vector, so the enumeration yields items rather than
		// nodes and is not changed by later edits to the tree.
		Vector result = new Vector();
		while(enumeration.hasMoreElements())
		{
			result.add( ((DefaultMutableTreeNode)enumeration.nextElement()).getUserObject() );
		}
		return result.elements();
	}

	public boolean equals(Object another)
	{
		return equals((MenuItem) another);
	}

	public int hashCode()
	{
		// Hashes the same four strings that equals compares but leaves out children, so items
		// equal under equals hash alike.
		return Objects.hash(getName(), getMethod(), getIcon(), getShortcut());
	}

	/**
	* Function returns true if sent object equals current object or false otherwise
	* @param another MenuItem to compare with this
	* @return true if sent object equals current object or false otherwise
	*/
	public boolean equals(MenuItem another)
	{
		boolean result = false;
		if(this == another)
			result = true;
		else if (another == null)
			result = false;
		else
		{
			// The assignment inside the condition records whether all four strings match, and
			// children are compared only when they do; for example, the same name with icon "a"
			// against a null icon gives false here.
			if (result = compareObjects(getName(), another.getName()) && 
			compareObjects(getMethod(), another.getMethod()) &&
			compareObjects(getIcon(), another.getIcon()) &&
			compareObjects(getShortcut(), another.getShortcut()))
			{
				// Child counts must match before the loop compares each pair at the same index
				// recursively, so the order of children matters.
				if(result = getChildCount() == another.getChildCount())
					for(int i=0; i<getChildCount(); i++)
						if(!getChildAt(i).equals(another.getChildAt(i)))
						{
							result = false;
							break;
						}
			}
		}
		return result;
	}

	private static boolean compareObjects(Object o1, Object o2)
	{
		// Two nulls count as equal; a null against a non-null does not.
		if(o1 == null)
			return o1==o2;
		else
			return o1.equals(o2);
	}

	private DefaultMutableTreeNode getNode()
	{
		return _node;
	}


	public Collection getMethods()
	{
		Collection methods = new ArrayList();
		getMethods(methods);
		return methods;
	}

	private void getMethods(Collection methods)
	{
		// A child with a non-empty method contributes that method and is not descended into, while
		// a child with a null or empty method is searched recursively. For a child "File" with no
		// method that holds "Open" with method "openFile", the result gets "openFile". The
		// starting item's own method is never added.
		Enumeration enumeration = children();
		MenuItem childItem;
		while(enumeration.hasMoreElements())
			if(((childItem = (MenuItem) enumeration.nextElement()).getMethod() != null) && (childItem.getMethod().length() > 0))
				methods.add(childItem.getMethod());
			else
				childItem.getMethods(methods);
	}

	public String toXmlString()
	{
		ArrayList attrs = new ArrayList();
		// Only non-null fields become attributes, so a missing icon is omitted rather than written
		// empty.
		if (getName() != null)
			attrs.add(new Object[]{XML_NAME, getName()});
		if (getMethod() != null)
			attrs.add(new Object[]{XML_METHOD, getMethod()});
		if (getIcon() != null)
			attrs.add(new Object[]{XML_ICON, getIcon()});
		if (getShortcut() != null)
			attrs.add(new Object[]{XML_SHORTCUT, getShortcut()});

		String result;
		// A childless item is written as a single element; otherwise the children are appended
		// recursively in tree order between the opening and closing tags.
		if(isLeaf())
			result = XmlHelper.makeElement(XML_ROOT, null, attrs);
		else
		{
			StringBuffer xml = new StringBuffer(XmlHelper.openElement(XML_ROOT, attrs));
			Enumeration enumeration = getNode().children();
			while(enumeration.hasMoreElements())
				xml.append(((MenuItem)((DefaultMutableTreeNode)enumeration.nextElement()).getUserObject()).toXmlString());

			xml.append(XmlHelper.closeElement(XML_ROOT));
			result = xml.toString();
		}
		return result;
	}

	public static MenuItem parseXml(InputStream xmlStream) throws DortanorIllegalParameterException
	{
		// The cast throws ClassCastException if the XML describes another kind of object.
		return (MenuItem)BaseParser.parseXml( xmlStream );
	}

	public static MenuItem parseXml(String xmlString) throws DortanorIllegalParameterException
	{
		return (MenuItem)BaseParser.parseXml( xmlString );
	}

	static Class menuItemClass;

	static Class loadClass(String className)
	{
		try
		{
			return Class.forName(className);
		}catch(ClassNotFoundException e)
		{
			// Rethrown as an Error so the static logger initializer needs no checked-exception
			// handling.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
