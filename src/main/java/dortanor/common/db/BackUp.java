/*
 * Copies the files of a local Oracle database into a new directory named after the current minute,
 * and records them in an XML list. main calls init, which reads backup.properties over the
 * built-in defaults and opens a JDBC connection. It then creates the directory tree and runs the
 * data file, control file and archive steps in that order. Each step makes its own subdirectory
 * and appends a section to the shared buXml element. The XML file is written only after all three
 * steps succeed; an exception from any step skips the rest and is logged, and an open connection
 * is closed either way.
 */
package dortanor.common.db;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URL;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.Properties;
import java.util.TreeMap;

import org.apache.log4j.Category;
import org.apache.log4j.PropertyConfigurator;
import org.jdom.Attribute;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

/**
 * Backs up the Oracle datafiles, control file, redo log files and archive files
 * into a dated directory and writes an XML list of the backed up files.
 */

public class BackUp implements BackUpFinals {

    /**
     * Shared by the static copyFile and every instance method; the debug and info checks around it
     * avoid building messages that would not be logged.
     */
    static Category cat = Category.getInstance("backup");

    private static final String DATE_STR = "yyyy.MM.dd_HH-mm";

    private String dbUser = "system";

    private String dbPass = "<db-password>";

    private String dbName = "SKAZAL";

    private String dbPort = "1521";

    private String buDir = "d:" + File.separator + "DortanorBU";

    /**
     * Number of newest archive files that are copied and left in place; older ones are moved out
     * of the archive directory.
     */
    private int archFileCount = 5;

    /**
     * Name of the v$parameter row whose value gives the archive log location.
     */
    private String archPathVar = "log_archive_dest";

    private Connection connection = null;

    /**
     * Root element that each backup step extends with its own section; main serializes it at the
     * end.
     */
    private Element buXml = null;

    public BackUp() {
        buXml = new Element(XML_EL_ROOT);
    }

    public static void main(String[] args) {
        // Configure log4j
        try {
            // A NullPointerException raised here is reported on standard output and the backup
            // continues.
            PropertyConfigurator.configure(BackUp.class.getResource("/mam4j_db.properties"));
        } catch (NullPointerException pEx) {
            System.out.println("Failed to init PropertyConfigurator");
        }

        // Order matters: init must set the connection before any step, and createDirTree must
        // supply the root that every step writes under.
        BackUp inst = new BackUp();
        try {
            inst.init();
            File root = inst.createDirTree();
            inst.backupDataFiles(root);
            inst.backupControlFiles(root);
            inst.backupArchiveFiles(root);

            // write xml data file
            XMLOutputter xmlOut = new XMLOutputter();
            // The list is written into the dated directory, next to the backed up files.
            File xmlFile = new File(root.getAbsolutePath() + File.separator + XML_FILE_NAME);
            FileOutputStream fOut = new FileOutputStream(xmlFile);
            xmlOut.output(inst.buXml, fOut);
            fOut.close();

        } catch (Exception ex) {
            cat.error("Failed to backup", ex);
        } finally {
            // disconnect

            if (inst.connection != null) {
                try {
                    inst.connection.close();
                } catch (Exception ex) {
                }
            }
        }
    }

    /**
     * Properties are read first because the connection uses the user, password, port and database
     * name they may override.
     */
    private void init() throws Exception {
        // load default properties
        loadProperties();

        connection = getConnection();
    }

    /**
     * Each value falls back to the current field, so a missing key keeps its default.
     */
    private void loadProperties() {
        try {
            // connect Dortanor property file
            URL fileURL = BackUp.class.getResource("/backup.properties");
            // The URL path is opened as a plain file, so a missing resource gives a
            // NullPointerException that the catch below turns into a warning.
            String fileName = fileURL.getFile();
            Properties buProp = new Properties();
            buProp.load(new FileInputStream(fileName));
            dbUser = buProp.getProperty("dortanor.common.db.DbUser", dbUser);
            dbPass = buProp.getProperty("dortanor.common.db.DbPass", dbPass);
            dbName = buProp.getProperty("dortanor.common.db.DbName", dbName);
            dbPort = buProp.getProperty("dortanor.common.db.DbPort", dbPort);
            buDir = buProp.getProperty("dortanor.common.db.bu.Dir", buDir);
            archPathVar = buProp.getProperty("dortanor.common.db.bu.ArchPathParameter", archPathVar);
            String archCountStr = buProp.getProperty("dortanor.common.db.bu.ArchFileCount", Integer.toString(archFileCount));
            // A non-numeric count throws here and is caught below; archFileCount keeps its
            // default, but values already read above stay set.
            archFileCount = Integer.parseInt(archCountStr);
        } catch (Exception ex) {
            cat.warn("Cannot load backup.properties. Set the default", ex);
        }
    }

