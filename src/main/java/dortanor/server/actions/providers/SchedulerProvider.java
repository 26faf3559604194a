package dortanor.server.actions.providers;

import dortanor.common.system.types.job.ParamHashTable;
import dortanor.common.system.types.reporting.ReportFileInfo;
import dortanor.common.utils.Portable;
import dortanor.server.correlation.beans.correlationmanager.CorrelationManagerSession;
import dortanor.server.events.beans.eventmanager.EventManagerSession;
import dortanor.server.mapserver.beans.webmap.WebMapSession;
import dortanor.server.world.report.beans.report.ReportSession;

import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

import java.lang.reflect.Method;
import java.util.Date;

import org.apache.log4j.Category;

/**
 * <p>Title: SchedulerProvider</p>
 * <p>Description: This class is responsible for executing 'Scheduler jobs'</p>
 */

public final class SchedulerProvider extends DortanorProvider {
  private static final Category cat = Category.getInstance(SchedulerProvider.class.getName());
  //
  //==================== CONSTANTS
  //
  public static final String JOB_NAME = "job name";
  public static final String JOB_OWNER = "job owner";
  public static final String ORDER = "order";
  //
  //==================== VARIABLES
  //
  String jobName;
  String jobOwner;
  int order;
  ParamHashTable paramHashTable;
  private static int exportDbCounter = 1;

  /**
   * Saves the active events and correlations, then exports the DB with the "exp" tool
   * into a rotating set of dump files under the "mam_backup_dir" directory.
   * @param params contain the following:
   * Number Of Backups (optional) - (default - 10) the number of files to produce
   * @return ParamHashTable return the same params
   */
  public final ParamHashTable exportDbTimer(ParamHashTable params) throws Exception {
    // This must run first: the getParam helpers below read the table it stores, and it also sets
    // the job name, owner and order fields.
    getParams(params);
    // Active events and correlations are saved first, so the export that follows includes them.
    EventManagerSession eventManagerSession = createEventSession(true);
    eventManagerSession.saveActiveEvent();
    eventManagerSession.remove();
    CorrelationManagerSession correlationManagerSession = createCorrelationSession(true);
    correlationManagerSession.saveCorrelation();
    correlationManagerSession.remove();
    String oracleConnection = System.getProperty("mam_oracle_connection");
    String backupDir = System.getProperty("mam_backup_dir");
    // A value of 0 makes the modulo below throw ArithmeticException before any file is written.
    int maxFileNum = getParamInt("Number Of Backups", 10);
    // The modulo is applied to the counter before the string is joined. With 10 backups, the first
    // run writes dortanor1.dmp, the tenth dortanor0.dmp and the eleventh dortanor1.dmp again. The
    // counter is static, so it is shared by all instances and restarts at 1 when the class is
    // loaded again.
    String backupFile = backupDir + "/dortanor" + (exportDbCounter++) % maxFileNum + ".dmp";
    // The command is later split on whitespace, so a connection string or directory that contains
    // spaces becomes several arguments.
    String backupCommand = "exp " + oracleConnection + " file=" + backupFile;
    if (cat.isDebugEnabled()) {
      // the connection string holds the DB credentials, so only the target file is logged
      cat.debug("SchedulerProvider.exportDbTimer() ********************* Exporting : " + backupFile);
    }
    // Execute export; its console output is discarded and the job waits for it to end
    Process process = new ProcessBuilder(backupCommand.split("\\s+")).redirectErrorStream(true)
        .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
    // Closing the child's input means that if exp tries to read a prompt answer it gets end of
    // input instead of waiting forever.
    process.getOutputStream().close();
    // This blocks the job thread until exp ends. The exit value is not read, so the job returns
    // the params whatever the export result.
    process.waitFor();
    return params;
  }

  /**
   * only reads the job parameters
   * @param params the params sent with the job
   * @return the same parameters
   */
  public final ParamHashTable hotDeployer(ParamHashTable params) {
    getParams(params);
    return params;
  }

