// Stand-in for the Oracle thin JDBC driver: hands jdbc:oracle:thin:@host:port:sid on to H2 in Oracle mode (the database named by the SID, on the H2 server at that host and port), each session with its temp tables, and a row selected FOR UPDATE gives its BLOB columns as oracle.sql.BLOB.
package oracle.jdbc.driver;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

import oracle.sql.BLOB;

public class OracleDriver implements Driver {

  private static final String PREFIX = "jdbc:oracle:thin:@";

  public Connection connect(String url, Properties info) throws SQLException {
    if (!acceptsURL(url)) {
      return null;
    }
    String[] hostPortSid = url.substring(PREFIX.length()).split(":");
    // Oracle's SIDs and names are case-blind; Oracle's global temporary tables are H2's local ones.
    Connection connection = new org.h2.Driver().connect("jdbc:h2:tcp://" + hostPortSid[0] + ":" + hostPortSid[1] + "/"
        + hostPortSid[2].toUpperCase() + ";MODE=Oracle;INIT=RUNSCRIPT FROM 'classpath:/db/tempTables.sql'", info);
    // Only statements with FOR UPDATE give oracle.sql.BLOB here; the Oracle driver's getBlob gives
    // one for any query.
    return (Connection) proxy(Connection.class, connection, (method, args, result) ->
        method.getName().equals("prepareStatement") && ((String) args[0]).toUpperCase().contains(" FOR UPDATE")
            ? forUpdate(connection, (String) args[0], (PreparedStatement) result) : result);
  }

  /** The statement keeps its parameters, so that the BLOBs of the rows it selects can write back to them. */
  private static PreparedStatement forUpdate(Connection connection, String sql, PreparedStatement statement) {
    List<Object> parameters = new ArrayList<>();
    return (PreparedStatement) proxy(PreparedStatement.class, statement, (method, args, result) -> {
      if (method.getName().startsWith("set") && args != null && args.length == 2 && args[0] instanceof Integer) {
        while (parameters.size() < (Integer) args[0]) {
          parameters.add(null);
        }
        parameters.set((Integer) args[0] - 1, method.getName().equals("setNull") ? null : args[1]);
      }
      if (!method.getName().equals("executeQuery")) {
        return result;
      }
      ResultSet rows = (ResultSet) result;
      String where = sql.substring(sql.toUpperCase().lastIndexOf(" WHERE "), sql.toUpperCase().lastIndexOf(" FOR UPDATE"));
      return proxy(ResultSet.class, rows, (rowMethod, rowArgs, value) -> {
        if (!rowMethod.getName().equals("getBlob")) {
          return value;
        }
        ResultSetMetaData meta = rows.getMetaData();
        int column = rowArgs[0] instanceof Integer ? (Integer) rowArgs[0] : rows.findColumn((String) rowArgs[0]);
        // Writes go back as an UPDATE through the query's last WHERE and its parameters; Oracle
        // writes through the LOB locator.
        return new BLOB((java.sql.Blob) value, connection, "UPDATE " + meta.getTableName(column) + " SET "
            + meta.getColumnName(column) + " = ?" + where, new ArrayList<>(parameters));
      });
    });
  }

  private interface After {
    Object apply(Method method, Object[] args, Object result) throws Exception;
  }

  private static Object proxy(Class<?> type, Object target, After after) {
    return Proxy.newProxyInstance(OracleDriver.class.getClassLoader(), new Class<?>[] { type }, (p, method, args) -> {
      try {
        return after.apply(method, args, method.invoke(target, args));
      } catch (InvocationTargetException e) {
        throw e.getCause();
      }
    });
  }

  public boolean acceptsURL(String url) {
    return url != null && url.startsWith(PREFIX);
  }

  public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
    return new DriverPropertyInfo[0];
  }

  public int getMajorVersion() {
    return 1;
  }

  public int getMinorVersion() {
    return 0;
  }

  public boolean jdbcCompliant() {
    return false;
  }

  public Logger getParentLogger() {
    return Logger.getLogger(OracleDriver.class.getName());
  }
}