    /**
     * The top-level directory may already exist and is made with its parents, while the dated
     * subdirectory must be new.
     */
    private File createDirTree() throws Exception {
        // create top level BU directory
        File buDirFile = new File(buDir);
        if (!buDirFile.exists()) {
            // create the folder
            if (cat.isDebugEnabled()) cat.debug("creating " + buDirFile.getAbsolutePath());
            if (!buDirFile.mkdirs()) throw new Exception("Failed to create directory: " + buDir);
            if (cat.isInfoEnabled()) cat.info(buDirFile.getAbsolutePath() + " created");
        } else {
            if (cat.isDebugEnabled()) cat.debug(buDirFile.getAbsolutePath() + " is exist");
        }

        // current date/time
        Date date = new Date();
        SimpleDateFormat dateFormatter = new SimpleDateFormat(DATE_STR);
        String dateString = dateFormatter.format(date);

        // Create sub-directory
        File root = new File(buDir + File.separator + dateString);
        if (cat.isDebugEnabled()) cat.debug("creating " + root.getAbsolutePath());
        // The name has minute resolution, so a second run in the same minute finds the directory
        // present, mkdir returns false and the backup stops.
        if (!root.mkdir()) throw new Exception("Failed to create directory: " + root.getAbsolutePath());
        if (cat.isInfoEnabled()) cat.info(root.getAbsolutePath() + " created");

        return root;
    }

