/*
 * Stores generated reports in the reportfiles table and reads them back. Each row holds
 * descriptive columns (id, name, owner, creation time) and two BLOBs with the zipped report
 * definition XML and the zipped result rows. addReportFile runs on one connection: it inserts the
 * row, fills the BLOBs through a select for update, prunes older copies with the same name and
 * owner, and then commits. The getters each open their own connection, log failures and return
 * null instead of throwing. All SQL and column names come from ReportFileFinals, and callers reach
 * the class through a lazily created shared instance.
 */
package dortanor.server.world.report.reportfiles;

import dortanor.common.system.exceptions.DortanorDataException;
import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.reporting.ReportDefinition;
import dortanor.common.system.types.reporting.ReportFileInfo;
import dortanor.common.system.types.vectors.StringVector;
import dortanor.common.utils.zip.Zipper;
import dortanor.server.utils.db.DortanorDB;
import dortanor.server.utils.db.ConnectionManager;
import dortanor.server.utils.db.PreparedStatementManager;

import java.io.InputStream;
import java.sql.Blob;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;

import org.apache.log4j.Category;

/**
 *
 * provides interface to store data in the database. the data consists of the report definition
 * and the generated report itself
 *
 */
public class DbAdaptor {
	/**
	 * The logger name is resolved through loadClass, which caches the Class in dbAdaptorClass.
	 * That field is declared further down but has no initializer, so it is still null here and is
	 * not reset afterwards.
	 */
	static Category cat = Category.getInstance((DbAdaptor.dbAdaptorClass == null ? (DbAdaptor.dbAdaptorClass = loadClass("dortanor.server.world.report.reportfiles.DbAdaptor")) : DbAdaptor.dbAdaptorClass).getName());
    private static DbAdaptor instance = null;


    protected DbAdaptor() throws DortanorException {
    }

    /**
     * Synchronized so that concurrent first calls create only one instance; later calls return the
     * same object.
     */
    public static synchronized DbAdaptor getInstance()
            throws DortanorException {
        if (instance == null)
            instance = new DbAdaptor();
        return instance;
    }

    /**
     * @return collection of all ReportFileInfo objects, or null if loading failed
     * @throws DortanorDataException
     */
    public Collection getReportFilesInfo() throws DortanorDataException {
        ConnectionManager connection = new ConnectionManager();
        Collection result = null;
        try {
            PreparedStatementManager statement = connection.prepareStatement4Select(ReportFileFinals.QUERY_SELECT_ALL, true);
            // Every row becomes a ReportFileInfo, and a table with no rows gives an empty
            // collection. Any exception is logged and leaves result null, so callers must tell
            // null from empty.
            result = getFullResultSetMulti(statement.executeQuery());
        } catch (Exception ex) {
            cat.error("Failed to load report files", ex);
        } finally {
            connection.close();
        }
        return result;
    }

    /**
     * @param id of the report file to load
     * @return HashMap contain reportDefinition as key, reportResult as value, or null if not found or loading failed
     * @throws DortanorDataException
     */
    public HashMap getReportFile(int id) throws DortanorDataException {
        if(cat.isDebugEnabled()){
            cat.debug("Get report file by ID: " + id);
        }
        ConnectionManager connection = new ConnectionManager();
        HashMap result = null;
        try {
            PreparedStatementManager statement = connection.prepareStatement4Select(ReportFileFinals.QUERY_SELECT_FILE_BY_ID, true);
            statement.setInt(1, id);
            ResultSet resultSet = statement.executeQuery();
            // Only the first row is read. Column 1 is the definition BLOB and column 2 the result
            // BLOB, in the order QUERY_SELECT_FILE_BY_ID selects them.
            if (resultSet.next()) {
                Blob blob = resultSet.getBlob(1);
                ReportDefinition reportDef = null;
                if (blob != null)
                    reportDef = unzipReportDefinition(blob.getBinaryStream());
                blob = resultSet.getBlob(2);
                StringVector[] reportRes = null;
                if (blob != null)
                    reportRes = unzipReportResult(blob.getBinaryStream());
                // The map is built only when both parts were read, so a row with a null BLOB
                // returns null, just as a missing id does. Its single entry maps the definition to
                // the result rows.
                if (reportRes != null && reportDef != null) {
                    result = new HashMap(1);
                    result.put(reportDef, reportRes);
                }
            }
            resultSet.close();
        } catch (Exception ex) {
            cat.warn("Failed to get report " + id + ": " + ReportFileFinals.QUERY_SELECT_FILE_BY_ID, ex);
        } finally {
            connection.close();
        }
        return result;
    }

