/*
 * Base for model changes whose doReadResolve returns the instance itself unless a subclass
 * overrides it.
 */
package dortanor.framework.shared.change.impl;

import dortanor.framework.shared.change.CmdbChange;

import java.io.ObjectStreamException;

public abstract class AbstractCMDBChange implements CmdbChange {

    protected Object doReadResolve() throws ObjectStreamException {
    
    	return this;
    }
}
