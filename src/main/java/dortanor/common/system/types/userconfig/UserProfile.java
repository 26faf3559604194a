package dortanor.common.system.types.userconfig;

import dortanor.common.system.defines.SystemParameters;
import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.events.EventContainerId;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.common.system.types.vectors.StringVector;

import com.mercury.topaz.cmdb.shared.model.link.id.CmdbLinkID;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;

import org.apache.log4j.Category;

public class UserProfile
{
	protected static Category cat = Category.getInstance(UserProfile.userProfileClass == null ? (userProfileClass = classForName("dortanor.common.system.types.userconfig.UserProfile")).getName() : UserProfile.userProfileClass.getName());

	private EventContainerId userProfileID = EventContainerId.OBJET_ID_UKNKOWN;	
	private String userName = "";
	private String userPassword = "";
	
	private Hashtable tables;

	private StringVector chartTabs;

	private StringVector browserTabs;

	private StringVector logFilters;

	private StringVector eventFilters;

	private AuthenticationDefinition authDefinition;
	
	private int maxCharNum;
	
	private int maxLineNum;
	
	private int timeRangePM;
	
	private boolean is2Dchart;

	public UserProfile()
	{
		tables = new Hashtable();
		chartTabs = new StringVector();
		browserTabs = new StringVector();
		logFilters = new StringVector();
		eventFilters = new StringVector();
		maxCharNum = SystemParameters.KEY_MAX_LABEL_SIZE_FOR_LAYER;
		maxLineNum = SystemParameters.KEY_MAX_LABEL_LINES_FOR_LAYER;
		timeRangePM = SystemParameters.PERFORMANCE_TIME_RANGE;
		is2Dchart = SystemParameters.USER_CHART_TYPE_2D;
		authDefinition = new AuthenticationDefinition();
	}

	/**
	 * Builds a profile from a loaded vector. Element 0 must carry "user_attr", whose object must
	 * carry "user_profile"; a failure in that chain or in loading system parameters is logged and
	 * rethrown as DortanorException. A failure reading the profile object itself is only logged, so
	 * construction continues with the default id and a null profile holder.
	 */
	public UserProfile(ObjectStateHolderVector objectSHV)
			throws DortanorException
	{
		tables = new Hashtable();
		chartTabs = new StringVector();
		browserTabs = new StringVector();
		logFilters = new StringVector();
		eventFilters = new StringVector();
		ObjectStateHolder userOSH = null;
		ObjectStateHolder userProfileOSH = null;
		ObjectStateHolder dataSH = null;
		maxCharNum = SystemParameters.KEY_MAX_LABEL_SIZE_FOR_LAYER;
		maxLineNum = SystemParameters.KEY_MAX_LABEL_LINES_FOR_LAYER;
		timeRangePM = SystemParameters.PERFORMANCE_TIME_RANGE;
		is2Dchart = SystemParameters.USER_CHART_TYPE_2D;
		authDefinition = new AuthenticationDefinition();
		try
		{
			dataSH = objectSHV.get(0);
			AttributeStateHolder userASH = dataSH.getAttribute("user_attr");
			userOSH = userASH.getObjectValue();
			AttributeStateHolder userProfileASH = userOSH
					.getAttribute("user_profile");
			// Inner catch so that a missing or unreadable profile object still lets
			// loadSystemParameters run and the defaults stand.
			try
			{
				userProfileOSH = userProfileASH.getObjectValue();
				userProfileID = EventContainerId.Factory.restoreId(userProfileOSH);
			} catch (Exception exc)
			{
				cat.error("UserProfile.UserProfile", exc);
			}
			loadSystemParameters(dataSH);
		} catch (Exception exc)
		{
			cat.error("UserProfile.UserProfile", exc);
			throw new DortanorException(exc);
		}
		// Filters are read from the data holder, not the profile, because loadTableProperties
		// matches each table's filter against this list.
		ArrayList filters = loadFilters(dataSH);		
		// Each of these four loaders catches its own exception, so a null userProfileOSH leaves
		// the matching list as the empty vector set above.
		loadChartTabs(userProfileOSH);
		loadBrowserTabs(userProfileOSH);
		loadEventFilters(userProfileOSH);
		loadLogFilters(userProfileOSH);
		// Table and user properties are skipped without a profile, which keeps the label, line,
		// time-range and chart settings at their SystemParameters values.
		if (userProfileOSH != null)
		{
			loadTableProperties(userProfileOSH, filters);
			loadUserProperties(userProfileOSH);
		}
	}

