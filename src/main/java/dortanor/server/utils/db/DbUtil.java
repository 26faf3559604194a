package dortanor.server.utils.db;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.SQLException;

import oracle.sql.BLOB;

public class DbUtil {

	public static void writeToBlob(byte data[],Blob blob) throws IOException, SQLException{
		// the blob must be an Oracle BLOB to get a binary output stream
		BLOB b = (BLOB)blob;
		OutputStream os = b.getBinaryOutputStream();
		os.write(data);
		os.flush();
		// Closing the stream finishes the write into the blob.
		os.close();
	}
	
	
}
