package dortanor.server.packaging;

import dortanor.server.packaging.types.ManagerInfo;

import java.io.File;
import java.io.FileInputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Category;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * PackageReflectionUtil reads the packaging definition file, which defines the available managers
 * and associates each system with one of them.
 * <p>
 * For e.g.: [ <manager name="..." class="..." jndi="..." type="..."/>] defines a manager and
 * [ <system name="..." manager="..."/>] associates a system with it.
 */
public class PackageReflectionUtil
{
	// Cached class object, resolved lazily by classForName
	static Class packageReflectionUtilClass;

	/**
	 * This uses the same lazy class lookup as init, so the class object is resolved once and then
	 * cached.
	 */
	static Category log = Category.getInstance((packageReflectionUtilClass == null) ? (packageReflectionUtilClass = classForName("dortanor.server.packaging.PackageReflectionUtil")) : packageReflectionUtilClass);

	// Hold the parsed definition file
	private Document doc;

	// Maps each loaded system name to the information
	// needed for the activation of its manager
	private Hashtable systemMap = new Hashtable();
	private LinkedList systemList = new LinkedList();
	private LinkedList systemOrderList = new LinkedList();

	private static final String DEFAULT_CONFIG_FILE = "/packaging.xml";

	private static final String XML_ELEM_MANAGERS = "managers";

	private static final String XML_ELEM_SYSTEMS = "systems";

	private static final String XML_ELEM_MANAGER = "manager";

	private static final String XML_ATTR_MANAGER_NAME = "name";

	private static final String XML_ATTR_MANAGER_CLASS = "class";

	private static final String XML_ATTR_MANAGER_JNDI = "jndi";

	private static final String XML_ATTR_MANAGER_TYPE = "type";

	private static final String XML_ELEM_SYSTEM = "system";

	private static final String XML_ATTR_SYSTEM_NAME = "name";

	private static final String XML_ATTR_SYSTEM_MANAGER = "manager";

	private String configFileName = DEFAULT_CONFIG_FILE;

	/**
	 * Constructs a ReflectionUtil for retrieving information about a manager.
	 */
	public PackageReflectionUtil(String configFileName)
	{
		this.configFileName = configFileName;
	}

	/**
	 * Default constructor
	 */
	public PackageReflectionUtil()
	{
	}

	/**
	 * Gets the manager configured for the given subsystem
	 * 
	 * @param subSystem
	 *            name of the system
	 * @throws Exception
	 *             if the system or its manager is not defined
	 * @return ManagerInfo for requested subsystem
	 */
	public ManagerInfo getManagerBySubSystem(String subSystem) throws Exception
	{

		return loadManager(subSystem);
	}

	/**
	 * getSystemAll
	 * 
	 * @return the loaded systems, in the order of the definition file
	 */
	public Collection getSystemAll() throws Exception
	{
		LinkedList tempList = new LinkedList();
		Iterator systemOrderListIterator = systemOrderList.iterator();
		while (systemOrderListIterator.hasNext())
		{
			Object o = systemOrderListIterator.next();
			// systemList holds only names that loadManager has resolved, so this keeps the file
			// order while dropping unloaded systems.
			if (systemList.contains(o))
				tempList.add(o);
		}
		// Only systems already loaded through loadManager appear, ordered as in the definition
		// file; systems never requested are left out, and the filtered list replaces systemList.
		systemList = tempList;
		return systemList;
	}

	public Collection getSystemAllInverted() throws Exception
	{
		// A copy is reversed, so the order returned by getSystemAll is left unchanged.
		List inverted = new LinkedList(getSystemAll());
		Collections.reverse(inverted);
		return inverted;
	}

	/**
	 * Loads the manager of a specific system with its attributes: class, JNDI name and type.
	 * 
	 * @param systemName
	 * @return ManagerInfo
	 * @throws Exception
	 */
	public ManagerInfo loadManager(String systemName) throws Exception
	{
		return loadManager(systemName, null);
	}