    /**
     * @param reportInfo
     * @param reportDefinition
     * @param reportResult
     * Insert report file to database.
     */
    public void addReportFile(ReportFileInfo reportInfo, ReportDefinition reportDefinition, StringVector[] reportResult) throws DortanorException {
        ConnectionManager connection = new ConnectionManager();
        try {
            // The new row is written before pruning, so it counts among the copies kept, and
            // commit comes last so that the insert and the deletions are committed together. A
            // write failure throws before commit, while pruning failures are only logged inside
            // removeOldReportFileInfo.
            writeToDb(connection, reportInfo, reportDefinition, reportResult);
            removeOldReportFileInfo(connection, reportInfo);
            connection.commit();
        } finally {
            connection.close();
        }
    }

    /**
     * @param id of the report file to load
     * @return ReportFileInfo object
     * @throws DortanorDataException
     */
    public ReportFileInfo getReportFileInfo(int id) throws DortanorDataException {
        ReportFileInfo reportFileInfo = null;
        ConnectionManager connection = new ConnectionManager();
        try {
            PreparedStatementManager statement = connection.prepareStatement4Select(ReportFileFinals.QUERY_SELECT_INFO_BY_ID, true);
            statement.setInt(1, id);
            ResultSet resultSet = statement.executeQuery();
            // A missing id returns null rather than throwing, and logged errors also give null.
            if (resultSet.next())
                reportFileInfo = getFullResultSetSingle(resultSet);
        } catch (Exception ex) {
            cat.warn("Failed to get report file info " + id, ex);
        } finally {
            connection.close();
        }
        return reportFileInfo;
    }

    /**
     * Reads the current row by column name, so it works for any select that returns all
     * reportfiles columns; the SQL timestamp becomes a plain java.util.Date.
     */
    private ReportFileInfo getFullResultSetSingle(ResultSet resultSet) throws SQLException {
        ReportFileInfo reportFileInfo = new ReportFileInfo();
        reportFileInfo.setId(resultSet.getInt(ReportFileFinals.COL_ID));
        reportFileInfo.setReportName(resultSet.getString(ReportFileFinals.COL_REPORT));
        reportFileInfo.setOwner(resultSet.getString(ReportFileFinals.COL_OWNER));
        reportFileInfo.setCreateTime(new Date(resultSet.getTimestamp(ReportFileFinals.COL_CREATETIME).getTime()));
        return reportFileInfo;
    }

    /**
     * Walks the result set from its current position to the end, mapping each row with
     * getFullResultSetSingle.
     */
    private Collection getFullResultSetMulti(ResultSet resultSet) throws Exception {
        Collection result = new ArrayList();
        while (resultSet.next()) {
            result.add(getFullResultSetSingle(resultSet));
        }
        return result;
    }

    /**
     * Inserts the report file row and writes the zipped definition and result into its BLOBs
     *
     * @param connection
     * @param reportInfo
     * @param reportDefinition
     * @param reportResult
     * @throws DortanorException
     */
    private void writeToDb(ConnectionManager connection, ReportFileInfo reportInfo, ReportDefinition reportDefinition, StringVector[] reportResult) throws DortanorException {
        try {
            PreparedStatementManager statement = connection.prepareStatement4Update(ReportFileFinals.QUERY_INSERT, true);
            int paramIndex = 1;
            // The id is drawn from SEQUENCE_ID on the same connection and reused below to find the
            // row again.
            int id = DortanorDB.getSequence(ReportFileFinals.SEQUENCE_ID, connection.getConnection());
            // Parameters follow the positional values of QUERY_INSERT: id, report name, owner and
            // create time. The two BLOB columns are inserted empty.
            statement.setInt(paramIndex++, id);
            statement.setString(paramIndex++, reportInfo.getReportName());
            statement.setString(paramIndex++, reportInfo.getOwner());
            statement.setDate(paramIndex++, reportInfo.getCreateTime());
            statement.executeUpdate();
            // The row is read again with for update to obtain its BLOBs, which are then filled
            // with the zipped definition and result. If no row comes back, the BLOBs stay empty.
            statement = connection.prepareStatement4Select(ReportFileFinals.QUERY_SELECT_FOR_UPDATE, true);
            statement.setInt(1, id);
            ResultSet rs = statement.executeQuery();
            if (rs.next()) {
                Blob reportDef = rs.getBlob(1);
                Blob reportRes = rs.getBlob(2);
                DortanorDB.writeToBlob(zipReportDefinition(reportDefinition), reportDef);
                DortanorDB.writeToBlob(zipReportResult(reportResult), reportRes);
            }
        } catch (Exception ex) {
            cat.warn("Failed to write report file to database " + reportInfo, ex);
            // Any failure, including zipping, is logged and rethrown wrapped, so addReportFile
            // never reaches its commit.
            throw new DortanorException(ex);
        }
    }

