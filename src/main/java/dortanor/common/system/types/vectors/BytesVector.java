package dortanor.common.system.types.vectors;

import dortanor.common.system.exceptions.DortanorIllegalParameterException;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

/**
 *   vector of bytes implemented as vector of byte[],
 *    and vector is implemented by BaseVector
 *
 */
public class BytesVector extends BaseVector {
	/**
	 * Separates the decimal byte values inside one element's text.
	 */
	private static final String BYTES_DELIMETER = ",";
	/**
	 * @param element byte[]
	 */

	public void add(byte[] element) {
		super.add(element);
	}

	/**
	 * @param index int
	 * @param element byte[]
	 */
	public void add(int index, byte[] element) {
		super.add(index, element);
	}

	/**
	 * @param elements dortanor.common.system.types.vectors.BytesVector
	 */
	public void addAll(BytesVector elements) {
		super.addAll(elements);
	}

	/**
	 * @return byte[]
	 * @param index int
	 * @param element byte[]
	 */
	public byte[] set(int index, byte[] element) {
		return (byte[])super.setBase(index, element);
	}

	/**
	 * @return byte[]
	 * @param index int
	 */
	public byte[] remove(int index) {
		return (byte[])super.removeBase(index);
	}

	/**
	 * @param element byte[]
	 */

	public boolean remove(byte[] element) {
		return super.removeBase(element);
	}

	/**
	 * @return boolean
	 * @param element byte[]
	 */
	public boolean contains(byte[] element) {
		// Compares array contents rather than references, so an equal copy is found.
		for (int i = 0; i < this.size(); i++) {
			if (Arrays.equals(element, this.get(i))) {
				return true;
			}
		}

		return false;
	}

	/**
	 * @return boolean
	 * @param element int
	 */
	public boolean contains(int element) {
		// Elements are byte arrays, so an Integer is never equal to any of them and this always
		// returns false.
		return contains(new Integer(element));
	}

	/**
	 * @return int
	 * @param element byte[]
	 */
	public int indexOf(byte[] element) {
		// Uses reference equality of arrays, so an equal copy that is not the stored instance
		// gives -1.
		return super.indexOf(element);
	}

	/**
	 * @return byte[]
	 * @param index int
	 */
	public byte[] get(int index) {
		return (byte[])super.getBase(index);
	}

	public StringBuffer toXmlString(StringBuffer xml, Comparator comparator) {

		xml.append("<").append(ROOT_ELEMENT_NAME);
		if (isEmpty()) {
			xml.append("/>");
		}
		else {
			xml.append(">");
			if (comparator != null) {
				Collections.sort(_vector, comparator);
			}
			for (int i = 0; i < size(); i++) {
				xml.append("<").append(ELEMENT_NAME).append(">").
						append(bytesToString(get(i))).
						append("</").append(ELEMENT_NAME).append(">");
			}
			xml.append("</").append(ROOT_ELEMENT_NAME).append(">");
		}
		return xml;
	}

	/**
	 * @param bytes byte[]
	 * @return java.lang.String
	 */
	public static String bytesToString(byte[] bytes) {
		// Signed decimal bytes joined by commas, so {1, -2, 30} gives "1,-2,30"; null or empty
		// gives "".
		StringBuffer buff = new StringBuffer(bytes == null ? 0 : bytes.length * 3);
		if (bytes != null && bytes.length > 0) {
			buff.append(bytes[0]);
			for (int i = 1; i < bytes.length; i++) {
				buff.append(BYTES_DELIMETER).append(bytes[i]);
			}
		}
		return buff.toString();
	}

	/**
	 * @return byte[]
	 * @param string java.lang.String
	 */
	public static byte[] stringToBytes(String string) throws
			DortanorIllegalParameterException {
		byte[] bytes = null;
		// Null or empty input returns null rather than an empty array.
		if (string != null && string.length() > 0) {
			StringVector vector = new StringVector(string, BYTES_DELIMETER);
			bytes = new byte[vector.size()];
			try {
				for (int i = 0; i < vector.size(); i++) {
					// Each token must fit a signed byte, -128 to 127; anything else raises
					// DortanorIllegalParameterException.
					bytes[i] = Byte.parseByte(vector.get(i).trim());
				}
			}
			catch (Exception ex) {
				throw new DortanorIllegalParameterException(
						"Illegal byte array string (" + ex + ": " +
						string);
			}
		}
		return bytes;

	}
}
