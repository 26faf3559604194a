/*
 * Response exception for a customer that does not exist. Each constructor passes its message,
 * cause and customer id unchanged to the matching MamResponseException constructor.
 */
package dortanor.framework.shared.manage.impl;

/**
 * customer not exist exception
 */
public class MamCustomerNotExistException extends MamResponseException{

    public MamCustomerNotExistException(String customerId) {
        super(customerId);
    }

    public MamCustomerNotExistException(String string, String customerId) {
        super(string, customerId);
    }

    public MamCustomerNotExistException(String string, Throwable throwable, String customerId) {
        super(string, throwable,customerId);
    }

    public MamCustomerNotExistException(Throwable throwable, String customerId) {
        super(throwable,customerId);
    }
}
