package dortanor.common.system.acl.remote;

import dortanor.common.system.acl.AclModel;
import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.utils.xml.CommonParser;

import java.io.InputStream;

/**
 * AclClient represents a model which doesn't have dependencies on server
 * libraries and can be used in client classes keeping them as lite as possible.
 * This class is used on client side and provides query interface for
 * determining permissions.
 *
 */
public class AclClient extends AclModel {
    
    /**
     * This constructor is made protected so users have to use static methods
     * parseXml() or getInstance() for instantiating model.
     */
    protected AclClient() { }
    
    /**
     * Returns instance, creating an empty one if it wasn't instantiated yet.
     * @return Instance of AclModel, either built by parseXml() methods or
     * a newly created empty one.
     */
    public static AclModel getInstance() {
        // Double-checked creation under the shared lock, so concurrent first callers create only
        // one instance. The outer check skips the lock once an instance exists.
        if (_instance == null) {
            synchronized(semaphore) {
                if (_instance == null) {
                    _instance = new AclClient();
                }
            }
        }
        return _instance;
    }
    
    /**
     * Parses the given input stream and instantiates model from recognized
     * attributes and values. If model is already instantiated for the first call
     * returns built instance.
     * @param xmlStream Stream with XML format structure.
     * @param isZipped Is it zip stream or not.
     * @return Built instance of AclClient or already instantiated instance.
     * @throws DortanorIllegalParameterException
     */
    public static AclClient parseXml(InputStream xmlStream, boolean isZipped)
    throws DortanorIllegalParameterException {
        // Only the first successful call parses the stream; once any instance exists, later
        // streams are not read and the existing model is returned.
        if (_instance == null) {
            synchronized(semaphore) {
                if (_instance == null) {
                    // Like the other overloads, this path calls completeParsing() on the
                    // parsed model.
                    _instance = ((AclClient)CommonParser.parseXml(
                            new AclClient(), xmlStream, isZipped)).completeParsing();
                }
            }
        }
        // The cast fails with ClassCastException if the shared instance was created elsewhere as a
        // different AclModel subclass.
        return (AclClient)_instance;
    }
    
    /**
     * Parses the given input stream and instantiates model from recognized
     * attributes and values. If model is already instantiated for the first call
     * returns built instance.
     * Assumes that stream isn't zipped.
     * @param xmlStream Stream with uncompressed XML format structure.
     * @return Built instance of AclClient or already instantiated instance.
     * @throws DortanorIllegalParameterException
     */
    public static AclClient parseXml(InputStream xmlStream)
    throws DortanorIllegalParameterException {
        if (_instance == null) {
            synchronized(semaphore) {
                if (_instance == null) {
                    // completeParsing() runs inside the lock, so no other caller of these methods
                    // can receive a half-built model.
                    _instance = ((AclClient)CommonParser.parseXml(
                            new AclClient(), xmlStream)).completeParsing();
                }
            }
        }
        return (AclClient)_instance;
    }
    
    /**
     * For the parameter string build model.
     * @param xmlString String which XML structure.
     * @return Built instance of AclCLient or already instantiated instance.
     * @throws DortanorIllegalParameterException
     */
    public static AclClient parseXml(String xmlString)
    throws DortanorIllegalParameterException {
        // Same single-instance rule as the stream overloads: the string is ignored once a model
        // exists.
        if (_instance == null) {
            synchronized(semaphore) {
                if (_instance == null) {
                    _instance = ((AclClient)CommonParser.parseXml(
                    new AclClient(), xmlString)).completeParsing();
                }
            }
        }
        return (AclClient)_instance;
    }
}
