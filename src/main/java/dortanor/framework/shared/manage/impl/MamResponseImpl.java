/*
 * Carries the result of one request: id, message and context set at construction, a running time
 * set later, and results stored under string keys. No argument is checked, so nulls are kept as
 * given. Only the message, the running time and the results can change after construction.
 */
package dortanor.framework.shared.manage.impl;

import dortanor.framework.shared.manage.MamContext;
import dortanor.framework.shared.manage.MamResponse;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * default mam response implementation: the results of one request, stored under string keys.
 */
public class MamResponseImpl implements MamResponse {

    private String          _id;

    private String          _message;

    private MamContext      _context;

    /**
     * Stays 0 until setServerRunningTime is called.
     */
    private long            _serverRunningTime;

    /**
     * HashMap: adding under an existing key replaces the old result, and getResult returns null
     * for an unknown key.
     */
    private Map             _results = new HashMap();

    /**
     * create a new response for the request with the given id.
     */
    public MamResponseImpl(String message, String id, MamContext context) {
        setMessage(message);
        // The setter is private, so the id stays fixed after construction.
        setId(id);
        setContext(context);
    }

    public String getID() {
        return _id;
    }

    private void setId(String id) {
        _id = id;
    }

    public String getMessage() {
        return _message;
    }

    public void setMessage(String message) {
        _message = message;
    }

    public long getServerRunningTime() {
        return _serverRunningTime;
    }

    public void setServerRunningTime(long runningTime) {
        _serverRunningTime = runningTime;
    }

    public Object getResult(String resultID) {
        return _results.get(resultID);
    }

    public void addResult(String resultID, Serializable result) {
        _results.put(resultID, result);
    }

    public MamContext getContext() {
        return _context;
    }

    /**
     * Private, so the context is fixed after construction.
     */
    private void setContext(MamContext context) {
        _context = context;
    }

    public String toString() {
        StringBuffer result = new StringBuffer();
        result.append("{response: ");
        result.append("ID='").append(getID()).append("' ");
        result.append("Message='").append(getMessage()).append("' ");
        result.append("Context='").append(getContext()).append("' ");
        // Lists only the result keys; result values are left out of the string.
        result.append("Results='").append(_results.keySet()).append("'}");
        return result.toString();
    }
}
