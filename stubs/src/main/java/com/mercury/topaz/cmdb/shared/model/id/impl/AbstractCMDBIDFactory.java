// Stand-in for the outside CMDB API: makes the digest strings of ids.
package com.mercury.topaz.cmdb.shared.model.id.impl;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public abstract class AbstractCMDBIDFactory {

	/** a new digest, unlike any other */
	public static String createRandomStringID() {
		return digest(UUID.randomUUID().toString());
	}

	/** the digest of the given text: the same text gives the same digest */
	public static String digest(String text) {
		try {
			byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder digest = new StringBuilder(hash.length * 2);
			for (byte b : hash) {
				digest.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
			}
			return digest.toString().toUpperCase();
		}
		catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
