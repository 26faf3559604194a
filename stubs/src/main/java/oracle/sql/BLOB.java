// Stand-in for the Oracle driver's BLOB: the BLOB column of a row selected FOR UPDATE, read through the database's own Blob; what is written to its binary output stream goes into that row's column when the stream is closed.
package oracle.sql;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

public class BLOB implements Blob {

  private final Blob blob;
  private final Connection connection;
  /** UPDATE of the column, its value the first parameter, then the parameters of the row's selection */
  private final String update;
  private final List<Object> parameters;

  public BLOB(Blob blob, Connection connection, String update, List<Object> parameters) {
    this.blob = blob;
    this.connection = connection;
    this.update = update;
    this.parameters = parameters;
  }

  public OutputStream getBinaryOutputStream() {
    return new ByteArrayOutputStream() {
      // Nothing reaches the database before close, and the whole value is replaced; Oracle's
      // stream writes into the LOB as it goes.
      public void close() throws IOException {
        try (PreparedStatement statement = connection.prepareStatement(update)) {
          statement.setBytes(1, toByteArray());
          for (int i = 0; i < parameters.size(); i++) {
            statement.setObject(i + 2, parameters.get(i));
          }
          statement.executeUpdate();
        } catch (SQLException e) {
          throw new IOException(e);
        }
      }
    };
  }

  public long length() throws SQLException {
    return blob.length();
  }

  public byte[] getBytes(long pos, int length) throws SQLException {
    return blob.getBytes(pos, length);
  }

  public InputStream getBinaryStream() throws SQLException {
    return blob.getBinaryStream();
  }

  public InputStream getBinaryStream(long pos, long length) throws SQLException {
    return blob.getBinaryStream(pos, length);
  }

  public long position(byte[] pattern, long start) throws SQLException {
    return blob.position(pattern, start);
  }

  public long position(Blob pattern, long start) throws SQLException {
    return blob.position(pattern, start);
  }

  public int setBytes(long pos, byte[] bytes) throws SQLException {
    return blob.setBytes(pos, bytes);
  }

  public int setBytes(long pos, byte[] bytes, int offset, int len) throws SQLException {
    return blob.setBytes(pos, bytes, offset, len);
  }

  public OutputStream setBinaryStream(long pos) throws SQLException {
    return blob.setBinaryStream(pos);
  }

  public void truncate(long len) throws SQLException {
    blob.truncate(len);
  }

  public void free() throws SQLException {
    blob.free();
  }
}
