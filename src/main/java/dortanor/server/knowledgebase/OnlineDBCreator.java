/*
 * Rebuilds an Oracle schema from SQL statements held in XML resources on the classpath. main opens
 * one thin-driver connection, from five arguments or built-in defaults, and passes it to three
 * steps in a fixed order: initDbSchema drops the user's tables, views and sequences and then runs
 * the schema script; createSequences adds sequences; runSqlCommands adds foreign keys, unique
 * indexes and free-form commands last, once the tables they name exist. The schema step logs and
 * skips failing statements, while the later two steps stop at the first failure. All methods write
 * to the one shared static log category.
 */
package dortanor.server.knowledgebase;

import dortanor.common.system.defines.DortanorSQL;
import dortanor.common.system.exceptions.DortanorDataException;
import dortanor.common.system.exceptions.DortanorException;
import dortanor.server.utils.db.DortanorDB;

import java.io.File;
import java.net.URL;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;

import org.apache.log4j.Category;
import org.apache.log4j.PropertyConfigurator;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * This is used to create a new database. Logging is configured in
 * mam4j-dbcreator.properties. The DB creation script is supplied in a file
 * called initDatabase.xml. The structure and sequence scripts should be
 * supplied in the corresponding xml files. Pass the parameters as five
 * separate arguments, i.e. 'instanceName username password hostName port'
 */

public class OnlineDBCreator {

	/**
	 * Shared by all instances and by the static methods; main configures it before any other call.
	 */
	static Category cat = Category.getInstance(OnlineDBCreator.class.getName());

	/**
	 * Failing to read the user name only changes the debug text and never stops the removal.
	 */
	public void removeObjects(Connection connection) throws DortanorException {
		try {
			if (cat.isDebugEnabled()) {
				cat.debug("Begin remove objects for user " + connection.getMetaData().getUserName());
			}
		} catch (SQLException e) {
			if (cat.isDebugEnabled()) {
				cat.debug("Begin remove objects");
			}
		}

		Statement statSelect = null;
		Statement statDrop = null;
		ResultSet rs = null;

		String query = "SELECT object_name, object_type FROM user_objects WHERE  object_type IN ('TABLE', 'VIEW', 'SEQUENCE')";

		// Two statements are needed because running the drops on statSelect would close the result
		// set still being read.
		try {
			statSelect = connection.createStatement();
			statDrop = connection.createStatement();
			rs = statSelect.executeQuery(query);

			while (rs.next()) {
				String objectName = rs.getString(1);
				String objectType = rs.getString(2);
				try {
					// For a row ("EMP", "TABLE") this builds "DROP TABLE EMP CASCADE CONSTRAINTS",
					// so foreign keys from other tables do not block the drop; views and sequences
					// get no suffix.
					query = "DROP " + objectType + " " + objectName;
					if (objectType.equals("TABLE")) {
						query += " CASCADE CONSTRAINTS";
					}
					statDrop.executeUpdate(query);
				} catch (SQLException e) {
					// A failed drop is logged as a warning and the loop goes on with the next
					// object.
					cat.warn("Failed to drop " + objectType + " : " + objectName, e);
				}
			}

			try {
				if (cat.isDebugEnabled()) {
					cat.debug("End remove objects for user " + connection.getMetaData().getUserName());
				}
			} catch (SQLException e) {
				if (cat.isDebugEnabled()) {
					cat.debug("End remove tables");
				}
			}
		} catch (SQLException ex) {
			cat.error("Failed to remove objects", ex);
			throw new DortanorException("Database error: " + ex);
		} finally {
			DortanorDB.close(null, statSelect, rs);
			DortanorDB.close(null, statDrop, null);
		}
	}

