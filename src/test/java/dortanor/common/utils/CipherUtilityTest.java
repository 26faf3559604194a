package dortanor.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class CipherUtilityTest {

	private static String run(String... args) {
		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			CipherUtility.main(args);
		} finally {
			System.setOut(old);
		}
		return buf.toString().trim();
	}

	/** The tool encrypts a string to a byte list and decrypts that list back. */
	@Test
	public void mainEncryptsAndDecryptsBack() {
		String enc = run("logomania", "-e", "s3cret pw");
		assertTrue(enc, enc.matches("-?\\d+(,-?\\d+)*"));
		assertFalse(enc.contains("s3cret"));
		assertEquals("s3cret pw", run("logomania", "-d", enc));
	}

	/** A wrong pass word or argument count prints the usage and nothing else. */
	@Test
	public void mainRefusesWrongPassOrArgs() {
		assertTrue(run("other", "-e", "x").startsWith("Usage: java CipherUtility"));
		assertTrue(run("logomania", "-e").startsWith("Usage: java CipherUtility"));
	}

	/** Calls that encrypt before a key is set fail rather than use no key. */
	@Test(expected = RuntimeException.class)
	public void nullKeyIsRefused() {
		CipherUtility.seteKey(null);
	}
}