	/**
	 * Returns an empty list when the attribute or its value is absent. A filter that fails to
	 * parse is logged and left out, so the list may be shorter than the stored vector.
	 */
	private ArrayList loadFilters(ObjectStateHolder dataSH)
	{
		AttributeStateHolder attrFilterDefASH = dataSH
				.getAttribute("user_activefilters");
		ArrayList filters = new ArrayList(0);
		if (attrFilterDefASH != null && attrFilterDefASH.getValue() != null)
		{
			ObjectStateHolderVector filtersSHV = (ObjectStateHolderVector) attrFilterDefASH
					.getValue();
			for (int i = 0; i < filtersSHV.size(); i++)
			{
				try
				{
					filters.add(new FilterProperties(filtersSHV.get(i)));
				} catch (Exception ex)
				{
					cat.error("Error loading filters", ex);
				}
			}
		}
		return filters;
	}

	private void loadChartTabs(ObjectStateHolder userProfileOSH)
	{
		try
		{
			AttributeStateHolder attrChartTabList = userProfileOSH
					.getAttribute("profile_charttablist");
			if (attrChartTabList != null)
			{
				// A stored null value is swapped for an empty vector so the add, remove and
				// contains calls never see null. The same holds for the three loaders below.
				chartTabs = (StringVector) attrChartTabList.getValue();
				if (chartTabs == null)
					chartTabs = new StringVector();
			}
		} catch (Exception ex)
		{
			cat.error("parsing chart", ex);
		}
	}

	private void loadBrowserTabs(ObjectStateHolder userProfileOSH)
	{
		try
		{
			AttributeStateHolder attrBrowserTabList = userProfileOSH
					.getAttribute("profile_browsertablist");
			if (attrBrowserTabList != null)
			{
				browserTabs = (StringVector) attrBrowserTabList.getValue();
				if (browserTabs == null)
					browserTabs = new StringVector();
			}
		} catch (Exception ex)
		{
			cat.error("parsing browser", ex);
		}
	}

	private void loadEventFilters(ObjectStateHolder userProfileOSH)
	{
		try
		{
			AttributeStateHolder attrEventFilterList = userProfileOSH
					.getAttribute("profile_eventfilterlist");
			if (attrEventFilterList != null)
			{
				eventFilters = (StringVector) attrEventFilterList.getValue();
				if (eventFilters == null)
					eventFilters = new StringVector();
			}
		} catch (Exception ex)
		{
			cat.error("parsing event filter", ex);
		}
	}

	private void loadLogFilters(ObjectStateHolder userProfileOSH)
	{	
		try
		{
			AttributeStateHolder attrLogFilterList = userProfileOSH
					.getAttribute("profile_logfilterlist");
			if (attrLogFilterList != null)
			{
				logFilters = (StringVector) attrLogFilterList.getValue();
				if (logFilters == null)
					logFilters = new StringVector();
			}
		} catch (Exception ex)
		{
			cat.error("parsing log filter", ex);
		}
	}

	/**
	 * Each attribute overrides its default only when present. A failed cast stops the remaining
	 * reads, but the values already read are still applied below.
	 */
	private void loadUserProperties(ObjectStateHolder userProfileOSH)
	{	
		try
		{
			AttributeStateHolder attrLabelXLength = userProfileOSH
			.getAttribute("profile_labelxlength");
			if (attrLabelXLength != null)
				maxCharNum = ((Integer) attrLabelXLength.getValue()).intValue();		
			AttributeStateHolder attrLabelYLength = userProfileOSH
			.getAttribute("profile_labelylength");
			if (attrLabelYLength != null)
				maxLineNum = ((Integer) attrLabelYLength.getValue()).intValue();		
			AttributeStateHolder attrPMTimeRange = userProfileOSH
			.getAttribute("profile_pmtimerange");
			if (attrPMTimeRange != null)
				timeRangePM = ((Integer) attrPMTimeRange.getValue()).intValue();
			AttributeStateHolder attrChart2D = userProfileOSH
			.getAttribute("profile_chart2d");
			if (attrChart2D != null)
				is2Dchart = ((Boolean) attrChart2D.getValue()).booleanValue();
		} catch (Exception ex)
		{
			cat.error("Error loading user properties", ex);
		}
        //apply user different properties on parameters
		SystemParameters.KEY_MAX_LABEL_SIZE_FOR_LAYER = maxCharNum;
		SystemParameters.KEY_MAX_LABEL_LINES_FOR_LAYER = maxLineNum;
		SystemParameters.PERFORMANCE_TIME_RANGE = timeRangePM;
		SystemParameters.USER_CHART_TYPE_2D = is2Dchart;
	}

