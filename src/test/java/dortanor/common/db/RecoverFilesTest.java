/*
 * Checks that RecoverFiles.main, run on a backup folder, writes each backed-up file back to the
 * live path that the folder's bu.xml lists for it, and leaves a listed live file untouched when
 * the backup holds no copy of it. Each test builds the backup and live folders under a temporary
 * root, runs main with the backup folder's path, then reads the live files back as UTF-8 text.
 */
package dortanor.common.db;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** RecoverFiles puts the files of a backup folder back where its bu.xml says they were. */
public class RecoverFilesTest {

	/**
	 * Gives each test a fresh root that is deleted afterwards, so both tests can create the same
	 * folder names.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static void write(File f, String text) throws Exception {
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes("UTF-8"));
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}

	@Test
	public void mainRestoresDataControlRedoAndArchiveFiles() throws Exception {
		File bu = tmp.newFolder("bu", "2024.01.31_14-05");
		File db = tmp.newFolder("db");
		File arch = tmp.newFolder("db", "arch");
		File data1 = new File(db, "system01.dbf"), data2 = new File(db, "users01.dbf");
		File ctl1 = new File(db, "control01.ctl"), ctl2 = new File(db, "control02.ctl");
		File redo = new File(db, "redo01.log");

		write(new File(bu, "DataFiles/system01.dbf"), "system data");
		write(new File(bu, "DataFiles/users01.dbf"), "users data");
		write(new File(bu, "ControlFiles/CONTROL.CTL"), "control");
		write(new File(bu, "RedoLogFiles/redo01.log"), "redo");
		write(new File(bu, "ArchiveFiles/arch_1.arc"), "archive 1");
		// Giving system01.dbf other content first shows that recovery overwrites an existing file,
		// not only that it creates a missing one.
		write(data1, "damaged");
		// The listed paths are absolute, and archive files are expected under archive_path with
		// their backup names.
		write(new File(bu, "bu.xml"), "<bu><data><file>" + data1 + "</file><file>" + data2 + "</file></data>"
				+ "<control><file>" + ctl1 + "</file><file>" + ctl2 + "</file></control>"
				+ "<redolog archive_path=\"" + arch + "\"><file>" + redo + "</file></redolog></bu>");

		RecoverFiles.main(new String[] {bu.getPath()});

		assertEquals("system data", read(data1));
		assertEquals("users data", read(data2));
		// the one backed up control file goes to every control file name
		assertEquals("control", read(ctl1));
		assertEquals("control", read(ctl2));
		assertEquals("redo", read(redo));
		assertEquals("archive 1", read(new File(arch, "arch_1.arc")));
	}

	@Test
	public void missingBackupFileLeavesTheLiveFile() throws Exception {
		File bu = tmp.newFolder("bu", "2024.01.31_14-05");
		File live = new File(tmp.newFolder("db"), "system01.dbf");
		write(live, "live data");
		// No DataFiles copy exists for the one file listed here.
		write(new File(bu, "bu.xml"), "<bu><data><file>" + live + "</file></data></bu>");

		RecoverFiles.main(new String[] {bu.getPath()});

		assertEquals("live data", read(live));
	}
}
