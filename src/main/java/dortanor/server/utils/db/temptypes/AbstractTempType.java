package dortanor.server.utils.db.temptypes;

import dortanor.common.system.exceptions.DortanorDataException;
import dortanor.server.utils.db.PreparedStatementManager;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Iterator;

import org.apache.log4j.Category;

/**
 * The abstract class of temp table.
 * 
 */
public abstract class AbstractTempType {

	/**
	 * Shared fallback category, used whenever setCategory is given null.
	 */
	private static Category catDefault = Category.getInstance(AbstractTempType.class.getName());

	/**
	 * The category used by this temp type implementation.
	 */
	protected Category cat = catDefault;

    /**
     * Connection supplied by the subclass constructor; this class prepares statements on it but
     * never closes it.
     */
    private Connection connection;
    
    /**
     * Created lazily by getStatement and reused for every insert until close() is called.
     */
    private PreparedStatementManager statement;

    /** Column names */
    private static final String COL_TEMP_VALUE = "t_value";
    
    /**
     * The index column groups the rows of one inserted collection; the value column holds the
     * elements.
     */
    private static final String COL_TEMP_INDEX = "t_index";
    
    /**
     * Main constructor.
     * 
     * @param connection database connection.
     */
    protected AbstractTempType(Connection connection) {
        this.connection = connection;
    }
    
    /**
     * @return database connection.
     */
    protected Connection getConnection() {
        return connection;
    }
    
    /**
     * Prepares the insert statement on first use only, so repeated inserts share one prepared
     * statement.
     */
    private PreparedStatementManager getStatement() throws SQLException {
        if (statement == null) {
            statement = new PreparedStatementManager(getConnection().prepareStatement(getInsertQuery()),null);
        }
        return statement;
    }
    
    /**
     * To set category to other then default.
     * 
     * @param cat
     *            the category to set.
     */
    public void setCategory(Category cat) {
        // A null category resets to the default, so cat is never null when logging.
        this.cat = (cat == null ? catDefault : cat);
    }
    
    /**
     * @return the next index of the temporary collection.
     */
    protected abstract int getNextIndex();
    
    /**
     * Insert the given collection to the temp table and return the query in order to 
     * query the temp table.
     * 
     * @param values the given collection.
     * @return the query in order to query the collection in the temp table.
     * @throws DortanorDataException in case when the values could not be inserted to the temp table.
     */
    public String getQuery(Collection values) throws DortanorDataException {
        // An index of 0 is returned for a null or empty collection. The subclasses never hand out
        // 0, so that query selects rows only if index 0 rows exist in the table.
        int index = insert(values);
        
        return getQuery(index);
    }
    
    /**
     * @return query string.
     */
    public String getQuery() {
        // The index -1 yields a "?" placeholder, so the caller binds the index later.
        return getQuery(-1);
    }
    
    /**
     * Return the query based on the given index in order to query number of values
     * from the temp table. The method replaces the receiving collection in the subquery
     * that select the data.
     * 
     * @param index the index of the receiving collection.
     * @return the query based on the index.
     */
    private String getQuery(int index) {
        // A negative index gives a bind parameter; any other index is inlined as a literal.
        String value;
        
        if (index < 0) {
            value = "?";
        } else {
            value = String.valueOf(index);
        }
        
        // For example, index 3 on temp_integer gives "(SELECT t_value FROM temp_integer WHERE
        // t_index=3)". The parentheses let it be used directly as a subquery.
        return new StringBuffer()
            .append("(SELECT ")
            .append(COL_TEMP_VALUE)
            .append(" FROM ")
            .append(getTableName())
            .append(" WHERE ")
            .append(COL_TEMP_INDEX)
            .append("=")
            .append(value)
            .append(")")
            .toString();
    }
    
    /**
     * Binds positionally, so the table must have exactly two columns, with the index first and the
     * value second.
     */
    private String getInsertQuery() {
        return new StringBuffer()
            .append("INSERT INTO ")
            .append(getTableName())
            .append(" VALUES (?,?)")
            .toString();
    }
    
    /**
     * Insert the given collection to the temp table.
     * 
     * @param values the collection to insert.
     * @return the index of the given list in the temp table is would be also the identifier
     * in order to query this list afterwards.
     * @throws DortanorDataException in case the given list could not be inserted to the temp table.
     */
    public int insert(Collection values) throws DortanorDataException {
        // Stays 0 when nothing is inserted.
        int index = 0;
        
        if (values != null && !values.isEmpty()) {
            try {
                statement = getStatement();
                
                // The index is taken before binding, so a failed batch still consumes it.
                index = getNextIndex();
                
                for (Iterator iter = values.iterator();iter.hasNext();) {
                    // Every row of this collection gets the same index, which is what the
                    // generated subquery filters on.
                    statement.setInt(1, index);
                    bindValue(statement, 2, iter.next());
                    statement.addBatch();
                }
                
                // All rows are sent in one batch.
                statement.executeBatch();
            } catch (SQLException sqlEx) {
                String message = "Failed to insert into the temporary table";
                if (cat.isDebugEnabled()) {
                    // The insert SQL is attached only at debug level. The exception itself carries
                    // just the cause and code 10050.
                    cat.debug(new StringBuffer().append(message).append(": ").append(getInsertQuery()).toString(), 
                        sqlEx);
                }
                
                DortanorDataException dataException = new DortanorDataException(sqlEx,
                    10050);
                
                throw dataException;
            }
        }
        
        return index;
    }
    
    /**
     * This method closes the prepared statement used by this temp class.
     */
    public void close() {
    	// Nothing to close if insert never ran with a non-empty collection.
    	if(statement != null) {
    		statement.close();
    	}
    }
    
    /**
     * @return the name of the corresponding temp table.
     */
    protected abstract String getTableName();
    
    /**
     * binds the given value in the statement in position by the given index.
     * 
     * @param statement the receiving statement.
     * @param index the receiving index.
     * @param value the given data.
     * @throws SQLException if failed to bind the value to the statement. 
     */
    protected abstract void bindValue(PreparedStatementManager statement, int index, Object value) throws SQLException;
}