    /**
     * Puts each tablespace in backup mode in turn, copies its files and writes each copied path
     * into the data section of the XML.
     */
    private void backupDataFiles(File root) throws Exception {
        if (cat.isInfoEnabled()) cat.info("Begin backup datafiles");
        File dataFileDir = createSubDir(root, DIR_DATA);

        // create filesXML section
        Element element = new Element(XML_EL_DATA);
        buXml.addContent(element);

        // get datafile names
        PreparedStatement statTableSpaces = null;
        PreparedStatement statDataFiles = null;
        Statement statBU = connection.createStatement();
        ResultSet rsTableSpaces = null, rsDataFiles = null;
        try {
            // Temporary tablespaces are left out.
            statTableSpaces = connection.prepareStatement("SELECT tablespace_name "
                    + "FROM \tdba_tablespaces "
                    + "WHERE \tcontents <> 'TEMPORARY' ");
            // The join with v$datafile keeps only files whose enabled status contains WRITE; the
            // statement is prepared once and run again for each tablespace name.
            statDataFiles = connection.prepareStatement("SELECT df.file_name "
                    + "FROM \tdba_data_files df, "
                    + "v$datafile d "
                    + "WHERE \tdf.tablespace_name = ? "
                    + "AND df.file_name = d.name "
                    + "AND d.enabled like '%WRITE%'");
            rsTableSpaces = statTableSpaces.executeQuery();
            while (rsTableSpaces.next()) {
                String tsName = rsTableSpaces.getString(1);
                if (cat.isDebugEnabled()) cat.debug("backup tablespace " + tsName);
        		// Tablespace name can't be passed as bind variable
                statBU.executeUpdate("ALTER TABLESPACE " + tsName + " BEGIN BACKUP");
                try {
        		// backup all datafiles, which integral part of the tablespace
                statDataFiles.setString(1, tsName);
                rsDataFiles = statDataFiles.executeQuery();
                while (rsDataFiles.next()) {
                    // Only the file name is kept, so two datafiles with the same name in different
                    // directories overwrite one copy.
                    File source = new File(rsDataFiles.getString(1));
                    File dest = new File(dataFileDir.getAbsolutePath() + File.separator + source.getName());
                    copyFile(source, dest);
                    // add to XML
                    element.addContent(new Element(XML_EL_FILE).setText(source.toString()));
        		}
                } finally {
                    // Runs whether or not every copy succeeded, so the tablespace leaves backup mode.
                    statBU.executeUpdate("ALTER TABLESPACE " + tsName + " END BACKUP");
                }
        	}
            if (cat.isInfoEnabled()) cat.info("Datafiles backuped successfully");
        } finally {
            try {
                statTableSpaces.close();
            } catch (Exception ex) {
            }
            try {
                statDataFiles.close();
            } catch (Exception ex) {
            }
            try {
                statBU.close();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * The XML lists the server's current control file names, while the backup itself is a single
     * file that the server writes.
     */
    private void backupControlFiles(File root) throws Exception {
        if (cat.isInfoEnabled()) cat.info("Begin backup control file");

        File dataCtrlDir = createSubDir(root, DIR_CTRL);

        // create controlXML section
        Element element = new Element(XML_EL_CTRL);
        buXml.addContent(element);

        Statement stat = null;
        try {
            stat = connection.createStatement();
            ResultSet rs = stat.executeQuery("SELECT name FROM v$controlfile");
            while (rs.next()) {
                element.addContent(new Element(XML_EL_FILE).setText(rs.getString(1)));
            }
            rs.close();

            String fileName = dataCtrlDir.getAbsolutePath() + File.separator + CTRL_FILE_NAME;
            if (cat.isDebugEnabled()) cat.debug("backup controlfile to: " + fileName);
            // REUSE lets the server overwrite a file already at that path.
            stat.executeUpdate("ALTER DATABASE BACKUP CONTROLFILE TO '" + fileName + "' REUSE");

            if (cat.isInfoEnabled()) cat.info("Control file backuped successfully");
        } finally {
            if (stat != null) {
                try {
                    stat.close();
                } catch (Exception ex) {
                }
            }
        }
    }

    /**
     * Archives the redo logs first so the archive directory is up to date, then copies the online
     * redo logs and processes the archive files.
     */
    private void backupArchiveFiles(File root) throws Exception {
        if (cat.isInfoEnabled()) cat.info("Begin backup archive files");

        File buArchDir = createSubDir(root, DIR_ARCH);
        File buRedoLogDir = createSubDir(root, DIR_REDO);

        // create redologXML section
        Element element = new Element(XML_EL_REDO);
        buXml.addContent(element);

        Statement stat = null;
        try {
            stat = connection.createStatement();
            // switch the logs and archive the filled one
            try {
                stat.executeUpdate("ALTER SYSTEM ARCHIVE LOG ALL");
                stat.executeUpdate("ALTER SYSTEM ARCHIVE LOG CURRENT");
            } catch (SQLException ex) {
                // Error code 271 is logged at info level and the step continues; any other SQL
                // error ends the backup.
                if (ex.getErrorCode() != 271) {
                    throw ex;
                } else if (cat.isInfoEnabled()) {
                    cat.info(ex.getMessage());
                }
            }

            // backup current redo log files
            ResultSet rs = stat.executeQuery("SELECT member FROM v$logfile");
            while (rs.next()) {
                File file = new File(rs.getString(1));
                copyFile(file, new File(buRedoLogDir.getAbsolutePath() + File.separator + file.getName()));
                // add to XML
                element.addContent(new Element(XML_EL_FILE).setText(file.toString()));
            }
            rs.close();

            // find archive path
            String archPath;
            PreparedStatement statParam = connection.prepareStatement("SELECT value " + "FROM v$parameter " + "WHERE name = ?");
            try {
                statParam.setString(1, archPathVar);
                rs = statParam.executeQuery();
                rs.next();
                // Strips a leading "location=" prefix when the parameter value has one.
                // Throws when no row is returned.
                archPath = rs.getString(1);
                // For example, "LOCATION=/arch" becomes "/arch".
                if (archPath.toLowerCase().startsWith("location=")) archPath = archPath.substring("location=".length());
            } finally {
                statParam.close();
            }
            if (cat.isDebugEnabled()) cat.debug("Location of archive logs: " + archPath);
            // add to XML
            element.setAttribute(new Attribute(XML_ATTR_ARCH_PATH, archPath));

            File archDir = new File(archPath);
            // listFiles gives null when the path is not a readable directory; the map then stays
            // empty and no archive file is handled.
            File[] archFiles = archDir.listFiles();
            TreeMap map = new TreeMap(new Comparator() {
                public int compare(Object o1, Object o2) {
                    File f1 = (File) o1, f2 = (File) o2;
                    long t1 = f1.lastModified(), t2 = f2.lastModified();
                    if (t1 != t2) return t1 < t2 ? -1 : 1;
                    // Ties on modification time are broken by path, so files with equal times are
                    // not treated as the same key and dropped from the map.
                    return f1.compareTo(f2);
                }
            });
            if (archFiles != null) {
                for (int i = 0; i < archFiles.length; i++) {
                    // Files are ordered by modification time, then by path. Iteration
                    // then runs from oldest to newest.
                    map.put(archFiles[i], archFiles[i]);
                }
            }

            // Example: with 8 files and archFileCount 5, the loop below moves the 3 oldest and the
            // next loop copies the 5 newest.
            int fileCount = map.size();
            Iterator iter = map.values().iterator();
            while (iter.hasNext() && fileCount > archFileCount) {
                // move the oldest files
                File file = (File) iter.next();
                if (cat.isDebugEnabled()) cat.debug("move file " + file.getName());
                // A failed move falls back to a copy.
                if (!file.renameTo(new File(buArchDir.getAbsolutePath() + File.separator + file.getName()))) {
                    copyFile(file, new File(buArchDir.getAbsolutePath() + File.separator + file.getName()));
                }
                fileCount--;
            }
            // The iterator resumes where the first loop stopped, so the newest archFileCount files
            // are copied and remain in the archive directory.
            while (iter.hasNext()) {
                File file = (File) iter.next();
                copyFile(file, new File(buArchDir.getAbsolutePath() + File.separator + file.getName()));
            }
            if (cat.isInfoEnabled()) cat.info("Archive files backuped successfully");

        } finally {
            try {
                stat.close();
            } catch (Exception ex) {
            }
        }

    }

    /**
     * mkdir fails if the subdirectory already exists or its parent is missing, and the step then
     * stops with an exception.
     */
    private File createSubDir(File rootDir, String subDirName) throws Exception {
        File subDir = new File(rootDir.getAbsolutePath() + File.separator + subDirName);
        if (cat.isDebugEnabled()) cat.debug("creating " + subDir.getAbsolutePath());
        if (!subDir.mkdir()) throw new Exception("Failed to create " + subDir.getAbsolutePath());
        if (cat.isInfoEnabled()) cat.info(subDir.getAbsolutePath() + " created");
        return subDir;
    }

    /**
     * Reads in chunks of BUFFER_SIZE bytes until end of stream, overwriting any file at the
     * destination; the byte total is only logged.
     */
    private static void copyFile(File source, File destination) throws Exception {
        if (cat.isDebugEnabled()) cat.debug("copy " + source.getName());

        // read input stream
        FileInputStream in = new FileInputStream(source);
        // save in output stream
        FileOutputStream out = new FileOutputStream(destination);
        byte[] buffer = new byte[BUFFER_SIZE];
        int count = in.read(buffer);
        long fileSize = 0;
        while (count != -1) {
            out.write(buffer, 0, count);
            fileSize += count;
            count = in.read(buffer);
        }
        if (cat.isDebugEnabled()) cat.debug("" + fileSize + " bytes copied");
        in.close();
        out.close();
    }

    /**
     * On any failure the stack trace is printed and null is returned, so the first backup step
     * then fails on the connection and main logs the error.
     */
    private Connection getConnection() {
        Connection conn = null;
        try {
            // Load the JDBC driver
            Driver myDriver = (Driver) Class.forName("oracle.jdbc.driver.OracleDriver").newInstance();
            Properties props = new Properties();
            props.put("user", dbUser);
            props.put("password", dbPass);
            // Connects with the thin driver to the local host on dbPort, using dbName as the
            // database identifier.
            conn = myDriver.connect("jdbc:oracle:thin:@localhost:" + dbPort + ":" + dbName, props);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return conn;
    }
}
