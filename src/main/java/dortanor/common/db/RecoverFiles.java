/*
 * Restores a backup from the directory given as the first argument, using the bu.xml manifest in
 * that directory. main sets up logging and has init parse the manifest into the shared static
 * rootElement. It then restores data, control and redo log files in that order, and every step
 * reads rootDir and rootElement, so init must run first. Each "file" element's text is a
 * destination path.
 */
package dortanor.common.db;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;

import org.apache.log4j.Category;
import org.apache.log4j.PropertyConfigurator;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class RecoverFiles implements BackUpFinals
{
	/**
	 * Shared logger for info progress messages and debug copy details.
	 */
	static Category cat = Category.getInstance("recover");
	private static Element rootElement = null;
	private static File rootDir = null;

	public static void main(String[] args)
	{
		try {
			// A failure here only prints a message, and recovery still proceeds.
			PropertyConfigurator.configure(
        BackUp.class.getResource("/mam4j_db.properties"));
		}
		catch (NullPointerException pEx) {
			System.out.println("Failed to init PropertyConfigurator");
		};

		try
		{
			// A missing argument throws, and the catch below logs it.
			rootDir = new File(args[0]);
			init();
			recoverDataFiles(rootElement);
			recoverControlFiles(rootElement);
			recoverRedoLogFiles(rootElement);
		}
		catch(Exception ex)
		{
			// The steps run in one try block, so the first failure skips every later step.
			cat.error("Failed to recover files", ex);
		}
	}

	private static void init() throws Exception
	{
		SAXBuilder builder = new SAXBuilder();
		Document doc = builder.build(new FileInputStream(rootDir.getAbsolutePath() + File.separator + "bu.xml"));
		rootElement = doc.getRootElement();
	}

	private static void recoverDataFiles(Element root) throws Exception
	{
		if(cat.isInfoEnabled())
			cat.info("Restoring datafiles");

		Element backUpElement = root.getChild("data");
		java.util.List fileList=backUpElement.getChildren("file");
		// For example, text /u01/db/users.dbf is restored from <root>/DataFiles/users.dbf.
		copyFiles(rootDir.getAbsolutePath() + File.separator + "DataFiles", fileList);
	}

	private static void recoverControlFiles(Element root) throws Exception
	{
		if(cat.isInfoEnabled())
			cat.info("Restoring controlfiles");

		Element backUpElement = root.getChild("control");
		java.util.List fileList=backUpElement.getChildren("file");
		// One backed-up control file is copied to every listed destination.
		File source = new File(rootDir.getAbsolutePath() + File.separator + "ControlFiles" + File.separator + "CONTROL.CTL");
		for(int i = 0; i < fileList.size(); i++)
		{
			File dest = new File(((Element)fileList.get(i)).getText());
			copyFile(source, dest);
		}
	}

	private static void recoverRedoLogFiles(Element root) throws Exception
	{
		Element backUpElement;
		java.util.List fileList;
		if(cat.isInfoEnabled())
			cat.info("Restoring redolog files");

		backUpElement = root.getChild("redolog");
		fileList = backUpElement.getChildren("file");
		copyFiles(rootDir.getAbsolutePath() + File.separator + "RedoLogFiles", fileList);

		if(cat.isInfoEnabled())
			cat.info("Restoring archive files");
		// Every entry in ArchiveFiles goes into this directory under its own name.
		String archPath = backUpElement.getAttribute("archive_path").getValue();
		File sourceArchDir = new File(rootDir.getAbsolutePath() + File.separator + "ArchiveFiles");
		File[] fileArr = sourceArchDir.listFiles();
		for(int i = 0; i < fileArr.length; i++)
			copyFile(fileArr[i], new File(archPath + File.separator + fileArr[i].getName()));
	}

	private static void copyFiles(String source, List destination) throws Exception
	{
		for(int i = 0; i < destination.size(); i++)
		{
			Element destFileElement = (Element)destination.get(i);
			File destFile = new File(destFileElement.getText());
			// Only the destination's file name is used to find its source.
			File sourceFile = new File(source + File.separator + destFile.getName());
			copyFile(sourceFile, destFile);
		}
	}

	private static void copyFile(File source, File destination) throws Exception
	{
		if(cat.isDebugEnabled())
			cat.debug("copy " + source.getName());
		FileInputStream in = new FileInputStream(source);
		destination.delete();
		FileOutputStream out = new FileOutputStream(destination);
		// Each read fills at most 1,000,000 bytes, and only the r bytes actually read are written;
		// -1 ends the loop.
		byte b[] = new byte[1 * 1000 * 1000];
		int r = in.read(b);
		long fileSize=0;
		while(r != -1)
		{
			out.write(b, 0, r);
			fileSize+=r;
			r = in.read(b);
		}
		if(cat.isDebugEnabled())
			cat.debug(""+fileSize+" bytes copied");
		in.close();
		out.close();
	}
}