  /**
   * runs a method in a class. the method should NOT receive any parameters
   * @param params containing:
   * Class name (mandatory) - the class name to run the method on
   * Method name (mandatory) - the method name
   * <b>Instance type (optional) - 0=global(static) method (default),
   * 1=singleton (the object is taken from its "getInstance()" method),
   * 2=new object created with no params</b>
   * @return ParamHashTable return the same params
   */
  public final ParamHashTable methodRunner(ParamHashTable params)throws Exception{
    getParams(params);
    final String METHOD_SINGLETON = "getInstance";
    final int TYPE_STATIC = 0;
    final int TYPE_SINGLETON = 1;
    final int TYPE_INSTANCE = 2;

    String className = getParamString("Class name");
    String methodName = getParamString("Method name");
    // Any value other than 1 or 2 leaves the target object null, so the method is invoked
    // statically.
    int instanceType = getParamInt("Instance type", TYPE_STATIC);
    // Get the class object
    Class classToRun = Class.forName(className);
    Object methodObject = null;
    switch(instanceType){
      case TYPE_SINGLETON:
        // getInstance must be public, static and take no arguments, because it is invoked with a
        // null target.
        Method methodSingleton = classToRun.getMethod(METHOD_SINGLETON);
        methodObject = methodSingleton.invoke(null);
        break;
      case TYPE_INSTANCE:
        // This needs a public no-argument constructor. The case falls through to default, which
        // only breaks.
        methodObject = classToRun.newInstance();
      default:
        break;
    }
    // With no method name, the class is still loaded and, for types 1 and 2, the object is still
    // obtained, but nothing is invoked.
    if (methodName != null) {
      // getMethod finds only public methods, including inherited ones, and here only the
      // no-argument overload.
      Method methodToRun = classToRun.getMethod(methodName);
      methodToRun.invoke(methodObject);
    }
    return params;
  }

  /**
   * runs a method in a bean. the method should NOT receive any parameters
   * @param params containing:
   * JNDI Name (mandatory) - the jndi name of the bean to create
   * Class name (mandatory) - the class name of remote interface of bean
   * Method name (mandatory) - the method name
   * @return ParamHashTable the same params
   */
  public final ParamHashTable beanMethodRunner(ParamHashTable params)throws Exception{
    getParams(params);

    String jndiName = getParamString("JNDI Name");
    String className = getParamString("Class name");
    String methodName = getParamString("Method name");
    // Get the class object of the home interface ,
    // Needed for cast in the lookup UP operation
    Class classToRun = Class.forName(className);
    Object bean = Portable.lookUpEJB(jndiName, classToRun);

    Object remote = null;
    // create() is looked up on the runtime class of the object returned by the lookup, with no
    // arguments.
    Method methodToRun0 = bean.getClass().getMethod("create");
    if (methodToRun0 == null) {
      cat.warn("SchedulerProvider.beanMethodRunner() Failed to get method create() for home interface of bean <" + className + ">");
      throw new Exception("Failed on lookup bean");
    }
    remote = methodToRun0.invoke(bean);
    if (remote == null) {
      cat.warn("SchedulerProvider.beanMethodRunner() Failed to get remote interface of bean <" + className + ">");
      throw new Exception("Failed on lookup bean");
    }

    if (methodName != null) {
      // The method is resolved on the runtime class of the remote object, not on the class named
      // by the "Class name" param.
      classToRun = remote.getClass();
      Method methodToRun = classToRun.getMethod(methodName);
      methodToRun.invoke(remote);
    }

    return params;
  }

  /**
   * creates a report in disk, using the given parameters
   * @param params containing:
   * Report Name (mandatory) - the report name
   * <b>Number Of Backups (optional) - the number of backups to make in this disk</b>
   * @return ParamHashTable return the same params
   */
  public final ParamHashTable reportRunner(ParamHashTable params)throws Exception{
    ReportFileInfo reportFileInfo;

    getParams(params);
    reportFileInfo = new ReportFileInfo();
    reportFileInfo.setReportName(getParamString("Report Name"));
    // This is 0 when the param is absent.
    reportFileInfo.setBuNumber(getParamInt("Number Of Backups"));
    // Example: job "nightly" with order 3 gives owner "nightly(3)". With no job params it gives
    // "none(1)".
    reportFileInfo.setOwner(jobName + "(" + order + ")");
    reportFileInfo.setCreateTime(new Date());
    if(cat.isDebugEnabled()) cat.debug("SchedulerProvider.reportRunner() Creating report " + reportFileInfo.getReportName() + " by " + reportFileInfo.getOwner());
    ReportSession reportSession = createReportSession(true);
    reportSession.createReportFile(reportFileInfo);
    reportSession.remove();

    return params;
  }

