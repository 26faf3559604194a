package dortanor.framework.shared.manage.impl;

import dortanor.framework.shared.manage.CmdbSession;
import dortanor.framework.shared.manage.MamRequest;
import dortanor.framework.shared.manage.MamResponse;

/**
 * default mam session implementation.
 */
public class MamSessionImpl implements CmdbSession {

    MamRequest _reqest;

    MamResponse _response;

    /**
     * The request is not null-checked, so getID throws NullPointerException for a session built
     * with null.
     */
    public MamSessionImpl(MamRequest reqest) {
        _reqest = reqest;
    }

    public String getID() {
        return getReqest().getID();
    }

    /**
     * this method provides the request of the current session.
     * 
     * @return the request of the current session.
     */
    public MamRequest getReqest() {
        return _reqest;
    }

    public MamResponse getResponse() {
        return _response;
    }

    public void setResponse(MamResponse response) {
        _response = response;
    }
}
