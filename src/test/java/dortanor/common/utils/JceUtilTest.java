/*
 * Writes 3000 patterned bytes, encrypts them with one key, and checks that decryption with that
 * key restores them exactly while decryption with another key does not.
 */
package dortanor.common.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JceUtilTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** -e encrypts a file with an 8 character DES key, -d restores it only with that key. */
	@Test
	public void mainEncodesAndDecodesFile() throws Exception {
		byte[] data = new byte[3000];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) (i * 31);
		File plain = tmp.newFile("plain.bin");
		Files.write(plain.toPath(), data);
		File enc = new File(tmp.getRoot(), "enc.bin");
		File dec = new File(tmp.getRoot(), "dec.bin");
		File wrong = new File(tmp.getRoot(), "wrong.bin");

		JceUtil.main(new String[] {"-e", plain.getPath(), enc.getPath(), "12Ac5l78"});
		byte[] encBytes = Files.readAllBytes(enc.toPath());
		// Only the first data.length bytes are compared, since cipher output may be longer than
		// its input through padding.
		assertFalse(Arrays.equals(data, Arrays.copyOf(encBytes, data.length)));

		JceUtil.main(new String[] {"-d", enc.getPath(), dec.getPath(), "12Ac5l78"});
		assertArrayEquals(data, Files.readAllBytes(dec.toPath()));

		JceUtil.main(new String[] {"-d", enc.getPath(), wrong.getPath(), "87l5cA21"});
		assertFalse(Arrays.equals(data, Files.readAllBytes(wrong.toPath())));
	}
}