  /**
   * creates a web map session and releases it again
   * @param params - no meaning, I know
   * @return ParamHashTable the same params
   */
  public final ParamHashTable sloTimer(ParamHashTable params)throws Exception{
    getParams(params);
    //createWebMapSession
    WebMapSession webMapSession = (WebMapSession)createWebMapSession(true);
    webMapSession.remove();
    return params;
  }

  /**
   * runs an event time rule, given as parameter
   * @param params - containing:<br>
   * <b>Rule</b> - the rule ID to run
   * @return ParamHashTable the same params
   */
  public final ParamHashTable timeRuleRunner(ParamHashTable params){
    try {
      getParams(params);
      //createEventSession
      EventManagerSession eventManagerSession = (EventManagerSession)createEventSession(true);
      // A missing "Rule" param makes toString throw, and the catch below handles that as well.
      eventManagerSession.performEventTimeRule((CmdbObjectID)CmdbObjectID.Factory.restoreObjectID(paramHashTable.getParamValue("Rule").toString()));
      eventManagerSession.remove();
    } catch (Throwable t) {
      // The full param dump is logged only at debug level. The error line below always omits it.
      if(cat.isDebugEnabled()) cat.debug("SchedulerProvider.timeRuleRunner() Failed to run timeRuleRunner: " + params.toXmlString(), t);
      cat.error("SchedulerProvider.timeRuleRunner() Failed to run timeRuleRunner", t);
    }
    return params;
  }

  /**
   * initialize job params
   * @param params jobs parameters received
   */
  private void getParams(ParamHashTable params){
    // Every getParam helper reads this field, so it must be set before any of them is called.
    paramHashTable = params;

    // Defaults: job name "none", owner "default", order 1.
    jobName = getParamString(JOB_NAME, "none");
    jobOwner = getParamString(JOB_OWNER, "default");
    order = getParamInt(ORDER, 1);
  }

  /**
   * retrieves an integer parameter value
   * @param name the name of the parameter
   * @param def the default value to return incase of undefined
   * @return the value
   */
  private int getParamInt(String name, int def){
    // Only a missing or null value gives the default. A value of another type throws
    // ClassCastException.
    Integer val = (Integer)paramHashTable.getParamValue(name);
    if(val == null) return def;
    return val.intValue();
  }

  /**
   * retrieves an integer parameter value - with 0 as default
   * @param name the name of the parameter
   * @return the value
   */
  private int getParamInt(String name){
    return getParamInt(name, 0);
  }

  /**
   * retrieves a string parameter value
   * @param name the name of the parameter
   * @param def the default value to return incase of undefined
   * @return the value
   */
  private String getParamString(String name, String def){
    // Only a missing or null value gives the default. A non-String value throws
    // ClassCastException.
    String val = (String)paramHashTable.getParamValue(name);
    if(val == null) return def;
    return val;
  }

  /**
   * retrieves a string parameter value - with null as default
   * @param name the name of the parameter
   * @return the value
   */
  private String getParamString(String name){
    return getParamString(name, null);
  }

  /**
   * retrieves a boolean parameter value
   * @param name the name of the parameter
   * @param def the default value to return incase of undefined
   * @return the value
   */
  private boolean getParamBoolean(String name, boolean def){
    // Only a missing or null value gives the default. A non-Boolean value throws
    // ClassCastException.
    Boolean val = (Boolean)paramHashTable.getParamValue(name);
    if(val == null) return def;
    return val.booleanValue();
  }
}
