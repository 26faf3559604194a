/*
 * Static JDBC helpers: reading the next value of an Oracle sequence, closing result sets,
 * statements and connections without throwing, splitting an IntegerVector into equal batches, and
 * copying bytes to and from BLOBs. Failures in getSequence surface as DortanorDataException, while
 * close only logs them.
 */
package dortanor.server.utils.db;

import dortanor.common.system.exceptions.DortanorDataException;
import dortanor.common.system.types.vectors.IntegerVector;
import dortanor.common.utils.Portable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Category;

public class DortanorDB {
	static Category cat;

	/**
	 * Returns 0 without touching the database when either argument is null. The name is
	 * concatenated into the SQL, so it must be a bare sequence name. Only the statement and result
	 * set are closed, and the connection stays with the caller.
	 */
	public static int getSequence(String sSequence, Connection conCon)
			throws DortanorDataException {
		if (sSequence == null || conCon == null) {
			return 0;
		}

		PreparedStatement statement = null;
		ResultSet rs = null;
		try {
			statement = conCon.prepareStatement("SELECT " + sSequence
					+ ".nextval FROM dual");
			rs = statement.executeQuery();
			rs.next();
			return rs.getInt(1);
		} catch (SQLException sqlEx) {
			throw new DortanorDataException("Database error: " + sqlEx,
					10050);
		} finally {
			close(null, statement, rs);
		}
	}

	/**
	 * Borrows a connection from Portable just for this one value and closes it in finally, even
	 * when the lookup fails.
	 */
	public static int getSequence(String sSequence)
			throws DortanorDataException {
		Connection conCon = null;
		try {
			conCon = Portable.getConnection();
			return getSequence(sSequence, conCon);
		} finally {
			close(conCon, null, null);
		}
	}

	/**
	 * Closes in dependency order, result set first, then statement, then connection. Each failure
	 * is logged and swallowed so the later resources are still closed, and any argument may be
	 * null.
	 */
	public static void close(Connection conCon, Statement stat, ResultSet rs) {
		if (rs != null) {
			try {
				rs.close();
			} catch (Exception ex) {
				cat.error("Failed to close result set", ex);
			}
		}

		if (stat != null) {
			try {
				stat.close();
			} catch (Exception ex) {
				cat.error("Failed to close statement", ex);
			}
		}

		if (conCon != null) {
			try {
				conCon.close();
			} catch (Exception ex) {
				cat.error("Failed to close connection", ex);
			}
		}
	}

	/**
	 * Picks a batch size of at most MAX_BATCH_SIZE that splits the vector into equal batches, and
	 * appends -1 entries to fill the last one, so the caller's vector is modified. Example: 1201
	 * items give 3 batches of size 401, and two -1 values are appended to reach 1203. Up to 500
	 * items return the size unchanged, and null returns 0.
	 */
	public static int getBatchSize(IntegerVector bulk) {
		if (bulk == null)
			return 0;

		if (bulk.size() <= MAX_BATCH_SIZE)
			return bulk.size();

		int batches = bulk.size() / MAX_BATCH_SIZE;
		if (bulk.size() % MAX_BATCH_SIZE != 0)
			batches++;

		int size = bulk.size() / batches;
		if (bulk.size() % batches != 0)
			size++;

		int diff = (batches * size) - bulk.size();
		for (int i = 0; i < diff; i++) {
			bulk.add(-1);
		}

		return size;
	}

	protected static final int MAX_BATCH_SIZE = 500;
	
	public static void writeToBlob(byte data[],Blob blob) throws IOException, SQLException{
		DbUtil.writeToBlob(data,blob);
	}
	
	/**
	 * Copies the BLOB in 1024-byte chunks until read returns no more bytes.
	 */
	public static byte[] readBlob(Blob blob) throws IOException, SQLException{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte b[] = new byte[1024];
		InputStream is = blob.getBinaryStream();
		int count = 0;
		while((count = is.read(b)) > 0)
			out.write(b,0,count);
		return out.toByteArray();
	
	}
	
	
	
	static Class dortanorDBClass;
	static {
		cat = Category.getInstance((dortanorDBClass == null ?  (dortanorDBClass = classForName("dortanor.server.utils.db.DortanorDB")) : dortanorDBClass).getName());
	}
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
