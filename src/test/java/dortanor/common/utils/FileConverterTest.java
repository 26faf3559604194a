package dortanor.common.utils;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** FileConverter backs up a folder, then runs a converter over every XML file in it. */
public class FileConverterTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** The converter the tool is given by class name. */
	public static class Upper implements SpecificFileConverter {
		public String convertFile(StringBuffer data) {
			return data.toString().toUpperCase();
		}

		public String getTitle() {
			return "upper case";
		}
	}

	private static void write(File f, String text) throws Exception {
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes("UTF-8"));
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}

	@Test
	public void mainBacksUpAndConvertsXmlFiles() throws Exception {
		File work = tmp.newFolder("work");
		write(new File(work, "a.xml"), "<a>x</a>\r\n<b/>");
		write(new File(work, "notes.txt"), "keep me");
		write(new File(work, "sub/c.XML"), "<c>y</c>");

		FileConverter.main(new String[] {work.getPath(), Upper.class.getName()});

		// every line ends with '\n' after conversion
		assertEquals("<A>X</A>\n<B/>\n", read(new File(work, "a.xml")));
		assertEquals("<C>Y</C>\n", read(new File(work, "sub/c.XML")));
		assertEquals("keep me", read(new File(work, "notes.txt")));

		// the backup folder the tool names holds the files as they were
		File backup = new File(work.getAbsolutePath() + "\\BACKUP");
		assertEquals("<a>x</a>\r\n<b/>", read(new File(backup, "a.xml")));
		assertEquals("<c>y</c>", read(new File(backup, "sub/c.XML")));
		assertEquals("keep me", read(new File(backup, "notes.txt")));
	}
}
