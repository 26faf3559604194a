/*
 * Holds the table, sequence and column names and the SQL for the reportfiles table used by
 * DbAdaptor; its fields are implicitly public static final, and the interface is visible only
 * within its package.
 */
package dortanor.server.world.report.reportfiles;

import dortanor.server.utils.db.ConnectionManager;

interface ReportFileFinals {
    static final String SEQUENCE_ID = "reportfile_seq";
    static final String TABLE_NAME = "reportfiles";
    static final String COL_ID = "id";
    static final String COL_REPORT = "reportname";
    static final String COL_OWNER = "owner";
    static final String COL_CREATETIME = "createtime";
    static final String COL_REPORT_DEFINITION = "reportdefinition";
    static final String COL_FILE = "reportresult";

    /**
     * Values are positional, so the table's columns must be ordered id, reportname, owner,
     * createtime, then the definition and result BLOBs. Those BLOBs start empty and are filled
     * after a select for update.
     */
    static final String QUERY_INSERT = "insert into " + TABLE_NAME +
            " values (?,?,?,?,EMPTY_BLOB(),EMPTY_BLOB())";
    static final String QUERY_SELECT_FOR_UPDATE = "select " + COL_REPORT_DEFINITION +
            "," + COL_FILE + " from " + TABLE_NAME + " where " + COL_ID + "=? for update";
    static final String QUERY_SELECT_FILE_BY_ID = "select " + COL_REPORT_DEFINITION + "," +
            COL_FILE + " from " + TABLE_NAME + " where " + COL_ID + "=?";
    static final String QUERY_SELECT_INFO_BY_ID = "select * from " + TABLE_NAME + " where " + COL_ID + "=?";
    static final String QUERY_SELECT_ALL = "select * from " + TABLE_NAME;
    /**
     * Ordering by the first selected column, id, descending puts the newest copies first for
     * pruning.
     */
    static final String QUERY_SELECT_OLD_FILES = "select " + COL_ID + " from " + TABLE_NAME + " where " + COL_REPORT + " =? and " + COL_OWNER + "=? order by 1 desc";
    static final String QUERY_DELETE_OLD_FILES = "delete from " + TABLE_NAME + " WHERE " + COL_ID + " IN " + ConnectionManager.getTempTableQuery(1);
}
