/*
 * Runs a timing check by hand against world manager services. main looks up the
 * WorldManagerSession and PQLManagerSession beans, runs one test method and prints how long it
 * took. Each timed test parses its input first and returns the System.currentTimeMillis() value
 * read just before the service call, so main's subtraction covers the call and little else. The
 * two session references are shared statics, and init must run before any test that uses
 * worldManager. XML input comes from files through the getFile overloads, and main always finishes
 * by calling end(), which exits the JVM.
 */
package dortanor.server.test;

import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.common.utils.Portable;
import dortanor.server.world.manager.WorldManagerDAO;
import dortanor.server.world.manager.WorldSelectorDAO;
import dortanor.server.world.manager.beans.manager.WorldManagerSession;
import dortanor.server.world.manager.beans.manager.WorldManagerSessionHome;
import dortanor.server.world.pql.beans.pqlmanager.PQLManagerSession;
import dortanor.server.world.pql.beans.pqlmanager.PQLManagerSessionHome;

import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;

import javax.swing.JOptionPane;

import org.apache.log4j.PropertyConfigurator;

public class TestManager {

  public static final int OPER_SET = 0;
  public static final int OPER_EQ = 1;
  public static final int OPER_NE = 2;
  public static final int OPER_GT = 3;
  public static final int OPER_GE = 4;
  public static final int OPER_LT = 5;
  public static final int OPER_LE = 6;
  public static final int OPER_LIKE = 7;
  public static final int OPER_NOT_LIKE = 8;
  public static final int OPER_IN = 9;
  public static final int OPER_NOT_IN = 10;


  /**
   * Set only by getLookUp. Both stay null when init runs with server false.
   */
  private static WorldManagerSession worldManager = null;
  private static PQLManagerSession pqlManager = null;

  private final static String XML_PATH = "D:\\Public\\";


