/*
 * Compresses byte arrays to GZIP form and back, entirely in memory. zip runs the input through a
 * GZIP stream that sits on top of a CRC32-checked stream, so the checksum it records covers the
 * compressed bytes, not the input. That value stays in the instance until the next zip call, and
 * unzip leaves it unchanged. getChecksumValue therefore reports the last zip on this instance, and
 * concurrent zip calls on one instance overwrite each other's value.
 */
package dortanor.common.utils.zip;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;
import java.util.zip.CheckedOutputStream;
import java.util.zip.Checksum;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class ChecksumZipper {

	private static final int BUF_SIZE = 1024;
	private static final int INIT_SIZE = 4*1024;
	
	private long checksumValue;
	
	public byte[] zip(byte[] data) 
		throws IOException {
		
		GZIPOutputStream zipos = null;
		ByteArrayOutputStream baos = null;
		try {
			baos = new ByteArrayOutputStream(INIT_SIZE);
			Checksum checksum = new CRC32 ();
			CheckedOutputStream chkos = new CheckedOutputStream(baos, checksum);
			zipos = new GZIPOutputStream(chkos);
			zipos.write(data, 0, data.length);
			// finish must run before the checksum and the byte array are read, because it pushes
			// the last deflated data and the GZIP trailer through the checked stream; without it
			// both would miss the end of the output.
			zipos.finish();
			checksumValue = chkos.getChecksum().getValue();
			byte[] ret = baos.toByteArray();
			return ret;
		} finally {
			if (zipos != null) {
				zipos.close();
			}
			if (baos != null) {
				baos.close();
			}
		}
	}
	public byte[] unzip(byte[] data) 
		throws IOException{

		GZIPInputStream unzipos = null;
		ByteArrayOutputStream baos = null;
		try {
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			baos = new ByteArrayOutputStream(INIT_SIZE);
			Checksum checksum = new CRC32 ();
			CheckedInputStream chkis = new CheckedInputStream(bais, checksum);
			unzipos = new GZIPInputStream(chkis); 
			byte[] buf = new byte[BUF_SIZE];
			int len = 0;
			// read returns -1 at the end of the GZIP data, which ends the loop; each chunk of up
			// to BUF_SIZE bytes is appended as it arrives.
			while ((len = unzipos.read(buf, 0, BUF_SIZE)) > 0) {
				baos.write(buf, 0, len);
			}
			byte[] ret = baos.toByteArray();
			return ret;
		} finally {
			if (unzipos != null) {
				unzipos.close();
			}
			if (baos != null) {
				baos.close();
			}
		}
	}
	
	public long getChecksumValue() {
		return checksumValue;
	}
	
	public static void main(String[] args) throws IOException {
		ChecksumZipper csZipper = new ChecksumZipper();
		byte[] zipped = csZipper.zip("This is a short string but it will do This is a short string but it will do This is a short string but it will do This is a short string but it will do".getBytes());
		
		for (int i = 0; i < zipped .length; i++) {
			byte b = zipped[i];
			// Masking with 0xFF prints each byte as an unsigned value from 0 to 255, so a byte
			// holding -1 prints as 255.
			System.out.print(b & 0xFF);
			System.out.print(":");
		}
		System.out.println("");
		String original = new String(csZipper.unzip(zipped));
	    System.out.println("original = " + original);
	    // Reports the CRC32 of the compressed bytes from the zip call above; the unzip call in
	    // between does not change it.
	    long cs = csZipper.getChecksumValue();
	    System.out.println("cs = " + cs);
		
	}
}