	public void createSequences(Connection connection, String fileName) throws dortanor.common.system.exceptions.DortanorException {
		Element root;
		Document doc;
		List children;
		Element element;
		String sequenceName;
		PreparedStatement createStm = null;

		// The name is resolved through Class.getResource, so the "/db/..." names used by main are
		// taken from the classpath root.
		URL filename = this.getClass().getResource(fileName);
		SAXBuilder builder = null;

		ArrayList queriesArray = new ArrayList();

		try {
			builder = new SAXBuilder();

			doc = builder.build(filename);
			root = doc.getRootElement();

			children = root.getChildren();

			// Every child of the root counts, whatever its tag; text SEQ_A becomes "CREATE
			// SEQUENCE SEQ_A START WITH 1".
			for (int i = 0; i < children.size(); i++) {
				element = (Element) children.get(i);

				sequenceName = element.getText();

				String CreateSequenceQuery = "CREATE SEQUENCE " + sequenceName + " START WITH 1";

				queriesArray.add(CreateSequenceQuery);
			}

			// Errors are not ignored, so the first CREATE SEQUENCE that fails stops the rest; the
			// exception is then logged below and passed on to the caller.
			executeQuery(queriesArray, connection, false);

		} catch (Exception e) {
			cat.error(" failed to recreate sequences ", e);
			throw new DortanorException(e);
		} finally {
			DortanorDB.close(null, createStm, null);
		}
	}

	/**
	 * runSqlCommands
	 * Creating all Foreign Keys,Cascades etc or command.
	 */
	public void runSqlCommands(Connection connection, String fileName) throws dortanor.common.system.exceptions.DortanorException {
		Element root;
		Document doc;
		List children;
		Element element;
		String tableName;
		String constraintName;
		String indexName;
		String columnName;
		String refTableName;
		String refcolumnName;
		String fullCommand;
		PreparedStatement createStm = null;

		URL filename = this.getClass().getResource(fileName);
		SAXBuilder builder = null;

		ArrayList queriesArray = new ArrayList();

		try {
			builder = new SAXBuilder();

			doc = builder.build(filename);
			root = doc.getRootElement();

			// Children are grouped by tag, so all foreign keys run first, then all indexes, then
			// all full commands, whatever their order in the file.
			children = root.getChildren("FOKEIGN_KEY_COMMAND");

			for (int i = 0; i < children.size(); i++) {
				element = (Element) children.get(i);

				tableName = element.getChildText("TABLE_NAME");
				constraintName = element.getChildText("CONSTRAINT_NAME");
				columnName = element.getChildText("COLUMN");
				refTableName = element.getChildText("REF_TABLE");
				refcolumnName = element.getChildText("REF_COLUMN");

				// With TABLE_NAME=ORDERS, CONSTRAINT_NAME=FK_O, COLUMN=CUST_ID, REF_TABLE=CUST and
				// REF_COLUMN=ID this yields "ALTER TABLE ORDERS ADD CONSTRAINT FK_O FOREIGN KEY
				// (CUST_ID) REFERENCES CUST(ID) ON DELETE CASCADE ".
				String CreateforeignKeyQuery = "ALTER TABLE " + tableName + " ADD CONSTRAINT " + constraintName + " FOREIGN KEY  (" + columnName + ") REFERENCES "
						+ refTableName + "(" + refcolumnName + ") ON DELETE CASCADE ";

				queriesArray.add(CreateforeignKeyQuery);
			}

			children = root.getChildren("INDEX_COMMAND");

			for (int i = 0; i < children.size(); i++) {
				element = (Element) children.get(i);

				tableName = element.getChildText("TABLE_NAME");
				indexName = element.getChildText("INDEX_NAME");
				columnName = element.getChildText("COLUMN");

				// Each index is created unique and placed in the tablespace named by
				// DortanorSQL.DORTANOR_INDEXES_TSPACE.
				String CreateIndexQuery = "CREATE UNIQUE INDEX " + indexName + " ON " + tableName + " (" + columnName + ") tablespace " + DortanorSQL.DORTANOR_INDEXES_TSPACE;

				queriesArray.add(CreateIndexQuery);
			}

			children = root.getChildren("FULL_COMMAND");

			for (int i = 0; i < children.size(); i++) {
				element = (Element) children.get(i);

				// The element text is run as it stands, with no substitution.
				fullCommand = element.getText();

				queriesArray.add(fullCommand);
			}

			// The first failing command stops the rest, and the exception is logged below and
			// passed on, so main does not report success.
			executeQuery(queriesArray, connection, false);

		} catch (Exception e) {
			cat.error(" failed to recreate sequences ", e);
			throw new DortanorException(e);
		} finally {
			DortanorDB.close(null, createStm, null);
		}
	}

	/**
	 * Removes the existing objects, then loads and runs the database creation
	 * script.
	 */