	/**
	 * As loadManager(systemName), for a definition file that names verifiers: with a verifiers
	 * table, the manager is built as a verifier and registered in that table under its name.
	 */
	public ManagerInfo loadManager(String systemName, Hashtable verifiers) throws Exception
	{

		String managerName = "";
		ManagerInfo managerInfo = null;
		boolean systemFound = false;
		boolean managerFound = false;

		// If information on this system is already parsed, return it
		if (systemList.contains(systemName))
			return (ManagerInfo) systemMap.get(systemName);

		// If information on this system not yet loaded from the definition file
		// go and parse it
		Element rootElem = doc.getRootElement();
		HashMap<String, Object> managers = new HashMap<String, Object>();

		// Load the system
		Element systemsElem = rootElem.getChild(XML_ELEM_SYSTEMS);
		Iterator it = systemsElem.getChildren(XML_ELEM_SYSTEM).iterator();
		while (it.hasNext())
		{
			Element e = (Element) it.next();
			String name = e.getAttributeValue(XML_ATTR_SYSTEM_NAME);
			// The comparison is made on systemName, so a null systemName fails here with a
			// NullPointerException rather than with the not-found exception.
			if (systemName.equals(name))
			{
				systemFound = true;
				// Found the system so take the name of its manager
				managerName = e.getAttributeValue(XML_ATTR_SYSTEM_MANAGER);
				// The first matching entry wins; a duplicate system name later in the file is
				// ignored.
				break;
			}
		}
		// If system not found => exception
		if (systemFound == false)
		{
			log.debug("System: <" + systemName + "> not found in definition file");
			throw new Exception("System: <" + systemName + "> not found in definition file");
		}
		// Load the manager
		Element managersElem = rootElem.getChild(XML_ELEM_MANAGERS);
		it = managersElem.getChildren(XML_ELEM_MANAGER).iterator();
		while (it.hasNext())
		{
			Element e = (Element) it.next();
			String name = e.getAttributeValue(XML_ATTR_MANAGER_NAME);
			// A system element with no manager attribute gives a null managerName, which fails
			// here with a NullPointerException.
			if (managerName.equals(name))
			{
				managerFound = true;
				// Found the manager so create its information
				String theClass = e.getAttributeValue(XML_ATTR_MANAGER_CLASS);
				String jndi = e.getAttributeValue(XML_ATTR_MANAGER_JNDI);
				String type = e.getAttributeValue(XML_ATTR_MANAGER_TYPE);
				try
				{
					managerInfo = verifiers == null ? new ManagerInfo(theClass, jndi, type)
							: new ManagerInfo(theClass, jndi, type, verifiers, managerName);
					managers.put(managerName, managerInfo);
				} catch (Exception ex)
				{
					if (log.isDebugEnabled())
						log.debug("Failed to initialize manager <" + managerName + ">", ex);
					// The failure is rethrown, so the system is not cached.
					throw ex;
				}
				// As with systems, the first manager with a matching name is used and later
				// duplicates are ignored.
				break;
			}
		}
		// If manager not found => exception
		if (managerFound == false)
		{
			log.debug("Manager: <" + managerName + "> not found in definition file");
			throw new Exception("Manager: <" + managerName + "> not found in definition file");
		}
		// Save the system information
		systemMap.put(systemName, managers.get(managerName));
		// The name is recorded only after the manager is resolved, so a failed lookup is retried
		// from the file on the next call.
		systemList.add(systemName);
		return managerInfo;
	}

	/**
	 * Reads configuration file.
	 * 
	 * @exception Exception
	 *                if error
	 */
	public void init() throws Exception
	{

		FileInputStream stream = null;
		try
		{
			// The file is looked up as a class-path resource relative to this class; the default
			// name starts with a slash, so it resolves from the class-path root. The URI is turned
			// into a file-system path, so the resource has to be an unpacked file rather than an
			// entry inside an archive.
			stream = new FileInputStream(new File(((packageReflectionUtilClass == null) ? (packageReflectionUtilClass = classForName("dortanor.server.packaging.PackageReflectionUtil")) : packageReflectionUtilClass).getResource(configFileName).toURI()));
			SAXBuilder builder = new SAXBuilder();
			// Do not resolve external entities
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			doc = builder.build(stream);
			Element systemsElem = doc.getRootElement().getChild(XML_ELEM_SYSTEMS);
			Iterator it = systemsElem.getChildren(XML_ELEM_SYSTEM).iterator();
			// The list is cleared first, so calling init again replaces the order instead of
			// appending to it.
			systemOrderList.clear();
			while (it.hasNext())
			{
				Element e = (Element) it.next();
				String name = e.getAttributeValue(XML_ATTR_SYSTEM_NAME);
				systemOrderList.add(name);
			}

		} catch (Exception ex)
		{
			if (log.isDebugEnabled())
				log.debug("Failed to read packaging definition file", ex);
			// Errors are logged at debug level and rethrown, so the caller can tell that the file
			// was not read.
			throw ex;
		} finally
		{
			if (stream != null)
			{
				stream.close();
			}
		}

	}

	/**
	 * Get the configFileName.
	 * 
	 * @return String which holds the configFileName.
	 */
	public String getConfigFileName()
	{
		return configFileName;
	}

	/**
	 * @return the system names in the order of the definition file
	 */
	public LinkedList getSystemOrderList()
	{
		// This returns the live list, so changes made by a caller affect getSystemAll.
		return systemOrderList;
	}

	static Class classForName(String className)
	{
		try
		{
			return Class.forName(className);
		} catch (ClassNotFoundException e)
		{
			// A missing class is rethrown as an Error, which callers catching only Exception will
			// not handle.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