	/**
	 * Tables are keyed by name, so a later entry with a duplicate name replaces an earlier one. A
	 * table whose filter matches an entry of filters (by equals) is given that shared instance.
	 * Otherwise its filter is replaced by a fresh FilterProperties. A table that fails to parse is
	 * logged and skipped.
	 */
	private void loadTableProperties(ObjectStateHolder userProfileOSH,
			ArrayList filters)
	{
		AttributeStateHolder attrTableList = userProfileOSH
				.getAttribute("profile_tablelist");
		if (attrTableList != null)
		{
			try
			{
				ObjectStateHolderVector tableSHV = (ObjectStateHolderVector) attrTableList
						.getValue();
				if (tableSHV == null)
					tableSHV = new ObjectStateHolderVector();
				for (int i = 0; i < tableSHV.size(); i++)
				{
					ObjectStateHolder nextTableSH = tableSHV.get(i);
					try
					{
						TableProperties nextTable = new TableProperties(
								nextTableSH);
						if (nextTable.getFilter() != null)
						{
							int index = filters.indexOf(nextTable.getFilter());
							if (index > -1)
							{
								nextTable.setFilter((FilterProperties) filters
										.get(index));
							} else
							{
								nextTable.setFilter(new FilterProperties());
							}
						}
						tables.put(nextTable.getName(), nextTable);
					} catch (Exception ex)
					{
						cat.error("parsing table properties", ex);
					}
				}
			} catch (Exception ex)
			{
				cat.error("Error loading table properties", ex);
			}
		}
	}

	/**
	 * Parsing GUI system parameters from the data holder and applying them
	 * to SystemParameters
	 * 
	 * @param dataSH
	 *            holder with the GUI properties attribute
	 */
	private void loadSystemParameters(ObjectStateHolder dataSH)
	{
		try
		{
			AttributeStateHolder attrSystemParam = dataSH
					.getAttribute("acl_guipropetries");
			String systemParamsValue = attrSystemParam.getStringValue();
			Properties systemParameters = new Properties();
			// Converted with the platform default charset before Properties.load reads the bytes
			// as ISO-8859-1, so non-ASCII text may not survive unchanged.
			systemParameters.load(new ByteArrayInputStream(systemParamsValue
					.getBytes()));
			if (systemParameters.getProperty("dortanor.gui.ObjectRoot") != null)
				SystemParameters.OBJECT_ROOT = systemParameters.getProperty("dortanor.gui.ObjectRoot");
			if (systemParameters.getProperty("dortanor.gui.LinkRoot") != null)
				SystemParameters.LINK_ROOT = systemParameters.getProperty("dortanor.gui.LinkRoot");
			// The same key is parsed and assigned twice in a row. The second assignment gives the
			// same result.
			SystemParameters.POLLING_DELAY = Integer
					.parseInt(systemParameters.getProperty(
							"dortanor.gui.PollingDelay").trim());
			SystemParameters.POLLING_DELAY = Integer
					.parseInt(systemParameters.getProperty(
							"dortanor.gui.PollingDelay").trim());
			SystemParameters.MAX_CONNECT_TRY = Integer
					.parseInt(systemParameters.getProperty(
							"dortanor.gui.MaxConnectedTries").trim());
			SystemParameters.KEY_MAX_OBJECT_COUNT_GUI_FOR_TS = Integer
					.parseInt(systemParameters.getProperty(
							"dortanor.gui.MaxObjectCountGuiForTS").trim());
			SystemParameters.KEY_MAX_OBJECT_COUNT_GUI = Integer
					.parseInt(systemParameters.getProperty(
							"dortanor.gui.MaxObjectCountGui").trim());
			if (systemParameters.getProperty("dortanor.gui.BrowserURL") != null)
				SystemParameters.KEY_BROWSER_URL = systemParameters.getProperty("dortanor.gui.BrowserURL");
		} catch (Exception exc)
		{
			cat.error("UserProfile.loadSystemParameters", exc);
		}
	}