 public static void main(String[] args) {
   boolean server = true;
    try {
      init(server);
      long time = 0;
      time = testCreateHost();
      // testCreateHost returns a start stamp, so this line turns it into elapsed milliseconds; for
      // example, 1500 prints as 0:0:1.5.
      time = System.currentTimeMillis() - time;
      System.out.println("Running time " + formaTime(time));
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    // Releases both session beans. Any exception here, including one from a null reference when no
    // lookup ran, is swallowed so that end() still runs.
    try {
      worldManager.remove();
      pqlManager.remove();
    }
    catch (Exception ex) {
    }
    end();
  }

  private static void init(boolean server) throws Exception {

    // Without a server, log4j is configured from the /mam4j.properties resource found through the
    // cached TestManager class. With a server, only the EJB lookup runs.
    if(!server){
      PropertyConfigurator.configure( ((testManagerClass == null) ? (testManagerClass = loadClass("dortanor.server.test.TestManager")) : testManagerClass)
													  .getResource("/mam4j.properties"));
    }
    else
       getLookUp();
  }

  private static long testSelect() throws Exception{
    WorldSelectorDAO.getInstance();
    long time = System.currentTimeMillis();
    return time;
  }

  private static long testCreateHost() throws Exception{
    // The host description is parsed before the clock is read, which keeps file reading and
    // parsing out of the measured time.
    ObjectStateHolder osh = ObjectStateHolder.parseXml(getFile("D:\\Acme\\testProject\\", "host2"));
    long time = System.currentTimeMillis();
    worldManager.createObject(osh);

    return time;
  }

  private static long testCreateIp() throws Exception{
    ObjectStateHolder vector = ObjectStateHolder.parseXml(getFile("D:\\Acme\\testProject\\", "host2"));
    long time = System.currentTimeMillis();
    worldManager.createObject(vector);
    return time;
  }

  private static long testUpdate() throws Exception{
    ObjectStateHolderVector vector = ObjectStateHolderVector.parseXml(getFile("1"), false);
    long time = System.currentTimeMillis();
    worldManager.updateObjectBulk(vector);
    return time;
  }

  private static long testRemove() throws Exception{
    // Uses the WorldManagerDAO singleton directly, and this local variable hides the static
    // session field of the same name, so this path needs no EJB lookup.
    WorldManagerDAO worldManager = WorldManagerDAO.getInstance();
    ObjectStateHolderVector vector = new ObjectStateHolderVector();
    // The loop runs once and places a single host holder in the vector.
    for(int i = 0; i < 1; i++){
      vector.add(new ObjectStateHolder("host", 6));
    }
    long time = System.currentTimeMillis();
    worldManager.removeObjectBulk(vector);
    return time;
  }

  private static long testHistory() throws Exception{
    long time = System.currentTimeMillis();
    return time;
  }

  private static void testCollector() throws Exception{
   WorldManagerDAO worldManager = WorldManagerDAO.getInstance();
   // getFile() passes no name, so a dialog asks for the file name and the file is opened under
   // XML_PATH.
   ObjectStateHolderVector vector = ObjectStateHolderVector.parseXml(getFile(), false);
   System.currentTimeMillis();
   worldManager.createObjectBulk(vector);
 }


  private static long testSQL() throws Exception{
    String query = "INSERT INTO test VALUES(?,?)";
    Connection conn = getConnection();
    PreparedStatement stat = null;
    ResultSet rs = null;
    long time = System.currentTimeMillis();
    stat = conn.prepareStatement(query);
    stat.setString(1, "Sample");
   stat.executeUpdate();
   conn.commit();
    System.out.println("end...");
    if (rs != null)
      rs.close();
    stat.close();
    conn.close();
    return time;
  }





  private static long testMe() throws Exception {
    long time = System.currentTimeMillis();
    worldManager.createObject(new ObjectStateHolder("SAMPLE", 1));
    return time;
  }

  public static String formaTime(long time) {
    // Splits milliseconds into hours, minutes and fractional seconds without zero padding; for
    // example, 3723500 gives 1:2:3.5.
    long h = time / (60 * 60 * 1000);
    time = time % (60 * 60 * 1000);
    long m = time / (60 * 1000);
    time = time % (60 * 1000);
    float s = time / (float)1000;

    return new String("" + h + ":" + m + ":" + s);
  }


  private static void end() {
    // Always exits with status 1, whatever the outcome of the run.
    System.exit(1);
  }

  private static InputStream getFile(String path, String file) throws Exception{
    // A null file name opens a Swing input dialog. The path is built as path + file + '.xml', so
    // the file '1' opens 1.xml under XML_PATH.
    if(file == null)
      file= JOptionPane.showInputDialog("Enter XML file name:");
    return new FileInputStream(path + file + ".xml");
  }

  private static InputStream getFile(String file) throws Exception{
     return getFile(XML_PATH, file);
   }

  private static InputStream getFile() throws Exception{
      return getFile(null);
    }

  private static void getLookUp(){
    try{
      long time = System.currentTimeMillis();

      // Each home is found by its JNDI name and its interface class, which is cached in a static
      // field on first use. create() then yields the session that is stored in the shared static.
      WorldManagerSessionHome worldManagerHome = (WorldManagerSessionHome)
          Portable.lookUpEJB(
          "dortanor/WorldManagerSessionHome",
          (worldManagerSessionHomeClass == null) ?
          (worldManagerSessionHomeClass = loadClass(
          "dortanor.server.world.manager.beans.manager.WorldManagerSessionHome")) :
          worldManagerSessionHomeClass);

      worldManager = worldManagerHome.create();
      PQLManagerSessionHome pqlManagerHome = (PQLManagerSessionHome)
          Portable.lookUpEJB(
          "dortanor/PQLManagerSessionHome",
          (pqlManagerSessionHomeClass == null) ?
          (pqlManagerSessionHomeClass = loadClass(
          "dortanor.server.world.pql.beans.pqlmanager.PQLManagerSessionHome")) :
          pqlManagerSessionHomeClass);
      pqlManager = pqlManagerHome.create();

      // The reported time covers both lookups and both create calls together.
      System.out.println("\nLookup time " + formaTime(System.currentTimeMillis() -
          time));
    }
    catch (Exception ex) {
      // Any lookup or create failure exits the process, so a normal return means that neither step
      // threw.
      ex.printStackTrace();
      end();
    }
    System.out.println("\n\n*****************************\n\n");
  }

  private static Connection getConnection() {
   Connection conn = null;
   try{
     // The driver is loaded by reflection and connected directly rather than through
     // DriverManager. On any failure the stack trace is printed and null is returned.
     Driver myDriver = (Driver)(Class.
        forName("oracle.jdbc.driver.OracleDriver").
        newInstance());
   Properties props2 = new Properties();
     props2.put("user","test");
   props2.put("password","<password>");
   conn = myDriver.connect("jdbc:oracle:thin:@localhost:1521:SKAZAL",props2);
   }
   catch (Exception ex) {
     ex.printStackTrace();
   }
    return conn;
  }


  /**
   * Class references that loadClass resolves lazily, the first time each is needed.
   */
  static Class testManagerClass;

  static Class worldManagerSessionHomeClass;

  static Class pqlManagerSessionHomeClass;
  
  static Class loadClass(String className) {
	    try {
	    	return Class.forName(className);
	    } catch (ClassNotFoundException e) {
	    	throw new NoClassDefFoundError(e.getMessage());
	    }
	}

}