	public void initDbSchema(Connection connection, String fileName) throws dortanor.common.system.exceptions.DortanorException {
		String command;
		Document doc;
		Element root;
		List children;
		Element element;
		PreparedStatement createStm = null;

		URL filename = this.getClass().getResource(fileName);
		SAXBuilder builder = null;

		ArrayList queriesArray = new ArrayList();

		// Objects are removed before the script is parsed, so if the file is missing or malformed
		// the schema is left empty and the DortanorException below is thrown.
		removeObjects(connection);

		try {
			builder = new SAXBuilder();

			doc = builder.build(filename);
			root = doc.getRootElement();

			children = root.getChildren();

			// Each root child's text is one statement, run in document order.
			for (int i = 0; i < children.size(); i++) {
				element = (Element) children.get(i);

				command = element.getText();

				queriesArray.add(command);
			}

			// Errors are ignored here, so a failing statement is logged and the rest of the script
			// still runs.
			executeQuery(queriesArray, connection, true);

			if (cat.isInfoEnabled()) {
				cat.info("Schema loaded from [" + filename + "]");
			}
		} catch (Exception ex) {
			cat.error("Failed to load schema from [" + filename + "]", ex);
			throw new DortanorException(ex);
		} finally {
			DortanorDB.close(null, createStm, null);
		}
	}

	/**
	 * Executes a given SQL querie(s) by querie string.
	 */
	protected void executeQuery(String query, Connection connection) throws DortanorDataException {

		// A null query is a no-op; otherwise a statement is prepared, run and closed within the
		// call.
		if (query == null) {
			return;
		}

		PreparedStatement statement = null;

		try {
			statement = connection.prepareStatement(query);
			statement.executeUpdate();
		} catch (SQLException e) {
			cat.error("SQLException while executing  " + query, e);
			// Wrapped in DortanorDataException, unlike the other overloads, which throw
			// DortanorException.
			throw new DortanorDataException("Database error: " + e);
		} finally {
			DortanorDB.close(null, statement, null);
		}
	}

	/**
	 * The caller owns the statement; it is used but not closed here.
	 */
	protected void executeQuery(String query, Statement statement) throws DortanorException {

		if (query == null) {
			return;
		}

		try {
			statement.executeUpdate(query);
		} catch (SQLException e) {
			cat.error("SQLException while executing  " + query, e);
			throw new DortanorException("Database error: " + e);
		}
	}

	/**
	 * Executes a given SQL querie(s) by querie array.
	 */
	protected void executeQuery(ArrayList queryArray, Connection connection, boolean ignoreErrors) throws DortanorException {

		// A null list is a no-op, and each element is turned into SQL through toString.
		if (queryArray == null) {
			return;
		}

		Statement statement = null;

		for (int i = 0; i < queryArray.size(); i++) {
			String query = queryArray.get(i).toString();
			try {
				// A fresh statement per query is closed in the finally block, even when the loop
				// goes on after an ignored error.
				statement = connection.createStatement();

				statement.executeUpdate(query);
			} catch (SQLException e) {
				cat.error("SQLException while executing  " + query, e);
				if (!ignoreErrors) {
					// Statements already run before the failing one are not undone.
					throw new DortanorException("Database error: " + e);
				}
			} finally {
				DortanorDB.close(null, statement, null);
			}
		}
	}

	/**
	 * Like the Connection overload, but all queries share the caller's statement, which stays
	 * open.
	 */
	protected void executeQuery(ArrayList queryArray, Statement statement, boolean ignoreErrors) throws DortanorException {

		if (queryArray == null) {
			return;
		}
		for (int i = 0; i < queryArray.size(); i++) {
			String query = queryArray.get(i).toString();
			try {
				statement.executeUpdate(query);
			} catch (SQLException e) {
				cat.error("SQLException while executing  " + query, e);
				if (!ignoreErrors) {
					throw new DortanorException("Database error: " + e);
				}
			}
		}
	}