    /**
     * Set a value of labels depth for chart layers
     * @param maxCharNum int value
     */    
	public void setMaxCharNum(int maxCharNum)
	{
		this.maxCharNum = maxCharNum;
		SystemParameters.KEY_MAX_LABEL_SIZE_FOR_LAYER = maxCharNum;
	}
	
    /**
     * Get a value of labels depth for chart layers
     * @return int value
     */      
	public int getMaxCharNum()
	{
		return maxCharNum;
	}
	
    /**
     * Set a max lines amount for chart object labels
     * @param maxLineNum int value
     */	
	public void setMaxLineNum(int maxLineNum)
	{
		this.maxLineNum = maxLineNum;
		SystemParameters.KEY_MAX_LABEL_LINES_FOR_LAYER = maxLineNum;
	}
	
    /**
     * Get a max lines amount for chart object labels
     * @return int value
     */      
	public int getMaxLineNum()
	{
		return maxLineNum;
	}
	
    /**
     * Set a time range for performance monitoring
     * @param timeRangePM int value
     */		
	public void setTimeRangePM(int timeRangePM)
	{
		this.timeRangePM = timeRangePM;
		SystemParameters.PERFORMANCE_TIME_RANGE = timeRangePM;
	}
	
    /** 
     * Get a time range for performance monitoring from user profile
     * @return int value
     */      
	public int getTimeRangePM()
	{
		return timeRangePM;
	}

    /**
     * Set a 2D mode for chart view
     * @param is2DChart boolean value
     */      
	public void setIs2DChart(boolean is2DChart)
	{
		this.is2Dchart = is2DChart;
		SystemParameters.USER_CHART_TYPE_2D = is2Dchart;
	}

    /**
     * Is 2D mode for chart view
     * @return boolean value
     */      
	public boolean getIs2DChart()
	{
		return is2Dchart;
	}

    /**
     * Get 'Authentication Definition' class
     * @return AuthenticationDefinition object
     */      
	public AuthenticationDefinition getAuthDefinition()
	{
		return authDefinition;
	}

    /**
     * Set a user name
     * @param name user name
     */      
	public void setUserName(String name)
	{
		userName = name;
	}

    /**
     * Get a user name
     * @return user name
     */      
	public String getUserName()
	{
		return userName;
	}

    /**
     * Set a user password
     * @param password user password
     */      
	public void setUserPassword(String password)
	{
		userPassword = password;
	}

    /**
     * Get a user password
     * @return user password
     */      
	public String getUserPassword()
	{
		return userPassword;
	}

	
	/**
	 * Never returns null. An unknown name creates, stores and returns a new entry, so later
	 * lookups return that same instance.
	 */
	public TableProperties getTableProperties(String name)
	{
		TableProperties tableProperties = (TableProperties) tables.get(name);
		if (tableProperties == null)
		{
			tableProperties = new TableProperties();
			tableProperties.setName(name);
			tables.put(name, tableProperties);
		}
		return tableProperties;
	}

	/**
	 * Put table properties in local table
	 * 
	 * @param name
	 *            properties name
	 * @param tableProperties
	 *            properties attributes
	 */
	public void putTableProperties(String name, TableProperties tableProperties)
	{
		tables.put(name, tableProperties);
	}


	/**
	 * Get user log filters
	 * 
	 * @return log filter names
	 */
	public StringVector getLogFilters()
	{
		return logFilters;
	}

	/**
	 * Set user log filters
	 * 
	 * @param filters
	 *            log filter names
	 */
	public void setLogFilters(StringVector filters)
	{
		logFilters = filters;
	}

	/**
	 * Add user log filters
	 * 
	 * @param name
	 *            filter name
	 */
	public void addLogFilter(String name)
	{		
		if (!logFilters.contains(name))
		{
			logFilters.add(name);
		}		
	}

	/**
	 * Remove user log filters
	 * 
	 * @param name
	 *            filter name
	 */
	public void removeLogFilter(String name)
	{
		logFilters.remove(name);
	}

	/**
	 * Get user event filters
	 * 
	 * @return event filter names
	 */
	public StringVector getEventFilters()
	{
		return eventFilters;
	}

	/**
	 * Set user event filters
	 * 
	 * @param filters
	 *            event filter names
	 */
	public void setEventFilters(StringVector filters)
	{
		eventFilters = filters;
	}

