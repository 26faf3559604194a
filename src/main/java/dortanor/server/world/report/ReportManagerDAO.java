/*
 * Stores report definitions as world objects and runs them against CMDB pattern (PQL) results,
 * producing string tables that are then formatted as HTML, XML, table XML or CSV. A run goes
 * deployRowData, then calculateFunctions, then the SQL read, then dropTable, then
 * shrinkReportResult. It writes one row per distinct pattern instance into a temporary database
 * table and may aggregate those rows into a second table. It reads the rows back sorted, and
 * collapses sibling-node rows in memory. The single instance from getInstance shares the world
 * manager and selector across all calls. The same object also installs reports from packages,
 * deletes reports whose PQL is removed or changed, and hands comparison, gold-master and asset
 * reports to dedicated generators and the scrollable cache.
 */
package dortanor.server.world.report;

import dortanor.common.events.eventmanager.MessageSenderMultiSession;
import dortanor.common.events.eventmanager.MessageSenderSessionAttr;
import dortanor.common.system.defines.DortanorTypes;
import dortanor.common.system.defines.SystemParameters;
import dortanor.common.system.exceptions.DortanorDataException;
import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.system.exceptions.DortanorPQLException;
import dortanor.common.system.knowledgebase.AttributeInfoVisitor;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.EventMessage;
import dortanor.common.system.types.ObjectLayout;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.cmdb.CmdbDefinitionConverter;
import dortanor.common.system.types.events.EventContainerId;
import dortanor.common.system.types.pql.IPQLDefinitionListener;
import dortanor.common.system.types.reporting.ReportColumn;
import dortanor.common.system.types.reporting.ReportData;
import dortanor.common.system.types.reporting.ReportDefinition;
import dortanor.common.system.types.reporting.ReportFileInfo;
import dortanor.common.system.types.reporting.ReportFunction;
import dortanor.common.system.types.reporting.ReportFunctionParam;
import dortanor.common.system.types.reporting.ReportFunctionUtil;
import dortanor.common.system.types.reporting.ReportNode;
import dortanor.common.system.types.reporting.ReportRule;
import dortanor.common.system.types.vectors.CmdbIdsVector;
import dortanor.common.system.types.vectors.IntegerVector;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.common.system.types.vectors.StringVector;
import dortanor.common.utils.parser.CsvParser;
import dortanor.common.utils.parser.DateParser;
import dortanor.framework.shared.packaging.PackageContext;
import dortanor.framework.shared.packaging.PackageDeployer;
import dortanor.framework.shared.packaging.PackageException;
import dortanor.framework.shared.packaging.Resource;
import dortanor.server.common.cmdb.CmdbConverter;
import dortanor.server.common.cmdb.CmdbFacade;
import dortanor.server.common.cmdb.CmdbModelAdapter;
import dortanor.server.packaging.PackageVerifier;
import dortanor.server.utils.LabelFunction;
import dortanor.server.utils.db.ConnectionManager;
import dortanor.server.utils.db.PreparedStatementManager;
import dortanor.server.utils.errors.ErrorMsgUtil;
import dortanor.server.utils.web.ScrollableReportDescriptor;
import dortanor.server.world.manager.CompoundObjectSelector;
import dortanor.server.world.manager.WorldManagerDAO;
import dortanor.server.world.manager.WorldSelectorDAO;
import dortanor.server.world.manager.events.EventViewer;
import dortanor.server.world.report.assets.AssetReportDefinition;
import dortanor.server.world.report.assets.DbAssetReportGenerator;
import dortanor.server.world.report.assets.ViewAssetReportGenerator;
import dortanor.server.world.report.gm.GmOshComparator;
import dortanor.server.world.report.html.ReportHost;
import dortanor.server.world.report.html.ReportManager;
import dortanor.server.world.report.oc.OcReportDefinition;
import dortanor.server.world.report.oc.OcReportGenerator;
import dortanor.server.world.report.reportfiles.DbAdaptor;
import dortanor.server.world.report.scrollable.ScrollableReport;
import dortanor.server.world.report.scrollable.ScrollableReportCache;
import dortanor.server.world.report.scrollable.ScrollableReportDAO;

import com.mercury.topaz.cmdb.client.manage.api.CmdbApi;
import com.mercury.topaz.cmdb.shared.classmodel.CmdbClassModelQuery;
import com.mercury.topaz.cmdb.shared.classmodel.cmdbclass.CmdbClass;
import com.mercury.topaz.cmdb.shared.classmodel.cmdbclass.attribute.CmdbAttribute;
import com.mercury.topaz.cmdb.shared.model.link.id.CmdbLinkID;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;
import com.mercury.topaz.cmdb.shared.tql.definition.ModifiablePattern;
import com.mercury.topaz.cmdb.shared.tql.definition.Pattern;
import com.mercury.topaz.cmdb.shared.tql.definition.PatternDataSource;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.PatternLink;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.PatternNode;
import com.mercury.topaz.cmdb.shared.tql.definition.id.CmdbPatternID;
import com.mercury.topaz.cmdb.shared.tql.definition.id.PatternElementNumber;
import com.mercury.topaz.cmdb.shared.tql.definition.id.impl.CmdbPatternIDFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.id.impl.PatternElementNumberFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.impl.PatternDefinitionFactory;
import com.mercury.topaz.cmdb.shared.tql.operation.query.impl.TqlQueryGetInstances;
import com.mercury.topaz.cmdb.shared.tql.operation.update.impl.TqlUpdateAddPatternToResultRepository;
import com.mercury.topaz.cmdb.shared.tql.result.instance.PatternInstance;
import com.mercury.topaz.cmdb.shared.tql.result.instance.PatternInstances;
import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIterator;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.rmi.RemoteException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.Category;
import org.jdom.Document;
import org.jdom.output.XMLOutputter;
import org.jdom.transform.JDOMSource;

/**
 * Management of system reports
 */

