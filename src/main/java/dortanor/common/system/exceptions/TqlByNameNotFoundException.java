package dortanor.common.system.exceptions;

/**
 * Exception thrown when a TQL definition cannot be found by name and customer ID.
 *
 */
public class TqlByNameNotFoundException extends DortanorException {

    /** The name of the TQL that could not be found. */
    private String tqlName;

    /** The MAM customer ID associated with the TQL. */
    private int mamCustomerId;


    /**
     * Creates a new TqlByNameNotFoundException for the specified TQL name and customer ID.
     *
     * @param tqlName the name of the TQL that could not be found
     * @param mamCustomerID the MAM customer ID associated with the TQL
     */
    public TqlByNameNotFoundException(String tqlName, int mamCustomerID) {
        // A null tqlName is appended as "null" and does not throw.
        super(new StringBuffer().append("tql not found. tqlName: ").append(tqlName)
                .append(", mamCustomerId: ").append(mamCustomerID).toString());
        this.tqlName = tqlName;
        this.mamCustomerId = mamCustomerID;
    }

    /**
     * Returns the name of the TQL that could not be found.
     *
     * @return the TQL name
     */
    public String getTqlName() {
        return tqlName;
    }

    /**
     * Returns the MAM customer ID associated with the TQL.
     *
     * @return the MAM customer ID
     */
    public int getMamCustomerID() {
        return mamCustomerId;
    }

}
