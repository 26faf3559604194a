// Stand-in for the Oracle driver's data source: each connection is a new one from the driver stand-in at the data source's URL, user and password.
package oracle.jdbc.pool;

import java.io.PrintWriter;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;
import java.util.logging.Logger;

import javax.sql.DataSource;

import oracle.jdbc.driver.OracleDriver;

public class OracleDataSource implements DataSource, Serializable {

  private String url;
  private String user;
  private String password;

  public void setURL(String url) {
    this.url = url;
  }

  public void setUser(String user) {
    this.user = user;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  public Connection getConnection() throws SQLException {
    return getConnection(user, password);
  }

  public Connection getConnection(String user, String password) throws SQLException {
    Properties properties = new Properties();
    properties.put("user", user);
    properties.put("password", password);
    return new OracleDriver().connect(url, properties);
  }

  /**
   * The log writer and login timeout are ignored in this stub, so they always read back as null
   * and 0, unlike Oracle's data source, which keeps what was set.
   */
  public PrintWriter getLogWriter() {
    return null;
  }

  public void setLogWriter(PrintWriter out) {
  }

  public void setLoginTimeout(int seconds) {
  }

  public int getLoginTimeout() {
    return 0;
  }

  public Logger getParentLogger() {
    return Logger.getLogger(OracleDataSource.class.getName());
  }

  public <T> T unwrap(Class<T> type) throws SQLException {
    throw new SQLException("not a wrapper");
  }

  public boolean isWrapperFor(Class<?> type) {
    return false;
  }
}