public class ReportManagerDAO implements IPQLDefinitionListener,
		PackageVerifier, PackageDeployer
{
	//  Log4J category for the reports
	static Category cat = Category
			.getInstance(ReportManagerDAO.class.getName());

	//  Constants
	private static final int DIGITS_AFTER_POINT = 3;
	/**
	 * Owner name written into every report file built by buildReportInfo.
	 */
	private static final String DEFAULT_REPORT_OWNER = "ADMIN";

	//  Class attributes
	private static ReportManagerDAO instance = null;
	/**
	 * Both world singletons are set once in the constructor and used for storing, removing and
	 * querying report objects.
	 */
	private WorldManagerDAO worldManager = null;
	private WorldSelectorDAO worldSelector = null;
	/**
	 * Compares the master object with the others in getGoldMasterReport.
	 */
	private GmOshComparator goldMasterGenerator = null;
	/**
	 * Lock held while getInstance checks for and creates the single instance.
	 */
	private static Object semaphore = new Object();
	/**
	 * Built over worldSelector in the constructor; it fetches compound objects, filtered by
	 * comparableVisitor, for the comparison and gold-master reports.
	 */
	private CompoundObjectSelector compoundObjectSelecor;
	/**
	 * Scrollable cache for asset reports: getViewAssetReport and getViewAssetReportFromDb create a
	 * report in it, and the chunk getters read back through the descriptor they return.
	 */
	private final ScrollableReport as = new ScrollableReportCache();
	/**
	 * Database-backed asset generator, used both for full asset reports and for the scrollable DB
	 * variant.
	 */
	private final DbAssetReportGenerator assetReportGenerator = new DbAssetReportGenerator();
	private final ViewAssetReportGenerator viewAssetReportGenerator = new ViewAssetReportGenerator();
	/**
	 * Produces the comparable-objects report for a named view.
	 */
	private final OcReportGenerator ocReportGenerator = new OcReportGenerator();
	/**
	 * Accepts only attributes that carry the COMPARABLE qualifier; a null attribute or null
	 * qualifier set is rejected, so such attributes never reach the comparison reports.
	 */
	private AttributeInfoVisitor comparableVisitor = new AttributeInfoVisitor()
	{

		public boolean isAccepted(CmdbAttribute attrInfo)
		{
			if (attrInfo != null && attrInfo.getQualifiers() != null)
				return attrInfo.getQualifiers().containsQualifier("COMPARABLE");
			else
				return false;
		}
	};

	//  Lazily resolved column classes used by formatTable
	static Class stringClass;
	static Class integerClass;
	static Class doubleClass;
	/**
	 * Used only so formatTable can compare class names; Date columns are parsed with a fixed
	 * pattern instead of through a String constructor.
	 */
	static Class dateClass;

	/**
	 * Package install path: the resource bytes are decoded with the platform default charset,
	 * parsed as a serialized ObjectStateHolder and stored through createReport. Any failure,
	 * including a parse error, is rethrown as PackageException so the installer sees a single
	 * exception type.
	 */
	public void installResource(Resource resource,
			PackageContext packageContext) throws PackageException,
			RemoteException
	{

		try
		{ // Getting serialized OSH from Resource
			String xmlData = new String(resource.getData());

			ObjectStateHolder reportSH = ObjectStateHolder.parseXml(xmlData);

			createReport(reportSH);

		} catch (Exception e)
		{
			throw new PackageException(e);
		}

	}

	public void uninstallResource(Resource resource,
			PackageContext packageContext) throws PackageException,
			RemoteException
	{

	}

	public void updateResource(Resource resource, PackageContext packageContext)
			throws PackageException, RemoteException
	{

	}

	// --------------------------------------------------------------------------

	/**
	 * Private constructor
	 */

	private ReportManagerDAO() throws DortanorException
	{

		// The world singletons are fetched before the compound selector is built, because it needs
		// worldSelector. Stored scrollable reports are then cleaned; a failure there is only
		// logged, so the manager is still created.
		worldManager = WorldManagerDAO.getInstance();
		worldSelector = WorldSelectorDAO.getInstance();
		goldMasterGenerator = new GmOshComparator();
		compoundObjectSelecor = new CompoundObjectSelector(worldSelector);

		try
		{
			ScrollableReportDAO.clean();
		} catch (DortanorException ex)
		{
			cat.warn("failed to remove reports from the database: ", ex);
		}
	}

	/**
	 * Creating instance of the <code>ReportManagerDAO</code> class. (Singelton
	 * pattern)
	 */
	public static ReportManagerDAO getInstance() throws DortanorException
	{
		try
		{
			// The null check and construction both run while holding the lock, so only one
			// instance is built. If the constructor throws, instance stays null and the next call
			// tries again; the failure reaches the caller wrapped in DortanorException.
			synchronized (ReportManagerDAO.semaphore)
			{
				if (ReportManagerDAO.instance == null)
				{
					synchronized (ReportManagerDAO.semaphore)
					{
						if (ReportManagerDAO.instance == null)
						{
							ReportManagerDAO.instance = new ReportManagerDAO();
						}
					}
				}
			}
			return ReportManagerDAO.instance;
		} catch (Exception e)
		{
			throw new DortanorException(e);
		}
	}

	// --------------------------------------------------------------------------

	/**
	 * Add report definition to the system
	 *
	 * @param reportSH the report definition to add
	 */
	public CmdbObjectID createReport(ObjectStateHolder reportSH)
			throws DortanorException
	{
		// The ReportDefinition is built only to read its PQL name and layout, which are registered
		// with CmdbConverter before the report object is stored. Any failure, from parsing, layout
		// setup or storage, is wrapped in DortanorException.
		try
		{
			ReportDefinition reportDef = new ReportDefinition(reportSH);

			//Configure the layout
			CmdbConverter.setCmdbLayout(reportDef.getPqlLayout(), reportDef
					.getPqlName());

			//Create new object
			CmdbObjectID newId = (CmdbObjectID) worldManager
					.createObject(reportSH);
			// The new id is written back into the caller's holder, so after return reportSH
			// identifies the stored object as well as the returned id.
			reportSH.setCmdbObjectId(newId);

			if (cat.isDebugEnabled())
			{
				cat.debug("Report was added " + reportDef.toXmlString());
			}
			return newId;
		} catch (Exception e)
		{
			throw new DortanorException(e);
		}
	}

	//Validate report path
	protected void validatePQLPaths(ReportDefinition rdef, Pattern pattern)
			throws DortanorException
	{

		// The node with the lowest order is the source. Every other report node must pass
		// isPathRequiredForNode from it, or a DortanorPQLException with code 20005 is thrown
		// naming both orders. Example: with source order 1 and a failing node of order 3, the
		// message reads "path from node:1 to :3 is not valid".
		int src = rdef.getMinOrderPQLNode();

		ReportNode[] nodes = rdef.getReportNodes();
		for (int k = 0; k < nodes.length; k++)
		{

			int dst = nodes[k].getPqlNodeId();
			if (dst != src)
			{
				if (!isPathRequiredForNode(pattern, src, dst))
				{

					int order1 = rdef.getReportNode(src).getOrder();
					int order2 = nodes[k].getOrder();
					throw new DortanorPQLException(rdef.getReportName()
							+ " Invalid Report order for PQL Definition "
							+ "The path from node:" + order1 + " to :" + order2
							+ " is not valid", 20005);
				}
			}
		}

	}

	//Create report bulk
	public StringVector createReportBulk(ObjectStateHolderVector reportBulk)
	{

		// Reports are created one by one, so one failing definition does not stop the rest. Its
		// report_name value is collected instead. A null or empty bulk yields an empty vector. If
		// reading a failed report's name throws, the outer catch ends the loop and the names
		// gathered so far are returned.
		StringVector failedReportNameVector = new StringVector();

		try
		{
			if (reportBulk != null && !reportBulk.isEmpty())
			{
				for (int i = 0; i < reportBulk.size(); i++)
				{
					try
					{
						this.createReport(reportBulk.get(i));
					} catch (DortanorException e)
					{
						failedReportNameVector.add((String) reportBulk.get(i)
								.getAttribute("report_name").getValue());
						//Only this report failed, continue with the rest
					}
				}
			}
		} catch (Exception e)
		{
			//No exception, method can't fail
		}

		return failedReportNameVector;
	}

	public int updateReport(ObjectStateHolder reportSH)
	{
		try
		{
			// Update is done as remove followed by create once the new definition and layout are
			// set up, so a failure in the create leaves the report deleted. Returns 1 on success
			// and -1 on failure.
			ReportDefinition reportDef = new ReportDefinition(reportSH);
			CmdbConverter.setCmdbLayout(reportDef.getPqlLayout(), reportDef
					.getPqlName());

			//Configure the layout
			CmdbConverter.setCmdbLayout(reportDef.getPqlLayout(), reportDef
					.getPqlName());

			worldManager.removeObject(reportSH);
			worldManager.createObject(reportSH);
			return 1;
		} catch (Exception e)
		{
			cat.error("cannot update Report " + reportSH, e);
			return -1;
		}
	}

	/**
	 * The condition holder carries only report_name, so removal matches by name. The result is 1
	 * on success and -1 on any failure, and errors are logged rather than thrown. A failed removal
	 * jumps straight to the catch, so no deletion event is sent for it.
	 */
	public int deleteReport(String reportName, boolean sendEventTofoldering)
	{
		try
		{
			ObjectStateHolder reportSH = new ObjectStateHolder("report", 6);
			reportSH.setAttribute(new AttributeStateHolder("report_name",
					reportName));
			worldManager.removeObject(reportSH);
			if (cat.isDebugEnabled())
				cat.debug("Report was deleted " + reportName);
			if (sendEventTofoldering)
			{
				sendEventDeleteReport(reportName);
				if (cat.isDebugEnabled())
				{
					cat
							.debug("Msg to folder manager about report deletion was send");
				}
			}
			return 1;
		} catch (Exception e)
		{
			cat.error("cannot delete Report " + reportName, e);
			return -1;
		}
	}

	/**
	 * Builds a multi-session sender with initJMSObjects(11, null), sends, and closes the sender in
	 * the finally block. Failures are logged and not rethrown, so deleteReport still reports
	 * success after the removal itself succeeded.
	 */
	private void sendEventDeleteReport(String reportName)
	{ //Send Msg to Foldering Manager
		if (cat.isDebugEnabled())
		{
			cat.debug("sendEventDeleteReport about " + reportName);
		}
		MessageSenderMultiSession messageSenderMultiSession = null;
		MessageSenderSessionAttr sender = null;
		try
		{

			messageSenderMultiSession = new MessageSenderMultiSession();
			sender = messageSenderMultiSession.initJMSObjects(11, null);
			EventMessage eventMessage = null;
			messageSenderMultiSession.send(eventMessage, sender);
			if (cat.isDebugEnabled())
			{
				cat
						.debug("msg was send about report definition deletion !!! "
								+ reportName);
			}

		} catch (Exception ex)
		{
			cat.error("ReportManagerDAO.sendEventDeleteReport failed !", ex);
		} finally
		{
			messageSenderMultiSession.close(sender);
		}
	}

	/**
	 * Reads every report object with all layers. Error code 10001 from the data layer becomes an
	 * empty vector, while other failures are logged and give null, so callers must handle null
	 * (getAvailableReportList does).
	 */
	public ObjectStateHolderVector getAllReports()
	{
		try
		{
			ObjectStateHolder condition = new ObjectStateHolder("report", 6);
			ObjectLayout layout = new ObjectLayout();
			layout.add("ALL_LAYERS");

			ObjectStateHolderVector reportVector = worldSelector.getObjectList(
					condition, layout);
			return reportVector;
		} catch (DortanorDataException e)
		{
			if (e.getErrorCode() == 10001)
			{
				return new ObjectStateHolderVector();
			} else
			{
				cat.error("cannot return reports ", e);
			}
		} catch (Exception e)
		{
			cat.error("cannot return reports ", e);
		}
		return null;
	}

	/**
	 * Filters reports on report_pqlname and fetches only the report_name layer. Never returns
	 * null: on any failure the vector holds whatever was added before it, and error code 10001 is
	 * not logged.
	 */
	public StringVector getReportNamesByPqlName(String pqlName)
	{
		StringVector result = new StringVector();
		try
		{
			ObjectStateHolder condition = new ObjectStateHolder("report", 6);
			condition.setAttribute(new AttributeStateHolder("report_pqlname",
					pqlName));
			ObjectLayout layout = new ObjectLayout();
			layout.add("report_name");

			ObjectStateHolderVector reportVector = worldSelector.getObjectList(
					condition, layout);
			Iterator iter = reportVector.values().iterator();
			while (iter.hasNext())
			{
				result.add((String) ((ObjectStateHolder) iter.next())
						.getAttribute("report_name").getValue());
			}
		} catch (DortanorDataException appEx)
		{
			if (appEx.getErrorCode() != 10001)
			{
				cat.error("Failed to get report names by PQL <" + pqlName
						+ ">", appEx);
			}
		} catch (Exception ex)
		{
			cat.error("Failed to get report names by PQL <" + pqlName + ">", ex);
		}
		return result;
	}

	/**
	 * Method getAllFunctions.
	 *
	 * @return ObjectStateHolderVector
	 */
	public ObjectStateHolderVector getAllFunctions()
	{
		// Same lookup pattern as getAllReports, over reportfuncdef objects: an empty vector on
		// error code 10001 and null on any other failure.
		try
		{
			ObjectStateHolder condition = new ObjectStateHolder(
					"reportfuncdef", 6);
			ObjectLayout layout = new ObjectLayout();
			layout.add("ALL_LAYERS");

			ObjectStateHolderVector reportVector = worldSelector.getObjectList(
					condition, layout);
			return reportVector;
		} catch (DortanorDataException e)
		{
			if (e.getErrorCode() == 10001)
			{
				return new ObjectStateHolderVector();
			} else
			{
				cat.error("cannot return reports ", e);
			}
		} catch (Exception e)
		{
			cat.error("cannot return reports ", e);
		}
		return null;
	}

	/**
	 * Get report definition
	 *
	 * @param reportName report name
	 * @return report definition
	 */
	public ReportDefinition getReportDefinition(String reportName)
	{
		// Looks up one report by name with all layers. A DortanorException gives null, logged at
		// debug level for code 10001 and as an error otherwise. Only DortanorException is caught,
		// so other exceptions from the lookup or the ReportDefinition constructor reach the
		// caller.
		ReportDefinition report = null;
		try
		{
			ObjectStateHolder condition = new ObjectStateHolder("report", 6);
			condition.setAttribute(new AttributeStateHolder("report_name",
					reportName));
			ObjectLayout layout = new ObjectLayout();
			layout.add("ALL_LAYERS");

			ObjectStateHolder reportSH = worldSelector.getObject(condition,
					layout);
			report = new ReportDefinition(reportSH);
			return report;
		} catch (DortanorException e)
		{
			if (e.getErrorCode() == 10001)
			{
				if (cat.isDebugEnabled())
				{
					cat.debug("cannot get the report " + reportName
							+ " from the databease !", e);
				}

			} else
			{
				cat.error("cannot get the report " + reportName
						+ " from the databease !");
			}
		}
		return null;
	}

	/*
	 * Runs report by name for pql and returns formated report
	 */
	public String getReport(String reportName, String pqlName,
			CmdbObjectID objectId, int format) throws DortanorException
	{
		// Lookup, run and format in sequence; the format code is interpreted by formatReport.
		if (cat.isDebugEnabled())
		{
			cat.debug("Get report <" + reportName + "> for PQL <" + pqlName
					+ "> in fromat " + format);
		}

		ReportDefinition report = getReportDefinition(reportName);
		StringVector[] result = getReportResult(report, pqlName, objectId);
		String resultString = formatReport(result, report, format, objectId);

		return resultString;
	}

	public String getWebReport(String className, CmdbObjectID objectId)
			throws DortanorException
	{
		// When no report is named after the class itself, the resolved superclass chain is walked
		// upwards until a report named after an ancestor exists. Example: class C extends B
		// extends A; with no "C" report it tries "B", then "A", and the first hit wins. Finding
		// nothing logs a fatal message and returns an empty string.
		try
		{
			if (cat.isDebugEnabled())
			{
				cat
						.debug("getWebReport got className=" + className
								+ " objectId=" + objectId);
			}
			String reportResult = "";

			if (cat.isDebugEnabled())
			{
				cat.debug("look for report definition " + className);
			}
			ReportDefinition report = getReportDefinition(className);

			// if you cant find the specific className definition,
			// go one level up, look for definition, go up again,
			// and again, until you find it:
			if (report == null)
			{
				CmdbClass classInfo = ((CmdbClassModelQuery) CmdbFacade
						.getClassModel()).getClass(className)
						.getResolvedSuperClass();
				while (classInfo != null && report == null)
				{
					String currentName = classInfo.getName();
					if (cat.isDebugEnabled())
					{
						cat.debug(" - look for report definition " + currentName);
					}
					report = getReportDefinition(currentName);
					classInfo = classInfo.getResolvedSuperClass();
				}

			}

			if (report == null)
			{
				cat
						.fatal("ReportManagerDAO.getWebReport failed - cant find report definition for "
								+ className);
			} else
			{
				if (cat.isDebugEnabled())
				{
					cat.debug("got report definition : "
							+ report.getReportName());
				}
				// No PQL filter is applied. Format code 3 selects formatXML, which with a non-null
				// objectId returns the serialized host-report document.
				StringVector[] result = getReportResult(report, null, objectId);
				reportResult = formatReport(result, report, 3, objectId);
				// object id will return the more detailed default view

				if (cat.isDebugEnabled())
				{
					cat.debug("report is : " + reportResult);
				}

			}

			return reportResult;

		} catch (Exception e)
		{
			throw new DortanorException(e);
		}
	}

	/*
	 * Runs report by name for pql and returns the StringVector[] result
	 */
	public StringVector[] getReportResult(String reportName, String pqlName,
			CmdbObjectID objectId) throws DortanorException, RemoteException
	{
		// Convenience overload that resolves the definition by name before running it.
		ReportDefinition report = getReportDefinition(reportName);
		return getReportResult(report, pqlName, objectId);
	}

	/*
	 * Get the reportResult & reportDefinition as inputs and returns formated
	 * report as a string
	 */
	public String formatReport(StringVector[] reportResult,
			ReportDefinition reportDefinition, int format, CmdbObjectID objectId)
	{

		// Format codes: 0 gives HTML, 1 gives the ReportData table XML, 2 gives CSV and 3 gives
		// XML. Any other code returns null.
		String resultString = null;
		switch (format)
		{
		case 0:
			resultString = formatHtml(reportResult, reportDefinition, objectId);

			break;
		case 1:
			resultString = formatTable(reportResult, reportDefinition);
			break;
		case 2:
			resultString = formatCsv(reportResult, reportDefinition);
			break;
		case 3:
			resultString = formatXML(reportResult, reportDefinition, objectId);
			break;
		default:
			break;
		}

		return resultString;

	}

	/*
	 * Formats a report result by report name
	 */
	public String formatReport(StringVector[] reportResult,
			String reportName, int format)
	{
		// Passes a null objectId, so formatHtml and formatXML take their ReportManager.getHtml
		// branch.
		return formatReport(reportResult, this.getReportDefinition(reportName),
				format, null);
	}

	public String getReport(String reportName, String pqlName,
			CmdbObjectID objectId) throws DortanorException
	{
		// Defaults to format 0, HTML.
		return getReport(reportName, pqlName, objectId, 0);
	}

	public ObjectStateHolderVector getAvailableReportList(String className)
			throws DortanorException
	{

		// Keeps reports whose first node's PQL class is one that className satisfies
		// isDescendantOf against. A null className, or a null from getAllReports, gives an empty
		// vector. A failing class lookup for one report is logged and that report is skipped.
		// Building the ReportDefinition sits outside the inner try, so a failure there ends the
		// whole call.
		ObjectStateHolderVector availableReportVector = new ObjectStateHolderVector();
		if (className != null)
		{
			ObjectStateHolderVector allReportVector = getAllReports();
			if (allReportVector != null)
			{
				for (int i = 0; i < allReportVector.size(); i++)
				{
					ReportDefinition report = new ReportDefinition(
							allReportVector.get(i));
					ReportNode[] nodes = report.getReportNodes();
					try
					{
						String nodeClassName = CmdbConverter.getNodeClass(
								report.getPqlName(), nodes[0].getPqlNodeId());
						if (((CmdbClassModelQuery) CmdbFacade.getClassModel())
								.getClass(className).isDescendantOf(
										nodeClassName))
						{
							availableReportVector.add(allReportVector.get(i));
						}
					} catch (Exception ex)
					{
						cat.warn("Failed to get node class name for PQL "
								+ report.getPqlName() + " node #"
								+ nodes[0].getPqlNodeId(), ex);
					}

				}
			}
		}

		return availableReportVector;
	}

	public void createReportFile(ReportFileInfo fileInfo)
			throws DortanorException
	{
		try
		{
			// The named report is run over the whole PQL result, with no filter and no object, and
			// the result is stored under fileInfo. A missing definition makes the call do nothing.
			ReportDefinition reportDef = this.getReportDefinition(fileInfo
					.getReportName());
			if (reportDef != null)
			{
				StringVector[] report = getReportResult(reportDef, null, null);

				this.createReportFile(fileInfo, reportDef, report);
			}
		} catch (Exception e)
		{
			throw new DortanorException(e);
		}
	}

	public void createReportFile(ReportFileInfo fileInfo,
			ReportDefinition reportDef, StringVector[] reportRes)
			throws DortanorException
	{
		// A file is stored only when the backup number is positive; zero or negative means nothing
		// is kept.
		if (fileInfo.getBuNumber() > 0)
			DbAdaptor.getInstance().addReportFile(fileInfo, reportDef,
					reportRes);
	}

	public Collection getReportFilesInfo() throws DortanorException
	{
		return DbAdaptor.getInstance().getReportFilesInfo();
	}

	public ReportFileInfo getReportFileInfo(int id) throws DortanorException
	{
		return DbAdaptor.getInstance().getReportFileInfo(id);
	}

	/**
	 * DbAdaptor returns a map from the stored definition to its result rows, and only its first
	 * entry is formatted. A null or empty map gives null.
	 */
	public String getReportFile(int id, int format) throws DortanorException
	{
		String result = null;
		HashMap report = DbAdaptor.getInstance().getReportFile(id);
		if (report != null)
		{
			Iterator iter = report.keySet().iterator();
			if (iter.hasNext())
			{
				ReportDefinition reportDef = (ReportDefinition) iter.next();
				StringVector[] reportRes = (StringVector[]) report.get(reportDef);
				result = this.formatReport(reportRes, reportDef, format, null);
			}
		}

		return result;
	}

	// ---------------------------------------------------------

	protected StringVector[] getReportResult(ReportDefinition report,
			String pqlName, CmdbObjectID objectId) throws DortanorException
	{
		// Order matters here. The base table comes from deployRowData, and calculateFunctions may
		// replace it with an aggregated table and drop the base one. The table in use is read and
		// then dropped before the connection closes. Shrinking then works only on the in-memory
		// rows. The finally close covers every failure path.
		ConnectionManager c = new ConnectionManager();
		try
		{
			c.setCategory(cat);
			String tableName = deployRowData(c, report, pqlName, objectId);
			tableName = calculateFunctions(c, tableName, report);
			StringVector[] result = getReportResult(c, tableName, report);
			dropTable(c, tableName);
			c.close();
			result = shrinkReportResult(report, result);

			// Every run is archived, but createReportFile stores it only when the report's backup
			// number is positive.
			this.createReportFile(buildReportInfo(report), report, result);

			return result;

		} catch (Exception e)
		{
			throw new DortanorException(e);
		} finally
		{
			c.close();
		}
	}

	private ReportFileInfo buildReportInfo(ReportDefinition report)
	{
		// The report file gets the default owner, the report name, the backup number from the
		// definition and the current time as creation time.
		ReportFileInfo fileInfo = new ReportFileInfo();
		fileInfo.setOwner(DEFAULT_REPORT_OWNER);
		fileInfo.setReportName(report.getReportName());
		fileInfo.setBuNumber(report.getBackupNumber());
		fileInfo.setCreateTime(new Date());

		return fileInfo;
	}

	protected String deployRowData(ConnectionManager c, ReportDefinition report,
			String pqlName, CmdbObjectID objectId) throws DortanorException,
			RemoteException
	{

		// Loads the PQL result per node, then creates the base table and fills it with one row per
		// distinct pattern instance, returning the table name. With an objectId, each node's
		// layout label is first replaced by the node's PQL class. If a DortanorDataException
		// occurs after the table exists, the table is dropped and the exception rethrown.
		String tableName = null;
		ReportNode[] nodes = report.getReportNodes();

		//IF we want report for single node, rreplace node class name in
		// layout
		if (objectId != null)
		{
			for (int i = 0; i < nodes.length; i++)
			{
				String className = CmdbConverter.getNodeClass(report
						.getPqlName(), nodes[i].getPqlNodeId());
				nodes[i].setLayoutLabel(className);
			}
		}

		CmdbConverter.setCmdbLayout(report.getPqlLayout(),
				report.getPqlName());
		Map pqlResult = CmdbConverter.getTqlResultsAsMamHash(
				report.getPqlName(), CmdbFacade.CONTEXT);
		//wrap the (rawevents + pqlResult) for each of the containers in each
		// related Node
		Map rawEventsConditions = addRaweventsToPqlResult(report, pqlResult);

		tableName = createTableBase(c, report);

		// creating insert query
		int colsNumber = 0;
		// The placeholder count must match createTableBase and deploySingleRow: one id column per
		// node plus one per column, with count columns skipped. Example: node A has value and
		// count columns and node B has a label column, so the count is 1+1+1+1 = 4 and the
		// statement reads VALUES (?,?,?,?).
		for (int i = 0; i < nodes.length; i++)
		{
			colsNumber++;
			ReportColumn[] cols = nodes[i].getReportColumns();
			for (int j = 0; j < cols.length; j++)
			{
				if (!cols[j].getFunction().getName().equals("count"))
				{
					colsNumber++;
				}
			}
		}

		StringBuffer query = new StringBuffer("INSERT INTO ").append(tableName)
				.append(" VALUES (?");
		for (int i = 1; i < colsNumber; i++)
		{
			query.append(",?");
		}
		query.append(")");

		try
		{
			PreparedStatementManager sm = c.prepareStatement4Update(query
					.toString());

			//build a query to database
			CmdbPatternID patternID = CmdbPatternIDFactory
					.createObjectID(report.getPqlName());
			// Instances are requested for the first report node's element number.
			PatternElementNumber cmdbNodeNumber = PatternElementNumberFactory
					.createElementNumber(report.getReportNodes()[0]
							.getPqlNodeId());
			//add a filter pattern here if pqlName is not empty
			CmdbApi api = CmdbFacade.getApi();
			TqlQueryGetInstances getInstances;
			// Without pqlName the report pattern is queried directly. Otherwise a copy named after
			// the report PQL plus "AddHocOver" gets pqlName's pattern as its data source. That
			// copy is added to the result repository and queried, so only instances inside the
			// other PQL's result are returned.
			if (pqlName == null)
			{
				getInstances = new TqlQueryGetInstances(patternID,
						cmdbNodeNumber);
				api.executeCMDBOperation(getInstances, CmdbFacade.CONTEXT);
			} else
			{ //convert the pqlName to the reportPattern
				Pattern reportPattern = CmdbConverter
						.getCmdbPattern(report.getPqlName());
				ModifiablePattern patternOverPattern = PatternDefinitionFactory
						.createFromPattern(report.getPqlName() + "AddHocOver",
								reportPattern, reportPattern.getGroupId());

				Pattern overPattern = CmdbConverter.getCmdbPattern(pqlName);
				PatternDataSource dataSource = PatternDefinitionFactory
						.createDataSource(overPattern.getID());
				patternOverPattern.setDataSource(dataSource);

				api.executeCMDBOperation(new TqlUpdateAddPatternToResultRepository(
						patternOverPattern, 60000L), CmdbFacade.CONTEXT);
				getInstances = new TqlQueryGetInstances(patternOverPattern
						.getID(), cmdbNodeNumber);
				api.executeCMDBOperation(getInstances, CmdbFacade.CONTEXT);

			}

			//Convert result table
			Map pqlResultTables = convertResultTable(pqlResult);

			PatternInstances instances = getInstances.getResultInstances();
			ReadOnlyIterator iter = instances.getInstancesIterator();

			// Pattern instances that repeat the same ids are deployed only once. The key joins
			// every holder's id, node by node, each followed by a comma. Example: node 1 holds A
			// and node 2 holds B and C, giving the key "A,B,C,"; a later instance producing the
			// same key is skipped.
			HashSet set = new HashSet();
			while (iter.hasNext())
			{
				PatternInstance instance = (PatternInstance) iter.next();
				Map nextPath = CmdbConverter.convertTqlInstanceToHash(instance);
				StringBuffer pathKey = new StringBuffer();
				for (int i = 0; i < nodes.length; i++)
				{
					Integer pqlNodeId = new Integer(nodes[i].getPqlNodeId());
					ObjectStateHolderVector nextPathV = (ObjectStateHolderVector) nextPath
							.get(pqlNodeId);

					for (int j = 0; j < nextPathV.size(); j++)
					{
						ObjectStateHolder objSH = nextPathV.get(j);

						// Holders whose getCmdbIdType() is 13 contribute their link id and all
						// others their object id.
						if (objSH.getCmdbIdType() == 13)
						{
							CmdbLinkID objId = objSH.getCmdbLinkId();
							pathKey.append(objId);
						} else
						{
							CmdbObjectID objId = objSH.getCmdbObjectId();
							pathKey.append(objId);
						}

						pathKey.append(",");
					}
				}

				if (set.add(pathKey.toString()))
				{
					deploySingleRow(sm, report, nextPath, pqlResultTables,
							rawEventsConditions);
				}
			}

			try
			{
				// All rows go to the database in one batch after the loop. An explicit commit
				// happens only in REPORT_DEBUG_MODE.
				sm.executeBatch();
				if (SystemParameters.REPORT_DEBUG_MODE)
					c.commit();

			} catch (SQLException ex)
			{
				if (cat.isDebugEnabled())
				{
					cat.debug("Failed to deploy", ex);
				}
				// The SQL failure becomes a DortanorDataException with code 10050, which the outer
				// catch turns into a table drop and a rethrow.
				throw new DortanorDataException("Failed to deploy", 10050);
			}

		} catch (DortanorDataException ex)
		{
			//Clean db
			dropTable(c, tableName);

			throw ex;
		}
		return tableName;
	}

	/*
	 * ResultLayout is the layout definition of the returned objects for each
	 * of the related nodes
	 */
	private Map addRaweventsToPqlResult(ReportDefinition report, Map pqlResult)
	{
		// For each rule whose endOne node class is "rawevent", rawevents whose root_container lies
		// within endTwo's PQL result are fetched and stored under endOne's PQL node id. They are
		// written into the caller's pqlResult map. The returned map goes from endOne's order to an
		// ObjectLayout copied from its PQL layout. Failures are logged, so the returned map and
		// the additions may be partial.
		Map layout = new HashMap();
		try
		{
			HashMap rawEventsMap = new HashMap();
			ReportRule[] rules = report.getReportRules();
			for (int i = 0; i < rules.length; i++)
			{
				ReportRule rule = rules[i];
				ReportNode endOne = report.getReportNode(rule.getEndOne());
				ReportNode endTwo = report.getReportNode(rule.getEndTwo());
				String nodeClassName = CmdbConverter.getNodeClass(report
						.getPqlName(), endOne.getPqlNodeId());
				if (nodeClassName.equals("rawevent"))
				{
					if (cat.isDebugEnabled())
					{
						cat.debug("found rawevent node " + endOne.getOrder()
								+ " connected to " + endTwo.getOrder());
					}
					// When endTwo returned nothing, no rawevents are queried, but endOne's layout
					// is still recorded below.
					ObjectStateHolderVector containerVector = (ObjectStateHolderVector) pqlResult
							.get(new Integer(endTwo.getPqlNodeId()));
					//if the container of endTow returned !
					if (containerVector != null && !containerVector.isEmpty())
					{
						ObjectStateHolder pqlNodeCondition = getPqlNodeCondition(containerVector);

						ObjectLayout l = new ObjectLayout();
						l.add("root_container");
						l.add("root_containerIsLink");

						ObjectStateHolderVector raweventVector = EventViewer
								.getRawEventsByCondition(pqlNodeCondition, l);

						rawEventsMap.put(new Integer(endOne.getPqlNodeId()),
								raweventVector);
						if (cat.isDebugEnabled())
						{
							cat.debug("Found " + raweventVector.size()
									+ " rawevents in node#"
									+ endOne.getOrder());
						}
					}
					StringVector strLayout = endOne.getPqlLayout();
					ObjectLayout objLayout = new ObjectLayout();
					for (int j = 0; j < strLayout.size(); j++)
					{
						objLayout.add(strLayout.get(j));
					}
					layout.put(new Integer(endOne.getOrder()), objLayout);
				}
			}
			if (!rawEventsMap.isEmpty())
			{
				// Added after the loop; putAll replaces any PQL entries already present under
				// those node ids.
				pqlResult.putAll(rawEventsMap);
				if (cat.isDebugEnabled())
				{
					cat.debug("Added to PQL rawevents");
				}
			}
		} catch (Exception ex)
		{
			cat.warn("Failed to add rawevents to PQL result", ex);
		}
		return layout;
	}

	private ObjectStateHolder getPqlNodeCondition(
			ObjectStateHolderVector containerVector) throws DortanorException
	{
		// The condition targets the "rawevents" class and carries the whole container vector as
		// the root_container value.
		ObjectStateHolder condition = new ObjectStateHolder("rawevents", 6);
		condition.setAttribute(new AttributeStateHolder("root_container",
				containerVector));
		return condition;
	}

	/**
	 * Rewrites the base table into an aggregated full table when the report uses group functions,
	 * and returns the name of the table to read from. When createTableFull returns null, meaning
	 * no group functions, the base table name is returned unchanged. Otherwise one INSERT ...
	 * SELECT runs for each distinct pattern path from the first report node to each report node,
	 * and the base table is dropped afterwards.
	 */
	protected String calculateFunctions(ConnectionManager c, String tableName,
			ReportDefinition report) throws DortanorException, RemoteException
	{

		//Build graph for pql
		Pattern pattern = CmdbConverter.getCmdbPattern(report.getPqlName());
		String fullTableName = createTableFull(c, report);
		if (fullTableName != null)
		{
			if (cat.isInfoEnabled())
			{
				cat.info("New table created: " + fullTableName);
			}
			//Get table columns' names & description
			//Build query
			String COMMA = ",";
			String AND = " AND";

			HashSet pqlNodes = new HashSet();
			ReportNode[] nodes = report.getReportNodes();
			for (int i = 0; i < nodes.length; i++)
			{
				pqlNodes.add(new Integer(nodes[i].getPqlNodeId()));
			}
			Collection pathColl = new HashSet();
			PatternElementNumber cmdbNode1 = PatternElementNumberFactory
					.createElementNumber(nodes[0].getPqlNodeId());
			Iterator nodesIter = pqlNodes.iterator();
			while (nodesIter.hasNext())
			{
				PatternElementNumber cmdbNode2 = PatternElementNumberFactory
						.createElementNumber(((Integer) nodesIter.next())
								.intValue());

				// findPath results from every target node are merged into one set, so a path
				// reached through several targets runs once; here each path element is read as a
				// report node id.
				Iterator paths = pattern.getPatternGraph().findPath(cmdbNode1,
						cmdbNode2, true);
				while (paths.hasNext())
					pathColl.add(paths.next());
			}
			if (cat.isDebugEnabled())
			{
				cat.debug("Pathes: " + pathColl);
			}

			Iterator pathIter = pathColl.iterator();
			HashSet pathSet = new HashSet();
			while (pathIter.hasNext())
			{
				StringBuffer intoBuffer = new StringBuffer();
				StringBuffer selectBuffer = new StringBuffer();
				StringBuffer groupBuffer = new StringBuffer();
				StringBuffer whereBuffer = new StringBuffer();
				boolean wasGroup = false;

				Collection nextPath = (Collection) pathIter.next();
				if (pathSet.add(nextPath))
				{ //Execute path

					Iterator nodeIter = nextPath.iterator();
					while (nodeIter.hasNext())
					{
						Integer nodeId = (Integer) nodeIter.next();
						ReportNode node = report.getReportNode(nodeId);
						// Only base rows in which every node on the path has an id are aggregated.
						// Example for nodes 1 and 3, where column name is a plain value and cnt is
						// a count: INSERT INTO full ("1#name","3#cnt") SELECT "1#name",COUNT(*)
						// FROM base WHERE "1#<id>" IS NOT NULL AND "3#<id>" IS NOT NULL GROUP BY
						// "1#name".
						whereBuffer
								.append(AND)
								.append(" ")
								.append(
										quoteIdentifier(buildTitle(
												node.getPqlNodeId(),
												SystemParameters.REPORT_ID_COL_NAME)))
								.append(" IS NOT NULL");
						ReportColumn[] columns = node.getReportColumns();
						for (int i = 0; i < columns.length; i++)
						{
							ReportFunction function = columns[i].getFunction();

							intoBuffer
									.append(COMMA)
									.append(
											quoteIdentifier(buildTitle(node.getPqlNodeId(),
													columns[i].getTitle())));
							// Plain columns are both selected and grouped, and group functions
							// become COUNT(*), MAX, MIN or AVG over the same-titled base column.
							// Into, select and group lists stay in the same column order.
							if (!ReportFunctionUtil.isGroupFunction(function
									.getName()))
							{
								selectBuffer
										.append(COMMA)
										.append(
												quoteIdentifier(buildTitle(node
														.getPqlNodeId(),
														columns[i].getTitle())));
								groupBuffer
										.append(COMMA)
										.append(
												quoteIdentifier(buildTitle(node
														.getPqlNodeId(),
														columns[i].getTitle())));
							} else
							{
								wasGroup = true;
								if (function.getName().equals("count"))
								{
									selectBuffer.append(COMMA).append("COUNT(*)");
								} else if (function.getName().equals("max"))
								{
									selectBuffer
											.append(COMMA)
											.append("MAX(")
											.append(
													quoteIdentifier(buildTitle(
															node
																	.getPqlNodeId(),
															columns[i]
																	.getTitle())))
											.append(")");
								} else if (function.getName().equals("min"))
								{
									selectBuffer
											.append(COMMA)
											.append("MIN(")
											.append(
													quoteIdentifier(buildTitle(
															node
																	.getPqlNodeId(),
															columns[i]
																	.getTitle())))
											.append(")");
								} else if (function.getName().equals("average"))
								{
									selectBuffer
											.append(COMMA)
											.append("AVG(")
											.append(
													quoteIdentifier(buildTitle(
															node
																	.getPqlNodeId(),
															columns[i]
																	.getTitle())))
											.append(")");
								}
							}
						}
					}

					// Each list was built with a leading separator, which substring strips: one
					// character for ",", four for " AND".
					String intoStr = intoBuffer.substring(COMMA.length());
					String selectStr = selectBuffer.substring(COMMA.length());
					String whereStr = whereBuffer.substring(AND.length());
					String groupStr = null;
					// groupBuffer stays empty when every column on the path is a group function,
					// and then groupStr stays null.
					if (groupBuffer.length() > 0)
					{
						groupStr = groupBuffer.substring(COMMA.length());
					}

					String query = new StringBuffer().append("INSERT INTO ")
							.append(fullTableName).append(" (").append(intoStr)
							.append(") ").append("SELECT ").append(selectStr)
							.append(" FROM ").append(tableName)
							.append(" WHERE ").append(whereStr).toString();

					// GROUP BY is appended only when a group function occurred on this path.
					if (wasGroup)
					{ //                        If query was group
						query = new StringBuffer().append(query).append(
								" GROUP BY ").append(groupStr).toString();
					}
					//                    Execute query
					try
					{
						c.prepareStatement4Update(query).executeUpdate();
						if (SystemParameters.REPORT_DEBUG_MODE)
							c.commit();
					} catch (SQLException ex)
					{
						String errMessage = "Failed to insert data into full temp table";
						cat.warn(errMessage, ex);
						throw new DortanorDataException(errMessage, 10050);
					}
				}
			}

			// The base table is no longer needed, because the rest of the run reads only the full
			// table.
			dropTable(c, tableName);

		} else
		{
			fullTableName = tableName;
		}
		if (cat.isDebugEnabled())
		{
			cat.debug("Success!!!");
		}
		return fullTableName;
	}

	/**
	 * Builds the column list for the base table and creates it, one id column per node followed by
	 * that node's non-count columns. That order must match the bind order in deploySingleRow.
	 * Types use the codes read by buildSqlColumnType. Example: a label column becomes type 4, size
	 * 500, i.e. VARCHAR2(500).
	 */
	private String createTableBase(ConnectionManager c, ReportDefinition report)
			throws DortanorDataException
	{
		//Build columns description
		StringVector colNameVector = new StringVector();
		IntegerVector colTypeVector = new IntegerVector();
		IntegerVector colSizeVector = new IntegerVector();

		ReportNode[] nodes = report.getReportNodes();
		for (int i = 0; i < nodes.length; i++)
		{ //Id column is defined in all cases
			colNameVector.add(buildTitle(nodes[i].getPqlNodeId(),
					SystemParameters.REPORT_ID_COL_NAME));
			colTypeVector.add(4);
			colSizeVector.add(50);

			ReportColumn[] colunms = nodes[i].getReportColumns();
			String className = getClassName(report, nodes[i].getPqlNodeId());
			for (int j = 0; j < colunms.length; j++)
			{
				ReportColumn column = colunms[j];
				ReportFunction function = column.getFunction();

				int columnType = 0;
				int columnSize = 0;

				if (cat.isDebugEnabled())
				{
					cat.debug("Check function: <" + function.getName() + ">");
				}
				// value, max, min and average take the attribute name from the first function
				// parameter. deploySingleRow reads the parameter named "attribute", so that
				// parameter must come first.
				if (function.getName().equals("value"))
				{
					CmdbAttribute attrInfo = CmdbModelAdapter.getAttribute(
							className, (String) function.getParams()[0]
									.getValue());
					if (attrInfo.getName().equals("root_class"))
					{ //root_class
						columnType = 4;
						columnSize = 50;
					} else
					{
						columnType = CmdbModelAdapter.toMamType(attrInfo
								.getResolvedType());
						// A size limit is used only for types 8 and 4. Others keep 0, which
						// buildSqlColumnType ignores for numeric types, or replaces with 100 for
						// VARCHAR2.
						if (columnType == 8 || columnType == 4)
						{
							columnSize = attrInfo.getSizeLimit();
						}
					}
				}
				else if (function.getName().equals("label"))
				{
					columnType = 4;
					columnSize = 500;
				} else if (function.getName().equals("availability"))
				{
					columnType = 1;
					columnSize = 10;

				} else if (function.getName().equals("availabilitylast"))
				{ //This function will be converted to more fundamental type
					// when it comes
					columnType = 1;
					columnSize = 10;
				} else if (function.getName().equals("count"))
				{
					//Count columns exist only in the full table
					continue;
				} else if (function.getName().equals("max"))
				{
					CmdbAttribute attrInfo = CmdbModelAdapter.getAttribute(
							className, (String) function.getParams()[0]
									.getValue());
					columnType = CmdbModelAdapter.toMamType(attrInfo
							.getResolvedType());
					if (columnType == 8 || columnType == 4)
					{
						columnSize = attrInfo.getSizeLimit();
					}
				} else if (function.getName().equals("min"))
				{
					CmdbAttribute attrInfo = CmdbModelAdapter.getAttribute(
							className, (String) function.getParams()[0]
									.getValue());
					columnType = CmdbModelAdapter.toMamType(attrInfo
							.getResolvedType());
					if (columnType == 8 || columnType == 4)
					{
						columnSize = attrInfo.getSizeLimit();
					}
				} else if (function.getName().equals("average"))
				{
					CmdbAttribute attrInfo = CmdbModelAdapter.getAttribute(
							className, (String) function.getParams()[0]
									.getValue());
					if (attrInfo.getName().equals("root_class"))
					{ //root_class force to be string
						columnType = 4;
						columnSize = 50;
					} else
					{
						columnType = CmdbModelAdapter.toMamType(attrInfo
								.getResolvedType());
						if (columnType == 8 || columnType == 4)
						{
							columnSize = attrInfo.getSizeLimit();
						}
					}
				}

				// A type still at 0 means the function name matched no branch, and the whole
				// report fails.
				if (columnType == 0)
				{
					String errMessage = "Unknown function name "
							+ function.getName();
					if (cat.isDebugEnabled())
					{
						cat.debug("Throw: " + errMessage);
					}
					throw new DortanorDataException(errMessage);
				}

				colNameVector
						.add(buildTitle(nodes[i].getPqlNodeId(), column
								.getTitle()));
				colTypeVector.add(columnType);
				colSizeVector.add(columnSize);

			}
		}

		//Create table
		return createTable(c, colNameVector, colTypeVector, colSizeVector);
	}

	/**
	 * Mirrors createTableBase without id columns and with count columns included. Every group
	 * function becomes type 1, size 10. The titles match the base table so the INSERT ... SELECT
	 * lines up by name. Null is returned when no group function exists, which tells
	 * calculateFunctions to keep the base table.
	 */
	private String createTableFull(ConnectionManager c, ReportDefinition report)
			throws DortanorDataException
	{

		String tableName = null;
		boolean wasGroup = false;
		//Build columns description
		StringVector colNameVector = new StringVector();
		IntegerVector colTypeVector = new IntegerVector();
		IntegerVector colSizeVector = new IntegerVector();

		ReportNode[] nodes = report.getReportNodes();
		for (int i = 0; i < nodes.length; i++)
		{
			String className = getClassName(report, nodes[i].getPqlNodeId());
			ReportColumn[] colunms = nodes[i].getReportColumns();
			for (int j = 0; j < colunms.length; j++)
			{
				ReportColumn column = colunms[j];
				ReportFunction function = column.getFunction();

				int columnType = 0;
				int columnSize = 0;

				if (function.getName().equals("value"))
				{
					CmdbAttribute attrInfo = CmdbModelAdapter.getAttribute(
							className, (String) function.getParams()[0]
									.getValue());
					if (attrInfo.getName().equals("root_class"))
					{ //root_class
						columnType = 4;
						columnSize = 50;
					} else
					{
						columnType = CmdbModelAdapter.toMamType(attrInfo
								.getResolvedType());
						if (columnType == 8 || columnType == 4)
						{
							columnSize = attrInfo.getSizeLimit();
						}
					}
				}
				else if (function.getName().equals("label"))
				{
					columnType = 4;
					columnSize = 500;
				} else if (function.getName().equals("availability"))
				{
					columnType = 1;
					columnSize = 10;

				} else if (function.getName().equals("availabilitylast"))
				{

					columnType = 1;
					columnSize = 10;
				} else if (function.getName().equals("count"))
				{
					columnType = 1;
					columnSize = 10;
					wasGroup = true;
				} else if (function.getName().equals("max"))
				{
					columnType = 1;
					columnSize = 10;
					wasGroup = true;
				} else if (function.getName().equals("min"))
				{
					columnType = 1;
					columnSize = 10;
					wasGroup = true;
				} else if (function.getName().equals("average"))
				{
					columnType = 1;
					columnSize = 10;
					wasGroup = true;
				}

				if (columnType == 0)
				{
					String errMessage = "Unknown function name <"
							+ function.getName() + ">";
					if (cat.isDebugEnabled())
					{
						cat.debug("Throw: " + errMessage);
					}
					throw new DortanorDataException(errMessage);
				}
				colNameVector
						.add(buildTitle(nodes[i].getPqlNodeId(), column
								.getTitle()));
				colTypeVector
						.add(columnType);
				colSizeVector.add(columnSize);
			}
		}
		//If query was group create temp table
		if (wasGroup)
		{ //Create table
			tableName = createTable(c, colNameVector, colTypeVector,
					colSizeVector);
		}

		return tableName;
	}

	/**
	 * Reads the table sorted and converts it to string rows. Row 0 of the result holds the column
	 * titles in "<nodeId>#<title>" form, and every later row holds one string per title with nulls
	 * turned into "".
	 */
	protected StringVector[] getReportResult(ConnectionManager c,
			String tableName, ReportDefinition report) throws DortanorException
	{

		ArrayList result = new ArrayList();
		ReportNode[] nodes = report.getReportNodes();
		boolean isSorted = false;
		// If any node declares sorted columns, only columns with a positive sort order are used,
		// ordered by that number within each node and node by node. Otherwise every column sorts
		// in declared order. Two columns of one node with the same sort order keep only the later
		// one.
		for (int i = 0; i < nodes.length && !isSorted; i++)
		{
			isSorted = nodes[i].getSortedColumns().length > 0;

		}
		StringVector colVector = new StringVector();
		StringBuffer sortBuffer = new StringBuffer();
		result.add(colVector);
		ArrayList enumList = new ArrayList();
		for (int i = 0; i < nodes.length; i++)
		{ //For sorting
			TreeMap sortCols = new TreeMap();
			ReportColumn[] columns = nodes[i].getReportColumns();
			for (int j = 0; j < columns.length; j++)
			{
				ReportFunction function = columns[j].getFunction();
				String attrName = null;
				// Records how each column's values are converted later. Value columns keep their
				// attribute name only for attribute types 7 and 6; availability and average get
				// markers. Null leaves the database string as is.
				if (function.getName().equals("value"))
				{
					attrName = (String) function.getParam("attribute")
							.getValue();
					String className = getClassName(report, nodes[i]
							.getPqlNodeId());
					CmdbAttribute attrInfo = CmdbModelAdapter.getAttribute(
							className, attrName);
					int mamType = CmdbModelAdapter.toMamType(attrInfo
							.getResolvedType());
					if (mamType != 7 && mamType != 6)
					{
						attrName = null;
					}
				} else if (function.getName().equals("availability"))
				{
					attrName = "availability";
				} else if (function.getName().equals("average"))
				{
					attrName = "average";
				}
				enumList.add(attrName);
				String title = buildTitle(nodes[i].getPqlNodeId(), columns[j]
						.getTitle());
				colVector.add(title);
				title = new StringBuffer().append(",").append(
						quoteIdentifier(title)).toString();
				// Example: node 1 with a (sort order 2) and b (sort order 1, descending) yields
				// ORDER BY "1#b" DESC,"1#a".
				if (columns[j].getSortDescend())
				{
					title = new StringBuffer().append(title).append(" DESC")
							.toString();
				}
				if (isSorted)
				{
					if (columns[j].getSortOrder()> 0)
					{ //put only columns which to sort
						sortCols.put(new Integer(columns[j].getSortOrder()),
								title);
					}
				} else
				{
					sortCols.put(new Integer(j), title);
				}
			}
			Iterator iter = sortCols.values().iterator();
			while (iter.hasNext())
			{
				sortBuffer.append(iter.next());
			}
		}

		try
		{
			String whereStr = "";
			// A positive row limit on the first node wraps the ordered query in SELECT * FROM
			// (...) WHERE ROWNUM <= n. Because ROWNUM is applied outside, the limit keeps the
			// first n rows of the sorted result.
			int rowNum = report.getReportNodes()[0].getLayoutMaxRowNum();
			if (rowNum > 0)
			{
				whereStr = new StringBuffer().append(" WHERE ROWNUM <= ")
						.append(rowNum).toString();
			}
			String query = new StringBuffer().append("SELECT * FROM ").append(
					tableName).append(" ORDER BY ").append(
					sortBuffer.substring(1)).toString();
			if (whereStr.length() > 0)
			{
				query = new StringBuffer().append("SELECT * FROM (").append(
						query).append(")").append(whereStr).toString();
			}

			ResultSet resultSet = c.prepareStatement4Select(query)
					.executeQuery();
			StringVector dataVector;
			while (resultSet.next())
			{
				dataVector = new StringVector();
				for (int i = 0; i < colVector.size(); i++)
				{

					// Column titles come from buildTitle as "<nodeId>#<title>", and what stands
					// before the '#' is read back as the node number: "101#name" gives 101.
					Integer nodeNumber = new Integer(colVector.get(i)
							.substring(0, colVector.get(i).indexOf('#')));

					// The column is read by its unquoted title, the same text stored in the header
					// row.
					String value = resultSet.getString(colVector.get(i));
					if (value == null)
					{
						value = "";
					} else
					{
						String attrName = (String) enumList.get(i);
						if (attrName != null)
						{
							if (attrName.equals("availability"))
							{
								// An availability of "-1" becomes "No history"; any other value
								// gets a percent sign, e.g. "97" gives "97%".
								if (value.equals("-1"))
								{
									value = "No history";
								} else
								{
									value = new StringBuffer().append(value)
											.append("%").toString();
								}
							} else if (attrName.equals("average"))
							{
								// Averages are rounded to three decimals, e.g. 2.34567 gives
								// "2.346".
								value = new StringBuffer().append("").append(
										roundTo(Double.parseDouble(value),
												DIGITS_AFTER_POINT)).toString();
							} else
							{
								String className = getClassName(report,
										nodeNumber.intValue());
								CmdbAttribute attrInfo = CmdbModelAdapter
										.getAttribute(className, attrName);
								int mamType = CmdbModelAdapter
										.toMamType(attrInfo.getResolvedType());
								// Type 7 values are stored as integers and mapped back through the
								// attribute's enum. Type 6 becomes "true" only for 1, so 0 gives
								// "false".
								if (mamType == 7)
								{
									value = CmdbModelAdapter
											.getEnumValue(
													CmdbModelAdapter
															.getType(attrInfo),
													Integer
															.parseInt(value))
											.toString();
								} else if (mamType == 6)
								{
									value = new StringBuffer().append("")
											.append(
													Integer.parseInt(value) == 1)
											.toString();
								} else if (mamType == 3)
								{
									value = new StringBuffer().append("")
											.append(
													roundTo(Double
															.parseDouble(value),
															DIGITS_AFTER_POINT))
											.toString();
								}
							}
						}
					}
					dataVector.add(value);
				}
				result.add(dataVector);
			}
			if (resultSet != null)
			{
				resultSet.close();
			}
			return (StringVector[]) result
					.toArray(new StringVector[result.size()]);
		} catch (SQLException ex)
		{
			String errMessage = "Failed to get row data";
			cat.warn(errMessage, ex);
			throw new DortanorDataException(errMessage, 10050);
		}
	}

	/**
	 * Creates a table named "report_" plus the current millisecond time and returns that name.
	 * Columns are quoted and typed by buildSqlColumnType; e.g. ("1#name", 4, 50) gives "1#name"
	 * VARCHAR2(50). Mismatched vector lengths or no columns throw before any SQL runs.
	 */
	protected String createTable(ConnectionManager c, StringVector columnName,
			IntegerVector columnType, IntegerVector columnSize)
			throws DortanorDataException
	{
		if ((columnName.size() != columnType.size())
				|| (columnName.size() != columnSize.size())
				|| columnName.isEmpty())
		{
			DortanorDataException ex = new DortanorDataException(
					"Wrong table definition");
			if (cat.isDebugEnabled())
			{
				cat.debug("Throws:", ex);
			}
			throw ex;
		}

		StringBuffer tableColumns = new StringBuffer();
		tableColumns
				.append(new StringBuffer().append(quoteIdentifier(
						columnName.get(0))).append(
						buildSqlColumnType(columnType.get(0).intValue(),
								columnSize.get(0).intValue())).toString());
		for (int i = 1; i < columnName.size(); i++)
		{
			tableColumns
					.append(new StringBuffer().append(",").append(quoteIdentifier(
							columnName.get(i))).append(
							buildSqlColumnType(columnType.get(i).intValue(),
									columnSize.get(i).intValue())).toString());
		}

		String tableName = null;
		while (tableName == null)
		{
			try
			{
				tableName = new StringBuffer().append("report_").append(
						System.currentTimeMillis()).toString();

				String query = new StringBuffer()
						.append("CREATE TABLE ")
						.append(tableName)
						.append("(")
						.append(tableColumns.toString())
						.append(")")
						.toString();
				if (cat.isDebugEnabled())
				{
					cat.debug("query: " + query);
				}
				c.prepareStatement4Update(query).executeUpdate();

			} catch (SQLException ex)
			{
				// Error 955 means the generated name already exists, so the loop tries again with
				// a new timestamp. A retry in the same millisecond produces the same name, so it
				// repeats until the clock moves on. Every other SQL error fails with code 10050.
				if (ex.getErrorCode() == 955)
				{ //TableName already in use
					if (cat.isDebugEnabled())
					{
						cat.debug("Table " + tableName
								+ " is already exists. Try again...");
					}
					tableName = null;
				} else
				{
					String errMessage = "Failed to create table";
					cat.warn(errMessage, ex);
					throw new DortanorDataException(errMessage, 10050);
				}
			}
		}
		return tableName;
	}

	/**
	 * Maps a type code to an Oracle column type; the leading space separates it from the quoted
	 * column name. Example: (4, 0) gives " VARCHAR2(100)", since a size of 0 or less falls back to
	 * 100. An unknown code gives an empty string.
	 */
	public static String buildSqlColumnType(int type, int size)
	{
		StringBuffer field = new StringBuffer();
		switch (type)
		{
		case 4:
			field.append(" VARCHAR2(");
			field.append(size > 0 ? size : 100);
			field.append(")");
			break;
		case 2:
			field.append(" NUMBER");
			break;
		case 7:
			field.append(" NUMBER");
			break;
		case 6:
			field.append(" NUMBER(1)");
			break;
		case 1:
			field.append(" NUMBER");
			break;
		case 3:
			field.append(" FLOAT");
			break;
		case 5:
			field.append(" DATE");
			break;
		case 8:
		case 9:
			field.append(" RAW(");
			field.append(size);
			field.append(")");
			break;
		case 10:
			field.append(" BLOB");
			break;
		case 99:
			field.append(" NUMBER");
			break;
		default:
			break;
		}
		return field.toString();
	}

	/**
	 * Binds one base-table row in column order, matching createTableBase: each node's id, then its
	 * non-count column values, then addBatch. Only the first holder of each node in the path is
	 * used. Its object id fetches the full holder from the node's lookup map. If no holder is
	 * found, the id is bound as null and every value of that node is bound as null with its type.
	 */
	private void deploySingleRow(PreparedStatementManager statement,
			ReportDefinition report, Map pathTable, Map pqlResult,
			Map rawEventLayout) throws DortanorException
	{
		int bindIndex = 1;
		ReportNode[] nodes = report.getReportNodes();
		for (int i = 0; i < nodes.length; i++)
		{
			Integer nodeId = new Integer(nodes[i].getPqlNodeId());
			String className = getClassName(report, nodes[i].getPqlNodeId());
			ObjectStateHolder objSH = null;
			ObjectStateHolder tempSH = null;
			ObjectStateHolderVector vec = (ObjectStateHolderVector) pathTable
					.get(nodeId);
			cat.debug("vec size: " + vec.size());

			tempSH = (ObjectStateHolder) vec.get(0);
			CmdbObjectID objId = tempSH.getCmdbObjectId();

			if (objId != null)
			{
				objSH = (ObjectStateHolder) ((Map) pqlResult.get(nodeId))
						.get(EventContainerId.Factory.restoreFromObjectId(objId));
			}

			try
			{ //Set Id value
				if (objSH == null)
				{
					statement.setInt(bindIndex++, null);
				} else
				{
					statement.setString(bindIndex++, objSH.getCmdbObjectId()
							.toString());
				}
				ReportColumn[] columns = nodes[i].getReportColumns();
				for (int j = 0; j < columns.length; j++)
				{
					ReportFunction function = columns[j].getFunction();
					Object value = null;
					int valType = 0;

					//Converting availabilitylast to "regular" availability:
					if (function.getName().equals("availabilitylast"))
					{
						// availabilitylast is rewritten as availability covering the span from
						// DateParser.parse(duration, LASTAVAILABILITY_DURATION) up to now.
						ReportFunction convFunc = new ReportFunction(
								"availability");
						ReportFunctionParam param = new ReportFunctionParam(
								"from");
						int duration = ((Integer) function.getParam("duration")
								.getValue()).intValue();
						Date time = DateParser.parse(duration,
								SystemParameters.LASTAVAILABILITY_DURATION);
						param.setValue(time);
						convFunc.addParam(param);
						param = new ReportFunctionParam("to");
						param.setValue(new java.util.Date());
						convFunc.addParam(param);

						// The column's function is replaced inside the shared definition, so later
						// rows and later steps of this run see plain availability.
						columns[j].setFunction(convFunc);
						function = convFunc;
					}
					if (function.getName().equals("value"))
					{
						CmdbAttribute attrInfo = CmdbModelAdapter.getAttribute(
								className, (String) function.getParam(
										"attribute").getValue());
						if (attrInfo.getName().equals("root_class"))
						{ //root_class
							valType = 4;
							if (objSH != null)
							{
								value = objSH.getObjectClass();
							}
						} else
						{
							valType = CmdbModelAdapter.toMamType(attrInfo
									.getResolvedType());
							if (objSH != null)
							{
								AttributeStateHolder attrSH = objSH
										.getAttribute(attrInfo.getName());
								if (attrSH != null)
								{
									value = attrSH.getValue();
								}
							}
						}
					}
					else if (function.getName().equals("label"))
					{
						if (objSH != null)
						{
							value = LabelFunction
									.getLabel(
											objSH,
											null,
											"Not defined");
						}
						valType = 4;
					} else if (function.getName().equals("max"))
					{
						CmdbAttribute attrInfo = CmdbModelAdapter.getAttribute(
								className, (String) function.getParam(
										"attribute").getValue());
						if (attrInfo.getName().equals("root_class"))
						{
							valType = 4;
						} else
						{
							valType = CmdbModelAdapter.toMamType(attrInfo
									.getResolvedType());
						}
						if (objSH != null)
						{
							AttributeStateHolder attrSH = objSH
									.getAttribute(attrInfo.getName());
							if (attrSH != null)
							{
								value = attrSH.getValue();
							}
						}
					} else if (function.getName().equals("min"))
					{
						CmdbAttribute attrInfo = CmdbModelAdapter.getAttribute(
								className, (String) function.getParam(
										"attribute").getValue());
						if (attrInfo.getName().equals("root_class"))
						{
							valType = 4;
						} else
						{
							valType = CmdbModelAdapter.toMamType(attrInfo
									.getResolvedType());
						}
						if (objSH != null)
						{
							AttributeStateHolder attrSH = objSH
									.getAttribute(attrInfo.getName());
							if (attrSH != null)
							{
								value = attrSH.getValue();
							}
						}
					} else if (function.getName().equals("average"))
					{
						CmdbAttribute attrInfo = CmdbModelAdapter.getAttribute(
								className, (String) function.getParam(
										"attribute").getValue());
						if (attrInfo.getName().equals("root_class"))
						{
							valType = 4;
						} else
						{
							valType = CmdbModelAdapter.toMamType(attrInfo
									.getResolvedType());
						}
						if (objSH != null)
						{
							AttributeStateHolder attrSH = objSH
									.getAttribute(attrInfo.getName());
							if (attrSH != null)
							{
								value = attrSH.getValue();
							}
						}
					} else if (function.getName().equals("count"))
					{
						//Count columns are not stored in the base table
						continue;

					}

					// The value goes in with its attribute type code; a null value is bound as a
					// typed null.
					statement.setObject(bindIndex++, value, valType);
				}

			} catch (SQLException ex)
			{
				if (cat.isDebugEnabled())
				{
					cat.debug("Failed to deploy", ex);
				}
				throw new DortanorDataException("Failed to deploy", 10050);
			}
		}
		try
		{
			// One batch entry per deployed path; deployRowData executes the batch after all rows
			// are added.
			statement.addBatch();
		} catch (SQLException ex)
		{
			if (cat.isDebugEnabled())
			{
				cat.debug("Failed to deploy", ex);
			}
			throw new DortanorDataException("Failed to deploy", 10050);
		}

	}

	private Map convertResultTable(Map pqlResult)
	{
		Map newMap = null;
		try
		{
			// The new map is built with the input map's own class, which therefore needs a public
			// no-arg constructor.
			newMap = (Map) pqlResult.getClass().newInstance();
		} catch (Exception ex)
		{
		}
		Iterator iter = pqlResult.keySet().iterator();
		while (iter.hasNext())
		{
			Object key = iter.next();
			ObjectStateHolderVector objVector = (ObjectStateHolderVector) pqlResult
					.get(key);
			Map objMap = new HashMap();
			newMap.put(key, objMap);
			for (int i = 0; i < objVector.size(); i++)
			{
				// Keys are the ids restored by EventContainerId, the same kind of key
				// deploySingleRow builds from an object id.
				objMap.put(EventContainerId.Factory.restoreId(objVector.get(i)),
						objVector.get(i));
			}
		}

		return newMap;
	}

	/**
	 * Titles in "<nodeId>#<attr>" form, e.g. (101, "name") gives "101#name". They serve as table
	 * column names and as header row labels, so create, insert and select must all build them the
	 * same way.
	 */
	protected String buildTitle(int nodeId, String attrName)
	{
		return new StringBuffer().append("").append(nodeId).append("#")
				.append(attrName).toString();
	}

	protected String buildTitle(Integer nodeId, String attrName)
	{
		return buildTitle(nodeId.intValue(), attrName);
	}

	/**
	 * Wraps the name in double quotes and doubles any embedded quote, e.g. a"b gives "a""b".
	 * Quoting is needed because titles contain '#', and quoted names are case-sensitive, so every
	 * SQL reference must go through this.
	 */
	private static String quoteIdentifier(String name)
	{
		StringBuffer quoted = new StringBuffer(name.length() + 2).append('"');
		for (int i = 0; i < name.length(); i++)
		{
			char ch = name.charAt(i);
			if (ch == '"')
			{
				quoted.append('"');
			}
			quoted.append(ch);
		}
		return quoted.append('"').toString();
	}

	protected void dropTable(ConnectionManager c, String tableName)
	{ //If report_debug_mode - don't remove table
		// In REPORT_DEBUG_MODE no table is dropped, so temporary tables stay for inspection. Drop
		// failures are only logged.
		if (!SystemParameters.REPORT_DEBUG_MODE)
		{
			try
			{
				c.prepareStatement4Update(
						new StringBuffer().append("DROP TABLE ").append(
								tableName).toString()).executeUpdate();
			} catch (Exception ex)
			{
				cat.warn(new StringBuffer().append("Failed to drop table ")
						.append(tableName).toString(), ex);
			}
		}
	}

	/**
	 * Maps each node id to the result column indexes of its columns, counted in node order.
	 * Example: node 1 with two columns and node 3 with one gives {1:[0,1], 3:[2]}. Row 0, the
	 * header, stays at index 0 of the working list.
	 */
	private StringVector[] shrinkReportResult(ReportDefinition report,
			StringVector[] result) throws DortanorException
	{
		ArrayList resultList = new ArrayList(result.length);
		for (int i = 0; i < result.length; i++)
		{
			resultList.add(result[i]);
		}

		//						Generate columns table
		// NodeNumber ->{ArrayList of column indexes in result vector}
		Map indexTable = new HashMap();

		int colIndex = 0;
		ReportNode[] nodes = report.getReportNodes();

		for (int i = 0; i < nodes.length; i++)
		{
			ArrayList indexes = new ArrayList();
			indexTable.put(new Integer(nodes[i].getPqlNodeId()), indexes);
			int colCount = nodes[i].getReportColumns().length;
			for (int j = 0; j < colCount; j++)
			{
				indexes.add(new Integer(colIndex++));
			}
		}
		if (cat.isDebugEnabled())
		{
			cat.debug("The index table: " + indexTable);
		}

		// Shrinking starts at the first report node and reaches the others through the rules.
		this.shrinkNode(report, indexTable, resultList, report
				.getReportNodes()[0]);

		return (StringVector[]) resultList
				.toArray(new StringVector[resultList.size()]);
	}

	/**
	 * This function removes duplicated columns for all chids of root node
	 * @param report
	 * @param indexTable
	 * @param result
	 * @param rootNode
	 * @throws DortanorException
	 */
	private void shrinkNode(ReportDefinition report, Map indexTable,
			ArrayList result, ReportNode rootNode) throws DortanorException
	{
		// Nodes linked to rootNode by a rule and having a higher order are processed below it.
		// Rules of type 2 make them brothers, and all others make them children. Both groups are
		// shrunk recursively first, so deeper rows are compacted before this level. Only with two
		// or more brothers are the brothers' values packed upwards inside each block of rows that
		// share one root value.
		if (cat.isDebugEnabled())
		{
			cat.debug("Shrink node " + rootNode.getPqlNodeId());
		}
		//Get root node children

		ArrayList childNodes = new ArrayList();
		ArrayList brotherNodes = new ArrayList();
		ReportRule[] rules = report.getReportRules();
		for (int i = 0; i < rules.length; i++)
		{
			ReportNode childNode = null;
			if (rules[i].getEndOne() == rootNode.getPqlNodeId())
			{
				childNode = report.getReportNode(rules[i].getEndTwo());
			} else if (rules[i].getEndTwo() == rootNode.getPqlNodeId())
			{
				childNode = report.getReportNode(rules[i].getEndOne());
			}
			if (childNode != null)
			//Exclude links processed before !!!
			{
				if (rootNode.getOrder() < childNode.getOrder())
				{ //Sort the items by type
					if (rules[i].getRuleType() == 2)
					{
						brotherNodes.add(childNode);
					} else
					{
						childNodes.add(childNode);
					}

				}
			}
		}

		for (int i = 0; i < childNodes.size(); i++)
		{ //Recursevly shrink each of children
			shrinkNode(report, indexTable, result, (ReportNode) childNodes
					.get(i));
		}

		for (int i = 0; i < brotherNodes.size(); i++)
		{ //Recursevly shrink each of children
			shrinkNode(report, indexTable, result, (ReportNode) brotherNodes
					.get(i));
		}

		//		Shrink Brother nodes
		if (brotherNodes.size() > 1)
		{ //Have brothers
			if (cat.isDebugEnabled())
			{
				cat.debug("start shrinking node: " + rootNode.getPqlNodeId());
			}
			String rootKey;
			int currRowIndex;
			int beginIndex;
			int endIndex;
			ReportNode brother;
			ArrayList rootColumnList = (ArrayList) indexTable.get(new Integer(
					rootNode.getPqlNodeId()));
			ArrayList brotherColumnList;
			//For each row block of root node columns rows for each brother
			for (currRowIndex = 1; currRowIndex < result.size(); currRowIndex = endIndex)
			{ //Block starts from the line, where we found value
				// A block starts at the first row with a non-empty root key and runs while the key
				// stays the same. Example: root keys "A","A","A","B" in rows 1 to 4 make rows 1 to
				// 3 one block.
				rootKey = null; //Looking for block start
				for (; currRowIndex < result.size(); currRowIndex++)
				{
					rootKey = getSubResultKey(result, currRowIndex,
							rootColumnList);
					if (rootKey.length() > 0)
					{
						break;
					}
				}
				//Looking for block end
				beginIndex = currRowIndex; //Looking for block end
				currRowIndex++;
				for (; currRowIndex < result.size(); currRowIndex++)
				{
					if (!rootKey
							.equals(getSubResultKey(
									result,
									currRowIndex,
									(ArrayList) indexTable.get(new Integer(
											rootNode.getPqlNodeId())))))
					{
						break;
					}
				}
				endIndex = currRowIndex;

				for (int i = 0; i < brotherNodes.size(); i++)
				{
					brother = (ReportNode) brotherNodes.get(i);
					// Each brother's column list is widened with the columns of its own children,
					// so their values move together with the brother's.
					brotherColumnList = (ArrayList) indexTable
							.get(new Integer(brother.getPqlNodeId()));
					//Add brother node children to column list
					ArrayList children = getNodeChildren(report, brother);
					for (int j = 0; j < children.size(); j++)
					{
						brotherColumnList
								.addAll((ArrayList) indexTable
										.get(new Integer(
												((ReportNode) children.get(j))
														.getPqlNodeId())));
					}
					// Rows deleted while compacting a brother shorten the block, so endIndex
					// shrinks by the count removed.
					endIndex -= shrinkBrotherByRoot(result, beginIndex,
							endIndex, brotherColumnList);
				}
			}
		}
	}

	/**
	 * Compacts one brother's values inside a block and returns how many rows were removed. The
	 * first row with non-empty brother values is copied into the empty row at the block start and
	 * then deleted. This repeats until the source row is reached or the brother values run out.
	 * Example: r1 (root A, brother empty) and r2 (root A, brother X) end as one row r1 holding X,
	 * returning 1.
	 */
	private int shrinkBrotherByRoot(ArrayList result, int beginIndex,
			int endIndex, ArrayList brotherColumnList)
			throws DortanorException
	{
		int removedColums = 0;
		int currIndex;
		String brotherKey = getSubResultKey(result, beginIndex,
				brotherColumnList);
		if (brotherKey.length() == 0)
		{ //if first instance of Brother is empty copy non empty
			for (currIndex = beginIndex; currIndex < endIndex; currIndex++)
			{
				brotherKey = getSubResultKey(result, currIndex,
						brotherColumnList);
				if (brotherKey.length() > 0)
				{
					break;
				}
			}
			//Copy brother non emty instances to the place of root empty ones
			// so that to shrink the block
			while (beginIndex < currIndex && currIndex < endIndex)
			{
				copySubResult(result, currIndex, beginIndex, brotherColumnList);

				beginIndex++;
				endIndex--;
				removedColums++;
				// After the deletion the same index points at the next row, so the next source
				// needs no index change.
				if (currIndex < endIndex)
				{
					brotherKey = getSubResultKey(result, currIndex,
							brotherColumnList);

					if (brotherKey.length() == 0)
					{ //All the instances, starting from currLine are empty
						return removedColums;
					}
				}
			}
		}
		return removedColums;
	}

	private String getSubResultKey(ArrayList result, int rowIndex,
			ArrayList indexList) throws DortanorException
	{
		// A row index beyond the list fails the whole report with DortanorException.
		if (rowIndex >= result.size())
		{
			throw new DortanorException(
					"Failed to generate report: error on colunm shrinking");
		} else
		{ //Get the block by indexies from result table
			StringBuffer key = new StringBuffer();
			StringVector row = (StringVector) result.get(rowIndex);
			String value;
			for (int i = 0; i < indexList.size(); i++)
			{
				value = (String) row.get(((Integer) indexList.get(i))
						.intValue());
				// Only non-empty values join the key, each prefixed " --> ". Example: "a", "", "b"
				// gives " --> a --> b", and a key of "" means the row has no value for those
				// columns.
				if (value.length() > 0)
				{
					key.append(new StringBuffer().append(" --> ").append(value)
							.toString());
				}
			}
			return key.toString();
		}
	}

	private void copySubResult(ArrayList result, int fromRow, int toRow,
			ArrayList columnsList)
	{
		StringVector fromVector = (StringVector) result.get(fromRow);
		StringVector toVector = (StringVector) result.get(toRow);
		int colIndex;
		for (int i = 0; i < columnsList.size(); i++)
		{
			colIndex = ((Integer) columnsList.get(i)).intValue();
			// Remove followed by add at the same index replaces the value while keeping every
			// column in place.
			toVector.remove(colIndex);
			toVector.add(colIndex, fromVector.get(colIndex));
		}
		// Deleting the source row shifts all later rows up by one.
		result.remove(fromRow);
	}

	private ArrayList getNodeChildren(ReportDefinition report,
			ReportNode rootNode)
	{
		ArrayList result = new ArrayList();
		ReportRule[] rules = report.getReportRules();
		for (int i = 0; i < rules.length; i++)
		{
			ReportNode childNode = null;
			// Unlike shrinkNode, this collects every higher-order linked node whatever its rule
			// type.
			if (rules[i].getEndOne() == rootNode.getPqlNodeId())
			{
				childNode = report.getReportNode(rules[i].getEndTwo());
			} else if (rules[i].getEndTwo() == rootNode.getPqlNodeId())
			{
				childNode = report.getReportNode(rules[i].getEndOne());
			}
			if (childNode != null)
			//Exclude links processed before !!!
			{
				if (rootNode.getOrder() < childNode.getOrder())
				{
					result.add(childNode);
				}
			}
		}
		return result;
	}

	/**
	 * Handles new PQLs being added to the system. .Does nothing for reports
	 * purposes.
	 */
	public void addPQL(ObjectStateHolder pql) throws DortanorException
	{
	}

	/*
	 * This function removes each report of the specified PQL name, in order to
	 * enable the deletion of the PQL. Calling the deleteReport method in order
	 * to perform the deletion.
	 */
	public void removePQL(int pqlId, String pqlName) throws DortanorException
	{
		// Every report built on the PQL is deleted and announced; a failed deletion returns -1 and
		// does not stop the loop.
		StringVector reportNames = this.getReportNamesByPqlName(pqlName);
		for (int i = 0; i < reportNames.size(); i++)
		{ //The reports are to be deleted
			this.deleteReport(reportNames.get(i), true);
		}
	}

	/**
	 *	This method is handling the update of the PQL. After getting the pattern
	 *  from the given OSH, and change the report will be checked against the new PQL. 
	 *  According to the result - the report will be deleted.
	 */
	public void updatePQL(ObjectStateHolder pql) throws DortanorException
	{
		try
		{
			//Build pattern 
			Pattern pattern = CmdbDefinitionConverter.oshToPattern(pql);
			// Reports built on the changed PQL are kept only if they still fit the new pattern.
			String pqlName = pattern.getName();

			StringVector reportNames = this.getReportNamesByPqlName(pqlName);
			if (reportNames == null || reportNames.isEmpty())
			{ //No reports for pql, nothing to do
				return;
			}
			ReadOnlyIterator patternNodes = pattern.getPatternGraph()
					.getNodesIterator();
			PatternNode patternNode;
			HashSet pqlNodes = new HashSet();
			int number;

			// Element numbers of all nodes in the new pattern.
			while (patternNodes.hasNext())
			{
				patternNode = (PatternNode) patternNodes.next();
				number = patternNode.getElementNumber().getNumber();
				pqlNodes.add(new Integer(number));
			}
			for (int i = 0; i < reportNames.size(); i++)
			{ //check the report apropriate for pql
				boolean del = false;
				ReportDefinition report = getReportDefinition(reportNames
						.get(i));
				//Check nodes
				ReportNode[] nodes = report.getReportNodes();
				for (int k = 0; k < nodes.length; k++)
				{
					ReportNode node = nodes[k];
					int nodeNumber = node.getPqlNodeId();
					// A report is deleted as soon as one of its nodes is missing from the pattern,
					// and its links are then not checked.
					if (!pqlNodes.contains(new Integer(nodeNumber)))
					{ //no such node in pql - delete report
						deleteReport(reportNames.get(i), true);
						del = true;
						break;
					}
				}
				//chek links
				if (!del)
				{
					ReportRule[] rules = report.getReportRules();
					for (int k = 0; k < rules.length; k++)
					{
						ReportRule rule = rules[k];
						// A fresh links iterator is fetched for each rule because
						// pqlDefContainLink consumes it. A report is deleted when any of its rules
						// has no matching pattern link. Error code 10001 is ignored silently, and
						// other DortanorExceptions are logged.
						if (!pqlDefContainLink(pattern.getPatternGraph()
								.getLinksIterator(),
								rule.getEndOne(), rule.getEndTwo()))
						{ //report path not in pql
							deleteReport(reportNames.get(i), true);
							break;
						}
					}
				}

			}
		} catch (DortanorException e)
		{
			if (e.getErrorCode() != 10001)
			{
				cat.error("Failed to respond to pql update", e);
			}
		}
	}

	protected boolean pqlDefContainLink(ReadOnlyIterator links, int end1,
			int end2)
	{
		PatternElementNumber patternEnd1;
		PatternElementNumber patternEnd2;
		PatternLink link;
		while (links.hasNext())
		{
			link = (PatternLink) links.next();
			patternEnd1 = link.getEnd1Number();
			patternEnd2 = link.getEnd2Number();
			// Direction is ignored: rule ends (3, 5) match a link from 5 to 3 as well as from 3 to
			// 5.
			if ((patternEnd1.getNumber() == end1 && patternEnd2.getNumber() == end2)
					|| (patternEnd1.getNumber() == end2 && patternEnd2
							.getNumber() == end1))
			{
				return true;
			}
		}
		return false;
	}

	protected String formatHtml(StringVector[] result,
			ReportDefinition report, CmdbObjectID objectId)
	{
		String resultStr = null;
		try
		{
			// Without an object id the generic HTML comes from ReportManager. With one, the
			// host-report XML is transformed by the class-report XSL through JAXP and the output
			// is decoded with the default charset. Any failure yields an empty string.
			if (objectId == null)
			{
				resultStr = ReportManager.getHtml(result, report);

			} else
			{ //go first to get reportHost XML then get the report XSLT
				// define the datat inside the xlst
				if (cat.isDebugEnabled())
				{
					cat.debug("go to host report ......");
				}
				Document resxml = ReportHost.getHostReort(result, report);

				try
				{
					Document xslData = ReportManager
							.getXslData(ReportManager.REPORT_XSL_CLASS_REPORT);
					Transformer transformer = TransformerFactory.newInstance()
							.newTransformer(new JDOMSource(xslData));

					ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
					transformer.transform(new JDOMSource(resxml),
							new StreamResult(outputStream));
					resultStr = outputStream.toString();
					if (cat.isDebugEnabled())
					{
						cat.debug("after conversion .. ");
					}
				} catch (Exception e)
				{
					cat.error(" error in getting the HTML ", e);
					throw new DortanorDataException("XSLT Trandformation failed");
				}
			}

		} catch (Exception ex)
		{
			cat.fatal("Failed to build HTML", ex);
			resultStr = "";
		}

		return resultStr;
	}

	protected String formatXML(StringVector[] result,
			ReportDefinition report, CmdbObjectID objectId)
	{
		String resultStr = null;
		try
		{
			// Without an object id this returns the same HTML as formatHtml. With one, the
			// host-report document's root element is serialized as XML text. Failures yield an
			// empty string.
			if (objectId == null)
			{
				resultStr = ReportManager.getHtml(result, report);

			} else
			{ //go first to get reportHost XML
				if (cat.isDebugEnabled())
				{
					cat.debug("go to host report ......");
				}
				Document resxml = ReportHost.getHostReort(result, report);

				XMLOutputter xmlOut = new XMLOutputter();
				resultStr = xmlOut.outputString(resxml.getRootElement());

			}

		} catch (Exception ex)
		{
			cat.fatal("Failed to build HTML", ex);
			resultStr = "";
		}

		return resultStr;
	}

	/**
	 * Builds a ReportData from column titles, column classes and one value vector per data row
	 * (header row skipped), then returns its XML. Each column's class follows its function, and
	 * each non-empty string is converted to an object of that class. Any failure makes the whole
	 * result an empty string.
	 */
	protected String formatTable(StringVector[] result,
			ReportDefinition report)
	{
		ReportData resultTable = null;
		try
		{
			Vector classVector = new Vector();
			Vector titleVector = new Vector();
			Vector valueVector = new Vector();
			for (int i = 1; i < result.length; i++)
			{
				valueVector.add(new Vector());
			}
			int colIndex = 0;
			ReportNode[] nodes = report.getReportNodes();
			for (int nodeI = 0; nodeI < nodes.length; nodeI++)
			{
				ReportNode node = nodes[nodeI];
				ReportColumn[] columns = node.getReportColumns();
				String className = getClassName(report, node.getPqlNodeId());
				for (int columnI = 0; columnI < columns.length; columnI++)
				{
					ReportFunction function = columns[columnI].getFunction();

					Class columnClass = null;
					if (function.getName().equals("value"))
					{
						CmdbAttribute attrInfo = CmdbModelAdapter.getAttribute(
								className, (String) function.getParams()[0]
										.getValue());
						if (attrInfo.getName().equals("root_class"))
						{ //root_class
							columnClass = stringClass == null ? (stringClass = ReportManagerDAO
									.classForName("java.lang.String"))
									: stringClass;
						} else
						{
							columnClass = DortanorTypes
									.getPrimitiveClass(CmdbModelAdapter
											.toMamType(attrInfo
													.getResolvedType()));
						}
					}
					else if (function.getName().equals("label"))
					{
						columnClass = stringClass == null ? (stringClass = ReportManagerDAO
								.classForName("java.lang.String"))
								: stringClass;
					} else if (function.getName().equals("availability"))
					{ //AV
						columnClass = stringClass == null ? (stringClass = ReportManagerDAO
								.classForName("java.lang.String"))
								: stringClass;
					} else if (function.getName().equals("availabilitylast"))
					{ //AVL
						columnClass = stringClass == null ? (stringClass = ReportManagerDAO
								.classForName("java.lang.String"))
								: stringClass;
					} else if (function.getName().equals("count"))
					{
						columnClass = integerClass == null ? (integerClass = ReportManagerDAO
								.classForName("java.lang.Integer"))
								: integerClass;

					} else if (function.getName().equals("max"))
					{
						columnClass = integerClass == null ? (integerClass = ReportManagerDAO
								.classForName("java.lang.Integer"))
								: integerClass;
					} else if (function.getName().equals("min"))
					{
						columnClass = integerClass == null ? (integerClass = ReportManagerDAO
								.classForName("java.lang.Integer"))
								: integerClass;
					} else if (function.getName().equals("average"))
					{
						columnClass = doubleClass == null ? (doubleClass = ReportManagerDAO
								.classForName("java.lang.Double"))
								: doubleClass;
					}

					classVector.add(columnClass);
					titleVector.add(columns[columnI].getTitle());
					// Date columns are parsed with the fixed "yyyy-MM-dd HH:mm:ss.SSS" pattern;
					// empty strings become null.
					if (columnClass.getName()
							.equals(
									(dateClass == null ? (dateClass = ReportManagerDAO
											.classForName("java.util.Date"))
											: dateClass).getName()))
					{
						final String FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";
						SimpleDateFormat formatter = DateParser
								.getSimpleDateFotmatter(FORMAT);
						for (int rowI = 1; rowI < result.length; rowI++)
						{
							String strVal = result[rowI].get(colIndex);
							Date dateVal = null;
							if (strVal != null && !strVal.equals(""))
							{
								dateVal = DateParser.parse(strVal, formatter);
							}
							((Vector) valueVector.get(rowI - 1))
									.add(dateVal);
						}
					} else
					{
						// Other column classes need a public constructor taking one String, e.g.
						// new Integer("5"); empty strings stay null.
						Constructor constructor = columnClass
								.getConstructor(new Class[] { stringClass == null ? (stringClass = ReportManagerDAO
										.classForName("java.lang.String"))
										: stringClass });
						for (int rowI = 1; rowI < result.length; rowI++)
						{
							String strVal = result[rowI].get(colIndex);
							Object objVal = null;
							if (strVal != null && !strVal.equals(""))
							{
								objVal = constructor
										.newInstance(new Object[] { strVal });
							}
							((Vector) valueVector.get(rowI - 1))
									.add(objVal);
						}
					}
					// colIndex walks the result columns in node and column order, the same order
					// getReportResult produced them in.
					colIndex++;
				}
			}
			resultTable = new ReportData(titleVector, classVector, valueVector);
		} catch (Exception ex)
		{
			cat.error("Failed to create table", ex);
		}

		return resultTable == null ? "" : resultTable.toXmlString();
	}

	private String getClassName(ReportDefinition report, int pqlNodeId)
	{
		// Class name taken from the class condition of the PQL node with this element number; the
		// pattern is looked up again on every call.
		PatternElementNumber patternElement = PatternElementNumberFactory
				.createElementNumber(pqlNodeId);
		String pqlName = report.getPqlName();
		Pattern pattern = CmdbConverter.getCmdbPattern(pqlName);
		return pattern.getPatternGraph().getNode(patternElement)
				.getCondition().getClassCondition().getClassName();
	}

	protected String formatCsv(StringVector[] result, ReportDefinition report)
	{
		StringBuffer resultCsv = new StringBuffer();
		ReportNode[] nodes = report.getReportNodes();
		for (int nodeI = 0; nodeI < nodes.length; nodeI++)
		{
			ReportColumn[] columns = nodes[nodeI].getReportColumns();
			for (int columnI = 0; columnI < columns.length; columnI++)
			{
				// The header uses the plain column titles, each followed by a comma, including the
				// last one.
				resultCsv.append(columns[columnI].getTitle());
				resultCsv.append(",");
			}
		}
		resultCsv.append("\n");
		// Data rows from index 1 to the end are appended by CsvParser, skipping the title row.
		resultCsv.append(CsvParser.toCsv(result, 1, result.length));

		return resultCsv.toString();
	}

	public static double roundTo(double value, int digitsAfterPoint)
	{
		// Rounds through Math.round, e.g. roundTo(2.34567, 3): 2345.67 rounds to 2346, which
		// divided by 1000 gives 2.346.
		double factor = Math.pow(10, digitsAfterPoint);
		return (double) Math.round(value * factor) / factor;
	}

	/* (non-Javadoc)
	 * @see dortanor.server.packaging.PackageVerifier#verifyInstallResource(java.lang.String, java.lang.String, java.lang.String[], java.lang.String, java.lang.String, java.io.InputStream, java.util.Hashtable)
	 */
	public Hashtable verifyInstallResource(String packageName,
			String subSystem, String[] resourcePath, String resourceName,
			String extension, InputStream resource, Hashtable managers)
			throws DortanorException
	{

		// No checks are made; the managers table goes back unchanged.
		return managers;
	}

	/* (non-Javadoc)
	 * @see dortanor.server.packaging.PackageVerifier#verifyUpdateResource(java.lang.String, java.lang.String, java.lang.String[], java.lang.String, java.lang.String, java.io.InputStream, java.util.Hashtable)
	 */
	public Hashtable verifyUpdateResource(String packageName,
			String subSystem, String[] resourcePath, String resourceName,
			String extension, InputStream resource, Hashtable managers)
			throws DortanorException
	{

		verifyInstallResource(packageName, subSystem, resourcePath,
				resourceName, extension, resource, managers);

		return managers;
	}

	public PackageVerifier getVerifyInstance() throws DortanorException
	{
		return this;
	}

	public ObjectStateHolderVector getComparableObjects(CmdbIdsVector ids)
			throws DortanorDataException, DortanorIllegalParameterException,
			DortanorException
	{

		// All ids must belong to one class; only the COMPARABLE attributes are fetched, and empty
		// objects are kept.
		String className = testObjClasses(ids);

		if (cat.isDebugEnabled())
		{
			cat.debug("going to bring the following objects: (" + className
					+ ")" + ids.toString());
		}

		return getObjectList(className, ids, comparableVisitor, false);

	}

	public ObjectStateHolderVector getComparableObjects(String viewName,
			CmdbIdsVector ids) throws DortanorDataException,
			DortanorIllegalParameterException, DortanorException
	{

		return ocReportGenerator.generateReport(new OcReportDefinition(
				viewName, ids));
	}

	public ObjectStateHolder getGoldMasterReport(CmdbObjectID master,
			CmdbIdsVector ids, boolean isShowIdentical)
			throws DortanorIllegalParameterException, DortanorDataException
	{

		// The master is checked together with the others for a single class, then removed again,
		// so the caller's vector ends as it started.
		ids.add(master);
		String className = testObjClasses(ids);
		ids.remove(master);

		if (cat.isDebugEnabled())
		{
			cat.debug("going to bring the following objects: (" + className
					+ ")" + ids.toString());
		}

		// The master is fetched alone and compared with the other objects, with isShowIdentical
		// deciding whether identical values are reported.
		ObjectStateHolder oshMaster = compoundObjectSelecor
				.getCompoundObjects(className, master, comparableVisitor, null);
		ObjectStateHolderVector others = getObjectList(className, ids,
				comparableVisitor);
		return goldMasterGenerator.getGMReport(oshMaster, others,
				isShowIdentical);
	}

	private String testObjClasses(CmdbIdsVector ids) throws DortanorDataException
	{
		// Ids whose type code is 12 are resolved as objects and all others as links. More than one
		// distinct class raises error 90001 with the class names joined by commas. An empty vector
		// returns null.
		WorldSelectorDAO wsd = WorldSelectorDAO.getInstance();
		HashSet s = new HashSet();
		String className = null;
		for (int i = 0; i < ids.size(); i++)
		{
			if (ids.getTypeInt(i) == 12)
			{
				className = wsd.getObjectClass((CmdbObjectID) ids.get(i))
						.getName();
			} else
			{
				className = wsd.getLinkClass((CmdbLinkID) ids.get(i)).getName();
			}
			s.add(className);
		}

		if (s.size() > 1)
		{ //throw exception
			StringBuffer sb = new StringBuffer(50);
			for (Iterator iter = s.iterator(); iter.hasNext();)
			{
				String element = (String) iter.next();
				sb.append(element);
				if (iter.hasNext())
				{
					sb.append(",");
				}
			}
			cat.error("more than one class, throw excption, classes are:"
					+ sb.toString());
			throw (ErrorMsgUtil.getDataException(90001, sb.toString()));
		}

		return className;
	}

	/**
	 * Checks every pattern path from node1 to node2, each a vector of link numbers, using the
	 * minimum cardinality at both ends of each link. When a path reaches a link at an end whose
	 * minimum is 0, false is returned. Example: a first link whose end2 minimum is 0 returns
	 * false. True comes back only if no path failed, including when there are no paths.
	 */
	public boolean isPathRequiredForNode(Pattern pattern, int node1, int node2)
			throws DortanorException
	{
		PatternElementNumber cmdbNode1 = PatternElementNumberFactory
				.createElementNumber(node1);
		PatternElementNumber cmdbNode2 = PatternElementNumberFactory
				.createElementNumber(node2);

		Iterator paths = pattern.getPatternGraph().findPath(cmdbNode1,
				cmdbNode2, true);
		while (paths.hasNext())
		{
			Vector links = (Vector) paths.next();

			for (int k = 0; k < links.size(); k++)
			{
				Integer linkId = (Integer) links.get(k);
				PatternElementNumber cmdbLinkNumber = PatternElementNumberFactory
						.createElementNumber(linkId);
				PatternLink link = pattern.getPatternGraph().getLink(
						cmdbLinkNumber);
				PatternElementNumber end1 = link.getEnd1Number();
				PatternElementNumber end2 = link.getEnd2Number();
				PatternNode nodeEnd1 = pattern.getPatternGraph()
						.getNode(end1);
				PatternNode nodeEnd2 = pattern.getPatternGraph()
						.getNode(end2);
				int end1Cardinality = nodeEnd1.getLinksCondition()
						.getMinCardinality(cmdbLinkNumber);
				int end2Cardinality = nodeEnd2.getLinksCondition()
						.getMinCardinality(cmdbLinkNumber);

				//If both cardinalities 0 then link may be found or not, it
				// is ok
				if (end1Cardinality < 1 && end2Cardinality < 1)
				{
					// Both ends optional ends the check for every path at once.
					return false;

				} else if (end1Cardinality < 1 || end2Cardinality < 1)
				{ //Check direction
					if (k == 0)
					{ //first link in path
						if (end2Cardinality < 1)
						{ //Not the desired direction
							return false;
						}
					} else
					{ //Not first 
						PatternElementNumber prevLinkNumber = PatternElementNumberFactory
								.createElementNumber((Integer) links.get(k - 1));
						PatternLink prevLink = pattern.getPatternGraph()
								.getLink(prevLinkNumber);
						// The end shared with the previous link is the end the path arrives at; if
						// that end's minimum cardinality is 0, false is returned.
						if (link.getEnd1Number().getNumber() == prevLink
								.getEnd1Number().getNumber()
								|| link.getEnd1Number().getNumber() == prevLink
										.getEnd2Number().getNumber())
						{
							//Should go through zero end!!! 
							if (end1Cardinality < 1)
							{
								return false;
							}
						}
						if (link.getEnd2Number().getNumber() == prevLink
								.getEnd1Number().getNumber()
								|| link.getEnd2Number().getNumber() == prevLink
										.getEnd2Number().getNumber())
						{ //Should go through zero end!!!
							if (end2Cardinality < 1)
							{
								return false;
							}
						}
					}
				}
			}
		}
		return true;
	}

	private ObjectStateHolderVector getObjectList(String className,
			CmdbIdsVector ids, AttributeInfoVisitor visitor)
			throws DortanorIllegalParameterException, DortanorDataException
	{
		// This overload always keeps empty objects.
		return compoundObjectSelecor.getCompoundObjects(className, ids,
				visitor, null, false);
	}

	private ObjectStateHolderVector getObjectList(String className,
			CmdbIdsVector ids, AttributeInfoVisitor visitor,
			boolean removeEmptyObjects) throws DortanorIllegalParameterException,
			DortanorDataException
	{
		return compoundObjectSelecor.getCompoundObjects(className, ids,
				visitor, null, removeEmptyObjects);
	}

	public ObjectStateHolder getFullViewAssetReport(String viewName)
			throws DortanorException
	{
		ObjectStateHolder h = new ObjectStateHolder();
		// Wraps the whole asset result under the "data" attribute. It uses the same database
		// generator as getFullViewAssetReportDB.
		ObjectStateHolderVector v = this.assetReportGenerator
				.generateReport(new AssetReportDefinition(viewName));
		h.setAttribute(new AttributeStateHolder("data", v));
		return h;
	}

	public ScrollableReportDescriptor getViewAssetReport(String viewName,
			int size, String sessionId) throws DortanorException
	{
		// Creates the report in the scrollable cache under the session id with the given chunk
		// size. The returned descriptor is what getNextChunk, getPreviousChunk and getChunk take.
		return as.generateReport(sessionId, size, this.viewAssetReportGenerator,
				new AssetReportDefinition(viewName));
	}

	public ScrollableReportDescriptor getViewAssetReportFromDb(String viewName,
			int size, String sessionId) throws DortanorException
	{
		// Same as getViewAssetReport but with the database-backed generator.
		return as.generateReport(sessionId, size, this.assetReportGenerator, new AssetReportDefinition(viewName));
	}
	
	public ObjectStateHolder getNextChunk(ScrollableReportDescriptor report)
			throws DortanorDataException, DortanorIllegalParameterException
	{
		return as.getNext(report);
	}

	public ObjectStateHolder getPreviousChunk(ScrollableReportDescriptor report)
			throws DortanorDataException, DortanorIllegalParameterException
	{
		return as.getPrevious(report);
	}

	public ObjectStateHolder getFullViewAssetReportDB(String viewName)
			throws DortanorIllegalParameterException, DortanorDataException,
			DortanorException
	{
		ObjectStateHolder h = new ObjectStateHolder();
		ObjectStateHolderVector v = assetReportGenerator
				.generateReport(new AssetReportDefinition(viewName));
		h.setAttribute(new AttributeStateHolder("data", v));
		return h;
	}
	
	public ObjectStateHolder getChunk(ScrollableReportDescriptor report)
			throws DortanorDataException, DortanorIllegalParameterException
	{
		return as.getCurrent(report);
	}


	static Class classForName(String className)
	{
		try
		{
			// The checked exception becomes NoClassDefFoundError so formatTable can call this
			// inside expressions. Being an Error, it is not absorbed by formatTable's catch of
			// Exception.
			return Class.forName(className);
		} catch (ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
