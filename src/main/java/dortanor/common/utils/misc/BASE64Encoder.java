package dortanor.common.utils.misc;

import java.util.Base64;

/**
 * Standard Base64 encoder. The text is broken into lines of 76 characters (57 bytes each);
 * encode puts no line separator after the last line, encodeBuffer ends every line with one.
 */
public class BASE64Encoder {

	private static final String LINE_SEPARATOR = System.getProperty("line.separator");

	/**
	 * Each 76-character line carries 57 bytes, as 4 characters encode 3. The separator is the
	 * platform's, so the text varies between systems.
	 */
	private static final Base64.Encoder ENCODER = Base64.getMimeEncoder(76, LINE_SEPARATOR.getBytes());

	public BASE64Encoder() {
	}

	/**
	 * @return the Base64 text of the bytes, lines separated but not ended by a line separator
	 */
	public String encode(byte[] bytes) {
		return ENCODER.encodeToString(bytes);
	}

	/**
	 * @return the Base64 text of the bytes, each line (the last one too) ended by a line separator
	 */
	public String encodeBuffer(byte[] bytes) {
		// An empty array gives a lone line separator.
		return ENCODER.encodeToString(bytes) + LINE_SEPARATOR;
	}
}
