package dortanor.common.utils.misc;

import java.io.IOException;
import java.util.Base64;

/**
 * Standard Base64 decoder for the text of BASE64Encoder; line separators and other white space
 * between the characters are skipped.
 */
public class BASE64Decoder {

	public BASE64Decoder() {
	}

	/**
	 * @return the bytes that the Base64 text stands for
	 * @throws CEFormatException when the text is not well-formed Base64
	 */
	public byte[] decodeBuffer(String text) throws IOException {
		// White space goes first because the standard decoder rejects line separators, which
		// BASE64Encoder puts after every 76 characters.
		StringBuffer clean = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (!Character.isWhitespace(c))
				clean.append(c);
		}
		try {
			return Base64.getDecoder().decode(clean.toString());
		} catch (IllegalArgumentException ex) {
			throw new CEFormatException("Bad Base64 data: " + ex.getMessage());
		}
	}
}
