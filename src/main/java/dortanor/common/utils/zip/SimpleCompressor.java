/*
 * Produces a SHA message digest of the input rather than a compressed form, and can return it as
 * Base64 text. Null input gives null, and if the SHA algorithm is unavailable the digest is also
 * null.
 */
package dortanor.common.utils.zip;

import dortanor.common.utils.misc.BASE64Encoder;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SimpleCompressor {
	private static String digestAlgo = "SHA";

	public static byte[] toBytes(byte[] bytes) {
		if (bytes == null) {
			return null;
		}

		byte[] digest = null;

		try {
			MessageDigest md = MessageDigest.getInstance(digestAlgo);
			md.update(bytes);
			digest = md.digest();
		} catch (NoSuchAlgorithmException ex) {
		}

		return digest;
	}

	public static byte[] toBytes(String string) {
		if (string == null) {
			return null;
		}

		// getBytes uses the platform default charset, so the same string can give different
		// digests on machines with different defaults.
		return toBytes(string.getBytes());
	}

	public static String toString(byte[] bytes) {
		return byte2string(toBytes(bytes));
	}

	public static String toString(String string) {
		return byte2string(toBytes(string));
	}

	private static String byte2string(byte[] bytes) {
		BASE64Encoder b64 = new BASE64Encoder();
		return b64.encode(bytes);
	}
}