	/**
	 * getDirectConnection
	 * this method gets a direct connection to an oracle db It returns a
	 * Connection object, which is used in all further db operations.
	 */
	protected static Connection getDirectConnection(String db_sid, String db_user, String db_password, String db_machine, String db_port) {
		Connection conn = null;
		/* To load and register the Oracle driver */
		try {
			// The driver is loaded by name and called directly through Driver.connect, without
			// DriverManager.
			Driver myDriver = (Driver) Class.forName("oracle.jdbc.driver.OracleDriver").newInstance();
			Properties props2 = new Properties();
			props2.put("user", db_user);
			props2.put("password", db_password);
			// Host localhost, port 1521 and SID SKAZAL give
			// "jdbc:oracle:thin:@localhost:1521:SKAZAL".
			conn = myDriver.connect("jdbc:oracle:thin:@" + db_machine + ":" + db_port + ":" + db_sid, props2);
			if (cat.isDebugEnabled()) {
				cat.debug("direct connection was successfully established! ");
			}
		} catch (Exception e) {
			// Exceptions are logged rather than thrown, so when the driver cannot be loaded or the
			// connection cannot be made the method returns null.
			cat.error("Exception was thrown: ", e);
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (SQLException sqle) {
				cat.error(" SQLException was thrown: " + sqle.getMessage());
			}
		}
		return conn;
	}

	/**
	 * Returns a Collection file list from the specified directory.
	 */
	private Collection getFiles(File dir) {
		// Walks dir recursively and keeps the absolute paths of files ending in ".xml"; the
		// TreeSet sorts them as strings and removes duplicates.
		File[] files = dir.listFiles();

		TreeSet fileList = new TreeSet();

		for (int i = 0; i < files.length; i++) {
			File file = files[i];

			if (file.isFile()) {
				if (file.getAbsolutePath().endsWith(".xml")) {
					fileList.add(file.getAbsolutePath());
				}
			} else {
				// Anything that is not a plain file is treated as a directory and searched in
				// turn.
				fileList.addAll(getFiles(file));
			}
		}

		return fileList;
	}

	/**
	 * This is the main method used to start this program. The database
	 * parameters must be specified in the command line parameters: exactly 5
	 * parameters -> used as given; any other number -> defaults.
	 * 
	 * @param args
	 *            The command line arguments.
	 */
	public static void main(String[] args) {

		// Start the clock.
		long time = System.currentTimeMillis();

		// Configure log4j.
		PropertyConfigurator.configure(OnlineDBCreator.class.getResource("/mam4j-dbcreator.properties"));

		Connection connection = null;

		try {
			// Exactly five arguments are read as SID, user, password, host and port; any other
			// count, zero included, falls back to the defaults.
			if (args.length == 5) {
				if (cat.isDebugEnabled()) {
					// The password is masked with "****" before logging.
					cat.debug("Database parameters: " + args[0] + ", " + args[1] + ", " + "****" + ", " + args[3] + ", " + args[4]);
				}
				connection = getDirectConnection(args[0], args[1], args[2], args[3], args[4]);
			} else {
				if (cat.isDebugEnabled()) {
					cat.debug(args.length + "- Using defaults: " + "SKAZAL" + ", " + "dortanor" + ", " + "dortanor" + ", " + "localhost" + ", " + "1521");
				}
				connection = getDirectConnection("SKAZAL", "dortanor", "dortanor", "localhost", "1521");
			}
			OnlineDBCreator dbcreator = new OnlineDBCreator();
			// The order matters: this call drops the old objects first, and the foreign keys and
			// indexes made later need the tables this script creates.
			dbcreator.initDbSchema(connection, "/db/initDatabase.xml");
			dbcreator.createSequences(connection, "/db/sequences.xml");

			dbcreator.runSqlCommands(connection, "/db/dbCommannds.xml");

			if (cat.isInfoEnabled()) {
				cat.info(" *************************************************** ");
			}
			if (cat.isInfoEnabled()) {
				cat.info(" Your applicative tables were successfully built !!! ");
			}
			if (cat.isInfoEnabled()) {
				cat.info("                 Go Go dortanor  !!!                  ");
			}
			if (cat.isInfoEnabled()) {
				cat.info(" *************************************************** ");
			}
		} catch (Exception ex) {
			cat.error("create DataBase Exception ", ex);
		} finally {
			// The connection is closed whether or not the build succeeded.
			if (connection != null) {
				try {
					connection.close();
				} catch (Exception ex) {
					cat.error("Failed to close connection", ex);
				}
			}
		}

		// Elapsed time is logged even after a failure.
		if (cat.isInfoEnabled()) {
			cat.info("Total time: " + (System.currentTimeMillis() - time) + " ms");
		}
	}

}
