package dortanor.server.utils.db.temptypes;

import dortanor.server.utils.db.PreparedStatementManager;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * The temp table corresponding to the type Boolean
 */
public class TempBoolean extends AbstractTempType {
    
    /** Constant */
    private static final String TABLE_NAME = "temp_boolean";
    
    /** The next index to be inserted */
    private int index = 0;
    
    /**
     * The index counter is per instance, so indexes are unique only within this object's lifetime.
     */
    public TempBoolean(Connection connection) {
        super(connection);
    }
    
    /**
     * @see dortanor.server.utils.db.temptypes.AbstractTempType#getTableName()
     */
    public String getTableName() {
        return TABLE_NAME;
    }

    /**
     * @see dortanor.server.utils.db.temptypes.AbstractTempType#bindValue(dortanor.server.utils.db.PreparedStatementManager, int, java.lang.Object)
     */
    protected void bindValue(PreparedStatementManager statement, int index, Object value) throws SQLException {
        // Each element must be a non-null Boolean. Any other type fails with ClassCastException
        // before the batch runs.
        statement.setBoolean(index,((Boolean) value).booleanValue());
    }

    /**
     * @see dortanor.server.utils.db.temptypes.AbstractTempType#getNextIndex()
     */
    protected int getNextIndex() {
        // Pre-increment, so the first collection gets index 1 and 0 is never returned.
        return ++index;
    }

}