    private void removeOldReportFileInfo(ConnectionManager connection, ReportFileInfo currFileInfo) {
        // A buNumber of zero or less turns pruning off.
        if (currFileInfo.getBuNumber() > 0) {
            try {
                Collection collIds = getReportFilesToRemove(connection, currFileInfo);
                if (cat.isDebugEnabled()) cat.debug("Files to remove: " + collIds);
                removeReportFiles(connection, collIds);
            } catch (Exception ex) {
                cat.warn("Failed to remove old report files for " + currFileInfo, ex);
            }
        }
    }

    /**
     * Lists the ids of rows with the same report name and owner beyond the newest buNumber, where
     * newest means highest id because the query orders by id descending.
     */
    private Collection getReportFilesToRemove(ConnectionManager connection, ReportFileInfo currFileInfo) throws Exception {
        Collection result = new ArrayList();
        PreparedStatementManager statement = connection.prepareStatement4Select(ReportFileFinals.QUERY_SELECT_OLD_FILES, true);
        statement.setString(1, currFileInfo.getReportName());
        statement.setString(2, currFileInfo.getOwner());
        ResultSet resultSet = statement.executeQuery();
        int buNumber = currFileInfo.getBuNumber();
        // skip the newest buNumber files, they are kept
        while ((buNumber--) > 0) {
            if (!resultSet.next())
                break;
        }
        // buNumber ends below zero only when the loop used up its count rather than the rows. With
        // buNumber 2 and ids 10, 9, 8, 7 it reads 10 and 9, the last test takes buNumber from 0 to
        // -1, and ids 8 and 7 are collected. With a single row, next() fails while buNumber is 1,
        // it drops to 0, and nothing is removed.
        if (buNumber < 0) {
            while (resultSet.next()) {
                result.add(new Integer(resultSet.getInt(1)));
            }
        }
        return result;
    }

    private void removeReportFiles(ConnectionManager connection, Collection fileColl) throws Exception {
        PreparedStatementManager statement = connection.prepareStatement4Update(ReportFileFinals.QUERY_DELETE_OLD_FILES, true);
        // The ids go through a temporary table: the int returned by insertIntoTempTable is bound
        // as the only parameter of the delete, whose IN clause is the subquery from
        // getTempTableQuery(1).
        statement.setInt(1, connection.insertIntoTempTable(fileColl));
        statement.executeUpdate();
    }

    /**
     * The definition is stored as its XML string, zipped, and unzipReportDefinition rebuilds it
     * from that string.
     */
    private static byte[] zipReportDefinition(ReportDefinition reportDef) throws Exception {
        return Zipper.zip(reportDef.toXmlString());
    }

    private static byte[] zipReportResult(StringVector[] reportResult) throws Exception {
        // Each StringVector row becomes a String[], so the whole result is zipped as one
        // String[][]; unzipReportResult reverses this row by row.
        String[][] result = new String[reportResult.length][];
        for (int i = 0; i < result.length; i++) {
            result[i] = reportResult[i].toStringArray();
        }
        return Zipper.zip(result);
    }

    private static ReportDefinition unzipReportDefinition(InputStream zip) throws Exception {
        return new ReportDefinition((String) Zipper.unZipToObject(zip));
    }

    private static StringVector[] unzipReportResult(InputStream zip) throws Exception {
        String[][] temp = (String[][]) Zipper.unZipToObject(zip);
        StringVector[] report = new StringVector[temp.length];
        for (int i = 0; i < temp.length; i++) {
            report[i] = new StringVector(temp[i]);
        }
        return report;
    }
    static Class dbAdaptorClass;
    /**
     * Looks up a class by name and turns a missing class into NoClassDefFoundError; in this class
     * it is used only to name the logger.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