	/**
	 * Add user event filters
	 * 
	 * @param name
	 *            filter name
	 */
	public void addEventFilter(String name)
	{		
		if (!eventFilters.contains(name))
		{
			eventFilters.add(name);
		}
	}

	/**
	 * Remove user event filters
	 * 
	 * @param name
	 *            filter name
	 */
	public void removeEventFilter(String name)
	{
		eventFilters.remove(name);
	}

	/**
	 * Get chart tab names
	 * 
	 * @return chart tab names array
	 */
	public String[] getChartTabs()
	{
		return (String[]) chartTabs.values().toArray(
				new String[chartTabs.values().size()]);
	}

	/**
	 * Add chart tab name in local storage
	 * 
	 * @param chartTabName
	 *            chart tab name
	 */
	public void addChartTab(String chartTabName)
	{
		if (!chartTabs.contains(chartTabName))
		{
			chartTabs.add(chartTabName);
		}
	}

	/**
	 * Remove chart tab name from local storage
	 * 
	 * @param chartTabName
	 *            chart tab name
	 */
	public void removeChartTab(String chartTabName)
	{
		chartTabs.remove(chartTabName);
	}

	/**
	 * Get browser tab names
	 * 
	 * @return browser tab names array
	 */
	public String[] getBrowserTabs()
	{
		return (String[]) browserTabs.values().toArray(
				new String[browserTabs.values().size()]);
	}

	/**
	 * Add browser tab name in local storage
	 * 
	 * @param browserTabName
	 *            browser tab name
	 */
	public void addBrowserTab(String browserTabName)
	{
		if (browserTabs.contains(browserTabName))
		{
			browserTabs.remove(browserTabName);
		}
		browserTabs.add(browserTabName);
	}

	/**
	 * Remove browser tab name in local storage
	 * 
	 * @param browserTabName
	 *            browser tab name
	 */
	public void removeBrowserTab(String browserTabName)
	{
		browserTabs.remove(browserTabName);
	}

	/**
	 * Convert local properties to ObjectStateHolder
	 * 
	 * @return ObjectStateHolder
	 */
	public ObjectStateHolder toObjectStateHolder()
	{
		ObjectStateHolder userProfileOSH = null;
		if (userProfileID.isLink())
		{
			CmdbLinkID linkId = EventContainerId.getLinkId(userProfileID);
			userProfileOSH = new ObjectStateHolder("profile",
					6, linkId);
		} else
		{			
			CmdbObjectID objectId = EventContainerId.getObjectId(userProfileID);
			userProfileOSH = new ObjectStateHolder("profile",
					6, objectId);
		}
		try
		{
			userProfileOSH.setAttribute(new AttributeStateHolder(
					"profile_charttablist", chartTabs,
					14));
			userProfileOSH.setAttribute(new AttributeStateHolder(
					"profile_browsertablist", browserTabs,
					14));
			userProfileOSH.setAttribute(new AttributeStateHolder(
					"profile_eventfilterlist", eventFilters,
					14));
			userProfileOSH.setAttribute(new AttributeStateHolder(
					"profile_logfilterlist", logFilters,
					14));
			ObjectStateHolderVector tableSHV = new ObjectStateHolderVector();
			Iterator iterator = tables.keySet().iterator();
			while (iterator.hasNext())
			{				
				TableProperties nextTable = (TableProperties) tables.get(iterator.next());
				tableSHV.add(nextTable.toObjectStateHolder());
			}
			userProfileOSH.setAttribute(new AttributeStateHolder(
					"profile_tablelist", tableSHV,
					14));
			userProfileOSH.setAttribute(new AttributeStateHolder(
					"profile_labelxlength", new Integer(maxCharNum),
					14));
			userProfileOSH.setAttribute(new AttributeStateHolder(
					"profile_labelylength", new Integer(maxLineNum),
					14));
			userProfileOSH.setAttribute(new AttributeStateHolder(
					"profile_pmtimerange", new Integer(timeRangePM),
					14));
			userProfileOSH.setAttribute(new AttributeStateHolder(
					"profile_chart2d", Boolean.valueOf(is2Dchart),
					14));
		} catch (Exception exc)
		{
			cat.error("Error converting UserProfile to OSH", exc);
		}
		return userProfileOSH;
	}
	
	/**
     * Cached class reference used to name the logger category.
     */
	static Class userProfileClass;	
    /**
     * Loads a class by name, rethrowing a missing class as NoClassDefFoundError.
     */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
	}
}
