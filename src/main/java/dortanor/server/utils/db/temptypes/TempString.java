package dortanor.server.utils.db.temptypes;

import dortanor.server.utils.db.PreparedStatementManager;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * The temp table corresponding to the type String.
 * 
 */
public class TempString extends AbstractTempType {
    
    /** Constant */
    private static final String TABLE_NAME = "temp_string";
    
    /** The next index to be inserted */
    private int index = 0;
    
    /**
     * The index counter is per instance. Two instances on the same table can issue the same
     * indexes.
     */
    public TempString(Connection connection) {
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
        // Elements must be Strings. Anything else fails the cast.
        statement.setString(index,(String) value);
    }

    /**
     * @see dortanor.server.utils.db.temptypes.AbstractTempType#getNextIndex()
     */
    protected int getNextIndex() {
        // Pre-increment, so indexes start at 1 and 0 is never returned.
        return ++index;
    }

}
